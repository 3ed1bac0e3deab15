package com.seltavel.javarose.service.pkcs;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.base.log.SGLog;
import com.seltavel.javarose.crypto.SGCrypto;
import com.seltavel.javarose.crypto.asymmetric.SGAsymmetricCipher;
import com.seltavel.javarose.crypto.asymmetric.SGSigner;
import com.seltavel.javarose.crypto.digests.SGDigest;
import com.seltavel.javarose.crypto.params.SGRSACipherParameter;
import com.seltavel.javarose.crypto.params.SGRSAPrivateKeyParameter;
import com.seltavel.javarose.crypto.params.SGRSAPublicKeyParameter;
import com.seltavel.javarose.crypto.params.SGRSASignerParameter;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import com.seltavel.javarose.standard.asn1.util.SGASN1Encoder;
import org.bouncycastle.asn1.x509.RSAPublicKeyStructure;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509CertificateStructure;

import java.io.IOException;

/**
 * PKCS1 format 표준 Standard format을 처리하기 위한 Class
 */
public class SGPKCS1 {
	/**
	 * byte Array형태의 인증서와 Private Key를 이용하여 data를 서명한다.
	 * 사용가능한 SignType은 현재 SHA1WITHRSA, SHA256WITHRSA, PSS가 가능하다.
	 * @param data 서명할 data
	 * @param certEncoded DER 또는 PEM Encoding 형태의 인증서 byte array
	 * @param prkEncoded DER 또는 PEM Encoding형태의 HSM PrivateKey byte array
	 * @param password Private  Key가 보호되어있는 password byte array
	 * @return data byte array
	 * @throws SGException 서명 실패시 발생 Exception
	 */
	public byte[] sign(byte[] data, byte[] certEncoded, byte[] prkEncoded, byte[] password) throws SGException {
		byte[] prkencrypted = null;
		
		prkencrypted = SGAsymmetricKeyManager.toBytesPrivateKey(prkEncoded, password);
		ASN1Sequence certseq = null;
		try {
			certseq = SGASN1Encoder.encodeSequence(certEncoded);
		} catch (IOException e) {
			SGLog.getInstance().error("standard.E-501", true);
			throw new SGException("standard.E-501");
		}
		
		ASN1Sequence prkseq = null;
		try {
			prkseq = SGASN1Encoder.encodeSequence(prkencrypted);
		} catch (IOException e) {
			SGLog.getInstance().error("standard.E-502", true);
			throw new SGException("standard.E-502");
		}
		return sign(data, certseq, prkseq);

	}
	
	/**
	 * ASN1Sequence 형태의 인증서와 Private Key를 이용하여 data를 서명한다.
	 * 사용가능한 SignType은 현재 SHA1WITHRSA, SHA256WITHRSA, PSS가 가능하다.
	 * @param data 서명할 data
	 * @param certseq 서명할 인증서
	 * @param prkseq 서명에 사용할 RSA PrivateKey
	 * @return data byte array
	 * @throws SGException 서명 실패시 발생 Exception
	 */
	public byte[] sign(byte[] data, ASN1Sequence certseq, ASN1Sequence prkseq) throws SGException {
		ASN1ObjectIdentifier alg = null;

		X509CertificateStructure cert = X509CertificateStructure.getInstance(certseq);

		if (cert == null) {
			throw new IllegalArgumentException("bad cert");
		}

		RSAPrivateKeyStructure prkStruct = RSAPrivateKeyStructure.getInstance(prkseq);
		if (prkStruct == null) {
			throw new IllegalArgumentException("bad privatekey");
		}

		if (cert.getSignatureAlgorithm() != null) {
			alg = cert.getSignatureAlgorithm().getAlgorithm();
		}

		SGDigest digest = null;
		SGRSASignerParameter param = new SGRSASignerParameter();
		if (PKCSObjectIdentifiers.sha1WithRSAEncryption.equals(alg)) { 
			digest = new SGDigest(SGDigest.DIGEST_SHA1);
			param.setSignType(2752);
		} else if (PKCSObjectIdentifiers.sha256WithRSAEncryption.equals(alg)) { 
			digest = new SGDigest(SGDigest.DIGEST_SHA256);
			param.setSignType(2752);
		} else if (PKCSObjectIdentifiers.id_RSASSA_PSS.equals(alg)) { 
			param.setSignType(2751);
		}else {
			SGLog.getInstance().error("standard.E-503", true);
			throw new SGException("standard.E-503");
		}
		param.setDigest(digest);

		SGRSAPrivateKeyParameter key = new SGRSAPrivateKeyParameter(prkStruct.getModulus(), prkStruct.getPrivateExponent(), prkStruct.getPublicExponent(), prkStruct.getPrime1(), prkStruct.getPrime2(),
				prkStruct.getExponent1(), prkStruct.getExponent2(), prkStruct.getCoefficient());

		SGSigner signer = new SGSigner(param);
		return signer.sign(key, data);
	}

