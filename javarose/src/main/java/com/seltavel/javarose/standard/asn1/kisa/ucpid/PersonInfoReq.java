/*
 * Holds the three fields of a personal-information request as Bouncy Castle ASN.1 objects and
 * converts them in both directions. The int, byte[] and String constructor wraps plain values,
 * while the sequence constructor parses a decoded SEQUENCE. toASN1Primitive writes the fields back
 * as a DER SEQUENCE in the fixed order version, nonce, agreement. getInstance is the usual entry
 * point for parsing encodable or encoded input.
 */
package com.seltavel.javarose.standard.asn1.kisa.ucpid;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * 사용자가 서명하는 개인정보 요청.
 *
 * <pre>
 * PersonInfoReq ::= SEQUENCE {
 *     version        INTEGER,
 *     ucpidNonce     OCTET STRING,
 *     userAgreement  UTF8String }
 * </pre>
 */
public class PersonInfoReq extends ASN1Object {

	private ASN1Integer version;
	private ASN1OctetString ucpidNonce;
	private DERUTF8String userAgreement;

	/**
	 * Returns the argument unchanged if it is already this type and null for null. Anything else
	 * is parsed as a SEQUENCE, and ASN1Sequence.getInstance throws IllegalArgumentException for
	 * input that is not one.
	 */
	public static PersonInfoReq getInstance(Object obj) {
		if (obj instanceof PersonInfoReq) {
			return (PersonInfoReq) obj;
		}

		if (obj != null) {
			return new PersonInfoReq(ASN1Sequence.getInstance(obj));
		}

		return null;
	}

	public PersonInfoReq(int version, byte[] ucpidNonce, String userAgreement) {
		this.version = new ASN1Integer(version);
		this.ucpidNonce = new DEROctetString(ucpidNonce);
		this.userAgreement = new DERUTF8String(userAgreement);
	}

	/**
	 * Fields are read by position, so the element count must be exactly three. Each getInstance
	 * throws if the element at its index has a different ASN.1 type.
	 */
	public PersonInfoReq(ASN1Sequence seq) {
		if (seq.size() != 3) {
			throw new IllegalArgumentException("sequence wrong size for PersonInfoReq: " + seq.size());
		}

		this.version = ASN1Integer.getInstance(seq.getObjectAt(0));
		this.ucpidNonce = ASN1OctetString.getInstance(seq.getObjectAt(1));
		this.userAgreement = DERUTF8String.getInstance(seq.getObjectAt(2));
	}

	/**
	 * Returns the content octets of the nonce, without its tag and length.
	 */
	public byte[] getUcpidNonce() {
		return ucpidNonce.getOctets();
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();

		// This order must match the indexes the sequence constructor reads, or re-parsing the
		// encoding would fail on type checks.
		v.add(version);
		v.add(ucpidNonce);
		v.add(userAgreement);

		return new DERSequence(v);
	}
}
