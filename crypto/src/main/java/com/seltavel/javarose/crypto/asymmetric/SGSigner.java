package com.seltavel.javarose.crypto.asymmetric;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.params.SGRSASignerParameter;
import com.seltavel.javarose.crypto.params.SignerParameters;
import com.seltavel.javarose.util.SGLogWriter;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * 전자서명: 2710 RSA, 2711 KCDSA, 2712 ECDSA
 */
public final class SGSigner {

	public static final int ALGORITHM_RSA = 2710;
	public static final int ALGORITHM_KCDSA = 2711;
	public static final int ALGORITHM_ECDSA = 2712;

	private SignerEngine engine = null;

	/**
	 * RSA 서명을 사용한다.
	 * @param param 해쉬 알고리즘과 서명 방식(2751 PSS, 2752 PKCS#1 v1.5)
	 * @throws SGException 파라미터가 잘못된 경우
	 */
	public SGSigner(SGRSASignerParameter param) throws SGException {
		this(ALGORITHM_RSA, param);
	}

	/**
	 * @param algorithm 서명 알고리즘 식별자
	 * @param param 알고리즘에 맞는 서명 파라미터
	 * @throws SGException 지원하지 않는 알고리즘이거나 파라미터가 잘못된 경우
	 */
	public SGSigner(int algorithm, SignerParameters param) throws SGException {
		switch (algorithm) {
		case ALGORITHM_RSA: engine = new RSASignerEngine(); break;
		case ALGORITHM_KCDSA: engine = new KCDSASignerEngine(); break;
		case ALGORITHM_ECDSA: engine = new ECDSASignerEngine(); break;
		default:
			SGLogWriter.error("crypto.E-061", true);
			throw new SGException("crypto.E-061");
		}
		engine.init(param);
	}

	public byte[] sign(PrivateKey key, byte[] data) throws SGException {
		return engine.sign(key, data);
	}

	public boolean verify(PublicKey key, byte[] data, byte[] signature) throws SGException {
		return engine.verify(key, data, signature);
	}

	public String getAlgorithmName() {
		return engine.getAlgorithmName();
	}
}
