package com.seltavel.javarose.crypto;

import com.seltavel.javarose.SGException;

/**
 * 암호모듈. 모듈을 처음 사용하기 전에 알고리즘 자가시험(SGCryptoAlgorithmTest)을 한 번 수행한다.
 */
public final class SGCrypto {

	public static final int STATE_NOT_TESTED = 0;
	public static final int STATE_SELF_TEST = 1;
	public static final int STATE_NORMAL = 2;
	public static final int STATE_ERROR = 3;

	private static int state = STATE_NOT_TESTED;

	private SGCrypto() {
	}

	/**
	 * 자가시험이 수행되지 않았으면 수행한 뒤 모듈의 상태를 반환한다.
	 * @return STATE_SELF_TEST(자가시험 중), STATE_NORMAL 또는 STATE_ERROR
	 */
	public static synchronized int getOperationMode() {
		if (state == STATE_NOT_TESTED) {
			selfTest();
		}
		return state;
	}

	private static void selfTest() {
		state = STATE_SELF_TEST;
		try {
			SGCryptoAlgorithmTest test = new SGCryptoAlgorithmTest();
			test.testDigest();
			test.testCipher();
			test.testAsymmetricCipher();
			test.testSigner();
			test.testMAC();
			test.testDRBG();
			state = STATE_NORMAL;
		} catch (SGException | RuntimeException e) {
			state = STATE_ERROR;
		}
	}
}
