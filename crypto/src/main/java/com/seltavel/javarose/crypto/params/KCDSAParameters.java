package com.seltavel.javarose.crypto.params;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.util.SGLogWriter;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;

/**
 * KCDSA 도메인 파라미터 p, q, g
 */
public class KCDSAParameters implements DSAParams {

	private final BigInteger p;
	private final BigInteger q;
	private final BigInteger g;

	public KCDSAParameters(BigInteger p, BigInteger q, BigInteger g) {
		this.p = p;
		this.q = q;
		this.g = g;
	}

	/**
	 * @param encoded DER 로 인코딩된 KCDSA 파라미터 SEQUENCE. 처음 세 INTEGER 가 p, q, g 이다.
	 * @throws SGException 디코딩 실패시
	 */
	public static KCDSAParameters fromBytes(byte[] encoded) throws SGException {
		try {
			ASN1Sequence seq = ASN1Sequence.getInstance(encoded);
			return new KCDSAParameters(ASN1Integer.getInstance(seq.getObjectAt(0)).getValue(),
					ASN1Integer.getInstance(seq.getObjectAt(1)).getValue(),
					ASN1Integer.getInstance(seq.getObjectAt(2)).getValue());
		} catch (RuntimeException e) {
			SGLogWriter.error("crypto.E-043", true);
			throw new SGException("crypto.E-043", e);
		}
	}

	public BigInteger getP() {
		return p;
	}

	public BigInteger getQ() {
		return q;
	}

	public BigInteger getG() {
		return g;
	}
}
