/*
 * Exercises SGCipher over every listed algorithm, mode and padding code, against fixed known
 * answers and against the JDK's OFB. It also checks the error codes for bad IVs, bad padding,
 * unaligned input, a missing CFB size and LEA key lengths. Keys and IVs are sized from each
 * algorithm's block size, and the last test captures LEACore.main's printout.
 */
package com.seltavel.javarose.crypto.cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.util.encoders.SGHex;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class SGCipherTest {

	private static final int[] ALGORITHMS = { 2111, 2112, 2113, 2114, 2115 };
	private static final int[] MODES = { 2121, 2122, 2123, 2124, 2125 };
	private static final int[] PADDINGS = { 2130, 2131, 2132 };

	@Test
	public void everyAlgorithmModeAndPaddingRoundTrips() throws SGException {
		for (int algorithm : ALGORITHMS) {
			int blockSize = new SGCipher(algorithm).getBlockSize();
			byte[] key = new byte[blockSize];
			byte[] iv = new byte[blockSize];
			Arrays.fill(key, (byte) 7);
			Arrays.fill(iv, (byte) 9);
			for (int mode : MODES) {
				for (int padding : PADDINGS) {
					// Padding 2130 and modes 2123 and 2125 count as unpadded. With a 16-byte
					// block, mode 2121 under 2130 gets 32 bytes, while under 2131 it gets 31.
					boolean padded = padding != 2130 && mode != 2123 && mode != 2125;
					// Without padding ECB and CBC take whole blocks; CFB, OFB (both 8-bit here) and CTR take any length.
					byte[] plain = Arrays.copyOf("attack at dawn, attack at dusk!".getBytes(),
							padded || mode >= 2123 ? 31 : 2 * blockSize);
					SGCipher cipher = new SGCipher(algorithm, mode, padding, 8);
					byte[] encrypted = cipher.encrypt(plain, key, iv);
					String name = cipher.getAlgorithmName() + "/" + padding;
					assertFalse(name, Arrays.equals(plain, Arrays.copyOf(encrypted, plain.length)));
					assertArrayEquals(name, plain, cipher.decrypt(encrypted, key, iv));
					// With 31 bytes the expected length is (31/16+1)*16 = 32 for a 16-byte block
					// and (31/8+1)*8 = 32 for an 8-byte one; aligned input would gain a whole
					// block.
					if (padding == 2132 && padded) {
						assertEquals(name, (plain.length / blockSize + 1) * blockSize, encrypted.length);
					}
				}
			}
		}
	}

	@Test
	public void knownAnswers() throws Exception {
		byte[] aesKey = SGHex.decode("009e604a6e419cd6a010ed980eea3d8a");
		byte[] aesPlain = SGHex.decode("00112233445566778899aabbccddeeff");
		// Single blocks in mode 2121 with padding 2130 must equal fixed expected blocks, giving
		// fixed points for algorithms 2113 and 2114.
		assertArrayEquals(SGHex.decode("69c4e0d86a7b0430d8cdb78070b4c55a"),
				new SGCipher(2113, 2121, 2130, 0).encrypt(aesPlain, aesKey));

		byte[] leaKey = SGHex.decode("0f1e2d3c4b5a69788796a5b4c3d2e1f0");
		byte[] leaPlain = SGHex.decode("101112131415161718191a1b1c1d1e1f");
		assertArrayEquals(SGHex.decode("9fc84e3528c6c6185532c7a704648bfd"),
				new SGCipher(2114, 2121, 2130, 0).encrypt(leaPlain, leaKey));

		// CTR increments the counter between blocks: block 2 is E(IV + 1).
		byte[] zero = new byte[16];
		byte[] one = SGHex.decode("00000000000000000000000000000001");
		// With an all-zero plaintext the ciphertext is the keystream itself, so bytes 16 to 31 can
		// be compared directly with a single-block encryption of one.
		byte[] two = new SGCipher(2113, 2125, 2130, 0).encrypt(new byte[32], aesKey, zero);
		assertArrayEquals(new SGCipher(2113, 2121, 2130, 0).encrypt(one, aesKey), Arrays.copyOfRange(two, 16, 32));

		// Full-block OFB ends on a part block as the JDK's does.
		javax.crypto.Cipher ofb = javax.crypto.Cipher.getInstance("AES/OFB/NoPadding");
		ofb.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(aesKey, "AES"),
				new javax.crypto.spec.IvParameterSpec(one));
		// 13 bytes fall short of a block, so both sides use only the first 13 keystream bytes.
		assertArrayEquals(ofb.doFinal(aesPlain, 0, 13), new SGCipher(2113, 2124, 2130, 0).encrypt(Arrays.copyOf(aesPlain, 13), aesKey, one));
	}

	@Test
	public void wrongIvLengthIsRefused() throws SGException {
		for (int mode : new int[] { 2122, 2123, 2124, 2125 }) {
			try {
				// An 8-byte IV must be refused in each of modes 2122 to 2125; 2121 is left out
				// because the known answers call it without an IV.
				new SGCipher(2111, mode, 2132, 128).encrypt(new byte[16], new byte[16], new byte[8]);
				fail("mode " + mode);
			} catch (SGException e) {
				assertEquals("crypto.E-231", e.getMessage());
			}
		}
	}

	@Test
	public void badPkcs7PaddingIsRefused() throws SGException {
		byte[] key = new byte[16];
		byte[] iv = new byte[16];
		SGCipher noPadding = new SGCipher(2112, 2122, 2130, 0);
		byte[] block = new byte[16];
		block[15] = 0x05;
		// The block is encrypted without padding, so decryption under 2132 sees a last byte of 5.
		// Bytes 11 to 14 are zero instead of 5, so it refuses with E-271.
		byte[] encrypted = noPadding.encrypt(block, key, iv);
		try {
			new SGCipher(2112, 2122, 2132, 0).decrypt(encrypted, key, iv);
			fail();
		} catch (SGException e) {
			assertEquals("crypto.E-271", e.getMessage());
		}
	}

	@Test
	public void unpaddedPartialBlockAndMissingCfbBlockSizeAreRefused() {
		try {
			new SGCipher(2113, 2122, 2130, 0).encrypt(new byte[17], new byte[16], new byte[16]);
			fail();
		} catch (SGException e) {
			assertEquals("crypto.E-234", e.getMessage());
		}
		try {
			new SGCipher(2113, 2123, 2130, 0);
			fail();
		} catch (SGException e) {
			assertEquals("crypto.E-256", e.getMessage());
		}
	}

	@Test
	public void leaKeysOfAnotherLengthAreRefused() {
		for (int length : new int[] { 8, 32 }) {
			try {
				new SGCipher(2114).encrypt(new byte[16], new byte[length]);
				fail("key of " + length);
			} catch (SGException e) {
				assertEquals("crypto.E-121", e.getMessage());
			}
		}
	}

	@Test
	public void leaCoreMainEncryptsOneBlock() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// LEACore.main prints to System.out, so output is captured here; the finally restores the
		// real stream even if main throws.
		System.setOut(new PrintStream(buffer));
		try {
			LEACore.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String printed = buffer.toString();
		String plain = "48 65 6c 6c 6f 20 57 6f 72 6c 64 00 00 00 00 00 ";
		// The same hex line after the P and D(E(K,P)) headers shows decryption gave back the
		// plaintext.
		assertTrue(printed, printed.contains(" [ P ] \n" + plain));
		assertTrue(printed, printed.contains(" [ D(E(K,P)) ] \n" + plain));
		assertTrue(printed, printed.contains("RndKey[23] : "));
	}
}
