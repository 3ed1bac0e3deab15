package com.seltavel.javarose.base.log;

import com.seltavel.javarose.util.SGLogWriter;

/**
 * 라이브러리 로그. 암호모듈의 SGLogWriter 에 남긴다.
 */
public final class SGLog {

	private static final SGLog INSTANCE = new SGLog();

	private SGLog() {
	}

	public static SGLog getInstance() {
		return INSTANCE;
	}

	/**
	 * @param code 오류 코드
	 * @param enabled false 이면 남기지 않는다.
	 */
	public void error(String code, boolean enabled) {
		SGLogWriter.error(code, enabled);
	}
}
