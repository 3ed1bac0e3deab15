/*
 * Server half of the handshake. The constructor stores certificate, private key and password by
 * reference. keyInit reads the client's algorithm OIDs, adopts them and returns the certificate
 * re-encoded as DER; keyFinal decrypts the client's random with the private key, checks its hash,
 * makes a server random of the same length, returns it encrypted under a key taken from the client
 * random, and runs kdf. encrypt and decrypt then mirror VestKeyClient, with the key roles and
 * counters swapped.
 */
package com.seltavel.javarose.service.vestkey;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.base.log.SGLog;
import com.seltavel.javarose.service.pkcs.SGPKCS1;
import com.seltavel.javarose.service.vestkey.asn1.SGVKCipher;
import com.seltavel.javarose.service.vestkey.asn1.SGVKConnReq;
import com.seltavel.javarose.service.vestkey.asn1.SGVKConnResp;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import com.seltavel.javarose.standard.asn1.util.SGASN1Encoder;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.util.Arrays;
import com.seltavel.javarose.util.SGRandom;

import java.io.IOException;

public class VestKeyServer extends VestKey {
    private byte[] mPassword = null;
    private byte[] mServerCert = null;
    private byte[] mServerPrivateKey = null;
    
    public VestKeyServer(byte[] cert, byte[] privKey, byte[] password) throws SGException {
        super();
        mServerCert = cert;
        mServerPrivateKey = privKey;
        mPassword = password;
    }
    
    /**
     * Leaves certificate and private key null and handshake mode off, so keyInit and keyFinal
     * cannot be used on this instance.
     */
    public VestKeyServer(VestKey key) throws SGException {
        super(key);
    }

    public byte[] keyInit(byte[] data) throws IOException, SGException {
        if(!super.getHandshakeMode()) {
            SGLog.getInstance().error("standard.E-671", true);
            throw new SGException("standard.E-671");
        }
        
        SGVKConnReq connReq = SGVKConnReq.getInstance(SGASN1Encoder.encodeSequence(data));
        // An unparseable request throws without logging.
        if(connReq == null) throw new SGException("standard.E-672");
        
    	AlgorithmIdentifier encAlgo = connReq.getEncAlgorithm();
        AlgorithmIdentifier hashAlgo = connReq.getHashAlgorithm();
    	
        if(encAlgo == null || hashAlgo == null) throw new SGException("standard.E-672");
        // Adopts the client's proposal; an unsupported OID throws from setAlgorithm.
        super.setAlgorithm(encAlgo.getAlgorithm(), hashAlgo.getAlgorithm());
        
        // Certificate parse failures are raised as IOException only to be logged and rethrown
        // under one error code.
        try {
            ASN1Sequence readbuf;
        	readbuf = SGASN1Encoder.encodeSequence(mServerCert);
        	
        	X509CertificateStructure oldstyle;
        	if (null == readbuf) {
        		throw new IOException("bad server cert");
        	}
        	oldstyle = X509CertificateStructure.getInstance(readbuf);
        	if (null == oldstyle) {
        		throw new IOException("bad server cert2");
        	}
        	// The client passes these bytes to responseConnect and encrypts its random to them.
        	return oldstyle.getEncoded("DER");
        	
    	} catch (IOException e) {
	           SGLog.getInstance().error("standard.E-661", true);
	           throw new SGException("standard.E-661");
        }
    
    }
    
    
    public byte[] keyFinal(byte[] data) throws IOException, SGException {
    	if(!super.getHandshakeMode()) {
            SGLog.getInstance().error("standard.E-671", true);
            throw new SGException("standard.E-671");
        }
        
        ASN1Sequence seq = SGASN1Encoder.encodeSequence(data);
        if(seq==null)
        	throw new SGException("bad input");
        SGVKConnResp connResp = SGVKConnResp.getInstance(seq);
        if(connResp == null) {
        	throw new SGException("bad input - failed to parse cert");
        }
        
        byte[] encryptedRandom = null;
        byte[] hashKey = null;
        
        // Both fields are optional in parsing, but both are required here.
        encryptedRandom = (connResp.getEncryptedRandom() == null) ? null :
            connResp.getEncryptedRandom().getBytes();
        hashKey = (connResp.getHahsedKey() == null) ? null :
            connResp.getHahsedKey().getOctets();
        
        if(encryptedRandom == null || hashKey == null) 
            throw new SGException("no enc random or hkey");
        
        SGPKCS1 pkcs1 = new SGPKCS1();
        // Any SGException in this block, including the hash mismatch below, is rethrown as E-670,
        // so a mismatch logs E-665 and then E-670.
        try {
            byte[] clientRandom = pkcs1.decrypt(encryptedRandom, mServerCert, mServerPrivateKey, mPassword);
            
            byte[] comHashKey = super.getDigest().hash(clientRandom);
            if(!Arrays.areEqual(comHashKey, hashKey)) {
                SGLog.getInstance().error("standard.E-665", true);
                throw new SGException("standard.E-665");
            }
            super.setClientRandom(clientRandom);
            
        } catch (SGException ex) {
            SGLog.getInstance().error("standard.E-670", true);
            throw new SGException("standard.E-670");
        }
        
        // Same length as the client random, so the seed is twice that length.
        byte[] serverRandom = SGRandom.getRandom(super.getClientRandom().length);
        
        super.setServerRandom(serverRandom);
        
        // The handshake key is the client random itself (only its hash is sent); the IV is the hash of that hash
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        byte[] h1 = super.getDigest().hash(super.getClientRandom());
        byte[] h2 = super.getDigest().hash(h1);
        
        System.arraycopy(super.getClientRandom(), 0, key, 0, key.length);
        System.arraycopy(h2, 0, iv, 0, iv.length);        
        // The client's responseBind decrypts this with the same key and IV derived from the shared
        // client random.
        byte[] encryptedRandomServer = super.getCipher().encrypt(serverRandom, key, iv);
        
        // Runs after both randoms are set, so server and client derive identical keys.
        super.kdf();
        
        return encryptedRandomServer;
    }

    
    @Override
    public byte[] encrypt(byte[] data) throws SGException, IOException {
        // Sealed with the client key, IV and MAC key, which the client's decrypt uses; each call
        // consumes one server sequence number.
        byte[] cipher = super.getCipher().encrypt(data, super.getClientKey(), super.getClientIV());
        byte[] mac = super.getMac().mac(super.getClientMacKey(), data, 0);
        
        return (new SGVKCipher(new ASN1Integer(MAJOR_VERSION), new ASN1Integer(MINOR_VERSION),
                new ASN1Integer(super.getServerSequence()),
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
        
        // Unlike the client, the sequence is always checked here, so endOfSession has no effect.
        if(!super.compareClientSequence(vestCipher.getSequence().getValue().intValue())) {
            SGLog.getInstance().error("standard.E-668", true);
            throw new SGException("standard.E-668");
        }
        
        byte[] cipher = vestCipher.getCipher().getBytes();
        byte[] mac = vestCipher.getMac().getBytes();

        // Opened with the server key and IV the client sealed with; the MAC is then recomputed
        // over the plaintext and compared.
        byte[] plain = super.getCipher().decrypt(cipher, super.getServerKey(), super.getServerIV()); 
        
        byte[] comMac = super.getMac().mac(super.getServerMacKey(), plain, 0);
        if(!Arrays.areEqual(mac, comMac)) {
            SGLog.getInstance().error("standard.E-667", true);
            throw new SGException("standard.E-667");
        }

        return plain;
    }
}
