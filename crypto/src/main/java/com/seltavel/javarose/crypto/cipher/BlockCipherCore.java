/*
 * Declares the same block-at-a-time operations as BlockCipherEngine. BlockCipherAdapter implements
 * both interfaces and requires init before encrypt or decrypt.
 */
package com.seltavel.javarose.crypto.cipher;

import com.seltavel.javarose.SGException;

/**
 * 블록 암호 알고리즘 CORE. GeneralBlockCipherEngine 이 엔진으로 감싼다.
 */
public interface BlockCipherCore {

    String getAlgorithmName();

    void init(byte[] arrKey) throws SGException;

    void reset();

    int encrypt(byte[] input, int offset, byte[] output, int outOffset) throws SGException;

    int decrypt(byte[] input, int offset, byte[] output, int outOffset) throws SGException;

    int getBlockSize();
}
