/*
 * Exposes the signer's issuer and serial, plus the signingTime and messageDigest signed attributes
 * of one SignerInfo, read once by scanning its authenticated attributes.
 */
package com.seltavel.javarose.service.pkcs;

import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;

import java.math.BigInteger;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;

public class SignerInfoHelper {
	private IssuerAndSerialNumber ias;
	private Date signingTime;
	private byte[] messageDigest;

	/**
	 * Created by SignedDataHelper.getSignerInfo. Without authenticated attributes, signingTime and
	 * messageDigest stay null, and if an attribute type repeats, the last one wins. A signingTime
	 * that cannot be parsed throws IllegalArgumentException.
	 */
	SignerInfoHelper(SignerInfo signerInfo){
		ias = signerInfo.getIssuerAndSerialNumber();
		
		ASN1Set authenticatedAttributes =
				signerInfo.getAuthenticatedAttributes();
		
		if(authenticatedAttributes == null)
			return;
		
		Enumeration e = authenticatedAttributes.getObjects();
		while(e.hasMoreElements())
		{
			AttributeTypeAndValue ATAV 
				= AttributeTypeAndValue.getInstance(e.nextElement());
			
			if (ATAV.getType().equals(PKCSObjectIdentifiers.pkcs_9_at_signingTime)) 
			{
				ASN1UTCTime stime 
					= (ASN1UTCTime)((ASN1Set)ATAV.getValue()).getObjectAt(0);
					
				try {
					this.signingTime = stime.getDate();
				} catch (ParseException e1) {
					throw new IllegalArgumentException("bad signing time", e1);
				}
				
			}
			else if (ATAV.getType().equals(PKCSObjectIdentifiers.pkcs_9_at_messageDigest)) 
			{
				messageDigest 
					= ((DEROctetString) 
							((ASN1Set)ATAV.getValue()).getObjectAt(0)).getOctets();
			}
			
		}
	}
	
	public String getIssuer(){
		return ias.getName().toString();
	}

	public BigInteger getSerialNumber(){
		return  ias.getCertificateSerialNumber().getValue();
	}

	/**
	 * Null when the SignerInfo had no signingTime attribute.
	 */
	public Date getSigningTime(){
		return signingTime;
	}
	
	/**
	 * Null when there was no messageDigest attribute.
	 */
	public byte[] getMessageDigest(){
		return messageDigest;
	}
}
