package com.seltavel.javarose.service.rmp;

/**
 * RMP 키 교환의 한쪽(클라이언트 또는 서버)
 */
public interface SGRmp {

	/**
	 * @return 교환이 끝난 뒤의 세션키(끝나기 전에는 null)
	 */
	byte[] getSessionKey();
}
