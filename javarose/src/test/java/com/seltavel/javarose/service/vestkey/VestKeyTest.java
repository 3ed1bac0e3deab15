/*
 * Tests the VestKey handshake and message protection. handshake creates a server from the server
 * fixture, runs the connect and bind steps in order and stores that server in a field that the
 * tests use as the peer. exchange sends messages each way twice, so state carried from one message
 * to the next is exercised, such as the sequence number. Other tests cover cipher choice, resumed
 * and copied sessions, a tampered MAC and replayed sequence numbers, each expecting a specific
 * SGException code through assertCode.
 */
package com.seltavel.javarose.service.vestkey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seltavel.javarose.Fixtures;
import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.cipher.SGCipher;
import com.seltavel.javarose.service.vestkey.asn1.SGVKCipher;
import com.seltavel.javarose.standard.asn1.kisa.KISAObjectIdentifiers;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.junit.Test;

public class VestKeyTest {

	private static final byte[] TO_SERVER = "to the server".getBytes();
	/**
	 * At 36 bytes this message spans three 16-byte cipher blocks, so padding and multi-block
	 * handling are both exercised.
	 */
	private static final byte[] TO_CLIENT = "to the client, longer than one block".getBytes();

	private VestKeyServer server;

	/** Runs the handshake between the client and a new server. */
	private VestKeyClient handshake(VestKeyClient client) throws Exception {
		// Each call replaces the server field, so every loop iteration and test talks to the
		// server from its latest handshake.
		server = new VestKeyServer(Fixtures.der("server"), Fixtures.key("server"), Fixtures.PASSWORD.getBytes());
		client.responseConnect(server.keyInit(client.requestConnect()));
		assertTrue(client.responseBind(server.keyFinal(client.requestBind())));
		return client;
	}

	private static void exchange(VestKey client, VestKey server) throws Exception {
		assertArrayEquals(TO_SERVER, server.decrypt(client.encrypt(TO_SERVER)));
		// Sending each way twice means the second round depends on state left by the first.
		assertArrayEquals(TO_CLIENT, client.decrypt(server.encrypt(TO_CLIENT)));
		assertArrayEquals(TO_SERVER, server.decrypt(client.encrypt(TO_SERVER)));
		assertArrayEquals(TO_CLIENT, client.decrypt(server.encrypt(TO_CLIENT)));
	}

	private static void assertCode(String code, Call call) throws Exception {
		try {
			call.run();
			// fail throws an AssertionError, which the SGException catch does not take, so a call
			// that returns normally fails the test.
			fail("expected " + code);
		} catch (SGException e) {
			assertEquals(code, e.getMessage());
		}
	}

	/**
	 * Unlike Runnable, this interface lets the lambdas throw checked exceptions.
	 */
	private interface Call {
		void run() throws Exception;
	}

	@Test
	public void messagesGoBothWaysWithLeaByDefault() throws Exception {
		exchange(handshake(new VestKeyClient()), server);
		// Without a chosen cipher the handshake settles on LEA.
		assertEquals(SGCipher.Algorithm.LEA, server.getCipher().getAlgorithm());
	}

	@Test
	public void messagesGoBothWaysWithTheChosenCipher() throws Exception {
		ASN1ObjectIdentifier[] ciphers = { KISAObjectIdentifiers.id_seedCBC, KISAObjectIdentifiers.id_ariaCBC,
				NISTObjectIdentifiers.id_aes128_CBC };
		SGCipher.Algorithm[] algorithms = { SGCipher.Algorithm.SEED, SGCipher.Algorithm.ARIA, SGCipher.Algorithm.AES };
		for (int i = 0; i < ciphers.length; i++) {
			exchange(handshake(new VestKeyClient(ciphers[i])), server);
			assertEquals(algorithms[i], server.getCipher().getAlgorithm());
		}
	}

	@Test
	public void aResumedSessionExchangesMessages() throws Exception {
		VestKey established = handshake(new VestKeyClient());
		VestKeyClient client = new VestKeyClient(established);
		// The client and server are built from established sessions and exchange messages without
		// a new handshake. Starting a handshake on either of them is refused with E-671.
		VestKeyServer resumed = new VestKeyServer(server);
		exchange(client, resumed);
		assertCode("standard.E-671", () -> client.requestConnect());
		assertCode("standard.E-671", () -> resumed.keyInit(new byte[0]));
	}

	@Test
	public void aCopiedClientExchangesMessages() throws Exception {
		exchange(new VestKeyClient(handshake(new VestKeyClient(KISAObjectIdentifiers.id_seedCBC))), server);
	}

	@Test
	public void aBrokenMacIsRefused() throws Exception {
		VestKeyClient client = handshake(new VestKeyClient());
		SGVKCipher sent = SGVKCipher.getInstance(ASN1Sequence.getInstance(client.encrypt(TO_SERVER)));
		byte[] mac = sent.getMac().getBytes();
		// Flipping the lowest bit of the first MAC byte and re-encoding with every other field
		// unchanged isolates the MAC check, which fails with E-667.
		mac[0] ^= 1;
		byte[] broken = new SGVKCipher(sent.getMajorVersion(), sent.getMinorVersion(), sent.getSequence(),
				sent.getCipher(), new DERBitString(mac)).getEncoded();
		assertCode("standard.E-667", () -> server.decrypt(broken));
	}

	@Test
	public void anOlderOrRepeatedSequenceNumberIsRefused() throws Exception {
		VestKeyClient client = handshake(new VestKeyClient());
		byte[] first = client.encrypt(TO_SERVER);
		byte[] second = client.encrypt(TO_SERVER);
		// Once the second message has been accepted, both the older first message and a repeat of
		// the second are refused with E-668.
		server.decrypt(second);
		assertCode("standard.E-668", () -> server.decrypt(first));
		assertCode("standard.E-668", () -> server.decrypt(second));
	}
}
