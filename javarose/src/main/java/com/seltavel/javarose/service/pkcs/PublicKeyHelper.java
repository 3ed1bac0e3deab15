/*
 * Converts between a PublicKey object and an X.509 SubjectPublicKeyInfo. An instance holds
 * whichever form its constructor received. getPublicKey decodes RSA, KCDSA and EC keys from the
 * stored info, and toSubjectPublicKeyInfo encodes EC and RSA keys from the stored object.
 * getPublicKey throws SGException when no info was supplied.
 */
package com.seltavel.javarose.service.pkcs;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.params.ECDomainParameters;
import com.seltavel.javarose.crypto.params.ECPublicKeyParameters;
import com.seltavel.javarose.crypto.params.KCDSAParameters;
import com.seltavel.javarose.crypto.params.KCDSAPublicKeyParameter;
import com.seltavel.javarose.crypto.params.SGRSAPublicKeyParameter;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import com.seltavel.javarose.standard.asn1.kisa.KISAObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

import java.io.IOException;
import java.security.PublicKey;

public class PublicKeyHelper {
	SubjectPublicKeyInfo spki;
	PublicKey publicKey;

	public PublicKeyHelper(PublicKey pk) {
		publicKey = pk;
	}

	public PublicKeyHelper(SubjectPublicKeyInfo subjectPublicKeyInfo) {
		this.spki = subjectPublicKeyInfo;
	}

	/**
	 * The algorithm OID selects the decoder. For RSA the whole inner key structure is re-encoded.
	 * For KCDSA (either of its two OIDs) and EC, domain parameters come from the
	 * AlgorithmIdentifier parameters, and only the raw bit-string content of the key is passed on.
	 * Unknown OIDs throw UnsupportedOperationException, not SGException.
	 */
	public PublicKey getPublicKey() throws SGException {
		PublicKey publicKey = null;
		if (spki == null)
			throw new SGException("Need subjectpublickeyinfo");
		ASN1ObjectIdentifier algoOID = spki.getAlgorithm().getAlgorithm();
		if (algoOID.equals(PKCSObjectIdentifiers.rsaEncryption)) {
			try {
				// parsePublicKey decodes the bit-string contents as ASN.1, so this is the DER of
				// the inner RSA public key sequence.
				byte[] data = spki.parsePublicKey().getEncoded("DER");
				publicKey = SGRSAPublicKeyParameter.fromBytes(data);
			} catch (IOException e) {
				throw new SGException("decode RSA publicKey failed", e);
			}
		} else if (algoOID.equals(KISAObjectIdentifiers.kcdsa)
				|| algoOID.equals(KISAObjectIdentifiers.kcdsa1)) {
			KCDSAParameters kcdsaParameters = null;
			try {
				kcdsaParameters = KCDSAParameters.fromBytes(spki.getAlgorithm()
						.getParameters().toASN1Primitive().getEncoded("DER"));
				publicKey = KCDSAPublicKeyParameter.fromBytes(spki
						.getPublicKeyData().getBytes(), kcdsaParameters);
			} catch (IOException e) {
				throw new SGException("decode KCDSA publicKey failed", e);
			}
		} else if (algoOID.equals(X9ObjectIdentifiers.id_ecPublicKey)) {
			ECDomainParameters params = null;
			try {
				params = ECDomainParameters.fromBytes(spki.getAlgorithm()
						.getParameters().toASN1Primitive().getEncoded("DER"));
				publicKey = ECPublicKeyParameters.fromByteArray(spki
						.getPublicKeyData().getBytes(), params);
			} catch (IOException e) {
				throw new SGException("decode ECC publicKey failed", e);
			}
		} else {
			throw new UnsupportedOperationException(
					"only support RSA, KCDSA, ECC publicKey");
		}
		return publicKey;
	}

	/**
	 * The key's algorithm name picks the AlgorithmIdentifier. "ECC" in any case needs an
	 * ECPublicKeyParameters with a known curve OID, and "RSA" gets rsaEncryption with no
	 * parameters. The key's getEncoded() output becomes the bit-string content, so it must be the
	 * bare key encoding.
	 */
	public SubjectPublicKeyInfo toSubjectPublicKeyInfo() throws SGException {
		SubjectPublicKeyInfo spki = null;
		AlgorithmIdentifier algorithmIdentifier = null;
		String privateKeyAlgorithmName = publicKey.getAlgorithm();
		if (privateKeyAlgorithmName.equalsIgnoreCase("ECC")) {
			if (!(publicKey instanceof ECPublicKeyParameters)) {
				throw new SGException("unsupported ecpublickey type");
			}
			byte[] oid = ((ECPublicKeyParameters) publicKey).getParameters()
					.getOID();
			// A curve without an OID cannot be written as a named-curve parameter, so it is
			// rejected here.
			if (oid == null)
				throw new SGException("oid is null: unknown curve");

			algorithmIdentifier = new AlgorithmIdentifier(
					X9ObjectIdentifiers.id_ecPublicKey,
					ASN1ObjectIdentifier.getInstance(oid));
		} else if (privateKeyAlgorithmName.equalsIgnoreCase("RSA")) {
			algorithmIdentifier = new AlgorithmIdentifier(
					PKCSObjectIdentifiers.rsaEncryption);
		} else {
			throw new SGException("unsupported key algorithm:"
					+ publicKey.getAlgorithm());
		}
		spki = new SubjectPublicKeyInfo(algorithmIdentifier,
				publicKey.getEncoded());
		return spki;
	}
}
