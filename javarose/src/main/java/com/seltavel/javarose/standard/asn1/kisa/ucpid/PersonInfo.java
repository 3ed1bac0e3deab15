/*
 * ASN.1 holder for a record with five required fields (an INTEGER version, an OCTET STRING nonce,
 * two PrintableStrings and a UTF8String), followed by up to eight optional fields, each in an
 * explicit context tag [0] to [7]. It is built from Java values, where null leaves an optional
 * field out, or parsed from a SEQUENCE. Getters turn the ASN.1 values back into String,
 * BigInteger, byte[] or Date, and return null for absent optional fields. Encoding writes the
 * required fields in order and then each present optional field in tag order.
 */
package com.seltavel.javarose.standard.asn1.kisa.ucpid;

import java.math.BigInteger;
import java.text.ParseException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * UCPID 서버가 돌려주는 개인정보.
 *
 * <pre>
 * PersonInfo ::= SEQUENCE {
 *     version          INTEGER,
 *     ucpidNonce       OCTET STRING,
 *     cpRequestNumber  PrintableString,
 *     certDn           UTF8String,
 *     cpCode           PrintableString,
 *     ci               [0] EXPLICIT PrintableString OPTIONAL,
 *     ci2              [1] EXPLICIT PrintableString OPTIONAL,
 *     ciUpdate         [2] EXPLICIT INTEGER OPTIONAL,
 *     di               [3] EXPLICIT PrintableString OPTIONAL,
 *     realName         [4] EXPLICIT UTF8String OPTIONAL,
 *     gender           [5] EXPLICIT INTEGER OPTIONAL,
 *     nationalInfo     [6] EXPLICIT INTEGER OPTIONAL,
 *     birthDate        [7] EXPLICIT GeneralizedTime OPTIONAL }
 * </pre>
 */
public class PersonInfo extends ASN1Object {

	private ASN1Integer version;
	private ASN1OctetString ucpidNonce;
	private DERPrintableString cpRequestNumber;
	private DERUTF8String certDn;
	private DERPrintableString cpCode;
	/**
	 * Each optional field stays null when absent. toASN1Primitive tests for this null to leave the
	 * field out, and the getters return it.
	 */
	private DERPrintableString ci;                  // optional
	private DERPrintableString ci2;                 // optional
	private ASN1Integer ciUpdate;                   // optional
	private DERPrintableString di;                  // optional
	private DERUTF8String realName;                 // optional
	private ASN1Integer gender;                     // optional
	private ASN1Integer nationalInfo;               // optional
	private ASN1GeneralizedTime birthDate;          // optional

	public static PersonInfo getInstance(Object obj) {
		if (obj instanceof PersonInfo) {
			return (PersonInfo) obj;
		}

		if (obj != null) {
			return new PersonInfo(ASN1Sequence.getInstance(obj));
		}

		return null;
	}

	/**
	 * ci 부터 birthDate 까지는 null 이면 생략한다.
	 */
	public PersonInfo(BigInteger version, byte[] ucpidNonce, String cpRequestNumber, String certDn,
			String cpCode, String ci, String ci2, BigInteger ciUpdate, String di, String realName,
			BigInteger gender, BigInteger nationalInfo, Date birthDate) {
		// The five required values are wrapped directly; only ci through birthDate are tested for
		// null.
		this.version = new ASN1Integer(version);
		this.ucpidNonce = new DEROctetString(ucpidNonce);
		this.cpRequestNumber = new DERPrintableString(cpRequestNumber);
		this.certDn = new DERUTF8String(certDn);
		this.cpCode = new DERPrintableString(cpCode);
		this.ci = (ci == null) ? null : new DERPrintableString(ci);
		this.ci2 = (ci2 == null) ? null : new DERPrintableString(ci2);
		this.ciUpdate = (ciUpdate == null) ? null : new ASN1Integer(ciUpdate);
		this.di = (di == null) ? null : new DERPrintableString(di);
		this.realName = (realName == null) ? null : new DERUTF8String(realName);
		this.gender = (gender == null) ? null : new ASN1Integer(gender);
		this.nationalInfo = (nationalInfo == null) ? null : new ASN1Integer(nationalInfo);
		this.birthDate = (birthDate == null) ? null : new ASN1GeneralizedTime(birthDate);
	}

