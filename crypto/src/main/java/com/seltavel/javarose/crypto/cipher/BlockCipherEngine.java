/*
 * Used by the mode classes: init takes the raw key, getBlockSize sets their block length, and
 * encrypt or decrypt handle one block at the given offsets.
 */
package com.seltavel.javarose.crypto.cipher;

import com.seltavel.javarose.SGException;

/**
 * 블록 암호 엔진. 한 번에 한 블록을 암복호화한다.
 */
public interface BlockCipherEngine {

    String getAlgorithmName();

    void init(byte[] arrKey) throws SGException;

    void reset();

    int encrypt(byte[] input, int offset, byte[] output, int outOffset) throws SGException;

    int decrypt(byte[] input, int offset, byte[] output, int outOffset) throws SGException;

    int getBlockSize();
}
