package com.seltavel.javarose.service;

/**
 * 라이브러리 사용자가 구현하여 넘기는 CMS 서명 처리기(서명용 인증서와 개인키를 가진다).
 */
public interface CMSSignHandler {

	/**
	 * @return data 를 담아 서명한 DER 인코딩 SignedData
	 */
	byte[] sign(byte[] data);

	/**
	 * @param signedData DER 인코딩 SignedData
	 * @param content 서명 대상 데이터가 SignedData 에 없을 때의 데이터(있으면 null)
	 */
	boolean verify(byte[] signedData, byte[] content);

	/**
	 * @return 서명용 인증서(DER)
	 */
	byte[] getCertificate();
}
