package com.seltavel.javarose.standard.asn1.util;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

import java.io.IOException;

/**
 * DER 로 인코딩된 값을 ASN.1 객체로 읽는다.
 */
public final class SGASN1Encoder {

	private SGASN1Encoder() {
	}

	/**
	 * @throws IOException 디코딩 실패시, 또는 SEQUENCE 가 아닌 경우
	 */
	public static ASN1Sequence encodeSequence(byte[] encoded) throws IOException {
		ASN1Primitive primitive = parse(encoded);
		if (!(primitive instanceof ASN1Sequence)) {
			throw new IOException("not a SEQUENCE");
		}
		return (ASN1Sequence) primitive;
	}

	/**
	 * @throws IOException 디코딩 실패시, 또는 OCTET STRING 이 아닌 경우
	 */
	public static ASN1OctetString encodeOctetString(byte[] encoded) throws IOException {
		ASN1Primitive primitive = parse(encoded);
		if (!(primitive instanceof ASN1OctetString)) {
			throw new IOException("not an OCTET STRING");
		}
		return (ASN1OctetString) primitive;
	}

	private static ASN1Primitive parse(byte[] encoded) throws IOException {
		if (encoded == null) {
			throw new IOException("no data");
		}
		try {
			return ASN1Primitive.fromByteArray(encoded);
		} catch (RuntimeException e) {
			throw new IOException("bad encoding", e);
		}
	}
}
