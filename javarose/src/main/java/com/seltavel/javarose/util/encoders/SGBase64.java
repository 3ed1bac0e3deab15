/*
 * Static wrapper that decodes Base64 text with Bouncy Castle's decoder.
 */
package com.seltavel.javarose.util.encoders;

import org.bouncycastle.util.encoders.Base64;

/**
 * Base64 변환
 */
public final class SGBase64 {

	private SGBase64() {
	}

	public static byte[] decode(String data) {
		return Base64.decode(data);
	}
}
