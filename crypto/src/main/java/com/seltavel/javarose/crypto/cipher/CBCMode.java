/*
 * Chains blocks in CBC mode over a BlockCipherEngine. init keys the engine and keeps its own copy
 * of the IV. Each encrypt or decrypt call restarts the chain from that IV, so calls do not
 * continue one another. Input must be a nonzero multiple of the block size and the same length as
 * output.
 */
package com.seltavel.javarose.crypto.cipher;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.params.SGModeParameter;

/**
 * CBC 모드
 */
class CBCMode implements BlockCipherMode {
    private BlockCipherEngine engine = null;
    private int blockSize = 0;
    private byte[] iv = null;

    public CBCMode(BlockCipherEngine engine) {
        this.engine = engine;
        this.blockSize = engine.getBlockSize();
    }

    @Override
    public String getAlgorithmName() {
        return engine.getAlgorithmName() + "/CBC";
    }

    @Override
    public void init(SGModeParameter modeParameter) throws SGException {
        engine.init(modeParameter.getKey());
        this.iv = BlockCipherMode.checkIv(modeParameter.getIv(), blockSize);
    }

    @Override
    public int encrypt(byte[] input, byte[] output) throws SGException {
        BlockCipherMode.checkLength(input, output, blockSize);
        // Cloned because chain is overwritten with each ciphertext block, while the stored IV must
        // stay unchanged for later calls.
        byte[] chain = this.iv.clone();
        byte[] block = new byte[blockSize];

        for (int i = 0; i < input.length; i += blockSize) {
            for (int j = 0; j < blockSize; j++) {
                block[j] = (byte) (input[i + j] ^ chain[j]);
            }
            engine.encrypt(block, 0, output, i);
            System.arraycopy(output, i, chain, 0, blockSize);
        }
        return input.length;
    }

    @Override
    public int decrypt(byte[] input, byte[] output) throws SGException {
        BlockCipherMode.checkLength(input, output, blockSize);
        byte[] chain = this.iv;

        for (int i = 0; i < input.length; i += blockSize) {
            engine.decrypt(input, i, output, i);
            for (int j = 0; j < blockSize; j++) {
                // The first block is XORed with the IV and each later block with the previous
                // ciphertext block, read from input. Input must therefore not be the same array as
                // output.
                output[i + j] ^= (i == 0) ? chain[j] : input[i - blockSize + j];
            }
        }
        return input.length;
    }
}
