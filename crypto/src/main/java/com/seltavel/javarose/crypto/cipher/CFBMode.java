/*
 * Runs CFB with segments of bitBlockSize/8 bytes. Each step encrypts the shift register, XORs its
 * leading bytes with the data, and shifts the ciphertext segment in. Encryption and decryption
 * share doProcess and differ only in which array supplies the ciphertext fed back; both use the
 * engine's encrypt direction. Each call restarts from the IV kept by init.
 */
package com.seltavel.javarose.crypto.cipher;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.params.SGModeParameter;

/**
 * CFB 모드. bitBlockSize 비트 단위로 되먹임하며, 마지막 단위는 짧아도 된다.
 */
class CFBMode implements BlockCipherMode {
    private BlockCipherEngine engine = null;
    private int blockSize = 0;
    private int bitBlockSize = 0;
    private byte[] iv = null;

    public CFBMode(BlockCipherEngine engine, int bitBlockSize) {
        this.engine = engine;

        // The segment must be whole bytes, from one byte up to a full block; any other value falls
        // back to a full block. With AES, 12 bits becomes 128, while 64 gives 8-byte segments.
        if (bitBlockSize < 8 || bitBlockSize > engine.getBlockSize()*8 || bitBlockSize%8 != 0) {
            this.bitBlockSize = engine.getBlockSize()*8;
        } else {
            this.bitBlockSize = bitBlockSize;
        }

        this.blockSize = engine.getBlockSize();
    }

    @Override
    public String getAlgorithmName() {
        return engine.getAlgorithmName() + "/CFB";
    }

    @Override
    public void init(SGModeParameter modeParameter) throws SGException {
        engine.init(modeParameter.getKey());
        this.iv = BlockCipherMode.checkIv(modeParameter.getIv(), blockSize);
    }

    @Override
    public int encrypt(byte[] input, byte[] output) throws SGException {
        return this.doProcess(input, output, output);
    }

    @Override
    public int decrypt(byte[] input, byte[] output) throws SGException {
        return this.doProcess(input, output, input);
    }

    /**
     * @param feedback 시프트 레지스터에 되먹이는 암호문(암호화는 출력, 복호화는 입력)
     */
    private int doProcess(byte[] input, byte[] output, byte[] feedback) throws SGException {
        BlockCipherMode.checkLength(input, output, 0);
        int segment = this.bitBlockSize/8;
        byte[] shiftRegister = this.iv.clone();
        byte[] cipher = new byte[this.blockSize];

        for (int i = 0; i < input.length; i += segment) {
            this.engine.encrypt(shiftRegister, 0, cipher, 0);
            int length = Math.min(segment, input.length - i);

            for (int j = 0; j < length; j++) {
                output[i+j] = (byte) (input[i+j] ^ cipher[j]);
            }

            // The register drops its first segment bytes, and the new ciphertext fills the tail. A
            // short final segment leaves stale tail bytes, but no step follows it.
            System.arraycopy(shiftRegister, segment, shiftRegister, 0, blockSize - segment);
            System.arraycopy(feedback, i, shiftRegister, blockSize - segment, length);
        }

        return input.length;
    }
}
