/*
 * Stand-in for a certificate authority's UCPID server. The real server belongs to the CA and
 * cannot be had here; this small replacement listens on 127.0.0.1 and does that server's work
 * with this library's own classes, so that ISPService, its tests and the README example can run.
 */
package com.seltavel.javarose.stubs;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.digests.SGDigest;
import com.seltavel.javarose.service.pkcs.SGEnveloper;
import com.seltavel.javarose.service.pkcs.SGPKCSSigner;
import com.seltavel.javarose.service.pkcs.SignedDataHelper;
import com.seltavel.javarose.standard.asn1.kisa.ucpid.ISPReqInfo;
import com.seltavel.javarose.standard.asn1.kisa.ucpid.PersonInfo;
import com.seltavel.javarose.standard.asn1.kisa.ucpid.PersonInfoReq;
import com.seltavel.javarose.standard.asn1.kisa.ucpid.UCPIDRequest;
import com.seltavel.javarose.standard.asn1.kisa.ucpid.UCPIDRequestInfo;
import com.seltavel.javarose.standard.asn1.kisa.ucpid.UCPIDResponse;
import com.seltavel.javarose.standard.asn1.kisa.ucpid.UCPIDStatus;
import com.seltavel.javarose.standard.asn1.kisa.ucpid.UCPIDStatusCode;
import com.seltavel.javarose.standard.cert.SGCertificate;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.util.encoders.Base64;

/**
 * Each request is a 4-byte big-endian length and a DER UCPIDRequest; the answer is framed the same
 * way. The server checks that the request names this CA (the SHA-1 of the CA key) and that the CA
 * issued the user's certificate, verifies the CP's SignedData over the ISPReqInfo and the user's
 * SignedData over the PersonInfoReq or UCPIDRequestInfo, builds a PersonInfo, signs it with its
 * own certificate, envelopes it to the KM certificate in the ISPReqInfo and answers OKAY. A
 * signature that fails gets badSignature, anything unreadable badRequest.
 * <p>
 * Usage: UCPIDServerStub port [pki folder, default "pki"] [key password, default "seltavel123"]
 * (the server's pair is server.pem / server.key, the CA is ca.pem).
 */
public final class UCPIDServerStub {

	private final byte[] certificate;
	private final byte[] privateKey;
	private final byte[] password;
	private final SGCertificate ca;
	private ServerSocket server;

	public UCPIDServerStub(byte[] certificate, byte[] privateKey, byte[] password, SGCertificate ca) {
		this.certificate = certificate;
		this.privateKey = privateKey;
		this.password = password;
		this.ca = ca;
	}

	/** Reads server.pem, server.key and ca.pem from the folder. */
	public static UCPIDServerStub fromFolder(Path pki, String password) throws IOException {
		return new UCPIDServerStub(pem(pki.resolve("server.pem")).getCertificate().getEncoded(ASN1Encoding.DER),
				Files.readAllBytes(pki.resolve("server.key")), password.getBytes(), pem(pki.resolve("ca.pem")));
	}

	private static SGCertificate pem(Path file) throws IOException {
		return new SGCertificate(new String(Files.readAllBytes(file), StandardCharsets.US_ASCII));
	}

