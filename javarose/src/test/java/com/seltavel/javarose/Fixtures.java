/*
 * Test helpers that load certificates and encrypted keys from the pki directory beside the project
 * and build extra test material in memory. read resolves file names against the working directory,
 * and cert, der, key and privateKey add parsing on top of it. PASSWORD is the shared key password.
 * kcdsaParameters and kcdsaAlgorithm produce KCDSA domain parameters and their
 * AlgorithmIdentifier. issue creates a certificate for any given public key, signed with the ca
 * fixture's key.
 */
package com.seltavel.javarose;

import com.seltavel.javarose.crypto.asymmetric.SGSigner;
import com.seltavel.javarose.crypto.digests.SGDigest;
import com.seltavel.javarose.crypto.params.KCDSAParameters;
import com.seltavel.javarose.crypto.params.SGRSASignerParameter;
import com.seltavel.javarose.service.pkcs.SGAsymmetricKeyManager;
import com.seltavel.javarose.standard.asn1.kisa.KISAObjectIdentifiers;
import com.seltavel.javarose.standard.cert.SGCertificate;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

/**
 * The test PKI in ../pki (made by pki/make.sh) and certificates for keys openssl cannot make.
 */
public final class Fixtures {

	/**
	 * Password used with the encrypted fixture keys, both in privateKey and by tests that decrypt
	 * keys directly.
	 */
	public static final String PASSWORD = "seltavel123";

	private Fixtures() {
	}

	public static byte[] read(String name) throws IOException {
		// The path is relative to the current working directory, so tests must run from a
		// directory that has pki as a sibling.
		return Files.readAllBytes(Paths.get("..", "pki", name));
	}

	public static SGCertificate cert(String name) throws IOException {
		// The .pem file is read as US-ASCII text and handed to SGCertificate as a string.
		return new SGCertificate(new String(read(name + ".pem"), StandardCharsets.US_ASCII));
	}

	/** DER of a certificate in ../pki */
	public static byte[] der(String name) throws IOException {
		return cert(name).getCertificate().getEncoded(ASN1Encoding.DER);
	}

	/** The encrypted PKCS#8 key of a certificate in ../pki */
	public static byte[] key(String name) throws IOException {
		return read(name + ".key");
	}

	public static PrivateKey privateKey(String name) throws Exception {
		// getBytes uses the platform charset, which gives the same bytes here because the password
		// is plain ASCII.
		return SGAsymmetricKeyManager.toPrivateKey(key(name), PASSWORD.getBytes());
	}

	/** KCDSA domain parameters (2048-bit p, 224-bit q) taken from the JDK's DSA parameters. */
	public static KCDSAParameters kcdsaParameters() throws Exception {
		// The JDK DSA generator is used only to get a p, q, g group; the generated key pair is
		// discarded after its parameters are read.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
		generator.initialize(2048);
		DSAParams dsa = ((DSAPrivateKey) generator.generateKeyPair().getPrivate()).getParams();
		return new KCDSAParameters(dsa.getP(), dsa.getQ(), dsa.getG());
	}

	/** The KCDSA AlgorithmIdentifier (kcdsa1 with p, q, g) of the given parameters. */
	public static AlgorithmIdentifier kcdsaAlgorithm(KCDSAParameters params) {
		// p, q and g are encoded in that order as a SEQUENCE of INTEGERs, which becomes the
		// algorithm parameters.
		ASN1EncodableVector pqg = new ASN1EncodableVector();
		pqg.add(new ASN1Integer(params.getP()));
		pqg.add(new ASN1Integer(params.getQ()));
		pqg.add(new ASN1Integer(params.getG()));
		return new AlgorithmIdentifier(KISAObjectIdentifiers.kcdsa1, new DERSequence(pqg));
	}

	/** A certificate for the given public key, issued and signed (sha256WithRSA) by the test CA. */
	public static SGCertificate issue(SubjectPublicKeyInfo publicKey, String commonName, long serial) throws Exception {
		// The new certificate takes the CA's subject as its issuer and the CA's validity period,
		// so it is valid exactly when the CA is.
		SGCertificate ca = cert("ca");
		V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
		AlgorithmIdentifier sha256WithRSA = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption,
				org.bouncycastle.asn1.DERNull.INSTANCE);
		tbs.setSerialNumber(new ASN1Integer(BigInteger.valueOf(serial)));
		tbs.setSignature(sha256WithRSA);
		tbs.setIssuer(ca.getCertificate().getSubject());
		tbs.setStartDate(new Time(ca.getStartDate()));
		tbs.setEndDate(new Time(ca.getEndDate()));
		// commonName is spliced into the DN string, so it must not contain characters that are
		// special in DN syntax.
		tbs.setSubject(new X500Name("C=KR,O=Seltavel,CN=" + commonName));
		tbs.setSubjectPublicKeyInfo(publicKey);
		TBSCertificate tbsCertificate = tbs.generateTBSCertificate();

		// The signer must produce a signature that matches the sha256WithRSA identifier written
		// into both the TBS and the outer structure, because verifiers check against that
		// identifier.
		SGSigner signer = new SGSigner(new SGRSASignerParameter(new SGDigest(2260), 2752));
		// The signature covers the DER encoding of the TBS certificate, as X.509 requires.
		byte[] signature = signer.sign(privateKey("ca"), tbsCertificate.getEncoded(ASN1Encoding.DER));
		// The outer Certificate SEQUENCE is assembled by hand: the TBS, then the signature
		// algorithm, then the signature as a BIT STRING.
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(tbsCertificate);
		v.add(sha256WithRSA);
		v.add(new DERBitString(signature));
		return new SGCertificate(new DERSequence(v).getEncoded(ASN1Encoding.DER));
	}
}
