/*
 * Builds a PKCS#12 SafeBag of one of three bag types. Each public constructor pairs a fixed bag
 * OID with its value: a certificate wrapped in a CertBag, a plain PrivateKeyInfo, or an
 * EncryptedPrivateKeyInfo. Attributes are collected through addBagAttribute, and build then wraps
 * type, value and attributes into a Bouncy Castle PKCS12SafeBag.
 */
package com.seltavel.javarose.standard.pkcs;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.CertBag;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.SafeBag;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.pkcs.PKCS12SafeBag;

import java.io.IOException;

/**
 * PKCS#12 SafeBag 생성: 인증서(certBag), 개인키(keyBag), 암호화된 개인키(pkcs8ShroudedKeyBag)
 */
public class PKCS12SafeBagBuilder {

	private final ASN1ObjectIdentifier bagType;
	private final ASN1Encodable bagValue;
	private final ASN1EncodableVector attributes = new ASN1EncodableVector();

	/**
	 * The certificate's encoding is placed in an OCTET STRING tagged as an X.509 certificate.
	 * getEncoded can throw IOException, which is why this constructor declares it.
	 */
	public PKCS12SafeBagBuilder(Certificate certificate) throws IOException {
		this(PKCSObjectIdentifiers.certBag,
				new CertBag(PKCSObjectIdentifiers.x509Certificate, new DEROctetString(certificate.getEncoded())));
	}

	public PKCS12SafeBagBuilder(PrivateKeyInfo privateKeyInfo) {
		this(PKCSObjectIdentifiers.keyBag, privateKeyInfo);
	}

	public PKCS12SafeBagBuilder(EncryptedPrivateKeyInfo encryptedPrivateKeyInfo) {
		this(PKCSObjectIdentifiers.pkcs8ShroudedKeyBag, encryptedPrivateKeyInfo);
	}

	private PKCS12SafeBagBuilder(ASN1ObjectIdentifier bagType, ASN1Encodable bagValue) {
		this.bagType = bagType;
		this.bagValue = bagValue;
	}

	/**
	 * Each call adds one Attribute whose value set holds the single given value. Adding the same
	 * type twice gives two separate attributes. Returns this for chaining.
	 */
	public PKCS12SafeBagBuilder addBagAttribute(ASN1ObjectIdentifier attrType, ASN1Encodable attrValue) {
		attributes.add(new Attribute(attrType, new DERSet(attrValue)));
		return this;
	}

	public PKCS12SafeBag build() {
		// An empty attribute vector maps to null, so the SafeBag has no bagAttributes field rather
		// than an empty set.
		return new PKCS12SafeBag(new SafeBag(bagType, bagValue, attributes.size() == 0 ? null : new DERSet(attributes)));
	}
}
