package com.seltavel.javarose.standard.cert;

/**
 * 인증서의 CRL 배포지점 정보
 */
public class SGCRLDPInfos {

	private final String url;

	/**
	 * @param url CRL 배포지점 URL
	 */
	public SGCRLDPInfos(String url) {
		this.url = url;
	}
}
