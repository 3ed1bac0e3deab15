/*
 * Decodes DER bytes into this package's ASN1Object tree and accepts only INTEGER and SEQUENCE.
 * fromByteArray parses the bytes with Bouncy Castle and passes the primitive to convert, which
 * recurses into each sequence element. Any parse error or runtime failure is logged and rethrown
 * as SGException crypto.E-503.
 */
package com.seltavel.javarose.crypto.internal.asn1;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.util.SGLogWriter;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;

import java.io.IOException;

/**
 * SEQUENCE 와 INTEGER 로 이루어진 ASN.1 을 읽는다.
 */
public final class ASN1InputStream {

	private ASN1InputStream() {
	}

	/**
	 * @throws SGException 디코딩 실패시, 또는 SEQUENCE 와 INTEGER 가 아닌 값이 있는 경우
	 */
	public static ASN1Object fromByteArray(byte[] data) throws SGException {
		try {
			return convert(ASN1Primitive.fromByteArray(data));
		} catch (IOException | RuntimeException e) {
			SGLogWriter.error("crypto.E-503", true);
			throw new SGException("crypto.E-503", e);
		}
	}

	private static ASN1Object convert(ASN1Primitive primitive) throws IOException {
		if (primitive instanceof org.bouncycastle.asn1.ASN1Integer) {
			return new ASN1Integer(((org.bouncycastle.asn1.ASN1Integer) primitive).getValue());
		}
		if (primitive instanceof org.bouncycastle.asn1.ASN1Sequence) {
			ASN1Sequence seq = new ASN1Sequence();
			for (ASN1Encodable e : ((org.bouncycastle.asn1.ASN1Sequence) primitive).toArray()) {
				seq.add(convert(e.toASN1Primitive()));
			}
			return seq;
		}
		// Any other type stops the whole decode, even when it is nested deep inside a sequence.
		throw new IOException("unsupported ASN.1 type");
	}
}
