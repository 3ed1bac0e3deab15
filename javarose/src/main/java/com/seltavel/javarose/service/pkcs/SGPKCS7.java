package com.seltavel.javarose.service.pkcs;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.base.log.SGLog;
import com.seltavel.javarose.crypto.params.SGRSAPrivateKeyParameter;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import org.bouncycastle.asn1.pkcs.SignedData;
import com.seltavel.javarose.standard.asn1.util.SGASN1Encoder;
import com.seltavel.javarose.standard.cert.SGCertificate;
import com.seltavel.javarose.util.Pair;

import java.io.IOException;
import java.security.PrivateKey;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Entry points that turn plain byte arrays and flags into calls on SignedDataHelper and
 * EnvelopedDataHelper.
 */
public class SGPKCS7 {
	private SGPKCS7() {		
	}
	
	/**
	 * These options are presence flags: only containsKey is checked, so the mapped string value is
	 * never read.
	 */
	public enum SGPKCS7Options {
		AddCertificate,
		UsePKCS9TimeStamp,
	}
	
	public static SignedData signedData(byte[] data, byte[] cert, byte[] key, boolean addCert) throws SGException {
		// Hashtable rejects null values, so an empty string serves as the value for a flag that is
		// set.
		Map<SGPKCS7Options, String> options = new Hashtable<SGPKCS7Options, String>();
		if (addCert) {
			options.put(SGPKCS7Options.AddCertificate, "");
		}
		PrivateKey p = SGRSAPrivateKeyParameter.fromBytes(key);
		return signedData(data, cert, p, options);
	}
	
	/**
	 * Maps the public flags onto helper options: AddCertificate becomes addCertificate and
	 * UsePKCS9TimeStamp becomes signingTime. Passing false to generateSignedData yields bare
	 * SignedData, not wrapped in ContentInfo.
	 */
	public static SignedData signedData(byte[] data, byte[] cert, PrivateKey p, Map<SGPKCS7Options, String> options) throws SGException {
		Map<SignedDataHelper.SignedDataOptions, Object> options2 = new Hashtable<SignedDataHelper.SignedDataOptions, Object>();
		SignedDataHelper signer = new SignedDataHelper();
		if (options.containsKey(SGPKCS7Options.AddCertificate)) {
			options2.put(SignedDataHelper.SignedDataOptions.addCertificate, "");
		}
		if (options.containsKey(SGPKCS7Options.UsePKCS9TimeStamp)) {
			options2.put(SignedDataHelper.SignedDataOptions.signingTime, "");
		}
		signer.setContent(data);
		try {
			signer.addSigner(p, new SGCertificate(cert), options2);
		} catch (IOException ex) {
			// The IOException is kept as the cause, unlike the envelope methods below, which drop
			// it.
			throw new SGException("standard.E-521", ex);
		}
		return SignedData.getInstance(signer.generateSignedData(false));		
	}
	/**
	 * @param data the data to sign
	 * @param cert X.509 Certificate
	 * @param p RSA Private Key
	 * @param addCert whether put the signer's certificate in the resulting SignedData structure or not.
	 * @return SignedData structure
	 * */
	public static SignedData signedData(byte[] data, byte[] cert, PrivateKey p, boolean addCert) throws SGException {
		Map<SGPKCS7Options, String> options = new Hashtable<SGPKCS7Options, String>();
		if (addCert) {
			options.put(SGPKCS7Options.AddCertificate, "");
		}
		return signedData(data, cert, p, options);
		
	}
	
	/**
	 * @param data the data to sign
	 * @param cert X.509 Certificate
	 * @param p RSA Private Key
	 * @param addCert whether put the signer's certificate in the resulting SignedData structure or not.
	 * @return SignedData structure
	 * */
	public static SignedData signedData(byte[] data, ASN1Sequence cert, ASN1Sequence p, boolean addCert) throws SGException {
		Map<SignedDataHelper.SignedDataOptions, Object> options = new Hashtable<SignedDataHelper.SignedDataOptions, Object>();
		SignedDataHelper signer = new SignedDataHelper();		
		if (addCert) {
			options.put(SignedDataHelper.SignedDataOptions.addCertificate, "");
		}		
		signer.setContent(data);
		try {
			signer.addSigner(SGRSAPrivateKeyParameter.fromBytes(p.getEncoded("DER")), new SGCertificate(cert.getEncoded("DER")), options);
		} catch (IOException ex) {
			throw new SGException("standard.E-525", ex);
		}
		return SignedData.getInstance(signer.generateSignedData(false));
	}
	
