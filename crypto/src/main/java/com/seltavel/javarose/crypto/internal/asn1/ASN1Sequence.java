/*
 * Ordered list of child nodes, filled with add and read with size and getAt. toPrimitive converts
 * each child in insertion order and wraps them in a DER SEQUENCE.
 */
package com.seltavel.javarose.crypto.internal.asn1;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;

import java.util.ArrayList;
import java.util.List;

/**
 * ASN.1 SEQUENCE
 */
public class ASN1Sequence extends ASN1Object {

	private final List<ASN1Object> objects = new ArrayList<ASN1Object>();

	public void add(ASN1Object object) {
		objects.add(object);
	}

	public int size() {
		return objects.size();
	}

	public ASN1Object getAt(int index) {
		return objects.get(index);
	}

	/**
	 * Children are converted recursively, so an empty list gives an empty SEQUENCE.
	 */
	ASN1Primitive toPrimitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		for (ASN1Object object : objects) {
			v.add(object.toPrimitive());
		}
		return new DERSequence(v);
	}
}
