/*
 * Tests writing and reading PKCS#12 files with SGPKCS12. One test builds a file with three
 * entities and reads it back. It checks the certificate, CA certificate and key lists, the local
 * key IDs, password disposal and both wrong-password behaviours. The other test reads a fixture
 * file and pairs its key with its certificate by local key ID. Passwords are given both as byte
 * arrays and as char arrays.
 */
package com.seltavel.javarose.service.pkcs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seltavel.javarose.Fixtures;
import com.seltavel.javarose.SGException;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.junit.Test;

public class SGPKCS12Test {

	private static final byte[] PASSWORD = Fixtures.PASSWORD.getBytes();

	@Test
	public void writesAndReadsKeysAndCertificates() throws Exception {
		PrivateKeyInfo pki = SGAsymmetricKeyManager.toPrivateKeyInfo(Fixtures.key("user"), PASSWORD);
		// The one-argument overload takes already encrypted bytes, so this key is stored without
		// being decrypted.
		EncryptedPrivateKeyInfo epki = SGAsymmetricKeyManager.toEncryptedPrivateKeyInfo(Fixtures.key("cp_sign"));
		SGPKCS12 writer = new SGPKCS12(Fixtures.PASSWORD);
		writer.addEntity(Fixtures.cert("user"), pki);
		// The flag decides the list the certificate lands in: true with the user and cp_sign
		// certificates gives two entries in getCertList, and false puts ca alone in getCACertList.
		// Every entity adds a key, giving three.
		writer.addEntity(Fixtures.cert("cp_sign"), epki, true);
		writer.addEntity(Fixtures.cert("ca"), epki, false);
		// build is called before getEncoded in both writers.
		writer.build();
		byte[] pfx = writer.getEncoded();
		// Kept for a check with `openssl pkcs12 -info` (password seltavel123).
		Files.write(Paths.get("target", "written.p12"), pfx);

		SGPKCS12 reader = SGPKCS12.fromPFX(pfx, Fixtures.PASSWORD.toCharArray());
		assertTrue(reader.isMacValid());
		assertEquals(2, reader.getCertList().size());
		assertEquals(1, reader.getCACertList().size());
		assertEquals(3, reader.getKeyList().size());
		assertEquals(Fixtures.cert("user").getSubject(), reader.getCertList().get(0).getCertificate().getSubject());
		assertEquals(pki, reader.getKeyList().get(0).getKey());
		// The first entity's key carries local key ID {0, 0, 0, 1}.
		assertArrayEquals(new byte[] { 0, 0, 0, 1 }, reader.getKeyList().get(0).getLocalKeyID());
		assertArrayEquals(epki.getEncoded(), reader.getKeyList().get(1).getEncryptedKey().getEncoded());
		// A key added in encrypted form reads back the same encrypted bytes, and getKey stays
		// null.
		assertNull(reader.getKeyList().get(1).getKey());

		char[] password = reader.password;
		reader.dispose();
		assertNull(reader.password);
		// Removing NUL characters leaves nothing, so dispose has overwritten every character of
		// the old password array as well as nulling the field.
		assertEquals(0, new String(password).replace("\0", "").length());

		try {
			// With an encrypted safe present, a wrong password fails with "failed to decrypt
			// SafeBag" instead of reading on.
			SGPKCS12.fromPFX(pfx, "wrong".getBytes());
			fail("the encrypted safe opened");
		} catch (SGException e) {
			assertEquals("failed to decrypt SafeBag", e.getMessage());
		}

		// Without encrypted safes a wrong password still reads the file, with an invalid MAC.
		SGPKCS12 plain = new SGPKCS12(PASSWORD);
		// Only an encrypted key and a CA certificate are added, so there is nothing for the
		// password to decrypt and only the MAC check tells the passwords apart.
		plain.addEntity(Fixtures.cert("cp_sign"), epki, false);
		plain.build();
		assertFalse(SGPKCS12.fromPFX(plain.getEncoded(), "wrong".toCharArray()).isMacValid());
		assertTrue(SGPKCS12.fromPFX(plain.getEncoded(), PASSWORD).isMacValid());
	}

	@Test
	public void readsAnOpensslFile() throws Exception {
		SGPKCS12 p12 = SGPKCS12.fromPFX(Fixtures.read("user.p12"), PASSWORD);
		assertTrue(p12.isMacValid());
		assertEquals(Fixtures.cert("user").getSerial(), p12.getCertList().get(0).getCertificate().getSerial());
		assertEquals(Fixtures.cert("ca").getSubject(), p12.getCACertList().get(0).getCertificate().getSubject());
		EncryptedPrivateKeyInfo key = p12.getKeyList().get(0).getEncryptedKey();
		assertNotNull(key);
		// The fixture's certificate and key are paired through equal local key IDs.
		assertArrayEquals(p12.getCertList().get(0).getLocalKeyID(), p12.getKeyList().get(0).getLocalKeyID());
	}
}
