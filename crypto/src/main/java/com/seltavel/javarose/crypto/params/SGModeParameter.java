package com.seltavel.javarose.crypto.params;

/**
 * 블록 암호 운영모드의 키와 초기화 벡터
 */
public class SGModeParameter {

	private final byte[] key;
	private final byte[] iv;

	/**
	 * @param key 비밀키
	 * @param iv 초기화 벡터(ECB 는 null)
	 */
	public SGModeParameter(byte[] key, byte[] iv) {
		this.key = key;
		this.iv = iv;
	}

	public byte[] getKey() {
		return key;
	}

	public byte[] getIv() {
		return iv;
	}
}
