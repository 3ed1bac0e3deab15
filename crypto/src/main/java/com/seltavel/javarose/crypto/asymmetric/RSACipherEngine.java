/*
 * Adapts RSACipherCore to the AsymmetricCipherEngine interface. init takes an SGRSACipherParameter
 * and stores its encryption type, label and digest, and the interface encrypt and decrypt methods
 * then call the typed overloads with those stored values, so init must come first. The typed
 * overloads check the type code and, for OAEP, require a digest before dispatching through private
 * forwarders to the single RSACipherCore made in the constructor. Overloads without a label pass
 * null, which the core treats as an empty label, and overloads without a type use PKCS #1 v1.5.
 */
package com.seltavel.javarose.crypto.asymmetric;

import com.seltavel.javarose.SGException;
import org.bouncycastle.crypto.CipherParameters;
import com.seltavel.javarose.crypto.digests.SGDigest;
import com.seltavel.javarose.crypto.params.SGRSACipherParameter;
import com.seltavel.javarose.util.SGLogWriter;

import java.math.BigInteger;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

// Encryption types: 2651 = RSAES-OAEP, 2652 = RSAES-PKCS1-v1_5
class RSACipherEngine implements AsymmetricCipherEngine {

    private RSACipherCore cipherCore = null;
    /**
     * 0 matches neither type code, so calling the interface encrypt or decrypt before init fails
     * with E-072 or E-074.
     */
    private int encType = 0;
    /**
     * Null means the core uses its empty-label digest table.
     */
    private byte[] label = null;
    /**
     * Used for OAEP and also by getMaxMessageLength.
     */
    private SGDigest digest = null;
    
    public RSACipherEngine() {
        cipherCore = new RSACipherCore();
    }

    @Override
    public String getAlgorithmName() {
        return "RSA";
    }

    @Override
    public void init(CipherParameters cipherParam) throws SGException {
        // check type.
        if (cipherParam instanceof SGRSACipherParameter == false) {
            // instanceof is false for null, so a null parameter also ends up here.
            SGLogWriter.error("crypto.E-071", true);
            throw new SGException("crypto.E-071");
        }

        SGRSACipherParameter rsaParam = (SGRSACipherParameter) cipherParam;
        // Each init replaces all three stored values, so later calls use only the most recent
        // parameters.
        this.encType = rsaParam.getEncType();
        this.label = rsaParam.getLabel();
        this.digest = rsaParam.getDigest();
    }

    @Override
    public byte[] encrypt(PublicKey publicKey, byte[] message) throws SGException {
        // The cast throws ClassCastException for a key that is not an RSAPublicKey before any type
        // or digest check runs.
        return this.encrypt(encType, (RSAPublicKey)publicKey, message, label, digest);
    }

    @Override
    public byte[] decrypt(PrivateKey privateKey, byte[] cipherText) throws SGException {
        return this.decrypt(encType, (RSAPrivateKey)privateKey, cipherText, label, digest);
    }

    public byte[] encrypt(int type, RSAPublicKey pub, byte[] message, byte[] L, SGDigest digest)
            throws SGException {
        byte[] cipherText = null;

        // The type is checked before the digest, so an unknown type reports E-072 even when the
        // digest is null.
        if ((type != 2651) && (type != 2652)) {
            SGLogWriter.error("crypto.E-072", true);
            throw new SGException("crypto.E-072");
        }

        if (type == 2651 && digest == null) {
            SGLogWriter.error("crypto.E-073", true);
            throw new SGException("crypto.E-073");
        }

        switch (type) {
            case 2651:
                cipherText = this.encryptRsaesOaep(pub, message, L, digest);
                break;
            case 2652:
                // PKCS #1 v1.5 ignores both L and digest.
                cipherText = this.encryptRsaesV15(pub, message);
                break;
            default:
                // Never occur.
                break;
        }
        return cipherText;
    }

    public byte[] encrypt(int type, RSAPublicKey pub, byte[] message, SGDigest digest)
            throws SGException {
        return encrypt(type, pub, message, null, digest);
    }

    public byte[] encrypt(RSAPublicKey pub, byte[] message) throws SGException {
        // Uses PKCS #1 v1.5, so no label or digest is needed.
        return encrypt(2652, pub, message, null, null);
    }

    public byte[] decrypt(int type, RSAPrivateKey priv, byte[] cipherText, byte[] L, SGDigest digest)
            throws SGException {
        byte[] message = null;

        // The same order of checks as in encrypt, with the decrypt error codes E-074 and E-075.
        if ((type != 2651) && (type != 2652)) {
            SGLogWriter.error("crypto.E-074", true);
            throw new SGException("crypto.E-074");
        }

        if (type == 2651 && digest == null) {
            SGLogWriter.error("crypto.E-075", true);
            throw new SGException("crypto.E-075");
        }

        switch (type) {
            case 2651:
                message = this.decryptRsaesOaep(priv, cipherText, L, digest);
                break;
            case 2652:
                message = this.decryptRsaesV15(priv, cipherText);
                break;
            default:
                // Never occur.
                break;
        }
        return message;
    }

    public byte[] decrypt(int type, RSAPrivateKey priv, byte[] cipherText, SGDigest digest)
            throws SGException {
        return decrypt(type, priv, cipherText, null, digest);
    }

    public byte[] decrypt(RSAPrivateKey priv, byte[] cipherText) throws SGException {
        // Uses PKCS #1 v1.5, so no label or digest is needed.
        return this.decrypt(2652, priv, cipherText, null, null);
    }

    public int getBlockSize(Key key) {
        BigInteger N = null;
        if (key instanceof RSAPrivateKey) {
            N = ((RSAPrivateKey)key).getModulus();
        } else if (key instanceof RSAPublicKey) {
            N = ((RSAPublicKey)key).getModulus();
        } else {
            // Keys that are not RSA give 0 instead of an exception.
            return 0;
        }
        return cipherCore.getBlockSize(N);
    }

    public int getMaxMessageLength(Key key) {
        BigInteger N = null;
        if (key instanceof RSAPrivateKey) {
            N = ((RSAPrivateKey)key).getModulus();
        } else if (key instanceof RSAPublicKey) {
            N = ((RSAPublicKey)key).getModulus();
        } else {
            return 0;
        }
        // Depends on the digest stored by init, and the result is the OAEP capacity whatever
        // encryption type is set.
        return cipherCore.getMaxMessageLength(N, digest);
    }

    private byte[] encryptRsaesOaep(RSAPublicKey pub, byte[] message, byte[] L, SGDigest digest)
            throws SGException {
        return cipherCore.encryptRsaesOaep(pub, message, L, digest);
    }

    private byte[] decryptRsaesOaep(RSAPrivateKey priv, byte[] cipherText, byte[] L, SGDigest digest)
            throws SGException {
        return cipherCore.decryptRsaesOaep(priv, cipherText, L, digest);
    }

    private byte[] encryptRsaesV15(RSAPublicKey pub, byte[] message) throws SGException {
        return cipherCore.encryptRsaesV15(pub, message);
    }

    private byte[] decryptRsaesV15(RSAPrivateKey priv, byte[] cipherText) throws SGException {
        return cipherCore.decryptRsaesV15(priv, cipherText);
    }
}
