package com.seltavel.javarose.crypto.params;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.util.SGLogWriter;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECNamedDomainParameters;

import java.io.IOException;

/**
 * 이름 있는 타원곡선의 도메인 파라미터
 */
public class ECDomainParameters extends ECNamedDomainParameters {

	private ECDomainParameters(ASN1ObjectIdentifier oid, X9ECParameters x9) {
		super(oid, x9.getCurve(), x9.getG(), x9.getN(), x9.getH(), x9.getSeed());
	}

	/**
	 * @param encoded DER 로 인코딩된 곡선 OID(AlgorithmIdentifier 의 파라미터)
	 * @throws SGException 알 수 없는 곡선이거나 디코딩 실패시
	 */
	public static ECDomainParameters fromBytes(byte[] encoded) throws SGException {
		X9ECParameters x9 = null;
		ASN1ObjectIdentifier oid = null;
		try {
			oid = ASN1ObjectIdentifier.getInstance(encoded);
			x9 = ECNamedCurveTable.getByOID(oid);
		} catch (RuntimeException e) {
			x9 = null;
		}
		if (x9 == null) {
			SGLogWriter.error("crypto.E-045", true);
			throw new SGException("crypto.E-045");
		}
		return new ECDomainParameters(oid, x9);
	}

	/**
	 * DER 로 인코딩된 곡선 OID. 인코딩 실패시 null
	 */
	public byte[] getOID() {
		try {
			return getName().getEncoded();
		} catch (IOException e) {
			return null;
		}
	}
}
