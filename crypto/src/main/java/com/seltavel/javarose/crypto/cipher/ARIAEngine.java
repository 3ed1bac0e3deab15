/*
 * Gives the Bouncy Castle ARIA engine BlockCipherAdapter's key checks and direction switching.
 */
package com.seltavel.javarose.crypto.cipher;

/**
 * ARIA 알고리즘 엔진
 */
class ARIAEngine extends BlockCipherAdapter {

    ARIAEngine() {
        super(new org.bouncycastle.crypto.engines.ARIAEngine());
    }
}
