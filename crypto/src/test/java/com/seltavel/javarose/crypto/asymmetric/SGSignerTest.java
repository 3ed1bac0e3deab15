/*
 * Signs and verifies through SGSigner with RSA, KCDSA and ECDSA parameters, checking each time
 * that a signature over DATA verifies and fails on OTHER. Where the JDK has a matching verifier,
 * the jca helper gives it DATA so the same bytes are checked by a second implementation. RSA keys
 * come from SGAsymmetricCipherTest's static fields, KCDSA borrows a JDK DSA key's domain
 * parameters, and ECDSA uses a fixed secp256r1 scalar.
 */
package com.seltavel.javarose.crypto.asymmetric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.digests.SGDigest;
import com.seltavel.javarose.crypto.params.ECDSASignerParameters;
import com.seltavel.javarose.crypto.params.ECDomainParameters;
import com.seltavel.javarose.crypto.params.ECPrivateKeyParameters;
import com.seltavel.javarose.crypto.params.ECPublicKeyParameters;
import com.seltavel.javarose.crypto.params.KCDSAParameters;
import com.seltavel.javarose.crypto.params.KCDSAPrivateKeyParameter;
import com.seltavel.javarose.crypto.params.KCDSAPublicKeyParameter;
import com.seltavel.javarose.crypto.params.KCDSASignerParameters;
import com.seltavel.javarose.crypto.params.SGRSASignerParameter;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.sec.SECObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.junit.Test;

public class SGSignerTest {

	private static final byte[] DATA = "signed data".getBytes();
	private static final byte[] OTHER = "other data".getBytes();

	/**
	 * Returns a JDK verifier initialised with the key and already fed DATA, so callers pass only
	 * the signature.
	 */
	private static Signature jca(String name, PublicKey key) throws Exception {
		Signature signature = Signature.getInstance(name);
		signature.initVerify(key);
		signature.update(DATA);
		return signature;
	}

