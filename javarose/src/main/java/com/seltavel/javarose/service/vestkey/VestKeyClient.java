/*
 * Client half of the handshake, used in this order: requestConnect proposes a cipher OID and
 * SHA-256 and adopts them locally; responseConnect stores the server's certificate; requestBind
 * sends a fresh random encrypted to that certificate with PKCS#1 together with its hash;
 * responseBind decrypts the server's random and runs kdf. Afterwards encrypt seals records with
 * the server-side keys and the client counter, and decrypt opens records with the client-side keys
 * and checks the server counter, mirroring VestKeyServer. Each step needs state left by the
 * previous one.
 */
package com.seltavel.javarose.service.vestkey;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.base.log.SGLog;
import com.seltavel.javarose.service.pkcs.SGPKCS1;
import com.seltavel.javarose.service.vestkey.asn1.SGVKCipher;
import com.seltavel.javarose.service.vestkey.asn1.SGVKConnReq;
import com.seltavel.javarose.service.vestkey.asn1.SGVKConnResp;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import com.seltavel.javarose.standard.asn1.kisa.KISAObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import com.seltavel.javarose.standard.asn1.util.SGASN1Encoder;
import org.bouncycastle.util.Arrays;
import com.seltavel.javarose.util.SGRandom;

import java.io.IOException;

public class VestKeyClient extends VestKey {
    private byte[] mServerCert = null;
    /**
     * Defaults to LEA-CBC unless a constructor supplies another OID; only the four OIDs that
     * setAlgorithm maps are usable.
     */
    ASN1ObjectIdentifier cryptOID = KISAObjectIdentifiers.id_leaCBC;
    
    public VestKeyClient() throws SGException {
        super();
    }
    public VestKeyClient(ASN1ObjectIdentifier cryptOID) throws SGException {
        super();
    	this.cryptOID = cryptOID;
    }
    
    /**
     * Needs both randoms set in the source, or the superclass copies fail; keys match the
     * source's, but the sequence counters restart at 0.
     */
    public VestKeyClient(VestKeyClient key) throws SGException {
        super(key.getClientRandom(), key.getServerRandom());
        setAlgorithm(key.getCipher(), key.getDigest());
        kdf();
        cryptOID = key.cryptOID;
    }
    
    /**
     * Keys come from the source's master key; the handshake methods then throw, because handshake
     * mode is off.
     */
    public VestKeyClient(VestKey key) throws SGException {
        super(key);
    }

    public byte[] requestConnect() throws IOException, SGException {
        if(!super.getHandshakeMode()) {
            SGLog.getInstance().error("standard.E-671", true);
            throw new SGException("standard.E-671");
        }
        
    	ASN1ObjectIdentifier encAlgorithm = this.cryptOID;
        ASN1ObjectIdentifier hashAlgorithm = NISTObjectIdentifiers.id_sha256;
        SGVKConnReq connReq = new SGVKConnReq(encAlgorithm, hashAlgorithm);
        
        // Setting the algorithms here is what lets requestBind use getKeyLength and getDigest.
        setAlgorithm(encAlgorithm, hashAlgorithm);
        
        return connReq.getEncoded("DER");
    }
    
    public void responseConnect(byte[] certificate) throws IOException, SGException {
        if(!super.getHandshakeMode()) {
            SGLog.getInstance().error("standard.E-671", true);
            throw new SGException("standard.E-671");
        }
        
        mServerCert = new byte[certificate.length];
        System.arraycopy(certificate, 0, mServerCert, 0, certificate.length);
    }
    
