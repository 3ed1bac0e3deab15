/*
 * Tests RSA signing and encryption in SGPKCS1, where the certificate passed in chooses the scheme.
 * Signatures for three fixture certificates are verified by SGPKCS1 and, for two of them, by the
 * JCA Signature with the named algorithm. Encryption is checked for an rsaEncryption certificate
 * against JCA PKCS#1 v1.5. It is also checked for a certificate issued over the same key with the
 * id-RSAES-OAEP algorithm, against JCA OAEP with SHA-1.
 */
package com.seltavel.javarose.service.pkcs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seltavel.javarose.Fixtures;
import com.seltavel.javarose.standard.cert.SGCertificate;

import java.security.KeyFactory;
import java.security.Signature;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.junit.Test;

public class SGPKCS1Test {

	private static final byte[] PASSWORD = Fixtures.PASSWORD.getBytes();
	private static final byte[] DATA = "challenge".getBytes();
	private final SGPKCS1 pkcs1 = new SGPKCS1();

	@Test
	public void theCertificateSignatureAlgorithmPicksTheScheme() throws Exception {
		String[] certs = { "user", "user_sha1", "user_pss" };
		// This array runs parallel to certs; null for user_pss skips the JCA cross-check.
		String[] jca = { "SHA256withRSA", "SHA1withRSA", null };
		for (int i = 0; i < certs.length; i++) {
			byte[] cert = Fixtures.der(certs[i]);
			byte[] signature = pkcs1.sign(DATA, cert, Fixtures.key(certs[i]), PASSWORD);
			assertTrue(certs[i], pkcs1.verify(DATA, signature, cert));
			// The same signature over different data must be rejected.
			assertFalse(certs[i], pkcs1.verify("other".getBytes(), signature, cert));
			if (jca[i] != null) {
				Signature verifier = Signature.getInstance(jca[i]);
				verifier.initVerify(Fixtures.cert(certs[i]).toJcaCertificate().getPublicKey());
				verifier.update(DATA);
				assertTrue(certs[i], verifier.verify(signature));
			}
		}
	}

	@Test
	public void encryptsWithV15ForRsaEncryptionAndOaepForOaepKeys() throws Exception {
		byte[] cert = Fixtures.der("user");
		byte[] encrypted = pkcs1.encrypt(DATA, cert);
		assertArrayEquals(DATA, pkcs1.decrypt(encrypted, cert, Fixtures.key("user"), PASSWORD));
		javax.crypto.Cipher v15 = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
		v15.init(javax.crypto.Cipher.ENCRYPT_MODE, Fixtures.cert("user").toJcaCertificate().getPublicKey());
		// Ciphertext produced by the JCA's v1.5 padding must also decrypt, so SGPKCS1 reads
		// standard v1.5 ciphertext.
		assertArrayEquals(DATA, pkcs1.decrypt(v15.doFinal(DATA), cert, Fixtures.key("user"), PASSWORD));

		// The user's key, certified as an id-RSAES-OAEP key
		SubjectPublicKeyInfo rsa = Fixtures.cert("user").getCertificate().getSubjectPublicKeyInfo();
		// The user's public key bits are reissued under the OAEP algorithm identifier, so the same
		// private key decrypts both forms.
		SGCertificate oaep = Fixtures.issue(new SubjectPublicKeyInfo(
				new AlgorithmIdentifier(PKCSObjectIdentifiers.id_RSAES_OAEP), rsa.getPublicKeyData().getBytes()),
				"oaep user", 101);
		byte[] oaepCert = oaep.getCertificate().getEncoded(ASN1Encoding.DER);
		encrypted = pkcs1.encrypt(DATA, oaepCert);
		assertArrayEquals(DATA, pkcs1.decrypt(encrypted, oaepCert, Fixtures.key("user"), PASSWORD));
		javax.crypto.Cipher jcaOaep = javax.crypto.Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
		// The JCA side gets the private key from the decrypted PrivateKeyInfo DER through
		// PKCS8EncodedKeySpec.
		jcaOaep.init(javax.crypto.Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(
				new java.security.spec.PKCS8EncodedKeySpec(SGAsymmetricKeyManager.toPrivateKeyInfo(Fixtures.key("user"), PASSWORD).getEncoded())));
		assertArrayEquals(DATA, jcaOaep.doFinal(encrypted));
		// RSA ciphertext is as long as the modulus, so 256 bytes means the fixture key has a
		// 2048-bit modulus.
		assertEquals(256, encrypted.length);
	}
}