	/**
	 * byte Array형태의 인증서를 이용하여 data, signature를 검증한다.
	 * 사용가능한 SignType은 현재 SHA1WITHRSA, SHA256WITHRSA, PSS가 가능하다.
	 * @param data 검증할 data
	 * @param signature 서명 data
	 * @param certEncoded 검증할 인증서의 byte array
	 * @return 검증결과 true|false
	 * @throws SGException 검증 실패시 발생 Exception
	 */
	public boolean verify(byte[] data, byte[] signature, byte[] certEncoded) throws SGException {
		ASN1ObjectIdentifier alg = null;
		ASN1Sequence certseq = null;
		try {
			certseq = SGASN1Encoder.encodeSequence(certEncoded);
		} catch (IOException e) {
			SGLog.getInstance().error("standard.E-501", true);
			throw new SGException("standard.E-501");
		}
		X509CertificateStructure cert = X509CertificateStructure.getInstance(certseq);
		if (cert == null) {
			throw new SGException("bad cert");
		}

		if (cert.getSignatureAlgorithm() != null) {
			alg = cert.getSignatureAlgorithm().getAlgorithm();
		}

		SGDigest digest = null;
		SGRSASignerParameter param = new SGRSASignerParameter();
		SGCrypto.getOperationMode();
		if (PKCSObjectIdentifiers.sha1WithRSAEncryption.equals(alg)) { 
			digest = new SGDigest(SGDigest.DIGEST_SHA1, true);
			param.setSignType(2752);
		} else if (PKCSObjectIdentifiers.sha256WithRSAEncryption.equals(alg)) { 
			digest = new SGDigest(SGDigest.DIGEST_SHA256);
			param.setSignType(2752);
		} else if (PKCSObjectIdentifiers.id_RSASSA_PSS.equals(alg)) { 
			param.setSignType(2751);
		}else {
			SGLog.getInstance().error("standard.E-503", true);
			throw new SGException("standard.E-503");
		}
		param.setDigest(digest);

		SGSigner signer = new SGSigner(param);

		SubjectPublicKeyInfo keyinfo = cert.getSubjectPublicKeyInfo();
		if (keyinfo == null) {
			throw new SGException("standard.E-504");
		}

		byte [] encoded = keyinfo.getPublicKeyData().getBytes();
		ASN1Sequence seq = null;
		try {
			seq = SGASN1Encoder.encodeSequence(encoded);
		} catch (IOException e) {
			e.printStackTrace();
			SGLog.getInstance().error("standard.E-504", true);
			throw new SGException("standard.E-504");
		}

		RSAPublicKeyStructure publickeystructure = RSAPublicKeyStructure.getInstance(seq);
		if (publickeystructure == null) {
			throw new SGException("standard.E-504", "bad publickey");
		}

		SGRSAPublicKeyParameter key = new SGRSAPublicKeyParameter(publickeystructure.getModulus(), publickeystructure.getPublicExponent());

		return signer.verify(key, data, signature);
	}

