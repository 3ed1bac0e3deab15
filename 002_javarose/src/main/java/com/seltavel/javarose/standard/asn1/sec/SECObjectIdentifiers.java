package com.seltavel.javarose.standard.asn1.sec;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

/**
 * SEC (타원곡선) OID.
 */
public interface SECObjectIdentifiers {

	/** id-ecPublicKey: 1.2.840.10045.2.1 */
	ASN1ObjectIdentifier id_ecPublicKey = X9ObjectIdentifiers.id_ecPublicKey;
}
