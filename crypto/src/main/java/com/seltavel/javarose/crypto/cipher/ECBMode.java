/*
 * Encrypts or decrypts each block on its own, at the same offset in input and output. init only
 * sets the key, since no IV is used. Input must be a nonzero multiple of the block size and the
 * same length as output.
 */
package com.seltavel.javarose.crypto.cipher;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.params.SGModeParameter;

/**
 * ECB 모드. 초기화 벡터는 쓰지 않는다.
 */
class ECBMode implements BlockCipherMode {
    private BlockCipherEngine engine = null;

    public ECBMode(BlockCipherEngine engine) {
        this.engine = engine;
    }

    @Override
    public String getAlgorithmName() {
        return engine.getAlgorithmName() + "/ECB";
    }

    @Override
    public void init(SGModeParameter modeParameter) throws SGException {
        engine.init(modeParameter.getKey());
    }

    @Override
    public int encrypt(byte[] input, byte[] output) throws SGException {
        BlockCipherMode.checkLength(input, output, engine.getBlockSize());
        // The engine is called once per block; a 48-byte input with AES takes three calls.
        for (int i = 0; i < input.length; i += engine.getBlockSize()) {
            engine.encrypt(input, i, output, i);
        }
        return input.length;
    }

    @Override
    public int decrypt(byte[] input, byte[] output) throws SGException {
        BlockCipherMode.checkLength(input, output, engine.getBlockSize());
        for (int i = 0; i < input.length; i += engine.getBlockSize()) {
            engine.decrypt(input, i, output, i);
        }
        return input.length;
    }
}
