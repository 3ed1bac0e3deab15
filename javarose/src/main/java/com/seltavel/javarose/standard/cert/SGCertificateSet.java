package com.seltavel.javarose.standard.cert;

/**
 * 인증서 세트
 */
public interface SGCertificateSet {
	
	/**
	 * 서명용 인증서
	 **/
	SGCertificate getCertificate();
	
	/**
	 * 암호화용 인증서
	 **/
	SGCertificate getKMCertificate();
	
	/**
	 * 서명키
	 **/
	byte[] getPrivateKey();
	
	/**
	 * 암호화용 서명키
	 **/
	byte[] getKMPrivateKey();
}
