/*
 * Supplies random byte arrays from one SecureRandom instance that is shared and created when the
 * class loads.
 */
package com.seltavel.javarose.util;

import java.security.SecureRandom;

/**
 * 난수 생성
 */
public final class SGRandom {

	private static final SecureRandom RANDOM = new SecureRandom();

	private SGRandom() {
	}

	/**
	 * @param length byte 길이
	 */
	public static byte[] getRandom(int length) {
		// A negative length makes the allocation throw NegativeArraySizeException; a length of
		// zero returns an empty array.
		byte[] random = new byte[length];
		RANDOM.nextBytes(random);
		return random;
	}
}
