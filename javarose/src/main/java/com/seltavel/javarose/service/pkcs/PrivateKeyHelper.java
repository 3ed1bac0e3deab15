/*
 * Converts between a PrivateKey object and a PKCS#8 PrivateKeyInfo, one direction per instance.
 * Built from a PrivateKey and optional random bytes, it produces a PrivateKeyInfo through
 * toPrivateKeyInfo and stores the bytes as an attribute. Built from a PrivateKeyInfo, the
 * constructor reads those bytes back, and getPrivateKey rebuilds the key. The fields pki and pri
 * act as the mode flag: each conversion method throws IllegalStateException when the form it would
 * produce is already held.
 */
package com.seltavel.javarose.service.pkcs;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.params.ECDomainParameters;
import com.seltavel.javarose.crypto.params.ECPrivateKeyParameters;
import com.seltavel.javarose.crypto.params.SGRSAPrivateKeyParameter;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSet;
import com.seltavel.javarose.standard.asn1.kisa.KISAObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Attribute;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

import java.io.IOException;
import java.security.PrivateKey;
import java.util.Enumeration;

public class PrivateKeyHelper {
	/**
	 * Set only by the PrivateKeyInfo constructor; null means the instance was built from a
	 * PrivateKey.
	 */
	PrivateKeyInfo pki;
	PrivateKey pri;
	/**
	 * With a PrivateKeyInfo source this is the value parseAttributes found, or null when none
	 * matched; with a PrivateKey source it is whatever the caller passed, possibly null.
	 */
	byte[] vidRandom;

	// random number for VID(KISA)

	public PrivateKeyHelper(PrivateKey privateKey) {
		// A null random makes toPrivateKeyInfo emit no attributes field.
		this(privateKey, null);
	}

	public PrivateKeyHelper(PrivateKey privateKey, byte[] vidRandom) {
		pri = privateKey;
		this.vidRandom = vidRandom;
	}

	public PrivateKeyHelper(PrivateKeyInfo privateKeyInfo) {
		pki = privateKeyInfo;
		// Attributes are read eagerly, so getVIDRandom works without calling getPrivateKey first.
		parseAttributes();
	}

	/**
	 * Dispatches on the algorithm OID. RSA keys are re-encoded from the inner key structure, and
	 * EC keys also decode curve parameters from the AlgorithmIdentifier. Any other OID fails with
	 * SGException.
	 */
	public PrivateKey getPrivateKey() throws SGException {
		if (pri != null)
			throw new IllegalStateException("you have already PrivateKey.");
		AlgorithmIdentifier ai = pki.getPrivateKeyAlgorithm();
		if (ai.getAlgorithm().equals(PKCSObjectIdentifiers.rsaEncryption)) {
			try {
				byte[] data = pki.parsePrivateKey().toASN1Primitive()
						.getEncoded("DER");
				return SGRSAPrivateKeyParameter.fromBytes(data);
			} catch (IOException e) {
				throw new SGException("bad privateKey", e);
			}
		} else if (ai.getAlgorithm().equals(X9ObjectIdentifiers.id_ecPublicKey)) {
			ECDomainParameters params = null;
			ASN1Encodable aParam = ai.getParameters();
			try {
				// toPrivateKeyInfo writes the curve OID into this parameters field. It is
				// DER-encoded and parsed into domain parameters before the key octets are decoded
				// against them.
				params = ECDomainParameters.fromBytes(aParam.toASN1Primitive()
						.getEncoded());
				byte[] data = pki.parsePrivateKey().toASN1Primitive()
						.getEncoded("DER");
				return ECPrivateKeyParameters.fromByteArray(data, params);
			} catch (IOException e) {
				throw new SGException("bad privateKey", e);
			}
		} else {
			throw new SGException("unknown objectid");
		}
	}

	public byte[] getVIDRandom() {
		return this.vidRandom;
	}

