package com.seltavel.javarose.crypto.drbg;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.digests.SGDigest;
import com.seltavel.javarose.util.SGLogWriter;
import com.seltavel.javarose.util.encoders.SGHex;

import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.prng.EntropySource;
import org.bouncycastle.crypto.prng.drbg.HMacSP800DRBG;
import org.bouncycastle.crypto.prng.drbg.HashSP800DRBG;
import org.bouncycastle.crypto.prng.drbg.SP80090DRBG;

import java.util.Arrays;

/**
 * SP 800-90A 난수발생기: 2411 Hash_DRBG, 2412 HMAC_DRBG. 예측내성(prediction resistance)을 사용하며,
 * 엔트로피는 setEntropy 로 준 값을 차례로 쓴다.
 */
public final class SGDRBG {

	public static final int DRBG_HASH = 2411;
	public static final int DRBG_HMAC = 2412;

	private final int algorithm;
	private final SGDigest digest;
	private byte[][] entropy = null;
	private int entropyIndex = 0;

	/**
	 * @param algorithm DRBG 알고리즘 식별자
	 * @param digest 해쉬 알고리즘
	 * @throws SGException 지원하지 않는 알고리즘
	 */
	public SGDRBG(int algorithm, SGDigest digest) throws SGException {
		if (algorithm != DRBG_HASH && algorithm != DRBG_HMAC) {
			SGLogWriter.error("crypto.E-131", true);
			throw new SGException("crypto.E-131");
		}
		this.algorithm = algorithm;
		this.digest = digest;
	}

	/**
	 * @param hexEntropy 16진 엔트로피 입력. 첫 값은 초기화에, 이후 값은 생성마다 한 개씩 쓴다.
	 */
	public void setEntropy(String[] hexEntropy) {
		entropy = new byte[hexEntropy.length][];
		for (int i = 0; i < hexEntropy.length; i++) {
			entropy[i] = SGHex.decode(hexEntropy[i]);
		}
		entropyIndex = 0;
	}

	/**
	 * DRBG 를 초기화하고 추가입력마다 한 번씩 난수를 생성하여 마지막 출력을 반환한다.
	 * @param hexNonce 16진 논스
	 * @param hexPersonalization 16진 개별화 문자열(없으면 null)
	 * @param zeroizeEntropy true 이면 사용한 엔트로피를 지운다.
	 * @param hexAdditionalInput 생성마다 쓰는 16진 추가입력(값이 null 이면 추가입력 없음)
	 * @param hexReseedInput 생성 전에 재시드할 때 쓰는 16진 추가입력(null 이면 재시드하지 않음)
	 * @param bits 출력 길이(bit)
	 * @return 난수
	 * @throws SGException 엔트로피가 부족하거나 출력 길이가 잘못된 경우
	 */
	public byte[] getRandom(String hexNonce, String hexPersonalization, boolean zeroizeEntropy,
			String[] hexAdditionalInput, String hexReseedInput, int bits) throws SGException {
		if (entropy == null || bits <= 0 || bits % 8 != 0) {
			SGLogWriter.error("crypto.E-132", true);
			throw new SGException("crypto.E-132");
		}
		byte[] output = new byte[bits / 8];
		try {
			SP80090DRBG drbg = instantiate(SGHex.decode(hexNonce), decode(hexPersonalization));
			if (hexReseedInput != null) {
				drbg.reseed(SGHex.decode(hexReseedInput));
			}
			int count = (hexAdditionalInput == null) ? 1 : hexAdditionalInput.length;
			for (int i = 0; i < count; i++) {
				String additional = (hexAdditionalInput == null) ? null : hexAdditionalInput[i];
				drbg.generate(output, decode(additional), true);
			}
		} catch (RuntimeException e) {
			SGLogWriter.error("crypto.E-132", true);
			throw new SGException("crypto.E-132", e);
		} finally {
			if (zeroizeEntropy) {
				for (byte[] e : entropy) {
					Arrays.fill(e, (byte) 0);
				}
				entropy = null;
			}
		}
		return output;
	}

	private SP80090DRBG instantiate(byte[] nonce, byte[] personalization) {
		EntropySource source = new EntropySource() {
			public boolean isPredictionResistant() {
				return true;
			}

			public byte[] getEntropy() {
				return entropy[entropyIndex++].clone();
			}

			public int entropySize() {
				return entropy[entropyIndex].length * 8;
			}
		};
		// SP 800-90A 의 최대 보안강도: SHA-1 128, SHA-224 192, 그 밖의 SHA-2 256 bit
		int maxStrength = digest.getDigestSize() <= 20 ? 128 : (digest.getDigestSize() <= 28 ? 192 : 256);
		int strength = Math.min(maxStrength, source.entropySize());
		if (algorithm == DRBG_HASH) {
			return new HashSP800DRBG(digest, strength, source, personalization, nonce);
		}
		return new HMacSP800DRBG(new HMac(digest), strength, source, personalization, nonce);
	}

	private static byte[] decode(String hex) {
		return (hex == null) ? null : SGHex.decode(hex);
	}
}