	/**
	 * byte Array형태의 인증서를 이용하여 data를 암호화한다.
	 * 사용가능한 EncType은 현재 RSAES_OAEP, RSA가 가능하다.
	 * @param data 암호화할 data
	 * @param certEncoded 암호화에 사용할 인증서의 byte array
	 * @return 암호화 데이터
	 * @throws SGException 암호화 실패시 발생 Exception
	 */
	public byte[] encrypt(byte [] data, byte[] certEncoded) throws SGException
	{
		ASN1Sequence seq = null;
		SGRSACipherParameter param = new SGRSACipherParameter();
		SGDigest digest = null;

		ASN1Sequence certseq = null;
		try {
			certseq = SGASN1Encoder.encodeSequence(certEncoded);
		} catch (IOException e) {
			SGLog.getInstance().error("standard.E-501", true);
			throw new SGException("standard.E-501");
		}
		X509CertificateStructure         cert = new X509CertificateStructure(certseq);
		ASN1ObjectIdentifier os = cert.getSubjectPublicKeyInfo().getAlgorithm().getAlgorithm();

		if (os.equals(PKCSObjectIdentifiers.rsaEncryption)) { 
			digest = new SGDigest(SGDigest.DIGEST_SHA1);
			param.setEncType(2652);
		}	
		else if (os.equals(PKCSObjectIdentifiers.id_RSAES_OAEP)) { 
			param.setEncType(2651);
		}else {
			SGLog.getInstance().error("standard.E-505", true);
			throw new SGException("standard.E-505");
		}

		byte [] encoded = cert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();

		try {
			seq = SGASN1Encoder.encodeSequence(encoded);
		} catch (IOException e) {
			SGLog.getInstance().error("standard.E-504", true);
			throw new SGException("standard.E-504");
		}

		RSAPublicKeyStructure publickeystructure = RSAPublicKeyStructure.getInstance(seq);
		if(publickeystructure == null) {
			throw new SGException("standard.E-504");
		}
		SGRSAPublicKeyParameter key = new SGRSAPublicKeyParameter(publickeystructure.getModulus(), publickeystructure.getPublicExponent());
		param.setDigest(digest);
		SGAsymmetricCipher cipher = new SGAsymmetricCipher(param);

		return cipher.encrypt(key, data);
	}

	/**
	 * PrivateKey를 이용하여 데이터를 복호화한다.
	 * @param data 복호화할 암호화 data
	 * @param certEncoded private Key와 pair가 되는 인증서의 data
	 * @param prkEncoded DER/PEM형태의 PrivateKey byte array data(HSM Private Key가 아니라면 protect된 상태여야 함)
	 * @param password prkEncoded 가 protect된 경우 해당 데이터를 복호화/Protect해제 하기위한 password값
	 * @return data 원본
	 * @throws SGException 복호화 실패시 발생 Exception
	 */
	public byte[] decrypt(byte [] data, byte[] certEncoded, byte[] prkEncoded, byte[] password) throws SGException
	{
		byte[] prkencrypted = null;
		
		prkencrypted = SGAsymmetricKeyManager.toBytesPrivateKey(prkEncoded, password);

		ASN1Sequence certseq = null;
		try {
			certseq = SGASN1Encoder.encodeSequence(certEncoded);
		} catch (IOException e) {
			SGLog.getInstance().error("standard.E-501", true);
			throw new SGException("standard.E-501");
		}
		
		ASN1Sequence prkseq = null;
		try {
			prkseq = SGASN1Encoder.encodeSequence(prkencrypted);
		} catch (IOException e) {
			SGLog.getInstance().error("standard.E-502", true);
			throw new SGException("standard.E-502");
		}

		return decrypt(data, certseq, prkseq);
	}
	
	/**
	 * PrivateKey를 이용하여 데이터를 복호화한다.
	 * @param data 복호화할 암호화 data
	 * @param certseq private Key와 pair가 되는 인증서
	 * @param prkseq RSA PrivateKey
	 * @return data 원본
	 * @throws SGException 복호화 실패시 발생 Exception
	 */
	public byte[] decrypt(byte [] data, ASN1Sequence certseq, ASN1Sequence prkseq) throws SGException
	{
		SGRSACipherParameter param = new SGRSACipherParameter();

		X509CertificateStructure cert = new X509CertificateStructure(certseq);
		ASN1ObjectIdentifier os = cert.getSubjectPublicKeyInfo().getAlgorithm().getAlgorithm();
		SGDigest digest = null;
		SGCrypto.getOperationMode();
		if (os.equals(PKCSObjectIdentifiers.rsaEncryption)) { 
			digest = new SGDigest(SGDigest.DIGEST_SHA1, true);
			param.setEncType(2652);
		}
		else if (os.equals(PKCSObjectIdentifiers.id_RSAES_OAEP)) { 
			param.setEncType(2651);
		}else {
			SGLog.getInstance().error("standard.E-505", true);
			throw new SGException("standard.E-505");
		}
		
		RSAPrivateKeyStructure pkcs = RSAPrivateKeyStructure.getInstance(prkseq);
		SGRSAPrivateKeyParameter key = new SGRSAPrivateKeyParameter(
				pkcs.getModulus(), pkcs.getPrivateExponent(), pkcs.getPublicExponent(), pkcs.getPrime1(), pkcs.getPrime2(),
				pkcs.getExponent1(), pkcs.getExponent2(), pkcs.getCoefficient());

		SGAsymmetricCipher cipher = new SGAsymmetricCipher(param);

		return cipher.decrypt(key, data);
	}

}
