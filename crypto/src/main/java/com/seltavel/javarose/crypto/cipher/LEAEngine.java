/*
 * Exposes LEACore as a BlockCipherEngine. Each engine owns its own core and forwards every
 * operation to it, so the key state is held per engine instance.
 */
package com.seltavel.javarose.crypto.cipher;

import com.seltavel.javarose.SGException;

/**
 * LEA 알고리즘 엔진
 */
public class LEAEngine implements BlockCipherEngine {

    private LEACore  core = new LEACore();

    public LEAEngine() {
    }

    /**
     * Keys the core at once, so a key that is not 16 bytes makes the constructor throw
     * SGException.
     */
    public LEAEngine(byte[] arrKey) throws SGException {
        core.init(arrKey);
    }

    @Override
    public String getAlgorithmName() {
        return "LEA";
    }

    @Override
    public void init(byte[] arrKey) throws SGException {
        core.init(arrKey);
    }

    @Override
    public void reset() {
        core.reset();
    }

    @Override
    public int encrypt(byte[] input, int offset, byte[] output, int outOffset) throws SGException {
        return core.encrypt(input, offset, output, outOffset);
    }

    @Override
    public int decrypt(byte[] input, int offset, byte[] output, int outOffset) throws SGException {
        return core.decrypt(input, offset, output, outOffset);
    }

    @Override
    public int getBlockSize() {
        return core.getBlockSize();
    }

}
