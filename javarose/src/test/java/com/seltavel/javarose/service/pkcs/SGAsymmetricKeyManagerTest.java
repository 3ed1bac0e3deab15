/*
 * Tests SGAsymmetricKeyManager's conversions between encrypted key bytes, PrivateKeyInfo,
 * EncryptedPrivateKeyInfo, raw key encodings and key parameter objects, for RSA and KCDSA. The RSA
 * test goes in a circle: encrypted fixture to parameter, to plain bytes, back to an encrypted
 * form, then through each toEncryptedPrivateKeyInfo overload, comparing moduli, CRT coefficients
 * or whole structures at each step. The KCDSA test builds its own key from a fixed x and derives y
 * with KCDSASigner. It also checks the errors for conversions the manager refuses.
 */
package com.seltavel.javarose.service.pkcs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.seltavel.javarose.Fixtures;
import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.asymmetric.KCDSASigner;
import com.seltavel.javarose.crypto.params.KCDSAParameters;
import com.seltavel.javarose.crypto.params.KCDSAPrivateKeyParameter;
import com.seltavel.javarose.crypto.params.KCDSAPublicKeyParameter;
import com.seltavel.javarose.crypto.params.SGRSAPrivateKeyParameter;
import com.seltavel.javarose.crypto.params.SGRSAPublicKeyParameter;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.junit.Test;

public class SGAsymmetricKeyManagerTest {

	private static final byte[] PASSWORD = Fixtures.PASSWORD.getBytes();

	@Test
	public void rsaKeysConvertBothWays() throws Exception {
		byte[] epki = Fixtures.key("user");
		// With a password, toPrivateKey decrypts and returns an RSA parameter; a matching modulus
		// ties it to the certificate.
		SGRSAPrivateKeyParameter key = (SGRSAPrivateKeyParameter) SGAsymmetricKeyManager.toPrivateKey(epki, PASSWORD);
		SGRSAPublicKeyParameter publicKey = (SGRSAPublicKeyParameter) Fixtures.cert("user").toPublicKey();
		assertEquals(publicKey.getModulus(), key.getModulus());

		// toBytesPrivateKey yields the plain key encoding. It must equal what
		// convertPrivateKeyToBytes writes from the parameter, and the one-argument toPrivateKey
		// must parse it back.
		byte[] rsaPrivateKey = SGAsymmetricKeyManager.toBytesPrivateKey(epki, PASSWORD);
		assertArrayEquals(rsaPrivateKey, SGAsymmetricKeyManager.convertPrivateKeyToBytes(key));
		assertEquals(key.getCrtCoefficient(),
				((SGRSAPrivateKeyParameter) SGAsymmetricKeyManager.toPrivateKey(rsaPrivateKey)).getCrtCoefficient());

		// The plain key back to an encrypted PrivateKeyInfo, in every form the manager writes.
		byte[] again = SGAsymmetricKeyManager.toBytesEncryptedPrivateKeyInfo(key, PASSWORD, null);
		// Re-encrypting with a null parameter set and decrypting again must give the same plain
		// key bytes.
		assertArrayEquals(rsaPrivateKey, SGAsymmetricKeyManager.toBytesPrivateKey(again, PASSWORD));
		PrivateKeyInfo pki = SGAsymmetricKeyManager.toPrivateKeyInfo(again, PASSWORD);
		// Three overloads take a PrivateKeyInfo and the password. The last takes bytes that are
		// already encrypted, so every entry must decrypt with PASSWORD to the same PrivateKeyInfo.
		EncryptedPrivateKeyInfo[] encrypted = {
				SGAsymmetricKeyManager.toEncryptedPrivateKeyInfo(pki.getEncoded(), PASSWORD),
				SGAsymmetricKeyManager.toEncryptedPrivateKeyInfo(pki.getEncoded(), PASSWORD, null),
				SGAsymmetricKeyManager.toEncryptedPrivateKeyInfo(pki, PASSWORD, null),
				SGAsymmetricKeyManager.toEncryptedPrivateKeyInfo(again) };
		for (EncryptedPrivateKeyInfo e : encrypted) {
			assertEquals(pki, SGAsymmetricKeyManager.toPrivateKeyInfo(e, PASSWORD));
		}

		byte[] rsaPublicKey = SGAsymmetricKeyManager.toBytesPublicKey(publicKey);
		// The public-key encoding must equal the certificate's own public key bytes.
		assertArrayEquals(Fixtures.cert("user").getPublicKey(), rsaPublicKey);
		assertEquals(publicKey.getModulus(),
				((SGRSAPublicKeyParameter) SGAsymmetricKeyManager.toRSAPublicKey(rsaPublicKey)).getModulus());
		assertEquals(publicKey.getModulus(), ((SGRSAPublicKeyParameter) SGAsymmetricKeyManager
				.toPublicKey(Fixtures.cert("user").getCertificate().getSubjectPublicKeyInfo())).getModulus());
	}

	@Test
	public void kcdsaKeysConvertFromTheirEncodings() throws Exception {
		KCDSAParameters params = Fixtures.kcdsaParameters();
		BigInteger x = new BigInteger("1a2b3c4d5e6f", 16);
		// The private value x is held as an INTEGER, and the domain parameters travel in the
		// algorithm identifier, from which P is recovered below.
		PrivateKeyInfo pki = new PrivateKeyInfo(Fixtures.kcdsaAlgorithm(params), new ASN1Integer(x));
		EncryptedPrivateKeyInfo epki = SGAsymmetricKeyManager.toEncryptedPrivateKeyInfo(pki.getEncoded(), PASSWORD, null);

		KCDSAPrivateKeyParameter key = (KCDSAPrivateKeyParameter) SGAsymmetricKeyManager.toPrivateKey(epki.getEncoded(), PASSWORD);
		assertEquals(x, key.getX());
		assertEquals(params.getP(), key.getParams().getP());

		// y is derived from x and the parameters, then wrapped in a SubjectPublicKeyInfo under the
		// same algorithm identifier.
		BigInteger y = new KCDSASigner().generateY(x, params);
		KCDSAPublicKeyParameter publicKey = (KCDSAPublicKeyParameter) SGAsymmetricKeyManager.toPublicKey(
				new SubjectPublicKeyInfo(Fixtures.kcdsaAlgorithm(params), new ASN1Integer(y)));
		assertEquals(y, publicKey.getY());

		try {
			// convertPrivateKeyToBytes handles only RSA here; a KCDSA key gives "unknown
			// privateKey:KCDSA".
			SGAsymmetricKeyManager.convertPrivateKeyToBytes(key);
			fail();
		} catch (SGException e) {
			assertEquals("unknown privateKey:KCDSA", e.getMessage());
		}
		try {
			// The user_ec fixture is refused by toPrivateKey with E-542.
			SGAsymmetricKeyManager.toPrivateKey(Fixtures.key("user_ec"), PASSWORD);
			fail();
		} catch (SGException e) {
			assertEquals("standard.E-542", e.getMessage());
		}
	}
}
