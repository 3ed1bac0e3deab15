/*
 * Models a bind request as an ASN.1 SEQUENCE of an AlgorithmIdentifier followed by a BIT STRING
 * signature. It is built from those two values or parsed from a sequence, and encoded in the same
 * order.
 */
package com.seltavel.javarose.standard.asn1.rmp;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class SGBindReq extends ASN1Object {
	
	private AlgorithmIdentifier alg;
	private DERBitString sign;
	
	/**
	 * Returns an existing instance unchanged, parses anything else through
	 * ASN1Sequence.getInstance, and returns null for null.
	 */
	public static SGBindReq getInstance(Object obj) {
		if (obj instanceof SGBindReq) {
			return (SGBindReq) obj;
		}

		if (obj != null) {
			return new SGBindReq(ASN1Sequence.getInstance(obj));
		}

		return null;
	}
	
	public SGBindReq(AlgorithmIdentifier ai, DERBitString s) {
		alg = ai;
		sign = s;
	}
	
	public SGBindReq(ASN1Sequence seq) {
		// Only a two-element sequence is accepted; any other count throws
		// IllegalArgumentException.
		if (seq.size() == 2) {
			int i = 0;

			this.alg = AlgorithmIdentifier.getInstance(seq.getObjectAt(i++));
			this.sign = DERBitString.getInstance(seq.getObjectAt(i++));
		} else {
			throw new IllegalArgumentException("sequence wrong size for a GRABindReq message");
		}
	}
	
	public DERBitString getSign() {
		return this.sign;
	}
	
	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();

		v.add(alg);
		v.add(sign);

		return new DERSequence(v);
	}
}