    public byte[] requestBind() throws IOException, SGException {
        if(!super.getHandshakeMode()) {
            SGLog.getInstance().error("standard.E-671", true);
            throw new SGException("standard.E-671");
        }
        
        // The random's length equals the cipher key length and is kept as the client random for
        // kdf.
        super.setClientRandom(SGRandom.getRandom(getKeyLength()));
        
        DERBitString encryptedRandom = null;
        DEROctetString hashedRandom = null;
        byte[] tmp = null;
        
        // Any SGException from PKCS#1 encryption or hashing is replaced by a single error code;
        // the server checks the hash against the random it decrypts.
        SGPKCS1 pkcs1 = new SGPKCS1();
        try {
            tmp = pkcs1.encrypt(super.getClientRandom(), mServerCert);
            encryptedRandom = new DERBitString(tmp);
            tmp = super.getDigest().hash(super.getClientRandom());
            hashedRandom = new DEROctetString(tmp);
            
        } catch (SGException e) {
            SGLog.getInstance().error("standard.E-669", true);
            throw new SGException("standard.E-669");
        }
        
        SGVKConnResp connResp = new SGVKConnResp(encryptedRandom, hashedRandom);
        
        return connResp.getEncoded("DER");
    }
    
    
    public boolean responseBind(byte[] encryptedRandom) throws SGException {
        if(!super.getHandshakeMode()) {
            SGLog.getInstance().error("standard.E-671", true);
            throw new SGException("standard.E-671");
        }
        
        // The handshake key is the client random itself (only its hash is sent); the IV is the hash of that hash
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        byte[] h1 = super.getDigest().hash(super.getClientRandom());
        byte[] h2 = super.getDigest().hash(h1);
        
        // The key is the first 16 bytes of the client random and the IV the first 16 bytes of h2,
        // so the random must be at least 16 bytes.
        System.arraycopy(super.getClientRandom(), 0, key, 0, key.length);
        System.arraycopy(h2, 0, iv, 0, iv.length);
        // Reverses the encryption done by the server's keyFinal with the same key and IV, yielding
        // the server random.
        byte[] serverRandom = super.getCipher().decrypt(encryptedRandom, key, iv);
        super.setServerRandom(serverRandom);      
        
        // Both randoms are now set, so this side derives the same six keys as the server; failures
        // surface as exceptions, never as false.
        super.kdf();
        
        return true;
    }
    
    @Override
    public byte[] encrypt(byte[] data) throws SGException, IOException {
        // Sealed with the server key, IV and MAC key, which the server's decrypt uses; the MAC
        // covers the plaintext, not the ciphertext.
        byte[] cipher = super.getCipher().encrypt(data, super.getServerKey(), super.getServerIV());
        byte[] mac = super.getMac().mac(super.getServerMacKey(), data, 0);
        
        // Each call consumes one client sequence number, starting at 0.
        return (new SGVKCipher(new ASN1Integer(MAJOR_VERSION), new ASN1Integer(MINOR_VERSION),
                new ASN1Integer(super.getClientSequence()),
                new DERBitString(cipher), new DERBitString(mac))).getEncoded("DER");
    }

    @Override
    public byte[] decrypt(byte[] vest) throws SGException, IOException {
        return decrypt(vest, false);
    }
    
    @Override
    public byte[] decrypt(byte[] vest, boolean endOfSession) throws SGException, IOException {
        SGVKCipher vestCipher = SGVKCipher.getInstance(SGASN1Encoder.encodeSequence(vest));
        if(vestCipher.getMajorVersion().getValue().intValue() != MAJOR_VERSION) {
            SGLog.getInstance().error("standard.E-666", true);
            throw new SGException("standard.E-666");
        }
        
        if(vestCipher.getMinorVersion().getValue().intValue() != MINOR_VERSION) {
            SGLog.getInstance().error("standard.E-666", true);
            throw new SGException("standard.E-666");
        }
        
        // When endOfSession is true the server sequence is neither checked nor advanced.
        if(!endOfSession) {
            if(!super.compareServerSequence(vestCipher.getSequence().getValue().intValue())) {
                SGLog.getInstance().error("standard.E-668", true);
                throw new SGException("standard.E-668");
            }
        }
        byte[] cipher = vestCipher.getCipher().getBytes();
        byte[] mac = vestCipher.getMac().getBytes();
        
        // Decryption comes first because the MAC was computed over the plaintext; a mismatch
        // throws instead of returning data.
        byte[] plain = super.getCipher().decrypt(cipher, super.getClientKey(), super.getClientIV()); 
        
        byte[] comMac = super.getMac().mac(super.getClientMacKey(), plain, 0);
        if(!Arrays.areEqual(mac, comMac)) {
            SGLog.getInstance().error("standard.E-667", true);
            throw new SGException("standard.E-667");
        }

        return plain;
    }

}
