package com.seltavel.javarose.crypto.paddings;

import com.seltavel.javarose.SGException;

/**
 * 블록 암호 패딩
 */
public interface SGBlockCipherPadding {

	/**
	 * @return 패딩을 붙인 새 배열
	 */
	byte[] addPadding(byte[] data);

	/**
	 * @return 패딩을 제거한 새 배열
	 * @throws SGException 패딩이 올바르지 않은 경우
	 */
	byte[] escapePadding(byte[] data) throws SGException;
}
