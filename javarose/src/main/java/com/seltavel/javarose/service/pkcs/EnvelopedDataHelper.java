/*
 * Builds and opens CMS EnvelopedData. A sender creates it with the content, adds recipient
 * certificates, calls encryptData and then getEnvelopedData. A receiver wraps a parsed
 * EnvelopedData with fromByteArray, picks an entry from getRecipients, and passes it with its
 * private key to decryptData before reading getContent. The two paths share the content and
 * envelopedData fields: encryptData fills envelopedData from content, and decryptData fills
 * content from envelopedData. The content is SEED-CBC encrypted under one key, which is
 * RSA-encrypted once per recipient and carried in a KeyTransRecipientInfo.
 */
package com.seltavel.javarose.service.pkcs;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.base.log.SGLog;
import com.seltavel.javarose.crypto.asymmetric.SGAsymmetricCipher;
import com.seltavel.javarose.crypto.cipher.SGCipher;
import com.seltavel.javarose.crypto.params.SGRSACipherParameter;
import com.seltavel.javarose.standard.asn1.kisa.KISAObjectIdentifiers;
import com.seltavel.javarose.standard.cert.SGCertificate;
import com.seltavel.javarose.util.Pair;
import com.seltavel.javarose.util.SGRandom;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.util.Arrays;

import java.io.IOException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.List;

/**
 * CMS EnvelopedData 생성과 해독. 내용은 SEED-CBC 로 암호화하고, 그 키는 수신자 인증서의 RSA 키로
 * 전달한다(rsaEncryption 인증서는 PKCS#1 v1.5, id-RSAES-OAEP 인증서는 OAEP).
 */
public class EnvelopedDataHelper {

	public enum EnvelopeAlgorithm {
		RSA
	}

	/**
	 * Plaintext: set by the public constructor, or replaced by decryptData.
	 */
	private byte[] content = null;
	/**
	 * Null until encryptData runs or fromByteArray sets it; getEnvelopedData, getRecipients and
	 * decryptData all read it.
	 */
	private EnvelopedData envelopedData = null;
	/**
	 * Certificates in the order added; encryptData emits one RecipientInfo per entry, so a
	 * certificate added twice yields two entries.
	 */
	private final List<SGCertificate> recipients = new ArrayList<SGCertificate>();

	/**
	 * @param content 암호화할 내용
	 */
	public EnvelopedDataHelper(byte[] content) {
		// Copied, so later changes to the caller's array do not alter what encryptData encrypts.
		this.content = Arrays.clone(content);
	}

	private EnvelopedDataHelper(EnvelopedData envelopedData) {
		this.envelopedData = envelopedData;
	}

	/**
	 * 해독할 EnvelopedData 를 담는다.
	 */
	public static EnvelopedDataHelper fromByteArray(EnvelopedData envelopedData) {
		return new EnvelopedDataHelper(envelopedData);
	}

	/**
	 * Recipients must be added before encryptData; an envelopedData that is already built does not
	 * pick up later additions.
	 */
	public void addRecipient(SGCertificate certificate, EnvelopeAlgorithm algorithm) {
		recipients.add(certificate);
	}

	/**
	 * 내용을 암호화하고 추가된 수신자마다 내용 암호화 키를 전달한다.
	 * @param contentEncryptionAlgorithm 내용 암호화 알고리즘(null 이면 SEED-CBC, 그 밖에는 SEED-CBC 만 지원)
	 * @param contentEncryptionKey 16 byte 내용 암호화 키(null 이면 생성)
	 * @throws SGException 암호화 실패시
	 */
	public void encryptData(ASN1ObjectIdentifier contentEncryptionAlgorithm, byte[] contentEncryptionKey)
			throws SGException {
		// A null OID means the default SEED-CBC. Any OID other than id_seedCBC is logged and
		// refused with E-561 before anything is encrypted.
		if (contentEncryptionAlgorithm != null && !KISAObjectIdentifiers.id_seedCBC.equals(contentEncryptionAlgorithm)) {
			SGLog.getInstance().error("standard.E-561", true);
			throw new SGException("standard.E-561");
		}
		// A caller-supplied key is used as given; otherwise a fresh 16-byte key is drawn. The same
		// key is then encrypted for every recipient.
		byte[] key = (contentEncryptionKey != null) ? contentEncryptionKey : SGRandom.getRandom(16);
		// A 16-byte IV, one SEED block. It is stored as the OCTET STRING parameter of the
		// content-encryption AlgorithmIdentifier, where decryptData reads it back.
		byte[] iv = SGRandom.getRandom(16);
		byte[] encrypted = new SGCipher(SGCipher.Algorithm.SEED, SGCipher.Mode.CBC).encrypt(content, key, iv);

		ASN1EncodableVector recipientInfos = new ASN1EncodableVector();
		SGPKCS1 pkcs1 = new SGPKCS1();
		for (SGCertificate certificate : recipients) {
			X509CertificateStructure x509 = certificate.getCertificate();
			byte[] encryptedKey = null;
			try {
				// The key is encrypted using the recipient's whole DER-encoded certificate. An
				// IOException while encoding the certificate is logged and rethrown as E-562.
				encryptedKey = pkcs1.encrypt(key, x509.getEncoded(ASN1Encoding.DER));
			} catch (IOException e) {
				SGLog.getInstance().error("standard.E-562", true);
				throw new SGException("standard.E-562", e);
			}
			// The recipient is named by issuer and serial number. The certificate's own public-key
			// algorithm is copied as the key-encryption algorithm, so decryptData can later tell
			// an id-RSAES-OAEP recipient from the others.
			recipientInfos.add(new RecipientInfo(new KeyTransRecipientInfo(
					new RecipientIdentifier(new IssuerAndSerialNumber(x509.getIssuer(), x509.getSerialNumber().getValue())),
					x509.getSubjectPublicKeyInfo().getAlgorithm(), new DEROctetString(encryptedKey))));
		}

		// No originator info and no unprotected attributes, and the inner content type is plain
		// data. If no recipients were added, the RecipientInfos set is empty.
		envelopedData = new EnvelopedData(null, new DERSet(recipientInfos),
				new EncryptedContentInfo(CMSObjectIdentifiers.data,
						new AlgorithmIdentifier(KISAObjectIdentifiers.id_seedCBC, new DEROctetString(iv)),
						new DEROctetString(encrypted)),
				(ASN1Set) null);
	}

