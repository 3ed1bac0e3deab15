package com.seltavel.javarose.crypto.params;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.util.SGLogWriter;

import java.security.PublicKey;

/**
 * 타원곡선 공개키(점 Q)
 */
public class ECPublicKeyParameters extends org.bouncycastle.crypto.params.ECPublicKeyParameters
		implements PublicKey {

	private static final long serialVersionUID = 1L;

	private ECPublicKeyParameters(byte[] point, ECDomainParameters params) {
		super(params.getCurve().decodePoint(point), params);
	}

	/**
	 * @param point 인코딩된 점(인증서 subjectPublicKey 의 내용)
	 * @param params 도메인 파라미터
	 * @throws SGException 곡선 위의 점이 아닌 경우
	 */
	public static ECPublicKeyParameters fromByteArray(byte[] point, ECDomainParameters params) throws SGException {
		try {
			return new ECPublicKeyParameters(point, params);
		} catch (RuntimeException e) {
			SGLogWriter.error("crypto.E-046", true);
			throw new SGException("crypto.E-046", e);
		}
	}

	@Override
	public ECDomainParameters getParameters() {
		return (ECDomainParameters) super.getParameters();
	}

	public String getAlgorithm() {
		return "ECC";
	}

	public String getFormat() {
		return "X9.62";
	}

	/**
	 * 압축하지 않은 점의 인코딩
	 */
	public byte[] getEncoded() {
		return getQ().getEncoded(false);
	}
}
