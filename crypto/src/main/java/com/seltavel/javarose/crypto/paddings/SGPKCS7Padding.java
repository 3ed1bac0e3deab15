/*
 * Adds and strips PKCS#7-style padding for a fixed block size.
 */
package com.seltavel.javarose.crypto.paddings;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.util.SGLogWriter;

import java.util.Arrays;

/**
 * PKCS#5/#7 패딩. 1 에서 블록 길이까지의 byte 를 그 개수 값으로 붙인다.
 */
public class SGPKCS7Padding implements SGBlockCipherPadding {

	private final int blockSize;

	public SGPKCS7Padding(int blockSize) {
		this.blockSize = blockSize;
	}

	public byte[] addPadding(byte[] data) {
		// Always adds 1 to blockSize bytes. With blockSize 16, 20 bytes get 12 bytes of value 12,
		// and 32 bytes get a full block of sixteen 16s.
		int count = blockSize - data.length % blockSize;
		byte[] result = Arrays.copyOf(data, data.length + count);
		Arrays.fill(result, data.length, result.length, (byte) count);
		return result;
	}

	public byte[] escapePadding(byte[] data) throws SGException {
		// The last byte gives the count; empty input yields 0, which fails the range check below.
		int count = (data.length == 0) ? 0 : data[data.length - 1] & 0xff;
		boolean valid = count >= 1 && count <= blockSize && count <= data.length;
		// Each of the last count bytes must equal count, and the loop stops at the first mismatch.
		for (int i = data.length - count; valid && i < data.length; i++) {
			valid = (data[i] & 0xff) == count;
		}
		if (!valid) {
			SGLogWriter.error("crypto.E-271", true);
			throw new SGException("crypto.E-271");
		}
		return Arrays.copyOf(data, data.length - count);
	}
}
