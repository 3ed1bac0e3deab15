/*
 * Adapts KCDSASigner to the SignerEngine contract. init stores KCDSASignerParameters. sign creates
 * a signing KCDSASigner on each call, gives it the parameters' KKEY, KSEED and digest, and encodes
 * (r, s) through KCDSAHelper. verify decodes the signature and checks it with a new verifying
 * signer. init must come first, because both paths read the stored digest.
 */
package com.seltavel.javarose.crypto.asymmetric;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.digests.SGDigest;
import com.seltavel.javarose.crypto.params.KCDSAPrivateKeyParameter;
import com.seltavel.javarose.crypto.params.KCDSAPublicKeyParameter;
import com.seltavel.javarose.crypto.params.KCDSASignerParameters;
import com.seltavel.javarose.crypto.params.SignerParameters;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;

class KCDSASignerEngine implements SignerEngine {

	KCDSASignerParameters signerParams;

	public KCDSASignerEngine() {
	}

	public String getAlgorithmName() {
		return "KCDSA";
	}

	public void init(SignerParameters param) throws SGException {

		if (false == param instanceof KCDSASignerParameters) {
			throw new SGException("crypto.E-401");
		}

		this.signerParams = (KCDSASignerParameters) param;
	}
	
	public byte[] sign(PrivateKey key, byte[] data) throws SGException {		
		BigInteger[] sig = null;
		byte[] retVal    = null;
		
		KCDSAPrivateKeyParameter privateKey = (KCDSAPrivateKeyParameter) key;

		KCDSASigner signer = new KCDSASigner();
		signer.init(true, privateKey);

		// Null values here let the signer generate its own KKEY and KSEED.
		signer.setKKEY(signerParams.getKKEY());
		signer.setKSEED(signerParams.getKSEED());

		SGDigest dig = signerParams.getDigest();

		sig   = signer.generateSignature(dig, data);

		// r is padded or cut to |Q|/8 bytes, for example 32 for a 256-bit Q.
		int nRByteLen = privateKey.getParams().getQ().bitLength()/8;
	
		retVal = KCDSAHelper.toASNBytes(sig, nRByteLen);

		return retVal;		

	}

	public boolean verify(PublicKey key, byte[] data, byte[] sig)
			throws SGException {

		BigInteger[] sigs = null;

		KCDSASigner signer = new KCDSASigner();
		signer.init(false, (KCDSAPublicKeyParameter)key);


		sigs = KCDSAHelper.fromASNBytes(sig);

		SGDigest dig = signerParams.getDigest();


		return signer.verifySignature(dig, data, sigs[0], sigs[1]);
	}

}
