package com.seltavel.javarose.util.encoders;

import org.bouncycastle.util.io.pem.PemObject;

/**
 * PEM 블록의 종류("CERTIFICATE" 등)와 DER 내용
 */
public class SGPemObject extends PemObject {

	public SGPemObject(String type, byte[] content) {
		super(type, content);
	}
}
