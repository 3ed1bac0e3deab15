/*
 * Models the request sent to the UCPID server: an issuer key hash, a printable CP code, and a
 * signed request wrapped as a CMS ContentInfo. Instances come either from three ready-made ASN.1
 * values or from a parsed three-element SEQUENCE. toASN1Primitive re-encodes the same three
 * fields, in the same order, as DER.
 */
package com.seltavel.javarose.standard.asn1.kisa.ucpid;

import java.util.NoSuchElementException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.ContentInfo;

/**
 * UCPID 서버로 보내는 요청.
 *
 * <pre>
 * UCPIDRequest ::= SEQUENCE {
 *     issuerKeyHash  OCTET STRING,
 *     cpCode         PrintableString,
 *     signedRequest  ContentInfo }
 * </pre>
 */
public class UCPIDRequest extends ASN1Object {

	private ASN1OctetString issuerKeyHash;
	private DERPrintableString cpCode;
	private ContentInfo signedRequest;

	/**
	 * Passes instances through, maps null to null, and parses anything else as a SEQUENCE.
	 */
	public static UCPIDRequest getInstance(Object obj) {
		if (obj instanceof UCPIDRequest) {
			return (UCPIDRequest) obj;
		}

		if (obj != null) {
			return new UCPIDRequest(ASN1Sequence.getInstance(obj));
		}

		return null;
	}

	/**
	 * Stores the given objects as passed; the field order used for encoding is fixed by
	 * toASN1Primitive, not by this constructor.
	 */
	public UCPIDRequest(DEROctetString issuerKeyHash, DERPrintableString cpCode, ContentInfo signedRequest) {
		this.issuerKeyHash = issuerKeyHash;
		this.cpCode = cpCode;
		this.signedRequest = signedRequest;
	}

	public UCPIDRequest(ASN1Sequence seq) {
		if (seq.size() != 3) {
			throw new IllegalArgumentException("sequence wrong size for UCPIDRequest: " + seq.size());
		}

		this.issuerKeyHash = ASN1OctetString.getInstance(seq.getObjectAt(0));
		this.cpCode = DERPrintableString.getInstance(seq.getObjectAt(1));
		// ContentInfo.getInstance can fail with ClassCastException or NoSuchElementException on a
		// malformed element. Both are rethrown as IllegalArgumentException with the cause kept, so
		// callers see one exception type for any bad sequence.
		try {
			this.signedRequest = ContentInfo.getInstance(seq.getObjectAt(2));
		} catch (ClassCastException | NoSuchElementException e) {
			throw new IllegalArgumentException("bad signedRequest in UCPIDRequest: " + e.getMessage(), e);
		}
	}

	public ASN1OctetString getIssuerKeyHash() {
		return issuerKeyHash;
	}

	public DERPrintableString getCpCode() {
		return cpCode;
	}

	public ContentInfo getSignedRequest() {
		return signedRequest;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();

		v.add(issuerKeyHash);
		v.add(cpCode);
		v.add(signedRequest);

		return new DERSequence(v);
	}
}
