/*
 * Wraps one decoded PKCS#12 safe bag. The constructor keeps exactly one of the certificate, plain
 * key or shrouded key, chosen by bag type, and throws on any other type. It also records the
 * localKeyId attribute's octets. SGPKCS12.fromPFX builds one instance per bag and sorts it into a
 * list by which getter returns non-null.
 */
package com.seltavel.javarose.service.pkcs;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import com.seltavel.javarose.standard.cert.SGCertificate;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.pkcs.PKCS12SafeBag;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

import java.io.IOException;

public class SGPKCS12SafeBag {
	SGCertificate certificate;
	PrivateKeyInfo key;
	PKCS8EncryptedPrivateKeyInfo encryptedKey;

	byte[] localKeyID;

	public SGPKCS12SafeBag(PKCS12SafeBag safeBag) {
		// Only the branch that matches sets its field, so the other two stay null;
		// SGPKCS12.addSafeBag relies on this to classify the bag.
		if(safeBag.getType().equals(PKCSObjectIdentifiers.certBag)) {
			try {
				this.certificate = new SGCertificate(((X509CertificateHolder)safeBag.getBagValue()).getEncoded());
			} catch (IOException e) {
				throw new IllegalArgumentException(e);
			}
		} else if(safeBag.getType().equals(PKCSObjectIdentifiers.keyBag)) {
			this.key = (PrivateKeyInfo)safeBag.getBagValue();
		} else if(safeBag.getType().equals(PKCSObjectIdentifiers.pkcs8ShroudedKeyBag)) {
			
			this.encryptedKey = (PKCS8EncryptedPrivateKeyInfo)safeBag.getBagValue();
		} else {
			throw new UnsupportedOperationException("unknown safebag type:"+(safeBag.getType().toString()));
		}

		Attribute[] safeAttr = safeBag.getAttributes();

		// A bag with no attributes leaves localKeyID null; if localKeyId appears twice, the last
		// one wins.
		for (int i = 0; safeAttr != null && i < safeAttr.length; i++) {
			Attribute attr  = safeAttr[i];
			ASN1ObjectIdentifier oid = attr.getAttrType();

			if (oid.equals(PKCSObjectIdentifiers.pkcs_9_at_localKeyId)) {
				// Only the first value of the attribute is read.
				ASN1OctetString in = DEROctetString.getInstance(attr.getAttributeValues()[0]);
				localKeyID = in.getOctets();
			}
		}
	}

	public SGCertificate getCertificate() {
		return certificate;
	}

	public PrivateKeyInfo getKey() {
		return key;
	}

	/**
	 * Returns null for bags that are not shrouded keys.
	 */
	public EncryptedPrivateKeyInfo getEncryptedKey() {
		if(encryptedKey == null) return null;

		return encryptedKey.toASN1Structure();
	}

	public byte[] getLocalKeyID() {
		return localKeyID;
	}
}
