/*
 * Secret-key holder on top of Bouncy Castle's KeyParameter; dispose fills the array returned by
 * getKey with zeros.
 */
package com.seltavel.javarose.crypto.params;

import java.util.Arrays;

/**
 * 비밀키
 */
public class KeyParameter extends org.bouncycastle.crypto.params.KeyParameter {

	public KeyParameter(byte[] key) {
		super(key);
	}

	/**
	 * 메모리 상의 키를 지운다.
	 */
	public void dispose() {
		Arrays.fill(getKey(), (byte) 0);
	}
}
