/*
 * Gives the Bouncy Castle DES engine BlockCipherAdapter's key checks and direction switching.
 */
package com.seltavel.javarose.crypto.cipher;

/**
 * DES 알고리즘 CORE
 */
class DESEngine extends BlockCipherAdapter {

    DESEngine() {
        super(new org.bouncycastle.crypto.engines.DESEngine());
    }
}
