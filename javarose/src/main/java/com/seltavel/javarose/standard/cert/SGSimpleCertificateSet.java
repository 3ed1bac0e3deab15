/*
 * Holds a signing certificate, a KM certificate and their private key bytes, storing the
 * references passed in without copying and returning them unchanged through the SGCertificateSet
 * getters.
 */
package com.seltavel.javarose.standard.cert;

/**
 * 인증서 세트
 */

public class SGSimpleCertificateSet implements SGCertificateSet {
	
	// 서명용 인증서
	SGCertificate certificate = null;
	
	// 암호화용 인증서
	SGCertificate kmCertificate = null;
	
	// 서명키 
	byte[] privateKey = null;
	
	// 암호화용 서명키
	byte[] kmPrivateKey = null;
	
	public SGSimpleCertificateSet(SGCertificate certificate, SGCertificate kmCertificate, byte[] privateKey, byte[] kmPrivateKey) {
		this.certificate = certificate;
		this.kmCertificate = kmCertificate;
		this.privateKey = privateKey;
		this.kmPrivateKey = kmPrivateKey;
	}
	
	/**
	 * Leaves the KM certificate and both keys null, so callers of those getters must handle null.
	 */
	public SGSimpleCertificateSet(SGCertificate certificate) {
		this(certificate, null, null, null);
	}
	
	/**
	 * 서명용 인증서 세트
	 **/
	public SGCertificate getCertificate() {
		return certificate;
	}
	
	/**
	 * 암호화용 인증서 세트
	 **/
	public SGCertificate getKMCertificate() {
		return kmCertificate;
	}
	
	/**
	 * 서명키
	 **/
	public byte[] getPrivateKey() {
		return privateKey;
	}
	
	/**
	 * 암호화용 서명키
	 **/
	public byte[] getKMPrivateKey() {
		return kmPrivateKey;
	}
}
