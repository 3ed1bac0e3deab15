/*
 * Immutable RSA CRT private key, usable both as a JCA RSAPrivateCrtKey and as Bouncy Castle
 * CipherParameters. It is built from n, d, e, p and q with dP, dQ and qInv derived, from all eight
 * values, or from a DER PKCS#1 RSAPrivateKey through fromBytes. getEncoded writes the same PKCS#1
 * structure back.
 */
package com.seltavel.javarose.crypto.params;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.util.SGLogWriter;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.crypto.CipherParameters;

import java.io.IOException;
import java.math.BigInteger;
import java.security.interfaces.RSAPrivateCrtKey;

/**
 * RSA 개인키(CRT)
 */
public class SGRSAPrivateKeyParameter implements RSAPrivateCrtKey, CipherParameters {

	private static final long serialVersionUID = 1L;

	private final BigInteger modulus;
	private final BigInteger privateExponent;
	private final BigInteger publicExponent;
	private final BigInteger p;
	private final BigInteger q;
	private final BigInteger dP;
	private final BigInteger dQ;
	private final BigInteger qInv;

	/**
	 * CRT 값(dP, dQ, qInv)은 d, p, q 로부터 계산한다.
	 */
	public SGRSAPrivateKeyParameter(BigInteger modulus, BigInteger privateExponent, BigInteger publicExponent,
			BigInteger p, BigInteger q) {
		// Example with p=5, q=11 and d=27: dP = 27 mod 4 = 3, dQ = 27 mod 10 = 7, and qInv = 1
		// because 11 mod 5 = 1. modInverse throws ArithmeticException when q has no inverse mod p.
		this(modulus, privateExponent, publicExponent, p, q,
				privateExponent.mod(p.subtract(BigInteger.ONE)),
				privateExponent.mod(q.subtract(BigInteger.ONE)),
				q.modInverse(p));
	}

	public SGRSAPrivateKeyParameter(BigInteger modulus, BigInteger privateExponent, BigInteger publicExponent,
			BigInteger p, BigInteger q, BigInteger dP, BigInteger dQ, BigInteger qInv) {
		this.modulus = modulus;
		this.privateExponent = privateExponent;
		this.publicExponent = publicExponent;
		this.p = p;
		this.q = q;
		this.dP = dP;
		this.dQ = dQ;
		this.qInv = qInv;
	}

	/**
	 * @param encoded DER 로 인코딩된 PKCS#1 RSAPrivateKey
	 * @throws SGException 디코딩 실패시
	 */
	public static SGRSAPrivateKeyParameter fromBytes(byte[] encoded) throws SGException {
		RSAPrivateKey key;
		try {
			key = RSAPrivateKey.getInstance(encoded);
		} catch (RuntimeException e) {
			SGLogWriter.error("crypto.E-041", true);
			throw new SGException("crypto.E-041", e);
		}
		// Values are taken as stored in the encoding, CRT fields included, so nothing is
		// recomputed or cross-checked.
		return new SGRSAPrivateKeyParameter(key.getModulus(), key.getPrivateExponent(), key.getPublicExponent(),
				key.getPrime1(), key.getPrime2(), key.getExponent1(), key.getExponent2(), key.getCoefficient());
	}

	public BigInteger getModulus() {
		return modulus;
	}

	public BigInteger getPrivateExponent() {
		return privateExponent;
	}

	public BigInteger getPublicExponent() {
		return publicExponent;
	}

	public BigInteger getPrimeP() {
		return p;
	}

	public BigInteger getPrimeQ() {
		return q;
	}

	public BigInteger getPrimeExponentP() {
		return dP;
	}

	public BigInteger getPrimeExponentQ() {
		return dQ;
	}

	public BigInteger getCrtCoefficient() {
		return qInv;
	}

	public String getAlgorithm() {
		return "RSA";
	}

	public String getFormat() {
		return "PKCS#1";
	}

	/**
	 * DER 로 인코딩된 PKCS#1 RSAPrivateKey. 인코딩 실패시 null
	 */
	public byte[] getEncoded() {
		try {
			// Bouncy Castle's constructor takes the public exponent before the private one, unlike
			// this class's constructors, which take the private exponent first.
			return new RSAPrivateKey(modulus, publicExponent, privateExponent, p, q, dP, dQ, qInv)
					.getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			return null;
		}
	}
}
