package com.seltavel.javarose.service.pkcs;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.base.log.SGLog;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.SignedData;
import com.seltavel.javarose.standard.asn1.util.SGASN1Encoder;
import com.seltavel.javarose.standard.cert.SGCertificate;
import com.seltavel.javarose.standard.cert.SGCertificateSet;

import java.io.IOException;
import java.security.PrivateKey;
import java.util.Hashtable;
import java.util.Map;

/**
 * Signs with an encrypted private key; the output form is fixed per instance by OutputType.
 */
public class SGPKCSSigner {
	public enum OutputType {
		SignedData,
		SignedDataWithContentInfo
	};
	
	/**
	 * Only SignedDataWithContentInfo makes generateSignedData wrap its result in ContentInfo.
	 */
	private OutputType type;	
	
	//default to signeddata
	public SGPKCSSigner() {
		this(OutputType.SignedData);
	}	
	
	public SGPKCSSigner(OutputType type) {
		this.type = type;
	}
	
	/**
	 * @param content Signing source byte array
	 * @param cert in ASN.1
	 * @param key in ASN.1 EncryptedPrivateKeyInfo
	 * @param pwd password for decrypting EncryptedPrivateKeyInfo
	 * @return signature
	 * */
	public byte[] sign(byte[] content, byte[] cert, byte[] key, byte[] pwd) throws SGException {
		return sign(content, cert, key, pwd, null);
	}
	
	public byte[] sign(byte[] plainText, byte[] certificate, byte[] key, String pwd) throws SGException {
		// getBytes uses the platform default charset, so a non-ASCII password must encode the same
		// way it did when the key was encrypted.
		return sign(plainText, certificate, key, pwd.getBytes());
	}
	
	/**
	 * @param data Signing source byte array
	 * @param cert in ASN.1
	 * @param key in ASN.1 EncryptedPrivateKeyInfo
	 * @param pwd password for decrypting EncryptedPrivateKeyInfo
	 * @param str not used
	 * @return signature
	 * */
	public byte[] sign(byte[] data, byte[] cert, byte[] key, byte[] pwd, String str) throws SGException {
		// The key is decrypted first, so a wrong password fails before the certificate is parsed.
		PrivateKey privateKey = SGAsymmetricKeyManager.toPrivateKey(key, pwd);
		SignedDataHelper helper = new SignedDataHelper();		
		helper.setContent(data);
		SGCertificate c = null;
		try {
			c = new SGCertificate(cert);
		} catch (IOException ex) {
			throw new SGException("standard.E-521", ex);
		}
		
		Map<SignedDataHelper.SignedDataOptions, Object> o = new Hashtable<SignedDataHelper.SignedDataOptions, Object>();
		// The signer certificate is always embedded here; in SGPKCS7 this is optional.
		o.put(SignedDataHelper.SignedDataOptions.addCertificate, "");
		
		helper.addSigner(privateKey, c, o);
		return helper.generateSignedData(this.type == OutputType.SignedDataWithContentInfo);
	}

	
	/**
	 * @param signedData encoded SignedData
	 * @return verification result
	 * */
	public boolean verifySignedData(byte[] signedData) throws SGException {
		ASN1Sequence seq = null;
		try {
			// Unlike SGPKCS7.verifySignedData(byte[]), no ContentInfo unwrapping is tried, so the
			// input is read as bare SignedData.
			seq = SGASN1Encoder.encodeSequence(signedData);
		} catch (IOException e) {
			SGLog.getInstance().error("standard.E-543", true);
			throw new SGException("standard.E-543");
		}
		
		return SGPKCS7.verifySignedData(SignedData.getInstance(seq));
	}
	
	public byte[] sign(byte[] data, SGCertificateSet cert, byte[] pwd, String str) throws SGException, IOException {
		return sign(data, cert.getCertificate().getCertificate().getEncoded("DL"), cert.getPrivateKey(), pwd, str);
	}
	
}
