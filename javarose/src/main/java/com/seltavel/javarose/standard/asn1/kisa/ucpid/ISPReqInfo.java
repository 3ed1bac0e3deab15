/*
 * ASN.1 holder for a four-part request: an integer type code, a PrintableString request number, a
 * PKCS#7 ContentInfo, and a certificate kept as a raw SEQUENCE. It is built from values or parsed
 * from a four-element SEQUENCE, and encoded back in that order.
 */
package com.seltavel.javarose.standard.asn1.kisa.ucpid;

import java.util.NoSuchElementException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.ContentInfo;

/**
 * 서비스 제공자가 서명하여 UCPID 서버로 보내는 요청 정보.
 *
 * <pre>
 * ISPReqInfo ::= SEQUENCE {
 *     tbsType          INTEGER,          -- 1 = PersonInfoReq, 2 = UCPIDRequestInfo
 *     cpRequestNumber  PrintableString,
 *     signedTbs        ContentInfo,
 *     kmCert           Certificate }
 * </pre>
 */
public class ISPReqInfo extends ASN1Object {

	/**
	 * Kept as a Java int; the encoder wraps it in a new ASN1Integer.
	 */
	private int tbsType;
	private DERPrintableString cpRequestNumber;
	private ContentInfo signedTbs;
	private ASN1Sequence kmCert;

	public static ISPReqInfo getInstance(Object obj) {
		if (obj instanceof ISPReqInfo) {
			return (ISPReqInfo) obj;
		}

		if (obj != null) {
			return new ISPReqInfo(ASN1Sequence.getInstance(obj));
		}

		return null;
	}

	public ISPReqInfo(int tbsType, DERPrintableString cpRequestNumber, ContentInfo signedTbs, ASN1Sequence kmCert) {
		this.tbsType = tbsType;
		this.cpRequestNumber = cpRequestNumber;
		this.signedTbs = signedTbs;
		this.kmCert = kmCert;
	}

	public ISPReqInfo(ASN1Sequence seq) {
		if (seq.size() != 4) {
			throw new IllegalArgumentException("sequence wrong size for ISPReqInfo: " + seq.size());
		}

		// The INTEGER is narrowed with BigInteger.intValue, so a value outside the int range keeps
		// only its low 32 bits.
		this.tbsType = ASN1Integer.getInstance(seq.getObjectAt(0)).getValue().intValue();
		this.cpRequestNumber = DERPrintableString.getInstance(seq.getObjectAt(1));
		// Parsing failures from ContentInfo.getInstance are rethrown as IllegalArgumentException
		// with the cause attached.
		try {
			this.signedTbs = ContentInfo.getInstance(seq.getObjectAt(2));
		} catch (ClassCastException | NoSuchElementException e) {
			throw new IllegalArgumentException("bad signedTbs in ISPReqInfo: " + e.getMessage(), e);
		}
		// The certificate is only checked to be a SEQUENCE; its fields are not parsed.
		this.kmCert = ASN1Sequence.getInstance(seq.getObjectAt(3));
	}

	public int getTbsType() {
		return tbsType;
	}

	public DERPrintableString getCpRequestNumber() {
		return cpRequestNumber;
	}

	public ContentInfo getSignedTbs() {
		return signedTbs;
	}

	public ASN1Sequence getKmCert() {
		return kmCert;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();

		v.add(new ASN1Integer(tbsType));
		v.add(cpRequestNumber);
		v.add(signedTbs);
		v.add(kmCert);

		return new DERSequence(v);
	}
}
