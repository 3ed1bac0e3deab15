/*
 * Parses and re-encodes the four-field request info that the user signs: version, agreement text,
 * agreement bit string and nonce. There is no constructor from plain values, so instances come
 * only from getInstance or from a decoded SEQUENCE. toASN1Primitive writes the fields back in the
 * order they were read.
 */
package com.seltavel.javarose.standard.asn1.kisa.ucpid;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * 사용자가 서명하는 UCPID 요청 정보.
 *
 * <pre>
 * UCPIDRequestInfo ::= SEQUENCE {
 *     version        INTEGER,
 *     userAgreement  UTF8String,
 *     userAgreeInfo  BIT STRING,
 *     ucpidNonce     OCTET STRING }
 * </pre>
 */
public class UCPIDRequestInfo extends ASN1Object {

	private ASN1Integer version;
	private DERUTF8String userAgreement;
	private DERBitString userAgreeInfo;
	private ASN1OctetString ucpidNonce;

	public static UCPIDRequestInfo getInstance(Object obj) {
		if (obj instanceof UCPIDRequestInfo) {
			return (UCPIDRequestInfo) obj;
		}

		if (obj != null) {
			return new UCPIDRequestInfo(ASN1Sequence.getInstance(obj));
		}

		return null;
	}

	/**
	 * Requires exactly four elements and reads each one by index. A wrong type at any index makes
	 * that getInstance throw IllegalArgumentException.
	 */
	public UCPIDRequestInfo(ASN1Sequence seq) {
		if (seq.size() != 4) {
			throw new IllegalArgumentException("sequence wrong size for UCPIDRequestInfo: " + seq.size());
		}

		this.version = ASN1Integer.getInstance(seq.getObjectAt(0));
		this.userAgreement = DERUTF8String.getInstance(seq.getObjectAt(1));
		this.userAgreeInfo = DERBitString.getInstance(seq.getObjectAt(2));
		this.ucpidNonce = ASN1OctetString.getInstance(seq.getObjectAt(3));
	}

	/**
	 * Returns only the nonce's content octets, without the OCTET STRING tag and length.
	 */
	public byte[] getUcpidNonce() {
		return ucpidNonce.getOctets();
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();

		// Must stay in step with the indexes used by the sequence constructor.
		v.add(version);
		v.add(userAgreement);
		v.add(userAgreeInfo);
		v.add(ucpidNonce);

		return new DERSequence(v);
	}
}
