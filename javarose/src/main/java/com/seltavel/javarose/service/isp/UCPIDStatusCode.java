package com.seltavel.javarose.service.isp;

/**
 * UCPID 서버 응답 상태. 값은 상태 코드 BIT STRING 의 비트 번호이다.
 */
public enum UCPIDStatusCode {
	okay(0),
	badRequest(1),
	badSignature(2),
	undefined(-1);

	private final int value;

	private UCPIDStatusCode(int value) {
		this.value = value;
	}

	/**
	 * @return 비트 번호에 해당하는 상태, 없으면 undefined
	 */
	public static UCPIDStatusCode fromValue(int value) {
		for (UCPIDStatusCode code : values()) {
			if (code.value == value) {
				return code;
			}
		}
		return undefined;
	}
}
