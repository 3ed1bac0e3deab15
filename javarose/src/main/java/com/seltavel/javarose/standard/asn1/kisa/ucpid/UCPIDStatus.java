/*
 * Holds a response status code plus an optional list of human-readable status strings. The
 * sequence constructor turns the inner SEQUENCE OF UTF8String into a Java String array.
 * toASN1Primitive rebuilds that inner sequence from the array and adds it only when the array is
 * non-null. An empty array therefore encodes as an empty inner SEQUENCE and parses back as an
 * empty array, not as null.
 */
package com.seltavel.javarose.standard.asn1.kisa.ucpid;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * UCPID 응답 상태.
 *
 * <pre>
 * UCPIDStatus ::= SEQUENCE {
 *     statusCode    UCPIDStatusCode,
 *     statusString  SEQUENCE OF UTF8String OPTIONAL }
 * </pre>
 */
public class UCPIDStatus extends ASN1Object {

	private UCPIDStatusCode statusCode;
	/**
	 * Null when the optional strings were absent. The constructor stores the caller's array and
	 * the getter returns that same array.
	 */
	private String[] statusString;            // optional

	public static UCPIDStatus getInstance(Object obj) {
		if (obj instanceof UCPIDStatus) {
			return (UCPIDStatus) obj;
		}

		if (obj != null) {
			return new UCPIDStatus(ASN1Sequence.getInstance(obj));
		}

		return null;
	}

	public UCPIDStatus(UCPIDStatusCode statusCode, String[] statusString) {
		this.statusCode = statusCode;
		this.statusString = statusString;
	}

	public UCPIDStatus(ASN1Sequence seq) {
		if (seq.size() != 1 && seq.size() != 2) {
			throw new IllegalArgumentException("sequence wrong size for UCPIDStatus: " + seq.size());
		}

		this.statusCode = UCPIDStatusCode.getInstance(seq.getObjectAt(0));

		// A second element must be a SEQUENCE, and every item in it must be a UTF8String. Any
		// other item makes DERUTF8String.getInstance throw.
		if (seq.size() == 2) {
			ASN1Sequence strings = ASN1Sequence.getInstance(seq.getObjectAt(1));
			this.statusString = new String[strings.size()];
			for (int i = 0; i != strings.size(); i++) {
				this.statusString[i] = DERUTF8String.getInstance(strings.getObjectAt(i)).getString();
			}
		}
	}

	public UCPIDStatusCode getStatusCode() {
		return statusCode;
	}

	public String[] getStatusString() {
		return statusString;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();

		v.add(statusCode);
		// A null array omits the second element entirely, matching the one-element case accepted
		// by the parser.
		if (statusString != null) {
			ASN1EncodableVector strings = new ASN1EncodableVector();
			for (String s : statusString) {
				strings.add(new DERUTF8String(s));
			}
			v.add(new DERSequence(strings));
		}

		return new DERSequence(v);
	}
}
