package com.seltavel.javarose.crypto.params;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.digests.SGDigest;

/**
 * 전자서명 알고리즘의 파라미터
 */
public interface SignerParameters {

	/**
	 * 서명할 데이터의 해쉬 알고리즘
	 */
	SGDigest getDigest() throws SGException;
}