	public PersonInfo(ASN1Sequence seq) {
		// Five required elements plus at most eight tagged ones give the range 5 to 13. For
		// example, a sequence of 7 holds the five required fields and two optional ones.
		if (seq.size() < 5 || seq.size() > 13) {
			throw new IllegalArgumentException("sequence wrong size for PersonInfo: " + seq.size());
		}

		// The required fields are read strictly by position, so they must come first and in schema
		// order.
		int i = 0;

		this.version = ASN1Integer.getInstance(seq.getObjectAt(i++));
		this.ucpidNonce = ASN1OctetString.getInstance(seq.getObjectAt(i++));
		this.cpRequestNumber = DERPrintableString.getInstance(seq.getObjectAt(i++));
		this.certDn = DERUTF8String.getInstance(seq.getObjectAt(i++));
		this.cpCode = DERPrintableString.getInstance(seq.getObjectAt(i++));

		// The remaining elements are matched by tag number rather than position, so optional
		// fields may arrive in any order. If a tag appears twice, the later value is kept. A
		// non-tagged element here fails in ASN1TaggedObject.getInstance.
		while (i < seq.size()) {
			ASN1TaggedObject tagged = ASN1TaggedObject.getInstance(seq.getObjectAt(i++));
			int tagNo = tagged.getTagNo();

			switch (tagNo) {
			case 0:
				// true means explicit tagging: the PrintableString sits inside the [0] wrapper,
				// matching the DERTaggedObject(true, 0, ...) used when encoding.
				this.ci = DERPrintableString.getInstance(tagged, true);
				break;
			case 1:
				this.ci2 = DERPrintableString.getInstance(tagged, true);
				break;
			case 2:
				this.ciUpdate = ASN1Integer.getInstance(tagged, true);
				break;
			case 3:
				this.di = DERPrintableString.getInstance(tagged, true);
				break;
			case 4:
				this.realName = DERUTF8String.getInstance(tagged, true);
				break;
			case 5:
				this.gender = ASN1Integer.getInstance(tagged, true);
				break;
			case 6:
				this.nationalInfo = ASN1Integer.getInstance(tagged, true);
				break;
			case 7:
				this.birthDate = ASN1GeneralizedTime.getInstance(tagged, true);
				break;
			// Tags above 7 are rejected, so a record carrying any other tag cannot be parsed.
			default:
				throw new IllegalArgumentException("unknown tag value " + tagNo + " in PersonInfo");
			}
		}
	}

	/**
	 * The required-field getters rely on the field being set, which both constructors do.
	 */
	public BigInteger getVersion() {
		return version.getValue();
	}

	public byte[] getUcpidNonce() {
		return ucpidNonce.getOctets();
	}

	public String getCpRequestNumber() {
		return cpRequestNumber.getString();
	}

	public String getCertDn() {
		return certDn.getString();
	}

	public String getCpCode() {
		return cpCode.getString();
	}

	public String getCi() {
		return (ci == null) ? null : ci.getString();
	}

	public String getCi2() {
		return (ci2 == null) ? null : ci2.getString();
	}

	public BigInteger getCiupdate() {
		return (ciUpdate == null) ? null : ciUpdate.getValue();
	}

	public String getDi() {
		return (di == null) ? null : di.getString();
	}

	public String getRealName() {
		return (realName == null) ? null : realName.getString();
	}

	public BigInteger getGender() {
		return (gender == null) ? null : gender.getValue();
	}

	public BigInteger getNationalInfo() {
		return (nationalInfo == null) ? null : nationalInfo.getValue();
	}

	/**
	 * An absent birthDate gives null. A stored time that cannot be turned into a Date is rethrown
	 * as IllegalArgumentException, so callers never see a checked ParseException.
	 */
	public Date getBirthDate() {
		if (birthDate == null) {
			return null;
		}

		try {
			return birthDate.getDate();
		} catch (ParseException e) {
			throw new IllegalArgumentException("bad birthDate in PersonInfo: " + e.getMessage(), e);
		}
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();

		v.add(version);
		v.add(ucpidNonce);
		v.add(cpRequestNumber);
		v.add(certDn);
		v.add(cpCode);
		// Optional fields are written in tag order 0 to 7, whatever order they were parsed in. A
		// parsed record with shuffled tags therefore re-encodes to different bytes. Each field
		// uses explicit tagging, mirroring the parser.
		if (ci != null) {
			v.add(new DERTaggedObject(true, 0, ci));
		}
		if (ci2 != null) {
			v.add(new DERTaggedObject(true, 1, ci2));
		}
		if (ciUpdate != null) {
			v.add(new DERTaggedObject(true, 2, ciUpdate));
		}
		if (di != null) {
			v.add(new DERTaggedObject(true, 3, di));
		}
		if (realName != null) {
			v.add(new DERTaggedObject(true, 4, realName));
		}
		if (gender != null) {
			v.add(new DERTaggedObject(true, 5, gender));
		}
		if (nationalInfo != null) {
			v.add(new DERTaggedObject(true, 6, nationalInfo));
		}
		if (birthDate != null) {
			v.add(new DERTaggedObject(true, 7, birthDate));
		}

		return new DERSequence(v);
	}
}
