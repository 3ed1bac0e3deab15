/*
 * Wraps one Bouncy Castle block cipher so it serves as both BlockCipherEngine and BlockCipherCore.
 * init validates the key by initialising the cipher for encryption and keeps it. process checks
 * the buffer bounds for one block, then re-initialises the cipher with the stored key only when
 * the requested direction differs from the last. reset drops the key, so init must run again
 * before another block is processed.
 */
package com.seltavel.javarose.crypto.cipher;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.util.SGLogWriter;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Bouncy Castle 블록 암호를 엔진과 CORE 로 쓰기 위한 기반 클래스. 키는 방향이 바뀔 때마다 다시 설정된다.
 */
abstract class BlockCipherAdapter implements BlockCipherEngine, BlockCipherCore {

    private final BlockCipher cipher;
    private KeyParameter key = null;
    private boolean forEncryption = false;

    BlockCipherAdapter(BlockCipher cipher) {
        this.cipher = cipher;
    }

    @Override
    public String getAlgorithmName() {
        return cipher.getAlgorithmName();
    }

    @Override
    public void init(byte[] arrKey) throws SGException {
        KeyParameter param = new KeyParameter(arrKey);
        // Bouncy Castle rejects an unsupported key length with IllegalArgumentException, so the
        // key and direction are stored only after this init succeeds.
        try {
            cipher.init(true, param);
        } catch (IllegalArgumentException e) {
            SGLogWriter.error("crypto.E-121", true);
            throw new SGException("crypto.E-121", e);
        }
        key = param;
        forEncryption = true;
    }

    @Override
    public void reset() {
        key = null;
    }

    @Override
    public int encrypt(byte[] input, int offset, byte[] output, int outOffset) throws SGException {
        return process(true, input, offset, output, outOffset);
    }

    @Override
    public int decrypt(byte[] input, int offset, byte[] output, int outOffset) throws SGException {
        return process(false, input, offset, output, outOffset);
    }

    @Override
    public int getBlockSize() {
        return cipher.getBlockSize();
    }

    private int process(boolean encryption, byte[] input, int offset, byte[] output, int outOffset)
            throws SGException {
        if (key == null) {
            SGLogWriter.error("crypto.E-122", true);
            throw new SGException("crypto.E-122");
        }
        // Bounds are checked for exactly one block. For AES with 16-byte blocks, offset 8 in a
        // 16-byte input fails with E-123.
        if (offset + getBlockSize() > input.length) {
            SGLogWriter.error("crypto.E-123", true);
            throw new SGException("crypto.E-123");
        }
        if (outOffset + getBlockSize() > output.length) {
            SGLogWriter.error("crypto.E-124", true);
            throw new SGException("crypto.E-124");
        }
        // Alternating encrypt and decrypt re-initialises the cipher on every switch.
        if (encryption != forEncryption) {
            cipher.init(encryption, key);
            forEncryption = encryption;
        }
        return cipher.processBlock(input, offset, output, outOffset);
    }
}
