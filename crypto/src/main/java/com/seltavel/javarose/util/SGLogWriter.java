package com.seltavel.javarose.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 라이브러리 로그. 오류는 코드로 남긴다.
 */
public final class SGLogWriter {

	private static final Logger LOG = Logger.getLogger("com.seltavel.javarose");

	private SGLogWriter() {
	}

	/**
	 * @param code 오류 코드
	 * @param enabled false 이면 남기지 않는다.
	 */
	public static void error(String code, boolean enabled) {
		if (enabled) {
			LOG.log(Level.SEVERE, code);
		}
	}

	public static void error(String code, String detail) {
		LOG.log(Level.SEVERE, code + ": " + detail);
	}

	public static void debug(String message) {
		LOG.log(Level.FINE, message);
	}
}
