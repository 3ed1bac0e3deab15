package com.seltavel.javarose.example;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.service.CMSSignHandler;
import com.seltavel.javarose.service.EnvelopeHandler;
import com.seltavel.javarose.service.isp.ISP;
import com.seltavel.javarose.service.isp.ISPResult;
import com.seltavel.javarose.service.isp.ISPService;
import com.seltavel.javarose.service.pkcs.SGEnveloper;
import com.seltavel.javarose.service.pkcs.SGPKCS7;
import com.seltavel.javarose.service.pkcs.SGPKCSSigner;
import com.seltavel.javarose.service.storage.SGCertificateStorage;
import com.seltavel.javarose.standard.asn1.kisa.ucpid.PersonInfoReq;
import com.seltavel.javarose.standard.cert.SGCertificate;
import com.seltavel.javarose.util.SGRandom;
import com.seltavel.javarose.util.encoders.SGHex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * A service provider (CP) asks the UCPID server of the CA that issued a user's certificate who the
 * user is. The user signs a PersonInfoReq; the CP hands it to ISPService with its own signing and
 * key-management (KM) pairs and the CA certificates it trusts, and gets the user's PersonInfo back.
 * <p>
 * Usage: IdentityRequestExample port [pki folder, default "pki"]. Start the UCPID server stand-in
 * on the same port first.
 */
public final class IdentityRequestExample {

	static final String PASSWORD = "seltavel123";

	private IdentityRequestExample() {
	}

	/** Signs with the CP's signing certificate and key, and verifies SignedData. */
	public static class CPSignHandler implements CMSSignHandler {
		private final byte[] certificate;
		private final byte[] privateKey;

		public CPSignHandler(byte[] certificate, byte[] privateKey) {
			this.certificate = certificate;
			this.privateKey = privateKey;
		}

		public byte[] sign(byte[] data) {
			try {
				return new SGPKCSSigner().sign(data, certificate, privateKey, PASSWORD);
			} catch (SGException e) {
				throw new IllegalStateException(e);
			}
		}

		public boolean verify(byte[] signedData, byte[] content) {
			try {
				return SGPKCS7.verifySignedData(signedData);
			} catch (SGException e) {
				return false;
			}
		}

		public byte[] getCertificate() {
			return certificate;
		}
	}

	/** Opens the server's answer with the CP's KM certificate and key. */
	public static class CPEnvelopeHandler implements EnvelopeHandler {
		private final byte[] certificate;
		private final byte[] privateKey;

		public CPEnvelopeHandler(byte[] certificate, byte[] privateKey) {
			this.certificate = certificate;
			this.privateKey = privateKey;
		}

		public byte[] deenvelope(byte[] envelopedData) throws SGException {
			return new SGEnveloper().deEnvelope(envelopedData, privateKey, PASSWORD.getBytes());
		}

		public byte[] getCertificate() {
			return certificate;
		}
	}

	/** The CA certificates the CP trusts. */
	public static class CAStorage implements SGCertificateStorage {
		private final SGCertificate[] certificates;

		public CAStorage(SGCertificate... certificates) {
			this.certificates = certificates;
		}

		public void getCACertificateList(List<SGCertificate> list) {
			for (SGCertificate certificate : certificates) {
				list.add(certificate);
			}
		}
	}

	static SGCertificate certificate(Path pki, String name) throws IOException {
		return new SGCertificate(new String(Files.readAllBytes(pki.resolve(name + ".pem")), StandardCharsets.US_ASCII));
	}

	static byte[] der(Path pki, String name) throws IOException {
		return certificate(pki, name).getCertificate().getEncoded("DER");
	}

	/** The CP's ISP for the stand-in, named after the CA ("Seltavel" occurs in its issuer name). */
	public static ISP isp(Path pki, String name, int port) throws IOException, SGException {
		return new ISP(1, name, "CP0001", "127.0.0.1", port, 10000,
				new CPSignHandler(der(pki, "cp_sign"), Files.readAllBytes(pki.resolve("cp_sign.key"))),
				new CPEnvelopeHandler(der(pki, "cp_km"), Files.readAllBytes(pki.resolve("cp_km.key"))));
	}

	/** The user's part: a PersonInfoReq with a fresh nonce, signed with the user's certificate. */
	public static byte[] userRequest(Path pki, byte[] nonce) throws IOException, SGException {
		byte[] personInfoReq = new PersonInfoReq(1, nonce, "I agree to give my identity to Example CP.").getEncoded("DER");
		return new SGPKCSSigner(SGPKCSSigner.OutputType.SignedDataWithContentInfo).sign(personInfoReq,
				der(pki, "user"), Files.readAllBytes(pki.resolve("user.key")), PASSWORD);
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		Path pki = Paths.get(args.length > 1 ? args[1] : "pki");

		byte[] nonce = SGRandom.getRandom(16);
		byte[] request = userRequest(pki, nonce);

		ISPService service = new ISPService();
		service.addISP(isp(pki, "Seltavel", port));
		service.addStorage(new CAStorage(certificate(pki, "ca")));
		ISPResult result = service.request(request, "REQ-0001", null);

		System.out.println("result code     : " + result.getResultCode() + " (" + result.getResultEnumerationCode() + ")");
		System.out.println("has result      : " + result.hasResult());
		System.out.println("version         : " + result.getVersion());
		System.out.println("nonce           : " + new String(SGHex.encode(result.getUcpidNonce()))
				+ (java.util.Arrays.equals(nonce, result.getUcpidNonce()) ? " (the one sent)" : " (NOT the one sent)"));
		System.out.println("CP request no.  : " + result.getCpRequestNumber());
		System.out.println("certificate DN  : " + result.getCertDn());
		System.out.println("CP code         : " + result.getCpCode());
		System.out.println("real name       : " + result.getRealName());
		System.out.println("CI              : " + result.getCi());
		System.out.println("CI2             : " + result.getCi2());
		System.out.println("CI update       : " + result.getCiupdate());
		System.out.println("DI              : " + result.getDi());
		System.out.println("gender          : " + result.getGender());
		System.out.println("national info   : " + result.getNationalInfo());
		System.out.println("birth date      : " + result.getBirthDate());
	}
}
