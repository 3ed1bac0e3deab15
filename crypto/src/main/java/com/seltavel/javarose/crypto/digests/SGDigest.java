package com.seltavel.javarose.crypto.digests;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.util.SGLogWriter;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.ExtendedDigest;
import org.bouncycastle.crypto.digests.MD2Digest;
import org.bouncycastle.crypto.digests.MD4Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.NullDigest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA224Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;

/**
 * 해쉬 알고리즘: 2209 NULL(입력을 그대로 출력), 2210 MD2, 2220 MD4, 2230 MD5, 2240 SHA-1,
 * 2250 SHA-224, 2260 SHA-256, 2270 SHA-384, 2280 SHA-512
 */
public final class SGDigest implements ExtendedDigest {

	public static final int DIGEST_NULL = 2209;
	public static final int DIGEST_MD2 = 2210;
	public static final int DIGEST_MD4 = 2220;
	public static final int DIGEST_MD5 = 2230;
	public static final int DIGEST_SHA1 = 2240;
	public static final int DIGEST_SHA224 = 2250;
	public static final int DIGEST_SHA256 = 2260;
	public static final int DIGEST_SHA384 = 2270;
	public static final int DIGEST_SHA512 = 2280;

	private static final int[] ALGORITHMS = { DIGEST_NULL, DIGEST_MD2, DIGEST_MD4, DIGEST_MD5, DIGEST_SHA1,
			DIGEST_SHA224, DIGEST_SHA256, DIGEST_SHA384, DIGEST_SHA512 };
	private static final String[] NAMES = { "NULL", "MD2", "MD4", "MD5", "SHA-1",
			"SHA-224", "SHA-256", "SHA-384", "SHA-512" };

	private final int algorithm;
	private final Digest digest;

	/**
	 * @param algorithm 해쉬 알고리즘 식별자
	 * @throws SGException 지원하지 않는 알고리즘
	 */
	public SGDigest(int algorithm) throws SGException {
		this.algorithm = algorithm;
		switch (algorithm) {
		case DIGEST_NULL: digest = new NullDigest(); break;
		case DIGEST_MD2: digest = new MD2Digest(); break;
		case DIGEST_MD4: digest = new MD4Digest(); break;
		case DIGEST_MD5: digest = new MD5Digest(); break;
		case DIGEST_SHA1: digest = new SHA1Digest(); break;
		case DIGEST_SHA224: digest = new SHA224Digest(); break;
		case DIGEST_SHA256: digest = new SHA256Digest(); break;
		case DIGEST_SHA384: digest = new SHA384Digest(); break;
		case DIGEST_SHA512: digest = new SHA512Digest(); break;
		default:
			SGLogWriter.error("crypto.E-101", true);
			throw new SGException("crypto.E-101");
		}
	}

	/**
	 * @param algorithm 해쉬 알고리즘 식별자
	 * @param option 호출자가 넘기는 선택값. 어떤 알고리즘도 거부하지 않는다.
	 * @throws SGException 지원하지 않는 알고리즘
	 */
	public SGDigest(int algorithm, boolean option) throws SGException {
		this(algorithm);
	}

	/**
	 * @param name 알고리즘 이름("SHA-1", "SHA-256" 등, 대소문자 구분 없음)
	 * @param option 호출자가 넘기는 선택값. 어떤 알고리즘도 거부하지 않는다.
	 * @throws SGException 지원하지 않는 알고리즘
	 */
	public SGDigest(String name, boolean option) throws SGException {
		this(toAlgorithm(name));
	}

	private static int toAlgorithm(String name) {
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equalsIgnoreCase(name)) {
				return ALGORITHMS[i];
			}
		}
		return 0;
	}

	/**
	 * 데이터 전체의 해쉬값을 계산한다. 이전에 입력된 데이터는 버린다.
	 */
	public byte[] hash(byte[] data) {
		digest.reset();
		digest.update(data, 0, data.length);
		byte[] out = new byte[digest.getDigestSize()];
		digest.doFinal(out, 0);
		return out;
	}

	public void update(byte in) {
		digest.update(in);
	}

	public void update(byte[] in, int offset, int length) {
		digest.update(in, offset, length);
	}

	public int doFinal(byte[] out, int outOffset) {
		return digest.doFinal(out, outOffset);
	}

	public void reset() {
		digest.reset();
	}

	/**
	 * 해쉬값의 길이(byte). NULL 해쉬는 지금까지 입력된 길이
	 */
	public int getDigestSize() {
		return digest.getDigestSize();
	}

	/**
	 * 내부 블록 길이(byte). NULL 해쉬는 0
	 */
	public int getBlockSize() {
		return (digest instanceof ExtendedDigest) ? ((ExtendedDigest) digest).getByteLength() : 0;
	}

	public int getByteLength() {
		return getBlockSize();
	}

	public int getAlgorithm() {
		return algorithm;
	}

	public String getAlgorithmName() {
		return digest.getAlgorithmName();
	}
}
