/*
 * ASN.1 holder for a five-field message: three INTEGERs followed by two BIT STRINGs. It can be
 * built from values or parsed from a SEQUENCE. toASN1Primitive writes the fields back in the same
 * fixed order, so parsing its output gives equal fields.
 */
package com.seltavel.javarose.service.vestkey.asn1;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;

/**
 * VestKey 암호 메시지.
 *
 * <pre>
 * VKCipher ::= SEQUENCE {
 *     majorVersion  INTEGER,
 *     minorVersion  INTEGER,
 *     sequence      INTEGER,
 *     cipher        BIT STRING,
 *     mac           BIT STRING }
 * </pre>
 */
public class SGVKCipher extends ASN1Object {

	private ASN1Integer majorVersion;
	private ASN1Integer minorVersion;
	private ASN1Integer sequence;
	private DERBitString cipher;
	private DERBitString mac;

	/**
	 * Returns the argument itself if it is already an SGVKCipher and null for null. Anything else
	 * is converted with ASN1Sequence.getInstance and parsed.
	 */
	public static SGVKCipher getInstance(Object obj) {
		if (obj instanceof SGVKCipher) {
			return (SGVKCipher) obj;
		}

		if (obj != null) {
			return new SGVKCipher(ASN1Sequence.getInstance(obj));
		}

		return null;
	}

	public SGVKCipher(ASN1Integer major, ASN1Integer minor, ASN1Integer sequence,
			DERBitString cipher, DERBitString mac) {
		this.majorVersion = major;
		this.minorVersion = minor;
		this.sequence = sequence;
		this.cipher = cipher;
		this.mac = mac;
	}

	/**
	 * Exactly five elements are required and are read by position. A missing or extra element
	 * throws IllegalArgumentException; an element of the wrong type fails in the matching
	 * getInstance call.
	 */
	public SGVKCipher(ASN1Sequence seq) {
		if (seq.size() == 5) {
			int i = 0;

			this.majorVersion = ASN1Integer.getInstance(seq.getObjectAt(i++));
			this.minorVersion = ASN1Integer.getInstance(seq.getObjectAt(i++));
			this.sequence = ASN1Integer.getInstance(seq.getObjectAt(i++));
			this.cipher = DERBitString.getInstance(seq.getObjectAt(i++));
			this.mac = DERBitString.getInstance(seq.getObjectAt(i++));
		} else {
			throw new IllegalArgumentException("sequence wrong size for VKCipher: " + seq.size());
		}
	}

	public ASN1Integer getMajorVersion() {
		return majorVersion;
	}

	public ASN1Integer getMinorVersion() {
		return minorVersion;
	}

	public ASN1Integer getSequence() {
		return sequence;
	}

	public DERBitString getCipher() {
		return cipher;
	}

	public DERBitString getMac() {
		return mac;
	}

	/**
	 * Written as a DER SEQUENCE in the order majorVersion, minorVersion, sequence, cipher, mac,
	 * which the parsing constructor expects.
	 */
	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();

		v.add(majorVersion);
		v.add(minorVersion);
		v.add(sequence);
		v.add(cipher);
		v.add(mac);

		return new DERSequence(v);
	}
}
