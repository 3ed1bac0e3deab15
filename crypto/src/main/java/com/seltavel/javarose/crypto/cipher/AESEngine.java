/*
 * Gives the Bouncy Castle AES engine BlockCipherAdapter's key checks and direction switching.
 */
package com.seltavel.javarose.crypto.cipher;

/**
 * AES 알고리즘 엔진
 */
class AESEngine extends BlockCipherAdapter {

    AESEngine() {
        super(new org.bouncycastle.crypto.engines.AESEngine());
    }
}