	@Test
	public void rsaPssAndV15SignAndVerify() throws Exception {
		// Called directly because that class's @BeforeClass does not run for this class; it also
		// replaces the shared static key pair.
		SGAsymmetricCipherTest.generateKey();
		PublicKey jcaKey = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
				SGAsymmetricCipherTest.publicKey.getModulus(), SGAsymmetricCipherTest.publicKey.getPublicExponent()));

		SGSigner v15 = new SGSigner(new SGRSASignerParameter(new SGDigest(2260), 2752));
		byte[] signature = v15.sign(SGAsymmetricCipherTest.privateKey, DATA);
		assertTrue(v15.verify(SGAsymmetricCipherTest.publicKey, DATA, signature));
		assertFalse(v15.verify(SGAsymmetricCipherTest.publicKey, OTHER, signature));
		assertTrue(jca("SHA256withRSA", jcaKey).verify(signature));

		SGSigner pss = new SGSigner(2710, new SGRSASignerParameter(new SGDigest(2260), 2751));
		signature = pss.sign(SGAsymmetricCipherTest.privateKey, DATA);
		assertTrue(pss.verify(SGAsymmetricCipherTest.publicKey, DATA, signature));
		assertFalse(pss.verify(SGAsymmetricCipherTest.publicKey, OTHER, signature));
		Signature jcaPss = Signature.getInstance("RSASSA-PSS");
		// The JDK verifier is pinned to SHA-256, MGF1 with SHA-256, a 32-byte salt and trailer
		// field 1. The signer must produce exactly these PSS parameters for the check to pass.
		jcaPss.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
		jcaPss.initVerify(jcaKey);
		jcaPss.update(DATA);
		assertTrue(jcaPss.verify(signature));

		// No digest given: the RFC 4055 default, SHA-1.
		SGRSASignerParameter noDigest = new SGRSASignerParameter();
		noDigest.setSignType(2752);
		signature = new SGSigner(noDigest).sign(SGAsymmetricCipherTest.privateKey, DATA);
		assertTrue(jca("SHA1withRSA", jcaKey).verify(signature));
	}

	@Test
	public void kcdsaSignsAndVerifies() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
		generator.initialize(2048);
		// Only p, q and g of a fresh DSA key are kept, as KCDSA domain parameters; the JDK's
		// private value is discarded.
		DSAParams dsa = ((DSAPrivateKey) generator.generateKeyPair().getPrivate()).getParams();
		KCDSAParameters params = new KCDSAParameters(dsa.getP(), dsa.getQ(), dsa.getG());
		BigInteger x = new BigInteger("123456789abcdef0123456789abcdef", 16);
		KCDSAPrivateKeyParameter privateKey = new KCDSAPrivateKeyParameter(x, params);
		// y comes from the fixed x through generateY under the same parameters, so the two keys
		// form a pair.
		KCDSAPublicKeyParameter publicKey = new KCDSAPublicKeyParameter(new KCDSASigner().generateY(x, params), params);

		// A preset KKEY and KSEED make K, and so the signature, repeatable.
		KCDSASignerParameters fixed = new KCDSASignerParameters(new SGDigest(2250), BigInteger.valueOf(5), BigInteger.valueOf(7));
		SGSigner signer = new SGSigner(2711, fixed);
		byte[] signature = signer.sign(privateKey, DATA);
		assertArrayEquals(signature, new SGSigner(2711, fixed).sign(privateKey, DATA));
		assertTrue(signer.verify(publicKey, DATA, signature));
		assertFalse(signer.verify(publicKey, OTHER, signature));

		// About one r in 256 begins with a zero byte; such a signature verifies too.
		SGSigner random = new SGSigner(2711, new KCDSASignerParameters(new SGDigest(2250), null, null));
		do {
			signature = random.sign(privateKey, DATA);
		} while (DERBitString.getInstance(ASN1Sequence.getInstance(signature).getObjectAt(0)).getBytes()[0] != 0);
		assertTrue(random.verify(publicKey, DATA, signature));
	}

	@Test
	public void ecdsaSignsAndVerifies() throws Exception {
		// The curve's domain parameters are read from the DER encoding of the secp256r1 object
		// identifier.
		ECDomainParameters params = ECDomainParameters.fromBytes(SECObjectIdentifiers.secp256r1.getEncoded());
		BigInteger d = new BigInteger("c9afa9d845ba75166b5c215767b1d6934e50c3db36e89b127b8a622b120f6721", 16);
		// d is wrapped in a SEC1 ECPrivateKey with a 256-bit order length and DER-encoded for
		// fromByteArray.
		org.bouncycastle.asn1.sec.ECPrivateKey der = new org.bouncycastle.asn1.sec.ECPrivateKey(256, d);
		ECPrivateKeyParameters privateKey = ECPrivateKeyParameters.fromByteArray(der.getEncoded(), params);
		// The public point is G·d in uncompressed form, matching the private scalar.
		ECPublicKeyParameters publicKey = ECPublicKeyParameters.fromByteArray(
				params.getG().multiply(d).getEncoded(false), params);

		SGSigner signer = new SGSigner(2712, new ECDSASignerParameters(new SGDigest(2260), null));
		byte[] signature = signer.sign(privateKey, DATA);
		assertTrue(signer.verify(publicKey, DATA, signature));
		assertFalse(signer.verify(publicKey, OTHER, signature));

		// The raw point is wrapped in a SubjectPublicKeyInfo naming id-ecPublicKey and the
		// secp256r1 curve, the X.509 form the JDK EC KeyFactory reads. This lets the JDK's
		// SHA256withECDSA verifier check the signature bytes.
		byte[] spki = new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey,
				SECObjectIdentifiers.secp256r1), publicKey.getEncoded()).getEncoded(ASN1Encoding.DER);
		assertTrue(jca("SHA256withECDSA", KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(spki)))
				.verify(signature));
	}

	@Test(expected = SGException.class)
	public void unknownSignerIsRefused() throws SGException {
		// The constructor itself must throw for 2713; no sign call is needed.
		new SGSigner(2713, new KCDSASignerParameters());
	}
}
