/*
 * Wraps an RSA SGSigner whose digest and scheme are fixed at construction. One constructor stores
 * a private CRT key for sign, the other a public key for verify, and the key that is not given
 * stays null.
 */
package com.seltavel.javarose.service.pkcs;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.asymmetric.SGSigner;
import com.seltavel.javarose.crypto.digests.SGDigest;
import com.seltavel.javarose.crypto.params.SGRSASignerParameter;
import com.seltavel.javarose.service.SignHandler;

import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;

/**
 * RSA 서명(PKCS#1 v1.5 또는 PSS). 개인키로 만들면 서명을, 공개키로 만들면 검증을 한다.
 */
public class PKCS1SignHandler implements SignHandler {

	private RSAPrivateCrtKey privateKey = null;
	private RSAPublicKey publicKey = null;
	private final SGSigner signer;

	public PKCS1SignHandler(RSAPrivateCrtKey privateKey, SGDigest digest, boolean pss) throws SGException {
		this.privateKey = privateKey;
		// pss selects one of two scheme codes for SGRSASignerParameter: true gives 2751, false
		// gives 2752. The public-key constructor uses the same mapping, so signer and verifier
		// must pass the same flag.
		this.signer = new SGSigner(new SGRSASignerParameter(digest, pss ? 2751 : 2752));
	}

	public PKCS1SignHandler(RSAPublicKey publicKey, SGDigest digest, boolean pss) throws SGException {
		this.publicKey = publicKey;
		this.signer = new SGSigner(new SGRSASignerParameter(digest, pss ? 2751 : 2752));
	}

	public byte[] sign(byte[] data) throws SGException {
		return signer.sign(privateKey, data);
	}

	public boolean verify(byte[] data, byte[] signature) throws SGException {
		return signer.verify(publicKey, data, signature);
	}
}
