/*
 * Gives the Bouncy Castle SEED engine BlockCipherAdapter's key checks and direction switching.
 */
package com.seltavel.javarose.crypto.cipher;

/**
 * SEED 알고리즘 CORE
 */
class SEEDCore extends BlockCipherAdapter {

    SEEDCore() {
        super(new org.bouncycastle.crypto.engines.SEEDEngine());
    }
}
