/*
 * Runs ISPService end to end against UCPIDServerStub, loaded from the shared pki folder and
 * started once on a free port for the whole class. Each test builds a service through the service
 * helper, which registers the given ISPs in order plus the CA certificate storage. It then sends a
 * user-signed request built by IdentityRequestExample. The tests cover a successful lookup and its
 * listener events, a second request format, server selection by name and by default, a failure
 * status from the server and a connection that cannot be made.
 */
package com.seltavel.javarose.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.service.isp.DataListener;
import com.seltavel.javarose.service.isp.ISP;
import com.seltavel.javarose.service.isp.ISPResult;
import com.seltavel.javarose.service.isp.ISPService;
import com.seltavel.javarose.service.isp.UCPIDStatusCode;
import com.seltavel.javarose.service.pkcs.SGPKCSSigner;
import com.seltavel.javarose.stubs.UCPIDServerStub;

import java.io.IOException;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.util.encoders.Base64;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ISPServiceTest {

	private static final Path PKI = Paths.get("..", "pki");
	private static final byte[] NONCE = "0123456789abcdef".getBytes();
	private static UCPIDServerStub server;
	private static int port;

	@BeforeClass
	public static void startServer() throws IOException {
		server = UCPIDServerStub.fromFolder(PKI, IdentityRequestExample.PASSWORD);
		// Port 0 asks the stub to bind any free port; the returned port is what every reachable
		// ISP in the tests points at.
		port = server.start(0);
	}

	@AfterClass
	public static void stopServer() throws IOException {
		server.stop();
	}

	private static ISPService service(ISP... isps) throws SGException, IOException {
		ISPService service = new ISPService();
		for (ISP isp : isps) {
			service.addISP(isp);
		}
		service.addStorage(new IdentityRequestExample.CAStorage(IdentityRequestExample.certificate(PKI, "ca")));
		return service;
	}

	@Test
	public void requestGivesThePersonInfoAndReportsEachStage() throws Exception {
		final List<String> events = new ArrayList<String>();
		final List<Long> ids = new ArrayList<Long>();
		ISPService service = service(IdentityRequestExample.isp(PKI, "Seltavel", port));
		// The listener records each callback's event name and request id, so the order of stages
		// and the id they share can be asserted afterwards.
		service.setDataListener(new DataListener() {
			void on(String event, long id) {
				events.add(event);
				ids.add(id);
			}
			public void onRequest(long id, byte[] req, String cpreqno, String cpcode) { on("request", id); }
			public void onSelect(long id, String issuer, BigInteger serial, ISP ap) { on("select " + ap.getName(), id); }
			public void onDeenvelope(long id, byte[] encrypted) { on("deenvelope", id); }
			public void onConnect(long id, String ip, int p) { on("connect " + ip, id); }
			public void onSend(long id, byte[] signed) { on("send", id); }
			public void onRecv(long id, byte[] resp) { on("recv", id); }
			public void onClose(long id) { on("close", id); }
		});

		ISPResult result = service.request(IdentityRequestExample.userRequest(PKI, NONCE), "REQ-1", null);
		assertTrue(result.hasResult());
		assertEquals(UCPIDStatusCode.okay, result.getResultEnumerationCode());
		// 128 here and 32 below match bit 0 and bit 2 of a BIT STRING's first byte (0x80 and
		// 0x20), the bit numbers UCPIDStatusCode gives okay and badSignature.
		assertEquals(128, result.getResultCode());
		assertNull(result.getResultMessage());
		assertEquals(BigInteger.ONE, result.getVersion());
		assertArrayEquals(NONCE, result.getUcpidNonce());
		assertEquals("REQ-1", result.getCpRequestNumber());
		assertEquals(IdentityRequestExample.certificate(PKI, "user").getSubject(), result.getCertDn());
		assertEquals("CP0001", result.getCpCode());
		assertEquals("홍길동", result.getRealName());
		// CI and DI are checked by length only; the second request below shows how they react to
		// the CP code.
		assertEquals(88, result.getCi().length());
		assertNull(result.getCi2());
		assertEquals(BigInteger.ONE, result.getCiupdate());
		assertEquals(64, result.getDi().length());
		assertEquals(-1, result.getGender());
		assertEquals(-1, result.getNationalInfo());
		assertNull(result.getBirthDate());
		// The server answer is deenveloped only after the connection closes, and every event
		// carries one request id.
		assertEquals("[request, select Seltavel, connect 127.0.0.1, send, recv, close, deenvelope]", events.toString());
		assertEquals(1, new java.util.HashSet<Long>(ids).size());

		// The same request as Base64 text, with another CP code: same CI, another DI.
		ISPResult again = service.request(Base64.toBase64String(IdentityRequestExample.userRequest(PKI, NONCE)), "REQ-2", "CP0002");
		assertEquals("CP0002", again.getCpCode());
		assertEquals(result.getCi(), again.getCi());
		assertFalse(result.getDi().equals(again.getDi()));
	}

	@Test
	public void aUcpidRequestInfoIsAcceptedToo() throws Exception {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new ASN1Integer(1));
		v.add(new DERUTF8String("I agree."));
		// 0xf8 with 3 unused bits leaves five bits, 11111, in the BIT STRING.
		v.add(new DERBitString(new byte[] { (byte) 0xf8 }, 3));
		v.add(new DEROctetString(NONCE));
		// This SEQUENCE of INTEGER, UTF8String, BIT STRING and OCTET STRING nonce is a request
		// structure other than PersonInfoReq, signed the same way.
		byte[] signed = new SGPKCSSigner(SGPKCSSigner.OutputType.SignedDataWithContentInfo).sign(new DERSequence(v).getEncoded(),
				IdentityRequestExample.der(PKI, "user"), Files.readAllBytes(PKI.resolve("user.key")), IdentityRequestExample.PASSWORD);
		ISPResult result = service(IdentityRequestExample.isp(PKI, "Seltavel", port)).request(signed, "REQ-3", null);
		assertTrue(result.hasResult());
		assertArrayEquals(NONCE, result.getUcpidNonce());
	}

	@Test
	public void theServerIsChosenByNameThenByDefault() throws Exception {
		ISP unreachable = IdentityRequestExample.isp(PKI, "Seltavel", 1);
		ISP byName = IdentityRequestExample.isp(PKI, "seltavel root", port);
		byte[] request = IdentityRequestExample.userRequest(PKI, NONCE);
		// Success requires byName, the only ISP on the stub's port, to be picked over the later
		// Seltavel entry and the unmatched other.
		assertTrue(service(IdentityRequestExample.isp(PKI, "other", 1), byName, unreachable).request(request, "R", null).hasResult());

		ISP fallback = IdentityRequestExample.isp(PKI, "other", port);
		// No name matches, so the request only succeeds if the ISP marked default is used.
		fallback.setDefault();
		assertTrue(service(IdentityRequestExample.isp(PKI, "another", 1), fallback).request(request, "R", null).hasResult());

		try {
			// With neither a matching name nor a default, the service gives up with a server.E-690
			// message.
			service(IdentityRequestExample.isp(PKI, "other", port)).request(request, "R", null);
			fail();
		} catch (SGException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("server.E-690: "));
		}
	}

	@Test
	public void aFailureStatusComesBackWithItsCodes() throws Exception {
		ContentInfo ci = ContentInfo.getInstance(IdentityRequestExample.userRequest(PKI, NONCE));
		SignedData sd = SignedData.getInstance(ci.getContent());
		// The content is swapped for a PersonInfoReq saying changed while the original SignerInfos
		// and certificates are kept. The user's signature therefore no longer matches its content;
		// the CRL field is left null.
		SignedData changed = new SignedData(sd.getVersion(), sd.getDigestAlgorithms(),
				new ContentInfo(PKCSObjectIdentifiers.data, new DEROctetString(
						new com.seltavel.javarose.standard.asn1.kisa.ucpid.PersonInfoReq(1, NONCE, "changed").getEncoded())),
				sd.getCertificates(), null, sd.getSignerInfos());
		byte[] request = new ContentInfo(PKCSObjectIdentifiers.signedData, changed).getEncoded();

		ISPResult result = service(IdentityRequestExample.isp(PKI, "Seltavel", port)).request(request, "R", null);
		assertFalse(result.hasResult());
		assertEquals(UCPIDStatusCode.badSignature, result.getResultEnumerationCode());
		assertEquals(32, result.getResultCode());
		assertEquals("the user's signature does not verify", result.getResultMessage()[0]);
		assertNull(result.getCi());
	}

	@Test
	public void aPortWhereNothingListensEndsInE700() throws Exception {
		int closed;
		// Opening and closing a ServerSocket on port 0 yields a port number on which nothing is
		// left listening.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		try {
			service(IdentityRequestExample.isp(PKI, "Seltavel", closed)).request(IdentityRequestExample.userRequest(PKI, NONCE), "R", null);
			fail();
		} catch (SGException e) {
			assertEquals("service.E-700", e.getMessage());
		}
	}
}
