/*
 * Implements RSA encryption and decryption with the two PKCS #1 padding schemes, OAEP and v1.5, on
 * top of the integer primitives, byte conversions and MGF1 inherited from RSACore. Each public
 * encrypt method checks the message length against the modulus byte length k, builds a k-byte
 * encoded message and passes it to rsaEncryption. Each decrypt method checks the ciphertext
 * length, recovers the k-byte encoded message through rsaDecryption and then validates the
 * padding. The decoders gather every padding check into one flag, so any malformed padding raises
 * the same error. The two size helpers at the end give callers k and the OAEP capacity.
 */
package com.seltavel.javarose.crypto.asymmetric;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.digests.SGDigest;
import com.seltavel.javarose.util.SGLogWriter;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Random;

/**
 * Keeps no per-call state; the empty-label digest tables are only read, so one instance can serve
 * any key and digest.
 */
class RSACipherCore extends RSACore {

    // SHA-1 hash of the empty label
    private final byte[] LHASH_SHA1 = {(byte) 0xda, (byte) 0x39, (byte) 0xa3, (byte) 0xee, (byte) 0x5e,
            (byte) 0x6b, (byte) 0x4b, (byte) 0x0d, (byte) 0x32, (byte) 0x55,
            (byte) 0xbf, (byte) 0xef, (byte) 0x95, (byte) 0x60, (byte) 0x18,
            (byte) 0x90, (byte) 0xaf, (byte) 0xd8, (byte) 0x07, (byte) 0x09};

    // SHA-224 hash of the empty label
    private final byte[] LHASH_SHA224 = {(byte) 0xd1, (byte) 0x4a, (byte) 0x02, (byte) 0x8c, (byte) 0x2a,
            (byte) 0x3a, (byte) 0x2b, (byte) 0xc9, (byte) 0x47, (byte) 0x61,
            (byte) 0x02, (byte) 0xbb, (byte) 0x28, (byte) 0x82, (byte) 0x34,
            (byte) 0xc4, (byte) 0x15, (byte) 0xa2, (byte) 0xb0, (byte) 0x1f,
            (byte) 0x82, (byte) 0x8e, (byte) 0xa6, (byte) 0x2a, (byte) 0xc5,
            (byte) 0xb3, (byte) 0xe4, (byte) 0x2f};
  
    // SHA-256 hash of the empty label
    private final byte[] LHASH_SHA256 = {(byte) 0xe3, (byte) 0xb0, (byte) 0xc4, (byte) 0x42, (byte) 0x98,
            (byte) 0xfc, (byte) 0x1c, (byte) 0x14, (byte) 0x9a, (byte) 0xfb,
            (byte) 0xf4, (byte) 0xc8, (byte) 0x99, (byte) 0x6f, (byte) 0xb9,
            (byte) 0x24, (byte) 0x27, (byte) 0xae, (byte) 0x41, (byte) 0xe4,
            (byte) 0x64, (byte) 0x9b, (byte) 0x93, (byte) 0x4c, (byte) 0xa4,
            (byte) 0x95, (byte) 0x99, (byte) 0x1b, (byte) 0x78, (byte) 0x52,
            (byte) 0xb8, (byte) 0x55};
  
    // SHA-384 hash of the empty label
    private final byte[] LHASH_SHA384 = {(byte) 0x38, (byte) 0xb0, (byte) 0x60, (byte) 0xa7, (byte) 0x51,
            (byte) 0xac, (byte) 0x96, (byte) 0x38, (byte) 0x4c, (byte) 0xd9,
            (byte) 0x32, (byte) 0x7e, (byte) 0xb1, (byte) 0xb1, (byte) 0xe3,
            (byte) 0x6a, (byte) 0x21, (byte) 0xfd, (byte) 0xb7, (byte) 0x11,
            (byte) 0x14, (byte) 0xbe, (byte) 0x07, (byte) 0x43, (byte) 0x4c,
            (byte) 0x0c, (byte) 0xc7, (byte) 0xbf, (byte) 0x63, (byte) 0xf6,
            (byte) 0xe1, (byte) 0xda, (byte) 0x27, (byte) 0x4e, (byte) 0xde,
            (byte) 0xbf, (byte) 0xe7, (byte) 0x6f, (byte) 0x65, (byte) 0xfb,
            (byte) 0xd5, (byte) 0x1a, (byte) 0xd2, (byte) 0xf1, (byte) 0x48,
            (byte) 0x98, (byte) 0xb9, (byte) 0x5b};
  
