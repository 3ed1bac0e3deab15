/*
 * Tests SignedDataHelper, which builds CMS SignedData from content or a supplied digest, one or
 * more signers and an option map, and then parses and verifies it. The sign helper follows the
 * usual order: setContent, addSigner, then generateSignedData with the wrap flag. Tests cover each
 * signing option with and without ContentInfo wrapping, the signer info fields, altered content
 * and missing certificates, and a KCDSA signer. They also cover signatures where a DigestInfo or
 * digest value replaces the content, including a detached signature that gains a second signer.
 */
package com.seltavel.javarose.service.pkcs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seltavel.javarose.Fixtures;
import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.asymmetric.KCDSASigner;
import com.seltavel.javarose.crypto.params.KCDSAParameters;
import com.seltavel.javarose.crypto.params.KCDSAPrivateKeyParameter;
import com.seltavel.javarose.service.pkcs.SignedDataHelper.SignedDataOptions;
import com.seltavel.javarose.standard.cert.SGCertificate;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.junit.Test;

public class SignedDataHelperTest {

	private static final byte[] CONTENT = "signed content".getBytes();

	/**
	 * Arguments alternate key, value. An odd count throws ArrayIndexOutOfBoundsException, and
	 * since Hashtable rejects null values, presence-only options take "".
	 */
	private static Map<SignedDataOptions, Object> options(Object... pairs) {
		Map<SignedDataOptions, Object> options = new Hashtable<SignedDataOptions, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			options.put((SignedDataOptions) pairs[i], pairs[i + 1]);
		}
		return options;
	}

	private static byte[] sign(PrivateKey key, SGCertificate cert, Map<SignedDataOptions, Object> options, boolean wrap)
			throws Exception {
		SignedDataHelper helper = new SignedDataHelper();
		helper.setContent(CONTENT);
		helper.addSigner(key, cert, options);
		return helper.generateSignedData(wrap);
	}

	@Test
	public void rsaSignaturesWithEachOptionVerify() throws Exception {
		PrivateKey key = Fixtures.privateKey("user");
		SGCertificate cert = Fixtures.cert("user");
		// The instant has no milliseconds, so it still compares equal if the signing time is
		// stored to whole seconds.
		Date time = new Date(1700000000000L);
		// The cases are the defaults, SHA-1, SHA-256 with RSA-PSS, and an explicit signing time.
		Object[][] cases = { {}, { SignedDataOptions.digestAlgorithm, "SHA-1" },
				{ SignedDataOptions.digestAlgorithm, "SHA-256", SignedDataOptions.withRSAPSS, "" },
				{ SignedDataOptions.signingTime, time } };
		for (Object[] c : cases) {
			Map<SignedDataOptions, Object> o = options(c);
			// Every case embeds the signer certificate; without certificates verifyAll fails with
			// E-525, as a later test shows.
			o.put(SignedDataOptions.addCertificate, "");
			// getInstance(byte[]) parses both the bare SignedData and the ContentInfo-wrapped
			// form.
			for (boolean wrap : new boolean[] { false, true }) {
				byte[] signed = sign(key, cert, o, wrap);
				SignedDataHelper parsed = SignedDataHelper.getInstance(signed);
				assertArrayEquals(CONTENT, parsed.getContent());
				assertTrue(o.toString(), parsed.verifyAll());
				assertTrue(parsed.verifyAll(new SignedDataValidationParameters()));
				assertEquals(1, parsed.getSignerInfoSize());
			}
		}

		SignerInfoHelper info = SignedDataHelper.getInstance(sign(key, cert,
				options(SignedDataOptions.signingTime, time, SignedDataOptions.addCertificate, ""), false)).getSignerInfo(0);
		// The issuer and serial 2 are those of the user fixture certificate.
		assertEquals("C=KR,O=Seltavel,OU=Test CA,CN=Seltavel Root CA", info.getIssuer());
		assertEquals(BigInteger.valueOf(2), info.getSerialNumber());
		assertEquals(time, info.getSigningTime());
		// With no digest option the messageDigest attribute equals SHA-256 of the content.
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(CONTENT), info.getMessageDigest());
	}

	@Test
	public void changedContentDoesNotVerify() throws Exception {
		byte[] signed = sign(Fixtures.privateKey("user"), Fixtures.cert("user"),
				options(SignedDataOptions.addCertificate, ""), false);
		SignedData sd = SignedData.getInstance(signed);
		// This signer has no signed attributes, so altered content only makes verifyAll return
		// false.
		SignedData changed = new SignedData(sd.getVersion(), sd.getDigestAlgorithms(),
				new ContentInfo(sd.getContentInfo().getContentType(), new DEROctetString("changed".getBytes())),
				sd.getCertificates(), null, sd.getSignerInfos());
		assertFalse(SignedDataHelper.getInstance(changed).verifyAll());

		byte[] withTime = sign(Fixtures.privateKey("user"), Fixtures.cert("user"),
				options(SignedDataOptions.addCertificate, "", SignedDataOptions.signingTime, ""), false);
		sd = SignedData.getInstance(withTime);
		// With signingTime set the signer has signed attributes whose message digest no longer
		// matches the content. verifyAll then throws E-534 instead of returning false.
		changed = new SignedData(sd.getVersion(), sd.getDigestAlgorithms(),
				new ContentInfo(sd.getContentInfo().getContentType(), new DEROctetString("changed".getBytes())),
				sd.getCertificates(), null, sd.getSignerInfos());
		try {
			SignedDataHelper.getInstance(changed).verifyAll();
			fail();
		} catch (SGException e) {
			assertEquals("standard.E-534", e.getMessage());
		}
	}

	@Test
	public void aSignedDataWithoutCertificatesFindsNoSigner() throws Exception {
		SignedData sd = SignedData.getInstance(sign(Fixtures.privateKey("user"), Fixtures.cert("user"), options(), false));
		// Dropping the certificates leaves verifyAll no certificate for the signer, which gives
		// E-525.
		SignedData noCertificates = new SignedData(sd.getVersion(), sd.getDigestAlgorithms(), sd.getContentInfo(), null,
				null, sd.getSignerInfos());
		try {
			SignedDataHelper.getInstance(noCertificates).verifyAll();
			fail();
		} catch (SGException e) {
			assertEquals("standard.E-525", e.getMessage());
		}
	}

	@Test
	public void kcdsaKeySigns() throws Exception {
		KCDSAParameters params = Fixtures.kcdsaParameters();
		BigInteger x = new BigInteger("33445566778899aabbccdd", 16);
		BigInteger y = new KCDSASigner().generateY(x, params);
		// The certificate is issued over the derived y, so the KCDSA signature verifies against
		// it.
		SGCertificate cert = Fixtures.issue(new SubjectPublicKeyInfo(Fixtures.kcdsaAlgorithm(params), new ASN1Integer(y)),
				"kcdsa signer", 102);
		// SHA-256 is at least as long as the 224-bit q that KCDSA truncates to.
		byte[] signed = sign(new KCDSAPrivateKeyParameter(x, params), cert, options(SignedDataOptions.addCertificate, ""), true);
		assertTrue(SignedDataHelper.getInstance(signed).verifyAll());
	}

	@Test
	public void digestInfoAndDigestValueStandInForTheContent() throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(CONTENT);
		byte[] digestInfo = new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE), hash)
				.getEncoded();

		SignedDataHelper signer = new SignedDataHelper();
		// A DigestInfo takes the place of the content, so the output has no content, and the
		// verifier must be given the hash.
		signer.setDigestInfo(digestInfo);
		signer.addSigner(Fixtures.privateKey("user"), Fixtures.cert("user"), options(SignedDataOptions.addCertificate, ""));
		byte[] signed = signer.generateSignedData(false);
		assertNull(SignedData.getInstance(signed).getContentInfo().getContent());

		SignedDataHelper verifier = SignedDataHelper.getInstance(SignedData.getInstance(signed));
		verifier.setDigestValue(hash);
		assertTrue(verifier.verifyAll());

		// A detached signature with signed attributes, checked against the digest alone.
		byte[] detached = sign(Fixtures.privateKey("user"), Fixtures.cert("user"), options(SignedDataOptions.addCertificate,
				"", SignedDataOptions.detachContent, "", SignedDataOptions.signingTime, ""), false);
		// Re-encoding through ASN1Sequence shows that the helper also parses the bytes after a
		// round trip through another encoder.
		verifier = SignedDataHelper.getInstance(ASN1Sequence.getInstance(detached).getEncoded());
		assertNull(verifier.getContent());
		verifier.setDigestValue(hash);
		assertTrue(verifier.verifyAll());
		verifier = SignedDataHelper.getInstance(detached);
		// A different hash fails the messageDigest attribute check with E-534.
		verifier.setDigestValue(MessageDigest.getInstance("SHA-256").digest("other".getBytes()));
		try {
			verifier.verifyAll();
			fail();
		} catch (SGException e) {
			assertEquals("standard.E-534", e.getMessage());
		}
		// A second signer over the digest value alone, without signed attributes.
		SignedDataHelper cosigner = SignedDataHelper.getInstance(detached);
		cosigner.setDigestValue(hash);
		cosigner.addSigner(Fixtures.privateKey("user"), Fixtures.cert("user"), options(SignedDataOptions.addCertificate, ""));
		verifier = SignedDataHelper.getInstance(cosigner.generateSignedData(false));
		verifier.setDigestValue(hash);
		assertEquals(2, verifier.getSignerInfoSize());
		assertTrue(verifier.verifyAll());
		SignedDataValidationParameters skip = new SignedDataValidationParameters();
		// With content digest validation disabled, verify runs on the detached signature without
		// any digest value having been set.
		skip.setDisableContentDigestValidation(true);
		assertNotNull(SignedDataHelper.getInstance(detached).verify(skip));
	}
}
