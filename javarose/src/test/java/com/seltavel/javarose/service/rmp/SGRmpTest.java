/*
 * Tests the RMP exchange between SGRmpClient and SGRmpServer. The client requests a connection,
 * the server initializes, the client processes the reply and requests a bind, the server finalizes
 * and the client reads the bind response. A successful bind leaves both sides with the same
 * 16-byte session key. A bind signed with a key that does not match the client certificate gets
 * status 1 and no encrypted key, and both sides' session keys stay null. The server is an instance
 * field, so JUnit gives each test a fresh one.
 */
package com.seltavel.javarose.service.rmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seltavel.javarose.Fixtures;
import com.seltavel.javarose.SGException;
import com.seltavel.javarose.standard.asn1.rmp.SGBindResp;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.junit.Test;

public class SGRmpTest {

	private final SGRmpServer server = new SGRmpServer();

	/** Runs the exchange up to the server's bind response. */
	private byte[] bind(SGRmpClient client) throws Exception {
		// The calls must run in this order, since each step consumes the other side's previous
		// output.
		client.responseConnect(server.initialize(client.requestConnect()));
		return server.finalize(client.reqBind());
	}

	@Test
	public void clientAndServerAgreeOnTheSessionKey() throws Exception {
		SGRmpClient client = new SGRmpClient(Fixtures.der("user"), Fixtures.key("user"), Fixtures.PASSWORD);
		assertTrue(client.respBind(bind(client)));
		assertEquals(16, server.getSessionKey().length);
		assertArrayEquals(server.getSessionKey(), client.getSessionKey());
	}

	@Test
	public void aBindSignedWithAnotherKeyIsRefused() throws Exception {
		// The certificate belongs to user but the signing key is cp_sign's, so the server cannot
		// verify the bind.
		SGRmpClient client = new SGRmpClient(Fixtures.der("user"), Fixtures.key("cp_sign"), Fixtures.PASSWORD);
		byte[] response = bind(client);
		SGBindResp bindResp = SGBindResp.getInstance(ASN1Sequence.getInstance(response));
		// The refusal shows as status 1 with no encrypted key value.
		assertEquals(1, bindResp.getStatus().getValue().intValue());
		assertNull(bindResp.getEncKeyValue());
		assertFalse(client.respBind(response));
		assertNull(server.getSessionKey());
		assertNull(client.getSessionKey());
	}

	@Test
	public void aBindResponseThatIsNoSequenceIsRefused() throws Exception {
		SGRmpClient client = new SGRmpClient(Fixtures.der("user"), Fixtures.key("user"), Fixtures.PASSWORD);
		try {
			// A DER OCTET STRING where a SEQUENCE is expected makes respBind throw E-653.
			client.respBind(new DEROctetString(new byte[1]).getEncoded());
			fail();
		} catch (SGException e) {
			assertEquals("standard.E-653", e.getMessage());
		}
	}
}
