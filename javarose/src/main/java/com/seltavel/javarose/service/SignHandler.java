package com.seltavel.javarose.service;

import com.seltavel.javarose.SGException;

/**
 * 한 키로 서명하거나 서명을 검증한다.
 */
public interface SignHandler {

	byte[] sign(byte[] data) throws SGException;

	boolean verify(byte[] data, byte[] signature) throws SGException;
}
