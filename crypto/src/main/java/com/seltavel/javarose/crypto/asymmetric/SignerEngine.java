package com.seltavel.javarose.crypto.asymmetric;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.params.SignerParameters;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Contract for signature engines: init stores the parameters that sign and verify use.
 */
interface SignerEngine {

    String  getAlgorithmName ( );
    void    init             ( SignerParameters param ) throws SGException;
    byte[]  sign             ( PrivateKey key, byte[] data ) throws SGException;
    boolean verify           ( PublicKey key, byte[] data, byte[] signature ) throws SGException;
}
