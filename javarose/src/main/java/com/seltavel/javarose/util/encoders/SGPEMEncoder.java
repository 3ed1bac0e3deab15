package com.seltavel.javarose.util.encoders;

import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;

import java.io.IOException;
import java.io.StringReader;

/**
 * PEM 문자열을 DER 로 바꾼다.
 */
public class SGPEMEncoder {

	/**
	 * @param pem 첫 PEM 블록("-----BEGIN ...-----")을 담은 문자열
	 * @return 그 블록의 DER
	 * @throws IOException PEM 블록이 없거나 잘못된 경우
	 */
	public byte[] decode(String pem) throws IOException {
		PemReader reader = new PemReader(new StringReader(pem));
		try {
			PemObject object = reader.readPemObject();
			if (object == null) {
				throw new IOException("no PEM object");
			}
			return object.getContent();
		} finally {
			reader.close();
		}
	}
}
