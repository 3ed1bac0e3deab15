/*
 * Carries verification options for SignedDataHelper: one flag, off by default, that skips both the
 * content digest comparison and the content-required check.
 */
package com.seltavel.javarose.service.pkcs;

public final class SignedDataValidationParameters {
	boolean disableContentDigestValidation = false;
	
	public void setDisableContentDigestValidation(boolean value){
		this.disableContentDigestValidation = value;
	}
	
	public boolean DisableContentDigestValidation(){
		return this.disableContentDigestValidation;
	}
	
	public static final SignedDataValidationParameters defaultValue
		= new SignedDataValidationParameters();
	
}
