/*
 * Keeps the state shared by both ends of a session-key scheme: the two peers' randoms, the chosen
 * cipher and digest, six derived key buffers and one sequence counter per direction. A subclass
 * picks algorithms with setAlgorithm, fills both randoms during its handshake, then calls kdf(),
 * which joins the randoms into a seed and derives every key from one hash chain. The VestKey copy
 * constructor instead derives keys from another instance's master key and leaves handshake mode.
 * setAlgorithm must run before any key derivation, because _kdf dereferences mCipher and mDigest.
 */
package com.seltavel.javarose.service.vestkey;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.base.log.SGLog;
import com.seltavel.javarose.crypto.cipher.SGCipher;
import com.seltavel.javarose.crypto.digests.SGDigest;
import com.seltavel.javarose.crypto.mac.SGMac;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import com.seltavel.javarose.standard.asn1.kisa.KISAObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;

import java.io.IOException;

public abstract class VestKey {
    /**
     * Instance constants, not static; subclasses write the two version numbers into every
     * encrypted record and reject records whose versions differ.
     */
    final public int MAJOR_VERSION = 1;
    final public int MINOR_VERSION = 0;
    final public int GRANTED = 0;
	
    private byte[] mClientRandom = null;
    private byte[] mServerRandom = null;
    /**
     * Client random followed by server random after kdf(), or a copy of another instance's master
     * key after kdf(byte[]); getMasterKey hashes it, so it must be set first.
     */
    private byte[] mSeedValue = null;
    
    /**
     * All six buffers are null until _kdf runs and then each has the cipher's key length, IVs
     * included.
     */
    private byte[] mServerMacKey = null;
    private byte[] mServerKey = null;
    private byte[] mServerIV = null;
    private byte[] mClientMacKey = null;
    private byte[] mClientKey = null;
    private byte[] mClientIV = null;
    
    /**
     * Null until setAlgorithm, which may share these objects with another instance rather than
     * creating new ones.
     */
    private SGDigest mDigest = null;
    private SGCipher mCipher = null;
    /**
     * Built in the constructor with its own digest, SHA-256 by default, independent of the mDigest
     * chosen later by setAlgorithm.
     */
    private SGMac mMac = null;

    private int mServerSequence = 0;
    private int mClientSequence = 0;
    
    /**
     * Only kdf(byte[]) clears this; kdf() leaves it true.
     */
    private boolean mHandshakeMode = true;
    
    protected boolean dump = false;
    
    /**
     * digestType affects only the MAC; the cipher and hash for key derivation come from
     * setAlgorithm.
     */
    public VestKey(int digestType) throws SGException {
        mMac = new SGMac(new SGDigest(digestType));
    }

    public VestKey() throws SGException {
        this(SGDigest.DIGEST_SHA256);
    }

    /**
     * The randoms are copied, so later changes to the caller's arrays do not reach this object; a
     * null argument fails on its length.
     */
    public VestKey(byte[] cliRand, byte[] servRand) throws SGException {
        this();
        
        mClientRandom = new byte[cliRand.length];
        System.arraycopy(cliRand, 0, mClientRandom, 0, cliRand.length);
        
        mServerRandom = new byte[servRand.length];
        System.arraycopy(servRand, 0, mServerRandom, 0, servRand.length);
    }
    
    /**
     * Cipher and digest objects are shared with the source, which must already hold a seed; the
     * randoms stay null and both sequence counters restart at 0.
     */
    public VestKey(VestKey key) throws SGException {
        this();
        
        setAlgorithm(key.getCipher(), key.getDigest());
        kdf(key.getMasterKey());
    }

    protected void setClientRandom(byte[] cliRand) {
        mClientRandom = new byte[cliRand.length];
        System.arraycopy(cliRand, 0, mClientRandom, 0, cliRand.length);
    }
    
    protected byte[] getClientRandom() {
        return mClientRandom;
    }

    protected void setServerRandom(byte[] servRand) {
        mServerRandom = new byte[servRand.length];
        System.arraycopy(servRand, 0, mServerRandom, 0, servRand.length);
    }
    
    protected byte[] getServerRandom() {
        return mServerRandom;
    }

    protected byte[] getServerMacKey() {
        return mServerMacKey;
    }
    protected byte[] getServerKey() {
        return mServerKey;
    }
    protected byte[] getServerIV() {
        return mServerIV;
    }
    protected byte[] getClientMacKey() {
        return mClientMacKey;
    }
    protected byte[] getClientKey() {
        return mClientKey;
    }
    protected byte[] getClientIV() {
        return mClientIV;
    }
    
    protected int getKeyLength() {
        return mCipher.getKeyLength();
    }
    
    /**
     * Post-increment: the first call returns 0, the next 1, and so on.
     */
    protected int getServerSequence() {
        return mServerSequence++;
    }
    
    /**
     * Any value at or above the expected one is accepted and gaps are allowed: after accepting 5
     * the counter is 6, so 5 is refused and 9 is accepted, moving the counter to 10.
     */
    protected boolean compareServerSequence(int sequence) {
        if (sequence < mServerSequence) return false;
        mServerSequence = sequence + 1;
        return true;
    }
    
    protected int getClientSequence() {
        return mClientSequence++;
    }
    
    protected boolean compareClientSequence(int sequence) {
        if (sequence < mClientSequence) return false;
        mClientSequence = sequence + 1;
        return true;
    }
    
    protected SGDigest getDigest() {
        return mDigest;
    }
    
    protected SGCipher getCipher() {
        return mCipher;
    }

    protected SGMac getMac() {
        return mMac;
    }
    
