/*
 * Runs the client side of a challenge-response bind. requestConnect re-encodes the client
 * certificate as DER, and responseConnect keeps the challenge bytes from the reply. reqBind signs
 * that challenge through SGPKCS1 and wraps the signature in an SGBindReq. respBind parses the
 * SGBindResp and, on status 0, recovers and checks the session key. responseConnect must run
 * before reqBind, and getSessionKey returns null until respBind has reached checkSession.
 */
package com.seltavel.javarose.service.rmp;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.base.log.SGLog;
import com.seltavel.javarose.crypto.digests.SGDigest;
import com.seltavel.javarose.service.pkcs.SGPKCS1;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import com.seltavel.javarose.standard.asn1.rmp.SGBindReq;
import com.seltavel.javarose.standard.asn1.rmp.SGBindResp;
import com.seltavel.javarose.standard.asn1.rmp.SGEncSRandomValue;
import com.seltavel.javarose.standard.asn1.util.SGASN1Encoder;
import org.bouncycastle.asn1.x509.X509CertificateStructure;

import java.io.IOException;

public class SGRmpClient implements SGRmp {
	
	private String mPassword;
	private byte[] mClientCert;
	private byte[] mClientKey;
	private byte[] mRandChallenge;
	private byte[] mSessionKey;
	
	//--------------------------------------------------------------------------------
	// Constructor..
	
	public byte[] getSessionKey () {
		return mSessionKey;
	}
	
	/**
	 * Keeps the references as given without parsing them, so a malformed certificate first shows
	 * up when a later call decodes it.
	 */
	public SGRmpClient (byte[] cert, byte[] key, String password) throws SGException {
		mPassword = null;
		mClientCert = null;
		mClientKey = null;
		mRandChallenge = null;
		mSessionKey = null;
		
		mClientCert = cert;
		mClientKey = key;
		mPassword = password;
	}
	
	//--------------------------------------------------------------------------------
	// Api..
	
	public byte[] requestConnect () throws SGException, IOException {
		ASN1Sequence seq = null;
		X509CertificateStructure x509Cert = null;
		
		try {
			// The certificate is decoded into X509CertificateStructure and re-encoded, so the
			// bytes returned are its DER form; a decoding IOException is logged and rethrown as
			// SGException.
			seq = SGASN1Encoder.encodeSequence(mClientCert);
			x509Cert = X509CertificateStructure.getInstance(seq);

			
		} catch (IOException e) {
			SGLog.getInstance().error("standard.E-651", true);
			throw new SGException("standard.E-651");
		}
		
		
		return x509Cert.getEncoded("DER");
	}
	
	public void responseConnect (byte in[]) throws SGException {
		ASN1OctetString octetString = null;
		
		try {
			// Only the content bytes of the OCTET STRING are kept, so the tag and length bytes are
			// not part of what reqBind signs.
			octetString = SGASN1Encoder.encodeOctetString(in);
			mRandChallenge = octetString.getOctets();
		} catch (IOException e) {
			SGLog.getInstance().error("standard.E-652", true);
			throw new SGException("standard.E-652");
		}
	}
	
	public byte[] reqBind () throws SGException, IOException {
		
		SGPKCS1 aPkcs1 = new SGPKCS1 ();
		// String.getBytes uses the platform default charset, so the same password can yield
		// different bytes on different platforms.
		byte [] p1Sign = aPkcs1.sign(mRandChallenge, mClientCert, mClientKey, mPassword.getBytes());
		
		ASN1Sequence seq = null;
		X509CertificateStructure x509Cert = null;
		
		try {
			seq = SGASN1Encoder.encodeSequence(mClientCert);
			x509Cert = X509CertificateStructure.getInstance(seq);

		} catch (IOException e) {
			SGLog.getInstance().error("standard.E-651", true);
			throw new SGException("standard.E-651");
		}
		
		
		// The certificate's own signature algorithm identifier goes first and the challenge
		// signature second, the order SGBindReq parses.
		SGBindReq bindReq = new SGBindReq (x509Cert.getSignatureAlgorithm(), new DERBitString(p1Sign));
		
		return bindReq.getEncoded("DER");
	}
	
	public boolean respBind (byte[] in) throws SGException {
		
		ASN1Sequence seq = null;
		try {
			seq = SGASN1Encoder.encodeSequence(in);
		} catch (IOException e) {
			SGLog.getInstance().error("standard.E-653", true);
			throw new SGException("standard.E-653");
		}
		
		SGBindResp bindResp = SGBindResp.getInstance(seq);
		// Any status other than 0 returns false without setting mSessionKey.
		switch (bindResp.getStatus().getValue().intValue()) {
		case 0:
			if ( !checkSession(bindResp) ) {
				return false;
			}
			
			return true;
			
		default:
			return false;
		}
	}
	
	private boolean checkSession (SGBindResp bindResp) throws SGException {
		
		SGEncSRandomValue aEncKey = bindResp.getEncKeyValue();
		
		byte[] hashedKey = aEncKey.getHashedKey().getOctets();
		byte[] encKey = aEncKey.getEncSymmKey().getBytes();
		
		SGPKCS1 aPkcs1 = new SGPKCS1 ();
		
		// The key is stored before the hash comparison, so getSessionKey returns the decrypted
		// bytes even when this method returns false.
		mSessionKey = aPkcs1.decrypt(encKey, mClientCert, mClientKey, mPassword.getBytes());
		
		// same digest algorithm code the server uses for the key hash
		SGDigest digest = new SGDigest (SGDigest.DIGEST_SHA1);
		byte[] hash = digest.hash(mSessionKey);

		// A length mismatch returns false at once; otherwise the first differing byte returns
		// false.
		if (hash.length == hashedKey.length) {
			for (int i = 0; i < hash.length; i++) {
				if (hash[i] != hashedKey[i]) {
					return false;
				}
			}
		}
		else {
			return false;
		}
		
		return true;
	}
}
