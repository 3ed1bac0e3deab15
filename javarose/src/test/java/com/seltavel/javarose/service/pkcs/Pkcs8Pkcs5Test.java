/*
 * Tests PKCS#8 encoding and PKCS#5 password-based encryption of private keys. userPrivateKeyInfo
 * decrypts the user fixture into the DER PrivateKeyInfo that most tests start from. param builds
 * PBKDF2 parameter sets with a fixed iteration count. The tests cover which key algorithms and
 * encryption OIDs the PKCS#8 encoders accept, and a round trip for each PBE scheme including the
 * null default. They also check wrong-password refusal, both key-derivation functions and reading
 * a random-number attribute back through getRandom.
 */
package com.seltavel.javarose.service.pkcs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.seltavel.javarose.Fixtures;
import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.digests.SGDigest;
import com.seltavel.javarose.crypto.mac.SGMac;
import com.seltavel.javarose.standard.asn1.kisa.KISAObjectIdentifiers;
import com.seltavel.javarose.util.encoders.SGHex;

import java.security.MessageDigest;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.junit.Test;

public class Pkcs8Pkcs5Test {

	private static final byte[] PASSWORD = Fixtures.PASSWORD.getBytes();
	private final SGPKCS5 pkcs5 = new SGPKCS5();
	private final SGPKCS8 pkcs8 = new SGPKCS8();

	/** The user's key as a DER PrivateKeyInfo, decrypted from the openssl PBES2/ARIA-CBC file. */
	private byte[] userPrivateKeyInfo() throws Exception {
		// The encrypted fixture is first parsed into an EncryptedPrivateKeyInfo, then decrypted to
		// DER bytes with the shared password.
		return pkcs5.decryptPrivateKey(pkcs8.decodeEncryptedPrivateKeyInfo(Fixtures.key("user")), PASSWORD);
	}

	/**
	 * algorithm is the outer encryption OID; scheme is the inner cipher used under PBES2 and is
	 * null for non-PBES2 algorithms, as the calls below show. The iteration count is fixed at 2048
	 * and the derivation function at PBKDF2.
	 */
	static SGPKCS5Param param(ASN1ObjectIdentifier algorithm, ASN1ObjectIdentifier scheme) {
		SGPKCS5Param param = new SGPKCS5Param();
		param.setEncryptionAlgorithm(algorithm);
		param.setIterationCount(2048);
		param.setDerivationFuncAgorithm(PKCSObjectIdentifiers.id_PBKDF2);
		param.setEncryptionSchemeAgorithm(scheme);
		return param;
	}

