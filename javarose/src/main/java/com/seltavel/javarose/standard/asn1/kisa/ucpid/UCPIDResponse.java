/*
 * Represents the server's reply: a mandatory UCPIDStatus followed by an optional ContentInfo.
 * Parsing accepts one or two elements and leaves content null when the second is absent. Encoding
 * emits the second element only when content is non-null, so a null content round-trips as a
 * one-element SEQUENCE.
 */
package com.seltavel.javarose.standard.asn1.kisa.ucpid;

import java.util.NoSuchElementException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.ContentInfo;

/**
 * UCPID 서버 응답.
 *
 * <pre>
 * UCPIDResponse ::= SEQUENCE {
 *     status   UCPIDStatus,
 *     content  ContentInfo OPTIONAL }
 * </pre>
 */
public class UCPIDResponse extends ASN1Object {

	private UCPIDStatus status;
	/**
	 * Null means the optional content was absent.
	 */
	private ContentInfo content;            // optional

	public static UCPIDResponse getInstance(Object obj) {
		if (obj instanceof UCPIDResponse) {
			return (UCPIDResponse) obj;
		}

		if (obj != null) {
			return new UCPIDResponse(ASN1Sequence.getInstance(obj));
		}

		return null;
	}

	public UCPIDResponse(UCPIDStatus status, ContentInfo content) {
		this.status = status;
		this.content = content;
	}

	public UCPIDResponse(ASN1Sequence seq) {
		// Sizes 1 and 2 are the only valid ones because content is the only optional field and it
		// comes last.
		if (seq.size() != 1 && seq.size() != 2) {
			throw new IllegalArgumentException("sequence wrong size for UCPIDResponse: " + seq.size());
		}

		this.status = UCPIDStatus.getInstance(seq.getObjectAt(0));

		if (seq.size() == 2) {
			// Wraps ContentInfo parse failures in IllegalArgumentException, in the same way as
			// UCPIDRequest.
			try {
				this.content = ContentInfo.getInstance(seq.getObjectAt(1));
			} catch (ClassCastException | NoSuchElementException e) {
				throw new IllegalArgumentException("bad content in UCPIDResponse: " + e.getMessage(), e);
			}
		}
	}

	public UCPIDStatus getUCPIDStatus() {
		return status;
	}

	public ContentInfo getContentInfo() {
		return content;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();

		v.add(status);
		// Leaving out null content keeps the encoding readable by the sequence constructor's
		// one-element case.
		if (content != null) {
			v.add(content);
		}

		return new DERSequence(v);
	}
}
