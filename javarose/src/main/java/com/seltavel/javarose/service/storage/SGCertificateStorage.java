package com.seltavel.javarose.service.storage;

import com.seltavel.javarose.standard.cert.SGCertificate;

import java.util.List;

/**
 * 라이브러리 사용자가 구현하여 넘기는 인증서 저장소
 */
public interface SGCertificateStorage {

	/**
	 * 저장소의 CA 인증서를 list 에 덧붙인다.
	 */
	void getCACertificateList(List<SGCertificate> list);
}
