package com.seltavel.javarose.crypto.params;

import com.seltavel.javarose.crypto.digests.SGDigest;

/**
 * ECDSA 서명 파라미터
 */
public class ECDSASignerParameters implements SignerParameters {

	private final SGDigest digest;
	private final byte[] k;

	/**
	 * @param digest 해쉬 알고리즘(2209 NULL 이면 입력을 해쉬하지 않고 서명한다)
	 * @param k 고정된 난수 k 의 byte(null 이면 매번 생성)
	 */
	public ECDSASignerParameters(SGDigest digest, byte[] k) {
		this.digest = digest;
		this.k = k;
	}

	public SGDigest getDigest() {
		return digest;
	}

	public byte[] getK() {
		return k;
	}
}
