package com.seltavel.javarose.crypto.params;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.digests.SGDigest;

import org.bouncycastle.crypto.CipherParameters;

/**
 * RSA 암호화 파라미터. 암호화 방식은 2651 RSAES-OAEP, 2652 RSAES-PKCS1-v1_5
 */
public class SGRSACipherParameter implements CipherParameters {

	private SGDigest digest = null;
	private int encType = 0;

	/**
	 * OAEP 의 해쉬 알고리즘. 지정하지 않았으면 RFC 4055 의 기본값인 SHA-1
	 */
	public SGDigest getDigest() throws SGException {
		if (digest == null) {
			digest = new SGDigest(SGDigest.DIGEST_SHA1);
		}
		return digest;
	}

	public void setDigest(SGDigest digest) {
		this.digest = digest;
	}

	public int getEncType() {
		return encType;
	}

	public void setEncType(int encType) {
		this.encType = encType;
	}

	/**
	 * OAEP 레이블. 레이블을 쓰지 않으므로 null(빈 레이블)
	 */
	public byte[] getLabel() {
		return null;
	}
}