    // SHA-512 hash of the empty label
    private final byte[] LHASH_SHA512 = {(byte) 0xcf, (byte) 0x83, (byte) 0xe1, (byte) 0x35, (byte) 0x7e,
            (byte) 0xef, (byte) 0xb8, (byte) 0xbd, (byte) 0xf1, (byte) 0x54,
            (byte) 0x28, (byte) 0x50, (byte) 0xd6, (byte) 0x6d, (byte) 0x80,
            (byte) 0x07, (byte) 0xd6, (byte) 0x20, (byte) 0xe4, (byte) 0x05,
            (byte) 0x0b, (byte) 0x57, (byte) 0x15, (byte) 0xdc, (byte) 0x83,
            (byte) 0xf4, (byte) 0xa9, (byte) 0x21, (byte) 0xd3, (byte) 0x6c,
            (byte) 0xe9, (byte) 0xce, (byte) 0x47, (byte) 0xd0, (byte) 0xd1,
            (byte) 0x3c, (byte) 0x5d, (byte) 0x85, (byte) 0xf2, (byte) 0xb0,
            (byte) 0xff, (byte) 0x83, (byte) 0x18, (byte) 0xd2, (byte) 0x87,
            (byte) 0x7e, (byte) 0xec, (byte) 0x2f, (byte) 0x63, (byte) 0xb9,
            (byte) 0x31, (byte) 0xbd, (byte) 0x47, (byte) 0x41, (byte) 0x7a,
            (byte) 0x81, (byte) 0xa5, (byte) 0x38, (byte) 0x32, (byte) 0x7a,
            (byte) 0xf9, (byte) 0x27, (byte) 0xda, (byte) 0x3e};
    
    /**
     * Builds EM = 0x00 || maskedSeed || maskedDb of exactly k bytes. Example with a 2048-bit
     * modulus and SHA-256: k = 256 and hLen = 32, so at most 256 - 64 - 2 = 190 message bytes fit.
     * DB is then k - hLen - 1 = 223 bytes, and EM is 1 + 32 + 223 = 256 bytes.
     */
    public byte[] encryptRsaesOaep(RSAPublicKey key, byte[] message, byte[] label, SGDigest digest)
            throws SGException {
        byte[] em = null;
        byte[] lHash = null;
        byte[] ps = null;
        byte[] dbMask = null;
        byte[] maskedDb = null;
        byte[] seedMask = null;
        byte[] maskedSeed = null;

        // (1) Length checking
        int k = (key.getModulus().bitLength() + 7) / 8;
        int mLen = message.length;
        int hLen = digest.getDigestSize();

        // The bound keeps PS at zero or more bytes, and PS is empty when mLen equals it. A modulus
        // too small for the digest makes the bound negative, which rejects every message, even an
        // empty one.
        if (mLen > k - 2 * hLen - 2) {
            SGLogWriter.error("crypto.E-021", true);
            throw new SGException("crypto.E-021");
        }

        // (2) EME-OAEP encoding (a)
        //     If L is empty (label == null || label.length == 0), no label is input
        lHash = null;
        // Null and empty labels are treated alike and use a fixed table, so the digest must then
        // be one of the five names below; a non-empty label is hashed with whatever digest is
        // given.
        if (label == null || label.length == 0) {
            String digestAlg = digest.getAlgorithmName();
            if (digestAlg.equals("SHA-1")) {
                lHash = LHASH_SHA1;
            } else if (digestAlg.equals("SHA-224")) {
                lHash = LHASH_SHA224;
            } else if (digestAlg.equals("SHA-256")) {
                lHash = LHASH_SHA256;
            } else if (digestAlg.equals("SHA-384")) {
                lHash = LHASH_SHA384;
            } else if (digestAlg.equals("SHA-512")) {
                lHash = LHASH_SHA512;
            } else {
                // Unsupported digest
                SGLogWriter.error("crypto.E-022", digestAlg);
                throw new SGException("crypto.E-022", digestAlg);
            }
        } else {
            lHash = digest.hash(label);
        }

        // (2) EME-OAEP encoding (b)
        ps = new byte[k - mLen - 2 * hLen - 2];

        // Concatenation
        ByteBuffer bb = ByteBuffer.allocate(k - hLen - 1);
        // The buffer is filled exactly: hLen + PS + 1 + mLen equals k - hLen - 1 by the PS length,
        // so array() returns DB with no slack.
        bb.put(lHash).put(ps).put((byte) 0x01).put(message);

        // (2) EME-OAEP encoding (e, f)
        byte[] db = bb.array();
        // A fresh random seed on each call makes repeated encryptions of the same message differ.
        Random random = new SecureRandom();
        byte[] seed = new byte[hLen];
        random.nextBytes(seed);

        // (2) EME-OAEP encoding (g, h)
        dbMask = mgf1(seed, k - hLen - 1, digest);
        // Example: with k = 256 and SHA-256, mgf1 returns 223 bytes, which is exactly the length
        // of DB.
        maskedDb = new byte[k - hLen - 1];
        for (int i = 0; i < maskedDb.length; i++) {
            maskedDb[i] = (byte) (db[i] ^ dbMask[i]);
        }

        // (2) EME-OAEP encoding (i, j)
        seedMask = mgf1(maskedDb, hLen, digest);
        // The seed mask is derived from maskedDb, so it can only be computed after DB has been
        // masked.
        maskedSeed = new byte[hLen];
        for (int i = 0; i < maskedSeed.length; i++) {
            maskedSeed[i] = (byte) (seed[i] ^ seedMask[i]);
        }
        bb = ByteBuffer.allocate(1 + maskedSeed.length + maskedDb.length);
        // The leading zero keeps the integer below the modulus. A k-byte EM starting with 0x00 is
        // below 2^(8(k-1)), and any modulus of k bytes is at least that large.
        bb.put((byte) 0x00).put(maskedSeed).put(maskedDb);
        em = bb.array();

        // (3) RSA encryption
        return rsaEncryption(key, em);
    }

