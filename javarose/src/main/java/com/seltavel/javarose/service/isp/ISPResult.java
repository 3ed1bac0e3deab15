/*
 * Wraps the status returned by an identity server and, when the request succeeded, the decoded
 * person information. The status accessors fall back to -1 or null when no status is present, and
 * getResultEnumerationCode throws IllegalStateException in that case. Each person-info accessor
 * returns null, or -1 for gender and national info, when no PersonInfo was supplied. A status-only
 * result can therefore be read without null checks.
 */
package com.seltavel.javarose.service.isp;

import com.seltavel.javarose.standard.asn1.kisa.ucpid.PersonInfo;
import com.seltavel.javarose.standard.asn1.kisa.ucpid.UCPIDStatus;

import java.math.BigInteger;
import java.util.Date;

public class ISPResult {

	private UCPIDStatus status = null;
	private PersonInfo personInfo = null;

	public ISPResult(UCPIDStatus status) {
		this.status = status;
	}

	public ISPResult(UCPIDStatus status, PersonInfo personInfo) {
		this(status);
		this.personInfo = personInfo;	
	}

	/**
	 * True only when the status code equals OKAY and person information was supplied; UCPIDClient
	 * builds a status-only result for any non-OKAY code, which lands here as false.
	 */
	public boolean hasResult() {
		if(status == null || status.getStatusCode() == null) {
			return false;
		}

		
		if(status.getStatusCode().equals(com.seltavel.javarose.standard.asn1.kisa.ucpid.UCPIDStatusCode.OKAY)) {
			return (personInfo != null);
		}
		else {
			return false;
		}
	}

	/**
	 * -1 is the sentinel for a missing status or code; otherwise the code's own integer value is
	 * returned.
	 */
	public int getResultCode() { 
		if(status == null || status.getStatusCode() == null) {
			return -1;
		}
		else {
			return status.getStatusCode().intValue();
		}
	}
	
	/**
	 * Maps the first set bit reported by the status code to the enumeration, or to undefined when
	 * the code reports no bits; any bits after the first are ignored.
	 */
	public UCPIDStatusCode getResultEnumerationCode() {
		if(status == null || status.getStatusCode() == null) {
			throw new IllegalStateException("no status");
		}
		else {
			Integer[] vals =  status.getStatusCode().getSetBits();
			if(vals == null) {
				return UCPIDStatusCode.undefined;
			}
			else {
				return UCPIDStatusCode.fromValue(vals[0]);
			}
		}
	}

	public String[] getResultMessage() {
		if(status == null) {
			return null;
		}
		else {
			return status.getStatusString();
		}
	}

	public BigInteger getVersion() {
		if(personInfo == null) {
			return null;
		}
		else {
			return personInfo.getVersion();
		}
	}

	public byte[] getUcpidNonce() {
		if(personInfo == null) {
			return null;
		}
		else {
			return personInfo.getUcpidNonce();
		}
	}

	public String getCpRequestNumber() {
		if(personInfo == null) {
			return null;
		}
		else {
			return personInfo.getCpRequestNumber();
		}
	}

	public String getCertDn() {
		if(personInfo == null) {
			return null;
		}
		else {
			return personInfo.getCertDn();
		}
	}

	public String getCpCode() {
		if(personInfo == null) {
			return null;
		}
		else {
			return personInfo.getCpCode();
		}
	}

	public String getCi() {
		if(personInfo == null) {
			return null;
		}
		else {
			return personInfo.getCi();
		}
	}

	public String getCi2() {
		if(personInfo == null) {
			return null;
		}
		else {
			return personInfo.getCi2();
		}
	}

	public BigInteger getCiupdate() {
		if(personInfo == null) {
			return null;
		}
		else {
			return personInfo.getCiupdate();
		}
	}

	public String getDi() {
		if(personInfo == null) {
			return null;
		}
		else {
			return personInfo.getDi();
		}
	}

	public String getRealName() {
		if(personInfo == null) {
			return null;
		}
		else {
			return personInfo.getRealName();
		}
	}


	/**
	 * Gender and national info both use -1 when absent, so a caller must check for -1 before
	 * treating the value as a code.
	 */
	public int getGender() {
		if(personInfo == null || personInfo.getGender() == null) {
			return -1;
		}
		else {
			return personInfo.getGender().intValue();
		}
	}


	public int getNationalInfo() {
		if(personInfo == null || personInfo.getNationalInfo() == null) {
			return -1;
		}
		else {
			return personInfo.getNationalInfo().intValue();
		}
	}


	public Date getBirthDate() {
		if(personInfo == null) {
			return null;
		}
		else {
			return personInfo.getBirthDate();
		}
	}
}
