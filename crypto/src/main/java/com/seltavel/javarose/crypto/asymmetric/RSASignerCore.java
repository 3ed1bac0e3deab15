/*
 * Builds and checks PKCS#1 signature encodings for the RSA signer. Signing hashes or encodes the
 * message, turns the encoded bytes into an integer with os2ip, passes it to rsasp1, and pads the
 * result to k bytes with i2osp. PSS verification runs rsavp1 on the signature and parses the
 * recovered encoding field by field. PKCS1-v1_5 verification rebuilds the full expected encoding
 * and compares it with MessageDigest.isEqual. All instances share one static SecureRandom for PSS
 * salts.
 */
package com.seltavel.javarose.crypto.asymmetric;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.digests.SGDigest;
import com.seltavel.javarose.util.SGLogWriter;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

/**
 * Implements RSASSA-PSS (salt as long as the hash, MGF1 with the same hash) and
 * RSASSA-PKCS1-v1_5 on top of the RSACore primitives. With the NULL digest (2209) the
 * PKCS1-v1_5 input is taken as an already encoded DigestInfo.
 */
class RSASignerCore extends RSACore {

    private static final SecureRandom SALT_RANDOM = new SecureRandom();

    public byte[] signRsassaPss(RSAPrivateKey key, byte[] message, SGDigest digest) throws SGException {
        // k is the modulus length in bytes, and emBits is one bit shorter than the modulus, so the
        // encoding always stays below the modulus. For a 2048-bit modulus, k = 256, emBits = 2047
        // and emLen = 256.
        int k = (key.getModulus().bitLength() + 7) / 8;
        int emBits = key.getModulus().bitLength() - 1;

        byte[] mHash = digest.hash(message);
        // The salt is always as long as the hash, for example 32 fresh random bytes for SHA-256,
        // and verifyRsassaPss relies on that when it sets sLen = hLen.
        byte[] salt = new byte[mHash.length];
        SALT_RANDOM.nextBytes(salt);
        byte[] em = encodeEmsaPss(mHash, emBits, salt, digest);

        BigInteger s = rsasp1(key, os2ip(em));
        return i2osp(s, k);
    }

    public boolean verifyRsassaPss(RSAPublicKey key, byte[] message, byte[] signature, SGDigest digest)
            throws SGException {
        int k = (key.getModulus().bitLength() + 7) / 8;
        int emBits = key.getModulus().bitLength() - 1;
        int emLen = (emBits + 7) / 8;
        if (signature.length != k) {
            return false;
        }

        BigInteger m = rsavp1(key, os2ip(signature));
        // The recovered value must fit in emBits before it is re-encoded, and emLen may be one
        // byte shorter than k. With a 2049-bit modulus, emBits = 2048, so emLen = 256 while k =
        // 257.
        if (m.bitLength() > emBits) {
            return false;
        }
        byte[] em = i2osp(m, emLen);
        byte[] mHash = digest.hash(message);
        int hLen = mHash.length;
        int sLen = hLen;

        // EM = maskedDB || H || 0xbc
        if (emLen < hLen + sLen + 2 || em[emLen - 1] != (byte) 0xbc) {
            return false;
        }
        byte[] maskedDb = Arrays.copyOfRange(em, 0, emLen - hLen - 1);
        byte[] h = Arrays.copyOfRange(em, emLen - hLen - 1, emLen - 1);
        byte[] dbMask = mgf1(h, maskedDb.length, digest);
        byte[] db = new byte[maskedDb.length];
        for (int i = 0; i < db.length; i++) {
            db[i] = (byte) (maskedDb[i] ^ dbMask[i]);
        }
        // Clears the same leftmost 8*emLen - emBits bits the signer cleared, because the mask may
        // have set them. For emBits = 2047 the mask is 0x7f; for emBits = 2048 it is 0xff and
        // nothing is cleared.
        db[0] &= (byte) (0xff >>> (8 * emLen - emBits));

        // DB = PS (zeros) || 0x01 || salt
        int psLen = emLen - hLen - sLen - 2;
        // Every PS byte before the 0x01 separator must be zero. With a 2048-bit key and SHA-256,
        // psLen = 256 - 32 - 32 - 2 = 190.
        for (int i = 0; i < psLen; i++) {
            if (db[i] != 0) {
                return false;
            }
        }
        if (db[psLen] != 0x01) {
            return false;
        }
        byte[] salt = Arrays.copyOfRange(db, db.length - sLen, db.length);
        return MessageDigest.isEqual(h, hashMPrime(mHash, salt, digest));
    }

