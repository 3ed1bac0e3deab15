package com.seltavel.javarose;

/**
 * 라이브러리 오류. 메시지는 오류 코드("crypto.E-nnn", "standard.E-nnn")로 시작하고, 상세 내용이 있으면 뒤에 붙는다.
 */
public class SGException extends Exception {

	private static final long serialVersionUID = 1L;

	public SGException(String code) {
		super(code);
	}

	public SGException(String code, Throwable cause) {
		super(code, cause);
	}

	public SGException(String code, String detail) {
		super(code + ": " + detail);
	}

	public SGException(String code, String detail, Throwable cause) {
		super(code + ": " + detail, cause);
	}
}
