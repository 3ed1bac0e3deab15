/*
 * Mutable RSA signing settings: a digest and a sign type, both settable after construction.
 */
package com.seltavel.javarose.crypto.params;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.digests.SGDigest;

/**
 * RSA 서명 파라미터. 서명 방식은 2751 RSASSA-PSS, 2752 RSASSA-PKCS1-v1_5
 */
public class SGRSASignerParameter implements SignerParameters {

	private SGDigest digest = null;
	/**
	 * 0 is neither listed type until the two-argument constructor or setSignType sets one.
	 */
	private int signType = 0;

	public SGRSASignerParameter() {
	}

	public SGRSASignerParameter(SGDigest digest, int signType) {
		this.digest = digest;
		this.signType = signType;
	}

	/**
	 * 해쉬 알고리즘. 지정하지 않았으면 RFC 4055 의 기본값인 SHA-1
	 */
	public SGDigest getDigest() throws SGException {
		// The SHA-1 default is created on first use and kept, so later calls return the same
		// instance; setDigest(null) brings the default back.
		if (digest == null) {
			digest = new SGDigest(SGDigest.DIGEST_SHA1);
		}
		return digest;
	}

	public void setDigest(SGDigest digest) {
		this.digest = digest;
	}

	public int getSignType() {
		return signType;
	}

	public void setSignType(int signType) {
		this.signType = signType;
	}
}
