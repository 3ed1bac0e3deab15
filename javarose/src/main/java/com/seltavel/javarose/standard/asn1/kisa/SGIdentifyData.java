/*
 * ASN.1 holder for a UTF8String name followed by a SEQUENCE OF AttributeTypeAndValue. It is parsed
 * from a two-element SEQUENCE and re-encoded in the same shape.
 */
package com.seltavel.javarose.standard.asn1.kisa;

import java.util.NoSuchElementException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;

/**
 * KISA 본인확인 정보 (identifyData).
 *
 * <pre>
 * IdentifyData ::= SEQUENCE {
 *     realName  UTF8String,
 *     userInfo  SEQUENCE OF AttributeTypeAndValue }
 * </pre>
 */
public class SGIdentifyData extends ASN1Object {

	private DERUTF8String realName;
	private AttributeTypeAndValue[] userInfo;

	public static SGIdentifyData getInstance(Object obj) {
		if (obj instanceof SGIdentifyData) {
			return (SGIdentifyData) obj;
		}

		if (obj != null) {
			return new SGIdentifyData(ASN1Sequence.getInstance(obj));
		}

		return null;
	}

	/**
	 * Exactly two elements are required, and the first must be a UTF8String.
	 */
	public SGIdentifyData(ASN1Sequence seq) {
		if (seq.size() != 2) {
			throw new IllegalArgumentException("sequence wrong size for IdentifyData: " + seq.size());
		}

		this.realName = DERUTF8String.getInstance(seq.getObjectAt(0));

		// The array is sized from the inner sequence, so an empty inner sequence gives an empty
		// array, which toASN1Primitive writes back as an empty SEQUENCE.
		ASN1Sequence info = ASN1Sequence.getInstance(seq.getObjectAt(1));
		this.userInfo = new AttributeTypeAndValue[info.size()];
		for (int i = 0; i != info.size(); i++) {
			// Errors from a malformed attribute entry are turned into IllegalArgumentException
			// with the cause kept, so callers see a single exception type.
			try {
				this.userInfo[i] = AttributeTypeAndValue.getInstance(info.getObjectAt(i));
			} catch (ClassCastException | IndexOutOfBoundsException | NoSuchElementException e) {
				throw new IllegalArgumentException("bad userInfo in IdentifyData: " + e.getMessage(), e);
			}
		}
	}

	public DERUTF8String getRealName() {
		return realName;
	}

	public AttributeTypeAndValue[] getUserInfo() {
		return userInfo;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();

		v.add(realName);
		v.add(new DERSequence(userInfo));

		return new DERSequence(v);
	}
}
