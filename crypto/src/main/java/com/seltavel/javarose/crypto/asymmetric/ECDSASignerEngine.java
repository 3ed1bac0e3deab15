/*
 * Signs and verifies with BouncyCastle's ECDSASigner and stores signatures as DER through
 * DSAHelper. The message is first hashed with the digest from the stored parameters, unless that
 * digest is DIGEST_NULL. init must run before sign or verify, because both read those parameters.
 * When the parameters carry a K value, signing passes it in through CustomRandom, so the signer
 * draws those bytes in place of fresh random ones.
 */
package com.seltavel.javarose.crypto.asymmetric;

import com.seltavel.javarose.SGException;
import org.bouncycastle.crypto.CipherParameters;
import com.seltavel.javarose.crypto.digests.SGDigest;
import com.seltavel.javarose.crypto.params.ECDSASignerParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import com.seltavel.javarose.crypto.params.SignerParameters;
import org.bouncycastle.crypto.signers.ECDSASigner;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

class ECDSASignerEngine implements SignerEngine {

	ECDSASignerParameters signParams = null;

	public ECDSASignerEngine() {
	}

	public String getAlgorithmName() {
		return "ECDSA";
	}

	public void init(SignerParameters param) throws SGException {

		signParams = (ECDSASignerParameters) param;

	}
	

	// Returns a fixed value instead of random bytes when one is supplied
	class CustomRandom extends SecureRandom {
		byte[] value = null;
		
		public CustomRandom() {
			super();
		}

		public CustomRandom(byte[]value) {
			super();
			this.value  = value;
		}

		/**
		 * Copies bytes.length bytes from value, so value must be at least as long as each request,
		 * or arraycopy throws.
		 */
		@Override
		public void nextBytes(byte[] bytes) {
			
			if( value == null ) {
				super.nextBytes(bytes);
			} else {
				System.arraycopy(value, 0, bytes, 0, bytes.length);
			}				
		}
	}
	
	public byte[] sign(PrivateKey key, byte[] bytes) throws SGException {
		BigInteger[] sig = null;
		byte[] retVal    = null;

		ECDSASigner signer = new ECDSASigner();

		SecureRandom rnd = null ;
		
		if( signParams.getK() != null ) {
			rnd = new CustomRandom( signParams.getK() );
		} else {
			rnd = new SecureRandom();
		}
		// The key is cast to CipherParameters, so it must be a BouncyCastle key parameter object.
		signer.init(true, new ParametersWithRandom(
				(CipherParameters) key, rnd ));
		
		SGDigest dgst = signParams.getDigest();

		if( dgst.getAlgorithm() != SGDigest.DIGEST_NULL ) {
			bytes = dgst.hash(bytes);
		} 
		
		sig   = signer.generateSignature(bytes);
		retVal = DSAHelper.toASNBytes(sig);

		return retVal ;

	}

	/**
	 * The message is hashed with the same stored digest as in sign, so verify must use parameters
	 * that match the ones used when signing.
	 */
	public boolean verify(PublicKey key, byte[] bytes, byte[] sig)
			throws SGException {
		
		SGDigest dgst = signParams.getDigest();

		if( dgst.getAlgorithm() != SGDigest.DIGEST_NULL ) {
			bytes = dgst.hash(bytes);
		} 
	 
		BigInteger[] sigs = DSAHelper.fromASNBytes(sig);

		ECDSASigner  signer = new ECDSASigner();
		signer.init(false, (CipherParameters)key );
		
		return signer.verifySignature( bytes, sigs[0], sigs[1]);
	}

}
