package com.seltavel.javarose.crypto;

/**
 * 암호모듈의 상태를 확인하는 서비스의 기반 클래스. 처음 확인할 때 자가시험이 수행된다.
 */
public abstract class SGCryptoState {

	/**
	 * 자가시험을 통과했거나 수행 중이면 true, 자가시험이 실패했으면 false
	 */
	public boolean isValidState() {
		return SGCrypto.getOperationMode() != SGCrypto.STATE_ERROR;
	}
}
