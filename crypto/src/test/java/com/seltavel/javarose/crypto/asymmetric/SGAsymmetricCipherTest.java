/*
 * Round-trips RSA encryption through SGAsymmetricCipher for two encoding types and checks that
 * malformed ciphertexts are refused with type-specific error codes. A 2048-bit key pair from the
 * JDK generator is built once and kept in static fields, which SGSignerTest also reuses. Each test
 * builds its cipher through the cipher helper from an encType and an optional digest.
 */
package com.seltavel.javarose.crypto.asymmetric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.digests.SGDigest;
import com.seltavel.javarose.crypto.params.SGRSACipherParameter;
import com.seltavel.javarose.crypto.params.SGRSAPrivateKeyParameter;
import com.seltavel.javarose.crypto.params.SGRSAPublicKeyParameter;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class SGAsymmetricCipherTest {

	static SGRSAPrivateKeyParameter privateKey;
	static SGRSAPublicKeyParameter publicKey;

	@BeforeClass
	public static void generateKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		RSAPrivateCrtKey k = (RSAPrivateCrtKey) generator.generateKeyPair().getPrivate();
		privateKey = new SGRSAPrivateKeyParameter(k.getModulus(), k.getPrivateExponent(), k.getPublicExponent(),
				k.getPrimeP(), k.getPrimeQ());
		publicKey = new SGRSAPublicKeyParameter(k.getModulus(), k.getPublicExponent());
	}

	static SGAsymmetricCipher cipher(int encType, SGDigest digest) throws SGException {
		SGRSACipherParameter param = new SGRSACipherParameter();
		param.setEncType(encType);
		param.setDigest(digest);
		return new SGAsymmetricCipher(param);
	}

	@Test
	public void oaepAndV15RoundTrip() throws SGException {
		byte[] message = "session key 0123".getBytes();
		for (int encType : new int[] { 2651, 2652 }) {
			SGAsymmetricCipher c = cipher(encType, new SGDigest(2260));
			byte[] encrypted = c.encrypt(publicKey, message);
			// A 2048-bit modulus gives 256-byte ciphertexts, whatever the message length.
			assertEquals(256, encrypted.length);
			assertArrayEquals(message, c.decrypt(privateKey, encrypted));
		}
	}

	@Test
	public void oaepWithoutDigestUsesSha1() throws SGException {
		byte[] message = "default digest".getBytes();
		// Encrypting with a null digest and decrypting with an explicit SGDigest(2240) only
		// round-trips if the null default picks that same digest.
		byte[] encrypted = cipher(2651, null).encrypt(publicKey, message);
		assertArrayEquals(message, cipher(2651, new SGDigest(2240)).decrypt(privateKey, encrypted));
	}

	@Test
	public void wrongLengthAndBrokenPaddingAreRefused() throws SGException {
		byte[] encrypted = cipher(2652, null).encrypt(publicKey, "x".getBytes());
		// One byte short of the 256-byte modulus length.
		byte[] shortened = Arrays.copyOf(encrypted, 255);
		// 00 01 ff .. : neither an OAEP block nor a v1.5 encryption block (which starts 00 02)
		byte[] block = new byte[256];
		Arrays.fill(block, (byte) 0xff);
		block[0] = 0;
		block[1] = 1;
		// With byte 0 zero and byte 1 equal to 1, m is below 2^2033 and so under any 2048-bit
		// modulus. Raw modPow therefore gives a ciphertext that decrypts back to exactly this
		// block.
		BigInteger m = new BigInteger(1, block);
		byte[] broken = m.modPow(publicKey.getPublicExponent(), publicKey.getModulus()).toByteArray();
		// toByteArray can prepend a zero sign byte; keeping the last 256 bytes leaves a
		// modulus-length ciphertext.
		broken = Arrays.copyOfRange(broken, broken.length - 256, broken.length);

		// Each row holds an encType, the error code it must raise and which of the two inputs to
		// decrypt.
		String[][] cases = { { "2651", "crypto.E-023", "short" }, { "2652", "crypto.E-032", "short" },
				{ "2651", "crypto.E-026", "broken" }, { "2652", "crypto.E-033", "broken" } };
		for (String[] c : cases) {
			try {
				cipher(Integer.parseInt(c[0]), null).decrypt(privateKey, c[2].equals("short") ? shortened : broken);
				fail(c[0] + " " + c[2]);
			} catch (SGException e) {
				assertEquals(c[1], e.getMessage());
			}
		}
	}
}
