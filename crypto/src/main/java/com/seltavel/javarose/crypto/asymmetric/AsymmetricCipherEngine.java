/*
 * Declares what a public-key cipher engine provides: a name, setup from BouncyCastle
 * CipherParameters, encryption with a public key, decryption with a private key, and size limits
 * that are queried per key.
 */
package com.seltavel.javarose.crypto.asymmetric;

import com.seltavel.javarose.SGException;
import org.bouncycastle.crypto.CipherParameters;

import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;

interface AsymmetricCipherEngine {

    abstract String	getAlgorithmName	( );
    abstract void	init				( CipherParameters param    ) throws SGException;
    abstract byte[] encrypt 			( PublicKey key,  byte[] in ) throws SGException;
    abstract byte[] decrypt 			( PrivateKey key, byte[] in ) throws SGException;

    abstract int	getBlockSize		( Key key );
    abstract int	getMaxMessageLength	( Key key );
}