    /**
     * Converts EM to an integer, applies the public exponent and writes the result back as exactly
     * k bytes, left-padded with zeros, which is the length the decrypt methods demand.
     */
    private byte[] rsaEncryption(RSAPublicKey pub, byte[] em) throws SGException {
        BigInteger m, c;
        byte[] C;

        // Length checking
        int k = (pub.getModulus().bitLength() + 7) / 8;

        // RSA encryption
        m = os2ip(em);
        c = rsaep(pub, m);
        C = i2osp(c, k);

        return C;
    }

    /**
     * Reverses encryptRsaesOaep. The caller must pass the same label and digest used to encrypt;
     * otherwise the recovered label hash does not match and E-026 is raised.
     */
    public byte[] decryptRsaesOaep(RSAPrivateKey key, byte[] cipherText, byte[] label,
            SGDigest digest) throws SGException {
        byte[] em = null;
        byte[] maskedSeed = null;
        byte[] maskedDb = null;
        byte[] seedMask = null;
        byte[] seed = null;
        byte[] dbMask = null;
        byte[] db = null;

        // (1) Length checking
        int k = (key.getModulus().bitLength() + 7) / 8;
        int hLen = digest.getDigestSize();

        // Only exactly k bytes are accepted, so a ciphertext whose leading zero bytes were
        // stripped is rejected; this check throws without logging.
        if (cipherText.length != k) {
            throw new SGException("crypto.E-023");
        }

        // Ensures k - hLen - 1 is at least hLen + 1, so maskedDb has a valid length and the
        // separator scan has at least one byte to examine.
        if (k < 2 * hLen + 2) {
            SGLogWriter.error("crypto.E-024", true);
            throw new SGException("crypto.E-024");
        }

        // (2) RSA decryption
        em = rsaDecryption(key, cipherText);

        byte[] lHash = null;
        // Same table choice as in encryption, but an unsupported digest here raises E-025 without
        // the algorithm name.
        if (label == null || label.length == 0) {
            String digestAlg = digest.getAlgorithmName();
            if (digestAlg.equals("SHA-1")) {
                lHash = LHASH_SHA1;
            } else if (digestAlg.equals("SHA-224")) {
                lHash = LHASH_SHA224;
            } else if (digestAlg.equals("SHA-256")) {
                lHash = LHASH_SHA256;
            } else if (digestAlg.equals("SHA-384")) {
                lHash = LHASH_SHA384;
            } else if (digestAlg.equals("SHA-512")) {
                lHash = LHASH_SHA512;
            } else {
                SGLogWriter.error("crypto.E-025", true);
                throw new SGException("crypto.E-025");
            }
        } else {
            lHash = digest.hash(label);
        }

        // (3) EME-OAEP decoding
        // (3) EME-OAEP decoding (a)
        // Get Y, maskedSeed and maskedDb all at once 
        ByteBuffer encodedMessage = ByteBuffer.wrap(em);
        // Y is only recorded here and is tested at the end, so a nonzero first byte goes down the
        // same path as every other padding error.
        byte y = encodedMessage.get();

        // em is exactly k bytes from i2osp, so reading 1 + hLen + (k - hLen - 1) bytes uses it up
        // without underflow.
        maskedSeed = new byte[hLen];
        encodedMessage.get(maskedSeed);
        maskedDb = new byte[k - hLen - 1];
        encodedMessage.get(maskedDb);

        // (3) EME-OAEP decoding (b, c, or d)
        seedMask = mgf1(maskedDb, hLen, digest);
        // The seed is recovered first because the DB mask is generated from it.
        seed = new byte[maskedSeed.length];
        for (int i = 0; i < maskedSeed.length; i++) {
            byte b = (byte) (maskedSeed[i] ^ seedMask[i]);
            seed[i] = b;
        }

        // (5) EME-OAEP Decoding (a)
        // Get LHash' || PS || M
        dbMask = mgf1(seed, k - hLen - 1, digest);
        db = new byte[maskedDb.length];
        for (int i = 0; i < maskedDb.length; i++) {
            db[i] = (byte) (maskedDb[i] ^ dbMask[i]);
        }

        // (7) EME-OAEP Decoding (b)
        // Locate the 0x01 separator after PS without branching on the data
        int looking = 1;
        int index = 0;
        int invalid = 0;
        // Scans the bytes after the recovered label hash. Example with hLen = 32: if db[32..] is
        // 00 00 01 41 42, bytes 32 and 33 are zeros, byte 34 sets index = 34 and clears looking,
        // and the message is db[35..] = 41 42.
        for (int i = hLen; i < db.length; i++) {
            int b = db[i] & 0xff;
            // b is 0..255, so b - 1 is negative only when b is 0, and the sign bit shifted down
            // gives 1 for zero and 0 otherwise; isOne does the same after flipping the low bit.
            int isZero = (b - 1) >>> 31;
            int isOne = ((b ^ 0x01) - 1) >>> 31;
            // -(1) is all ones, so index takes i only at the first 0x01 while looking is still 1;
            // after that the mask is 0 and index stays fixed.
            index |= -(looking & isOne) & i;
            // While still looking, a byte that is neither 0x00 nor 0x01 marks the padding invalid;
            // bytes after the separator are message data and are not checked.
            invalid |= looking & (1 ^ isOne) & (1 ^ isZero);
            looking &= 1 ^ isOne;
        }
        // looking is still 1 only if no 0x01 was found anywhere in the padding area.
        invalid |= looking;

        // Check LHash' and Y together
        byte[] recoveredLHash = Arrays.copyOfRange(db, 0, hLen);
        // MessageDigest.isEqual compares the whole arrays, and a length mismatch also counts as
        // unequal.
        invalid |= MessageDigest.isEqual(recoveredLHash, lHash) ? 0 : 1;
        // Any nonzero bit in Y makes the padding invalid.
        invalid |= y & 0xff;

        // A single error covers a bad Y, a wrong label hash, a bad PS byte or a missing separator,
        // so the exception does not show which one failed.
        if (invalid != 0) {
            SGLogWriter.error("crypto.E-026", true);
            throw new SGException("crypto.E-026");
        }

        // Get M
        byte[] recoveredM = Arrays.copyOfRange(db, index + 1, db.length);

        // When the separator is the last byte of DB, index + 1 equals db.length and the message is
        // empty.
        return recoveredM;
    }