	/**
	 * Only keys whose getAlgorithm() equals "ECC" in any case are accepted. The key is cast to
	 * ECPrivateKeyParameters, its curve OID becomes the AlgorithmIdentifier parameter, and its
	 * getEncoded() bytes become the private key content. The local pki shadows the field, so the
	 * instance stays in PrivateKey mode after this call.
	 */
	public PrivateKeyInfo toPrivateKeyInfo() throws SGException {
		ASN1ObjectIdentifier algoOID = null;
		PrivateKeyInfo pki = null;
		if (this.pki != null)
			throw new IllegalStateException("you have already PrivateKeyInfo.");

		AlgorithmIdentifier ai = null;
		String privateKeyAlgorithmName = pri.getAlgorithm();
		// Built before the algorithm check so the random attribute is ready for either
		// PrivateKeyInfo constructor below.
		ASN1Set attributes = generateAttributes();

		if (privateKeyAlgorithmName.equalsIgnoreCase("ECC")) {
			ECDomainParameters param = ((ECPrivateKeyParameters) pri)
					.getParameters();
			algoOID = ASN1ObjectIdentifier.getInstance(param.getOID());
			ai = new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey,
					algoOID);

			ASN1Primitive ecPrivateKey = null;
			try {
				// The bytes are parsed rather than wrapped, so getEncoded() must return one
				// complete DER object or this throws.
				ecPrivateKey = ASN1Primitive.fromByteArray(pri.getEncoded());
			} catch (IOException e) {
				throw new SGException("bad PrivateKey.getEncoded", e);
			}
			try {
				// Without attributes the two-argument constructor is used, so the output has no
				// attributes field at all rather than an empty set.
				if (attributes != null)
					pki = new PrivateKeyInfo(ai, ecPrivateKey, attributes);
				else
					pki = new PrivateKeyInfo(ai, ecPrivateKey);
			} catch (IOException e) {
				throw new SGException("cannot create PrivateKeyInfo", e);
			}
		} else {
			throw new SGException("unsupported algorithmName:"
					+ privateKeyAlgorithmName);
		}
		return pki;
	}

	/**
	 * Walks every attribute and takes the first value of each id_randomNum attribute when that
	 * value is a DER bit string. If several match, the last one wins; values of other types are
	 * skipped without error.
	 */
	private void parseAttributes() {
		if (pki == null)
			return;
		ASN1Set attributes = pki.getAttributes();
		if (attributes == null)
			return;
		Enumeration em = attributes.getObjects();
		if (em == null)
			return;

		while (em.hasMoreElements()) {
			ASN1Encodable obj = (ASN1Encodable) em.nextElement();
			Attribute attr = Attribute.getInstance(obj);
			if (attr != null
					&& KISAObjectIdentifiers.id_randomNum.equals(attr.getAttrType())) {
				ASN1Set attrValues = attr.getAttrValues();
				if (attrValues != null && attrValues.size() > 0) {
					ASN1Encodable attrValueObj = attrValues.getObjectAt(0);
					if (attrValueObj != null
							&& attrValueObj instanceof DERBitString) {
						DERBitString bits = (DERBitString) attrValueObj;
						// getBytes returns the bit string's content octets, matching how
						// generateAttributes wraps the array.
						vidRandom = bits.getBytes();
					}
				}
			}
		}
	}

	/**
	 * Returns null instead of an empty set when vidRandom is null, which tells toPrivateKeyInfo to
	 * omit attributes. Otherwise it returns a one-element set holding an id_randomNum attribute
	 * whose single value is the random bytes as a bit string.
	 */
	private ASN1Set generateAttributes() {
		ASN1Set VIDAttributes = null;
		ASN1EncodableVector v = new ASN1EncodableVector();

		if (vidRandom != null) {
			DERBitString bit = new DERBitString(vidRandom);
			DERSet attributeSet = new DERSet(bit);
			v.add(new Attribute(KISAObjectIdentifiers.id_randomNum, attributeSet));
		}

		if (v.size() != 0) {
			VIDAttributes = new DERSet(v);
		}

		return VIDAttributes;
	}
}
