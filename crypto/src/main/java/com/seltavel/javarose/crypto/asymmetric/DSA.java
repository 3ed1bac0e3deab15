/*
 * Declares a DSA-style signer. init selects signing or verifying and supplies the parameters;
 * signatures are then produced, or checked, as an (r, s) pair of integers.
 */
package com.seltavel.javarose.crypto.asymmetric;

import org.bouncycastle.crypto.CipherParameters;

import java.math.BigInteger;

public interface DSA {
	
	public abstract void init (boolean forSigning, CipherParameters params ) ;

	public abstract BigInteger[] generateSignature(byte[] message);

	public abstract boolean 	 verifySignature  (byte[] message, BigInteger r,BigInteger s);

}
