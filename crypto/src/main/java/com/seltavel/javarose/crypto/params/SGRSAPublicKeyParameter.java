/*
 * Immutable RSA public key (n, e), usable as a JCA RSAPublicKey and as Bouncy Castle
 * CipherParameters. fromBytes decodes a DER PKCS#1 RSAPublicKey and logs and throws crypto.E-042
 * on failure. getEncoded produces that same structure, so the two round-trip.
 */
package com.seltavel.javarose.crypto.params;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.util.SGLogWriter;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.crypto.CipherParameters;

import java.io.IOException;
import java.math.BigInteger;

/**
 * RSA 공개키
 */
public class SGRSAPublicKeyParameter implements java.security.interfaces.RSAPublicKey, CipherParameters {

	private static final long serialVersionUID = 1L;

	private final BigInteger modulus;
	private final BigInteger publicExponent;

	public SGRSAPublicKeyParameter(BigInteger modulus, BigInteger publicExponent) {
		this.modulus = modulus;
		this.publicExponent = publicExponent;
	}

	/**
	 * @param encoded DER 로 인코딩된 PKCS#1 RSAPublicKey
	 * @throws SGException 디코딩 실패시
	 */
	public static SGRSAPublicKeyParameter fromBytes(byte[] encoded) throws SGException {
		RSAPublicKey key;
		try {
			// Only the bare PKCS#1 SEQUENCE of modulus and exponent is expected here.
			key = RSAPublicKey.getInstance(encoded);
		} catch (RuntimeException e) {
			SGLogWriter.error("crypto.E-042", true);
			throw new SGException("crypto.E-042", e);
		}
		return new SGRSAPublicKeyParameter(key.getModulus(), key.getPublicExponent());
	}

	public BigInteger getModulus() {
		return modulus;
	}

	public BigInteger getPublicExponent() {
		return publicExponent;
	}

	public String getAlgorithm() {
		return "RSA";
	}

	public String getFormat() {
		return "PKCS#1";
	}

	/**
	 * DER 로 인코딩된 PKCS#1 RSAPublicKey. 인코딩 실패시 null
	 */
	public byte[] getEncoded() {
		try {
			// An encoding failure returns null rather than throwing, so callers must check for
			// null.
			return new RSAPublicKey(modulus, publicExponent).getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			return null;
		}
	}
}
