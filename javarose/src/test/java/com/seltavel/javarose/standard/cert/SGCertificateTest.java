/*
 * Exercises SGCertificate against fixture certificates loaded through Fixtures, comparing a user
 * certificate with the CA certificate that issued it. One test reads every field and extension,
 * then round-trips the certificate through PEM and DER. Another checks issuer-signature
 * verification with the right and the wrong key. The last checks that toPublicKey returns the
 * parameter type that matches the key algorithm, including a KCDSA certificate issued during the
 * test.
 */
package com.seltavel.javarose.standard.cert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.seltavel.javarose.Fixtures;
import com.seltavel.javarose.crypto.asymmetric.KCDSASigner;
import com.seltavel.javarose.crypto.params.ECPublicKeyParameters;
import com.seltavel.javarose.crypto.params.KCDSAParameters;
import com.seltavel.javarose.crypto.params.KCDSAPublicKeyParameter;
import com.seltavel.javarose.crypto.params.SGRSAPublicKeyParameter;
import com.seltavel.javarose.util.encoders.SGHex;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.junit.Test;

public class SGCertificateTest {

	@Test
	public void readsEveryFieldOfTheUserCertificate() throws Exception {
		SGCertificate ca = Fixtures.cert("ca");
		SGCertificate user = Fixtures.cert("user");

		assertEquals(3, user.getVersion());
		assertEquals(BigInteger.valueOf(2), user.getSerial());
		assertEquals("1.2.840.113549.1.1.11", user.getSignatureAlgorithm());
		assertEquals("cn=Seltavel Root CA,ou=Test CA,o=Seltavel,c=KR", user.getIssuer());
		// The no-argument form yields lower-case attribute names and the boolean form upper-case
		// ones, over the same issuer name.
		assertEquals("CN=Seltavel Root CA,OU=Test CA,O=Seltavel,C=KR", user.getIssuer(true));
		assertEquals("cn=홍길동()0001,ou=people,o=Seltavel,c=KR", user.getSubject());
		assertEquals(ca.getSubject(), user.getIssuer());
		assertTrue(user.getStartDate().before(user.getEndDate()));
		assertEquals("1.2.840.113549.1.1.1", user.getPublicKeyAlgorithm());
		// The encoded form of the converted key must match the raw public key bytes the
		// certificate reports.
		assertArrayEquals(user.toPublicKey().getEncoded(), user.getPublicKey());
		assertTrue(user.toPublicKey() instanceof SGRSAPublicKeyParameter);

		// Links the chain: the user's authority key identifier must equal the CA's subject key
		// identifier.
		assertArrayEquals(ca.getSubjectKeyIdentifier(), user.getAuthorityKeyIdentifier());
		assertEquals(20, user.getSubjectKeyIdentifier().length);
		assertEquals("CN=Seltavel Root CA,OU=Test CA,O=Seltavel,C=KR", user.getAuthorityCertIssuer());
		assertEquals(BigInteger.ONE, user.getAuthorityCertSerialNumber());
		// 0xc0 sets only the two highest bits of the first key-usage byte.
		assertArrayEquals(new byte[] { (byte) 0xc0 }, user.getKeyUsage());
		assertEquals("1.2.410.200004.5.2.1.2", user.getPolicyIdentifier());
		assertEquals("http://ca.example.kr/crl/ca.crl", user.getCRLDistPoint());
		assertTrue(user.getCRLDPInfos() != null);
		// A certificate without CRL distribution points gives null, not an empty result.
		assertNull(ca.getCRLDPInfos());
		assertEquals("http://ca.example.kr/ocsp", user.getOCSPUrl());
		assertFalse(user.isCA());
		assertTrue(ca.isCA());

		assertEquals("홍길동", user.getRealName());
		assertEquals("2.16.840.1.101.3.4.2.1", user.getVIDAlgorithm());
		assertArrayEquals(SGHex.decode("817b3ef6f641d833464e27c59b67e315ef897c1b59ded19bf7f342c5f0d4fb62"), user.getVID());
		// Only the user certificate carries a real name and VID; the CA gives null for both.
		assertNull(ca.getRealName());
		assertNull(ca.getVID());

		// The PEM output, parsed again, must re-encode to exactly the fixture's DER bytes, so no
		// field is lost or reordered.
		String pem = user.getCertificateToPEM();
		assertTrue(pem.startsWith("-----BEGIN CERTIFICATE-----"));
		SGCertificate again = new SGCertificate(pem);
		byte[] der = again.getCertificate().getEncoded(ASN1Encoding.DER);
		assertArrayEquals(Fixtures.der("user"), der);
		assertEquals(user.getSubject(), new SGCertificate(ASN1Sequence.getInstance(der)).getSubject());
		assertEquals(BigInteger.valueOf(2), user.toJcaCertificate().getSerialNumber());
		assertEquals("SGCertificate[subject:" + user.getSubject() + ", serial:2]", user.toString());
	}

	@Test
	public void isValidChecksTheIssuerSignature() throws Exception {
		SGCertificate ca = Fixtures.cert("ca");
		assertTrue(Fixtures.cert("user").isValid(ca.toPublicKey()));
		assertTrue(Fixtures.cert("user_sha1").isValid(ca.toPublicKey()));
		// A key from an unrelated certificate must fail for both signature digests, not just one.
		assertFalse(Fixtures.cert("user").isValid(Fixtures.cert("cp_sign").toPublicKey()));
		assertFalse(Fixtures.cert("user_sha1").isValid(Fixtures.cert("cp_sign").toPublicKey()));
	}

	@Test
	public void toPublicKeyReadsEcAndKcdsaKeys() throws Exception {
		assertTrue(Fixtures.cert("user_ec").toPublicKey() instanceof ECPublicKeyParameters);

		KCDSAParameters params = Fixtures.kcdsaParameters();
		// Derives the public value y from a fixed private value, so the key read back can be
		// compared exactly.
		BigInteger y = new KCDSASigner().generateY(BigInteger.valueOf(0x1234567), params);
		SGCertificate cert = Fixtures.issue(
				new SubjectPublicKeyInfo(Fixtures.kcdsaAlgorithm(params), new ASN1Integer(y)), "kcdsa user", 100);

		// The cast only succeeds if toPublicKey dispatches on the KCDSA algorithm identifier and
		// keeps its domain parameters.
		KCDSAPublicKeyParameter key = (KCDSAPublicKeyParameter) cert.toPublicKey();
		assertEquals(y, key.getY());
		assertEquals(params.getG(), key.getParams().getG());
	}
}
