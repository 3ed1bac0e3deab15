/*
 * Provides the integer-level RSA operations shared by the RSA classes: conversion between byte
 * strings and nonnegative integers, the raw public and private exponentiations with range checks,
 * signature and verification wrappers around them, and the MGF1 mask generator. Private-key
 * operations use the CRT values when the key supplies all of them, and they blind the input
 * whenever the key gives a positive public exponent. Blinding draws from one static SecureRandom
 * shared by all instances.
 */
package com.seltavel.javarose.crypto.asymmetric;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.digests.SGDigest;
import com.seltavel.javarose.util.SGLogWriter;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

abstract class RSACore {

    /**
     * Shared by every instance and every thread that decrypts or signs with a CRT key.
     */
    private static final SecureRandom BLINDING_RANDOM = new SecureRandom();

    /**
     * Converts a nonnegative integer to an octet string of a specified length.
     */
    protected byte[] i2osp(BigInteger x, int xLen) throws SGException {
        byte[] x2 = null;
        byte[] rv = null;

        /* BigInteger.toByteArray() sometimes returns an array 1 extra
         * byte longer. This code will deal with this problem. */
        x2 = x.toByteArray();
        // toByteArray uses two's complement, so a value whose top bit fills its last byte gets a
        // leading 0x00 sign byte; a full 2048-bit value, for example, comes back as 257 bytes and
        // the first byte is dropped.
        if (x2.length > xLen) {
            /* surplus leading bytes must be zero */
            for (int i = 0; i < x2.length - xLen; i++) {
                // A nonzero surplus byte means x needs more than xLen bytes, so the conversion
                // fails.
                if (x2[i] != 0) {
                    SGLogWriter.error("crypto.E-011", true);
                    throw new SGException("crypto.E-011");
                }
            }
            rv = new byte[xLen];
            System.arraycopy(x2, x2.length - xLen, rv, 0, xLen);
        } else if (x2.length < xLen) {
            rv = new byte[xLen];
            // Shorter encodings are right-aligned, which pads them with leading zeros.
            System.arraycopy(x2, 0, rv, rv.length - x2.length, x2.length);
        } else {
            // The array from toByteArray is returned as it is.
            rv = x2;
        }

        return rv;
    }

    /**
     * Converts an octet string to a nonnegative integer.
     */
    protected BigInteger os2ip(byte[] x) {
        // Signum 1 reads the bytes as an unsigned big-endian number, so {0xff} gives 255 and not
        // -1.
        return new BigInteger(1, x);
    }

    /**
     * RSA encryption primitive. 
     */
    protected BigInteger rsaep(RSAPublicKey pub, BigInteger m) throws SGException {
        BigInteger n, e, c;

        // (1) Get n and e
        n = pub.getModulus();
        e = pub.getPublicExponent();

        // (2) Check the integer message representative
        if (n.compareTo(m) <= 0) {
            // A representative equal to or larger than the modulus is rejected.
            SGLogWriter.error("crypto.E-012", true);
            throw new SGException("crypto.E-012");
        }

        // (3) Encryption
        c = m.modPow(e, n);

        // (4) Output
        return c;
    }