	@Test
	public void privateKeyInfoEncodesOnlyRsa() throws Exception {
		PrivateKeyInfo info = pkcs8.decodePrivateKeyInfo(userPrivateKeyInfo());
		assertEquals(PKCSObjectIdentifiers.rsaEncryption, info.getPrivateKeyAlgorithm().getAlgorithm());
		// The re-encoded RSA key, wrapped with rsaEncryption and NULL parameters, must match the
		// decrypted fixture byte for byte.
		byte[] rsaKey = info.parsePrivateKey().toASN1Primitive().getEncoded();
		AlgorithmIdentifier rsa = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);
		assertArrayEquals(userPrivateKeyInfo(), pkcs8.encodePrivateKeyInfo(rsa, rsaKey));
		try {
			// The bit string is only filler; a KCDSA algorithm identifier is refused with E-553.
			pkcs8.encodePrivateKeyInfo(new AlgorithmIdentifier(KISAObjectIdentifiers.kcdsa1), new DERBitString(1).getEncoded());
			fail();
		} catch (SGException e) {
			assertEquals("standard.E-553", e.getMessage());
		}
	}

	@Test
	public void encryptedPrivateKeyInfoEncodesKoreanAndPbes2Algorithms() throws Exception {
		for (ASN1ObjectIdentifier oid : new ASN1ObjectIdentifier[] { KISAObjectIdentifiers.id_seedCBC,
				KISAObjectIdentifiers.id_seedCBCWithSHA1, PKCSObjectIdentifiers.id_PBES2 }) {
			// Sixteen zero bytes stand in for ciphertext; only the algorithm OID is compared after
			// decoding.
			byte[] encoded = pkcs8.encodeEncryptedPrivateKeyInfo(new AlgorithmIdentifier(oid), new byte[16]);
			assertEquals(oid, pkcs8.decodeEncryptedPrivateKeyInfo(encoded).getEncryptionAlgorithm().getAlgorithm());
		}
		try {
			// A password-based DES OID from the older PBE scheme is refused with E-551.
			pkcs8.encodeEncryptedPrivateKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.pbeWithSHA1AndDES_CBC), new byte[16]);
			fail();
		} catch (SGException e) {
			assertEquals("standard.E-551", e.getMessage());
		}
	}

	@Test
	public void everyPbeSchemeRoundTrips() throws Exception {
		byte[] plain = userPrivateKeyInfo();
		// A null param selects the default scheme, which the final assertion shows to be SEED-CBC.
		SGPKCS5Param[] params = { null, param(KISAObjectIdentifiers.id_seedCBCWithSHA1, null),
				param(PKCSObjectIdentifiers.id_PBES2, KISAObjectIdentifiers.id_seedCBC),
				param(PKCSObjectIdentifiers.id_PBES2, KISAObjectIdentifiers.id_ariaCBC) };
		for (SGPKCS5Param param : params) {
			EncryptedPrivateKeyInfo encrypted = pkcs5.encryptPrivateKey(plain, PASSWORD, param);
			byte[] encoded = pkcs8.encodeEncryptedPrivateKeyInfo(encrypted);
			// Each scheme goes encrypt, encode, decode and decrypt, and must return the original
			// bytes.
			assertArrayEquals(plain, pkcs5.decryptPrivateKey(pkcs8.decodeEncryptedPrivateKeyInfo(encoded), PASSWORD));
		}
		assertEquals(KISAObjectIdentifiers.id_seedCBC,
				pkcs5.encryptPrivateKey(plain, PASSWORD, null).getEncryptionAlgorithm().getAlgorithm());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		try {
			pkcs5.decryptPrivateKey(pkcs8.decodeEncryptedPrivateKeyInfo(Fixtures.key("user")), "wrong".getBytes());
			fail();
		} catch (SGException e) {
			assertEquals("standard.E-516: bad password for private key", e.getMessage());
		}
	}

	/**
	 * genDerivedKey runs PBKDF2 when given an SGMac and PBKDF1 when given an SGDigest. For PBKDF1
	 * with count 3, T1 = SHA-1(password||salt), T2 = SHA-1(T1), T3 = SHA-1(T2), and the first 16
	 * bytes of T3 are the key.
	 */
	@Test
	public void derivedKeysFollowPbkdf1AndPbkdf2() throws Exception {
		// RFC 6070: PBKDF2-HMAC-SHA1("password", "salt", 2, 20)
		assertArrayEquals(SGHex.decode("ea6c014dc72d6f8ccd1ed92ace1d41f0d8de8957"), pkcs5.genDerivedKey(
				"password".getBytes(), "salt".getBytes(), 2, 20, new SGMac(2311, new SGDigest(2240))));
		// PBKDF1: SHA-1 of password || salt, then of the result, 3 times in all
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		byte[] t = sha1.digest("passwordsalt".getBytes());
		// MessageDigest.digest resets the object, so one instance can hash T1 into T2 and T2 into
		// T3 in turn.
		t = sha1.digest(sha1.digest(t));
		assertArrayEquals(java.util.Arrays.copyOf(t, 16),
				pkcs5.genDerivedKey("password".getBytes(), "salt".getBytes(), 3, 16, new SGDigest(2240)));
	}

	@Test
	public void getRandomReadsTheVidRandomAttribute() throws Exception {
		PrivateKeyInfo rsa = pkcs8.decodePrivateKeyInfo(userPrivateKeyInfo());
		byte[] random = SGHex.decode("00112233445566778899aabbccddeeff0011");
		// The 18-byte value is stored as a BIT STRING inside an id_randomNum attribute of the
		// PrivateKeyInfo. getRandom must decrypt with the password and return exactly these bytes.
		PrivateKeyInfo withRandom = new PrivateKeyInfo(rsa.getPrivateKeyAlgorithm(), rsa.parsePrivateKey(),
				new DERSet(new Attribute(KISAObjectIdentifiers.id_randomNum, new DERSet(new DERBitString(random)))));
		EncryptedPrivateKeyInfo encrypted = pkcs5.encryptPrivateKey(withRandom.getEncoded(), PASSWORD, null);
		assertArrayEquals(random, pkcs5.getRandom(encrypted, PASSWORD));
	}
}
