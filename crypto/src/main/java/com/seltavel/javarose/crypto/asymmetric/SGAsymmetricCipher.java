package com.seltavel.javarose.crypto.asymmetric;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.params.SGRSACipherParameter;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * 공개키 암호화: RSAES-OAEP(2651), RSAES-PKCS1-v1_5(2652)
 */
public final class SGAsymmetricCipher {

	private AsymmetricCipherEngine engine = new RSACipherEngine();

	/**
	 * @param param 암호화 방식과 OAEP 해쉬 알고리즘
	 * @throws SGException 파라미터가 잘못된 경우
	 */
	public SGAsymmetricCipher(SGRSACipherParameter param) throws SGException {
		engine.init(param);
	}

	public byte[] encrypt(PublicKey key, byte[] data) throws SGException {
		return engine.encrypt(key, data);
	}

	public byte[] decrypt(PrivateKey key, byte[] data) throws SGException {
		return engine.decrypt(key, data);
	}

	public String getAlgorithmName() {
		return engine.getAlgorithmName();
	}
}
