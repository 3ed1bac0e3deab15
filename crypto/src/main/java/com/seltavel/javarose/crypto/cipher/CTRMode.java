/*
 * Builds a keystream by encrypting a counter that starts at the IV on every call and XORs it with
 * the data. Encrypt and decrypt are therefore the same operation, and the input may have any
 * nonzero length equal to output's. The engine only ever runs in its encrypt direction.
 */
package com.seltavel.javarose.crypto.cipher;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.params.SGModeParameter;

/**
 * CTR 모드. 초기화 벡터를 첫 카운터로 쓰고 블록마다 1 씩 증가시키며, 마지막 블록은 짧아도 된다.
 */
class CTRMode implements BlockCipherMode {
    private BlockCipherEngine engine = null;
    private int blockSize = 0;
    private byte[] iv = null;

    public CTRMode(BlockCipherEngine engine) {
        this.engine = engine;
        this.blockSize = engine.getBlockSize();
    }

    @Override
    public String getAlgorithmName() {
        return engine.getAlgorithmName() + "/CTR";
    }

    @Override
    public void init(SGModeParameter modeParameter) throws SGException {
        engine.init(modeParameter.getKey());
        this.iv = BlockCipherMode.checkIv(modeParameter.getIv(), blockSize);
    }

    @Override
    public int encrypt(byte[] input, byte[] output) throws SGException {
        return this.doProcess(input, output);
    }

    @Override
    public int decrypt(byte[] input, byte[] output) throws SGException {
        return this.doProcess(input, output);
    }

    private int doProcess(byte[] input, byte[] output) throws SGException {
        BlockCipherMode.checkLength(input, output, 0);
        byte[] counter = this.iv.clone();
        byte[] cipher = new byte[this.blockSize];

        for (int i = 0; i < input.length; i += blockSize) {
            this.engine.encrypt(counter, 0, cipher, 0);
            // The last block uses only as many keystream bytes as remain. For example, 20 bytes
            // with AES use 16 bytes and then 4.
            int length = Math.min(blockSize, input.length - i);

            for (int j = 0; j < length; j++) {
                output[i+j] = (byte) (input[i+j] ^ cipher[j]);
            }

            // Increments the counter as a big-endian number, carrying into the next higher byte.
            // So ...00 ff becomes ...01 00, and all-ff bytes wrap to all zeros.
            for (int k = blockSize - 1; k >= 0 && ++counter[k] == 0; k--) {
                // 올림이 있는 동안 윗 byte 로 넘긴다.
            }
        }

        return input.length;
    }
}
