package com.seltavel.javarose.standard.asn1.x509;

import org.bouncycastle.asn1.ASN1Sequence;

/**
 * RSA 공개키.
 *
 * <pre>
 * RSAPublicKey ::= SEQUENCE {
 *     modulus         INTEGER,  -- n
 *     publicExponent  INTEGER } -- e
 * </pre>
 */
@SuppressWarnings("deprecation")
public class PublicKeyStructure extends org.bouncycastle.asn1.x509.RSAPublicKeyStructure {

	public static PublicKeyStructure getInstance(Object obj) {
		if (obj instanceof PublicKeyStructure) {
			return (PublicKeyStructure) obj;
		}

		if (obj != null) {
			return new PublicKeyStructure(ASN1Sequence.getInstance(obj));
		}

		return null;
	}

	public PublicKeyStructure(ASN1Sequence seq) {
		super(seq);
	}
}
