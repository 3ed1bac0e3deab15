/*
 * ASN.1 holder that pairs an encryption AlgorithmIdentifier with a hash AlgorithmIdentifier in a
 * two-element SEQUENCE. It is built from two OIDs or parsed from an encoded sequence, and encoded
 * back in the same order.
 */
package com.seltavel.javarose.service.vestkey.asn1;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * VestKey 연결 요청.
 *
 * <pre>
 * VKConnReq ::= SEQUENCE {
 *     encAlgorithm   AlgorithmIdentifier,
 *     hashAlgorithm  AlgorithmIdentifier }
 * </pre>
 */
public class SGVKConnReq extends ASN1Object {

	private AlgorithmIdentifier encAlgorithm;
	private AlgorithmIdentifier hashAlgorithm;

	public static SGVKConnReq getInstance(Object obj) {
		if (obj instanceof SGVKConnReq) {
			return (SGVKConnReq) obj;
		}

		if (obj != null) {
			return new SGVKConnReq(ASN1Sequence.getInstance(obj));
		}

		return null;
	}

	/**
	 * Each OID is wrapped in an AlgorithmIdentifier without parameters.
	 */
	public SGVKConnReq(ASN1ObjectIdentifier encOID, ASN1ObjectIdentifier hashOID) {
		this.encAlgorithm = new AlgorithmIdentifier(encOID);
		this.hashAlgorithm = new AlgorithmIdentifier(hashOID);
	}

	/**
	 * Exactly two elements are required: element 0 is the encryption algorithm and element 1 the
	 * hash algorithm. Any other count throws IllegalArgumentException.
	 */
	public SGVKConnReq(ASN1Sequence seq) {
		if (seq.size() == 2) {
			this.encAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
			this.hashAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(1));
		} else {
			throw new IllegalArgumentException("sequence wrong size for VKConnReq: " + seq.size());
		}
	}

	public AlgorithmIdentifier getEncAlgorithm() {
		return encAlgorithm;
	}

	public AlgorithmIdentifier getHashAlgorithm() {
		return hashAlgorithm;
	}

	/**
	 * Encodes the encryption algorithm, then the hash algorithm, which is the order the parsing
	 * constructor reads them in.
	 */
	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();

		v.add(encAlgorithm);
		v.add(hashAlgorithm);

		return new DERSequence(v);
	}
}