	/**
	 * @param sig SignedData in BER or DER encoding
	 * @return verification result of signedData
	 * */	
	public static boolean verifySignedData(byte[] sig) throws SGException {
		// Accepts either a ContentInfo-wrapped or a bare SignedData. A sequence that does not
		// start with a content type (ClassCastException) is taken as bare SignedData.
		ASN1Sequence seq = ASN1Sequence.getInstance(sig);
		SignedData signedData = null;
		ContentInfo info = null;
		try {
			info = ContentInfo.getInstance(seq);
		} catch (ClassCastException e) {
			info = null;
		}
		if (info == null) {
			signedData = SignedData.getInstance(seq);
		}
		else {
			signedData = SignedData.getInstance(info.getContent());
		}
		if (signedData == null) {
			// Reached when neither the wrapped nor the bare form could be read.
			throw new SGException("unknown asn der for decoding PKCS#7");
		}
		return verifySignedData(signedData);
	}
	/**
	 * @param sig SignedData structure
	 * @return verification result of signedData
	 * */
	public static boolean verifySignedData(SignedData sig) throws SGException {
		return SignedDataHelper.getInstance(sig).verifyAll();
	}
	
	/**
	 * @param data to create EnvelopedData
	 * @param cert X.509 Certificate of recipient(receiver), which will be encoded as ASN.1 and sent to SGPKCS7.
	 * @return EnvelopedData
	 * */
	public static EnvelopedData envelopedData(byte[] data, byte[] cert) throws SGException {
		ASN1Sequence seq = null;
		try {
			// Despite its name, encodeSequence parses the certificate bytes into an ASN1Sequence
			// here.
			seq = SGASN1Encoder.encodeSequence(cert);
		} catch (IOException ex) {
			SGLog.getInstance().error("standard.E-527", true);
			throw new SGException("standard.E-527");
		}
		return envelopedData(data, seq);
	}
	/**
	 * @param data to create EnvelopedData
	 * @param cert X.509 Certificate of recipient(receiver). It must be decoded(ASN.1) by user.
	 * @return EnvelopedData
	 * */
	public static EnvelopedData envelopedData(byte[] data, ASN1Sequence cert) throws SGException {
		EnvelopedDataHelper envelope = new EnvelopedDataHelper(data);
		envelope.addRecipient(new SGCertificate(cert), EnvelopedDataHelper.EnvelopeAlgorithm.RSA);
		// The recipient is registered before encryptData runs.
		envelope.encryptData(null, null);
		return EnvelopedData.getInstance(envelope.getEnvelopedData(false));
	}
	
	/**
	 * The key bytes are later read as an RSAPrivateKeyStructure, so they must be a DER RSA private
	 * key, not PKCS#8.
	 */
	public static byte[] deEnvelopedData(EnvelopedData ed, byte[] privateKey) throws SGException {		
		ASN1Sequence seq = null;
		try {
			seq = SGASN1Encoder.encodeSequence(privateKey);
		} catch (IOException ex) {
			ex.printStackTrace();
			SGLog.getInstance().error("standard.E-528", true);
			throw new SGException("standard.E-528");
		}
		return deEnvelopedData(ed, seq);
	}
	
	/**
	 * @param ed Enveloped Data
	 * @param privateKey Recipient's Private Key
	 * @return data 
	 * */
	public static byte[] deEnvelopedData(EnvelopedData ed, ASN1Sequence privateKey) throws SGException {
		EnvelopedDataHelper helper = EnvelopedDataHelper.fromByteArray(ed);
		List recipients = helper.getRecipients();
		
		// Only a null list is rejected here. An empty list ends in the same exception below.
		if (recipients == null) {
			throw new SGException("no recipients");
		}
		
		RSAPrivateKeyStructure rps = RSAPrivateKeyStructure.getInstance(privateKey);		
		// Builds the key from all eight RSA fields, including the primes and CRT values.
		SGRSAPrivateKeyParameter p = new SGRSAPrivateKeyParameter(rps.getModulus(), rps.getPrivateExponent(), rps.getPublicExponent(),
				rps.getPrime1(), rps.getPrime2(), rps.getExponent1(), rps.getExponent2(), rps.getCoefficient());
			
		// Each recipient is tried in turn until the key opens one; the last failure is thrown.
		SGException failure = new SGException("no recipients");
		for (Object recipient : recipients) {
			try {
				helper.decryptData((Pair) recipient, p);
				return helper.getContent();
			} catch (SGException e) {
				failure = e;
			}
		}
		throw failure;
	}
	
	
}
