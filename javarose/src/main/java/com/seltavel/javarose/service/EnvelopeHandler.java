package com.seltavel.javarose.service;

import com.seltavel.javarose.SGException;

/**
 * 라이브러리 사용자가 구현하여 넘기는 전자봉투 해독기(암호화용 인증서와 개인키를 가진다).
 */
public interface EnvelopeHandler {

	/**
	 * @param envelopedData DER 인코딩 EnvelopedData
	 * @return 평문
	 */
	byte[] deenvelope(byte[] envelopedData) throws SGException;

	/**
	 * @return 암호화용 인증서(DER)
	 */
	byte[] getCertificate();
}