	/**
	 * @param contentInfoWrap true 이면 ContentInfo 로 감싼다.
	 * @return DER 인코딩 EnvelopedData
	 * @throws SGException 인코딩 실패시
	 */
	public byte[] getEnvelopedData(boolean contentInfoWrap) throws SGException {
		try {
			// true wraps the structure in a ContentInfo carrying the envelopedData type OID; false
			// returns the bare EnvelopedData. Requires envelopedData to have been set by
			// encryptData or fromByteArray.
			if (contentInfoWrap) {
				return new ContentInfo(CMSObjectIdentifiers.envelopedData, envelopedData).getEncoded(ASN1Encoding.DER);
			}
			return envelopedData.getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			SGLog.getInstance().error("standard.E-563", true);
			throw new SGException("standard.E-563", e);
		}
	}

	/**
	 * @return 키 전달(KeyTransRecipientInfo) 수신자마다 (키 암호화 알고리즘, 암호화된 키)
	 */
	public List<Pair<AlgorithmIdentifier, byte[]>> getRecipients() {
		List<Pair<AlgorithmIdentifier, byte[]>> list = new ArrayList<Pair<AlgorithmIdentifier, byte[]>>();
		// Requires envelopedData. Entries come back in the order of the parsed set.
		ASN1Set recipientInfos = envelopedData.getRecipientInfos();
		for (int i = 0; i < recipientInfos.size(); i++) {
			ASN1Encodable info = RecipientInfo.getInstance(recipientInfos.getObjectAt(i)).getInfo();
			// Other recipient kinds are skipped, so the list can be shorter than the set, or
			// empty.
			if (info instanceof KeyTransRecipientInfo) {
				KeyTransRecipientInfo ktri = (KeyTransRecipientInfo) info;
				list.add(new Pair<AlgorithmIdentifier, byte[]>(ktri.getKeyEncryptionAlgorithm(),
						ktri.getEncryptedKey().getOctets()));
			}
		}
		return list;
	}

	/**
	 * 수신자의 개인키로 내용 암호화 키를 풀고 내용을 복호화한다.
	 * @param recipient getRecipients 가 준 수신자
	 * @param privateKey 그 수신자의 RSA 개인키
	 * @throws SGException 해독 실패시
	 */
	public void decryptData(Pair<AlgorithmIdentifier, byte[]> recipient, PrivateKey privateKey) throws SGException {
		SGRSACipherParameter param = new SGRSACipherParameter();
		// The encoding type is chosen from the pair's algorithm OID: id-RSAES-OAEP selects one
		// code, and every other OID, rsaEncryption included, selects the other.
		param.setEncType(PKCSObjectIdentifiers.id_RSAES_OAEP.equals(recipient.getFirst().getAlgorithm()) ? 2651 : 2652);
		byte[] key = new SGAsymmetricCipher(param).decrypt(privateKey, recipient.getSecond());

		EncryptedContentInfo info = envelopedData.getEncryptedContentInfo();
		AlgorithmIdentifier algorithm = info.getContentEncryptionAlgorithm();
		// Only SEED-CBC content is accepted; any other algorithm is logged and refused with E-561.
		if (!KISAObjectIdentifiers.id_seedCBC.equals(algorithm.getAlgorithm())) {
			SGLog.getInstance().error("standard.E-561", true);
			throw new SGException("standard.E-561");
		}
		// The IV is taken from the algorithm parameters as an OCTET STRING, which mirrors how
		// encryptData writes it.
		byte[] iv = ASN1OctetString.getInstance(algorithm.getParameters()).getOctets();
		// On success, content is replaced by the plaintext, which getContent then returns.
		content = new SGCipher(SGCipher.Algorithm.SEED, SGCipher.Mode.CBC)
				.decrypt(info.getEncryptedContent().getOctets(), key, iv);
	}

	/**
	 * @return 암호화할 내용, 또는 decryptData 로 해독한 내용
	 */
	public byte[] getContent() {
		return content;
	}
}
