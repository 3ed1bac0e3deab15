/*
 * Holds the KCDSA private value x, which is encoded as a bare INTEGER rather than a SEQUENCE.
 */
package com.seltavel.javarose.standard.asn1.kisa;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * PKCS#8 PrivateKeyInfo 안의 KCDSA 개인키.
 *
 * <pre>
 * KCDSAPrivateKey ::= INTEGER  -- x
 * </pre>
 */
public class KCDSAPrivateKey extends ASN1Object {

	private ASN1Integer x;

	/**
	 * Non-null input is read as an INTEGER, and its value is rewrapped in a new ASN1Integer.
	 * Because the constructor is private, this is the only way to create an instance.
	 */
	public static KCDSAPrivateKey getInstance(Object obj) {
		if (obj instanceof KCDSAPrivateKey) {
			return (KCDSAPrivateKey) obj;
		}

		if (obj != null) {
			return new KCDSAPrivateKey(ASN1Integer.getInstance(obj).getValue());
		}

		return null;
	}

	private KCDSAPrivateKey(BigInteger x) {
		this.x = new ASN1Integer(x);
	}

	public BigInteger getX() {
		return x.getValue();
	}

	/**
	 * The INTEGER itself is the whole encoding.
	 */
	@Override
	public ASN1Primitive toASN1Primitive() {
		return x;
	}
}