    protected boolean getHandshakeMode() {
        return mHandshakeMode;
    }

    
    /**
     * h1 = H(seed), h2 = H(h1), then their bytewise XOR is hashed again, so the result has the
     * digest's output length.
     */
    protected byte[] getMasterKey() throws SGException {
        byte[] h1 = mDigest.hash(mSeedValue);
        byte[] h2 = mDigest.hash(h1);
        byte[] key = new byte[h1.length];
        for (int i = 0; i < h1.length; i++)
            key[i] = (byte)(h1[i] ^ h2[i]);
        
        return mDigest.hash(key);
    }

    protected void kdf() throws SGException {
        // Both randoms must be set by the handshake first; otherwise the error is logged and
        // thrown.
        if(mClientRandom == null || mServerRandom == null) {
            SGLog.getInstance().error("standard.E-662", true);
            throw new SGException("standard.E-662");
        }
        
        // With two 16-byte randoms the seed is 32 bytes: bytes 0 to 15 from the client, 16 to 31
        // from the server.
        mSeedValue = new byte[mClientRandom.length + mServerRandom.length];
        System.arraycopy(mClientRandom, 0, mSeedValue, 0, mClientRandom.length);
        System.arraycopy(mServerRandom, 0, mSeedValue, mClientRandom.length, mServerRandom.length);
        
        _kdf(mSeedValue);
    }
    
    /**
     * Used only by the copy constructor; clearing handshake mode makes the subclasses' handshake
     * methods throw afterwards.
     */
    private void kdf(byte[] key) throws SGException {
        mHandshakeMode = false;
        mSeedValue = new byte[key.length];
        System.arraycopy(key, 0, mSeedValue, 0, key.length);
        
        _kdf(mSeedValue);
    }
    
    // Each session key is taken from the next link of a hash chain over the seed
    private void _kdf(byte[] seedValue) throws SGException {
        // Each buffer takes the first keyLen bytes of one digest output, so keyLen must not exceed
        // the digest length (20 for SHA-1, 32 for SHA-256) or arraycopy throws.
        int keyLen = mCipher.getKeyLength();
        mServerMacKey = new byte[keyLen];
        mServerKey = new byte[keyLen];
        mServerIV = new byte[keyLen];
        mClientMacKey = new byte[keyLen];
        mClientKey = new byte[keyLen];
        mClientIV = new byte[keyLen];
        
        // The order of links (server MAC key, key, IV, then client MAC key, key, IV) must match on
        // both peers, or their keys will differ.
        byte[] h = mDigest.hash(seedValue);
        System.arraycopy(h, 0, mServerMacKey, 0, keyLen);
        h = mDigest.hash(h);
        System.arraycopy(h, 0, mServerKey, 0, keyLen);
        h = mDigest.hash(h);
        System.arraycopy(h, 0, mServerIV, 0, keyLen);
        
        h = mDigest.hash(h);
        System.arraycopy(h, 0, mClientMacKey, 0, keyLen);
        h = mDigest.hash(h);
        System.arraycopy(h, 0, mClientKey, 0, keyLen);
        h = mDigest.hash(h);
        System.arraycopy(h, 0, mClientIV, 0, keyLen);
    }
    
    
    /**
     * Stores the references as given, without copying or null checks.
     */
    protected void setAlgorithm(SGCipher cipher, SGDigest digest) throws SGException {
        mCipher = cipher;
        mDigest = digest;
    }
    
    /**
     * Only the four listed CBC cipher OIDs and SHA-1 or SHA-256 are accepted; any other OID logs
     * and throws. The cipher is assigned before the hash OID is checked.
     */
    protected void setAlgorithm(ASN1ObjectIdentifier encAlgo, ASN1ObjectIdentifier hashAlgo) throws SGException {
        if(encAlgo.equals(KISAObjectIdentifiers.id_seedCBC)) {
            mCipher = new SGCipher(SGCipher.Algorithm.SEED, SGCipher.Mode.CBC);
        } else if(encAlgo.equals(KISAObjectIdentifiers.id_ariaCBC)) {
            mCipher = new SGCipher(SGCipher.Algorithm.ARIA, SGCipher.Mode.CBC);
        } else if(encAlgo.equals(NISTObjectIdentifiers.id_aes128_CBC)) {
            mCipher = new SGCipher(SGCipher.Algorithm.AES, SGCipher.Mode.CBC);
        } else if(encAlgo.equals(KISAObjectIdentifiers.id_leaCBC)) {
            mCipher = new SGCipher(SGCipher.Algorithm.LEA, SGCipher.Mode.CBC);
        } else {
            SGLog.getInstance().error("standard.E-663", true);
            throw new SGException("standard.E-663");
        }
        
        if(hashAlgo.equals(OIWObjectIdentifiers.idSHA1)){
            mDigest = new SGDigest(SGDigest.DIGEST_SHA1);
        } else if(hashAlgo.equals(NISTObjectIdentifiers.id_sha256)) {
            mDigest = new SGDigest(SGDigest.DIGEST_SHA256);
        } else {
            SGLog.getInstance().error("standard.E-664", true);
            throw new SGException("standard.E-664");
        }
    }
    
    
    abstract public byte[] encrypt(byte[] data) throws SGException, IOException;
    abstract public byte[] decrypt(byte[] data) throws SGException, IOException;

    /**
     * VestKeyClient skips its sequence check when endSession is true; VestKeyServer ignores the
     * flag.
     */
    abstract public byte[] decrypt(byte[] data, boolean endSession) throws SGException, IOException;
}
