/*
 * Checks round trips through PublicKeyHelper and PrivateKeyHelper using fixture keys. The
 * public-key test converts RSA and EC SubjectPublicKeyInfo values to key objects and back, then
 * shows that a KCDSA key can be read but not written. The private-key test checks three things: an
 * RSA key has no VID random, an EC key keeps a supplied random through encoding and parsing, and a
 * key from Fixtures.privateKey is rejected when converted to PrivateKeyInfo.
 */
package com.seltavel.javarose.service.pkcs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seltavel.javarose.Fixtures;
import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.asymmetric.KCDSASigner;
import com.seltavel.javarose.crypto.params.ECPrivateKeyParameters;
import com.seltavel.javarose.crypto.params.ECPublicKeyParameters;
import com.seltavel.javarose.crypto.params.KCDSAParameters;
import com.seltavel.javarose.crypto.params.KCDSAPublicKeyParameter;
import com.seltavel.javarose.crypto.params.SGRSAPrivateKeyParameter;

import java.math.BigInteger;
import java.security.PublicKey;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.junit.Test;

public class KeyHelperTest {

	/**
	 * Decrypts a fixture key with the shared password into its PKCS#8 structure.
	 */
	private static PrivateKeyInfo privateKeyInfo(String name) throws Exception {
		return SGAsymmetricKeyManager.toPrivateKeyInfo(Fixtures.key(name), Fixtures.PASSWORD.getBytes());
	}

	@Test
	public void publicKeysToAndFromSubjectPublicKeyInfo() throws Exception {
		for (String name : new String[] { "user", "user_ec" }) {
			SubjectPublicKeyInfo spki = Fixtures.cert(name).getCertificate().getSubjectPublicKeyInfo();
			PublicKey key = new PublicKeyHelper(spki).getPublicKey();
			SubjectPublicKeyInfo back = new PublicKeyHelper(key).toSubjectPublicKeyInfo();
			// Only the algorithm OID and the key bits are compared, not the algorithm parameters.
			assertEquals(spki.getAlgorithm().getAlgorithm(), back.getAlgorithm().getAlgorithm());
			assertEquals(spki.getPublicKeyData(), back.getPublicKeyData());
		}
		assertTrue(new PublicKeyHelper(Fixtures.cert("user_ec").getCertificate().getSubjectPublicKeyInfo())
				.getPublicKey() instanceof ECPublicKeyParameters);

		KCDSAParameters params = Fixtures.kcdsaParameters();
		// A fixed private value of ten gives a reproducible public y for the generated parameters.
		BigInteger y = new KCDSASigner().generateY(BigInteger.TEN, params);
		KCDSAPublicKeyParameter kcdsa = (KCDSAPublicKeyParameter) new PublicKeyHelper(
				new SubjectPublicKeyInfo(Fixtures.kcdsaAlgorithm(params), new ASN1Integer(y))).getPublicKey();
		assertEquals(y, kcdsa.getY());
		// Reading a KCDSA key is supported, but writing it back is expected to fail with exactly
		// this message.
		try {
			new PublicKeyHelper(kcdsa).toSubjectPublicKeyInfo();
			fail();
		} catch (SGException e) {
			assertEquals("unsupported key algorithm:KCDSA", e.getMessage());
		}
	}

	@Test
	public void privateKeysToAndFromPrivateKeyInfoKeepTheVidRandom() throws Exception {
		PrivateKeyHelper rsa = new PrivateKeyHelper(privateKeyInfo("user"));
		// The RSA fixture carries no VID random, so the getter returns null.
		assertNull(rsa.getVIDRandom());
		assertEquals(((SGRSAPrivateKeyParameter) Fixtures.privateKey("user")).getPrivateExponent(),
				((SGRSAPrivateKeyParameter) rsa.getPrivateKey()).getPrivateExponent());

		ECPrivateKeyParameters ec = (ECPrivateKeyParameters) new PrivateKeyHelper(privateKeyInfo("user_ec")).getPrivateKey();
		byte[] random = { 1, 2, 3, 4, 5, 6, 7, 8 };
		PrivateKeyInfo withRandom = new PrivateKeyHelper(ec, random).toPrivateKeyInfo();
		// Encoding and then reparsing checks that the random survives serialization, not just the
		// in-memory object.
		PrivateKeyHelper back = new PrivateKeyHelper(PrivateKeyInfo.getInstance(withRandom.getEncoded()));
		assertArrayEquals(random, back.getVIDRandom());
		assertEquals(ec.getD(), ((ECPrivateKeyParameters) back.getPrivateKey()).getD());
		// The written algorithm identifier must equal the one in the original fixture key.
		assertEquals(privateKeyInfo("user_ec").getPrivateKeyAlgorithm(), withRandom.getPrivateKeyAlgorithm());

		// An RSA key object obtained from Fixtures.privateKey is expected to be rejected by
		// toPrivateKeyInfo with exactly this message.
		try {
			new PrivateKeyHelper(Fixtures.privateKey("user")).toPrivateKeyInfo();
			fail();
		} catch (SGException e) {
			assertEquals("unsupported algorithmName:RSA", e.getMessage());
		}
	}
}
