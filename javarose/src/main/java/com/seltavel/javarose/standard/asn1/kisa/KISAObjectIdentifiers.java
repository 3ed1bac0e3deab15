package com.seltavel.javarose.standard.asn1.kisa;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * KISA 알고리즘 및 속성 OID.
 */
public interface KISAObjectIdentifiers {

	/** SEED CBC: 1.2.410.200004.1.4 */
	ASN1ObjectIdentifier id_seedCBC = new ASN1ObjectIdentifier("1.2.410.200004.1.4");

	/** PBES with SHA1 and SEED CBC: 1.2.410.200004.1.15 */
	ASN1ObjectIdentifier id_seedCBCWithSHA1 = new ASN1ObjectIdentifier("1.2.410.200004.1.15");

	/** KCDSA: 1.2.410.200004.1.1 */
	ASN1ObjectIdentifier kcdsa = new ASN1ObjectIdentifier("1.2.410.200004.1.1");

	/** KCDSA1: 1.2.410.200004.1.21 */
	ASN1ObjectIdentifier kcdsa1 = new ASN1ObjectIdentifier("1.2.410.200004.1.21");

	/** identifyData: 1.2.410.200004.10.1.1 */
	ASN1ObjectIdentifier id_kisa_identifyData = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1");

	/** VID: 1.2.410.200004.10.1.1.1 */
	ASN1ObjectIdentifier id_VID = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.1");

	/** randomNum: 1.2.410.200004.10.1.1.3 */
	ASN1ObjectIdentifier id_randomNum = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3");

	/** ARIA CBC: 1.2.410.200046.1.1.2 */
	ASN1ObjectIdentifier id_ariaCBC = new ASN1ObjectIdentifier("1.2.410.200046.1.1.2");

	/** LEA CBC: 1.2.410.200004.1.36.2 */
	ASN1ObjectIdentifier id_leaCBC = new ASN1ObjectIdentifier("1.2.410.200004.1.36.2");
}
