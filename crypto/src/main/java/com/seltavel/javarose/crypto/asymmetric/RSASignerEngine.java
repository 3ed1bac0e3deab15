/*
 * Adapts RSASignerCore to SignerEngine. init accepts only SGRSASignerParameter with signature type
 * 2751 or 2752 and stores that type and its digest. sign and verify then dispatch to the PSS or
 * PKCS1-v1_5 routines, so init must succeed before either is called.
 */
package com.seltavel.javarose.crypto.asymmetric;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.digests.SGDigest;
import com.seltavel.javarose.crypto.params.SGRSASignerParameter;
import com.seltavel.javarose.crypto.params.SignerParameters;
import com.seltavel.javarose.util.SGLogWriter;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

// Signature types: 2751 = RSASSA-PSS, 2752 = RSASSA-PKCS1-v1_5
class RSASignerEngine implements SignerEngine {

    private RSASignerCore signerCore = new RSASignerCore();
    private int signType = 0;
    private SGDigest digest = null;

    @Override
    public String getAlgorithmName() {
        return "RSA";
    }

    @Override
    public void init(SignerParameters param) throws SGException {
        if (param instanceof SGRSASignerParameter == false) {
            SGLogWriter.error("crypto.E-081", true);
            throw new SGException("crypto.E-081");
        }

        SGRSASignerParameter rsaParam = (SGRSASignerParameter) param;
        // Because only 2751 and 2752 pass this check, after a successful init any type other than
        // 2751 means PKCS1-v1_5.
        if (rsaParam.getSignType() != 2751 && rsaParam.getSignType() != 2752) {
            SGLogWriter.error("crypto.E-082", true);
            throw new SGException("crypto.E-082");
        }
        this.signType = rsaParam.getSignType();
        this.digest = rsaParam.getDigest();
    }

    @Override
    public byte[] sign(PrivateKey key, byte[] data) throws SGException {
        // Keys are cast to their RSA interfaces, so a key of another type fails with
        // ClassCastException rather than SGException.
        if (signType == 2751) {
            return signerCore.signRsassaPss((RSAPrivateKey) key, data, digest);
        }
        return signerCore.signRsassaV15((RSAPrivateKey) key, data, digest);
    }

    @Override
    public boolean verify(PublicKey key, byte[] data, byte[] signature) throws SGException {
        if (signType == 2751) {
            return signerCore.verifyRsassaPss((RSAPublicKey) key, data, signature, digest);
        }
        return signerCore.verifyRsassaV15((RSAPublicKey) key, data, signature, digest);
    }
}
