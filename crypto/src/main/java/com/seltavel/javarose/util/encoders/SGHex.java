/*
 * Static wrappers over Bouncy Castle Hex that encode bytes to ASCII hex bytes and decode hex
 * strings.
 */
package com.seltavel.javarose.util.encoders;

import org.bouncycastle.util.encoders.Hex;

/**
 * 16진 문자열 변환
 */
public final class SGHex {

	private SGHex() {
	}

	public static byte[] encode(byte[] data) {
		return Hex.encode(data);
	}

	public static byte[] decode(String data) {
		return Hex.decode(data);
	}
}