    /**
     * Rejects c >= n before calling rsadp and returns m as exactly k bytes, so both decoders can
     * read em[0], em[1] and k bytes without further length checks.
     */
    private byte[] rsaDecryption(RSAPrivateKey key, byte[] cipherText) throws SGException {
        byte[] em = null;
        BigInteger n, c, m;

        // Length checking
        n = key.getModulus();
        int k = (n.bitLength() + 7) / 8;

        // RSA decryption
        c = os2ip(cipherText);

        m = null;
        if (c.compareTo(n) >= 0) { 
            SGLogWriter.error("crypto.E-029", true);
            throw new SGException("crypto.E-029");
        }
        m = rsadp(key, c);
        em = i2osp(m, k);

        return em;
    }

    /**
     * Builds EM = 0x00 || 0x02 || PS || 0x00 || M of k bytes. With k = 256 at most 245 message
     * bytes fit, which leaves the minimum 8 padding bytes.
     */
    public byte[] encryptRsaesV15(RSAPublicKey key, byte[] message) throws SGException {
        byte[] em;
        byte[] ps;

        // [1.] Length checking
        int k = (key.getModulus().bitLength() + 7) / 8;
        int mLen = message.length;
        if (mLen > k - 11) {
            SGLogWriter.error("crypto.E-030", true);
            throw new SGException("crypto.E-030");
        }

        // (2.a) Generate an octet string PS of length k - mLen - 3 consisting of 
        // pseudo-randomly generated nonzero octets
        int PSLength = k - mLen - 3;
        if (PSLength < 8) {
            SGLogWriter.error("crypto.E-031", true);
            throw new SGException("crypto.E-031");
        }

        Random random = new SecureRandom();
        ps = new byte[PSLength];
        for (int i = 0; i < PSLength; i++) {
        	// nextInt(255) returns 0..254, so adding 1 gives 1..255 and every PS byte is nonzero;
        	// this matters because the decoder takes the first zero after the header as the
        	// separator.
        	ps[i] = (byte) (random.nextInt(255) + 1);
            if (ps[i] == 0x00) {
                i--;
            }
        }

        // (2.b)
        int bufferSize = 3 + PSLength + mLen;

        ByteBuffer bb = ByteBuffer.allocate(bufferSize);
        // 3 + PSLength + mLen equals k, so EM has exactly the modulus byte length.
        bb.put((byte) 0x00).put((byte) 0x02).put(ps).put((byte) 0x00).put(message);
        em = bb.array();

        // (3) RSA encryption
        return rsaEncryption(key, em);
    }

