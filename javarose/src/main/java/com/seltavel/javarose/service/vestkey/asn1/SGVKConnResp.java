/*
 * ASN.1 holder for a two-element SEQUENCE: a BIT STRING (encryptedRandom) followed by an OCTET
 * STRING (hashedKey). It is built from values or parsed, and re-encoded in that order.
 */
package com.seltavel.javarose.service.vestkey.asn1;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

/**
 * VestKey 바인드 값 (암호화된 클라이언트 난수와 그 해시).
 *
 * <pre>
 * VKConnResp ::= SEQUENCE {
 *     encryptedRandom  BIT STRING,
 *     hashedKey        OCTET STRING }
 * </pre>
 */
public class SGVKConnResp extends ASN1Object {

	private DERBitString encryptedRandom;
	private ASN1OctetString hashedKey;

	public static SGVKConnResp getInstance(Object obj) {
		if (obj instanceof SGVKConnResp) {
			return (SGVKConnResp) obj;
		}

		if (obj != null) {
			return new SGVKConnResp(ASN1Sequence.getInstance(obj));
		}

		return null;
	}

	/**
	 * Building requires a DER octet string, while parsing accepts any ASN1OctetString.
	 */
	public SGVKConnResp(DERBitString encryptedRandom, DEROctetString hashedKey) {
		this.encryptedRandom = encryptedRandom;
		this.hashedKey = hashedKey;
	}

	/**
	 * Exactly two elements are required, the BIT STRING first and then the OCTET STRING; other
	 * sizes throw IllegalArgumentException.
	 */
	public SGVKConnResp(ASN1Sequence seq) {
		if (seq.size() == 2) {
			this.encryptedRandom = DERBitString.getInstance(seq.getObjectAt(0));
			this.hashedKey = ASN1OctetString.getInstance(seq.getObjectAt(1));
		} else {
			throw new IllegalArgumentException("sequence wrong size for VKConnResp: " + seq.size());
		}
	}

	public DERBitString getEncryptedRandom() {
		return encryptedRandom;
	}

	/**
	 * Returns the hashedKey OCTET STRING.
	 */
	public ASN1OctetString getHahsedKey() {
		return hashedKey;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();

		v.add(encryptedRandom);
		v.add(hashedKey);

		return new DERSequence(v);
	}
}