    private byte[] encodeEmsaPss(byte[] mHash, int emBits, byte[] salt, SGDigest digest) throws SGException {
        int emLen = (emBits + 7) / 8;
        int hLen = mHash.length;
        int sLen = salt.length;
        // Rejects moduli too short to hold H, the salt and the two fixed bytes. With SHA-512 and
        // its 64-byte salt, emLen must be at least 130.
        if (emLen < hLen + sLen + 2) {
            SGLogWriter.error("crypto.E-051", true);
            throw new SGException("crypto.E-051");
        }

        byte[] h = hashMPrime(mHash, salt, digest);
        byte[] db = new byte[emLen - hLen - 1];
        // The separator goes right after the zero PS bytes, at index 190 for a 2048-bit key with
        // SHA-256. The salt fills the last sLen bytes of the 223-byte DB.
        db[emLen - sLen - hLen - 2] = 0x01;
        System.arraycopy(salt, 0, db, db.length - sLen, sLen);

        byte[] dbMask = mgf1(h, db.length, digest);
        byte[] em = new byte[emLen];
        for (int i = 0; i < db.length; i++) {
            em[i] = (byte) (db[i] ^ dbMask[i]);
        }
        // The leftmost 8*emLen - emBits bits stay clear so that EM is below the modulus.
        em[0] &= (byte) (0xff >>> (8 * emLen - emBits));
        System.arraycopy(h, 0, em, db.length, hLen);
        em[emLen - 1] = (byte) 0xbc;
        return em;
    }

    // H = Hash(0x00 x 8 || mHash || salt)
    private byte[] hashMPrime(byte[] mHash, byte[] salt, SGDigest digest) {
        byte[] mPrime = new byte[8 + mHash.length + salt.length];
        System.arraycopy(mHash, 0, mPrime, 8, mHash.length);
        System.arraycopy(salt, 0, mPrime, 8 + mHash.length, salt.length);
        return digest.hash(mPrime);
    }

    public byte[] signRsassaV15(RSAPrivateKey key, byte[] message, SGDigest digest) throws SGException {
        int k = (key.getModulus().bitLength() + 7) / 8;
        BigInteger s = rsasp1(key, os2ip(encodeEmsaV15(message, k, digest)));
        return i2osp(s, k);
    }

    public boolean verifyRsassaV15(RSAPublicKey key, byte[] message, byte[] signature, SGDigest digest)
            throws SGException {
        int k = (key.getModulus().bitLength() + 7) / 8;
        if (signature.length != k) {
            return false;
        }
        BigInteger m = rsavp1(key, os2ip(signature));
        // A value needing more than 8*(k-1) bits would have a nonzero first byte, which no valid
        // encoding has. Such a value is rejected before re-encoding and comparison.
        if (m.bitLength() > 8 * (k - 1)) {
            return false;
        }
        return MessageDigest.isEqual(i2osp(m, k), encodeEmsaV15(message, k, digest));
    }

    // EM = 0x00 || 0x01 || PS (0xff, at least eight) || 0x00 || T
    private byte[] encodeEmsaV15(byte[] message, int emLen, SGDigest digest) throws SGException {
        byte[] t = encodeDigestInfo(message, digest);
        // Requires three fixed bytes plus at least eight 0xff bytes. For a 2048-bit key and
        // SHA-256, T is 51 bytes and PS is 256 - 51 - 3 = 202 bytes; em[0] and the byte before T
        // keep their default zero.
        if (emLen < t.length + 11) {
            SGLogWriter.error("crypto.E-052", true);
            throw new SGException("crypto.E-052");
        }
        byte[] em = new byte[emLen];
        em[1] = 0x01;
        Arrays.fill(em, 2, emLen - t.length - 1, (byte) 0xff);
        System.arraycopy(t, 0, em, emLen - t.length, t.length);
        return em;
    }

    private byte[] encodeDigestInfo(byte[] message, SGDigest digest) throws SGException {
        ASN1ObjectIdentifier oid = null;
        // Maps each digest identifier to its DigestInfo OID. The default branch serves SHA-512,
        // the only remaining identifier an SGDigest can hold, since its constructor rejects all
        // others.
        switch (digest.getAlgorithm()) {
        case SGDigest.DIGEST_NULL: return message;
        case SGDigest.DIGEST_MD2: oid = PKCSObjectIdentifiers.md2; break;
        case SGDigest.DIGEST_MD4: oid = PKCSObjectIdentifiers.md4; break;
        case SGDigest.DIGEST_MD5: oid = PKCSObjectIdentifiers.md5; break;
        case SGDigest.DIGEST_SHA1: oid = OIWObjectIdentifiers.idSHA1; break;
        case SGDigest.DIGEST_SHA224: oid = NISTObjectIdentifiers.id_sha224; break;
        case SGDigest.DIGEST_SHA256: oid = NISTObjectIdentifiers.id_sha256; break;
        case SGDigest.DIGEST_SHA384: oid = NISTObjectIdentifiers.id_sha384; break;
        default: oid = NISTObjectIdentifiers.id_sha512; break;
        }
        try {
            // The AlgorithmIdentifier carries an explicit NULL parameter. The hash over the whole
            // message is wrapped and DER-encoded, and an IOException becomes SGException E-053.
            return new DigestInfo(new AlgorithmIdentifier(oid, DERNull.INSTANCE), digest.hash(message))
                    .getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            SGLogWriter.error("crypto.E-053", true);
            throw new SGException("crypto.E-053", e);
        }
    }
}
