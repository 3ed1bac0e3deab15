package com.seltavel.javarose.crypto.mac;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.digests.SGDigest;
import com.seltavel.javarose.crypto.params.KeyParameter;
import com.seltavel.javarose.util.SGLogWriter;

import org.bouncycastle.crypto.macs.HMac;

/**
 * MAC 알고리즘: 2311 HMAC
 */
public final class SGMac {

	public static final int MAC_HMAC = 2311;

	private final HMac mac;

	/**
	 * HMAC 을 사용한다.
	 * @param digest 해쉬 알고리즘
	 */
	public SGMac(SGDigest digest) {
		mac = new HMac(digest);
	}

	/**
	 * @param algorithm MAC 알고리즘 식별자
	 * @param digest 해쉬 알고리즘
	 * @throws SGException 지원하지 않는 알고리즘
	 */
	public SGMac(int algorithm, SGDigest digest) throws SGException {
		if (algorithm != MAC_HMAC) {
			SGLogWriter.error("crypto.E-111", true);
			throw new SGException("crypto.E-111");
		}
		mac = new HMac(digest);
	}

	/**
	 * @param key 비밀키
	 * @param in 입력 데이터
	 * @param outLen MAC 길이(byte). 0 이면 전체 길이
	 * @return MAC 의 앞 outLen byte
	 */
	public byte[] mac(byte[] key, byte[] in, int outLen) {
		init(new KeyParameter(key));
		update(in, 0, in.length);
		byte[] out = new byte[mac.getMacSize()];
		doFinal(out, 0);
		if (outLen <= 0 || outLen >= out.length) {
			return out;
		}
		byte[] truncated = new byte[outLen];
		System.arraycopy(out, 0, truncated, 0, outLen);
		return truncated;
	}

	public void init(KeyParameter key) {
		mac.init(key);
	}

	public void reset() {
		mac.reset();
	}

	public void update(byte[] in, int offset, int length) {
		mac.update(in, offset, length);
	}

	public int doFinal(byte[] out, int outOffset) {
		return mac.doFinal(out, outOffset);
	}

	public int getMacSize() {
		return mac.getMacSize();
	}

	public String getAlgorithmName() {
		return mac.getAlgorithmName();
	}
}
