/*
 * Wraps a two-field RMP value: an encrypted symmetric key as a BIT STRING and a hashed key as an
 * OCTET STRING. It can be built from the two ASN.1 values or parsed from a two-element SEQUENCE.
 * toASN1Primitive emits them as a DER SEQUENCE in the same order the parser reads them.
 */
package com.seltavel.javarose.standard.asn1.rmp;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

/**
 * RMP 세션키 전달 값.
 *
 * <pre>
 * EncSRandomValue ::= SEQUENCE {
 *     encSymmKey  BIT STRING,
 *     hashedKey   OCTET STRING }
 * </pre>
 */
public class SGEncSRandomValue extends ASN1Object {

	private DERBitString encSymmKey;
	/**
	 * Typed as ASN1OctetString so that it can hold whatever ASN1OctetString.getInstance returns
	 * when parsing.
	 */
	private ASN1OctetString hashedKey;

	public static SGEncSRandomValue getInstance(Object obj) {
		if (obj instanceof SGEncSRandomValue) {
			return (SGEncSRandomValue) obj;
		}

		if (obj != null) {
			return new SGEncSRandomValue(ASN1Sequence.getInstance(obj));
		}

		return null;
	}

	public SGEncSRandomValue(DERBitString encSymmKey, DEROctetString hashedKey) {
		this.encSymmKey = encSymmKey;
		this.hashedKey = hashedKey;
	}

	public SGEncSRandomValue(ASN1Sequence seq) {
		// Any size other than two is rejected before any element is read.
		if (seq.size() == 2) {
			this.encSymmKey = DERBitString.getInstance(seq.getObjectAt(0));
			this.hashedKey = ASN1OctetString.getInstance(seq.getObjectAt(1));
		} else {
			throw new IllegalArgumentException("sequence wrong size for EncSRandomValue: " + seq.size());
		}
	}

	public DERBitString getEncSymmKey() {
		return encSymmKey;
	}

	public ASN1OctetString getHashedKey() {
		return hashedKey;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();

		// The order here must match indexes 0 and 1 read by the sequence constructor.
		v.add(encSymmKey);
		v.add(hashedKey);

		return new DERSequence(v);
	}
}
