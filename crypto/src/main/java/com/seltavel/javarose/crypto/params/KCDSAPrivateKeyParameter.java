/*
 * Carries the KCDSA private value x with its p, q, g domain parameters, typed as both a
 * java.security PrivateKey and Bouncy Castle CipherParameters.
 */
package com.seltavel.javarose.crypto.params;

import org.bouncycastle.crypto.CipherParameters;

import java.math.BigInteger;
import java.security.PrivateKey;

/**
 * KCDSA 개인키 x
 */
public class KCDSAPrivateKeyParameter implements PrivateKey, CipherParameters {

	private static final long serialVersionUID = 1L;

	private final BigInteger x;
	private final KCDSAParameters params;

	/**
	 * Neither argument is checked, so null is stored and returned as is.
	 */
	public KCDSAPrivateKeyParameter(BigInteger x, KCDSAParameters params) {
		this.x = x;
		this.params = params;
	}

	public BigInteger getX() {
		return x;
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
