package com.seltavel.javarose.crypto.paddings;

import java.util.Arrays;

/**
 * 0 패딩. 블록 길이의 배수가 되도록 0 을 붙이고, 제거할 때는 끝의 0 을 모두 지운다.
 */
public class SGZeroBytePadding implements SGBlockCipherPadding {

	private final int blockSize;

	public SGZeroBytePadding(int blockSize) {
		this.blockSize = blockSize;
	}

	public byte[] addPadding(byte[] data) {
		int remainder = data.length % blockSize;
		return (remainder == 0) ? data.clone() : Arrays.copyOf(data, data.length + blockSize - remainder);
	}

	public byte[] escapePadding(byte[] data) {
		int length = data.length;
		while (length > 0 && data[length - 1] == 0) {
			length--;
		}
		return Arrays.copyOf(data, length);
	}
}
