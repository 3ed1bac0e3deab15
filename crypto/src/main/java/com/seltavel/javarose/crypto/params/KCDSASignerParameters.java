package com.seltavel.javarose.crypto.params;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.digests.SGDigest;

import java.math.BigInteger;

/**
 * KCDSA 서명 파라미터. KKEY 와 KSEED 가 null 이면 서명할 때 새로 생성된다.
 */
public class KCDSASignerParameters implements SignerParameters {

	private SGDigest digest;
	private final BigInteger kkey;
	private final BigInteger kseed;

	/**
	 * SHA-256 을 사용한다.
	 */
	public KCDSASignerParameters() {
		this(null, null, null);
	}

	/**
	 * @param digest 해쉬 알고리즘(null 이면 SHA-256)
	 * @param kkey KKEY(null 이면 생성)
	 * @param kseed KSEED(null 이면 생성)
	 */
	public KCDSASignerParameters(SGDigest digest, BigInteger kkey, BigInteger kseed) {
		this.digest = digest;
		this.kkey = kkey;
		this.kseed = kseed;
	}

	public SGDigest getDigest() throws SGException {
		if (digest == null) {
			digest = new SGDigest(SGDigest.DIGEST_SHA256);
		}
		return digest;
	}

	public BigInteger getKKEY() {
		return kkey;
	}

	public BigInteger getKSEED() {
		return kseed;
	}
}
