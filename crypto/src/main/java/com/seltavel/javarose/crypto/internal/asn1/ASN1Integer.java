/*
 * Wraps a BigInteger as an INTEGER node; toPrimitive rebuilds the Bouncy Castle INTEGER that
 * ASN1Object.toDER encodes.
 */
package com.seltavel.javarose.crypto.internal.asn1;

import org.bouncycastle.asn1.ASN1Primitive;

import java.math.BigInteger;

/**
 * ASN.1 INTEGER
 */
public class ASN1Integer extends ASN1Object {

	private final BigInteger value;

	public ASN1Integer(BigInteger value) {
		this.value = value;
	}

	public BigInteger getInteger() {
		return value;
	}

	ASN1Primitive toPrimitive() {
		return new org.bouncycastle.asn1.ASN1Integer(value);
	}
}
