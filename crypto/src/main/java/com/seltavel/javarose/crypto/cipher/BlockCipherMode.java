package com.seltavel.javarose.crypto.cipher;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.params.SGModeParameter;
import com.seltavel.javarose.util.SGLogWriter;

/**
 * 블록 암호 운영모드. 입력과 출력은 같은 길이이다.
 */
interface BlockCipherMode {

    String getAlgorithmName();

    void init(SGModeParameter modeParameter) throws SGException;

    int encrypt(byte[] input, byte[] output) throws SGException;

    int decrypt(byte[] input, byte[] output) throws SGException;

    /**
     * 초기화 벡터는 블록 길이와 같아야 한다.
     */
    static byte[] checkIv(byte[] iv, int blockSize) throws SGException {
        if (iv == null || iv.length != blockSize) {
            SGLogWriter.error("crypto.E-231", true);
            throw new SGException("crypto.E-231");
        }
        return iv.clone();
    }

    /**
     * 입력은 비어 있지 않고 출력과 길이가 같으며, blockSize 가 0 보다 크면 그 배수이어야 한다.
     */
    static void checkLength(byte[] input, byte[] output, int blockSize) throws SGException {
        if (input.length <= 0) {
            SGLogWriter.error("crypto.E-232", true);
            throw new SGException("crypto.E-232");
        }
        if (input.length != output.length) {
            SGLogWriter.error("crypto.E-233", true);
            throw new SGException("crypto.E-233");
        }
        if (blockSize > 0 && input.length % blockSize != 0) {
            SGLogWriter.error("crypto.E-234", true);
            throw new SGException("crypto.E-234");
        }
    }
}