	/**
	 * Listens on 127.0.0.1 and answers on a daemon thread.
	 * @param port the port, or 0 for any free one
	 * @return the port it listens on
	 */
	public int start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(this::serve, "ucpid-server-stub");
		thread.setDaemon(true);
		thread.start();
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] request = new byte[in.readInt()];
				in.readFully(request);
				byte[] response = answer(request);
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				out.writeInt(response.length);
				out.write(response);
				out.flush();
			} catch (IOException e) {
				// the socket was closed or the client went away; wait for the next one
			}
		}
	}

	private byte[] answer(byte[] request) throws IOException {
		try {
			UCPIDRequest ucpidRequest = UCPIDRequest.getInstance(request);
			SignedDataHelper cp = verified(ucpidRequest.getSignedRequest());
			if (cp == null) {
				return status(UCPIDStatusCode.badSignature, "the CP's signature does not verify");
			}
			ISPReqInfo info = ISPReqInfo.getInstance(cp.getContent());
			SignedDataHelper user = verified(info.getSignedTbs());
			if (user == null) {
				return status(UCPIDStatusCode.badSignature, "the user's signature does not verify");
			}
			SGCertificate userCert = new SGCertificate(signerCertificate(info.getSignedTbs()));
			byte[] caKeyHash = new SGDigest(SGDigest.DIGEST_SHA1).hash(ca.getPublicKey());
			if (!Arrays.equals(caKeyHash, ucpidRequest.getIssuerKeyHash().getOctets())
					|| !userCert.isValid(ca.toPublicKey())) {
				return status(UCPIDStatusCode.badRequest, "the certificate was not issued by this CA");
			}
			byte[] nonce = (info.getTbsType() == 1) ? PersonInfoReq.getInstance(user.getContent()).getUcpidNonce()
					: UCPIDRequestInfo.getInstance(user.getContent()).getUcpidNonce();

			String cpCode = ucpidRequest.getCpCode().getString();
			byte[] identity = (userCert.getVID() != null) ? userCert.getVID()
					: userCert.getSubject().getBytes(StandardCharsets.UTF_8);
			String ci = Base64.toBase64String(new SGDigest(SGDigest.DIGEST_SHA512).hash(identity));
			String di = Base64.toBase64String(new SGDigest(SGDigest.DIGEST_SHA384).hash((cpCode + ci).getBytes(StandardCharsets.UTF_8)));
			String realName = (userCert.getRealName() != null) ? userCert.getRealName() : IETFUtils.valueToString(
					X500Name.getInstance(userCert.getCertificate().getSubject()).getRDNs(BCStyle.CN)[0].getFirst().getValue());
			PersonInfo personInfo = new PersonInfo(BigInteger.ONE, nonce, info.getCpRequestNumber().getString(),
					userCert.getSubject(), cpCode, ci, null, BigInteger.ONE, di, realName, null, null, null);

			byte[] signed = new SGPKCSSigner().sign(personInfo.getEncoded(ASN1Encoding.DER), certificate, privateKey, password);
			byte[] enveloped = new SGEnveloper().envelope(signed, info.getKmCert().getEncoded(ASN1Encoding.DER));
			return new UCPIDResponse(new UCPIDStatus(UCPIDStatusCode.OKAY, null),
					new ContentInfo(PKCSObjectIdentifiers.envelopedData, ASN1Primitive.fromByteArray(enveloped)))
					.getEncoded(ASN1Encoding.DER);
		} catch (IllegalArgumentException | ClassCastException | IOException | SGException e) {
			return status(UCPIDStatusCode.badRequest, "bad request: " + e.getMessage());
		}
	}

	/** The SignedData in the ContentInfo, or null when one of its signatures does not verify. */
	private static SignedDataHelper verified(ContentInfo signed) throws IOException, SGException {
		SignedDataHelper helper = SignedDataHelper.getInstance(signed.getContent().toASN1Primitive().getEncoded());
		try {
			return helper.verifyAll() ? helper : null;
		} catch (SGException e) {
			return null;
		}
	}

	private static byte[] signerCertificate(ContentInfo signed) throws IOException {
		return SignedData.getInstance(signed.getContent()).getCertificates().getObjectAt(0).toASN1Primitive().getEncoded();
	}

	private static byte[] status(int code, String message) throws IOException {
		return new UCPIDResponse(new UCPIDStatus(new UCPIDStatusCode(code), new String[] { message }), null)
				.getEncoded(ASN1Encoding.DER);
	}

	public static void main(String[] args) throws Exception {
		Path pki = Paths.get(args.length > 1 ? args[1] : "pki");
		UCPIDServerStub stub = fromFolder(pki, args.length > 2 ? args[2] : "seltavel123");
		int port = stub.start(Integer.parseInt(args[0]));
		System.out.println("UCPID server stand-in listening on 127.0.0.1:" + port + " (Ctrl-C stops it)");
		Thread.currentThread().join();
	}
}
