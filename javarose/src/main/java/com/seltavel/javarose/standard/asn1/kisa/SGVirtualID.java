/*
 * ASN.1 holder for an OCTET STRING identifier, optionally preceded by a hash AlgorithmIdentifier.
 * When the hash algorithm is absent it is kept as null and left out again on encoding.
 */
package com.seltavel.javarose.standard.asn1.kisa;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * KISA 가상 식별번호 (VID).
 *
 * <pre>
 * VID ::= SEQUENCE {
 *     hashAlg    AlgorithmIdentifier OPTIONAL,
 *     virtualID  OCTET STRING }
 * </pre>
 */
public class SGVirtualID extends ASN1Object {

	private AlgorithmIdentifier hashAlg;            // optional
	private ASN1OctetString virtualID;

	public static SGVirtualID getInstance(Object obj) {
		if (obj instanceof SGVirtualID) {
			return (SGVirtualID) obj;
		}

		if (obj != null) {
			return new SGVirtualID(ASN1Sequence.getInstance(obj));
		}

		return null;
	}

	/**
	 * The element count decides the layout: one element is the identifier alone, and two are the
	 * hash algorithm followed by the identifier. Any other count throws IllegalArgumentException.
	 */
	public SGVirtualID(ASN1Sequence seq) {
		if (seq.size() == 1) {
			this.virtualID = ASN1OctetString.getInstance(seq.getObjectAt(0));
		} else if (seq.size() == 2) {
			this.hashAlg = AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
			this.virtualID = ASN1OctetString.getInstance(seq.getObjectAt(1));
		} else {
			throw new IllegalArgumentException("sequence wrong size for VID: " + seq.size());
		}
	}

	public AlgorithmIdentifier getHashAlgorithm() {
		return hashAlg;
	}

	public ASN1OctetString getVirtualID() {
		return virtualID;
	}

	/**
	 * hashAlg is written only when set, which keeps the one- or two-element form that was parsed.
	 */
	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();

		if (hashAlg != null) {
			v.add(hashAlg);
		}
		v.add(virtualID);

		return new DERSequence(v);
	}
}
