package com.seltavel.javarose.service.pkcs;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.base.log.SGLog;
import com.seltavel.javarose.crypto.cipher.Cipher;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.asn1.DERBMPString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.Certificate;
import com.seltavel.javarose.standard.cert.SGCertificate;
import org.bouncycastle.operator.OutputEncryptor;
import org.bouncycastle.operator.bc.BcDefaultDigestProvider;
import org.bouncycastle.crypto.generators.PKCS12ParametersGenerator;
import org.bouncycastle.pkcs.PKCS12PfxPdu;
import org.bouncycastle.pkcs.PKCS12PfxPduBuilder;
import org.bouncycastle.pkcs.PKCS12SafeBag;
import com.seltavel.javarose.standard.pkcs.PKCS12SafeBagBuilder;
import org.bouncycastle.pkcs.PKCS12SafeBagFactory;
import org.bouncycastle.pkcs.PKCSException;
import org.bouncycastle.pkcs.bc.BcPKCS12MacCalculatorBuilder;
import org.bouncycastle.pkcs.bc.BcPKCS12MacCalculatorBuilderProvider;
import org.bouncycastle.pkcs.bc.BcPKCS12PBEInputDecryptorProviderBuilder;
import org.bouncycastle.pkcs.bc.BcPKCS12PBEOutputEncryptorBuilder;
import com.seltavel.javarose.util.SGUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * SG_PKCS12는 PKCS12 Compatible format을 처리하기 위한 Class이다.
 */
public class SGPKCS12 {
	PKCS12PfxPduBuilder pfxBuilder;
	PKCS12PfxPdu pfx = null;

	char[] password;

	int localKeyId;

	List<SGPKCS12SafeBag> safeBags = new ArrayList<SGPKCS12SafeBag>();

	private ArrayList<SGPKCS12SafeBag> certList = new ArrayList<SGPKCS12SafeBag>();
	private ArrayList<SGPKCS12SafeBag> cacertList = new ArrayList<SGPKCS12SafeBag>();
	private ArrayList<SGPKCS12SafeBag> keyList = new ArrayList<SGPKCS12SafeBag>();

	private boolean macValid = false;

	public SGPKCS12(String password) {
		this.pfxBuilder = new PKCS12PfxPduBuilder();
		this.password = password.toCharArray();

		this.localKeyId = 1;
	}

	public SGPKCS12(byte[] password) {
		this.pfxBuilder = new PKCS12PfxPduBuilder();
		this.password = new char[password.length];

		this.localKeyId = 1;

		for(int i=0; i<password.length; i++) {
			this.password[i] = (char)(password[i] & 0xFF); 
		}
	}

	/**
	 * 사용 완료 후 호출바람(메모리 상의 password 삭제)
	 */
	public void dispose() {
		if(password == null) return;

		SGUtils.clearData(password);

		password = null;
	}

