package com.seltavel.javarose.crypto.params;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.util.SGLogWriter;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.crypto.CipherParameters;

import java.math.BigInteger;
import java.security.PublicKey;

/**
 * KCDSA 공개키 y
 */
public class KCDSAPublicKeyParameter implements PublicKey, CipherParameters {

	private static final long serialVersionUID = 1L;

	private final BigInteger y;
	private final KCDSAParameters params;

	public KCDSAPublicKeyParameter(BigInteger y, KCDSAParameters params) {
		this.y = y;
		this.params = params;
	}

	/**
	 * @param encoded 인증서 subjectPublicKey 의 내용(DER 로 인코딩된 INTEGER y)
	 * @param params 도메인 파라미터
	 * @throws SGException 디코딩 실패시
	 */
	public static KCDSAPublicKeyParameter fromBytes(byte[] encoded, KCDSAParameters params) throws SGException {
		try {
			return new KCDSAPublicKeyParameter(ASN1Integer.getInstance(encoded).getValue(), params);
		} catch (RuntimeException e) {
			SGLogWriter.error("crypto.E-044", true);
			throw new SGException("crypto.E-044", e);
		}
	}

	public BigInteger getY() {
		return y;
	}

	public KCDSAParameters getParams() {
		return params;
	}

	public String getAlgorithm() {
		return "KCDSA";
	}

	/**
	 * 인코딩을 제공하지 않는다.
	 */
	public String getFormat() {
		return null;
	}

	/**
	 * 인코딩을 제공하지 않는다.
	 */
	public byte[] getEncoded() {
		return null;
	}
}
