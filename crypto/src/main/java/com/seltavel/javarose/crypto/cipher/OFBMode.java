/*
 * Runs a block engine in output-feedback mode using segments of bitBlockSize/8 bytes. init keys
 * the engine and stores the IV. Every call then restarts from that IV: it encrypts a shift
 * register, XORs the first segment of the result into the data and feeds that segment back into
 * the register. Because the same keystream is XORed both ways, encrypt and decrypt are identical.
 */
package com.seltavel.javarose.crypto.cipher;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.params.SGModeParameter;
import com.seltavel.javarose.util.SGLogWriter;

class OFBMode implements BlockCipherMode {
    private BlockCipherEngine engine = null;
    private int blockSize = 0;
    private int bitBlockSize = 0;
    private byte[] iv = null;

    public OFBMode(BlockCipherEngine engine, int bitBlockSize) {
        super();

        this.engine = engine;

        // Sizes out of range, or not a multiple of 8, fall back to the full block. With a 16-byte
        // engine, 64 gives 8-byte segments, while 100 or 0 give 16.
        if (bitBlockSize < 8 || bitBlockSize > engine.getBlockSize()*8 || bitBlockSize%8 != 0) {
            this.bitBlockSize = engine.getBlockSize()*8;
        } else {
            this.bitBlockSize = bitBlockSize;
        }

        this.blockSize = engine.getBlockSize();
    }

    @Override
    public String getAlgorithmName() {
        return engine.getAlgorithmName() + "/OFB";
    }

    @Override
    public void init(SGModeParameter modeParameter) throws SGException {
        engine.init(modeParameter.getKey());

        // The engine is keyed before the IV length is checked, so a rejected IV still leaves the
        // new key in place.
        if(modeParameter.getIv().length != this.blockSize) {
            SGLogWriter.error("crypto.E-231", true);
            throw new SGException("crypto.E-231");
        }
        this.iv = modeParameter.getIv();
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
        if(input.length <= 0) {
            SGLogWriter.error("crypto.E-232", true);
            throw new SGException("crypto.E-232");
        }

        if(input.length != output.length) {
            SGLogWriter.error("crypto.E-233", true);
            throw new SGException("crypto.E-233");
        }

        int i = 0;
        int length = 0;
        // Cloning leaves the stored IV untouched, so each call starts its keystream from the same
        // IV.
        byte[] shiftRegister = this.iv.clone();
        byte[] cipher = new byte[this.blockSize];

        for(i = 0; i < input.length; i+=this.bitBlockSize/8) {
            this.engine.encrypt(shiftRegister, 0, cipher, 0);

            for (int j = 0; j < this.bitBlockSize/8 && i+j < input.length; j++) {
                output[i+j] = (byte) (input[i+j] ^ cipher[j]);
            }

            System.arraycopy(shiftRegister, this.bitBlockSize/8, shiftRegister, 0, shiftRegister.length-this.bitBlockSize/8);
            System.arraycopy(cipher, 0, shiftRegister, shiftRegister.length-this.bitBlockSize/8, this.bitBlockSize/8);
            // For 20 bytes with 8-byte segments, the steps at 0, 8 and 16 add 8, 8 and 4, so the
            // call returns 20.
            length += Math.min(this.bitBlockSize/8, input.length - i);
        }

        return length;
    }
}
