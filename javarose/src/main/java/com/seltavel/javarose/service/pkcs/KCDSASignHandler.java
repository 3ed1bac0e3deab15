/*
 * Wraps a KCDSA SGSigner configured with a chosen digest. It holds a private key for sign or a
 * public key for verify; which one is set depends on the constructor used, and the other stays
 * null.
 */
package com.seltavel.javarose.service.pkcs;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.asymmetric.SGSigner;
import com.seltavel.javarose.crypto.digests.SGDigest;
import com.seltavel.javarose.crypto.params.KCDSAPrivateKeyParameter;
import com.seltavel.javarose.crypto.params.KCDSAPublicKeyParameter;
import com.seltavel.javarose.crypto.params.KCDSASignerParameters;
import com.seltavel.javarose.service.SignHandler;

/**
 * KCDSA 서명. 개인키로 만들면 서명을, 공개키로 만들면 검증을 한다.
 */
public class KCDSASignHandler implements SignHandler {

	private KCDSAPrivateKeyParameter privateKey = null;
	private KCDSAPublicKeyParameter publicKey = null;
	private final SGSigner signer;

	/**
	 * Use this constructor for signing; sign hands this private key and the data to the signer.
	 */
	public KCDSASignHandler(KCDSAPrivateKeyParameter privateKey, SGDigest digest) throws SGException {
		this.privateKey = privateKey;
		this.signer = new SGSigner(SGSigner.ALGORITHM_KCDSA, new KCDSASignerParameters(digest, null, null));
	}

	public KCDSASignHandler(KCDSAPublicKeyParameter publicKey, SGDigest digest) throws SGException {
		this.publicKey = publicKey;
		this.signer = new SGSigner(SGSigner.ALGORITHM_KCDSA, new KCDSASignerParameters(digest, null, null));
	}

	public byte[] sign(byte[] data) throws SGException {
		return signer.sign(privateKey, data);
	}

	/**
	 * Meant for a handler built with a public key; returns the signer's verdict on the data and
	 * signature.
	 */
	public boolean verify(byte[] data, byte[] signature) throws SGException {
		return signer.verify(publicKey, data, signature);
	}
}