	/**
	 * 인증서와 암호화되지 않은 private key 한쌍을 PKCS#12에 추가, 개인키 SafeBag은 암호화하여 추가
	 * @param cert 추가할 인증서
	 * @param encKey 개인키
	 * @throws IOException
	 * @throws SGException
	 */
	public void addEntity(SGCertificate cert, PrivateKeyInfo encKey)
			throws IOException, SGException
	{
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		DataOutputStream dOut = new DataOutputStream(bOut);

		dOut.writeInt(localKeyId);

		Certificate x509Cert = Certificate.getInstance(cert.getCertificate().getEncoded());
		PKCS12SafeBagBuilder certBagBuilder = new PKCS12SafeBagBuilder(x509Cert);
		certBagBuilder.addBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_friendlyName, new DERBMPString(cert.getSubject()));
		certBagBuilder.addBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_localKeyId, new DEROctetString(bOut.toByteArray()));
		
		
		addEntity(certBagBuilder.build(), false);
		
		PKCS12SafeBagBuilder privateKeysafeBagBuilder = new PKCS12SafeBagBuilder(encKey);
		
		privateKeysafeBagBuilder.addBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_friendlyName, new DERBMPString(cert.getSubject()));
		privateKeysafeBagBuilder.addBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_localKeyId, new DEROctetString(bOut.toByteArray()));

		addEntity(privateKeysafeBagBuilder.build(), true);

		localKeyId++;

	}

	/**
	 * 인증서와 private key 한쌍을 PKCS#12에 추가
	 * @param cert 추가할 인증서
	 * @param encryptedInfo 개인키
	 * @param isEncEncKey true면 개인키 SafeBag을 암호화하여 추가
	 * @throws IOException
	 * @throws SGException
	 */
	public void addEntity(SGCertificate cert, EncryptedPrivateKeyInfo encryptedInfo, boolean isEncEncKey)
			throws IOException, SGException
	{
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		DataOutputStream dOut = new DataOutputStream(bOut);

		dOut.writeInt(localKeyId);

		Certificate x509Cert = Certificate.getInstance(cert.getCertificate().getEncoded());
		PKCS12SafeBagBuilder certBagBuilder = new PKCS12SafeBagBuilder(x509Cert);
		certBagBuilder.addBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_friendlyName, new DERBMPString(cert.getSubject()));
		certBagBuilder.addBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_localKeyId, new DEROctetString(bOut.toByteArray()));
		
		
		addEntity(certBagBuilder.build(), false);
		
		PKCS12SafeBagBuilder privateKeysafeBagBuilder = new PKCS12SafeBagBuilder(encryptedInfo);
		
		privateKeysafeBagBuilder.addBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_friendlyName, new DERBMPString(cert.getSubject()));
		privateKeysafeBagBuilder.addBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_localKeyId, new DEROctetString(bOut.toByteArray()));

		addEntity(privateKeysafeBagBuilder.build(), isEncEncKey);

		localKeyId++;

	}

	/**
	 * PKCS#12에 SafeBag 추가
	 * @param safeBag SafeBag
	 * @param isEncrypted 추가할 데이터를 암호화 해야 할 경우 true, 개인키일 경우에는 true로 추가할것.
	 * @throws SGException
	 * @throws IOException
	 */
	private void addEntity(PKCS12SafeBag safeBag, boolean isEncrypted) throws SGException, IOException {
		OutputEncryptor encryptor = null;

		if(isEncrypted) {
			encryptor = new BcPKCS12PBEOutputEncryptorBuilder(PKCSObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC, 
					new CBCBlockCipher(Cipher.DESede())).build(password);

			pfxBuilder.addEncryptedData(encryptor, safeBag);

		} else {
			pfxBuilder.addData(safeBag);
		}
	}

	/**
	 * 추가된 SafeBag 데이터를 최종 PKCS#12 Compatible format으로 작성
	 * @throws SGException
	 */
	public void build() throws SGException {
		try {
			this.pfx = pfxBuilder.build(new BcPKCS12MacCalculatorBuilder(), password);
		} catch (PKCSException e) {
			SGLog.getInstance().error("standard.E-571", true);
			throw new SGException("standard.E-571", e);
		}
	}

	/**
	 * 최종 생성된 PKCS#12 Compatible format을 DER Encoding
	 * @return PKCS#12 Compatible format bytes
	 * @throws IOException
	 * @throws SGException
	 */
	public byte[] getEncoded() throws IOException, SGException {
		if(this.pfx == null) {
			throw new SGException("build first!");
		}

		return pfx.getEncoded("DER");
	}

	private void addSafeBag(SGPKCS12SafeBag safeBag){
		safeBags.add(safeBag);

		ArrayList<SGPKCS12SafeBag> list = null;

		if(safeBag.getCertificate() != null){
			if(safeBag.getCertificate().isCA()) {
				list =  cacertList;
			} else {
				list = certList;
			}
		} else if(safeBag.getKey() != null) {
			list =  keyList;
		} else if(safeBag.getEncryptedKey() != null) {
			list =  keyList;
		} else {
			throw new IllegalArgumentException("not supported safe bag type");
		}

		list.add(safeBag);
	}

	/**
	 * 인증서 리스트
	 * @return 지정한 type의 SafeBag 리스트
	 */
	public List<SGPKCS12SafeBag> getCertList() {
		return certList;
	}

	/**
	 * Certificate Authority 인증서 리스트
	 * @return 지정한 type의 SafeBag 리스트
	 */
	public List<SGPKCS12SafeBag> getCACertList() {
		return cacertList;
	}

	/**
	 * Private Key 리스트
	 * @return 지정한 type의 SafeBag 리스트
	 */
	public List<SGPKCS12SafeBag> getKeyList() {
		return keyList;
	}

	/**
	 * PKCS#12 MAC 검증 유무
	 * @return true or false
	 */
	public boolean isMacValid() {
		return macValid;
	}

	/**
	 * byte[]으로 메모리 상에 올라온 PKCS#12 파일을 decode한다.
	 * @param encoded DER Encoded byte[], 이 메서드 호출 후 메모리 구성을 위해 일시적으로 사용되고 삭제해야함(보안)
	 * @param pfxPasswd PKCS#12 password
	 * @return SGPKCS12 instance
	 * @throws SGException
	 */
	public static SGPKCS12 fromPFX(byte[] encoded, char[] pfxPasswd)
	throws SGException
	{
		byte[] password = PKCS12ParametersGenerator.PKCS5PasswordToBytes(pfxPasswd);
		SGPKCS12 pkcs12 = SGPKCS12.fromPFX(encoded, password);
		SGUtils.clearData(password);
		
		return pkcs12;
	}
	
	/**
	 * byte[]으로 메모리 상에 올라온 PKCS#12 파일을 decode한다.
	 * @param encoded DER Encoded byte[], 이 메서드 호출 후 메모리 구성을 위해 일시적으로 사용되고 삭제해야함(보안)
	 * @param pfxPasswd PKCS#12 password
	 * @return SGPKCS12 instance
	 * @throws SGException
	 */
	public static SGPKCS12 fromPFX(byte[] encoded, byte[] pfxPasswd)
			throws SGException
	{
		SGPKCS12 bagPfx = null;

		if(encoded == null || pfxPasswd == null) {
			throw new IllegalArgumentException("invalid input");
		}

		try {
			bagPfx = new SGPKCS12(pfxPasswd);
			bagPfx.pfx = new PKCS12PfxPdu(encoded);
		} catch (IOException ioe) {
			throw new SGException("bag pfx", ioe);
		}

		try {
			bagPfx.macValid = bagPfx.pfx.isMacValid(new BcPKCS12MacCalculatorBuilderProvider(BcDefaultDigestProvider.INSTANCE), bagPfx.password);
		} catch (PKCSException e) {
			SGLog.getInstance().error("standard.E-572", true);
			throw new SGException("standard.E-572", e);
		}

		ContentInfo[] infos = bagPfx.pfx.getContentInfos();
		for (ContentInfo info : infos) {
			PKCS12SafeBagFactory dataFactory;
			BcPKCS12PBEInputDecryptorProviderBuilder pkcs12PBEInputDecryptorProviderBuilder = new BcPKCS12PBEInputDecryptorProviderBuilder();

			if (info.getContentType().equals(PKCSObjectIdentifiers.encryptedData)) {
				try {
					dataFactory = new PKCS12SafeBagFactory(info, pkcs12PBEInputDecryptorProviderBuilder.build(bagPfx.password));
				} catch (PKCSException p) {
					throw new SGException("failed to decrypt SafeBag", p);
				}
			} else { 
				dataFactory = new PKCS12SafeBagFactory(info);
			}
			PKCS12SafeBag[] bags = dataFactory.getSafeBags();

			for (int i = 0; i < bags.length; i++) {
				bagPfx.addSafeBag(new SGPKCS12SafeBag(bags[i]));
			}
		}



		return bagPfx;
	}
}
