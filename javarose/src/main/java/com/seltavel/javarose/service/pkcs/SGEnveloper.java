package com.seltavel.javarose.service.pkcs;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.base.log.SGLog;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.cms.EnvelopedData;
import com.seltavel.javarose.standard.asn1.util.SGASN1Encoder;

import java.io.IOException;

/**
 * Envelope 를 생성하고 해독하기 위한 클래스
 */
public class SGEnveloper {

    /**
     * 암호화 메시지 생성
     *
     * @param plain    평문
     * @param scpcCert 인증서
     * @return 암호화 메시지(PKCS#7 EnvelopedData)
     * @throws SGException 암호화 실패시
     */
    public byte[] envelope(byte[] plain, byte[] scpcCert) throws SGException {
        // Encoding failures are reported as standard.E-527 and the IOException is not chained.
        EnvelopedData envDat = SGPKCS7.envelopedData(plain, scpcCert);
        byte[] envelopedData = null;
        try {
            envelopedData = envDat.getEncoded("DER");
        } catch (IOException e) {
            e.printStackTrace();
            SGLog.getInstance().error("standard.E-527", true);
            throw new SGException("standard.E-527");
        }
        return envelopedData;
    }

    /**
     * 암호화 메시지 해독
     *
     * @param enveloperData 암호화 메시지
     * @param pki           암호화된 개인키 정보
     * @param pw            개인키 암호
     * @return 평문
     * @throws SGException 암호화 메시지 해독 실패시
     */
    public byte[] deEnvelope(byte[] enveloperData, byte[] pki, byte[] pw)
            throws SGException {
        // The private key is decrypted before the message is parsed, so a wrong password fails
        // before any envelope parsing. Only the inner key bytes, not the PrivateKeyInfo, are
        // passed to deEnvelopedData.
        byte[] privateKey = SGAsymmetricKeyManager.toBytesPrivateKey(pki, pw);
        ASN1Sequence seq = null;
        try {
            // A parse failure becomes standard.E-546 and the cause is dropped.
            seq = SGASN1Encoder.encodeSequence(enveloperData);
        } catch (IOException e) {
            SGLog.getInstance().error("standard.E-546", true);
            throw new SGException("standard.E-546");
        }

        EnvelopedData envelopedData = EnvelopedData.getInstance(seq);
        return SGPKCS7.deEnvelopedData(envelopedData, privateKey);
    }

}
