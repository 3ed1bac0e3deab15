/*
 * Overwrites char and byte arrays with zeros in place. Null arrays are ignored, so callers can
 * clear without checking first.
 */
package com.seltavel.javarose.util;

import java.util.Arrays;

/**
 * 메모리 상의 비밀 데이터를 지운다.
 */
public final class SGUtils {

	private SGUtils() {
	}

	public static void clearData(char[] data) {
		if (data != null) {
			Arrays.fill(data, '\0');
		}
	}

	public static void clearData(byte[] data) {
		if (data != null) {
			Arrays.fill(data, (byte) 0);
		}
	}
}