    /**
     * Reverses encryptRsaesV15: it checks the 0x00 0x02 header, finds the first zero separator and
     * returns the bytes after it, and every failure raises the same E-033.
     */
    public byte[] decryptRsaesV15(RSAPrivateKey key, byte[] cipherText) throws SGException {
        byte[] em = null;

        // (1) Length checking
        int k = (key.getModulus().bitLength() + 7) / 8;
        // k < 11 rejects moduli too small to hold a header, 8 padding bytes and a separator.
        if (cipherText.length != k || k < 11) {
            SGLogWriter.error("crypto.E-032", true);
            throw new SGException("crypto.E-032");
        }

        // (2) RSA decryption
        em = rsaDecryption(key, cipherText);

        // (3) EME-PKCS1-v1_5 Decoding

        // (3) EME-PKCS1-v1_5 Decoding (a, b)
        int invalid = em[0] & 0xff;
        // em[0] must be 0x00 and em[1] must be 0x02; any other bits set make the flag nonzero.
        invalid |= (em[1] & 0xff) ^ 0x02;

        // (3) EME-PKCS1-v1_5 Decoding (c, d)
        // Locate the 0x00 separator after PS without branching on the data
        int looking = 1;
        int index = 0;
        // Scanning starts after the two header bytes, and only the first zero byte sets index,
        // using the same mask arithmetic as the OAEP decoder.
        for (int i = 2; i < em.length; i++) {
            int isZero = ((em[i] & 0xff) - 1) >>> 31;
            index |= -(looking & isZero) & i;
            looking &= 1 ^ isZero;
        }
        // No zero separator anywhere leaves looking at 1.
        invalid |= looking;

        // PS must be at least 8 octets long
        invalid |= (index - 10) >>> 31;

        // PS runs from byte 2 to index - 1, so its length is index - 2, and (index - 10) >>> 31
        // set the flag when PS was shorter than 8. Example: index 9 gives 7 bytes and fails, while
        // index 10 gives 8 bytes and passes.
        if (invalid != 0) {
            SGLogWriter.error("crypto.E-033", true);
            throw new SGException("crypto.E-033");
        }

        // A separator in the last byte yields an empty message.
        byte[] m = Arrays.copyOfRange(em, index + 1, em.length);

        return m;
    }

    /**
     * Rounds the bit length up to whole bytes; for example, a 2047-bit modulus gives 256.
     */
    public int getBlockSize(BigInteger N) {
        return (N.bitLength() + 7) / 8;
    }

    /**
     * Uses the OAEP bound; for 2048 bits and a 32-byte digest it returns 190. The v1.5 limit of k
     * - 11 checked in encryptRsaesV15 is not what this method returns.
     */
    public int getMaxMessageLength(BigInteger N, SGDigest digest) {
        int k = (N.bitLength() + 7) / 8;
        return (k - 2 * digest.getDigestSize() - 2);
    }
}
