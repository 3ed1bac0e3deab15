/*
 * Holds the KCDSA public value y, which is encoded as a bare INTEGER rather than a SEQUENCE.
 */
package com.seltavel.javarose.standard.asn1.kisa;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * SubjectPublicKeyInfo 의 subjectPublicKey 에 담긴 KCDSA 공개키.
 *
 * <pre>
 * KCDSAPublicKey ::= INTEGER  -- y
 * </pre>
 */
public class KCDSAPublicKey extends ASN1Object {

	private ASN1Integer y;

	/**
	 * Non-null input is read as an INTEGER, and its value is rewrapped in a new ASN1Integer.
	 * Because the constructor is private, this is the only way to create an instance.
	 */
	public static KCDSAPublicKey getInstance(Object obj) {
		if (obj instanceof KCDSAPublicKey) {
			return (KCDSAPublicKey) obj;
		}

		if (obj != null) {
			return new KCDSAPublicKey(ASN1Integer.getInstance(obj).getValue());
		}

		return null;
	}

	private KCDSAPublicKey(BigInteger y) {
		this.y = new ASN1Integer(y);
	}

	public BigInteger getY() {
		return y.getValue();
	}

	/**
	 * The INTEGER itself is the whole encoding.
	 */
	@Override
	public ASN1Primitive toASN1Primitive() {
		return y;
	}
}