    /**
     * RSA decryption primitive. 
     */
    protected BigInteger rsadp(RSAPrivateKey priv, BigInteger c) throws SGException {
        BigInteger n, d, p, q, dP, dQ, qInv, m, e;

        // (1) Get n and d (and more if CRT mode)
        n = priv.getModulus();
        d = priv.getPrivateExponent();

        p = q = dP = dQ = qInv = e = null;
        if (priv instanceof RSAPrivateCrtKey) {
            e = ((RSAPrivateCrtKey)priv).getPublicExponent();
            p = ((RSAPrivateCrtKey)priv).getPrimeP();
            q = ((RSAPrivateCrtKey)priv).getPrimeQ();
            dP = ((RSAPrivateCrtKey)priv).getPrimeExponentP();
            dQ = ((RSAPrivateCrtKey)priv).getPrimeExponentQ();
            qInv = ((RSAPrivateCrtKey)priv).getCrtCoefficient();
        }

        // (2) Check the integer ciphertext representative
        if (n.compareTo(c) <= 0) {
            SGLogWriter.error("crypto.E-013", true);
            throw new SGException("crypto.E-013");
        }

        // Blind the input when the public exponent is known
        BigInteger rInv = null;
        BigInteger cb = c;
        // e is set only for RSAPrivateCrtKey, so only those keys are blinded, and plain private
        // keys are exponentiated directly.
        if (e != null && e.signum() > 0) {
            BigInteger r;
            do {
                // Candidates have n's bit length; the loop retries zero, values of n or more, and
                // values sharing a factor with n, so modInverse always succeeds.
                r = new BigInteger(n.bitLength(), BLINDING_RANDOM);
            } while (r.signum() == 0 || r.compareTo(n) >= 0 || !r.gcd(n).equals(BigInteger.ONE));
            rInv = r.modInverse(n);
            // cb = c·r^e mod n; raising it to d gives m·r mod n, which the multiplication by rInv
            // below turns back into m.
            cb = c.multiply(r.modPow(e, n)).mod(n);
        }

        // (3) Decryption
        m = null;
        // CRT is used only when all five values are present; if any is missing, the whole of d is
        // applied modulo n.
        if (p == null || q == null || dP == null || dQ == null || qInv == null) { // Not CRT mode
            m = cb.modPow(d, n);
        } else { //CRT mode
            BigInteger m1 = cb.modPow(dP, p);
            BigInteger m2 = cb.modPow(dQ, q);
            // BigInteger.mod always returns a result in [0, p) even when m1 < m2, so m = m2 + q·h
            // lies in [0, n).
            BigInteger h = qInv.multiply(m1.subtract(m2)).mod(p);
            m = q.multiply(h).add(m2);
        }

        if (rInv != null) {
            m = m.multiply(rInv).mod(n);
        }

        // (4) Output
        return m;
    }

    /**
     * RSA signature primitive. 
     */
    protected BigInteger rsasp1(RSAPrivateKey priv, BigInteger m) throws SGException {
        BigInteger s;

        try {
            // Signing uses the same decryption primitive, including blinding, and any failure
            // there is reported as E-014.
            s = rsadp(priv, m);
        } catch (SGException e) {
            SGLogWriter.error("crypto.E-014", true);
            throw new SGException("crypto.E-014");
        }

        return s;
    }

    /**
     * RSA verification primitive. 
     */
    protected BigInteger rsavp1(RSAPublicKey pub, BigInteger s) throws SGException {
        BigInteger m;
        try {
            // Verification uses the encryption primitive, and any failure there is reported as
            // E-015.
            m = rsaep(pub, s);
        } catch (SGException e) {
            SGLogWriter.error("crypto.E-015", true);
            throw new SGException("crypto.E-015");
        }

        return m;
    }

    protected byte[] mgf1(byte[] mgfSeed, int maskLen, SGDigest digest) throws SGException {
        byte[] t = null;
        byte[] c = null;
        byte[] h = null;

        // (1) Number of hash blocks
        int hLen = digest.getDigestSize();
        // Example: maskLen 223 with a 32-byte digest needs 7 blocks, and the last block adds only
        // 223 - 192 = 31 bytes.
        int l = (int) Math.ceil((double) maskLen / hLen);

        // (2) MGF1
        ByteBuffer temp = ByteBuffer.allocate(maskLen);
        h = new byte[hLen];
        for (int i = 0; i < l; i++) {
            // The counter is appended as a 4-byte big-endian value: 0, 1, 2 and so on.
            c = i2osp(BigInteger.valueOf(i), 4);
            // The digest is reset before each block, so anything the caller left in it does not
            // affect the mask.
            digest.reset();
            digest.update(mgfSeed, 0, mgfSeed.length);
            digest.update(c, 0, c.length);
            digest.doFinal(h, 0);
            // Only the last block can overshoot, and it is cut so the buffer ends at exactly
            // maskLen bytes.
            if (maskLen < temp.position() + hLen) {
                temp.put(h, 0, maskLen - temp.position());
            } else {
                temp.put(h);
            }
        }
        t = temp.array();

        return t;
    }
}
