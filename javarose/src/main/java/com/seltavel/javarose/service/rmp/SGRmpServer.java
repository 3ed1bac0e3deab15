/*
 * Runs the server side of the bind. initialize stores the client certificate and returns a fresh
 * random challenge as a DER OCTET STRING. finalize verifies the client's signature over that
 * challenge and answers with a DER SGBindResp. On success the response holds a new random session
 * key, encrypted through SGPKCS1 with the stored certificate, plus a digest of that key; otherwise
 * it holds only status 1. initialize must run before finalize, which uses both values it stores.
 */
package com.seltavel.javarose.service.rmp;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.digests.SGDigest;
import com.seltavel.javarose.service.pkcs.SGPKCS1;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import com.seltavel.javarose.standard.asn1.rmp.SGBindReq;
import com.seltavel.javarose.standard.asn1.rmp.SGBindResp;
import com.seltavel.javarose.standard.asn1.rmp.SGEncSRandomValue;
import com.seltavel.javarose.standard.asn1.util.SGASN1Encoder;
import com.seltavel.javarose.util.encoders.SGHex;

import java.io.IOException;
import java.security.SecureRandom;

public class SGRmpServer implements SGRmp {
	/**
	 * Byte count for both the challenge and the session key.
	 */
	private int RANDOM_LENGTH = 16;
	
	private byte[] mClientCert;
	private byte[] mRandChallenge;
	private byte[] mSessionKey;

	//--------------------------------------------------------------------------------
	// Api..
	
	public byte[] initialize (byte[] in) throws SGException, IOException {
		mClientCert = in;
		
		SecureRandom sr = new SecureRandom ();
		mRandChallenge = sr.generateSeed(RANDOM_LENGTH);
	
		DEROctetString randChallengeOctets = new DEROctetString (mRandChallenge);
		
		return randChallengeOctets.getEncoded("DER");
	}
	
	/**
	 * Taking a parameter, this overloads rather than overrides Object.finalize, so the garbage
	 * collector never calls it.
	 */
	public byte[] finalize (byte[] in) throws SGException, IOException {
		
		boolean ret = false;
		
		ASN1Sequence seq = null;
		SGBindResp bindResp = null;
		SGEncSRandomValue encKeyValue = null;
		ASN1Integer status = null;
		
		try {
			seq = SGASN1Encoder.encodeSequence(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		SGBindReq req = SGBindReq.getInstance(seq);
		byte[] p1Sign = req.getSign().getBytes();
		
		SGPKCS1 aPkcs1 = new SGPKCS1 ();
		try {
			ret = aPkcs1.verify(mRandChallenge, p1Sign, mClientCert);
		} catch (SGException e) {
			e.printStackTrace();
		}

		
		// ret stays false unless verify returned true, and then status 1 is sent with no key.
		if (ret) {
			SecureRandom sr = new SecureRandom ();
			mSessionKey = sr.generateSeed(RANDOM_LENGTH);
			byte[] encryptedKey = null;

			try {
				encryptedKey = aPkcs1.encrypt(mSessionKey, mClientCert);
			} catch (SGException e) {
				e.printStackTrace();
			}
			
			// same digest algorithm code the client uses to check the key hash
			SGDigest digest = new SGDigest (SGDigest.DIGEST_SHA1);
			byte[] hash = digest.hash(mSessionKey);
			
			DEROctetString hashOctets = new DEROctetString (hash);
			encKeyValue = new SGEncSRandomValue (new DERBitString(encryptedKey), hashOctets);
			// Status 0 is the only value for which SGBindResp keeps and encodes the encrypted key.
			status = new ASN1Integer (0L);
			
		}
		else {
			status = new ASN1Integer (1L);
		}


		bindResp = new SGBindResp (status, encKeyValue);
		
		return bindResp.getEncoded("DER");
	}
	
	//--------------------------------------------------------------------------------
	// Utility..
	
	public void setRandChallenge (String aRand) {
		// Replaces the challenge from a hex string, so finalize verifies against this value
		// instead of the one initialize generated.
		mRandChallenge = SGHex.decode(aRand);
	}
	
	public byte[] getSessionKey (){
		return mSessionKey;
	}
}
