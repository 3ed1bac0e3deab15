/*
 * Static helpers that move asymmetric keys between encoded and object forms. Encrypted PKCS#8
 * bytes are parsed by the shared SGPKCS8 instance, decrypted with a password by the shared SGPKCS5
 * instance, and parsed into a PrivateKeyInfo. From that point, RSA and KCDSA keys become the
 * library's key parameter objects. The reverse path builds a PrivateKeyInfo from an RSA key,
 * encrypts it and encodes the result. Public keys are read from a SubjectPublicKeyInfo or a bare
 * RSA structure.
 */
package com.seltavel.javarose.service.pkcs;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.base.log.SGLog;
import com.seltavel.javarose.crypto.params.KCDSAPrivateKeyParameter;
import com.seltavel.javarose.crypto.params.KCDSAPublicKeyParameter;
import com.seltavel.javarose.crypto.params.SGRSAPrivateKeyParameter;
import com.seltavel.javarose.crypto.params.SGRSAPublicKeyParameter;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERNull;
import com.seltavel.javarose.standard.asn1.kisa.KCDSAParameters;
import com.seltavel.javarose.standard.asn1.kisa.KCDSAPrivateKey;
import com.seltavel.javarose.standard.asn1.kisa.KCDSAPublicKey;
import com.seltavel.javarose.standard.asn1.kisa.KISAObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import com.seltavel.javarose.standard.asn1.util.SGASN1Encoder;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * 비대칭 키 관리자
 */
public class SGAsymmetricKeyManager {

	/**
	 * One instance of each codec serves every static call.
	 */
	private static SGPKCS8 pkcs8 = new SGPKCS8();
	private static SGPKCS5 pkcs5 = new SGPKCS5();

	/**
	 * Private so the class is used only through its static methods.
	 */
	private SGAsymmetricKeyManager() {
	}

	/**
	 * 개인키 정보를 추출한다.
	 *
	 * @param epki        암호화된 개인키 정보
	 * @param password 암호
	 * @return PrivateKeyInfo
	 * @throws SGException 추출 실패시
	 */
	public static PrivateKeyInfo toPrivateKeyInfo(byte[] epki,
	                                              byte[] password) throws SGException {
		// Parses the outer structure first, then leaves decryption and inner parsing to the
		// overload below.
		EncryptedPrivateKeyInfo encryptedPrivateKeyInfo = pkcs8
				.decodeEncryptedPrivateKeyInfo(epki);
		return toPrivateKeyInfo(encryptedPrivateKeyInfo, password);
	}

	public static PrivateKeyInfo toPrivateKeyInfo(
			EncryptedPrivateKeyInfo epki, byte[] password)
			throws SGException {
		// Decryption yields the DER of a PrivateKeyInfo, which pkcs8 then parses.
		byte[] decryptedPrivateKeyInfo = pkcs5.decryptPrivateKey(epki,
				password);
		return pkcs8.decodePrivateKeyInfo(decryptedPrivateKeyInfo);

	}

	public static EncryptedPrivateKeyInfo toEncryptedPrivateKeyInfo(
			byte[] epki) throws SGException {
		return pkcs8.decodeEncryptedPrivateKeyInfo(epki);
	}

	/**
	 * Encrypt PrivateKeyInfo with default PKCS#5 parameters
	 */
	public static EncryptedPrivateKeyInfo toEncryptedPrivateKeyInfo(
			byte[] privateKeyinfo, byte[] password) throws SGException {
		return pkcs5.encryptPrivateKey(privateKeyinfo, password, null);
	}

	public static EncryptedPrivateKeyInfo toEncryptedPrivateKeyInfo(
			byte[] privateKeyinfo, byte[] password, SGPKCS5Param pbesc)
			throws SGException {
		return pkcs5.encryptPrivateKey(privateKeyinfo, password, pbesc);
	}

	public static EncryptedPrivateKeyInfo toEncryptedPrivateKeyInfo(
			PrivateKeyInfo pki, byte[] password, SGPKCS5Param pbesc)
			throws SGException {
		// The PrivateKeyInfo is DER-encoded first because the encryptor works on bytes.
		return pkcs5.encryptPrivateKey(pkcs8.encodePrivateKeyInfo(pki),
				password, pbesc);
	}

