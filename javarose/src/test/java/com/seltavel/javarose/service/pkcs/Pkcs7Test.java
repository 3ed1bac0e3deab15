/*
 * Exercises PKCS#7 signing, enveloping and the PKCS signer wrapper against certificates and keys
 * loaded through Fixtures. Signed data is made from three key forms: plain key bytes, a JCA
 * PrivateKey, and a PrivateKey with an option map. Each result must verify as an object, as bare
 * DER and wrapped in a ContentInfo. Enveloped data is opened through the static SGPKCS7 calls,
 * through SGEnveloper (including wrong-password and wrong-key failures) and through
 * EnvelopedDataHelper with one and two recipients. The last test splices another content's signer
 * infos into a SignedData and expects verification to fail.
 */
package com.seltavel.javarose.service.pkcs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seltavel.javarose.Fixtures;
import com.seltavel.javarose.SGException;
import com.seltavel.javarose.service.pkcs.SGPKCS7.SGPKCS7Options;
import com.seltavel.javarose.service.pkcs.SGPKCSSigner.OutputType;
import com.seltavel.javarose.standard.cert.SGSimpleCertificateSet;

import java.security.PrivateKey;
import java.util.Hashtable;
import java.util.Map;

import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.junit.Test;

public class Pkcs7Test {

	private static final byte[] DATA = "pkcs7 data".getBytes();
	private static final byte[] PASSWORD = Fixtures.PASSWORD.getBytes();

	@Test
	public void signedDataInEveryFormVerifies() throws Exception {
		byte[] cert = Fixtures.der("user");
		PrivateKey key = Fixtures.privateKey("user");
		Map<SGPKCS7Options, String> options = new Hashtable<SGPKCS7Options, String>();
		// Hashtable rejects null values, so options that only need to be present are given an
		// empty string.
		options.put(SGPKCS7Options.AddCertificate, "");
		options.put(SGPKCS7Options.UsePKCS9TimeStamp, "");
		// The first signing turns the encrypted fixture key into plain key bytes with the
		// password. The second passes the JCA key directly, and the third uses the option map in
		// place of the boolean flag.
		SignedData[] signed = {
				SGPKCS7.signedData(DATA, cert, SGAsymmetricKeyManager.toBytesPrivateKey(Fixtures.key("user"), PASSWORD), true),
				SGPKCS7.signedData(DATA, cert, key, true), SGPKCS7.signedData(DATA, cert, key, options) };
		for (SignedData sd : signed) {
			// Every SignedData is checked three ways, so verifySignedData has to accept the
			// object, its bare DER and the DER wrapped in a signedData ContentInfo.
			assertTrue(SGPKCS7.verifySignedData(sd));
			assertTrue(SGPKCS7.verifySignedData(sd.getEncoded()));
			assertTrue(SGPKCS7.verifySignedData(new ContentInfo(PKCSObjectIdentifiers.signedData, sd).getEncoded()));
		}
	}

	@Test
	public void envelopedDataOpensWithTheRecipientKey() throws Exception {
		EnvelopedData ed = SGPKCS7.envelopedData(DATA, Fixtures.der("cp_km"));
		byte[] kmKey = SGAsymmetricKeyManager.toBytesPrivateKey(Fixtures.key("cp_km"), PASSWORD);
		// Encoding and re-parsing means the decryptor works on a structure read back from bytes
		// rather than on the object just built.
		assertArrayEquals(DATA, SGPKCS7.deEnvelopedData(EnvelopedData.getInstance(ed.getEncoded()), kmKey));

		SGEnveloper enveloper = new SGEnveloper();
		byte[] enveloped = enveloper.envelope(DATA, Fixtures.der("cp_km"));
		assertArrayEquals(DATA, enveloper.deEnvelope(enveloped, Fixtures.key("cp_km"), PASSWORD));
		try {
			// With the right key but the wrong password, the failure comes from key decryption,
			// with this exact message.
			enveloper.deEnvelope(enveloped, Fixtures.key("cp_km"), "wrong".getBytes());
			fail();
		} catch (SGException e) {
			assertEquals("standard.E-516: bad password for private key", e.getMessage());
		}
		try {
			// The user key decrypts fine with the correct password but is not the recipient's, so
			// the error comes from the crypto layer; only the code prefix is checked.
			enveloper.deEnvelope(enveloped, Fixtures.key("user"), PASSWORD);
			fail("another key opened the envelope");
		} catch (SGException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("crypto.E-"));
		}
		EnvelopedDataHelper helper = new EnvelopedDataHelper(DATA);
		helper.addRecipient(Fixtures.cert("cp_km"), EnvelopedDataHelper.EnvelopeAlgorithm.RSA);
		helper.encryptData(null, null);
		// Passing true yields a CMS ContentInfo of type envelopedData, while false at the second
		// helper is parsed directly as EnvelopedData.
		assertEquals(CMSObjectIdentifiers.envelopedData,
				org.bouncycastle.asn1.cms.ContentInfo.getInstance(helper.getEnvelopedData(true)).getContentType());

		// With two recipients each one's key opens the envelope.
		helper = new EnvelopedDataHelper(DATA);
		helper.addRecipient(Fixtures.cert("cp_km"), EnvelopedDataHelper.EnvelopeAlgorithm.RSA);
		helper.addRecipient(Fixtures.cert("user"), EnvelopedDataHelper.EnvelopeAlgorithm.RSA);
		helper.encryptData(null, null);
		EnvelopedData both = EnvelopedData.getInstance(helper.getEnvelopedData(false));
		for (String name : new String[] { "cp_km", "user" }) {
			// The recipient name is the assertion message, so a failure shows which recipient's
			// key could not open the envelope.
			assertArrayEquals(name, DATA, SGPKCS7.deEnvelopedData(both, SGAsymmetricKeyManager.toBytesPrivateKey(Fixtures.key(name), PASSWORD)));
		}
	}

	@Test
	public void pkcsSignerSignsInBothOutputTypes() throws Exception {
		byte[] cert = Fixtures.der("user");
		byte[] key = Fixtures.key("user");
		byte[] bare = new SGPKCSSigner().sign(DATA, cert, key, Fixtures.PASSWORD);
		assertTrue(new SGPKCSSigner().verifySignedData(bare));

		byte[] wrapped = new SGPKCSSigner(OutputType.SignedDataWithContentInfo).sign(DATA, cert, key, PASSWORD);
		assertEquals(PKCSObjectIdentifiers.signedData, ContentInfo.getInstance(wrapped).getContentType());
		assertTrue(SGPKCS7.verifySignedData(wrapped));

		byte[] fromSet = new SGPKCSSigner().sign(DATA,
				new SGSimpleCertificateSet(Fixtures.cert("user"), null, key, null), PASSWORD, null);
		assertTrue(new SGPKCSSigner().verifySignedData(fromSet));

		SignedData sd = SignedData.getInstance(bare);
		SignedData other = SignedData.getInstance(new SGPKCSSigner().sign("other".getBytes(), cert, key, PASSWORD));
		SignedData swapped = new SignedData(sd.getVersion(), sd.getDigestAlgorithms(), sd.getContentInfo(),
				sd.getCertificates(), null, other.getSignerInfos());
		assertFalse(SGPKCS7.verifySignedData(swapped));
	}
}
