/*
 * Maps a hash AlgorithmIdentifier to an SGDigest by finding its OID in a fixed table. Only the
 * MD5, SHA-1, SHA-224, SHA-256, SHA-384 and SHA-512 OIDs are accepted; any other OID is logged and
 * rejected with E-524.
 */
package com.seltavel.javarose.service.pkcs;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.base.log.SGLog;
import com.seltavel.javarose.crypto.digests.SGDigest;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * 알고리즘 식별자를 암호모듈의 알고리즘으로 바꾼다.
 */
public final class AlgorithmIdentifierHelper {

	/**
	 * Parallel to DIGESTS: the OID at index i selects the digest code at the same index, so both
	 * arrays must keep the same length and order.
	 */
	private static final ASN1ObjectIdentifier[] DIGEST_OIDS = { PKCSObjectIdentifiers.md5, OIWObjectIdentifiers.idSHA1,
			NISTObjectIdentifiers.id_sha224, NISTObjectIdentifiers.id_sha256, NISTObjectIdentifiers.id_sha384,
			NISTObjectIdentifiers.id_sha512 };
	private static final int[] DIGESTS = { SGDigest.DIGEST_MD5, SGDigest.DIGEST_SHA1, SGDigest.DIGEST_SHA224,
			SGDigest.DIGEST_SHA256, SGDigest.DIGEST_SHA384, SGDigest.DIGEST_SHA512 };

	private AlgorithmIdentifierHelper() {
	}

	/**
	 * @param ai 해쉬 알고리즘 식별자
	 * @throws SGException 지원하지 않는 해쉬 알고리즘
	 */
	public static SGDigest getDigest(AlgorithmIdentifier ai) throws SGException {
		// Linear scan of the table. For id_sha256 the match is at index 3, giving DIGEST_SHA256.
		// Only the OID is compared, so any parameters in ai have no effect.
		for (int i = 0; i < DIGEST_OIDS.length; i++) {
			if (DIGEST_OIDS[i].equals(ai.getAlgorithm())) {
				return new SGDigest(DIGESTS[i]);
			}
		}
		SGLog.getInstance().error("standard.E-524", true);
		throw new SGException("standard.E-524");
	}
}
