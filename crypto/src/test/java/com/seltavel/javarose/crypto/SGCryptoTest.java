/*
 * Confirms the module is in normal state after its self-test. It then forces the private static
 * state field to STATE_ERROR by reflection and expects an existing SGCipher to report an invalid
 * state and refuse encryption with crypto.E-002.
 */
package com.seltavel.javarose.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.cipher.SGCipher;

import java.lang.reflect.Field;

import org.junit.Test;

public class SGCryptoTest {

	@Test
	public void selfTestPassesAndAFailedModuleRefusesCiphers() throws Exception {
		// The self-test runs SGCipher, which checks the state while the test is still running.
		assertEquals(SGCrypto.STATE_NORMAL, SGCrypto.getOperationMode());
		SGCipher cipher = new SGCipher();
		assertTrue(cipher.isValidState());

		Field state = SGCrypto.class.getDeclaredField("state");
		state.setAccessible(true);
		state.setInt(null, SGCrypto.STATE_ERROR);
		try {
			assertFalse(cipher.isValidState());
			cipher.encrypt(new byte[16], new byte[16]);
			fail();
		} catch (SGException e) {
			assertEquals("crypto.E-002", e.getMessage());
		} finally {
			// Restores the shared static state even after a failed assertion, so later tests in
			// the same JVM still see a working module.
			state.setInt(null, SGCrypto.STATE_NORMAL);
		}
	}
}
