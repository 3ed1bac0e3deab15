/*
 * Models a bind response as an ASN.1 SEQUENCE whose first element is an INTEGER status. With
 * status 0 it is followed by an encrypted key value and optional [0] and [1] tagged algorithm
 * identifiers. Parsing and encoding share this layout, and any non-zero status carries only the
 * status.
 */
package com.seltavel.javarose.standard.asn1.rmp;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import java.util.Enumeration;

public class SGBindResp extends ASN1Object {
	private ASN1Integer status;
	private SGEncSRandomValue encKey;
	private AlgorithmIdentifier symmAlg;            // optional
	private AlgorithmIdentifier asymmAlg;
	
	public static SGBindResp getInstance(Object obj) {
		if (obj instanceof SGBindResp) {
			return (SGBindResp) obj;
		}

		if (obj != null) {
			return new SGBindResp(ASN1Sequence.getInstance(obj));
		}

		return null;
	}
	
	public SGBindResp(ASN1Sequence seq) {
		
		Enumeration<?> e = seq.getObjects();
		ASN1TaggedObject tagged;
		
		// An empty sequence, or a first element that is not an INTEGER, makes this line throw.
		status = (ASN1Integer)e.nextElement(); 
			
		switch (status.getValue().intValue()) {
		case 0:
			// Untagged elements become encKey and tagged ones are placed by tag number, so an
			// encrypted value plus a [1] element sets encKey and asymmAlg and leaves symmAlg null.
			while (e.hasMoreElements()) {
				Object o = e.nextElement();
				
				if (o instanceof ASN1TaggedObject) {
					tagged = (ASN1TaggedObject)o;
					switch (tagged.getTagNo()) {
						case 0:
							symmAlg = AlgorithmIdentifier.getInstance(tagged.getObject());
							break;
						case 1:
							asymmAlg = AlgorithmIdentifier.getInstance(tagged.getObject());
							break;
						default:
							throw new IllegalArgumentException("unknown tag value " + tagged.getTagNo());
					}
				}
				else {
					encKey = SGEncSRandomValue.getInstance(o);
				}
			}
			break;
			
		default:
			break;
		}
	}
	
	public SGBindResp(ASN1Integer status, SGEncSRandomValue encKeyValue) {
		this.status = status;
		
		// encKeyValue is dropped for any non-zero status.
		if (this.status.getValue().intValue() == 0) {
			encKey = encKeyValue;
		}
	}
	
	public ASN1Integer getStatus () {
		return status;
	}
	
	public SGEncSRandomValue getEncKeyValue () {
		return encKey;
	}
	
	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();

		v.add(status);
		if (encKey != null) {
			v.add(encKey);
		}
		if (symmAlg != null) {
			// Passing false makes the tag implicit.
			v.add(new DERTaggedObject(false, 0, symmAlg));
		}
		if (asymmAlg != null) {
			v.add(new DERTaggedObject(false, 1, asymmAlg));
		}

		return new DERSequence(v);
	}
	
}
