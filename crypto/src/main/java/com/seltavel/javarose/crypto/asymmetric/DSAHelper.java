/*
 * Converts a two-element (r, s) signature array to and from a DER SEQUENCE of two INTEGERs, using
 * the project's ASN.1 classes. ECDSASignerEngine uses it to encode signatures when signing and to
 * decode them when verifying.
 */
package com.seltavel.javarose.crypto.asymmetric;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.internal.asn1.ASN1InputStream;
import com.seltavel.javarose.crypto.internal.asn1.ASN1Integer;
import com.seltavel.javarose.crypto.internal.asn1.ASN1Object;
import com.seltavel.javarose.crypto.internal.asn1.ASN1Sequence;
import org.bouncycastle.util.Arrays;

import java.math.BigInteger;

public class DSAHelper {

	public DSAHelper() {
	}

	/**
	 * sig[0] becomes the first INTEGER and sig[1] the second, so the array needs at least two
	 * elements.
	 */
	public static byte[] toASNBytes( BigInteger[] sig ) throws SGException {

		ASN1Sequence seq = new ASN1Sequence();
		seq.add( new ASN1Integer( sig[0] ) );
		seq.add( new ASN1Integer( sig[1] ) );
		
		return seq.toDER();	
	
	}
	
	public static BigInteger[] fromASNBytes( byte[] signature ) throws SGException {

		ASN1Object tmp = ASN1InputStream.fromByteArray( signature );
		
		BigInteger[] sigs = new BigInteger[2];
		
		if( !(tmp instanceof ASN1Sequence) ) {
			throw new SGException("crypto.E-501");
		}
		ASN1Sequence seq = ((ASN1Sequence)tmp);

		if( seq.size() != 2 || !(seq.getAt(0) instanceof ASN1Integer) || !(seq.getAt(1) instanceof ASN1Integer) ) {
			throw new SGException("crypto.E-501");
		}
		// Re-encoding the parsed sequence and comparing it with the input rejects any input whose
		// bytes differ from that exact DER form, even when the same two integers could be read
		// from it.
		if(      false == Arrays.areEqual(signature, seq.toDER()) ) {
			throw new SGException("crypto.E-501");
		}

		sigs[0] = ((ASN1Integer)seq.getAt(0)).getInteger();
		sigs[1] = ((ASN1Integer)seq.getAt(1)).getInteger();		
		
		return sigs;
	}
}