	public static byte[] toBytesEncryptedPrivateKeyInfo(
			AlgorithmIdentifier algorithmIdentifier, byte[] privateKey,
			byte[] password, SGPKCS5Param pbesp) throws SGException {
		// Wraps the raw key bytes and algorithm into a PrivateKeyInfo, encrypts it, and returns
		// the DER of the resulting EncryptedPrivateKeyInfo. A null pbesp reaches the encryptor the
		// same way the default-parameter overload passes it.
		EncryptedPrivateKeyInfo encryptedPrivateKeyInfo = toEncryptedPrivateKeyInfo(
				pkcs8.encodePrivateKeyInfo(algorithmIdentifier, privateKey),
				password, pbesp);
		return pkcs8.encodeEncryptedPrivateKeyInfo(encryptedPrivateKeyInfo);
	}

	public static byte[] toBytesEncryptedPrivateKeyInfo(
			SGRSAPrivateKeyParameter rsaPrivateKeyParam, byte[] password,
			SGPKCS5Param pbesp) throws SGException {

		// The eight CRT fields are copied in PKCS#1 order: modulus, public exponent, private
		// exponent, primes p and q, the two prime exponents, and the coefficient.
		RSAPrivateKeyStructure rsaPrivateKey = new RSAPrivateKeyStructure(
				rsaPrivateKeyParam.getModulus(), rsaPrivateKeyParam.getPublicExponent(),
				rsaPrivateKeyParam.getPrivateExponent(), rsaPrivateKeyParam.getPrimeP(),
				rsaPrivateKeyParam.getPrimeQ(), rsaPrivateKeyParam.getPrimeExponentP(),
				rsaPrivateKeyParam.getPrimeExponentQ(), rsaPrivateKeyParam.getCrtCoefficient());

		byte[] encoded = null;
		try {
			encoded = rsaPrivateKey.getEncoded("DER");
		} catch (IOException e) {
			e.printStackTrace();
			SGLog.getInstance().error("standard.E-542", true);
			throw new SGException("standard.E-542"); // invalid privateKey
		}
		// rsaEncryption with an explicit NULL parameter is the AlgorithmIdentifier form PKCS#1
		// defines for RSA keys.
		return toBytesEncryptedPrivateKeyInfo(new AlgorithmIdentifier(
						PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
				encoded, password, pbesp);
	}

	/**
	 * 암호화된 개인키의 bytes를 추출한다.
	 *
	 * @param password 개인키 암호
	 * @param epki        암호화된 PKCS#5 개인키 bytes
	 * @return 암호화되지 않은 개인키 bytes
	 * @throws SGException 추출 실패시
	 */
	public static byte[] toBytesPrivateKey(byte[] epki, byte[] password)
			throws SGException {
		// Returns only the DER of the inner key structure. The algorithm identifier and attributes
		// are dropped, so the caller must already know the key type.
		PrivateKeyInfo pki = toPrivateKeyInfo(epki, password);

		byte[] pk = null;
		try {
			pk = pki.getPrivateKey().getEncoded("DER");
		} catch (IOException e) {
			e.printStackTrace();
			SGLog.getInstance().error("standard.E-542", true);
			throw new SGException("standard.E-542"); // invalid privateKey
		}
		return pk;
	}

	/**
	 * Treats the bytes as an already-decrypted PKCS#1 RSAPrivateKey; no other key type is
	 * recognised here.
	 */
	public static PrivateKey toPrivateKey(byte[] decryptedBytesForPrivateKey)
			throws SGException {
		return toRSAPrivateKey(
				RSAPrivateKey.getInstance(decryptedBytesForPrivateKey), null);
	}

	/**
	 * 암호화된 개인키로부터 개인키 객체를 추출한다.
	 *
	 * @param password 개인키 암호
	 * @param epki        암호화된 PKCS#5 개인키 bytes
	 * @return 추출된 개인키 객체(RSA 또는 KCDSA)
	 * @throws SGException 추출 실패시
	 */
	public static PrivateKey toPrivateKey(byte[] epki, byte[] password)
			throws SGException {
		// Decrypts, then dispatches on the algorithm OID in the PrivateKeyInfo. RSA uses only the
		// inner RSAPrivateKey, while KCDSA (either OID) also needs the domain parameters from the
		// AlgorithmIdentifier. EC and every other OID fail with SGException.
		PrivateKey result = null;
		PrivateKeyInfo pki = toPrivateKeyInfo(epki, password);
		try {
			// parsePrivateKey decodes the octet-string content, so an IOException here means the
			// inner key is not valid ASN.1.
			ASN1Encodable privateKey = pki.parsePrivateKey();
			ASN1ObjectIdentifier algoOID = pki.getPrivateKeyAlgorithm()
					.getAlgorithm();
			if (algoOID.equals(PKCSObjectIdentifiers.rsaEncryption)) {
				result = toRSAPrivateKey(privateKey, pki.getAttributes());
			} else if (algoOID.equals(KISAObjectIdentifiers.kcdsa) || algoOID
					.equals(KISAObjectIdentifiers.kcdsa1)) {
				result = toKCDSAPrivateKey(privateKey,
						pki.getPrivateKeyAlgorithm().getParameters());
			} else {
				SGLog.getInstance().error("standard.E-542", true);
				throw new SGException("standard.E-542"); // invalid privateKey
			}
		} catch (IOException e) {
			e.printStackTrace();
			SGLog.getInstance().error("standard.E-542", true);
			throw new SGException("standard.E-542"); // invalid privateKey
		}
		return result;
	}

	private static PrivateKey toKCDSAPrivateKey(
			ASN1Encodable kcdsaPrivateKey, ASN1Encodable kcdsaPrivateKeyParams) {
		// The ASN.1 p, q and g are copied into the library's own parameter class of the same
		// simple name, which is why the type below is fully qualified.
		KCDSAParameters domainParameters = KCDSAParameters
				.getInstance(kcdsaPrivateKeyParams);
		KCDSAPrivateKey privateKey = KCDSAPrivateKey.getInstance(kcdsaPrivateKey);
		// Both parts must decode. Otherwise an IllegalArgumentException is thrown, and
		// toPrivateKey, which catches only IOException, lets it pass through.
		if ((domainParameters != null) && (privateKey != null)) {
			com.seltavel.javarose.crypto.params.KCDSAParameters params = new com.seltavel.javarose.crypto.params.KCDSAParameters(
					domainParameters.getP(), domainParameters.getQ(),
					domainParameters.getG());
			return new KCDSAPrivateKeyParameter(privateKey.getX(), params);
		} else {
			throw new IllegalArgumentException("bad kcdsa param or pri key");
		}
	}

	private static PrivateKey toRSAPrivateKey(ASN1Encodable rsaPrivateKey,
	                                          ASN1Set attributes) throws SGException {
		RSAPrivateKey key = RSAPrivateKey.getInstance(rsaPrivateKey);
		if (key != null) {
			return new SGRSAPrivateKeyParameter(key.getModulus(),
					key.getPrivateExponent(), key.getPublicExponent(),
					key.getPrime1(), key.getPrime2(), key.getExponent1(),
					key.getExponent2(), key.getCoefficient());
		} else {
			throw new IllegalArgumentException("bad private key");
		}
	}

	/**
	 * Only SGRSAPrivateKeyParameter is accepted. The output is the bare PKCS#1 DER with no
	 * algorithm identifier or encryption.
	 */
	public static byte[] convertPrivateKeyToBytes(PrivateKey privateKey)
			throws SGException {
		if (privateKey instanceof SGRSAPrivateKeyParameter) {
			return convertRSAPrivateKeyToBytes((SGRSAPrivateKeyParameter) privateKey);
		} else {
			throw new SGException("unknown privateKey:"
					+ privateKey.getAlgorithm());
		}
	}

	private static byte[] convertRSAPrivateKeyToBytes(
			SGRSAPrivateKeyParameter privateKeyParameter) {
		RSAPrivateKey rsaPrivateKey = new RSAPrivateKey(
				privateKeyParameter.getModulus(),
				privateKeyParameter.getPublicExponent(),
				privateKeyParameter.getPrivateExponent(),
				privateKeyParameter.getPrimeP(), privateKeyParameter.getPrimeQ(),
				privateKeyParameter.getPrimeExponentP(),
				privateKeyParameter.getPrimeExponentQ(),
				privateKeyParameter.getCrtCoefficient());
		try {
			return rsaPrivateKey.getEncoded("DER");
		} catch (IOException e) {
			e.printStackTrace();
			// An encoding failure is printed and reported as null, so callers must check the
			// result.
			return null;
		}
	}

	/**
	 * Expects the inner RSA public key sequence of modulus and exponent, not a full
	 * SubjectPublicKeyInfo.
	 */
	private static PublicKey toRSAPublicKey(ASN1Primitive rsaPublicKey) {
		RSAPublicKey pub = RSAPublicKey.getInstance(rsaPublicKey);
		return new SGRSAPublicKeyParameter(pub.getModulus(),
				pub.getPublicExponent());
	}

	/**
	 * The bytes are parsed into a sequence by SGASN1Encoder and then read as an RSA public key
	 * sequence, so they must be that bare structure. Parse errors become SGException.
	 */
	public static PublicKey toRSAPublicKey(byte[] subjectPublicKey)
			throws SGException {
		ASN1Sequence sequence = null;
		try {
			sequence = SGASN1Encoder.encodeSequence(subjectPublicKey);
		} catch (IOException e) {
			e.printStackTrace();
			SGLog.getInstance().error("standard.E-541", true);
			// invalid subjectPublicKey
			throw new SGException("standard.E-541");
		}
		return toRSAPublicKey(sequence);
	}

	/**
	 * Produces the bare PKCS#1 RSAPublicKey DER, the same form toRSAPublicKey(byte[]) reads back,
	 * or null if encoding fails.
	 */
	public static byte[] toBytesPublicKey(SGRSAPublicKeyParameter publicKey) {
		RSAPublicKey rsaPublicKey = new RSAPublicKey(publicKey.getModulus(),
				publicKey.getPublicExponent());
		try {
			return rsaPublicKey.getEncoded("DER");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * SubjectPublicKeyInfo 로부터 PublicKey 객체를 추출한다.
	 *
	 * @param subjectPublicKey SubjectPublicKeyInfo
	 * @return 추출된 공개키 객체(RSA 또는 KCDSA)
	 * @throws SGException 공개키를 추출할 수 없는 경우
	 */
	public static PublicKey toPublicKey(ASN1Encodable subjectPublicKey)
			throws SGException {
		// Only RSA and KCDSA keys are handled, and any other OID, EC included, raises SGException.
		// For RSA only the decoded key structure is used, and the AlgorithmIdentifier parameters
		// are not read.
		PublicKey result = null;
		SubjectPublicKeyInfo subjectPublickeyInfo = SubjectPublicKeyInfo
				.getInstance(subjectPublicKey);
		if (subjectPublickeyInfo == null) {
			throw new SGException("bad SubjectPublicKeyInfo");
		}
		AlgorithmIdentifier ai = subjectPublickeyInfo.getAlgorithm();
		if (ai == null) {
			throw new SGException("bad ai");
		}
		ASN1ObjectIdentifier oid = ai.getAlgorithm();
		if (oid == null) {
			throw new SGException("bad oid in ai");
		}
		if (PKCSObjectIdentifiers.rsaEncryption.equals(oid)) {

			try {
				// parsePublicKey parses the bit-string octets as ASN.1, which gives the RSA public
				// key sequence.
				result = toRSAPublicKey(subjectPublickeyInfo.parsePublicKey());
			} catch (IOException e) {
				throw new SGException("bad SubjectPublickeyInfo", e);
			}

		} else if (KISAObjectIdentifiers.kcdsa1.equals(oid)
				|| KISAObjectIdentifiers.kcdsa.equals(oid)) {

			try {
				result = toKCDSAPublicKey(subjectPublickeyInfo.parsePublicKey(),
						ai.getParameters());
			} catch (IOException e) {
				throw new SGException("bad SubjectPublickeyInfo", e);
			}

		} else {
			throw new SGException("bad SubjectPublickeyInfo");
		}
		return result;
	}

	private static KCDSAPublicKeyParameter toKCDSAPublicKey(
			ASN1Primitive kcdsaPublicKey, ASN1Encodable params) {
		// Domain parameters come from the AlgorithmIdentifier. A null result from decoding them is
		// rejected before the key itself is read.
		KCDSAParameters domainParameters = KCDSAParameters.getInstance(params);
		if (domainParameters == null) {
			throw new IllegalArgumentException("bad kcdsa param");
		}
		com.seltavel.javarose.crypto.params.KCDSAParameters domainParam = 
				new com.seltavel.javarose.crypto.params.KCDSAParameters(
				domainParameters.getP(), domainParameters.getQ(),
				domainParameters.getG());
		KCDSAPublicKey pub = KCDSAPublicKey.getInstance(kcdsaPublicKey);
		if (pub == null) {
			throw new IllegalArgumentException("bad kcdsa publickey");
		}
		// The public value y is paired with the converted p, q and g.
		return new KCDSAPublicKeyParameter(pub.getY(), domainParam);
	}
}
