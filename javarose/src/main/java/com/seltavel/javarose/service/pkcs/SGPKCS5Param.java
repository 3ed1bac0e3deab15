/*
 * Holds the options encryptPrivateKey reads when encrypting a private key: salt length, iteration
 * count, the outer algorithm OID and, for PBES2, the key derivation and encryption scheme OIDs.
 * Values are stored exactly as set; encryptPrivateKey applies its own floors and defaults.
 */
package com.seltavel.javarose.service.pkcs;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class SGPKCS5Param {
	
	/**
	 * Zero by default, which encryptPrivateKey replaces with its default count because it is below
	 * 1000.
	 */
	private int iterationCount =  0;
	/**
	 * Zero by default, raised to the 8-byte minimum by encryptPrivateKey.
	 */
	private int saltLength = 0;
	/**
	 * When left null, encryptPrivateKey falls back to id_seedCBC.
	 */
	private ASN1ObjectIdentifier encryptionAlgorithm =  null;
	/**
	 * Read only when the algorithm is id_PBES2, where it must be PBKDF2 and the scheme below must
	 * be the SEED or ARIA CBC OID.
	 */
	private ASN1ObjectIdentifier derivationFuncAgorithm = null;
	private ASN1ObjectIdentifier encryptionSchemeAgorithm = null;
	
	public int getSaltLength() {
		return saltLength;
	}
	public void setSaltLength(int saltLength) {
		this.saltLength = saltLength;
	}
	public int getIterationCount() {
		return iterationCount;
	}
	public void setIterationCount(int iterationCount) {
		this.iterationCount = iterationCount;
	}
	public ASN1ObjectIdentifier getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}
	public void setEncryptionAlgorithm(
			ASN1ObjectIdentifier encryptionAlgorithm) {
		this.encryptionAlgorithm = encryptionAlgorithm;
	}
	public ASN1ObjectIdentifier getDerivationFuncAgorithm() {
		return derivationFuncAgorithm;
	}
	public void setDerivationFuncAgorithm(
			ASN1ObjectIdentifier derivationFuncAgorithm) {
		this.derivationFuncAgorithm = derivationFuncAgorithm;
	}
	public ASN1ObjectIdentifier getEncryptionSchemeAgorithm() {
		return encryptionSchemeAgorithm;
	}
	public void setEncryptionSchemeAgorithm(
			ASN1ObjectIdentifier encryptionSchemeAgorithm) {
		this.encryptionSchemeAgorithm = encryptionSchemeAgorithm;
	}	
}
/* end SGPKCS5Param  */
