/*
 * Converts PKCS#8 private key structures to and from DER bytes, checking the algorithm before it
 * encodes. The overloads that take raw parts build a Bouncy Castle EncryptedPrivateKeyInfo or
 * PrivateKeyInfo and pass it to the single-argument encoder, which checks the algorithm identifier
 * and then DER-encodes. The decoders parse bytes into an ASN1Sequence through SGASN1Encoder and
 * wrap that sequence. Each caught IOException and each rejected algorithm is logged through SGLog
 * and rethrown as an SGException carrying a message code. The class holds no fields, so one
 * instance can serve any number of calls.
 */
package com.seltavel.javarose.service.pkcs;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.base.log.SGLog;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSet;
import com.seltavel.javarose.standard.asn1.kisa.KISAObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import com.seltavel.javarose.standard.asn1.util.SGASN1Encoder;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import java.io.IOException;

public class SGPKCS8 {
	/*
	 *1. encoding & decoding for key 
	 */
	public byte[] encodeEncryptedPrivateKeyInfo(AlgorithmIdentifier algorithm, byte[] encryptedData) throws SGException {
		// The structure is built here and then handed to the structure overload, so the algorithm
		// check below applies to this path too.
		EncryptedPrivateKeyInfo key = new EncryptedPrivateKeyInfo(algorithm, encryptedData);
		return encodeEncryptedPrivateKeyInfo(key);
	}
	/**
	 * @param privateKey <code>EncryptedPrivateKeyInfo</code> data, encrypted with SEED-CBC, SEED-CBC with SHA1 or PBES2.
	 * @return encoded EncryptedPrivateKeyInfo
	 * */
	public byte[] encodeEncryptedPrivateKeyInfo(EncryptedPrivateKeyInfo privateKey) throws SGException {
		ASN1ObjectIdentifier oid = privateKey.getEncryptionAlgorithm().getAlgorithm();
		// Only three encryption algorithm OIDs are accepted: SEED-CBC, SEED-CBC with SHA1 and
		// PBES2. Any other OID is logged and rejected with E-551 before anything is encoded.
		if (!oid.equals(KISAObjectIdentifiers.id_seedCBC)
				&& !oid.equals(KISAObjectIdentifiers.id_seedCBCWithSHA1) && 
				!oid.equals(PKCSObjectIdentifiers.id_PBES2)) {
			SGLog.getInstance().error("standard.E-551", true);
			throw new SGException("standard.E-551");
		}
		try {
			return privateKey.getEncoded("DER");
		} catch (IOException ex) {
			ex.printStackTrace();
			SGLog.getInstance().error("standard.E-552", true);
			throw new SGException("standard.E-552");
		}
	}
	
	public EncryptedPrivateKeyInfo decodeEncryptedPrivateKeyInfo(byte[] encodedPrivateKey) throws SGException {		
		ASN1Sequence seq = null;
		try {
			// Malformed input bytes fail here and are reported as E-511.
			seq = SGASN1Encoder.encodeSequence(encodedPrivateKey);
		} catch (IOException ex) {
			ex.printStackTrace();
			SGLog.getInstance().error("standard.E-511", true);
			throw new SGException("standard.E-511");
		}
		return EncryptedPrivateKeyInfo.getInstance(seq);		
	}
	
	/*
	 * 2. encoding & decoding for PrivateKeyInfo
	 * 
	 */
	
	/**
	 * @param algorithm see PKCSObjectIdentifiers
	 * @param privateKey encoded private key
	 * @return encoded PrivateKeyInfo
	 * */
	public byte[] encodePrivateKeyInfo(AlgorithmIdentifier algorithm, byte[] privateKey) throws SGException {
		PrivateKeyInfo info = null;
		try {
			// The key bytes must be DER; PrivateKeyInfo puts their encoding into its OCTET
			// STRING once.
			info = new PrivateKeyInfo(algorithm, ASN1Primitive.fromByteArray(privateKey));
		} catch (IOException ex) {
			ex.printStackTrace();
			// A key blob that does not parse reuses code E-551, the same code that
			// encodeEncryptedPrivateKeyInfo uses for a rejected algorithm.
			SGLog.getInstance().error("standard.E-551", true);
			throw new SGException("standard.E-551");			
		}
		return encodePrivateKeyInfo(info);
	}
	
	/**
	 * @param algorithm see PKCSObjectIdentifiers
	 * @param privateKey encoded private key
	 * @param attribute attributes of the PrivateKeyInfo
	 * @return encoded PrivateKeyInfo
	 * */
	public byte[] encodePrivateKeyInfo(AlgorithmIdentifier algorithm, byte[] privateKey, DERSet attribute) throws SGException {
		PrivateKeyInfo info = null;
		try {
			// The only difference from the two-argument overload is that the given set becomes the
			// optional attributes field of the PrivateKeyInfo.
			info = new PrivateKeyInfo(algorithm, ASN1Primitive.fromByteArray(privateKey), attribute);
		} catch (IOException ex) {
			ex.printStackTrace();
			SGLog.getInstance().error("standard.E-551", true);
			throw new SGException("standard.E-551");
		}
		return encodePrivateKeyInfo(info);
	}
	
	public byte[] encodePrivateKeyInfo(PrivateKeyInfo privateKeyInfo) throws SGException {
		// Only rsaEncryption keys are encoded. A PrivateKeyInfo with any other algorithm OID is
		// rejected with E-553, even if its DER encoding would succeed.
		if (privateKeyInfo.getAlgorithmId().getAlgorithm().equals(PKCSObjectIdentifiers.rsaEncryption)) {			
			try {
				return privateKeyInfo.getEncoded("DER");
			} catch (IOException ex) {
				ex.printStackTrace();
				SGLog.getInstance().error("standard.E-554", true);
				throw new SGException("standard.E-554");
			}
		}
		else {
			SGLog.getInstance().error("standard.E-553", true);
			throw new SGException("standard.E-553");
		}
	}
	
	public PrivateKeyInfo decodePrivateKeyInfo(byte[] encodedPriv) throws SGException {
		ASN1Sequence seq = null;
		try {
			// A parse failure here shares code E-554 with an encoding failure in
			// encodePrivateKeyInfo, so the code alone does not show which direction failed.
			seq = SGASN1Encoder.encodeSequence(encodedPriv);
		} catch (IOException ex) {
			ex.printStackTrace();
			SGLog.getInstance().error("standard.E-554", true);
			throw new SGException("standard.E-554");
		}
		return PrivateKeyInfo.getInstance(seq);
	}
}
