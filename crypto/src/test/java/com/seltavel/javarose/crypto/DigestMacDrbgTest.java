/*
 * JUnit checks of the digest, HMAC and DRBG wrappers against each other and against fixed vectors.
 * Digests looked up by numeric id and by name must agree, NULL passes data through, and an unknown
 * name fails with crypto.E-101. HMAC is checked whole, truncated and incremental, and two DRBG
 * variants must reproduce fixed outputs and then refuse reuse.
 */
package com.seltavel.javarose.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.digests.SGDigest;
import com.seltavel.javarose.crypto.drbg.SGDRBG;
import com.seltavel.javarose.crypto.mac.SGMac;
import com.seltavel.javarose.crypto.params.KeyParameter;
import com.seltavel.javarose.util.encoders.SGHex;

import java.util.Arrays;

import org.junit.Test;

public class DigestMacDrbgTest {

	@Test
	public void digestsByIdAndByNameAgree() throws SGException {
		String[] names = { "MD2", "MD4", "MD5", "SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512" };
		int[] sizes = { 16, 16, 16, 20, 28, 32, 48, 64 };
		byte[] abc = "abc".getBytes();
		for (int i = 0; i < names.length; i++) {
			// Ids follow 2210 + 10 * i, so MD2 is 2210 and SHA-256 (i = 5) is 2260, the id used
			// later in this class. Names are passed lowercase, so lookup by name must accept them.
			SGDigest byId = new SGDigest(2210 + 10 * i);
			SGDigest byName = new SGDigest(names[i].toLowerCase(), true);
			assertEquals(names[i], byId.getAlgorithmName());
			assertEquals(2210 + 10 * i, byName.getAlgorithm());
			assertEquals(sizes[i], byId.hash(abc).length);
			assertArrayEquals(names[i], byId.hash(abc), byName.hash(abc));
		}
		assertArrayEquals(SGHex.decode("a9993e364706816aba3e25717850c26c9cd0d89d"), new SGDigest(2240).hash(abc));

		// Feeding abc as two bytes and then one must give the same digest as hashing it in one
		// call.
		SGDigest sha256 = new SGDigest(2260, true);
		sha256.update(abc, 0, 2);
		sha256.update((byte) 'c');
		byte[] out = new byte[sha256.getDigestSize()];
		sha256.doFinal(out, 0);
		assertArrayEquals(sha256.hash(abc), out);
	}

	@Test
	public void nullDigestPassesInputThrough() throws SGException {
		byte[] data = "no hash here".getBytes();
		// Id 2209 and the name NULL both return the input bytes unchanged.
		assertArrayEquals(data, new SGDigest(2209).hash(data));
		assertArrayEquals(data, new SGDigest("NULL", true).hash(data));
	}

	@Test
	public void unknownDigestIsRefused() {
		try {
			new SGDigest("SHA-3", true);
			fail();
		} catch (SGException e) {
			assertEquals("crypto.E-101", e.getMessage());
		}
	}

	@Test
	public void hmacFullTruncatedAndIncremental() throws SGException {
		// RFC 4231 test case 2
		byte[] key = "Jefe".getBytes();
		byte[] data = "what do ya want for nothing?".getBytes();
		byte[] expected = SGHex.decode("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843");
		// One SGMac instance serves all three checks because mac() re-initialises with the key on
		// each call.
		SGMac mac = new SGMac(2311, new SGDigest(2260));
		assertArrayEquals(expected, mac.mac(key, data, 0));
		// outLen 16 keeps the first 16 of the 32 HMAC-SHA-256 bytes, while 0 returns all 32.
		assertArrayEquals(Arrays.copyOf(expected, 16), mac.mac(key, data, 16));

		mac.init(new KeyParameter(key));
		mac.update(data, 0, 10);
		mac.update(data, 10, data.length - 10);
		byte[] out = new byte[mac.getMacSize()];
		mac.doFinal(out, 0);
		assertArrayEquals(expected, out);
	}

	@Test
	public void drbgReproducesVectorsAndZeroizesEntropy() throws SGException {
		// 2250 is SHA-224 in the id table above.
		SGDigest digest = new SGDigest(2250);
		SGDRBG hash = new SGDRBG(2411, digest);
		hash.setEntropy(new String[] { "f61a3448fe66b8fd0360f10be92ac8c1adc0e5b213c893c5",
				"003f06760e0a989bbe983f5340423ec5c8fdc1d59a15e780", "5adb73c1230585d9ed1e809b5c8468ee5d4c61d317f194be" });
		assertArrayEquals(SGHex.decode("ada9c4e9ee89bff5ec600ac5319e63bb5cba9519eec7c9a3debf9890"),
				hash.getRandom("1fcf010ebb76e3157ba1fa5e", null, true, new String[2], null, 224));

		SGDRBG hmac = new SGDRBG(2412, digest);
		hmac.setEntropy(new String[] { "a4efdc881f5cb9d2e7949dad4135476ab94a4886c19a9059",
				"c8a7f49cf15e8b245984879ec9f45771e36fd857f3afc28e", "16e25e63c01232275636a2a07dd0790da442ff72b9c1f330" });
		assertArrayEquals(SGHex.decode("a5d410d93ded77ce33fb0ddd2f77a4e8680b641c5a65329c32b7dde2"),
				hmac.getRandom("f4fb8b1312f055cbec020c32", null, true, new String[2], null, 224));

		// A second request with no new setEntropy must fail with crypto.E-132, so entropy set once
		// is not reused.
		try {
			hmac.getRandom("f4fb8b1312f055cbec020c32", null, true, new String[2], null, 224);
			fail("entropy was zeroized");
		} catch (SGException e) {
			assertEquals("crypto.E-132", e.getMessage());
		}
	}
}
