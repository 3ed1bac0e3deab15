/*
 * ASN.1 holder for KCDSA domain parameters p, q and g, parsed from a SEQUENCE and exposed as
 * BigIntegers.
 */
package com.seltavel.javarose.standard.asn1.kisa;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

/**
 * KCDSA 도메인 파라미터.
 *
 * <pre>
 * KCDSAParameters ::= SEQUENCE {
 *     p INTEGER,
 *     q INTEGER,
 *     g INTEGER,
 *     ... }
 * </pre>
 *
 * 파싱할 때 g 이후의 요소는 무시한다.
 */
public class KCDSAParameters extends ASN1Object {

	private ASN1Integer p;
	private ASN1Integer q;
	private ASN1Integer g;

	public static KCDSAParameters getInstance(Object obj) {
		if (obj instanceof KCDSAParameters) {
			return (KCDSAParameters) obj;
		}

		if (obj != null) {
			return new KCDSAParameters(ASN1Sequence.getInstance(obj));
		}

		return null;
	}

	/**
	 * At least three elements are needed. In a five-element sequence, elements 3 and 4 are never
	 * read, so re-encoding yields only p, q and g.
	 */
	public KCDSAParameters(ASN1Sequence seq) {
		if (seq.size() < 3) {
			throw new IllegalArgumentException("sequence wrong size for KCDSAParameters: " + seq.size());
		}

		this.p = ASN1Integer.getInstance(seq.getObjectAt(0));
		this.q = ASN1Integer.getInstance(seq.getObjectAt(1));
		this.g = ASN1Integer.getInstance(seq.getObjectAt(2));
	}

	public BigInteger getP() {
		return p.getValue();
	}

	public BigInteger getQ() {
		return q.getValue();
	}

	public BigInteger getG() {
		return g.getValue();
	}

	/**
	 * Always writes three INTEGERs, p, q and g, whatever extra elements the parsed sequence held.
	 */
	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();

		v.add(p);
		v.add(q);
		v.add(g);

		return new DERSequence(v);
	}
}
