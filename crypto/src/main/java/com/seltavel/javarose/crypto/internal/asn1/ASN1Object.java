/*
 * Base of the INTEGER/SEQUENCE node tree. Subclasses supply toPrimitive, and toDER encodes that
 * primitive as DER, turning an encoding IOException into SGException crypto.E-502.
 */
package com.seltavel.javarose.crypto.internal.asn1;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.util.SGLogWriter;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;

import java.io.IOException;

/**
 * 서명값 인코딩에 쓰는 ASN.1 객체
 */
public abstract class ASN1Object {

	abstract ASN1Primitive toPrimitive();

	/**
	 * DER 인코딩
	 */
	public byte[] toDER() throws SGException {
		try {
			return toPrimitive().getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			SGLogWriter.error("crypto.E-502", true);
			throw new SGException("crypto.E-502", e);
		}
	}
}
