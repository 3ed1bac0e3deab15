/*
 * Holds an elliptic-curve private scalar d with its named-curve domain parameters and exposes it
 * as a java.security PrivateKey. fromByteArray reads d from a DER SEC 1 ECPrivateKey, and
 * getEncoded writes d back in that form without curve parameters.
 */
package com.seltavel.javarose.crypto.params;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.util.SGLogWriter;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.sec.ECPrivateKey;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PrivateKey;

/**
 * 타원곡선 개인키 d
 */
public class ECPrivateKeyParameters extends org.bouncycastle.crypto.params.ECPrivateKeyParameters
		implements PrivateKey {

	private static final long serialVersionUID = 1L;

	private ECPrivateKeyParameters(BigInteger d, ECDomainParameters params) {
		super(d, params);
	}

	/**
	 * @param encoded DER 로 인코딩된 SEC 1 ECPrivateKey
	 * @param params 도메인 파라미터
	 * @throws SGException 디코딩 실패시
	 */
	public static ECPrivateKeyParameters fromByteArray(byte[] encoded, ECDomainParameters params)
			throws SGException {
		try {
			// Only the key value is taken from the structure, and the curve always comes from
			// params; a decode failure becomes crypto.E-047.
			return new ECPrivateKeyParameters(ECPrivateKey.getInstance(encoded).getKey(), params);
		} catch (RuntimeException e) {
			SGLogWriter.error("crypto.E-047", true);
			throw new SGException("crypto.E-047", e);
		}
	}

	@Override
	public ECDomainParameters getParameters() {
		// The cast holds because the only constructor is private and takes ECDomainParameters.
		return (ECDomainParameters) super.getParameters();
	}

	public String getAlgorithm() {
		return "ECC";
	}

	public String getFormat() {
		return "SEC1";
	}

	/**
	 * DER 로 인코딩된 SEC 1 ECPrivateKey(곡선 파라미터 없음). 인코딩 실패시 null
	 */
	public byte[] getEncoded() {
		try {
			// The order's bit length sets the byte length of the key field.
			return new ECPrivateKey(getParameters().getN().bitLength(), getD()).getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			return null;
		}
	}
}
