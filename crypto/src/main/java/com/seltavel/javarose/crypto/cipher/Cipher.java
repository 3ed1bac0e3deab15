package com.seltavel.javarose.crypto.cipher;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.DESedeEngine;

/**
 * 다른 모듈의 PKCS#12 암호화에 넘기는 블록 암호
 */
public final class Cipher {

    private Cipher() {
    }

    /**
     * Triple DES(DESede)
     */
    public static BlockCipher DESede() {
        return new DESedeEngine();
    }
}
