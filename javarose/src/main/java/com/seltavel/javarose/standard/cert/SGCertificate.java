/*
 * Wraps one parsed X.509 certificate structure and exposes its fields and extensions as plain Java
 * values. The constructors accept an ASN.1 sequence, DER bytes, PEM text or an existing structure,
 * and every accessor reads from that single wrapped structure, which is assigned only in the
 * constructors. Extension getters look the extension up by OID in the TBS part and return an empty
 * string, empty array, zero or null, depending on the method, when it is absent. The KISA identity
 * getters chain through getSubjectAlternativeName, getIdentifyData and getVirtualID. PEM output,
 * JCA conversion and signature checking each re-encode the structure to DER first.
 */
package com.seltavel.javarose.standard.cert;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.asymmetric.SGSigner;
import com.seltavel.javarose.crypto.digests.SGDigest;
import com.seltavel.javarose.crypto.params.SGRSASignerParameter;
import com.seltavel.javarose.service.pkcs.PublicKeyHelper;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import com.seltavel.javarose.standard.asn1.kisa.KISAObjectIdentifiers;
import com.seltavel.javarose.standard.asn1.kisa.SGIdentifyData;
import com.seltavel.javarose.standard.asn1.kisa.SGVirtualID;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import com.seltavel.javarose.standard.asn1.util.SGASN1Encoder;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.X500Name;
import com.seltavel.javarose.standard.asn1.x500.style.KRStyle;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificateStructure;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import com.seltavel.javarose.util.encoders.SGPEMEncoder;
import com.seltavel.javarose.util.encoders.SGPemObject;
import com.seltavel.javarose.util.encoders.SGPemWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

/** 
 * X509 certificate class
 */
public class SGCertificate {
	/**
	 * Set by each constructor and never reassigned, so all getters describe the same certificate.
	 */
	private X509CertificateStructure x509Cert = null;
	
	public SGCertificate(ASN1Sequence seq) {
		x509Cert = new X509CertificateStructure(seq);
	}
	
	public SGCertificate(byte[] encoded) throws IOException {
		// The DER bytes are turned into an ASN.1 sequence first because X509CertificateStructure
		// is built from a sequence.
		ASN1Sequence seq = SGASN1Encoder.encodeSequence(encoded);
		x509Cert = new X509CertificateStructure(seq);
	}
	
	public SGCertificate(String pem) throws IOException {
		SGPEMEncoder pemEncoder = new SGPEMEncoder();
		// The PEM text is reduced to its binary body here, and that body then goes through the
		// same path as the byte[] constructor.
		byte[] encoded = pemEncoder.decode(pem);
		
		ASN1Sequence seq = SGASN1Encoder.encodeSequence(encoded);
		x509Cert = new X509CertificateStructure(seq);
	}

	public SGCertificate(X509CertificateStructure x509Cert) {
		this.x509Cert = x509Cert;
	}
	
	/**
	 * TBSCertificate Information
	 */
	public TBSCertificateStructure getTBSCertificate() {
		return x509Cert.getTBSCertificate();
	}
	
	/**
	 * Certificate Version
	 */
	public int getVersion() {
		return x509Cert.getVersion();
	}
	
	/**
	 * Certificate Serial Number
	 */
	public BigInteger getSerial() {
		// Unwraps the ASN.1 INTEGER to a BigInteger, so serials of any length are kept whole.
		return x509Cert.getSerialNumber().getValue();
	}
	
	/**
	 * Signature Algorithm
	 */
	public String getSignatureAlgorithm() {
		// Returns the signature algorithm OID in dotted form rather than an algorithm name.
		return x509Cert.getSignatureAlgorithm().getAlgorithm().toString();
	}
	
	/**
	 * Signature Algorith Identifier Information
	 */
	public AlgorithmIdentifier getSignatureAlgorithmIdentifier() {
		return x509Cert.getSignatureAlgorithm();
	}
	
	/**
	 * Signature
	 */
	public byte[] getSignature() {
		// These are the contents of the signature BIT STRING, the same bytes isValid passes to the
		// signer.
		return x509Cert.getSignature().getBytes();
	}
	
	/**
	 * Issuer
	 */
	public String getIssuer() {
		return getIssuer(false);
	}
	
	/**
	 * Issuer (upper case)
	 */
	public String getIssuer(boolean upperCase) {
		// The RDNs are copied into a new X500Name so that the chosen KRStyle, not the default
		// style, decides how toString renders the name.
		X500Name issuerName = new X500Name(upperCase ? KRStyle.UPPER_INSTANCE : KRStyle.INSTANCE,
				x509Cert.getIssuer().getRDNs());
		
		return issuerName.toString();
	}
	
	/**
	 * Start Date
	 */
	public Date getStartDate() {
		return x509Cert.getStartDate().getDate();
	}
	
	/**
	 * End Date
	 */
	public Date getEndDate() {
		return x509Cert.getEndDate().getDate();
	}
	
	/**
	 * Subject
	 */
	public String getSubject() {
		return getSubject(false);
	}
	
	/**
	 * Subject (upper case)
	 */
	public String getSubject(boolean upperCase) {
		X500Name subjectName = new X500Name(upperCase ? KRStyle.UPPER_INSTANCE : KRStyle.INSTANCE, 
				x509Cert.getSubject().getRDNs());
		
		return subjectName.toString();
	}
	
	/**
     * Public Key
     */
	public byte[] getPublicKey() {
		// Only the subjectPublicKey BIT STRING contents are returned, without the algorithm
		// identifier; use toPublicKey for a usable JCA key.
		return x509Cert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes(); // BIT_STRING
	}
	
	/**
     * Public Key
     */
	public PublicKey toPublicKey() throws SGException {
		SubjectPublicKeyInfo pkInfo = x509Cert.getSubjectPublicKeyInfo();
		// PublicKeyHelper receives the full SubjectPublicKeyInfo, algorithm included, so it has
		// what it needs to build the matching key type.
		return new PublicKeyHelper(pkInfo).getPublicKey();
	}
	
	/**
	 * Public Key Algorithm
	 */
	public String getPublicKeyAlgorithm() {
		return x509Cert.getSubjectPublicKeyInfo().getAlgorithmId().getAlgorithm().toString();
	}
	
	/**
	 * Public Key Algorithm Parameter
	 */
	public byte[] getPublicKeyAlgorithmParameter() {
		try {
			// Returns the DER encoding of the algorithm parameters; on an encoding error the trace
			// is printed and null is returned.
			return x509Cert.getSubjectPublicKeyInfo().getAlgorithmId().getParameters().
					toASN1Primitive().getEncoded("DER");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Authority Key Identifier
	 */
	public byte[] getAuthorityKeyIdentifier() {
		X509Extension extAKI = x509Cert.getTBSCertificate().getExtensions().getExtension(X509Extensions.AuthorityKeyIdentifier);
		
		// An absent extension gives an empty array, not null.
		if (extAKI == null)
			return new byte[0];
		
		ASN1Sequence seq = (ASN1Sequence)extAKI.getParsedValue();
		AuthorityKeyIdentifier authorityKeyIdentifier = AuthorityKeyIdentifier.getInstance(seq);
		
		// Only the keyIdentifier field is returned; the issuer and serial fields of the same
		// extension have their own getters.
		return authorityKeyIdentifier.getKeyIdentifier();
	}
	
	/**
	 * Authority Cert Issuer
	 */
	public String getAuthorityCertIssuer() {
		X509Extension extAKI = x509Cert.getTBSCertificate().getExtensions().getExtension(X509Extensions.AuthorityKeyIdentifier);
		
		// Without the extension the result is an empty string, but with the extension and no
		// authorityCertIssuer field it is null.
		if (extAKI == null)
			return "";
		
		ASN1Sequence seq = (ASN1Sequence)extAKI.getParsedValue();
		AuthorityKeyIdentifier authorityKeyIdentifier = AuthorityKeyIdentifier.getInstance(seq);
		
		GeneralNames authCertIssuer = authorityKeyIdentifier.getAuthorityCertIssuer();
		if (authCertIssuer == null)
			return null;
		
		// Only the first GeneralName is used and it is read as an X.500 name; passing true to
		// toString renders the RDNs in reverse order.
		X509Name name = X509Name.getInstance(authCertIssuer.getNames()[0].getName());
		return name.toString(true, X509Name.DefaultSymbols); 
	}
	
	/**
	 * Authority Cert Serial Number
	 */
	public BigInteger getAuthorityCertSerialNumber() {
		X509Extension extAKI = x509Cert.getTBSCertificate().getExtensions().getExtension(X509Extensions.AuthorityKeyIdentifier);
		// BigInteger.ZERO stands for an absent extension.
		if (extAKI == null)
			return BigInteger.ZERO;
		
		ASN1Sequence seq = (ASN1Sequence)extAKI.getParsedValue();
		AuthorityKeyIdentifier authorityKeyIdentifier = AuthorityKeyIdentifier.getInstance(seq);
		
		return authorityKeyIdentifier.getAuthorityCertSerialNumber();
	}
	
	/**
	 * Subject Key Identifier
	 */
	public byte[] getSubjectKeyIdentifier() {
		X509Extension extSKI = x509Cert.getTBSCertificate().getExtensions().getExtension(X509Extensions.SubjectKeyIdentifier);
		
		if (extSKI == null)
			return new byte[0];
		
		// The parsed value of this extension is an OCTET STRING holding the identifier bytes.
		SubjectKeyIdentifier subjectKeyIdentifier = SubjectKeyIdentifier.getInstance((DEROctetString)extSKI.getParsedValue()); 
		if (subjectKeyIdentifier == null)
			return null;
		
		return subjectKeyIdentifier.getKeyIdentifier();
	}
	
	/**
	 * Key Usage
	 */
	public byte[] getKeyUsage() {
		X509Extension extKU = x509Cert.getTBSCertificate().getExtensions().getExtension(X509Extensions.KeyUsage);
		
		if (extKU == null)
			return new byte[0];
		
		// The parsed value is the key usage BIT STRING, and getBytes returns its bytes as a raw
		// bitmask.
		KeyUsage keyUsage = KeyUsage.getInstance((DERBitString)extKU.getParsedValue());
		if (keyUsage == null)
			return null;
		
		return keyUsage.getBytes();
	}
	
	/**
	 * Policy Identifier
	 */
	public String getPolicyIdentifier() {
		X509Extension extCP = x509Cert.getTBSCertificate().getExtensions().getExtension(X509Extensions.CertificatePolicies);

		if (extCP == null)
			return "";
		
		CertificatePolicies certificatePolicy = CertificatePolicies.getInstance((ASN1Sequence)extCP.getParsedValue());
		if (certificatePolicy == null)
			throw new IllegalStateException("policy is null");

		// With several policies only the first OID is returned; an empty list gives an empty
		// string.
		PolicyInformation[] policyInformation = certificatePolicy.getPolicyInformation();
		if (policyInformation.length > 0)
			return policyInformation[0].getPolicyIdentifier().toString();
		
		return "";
	}
	
	/**
	 * Subject Alternative Name
	 */
	public GeneralNames getSubjectAlternativeName() {
		GeneralNames altSubject = null;
		
		// Returns null when the extension is absent; getIdentifyData relies on that null to stop
		// early.
		X509Extension extSAN = x509Cert.getTBSCertificate().getExtensions().getExtension(X509Extensions.SubjectAlternativeName);
		if (extSAN == null)
			return null;
		
		ASN1Sequence seqGN = (ASN1Sequence)extSAN.getParsedValue();
		altSubject = GeneralNames.getInstance(seqGN);
		
		return altSubject;
	}
	
	/**
	 * KISA IdentifyData 가 있을 경우 리턴
	 */
	private SGIdentifyData getIdentifyData() {
		SGIdentifyData identifyData = null;
		
		GeneralNames altSubject = getSubjectAlternativeName();
		if (altSubject == null)
			return null;
		GeneralName[] altNames = altSubject.getNames();
		
		for (GeneralName gn : altNames) {
			if (gn == null)
				continue;
			
			// Only otherName entries are examined. An otherName (type OID plus an explicit [0]
			// value) has the same layout as a ContentInfo, which lets it be read through
			// ContentInfo.
			if (gn.getTagNo() == GeneralName.otherName) {
				ContentInfo ci = ContentInfo.getInstance(gn.getName());
				if (ci == null)
					continue;
				
				ASN1ObjectIdentifier oid = ci.getContentType();
				// Entries whose type is not the KISA identifyData OID are skipped, so the first
				// matching entry wins and later ones are ignored.
				if (oid == null || !KISAObjectIdentifiers.id_kisa_identifyData.equals(oid))
					continue;
					
				ASN1Encodable e = ci.getContent();
				if (e == null)
					continue;
					
				return SGIdentifyData.getInstance(e);
			}
		}

		// Reached only when no SAN entry matched, so the result here is null.
		return identifyData;
	}
	
	/**
	 * Certificate Real Name  (없을 경우 null)
	 */
	public String getRealName() {
		String realName = null;
		
		SGIdentifyData identifyData = getIdentifyData();
		if (identifyData == null)
			return null;
		
		// The real name comes straight from the identify data; the null check above covers only
		// the case where no identify data exists.
		realName = identifyData.getRealName().getString();
		
		return realName;
	}
	
	/**
	 * Certificate Virtual ID  (없을 경우 null)
	 */
	public SGVirtualID getVirtualID() {
		SGVirtualID virtualID = null;
		
		SGIdentifyData identifyData = getIdentifyData();
		if (identifyData == null)
			return virtualID;
		
		AttributeTypeAndValue[] attr = identifyData.getUserInfo();
		// The loop does not stop at a match, so with two id_VID attributes the second one is
		// returned.
		for (AttributeTypeAndValue a : attr) {
			if (a.getType().equals(KISAObjectIdentifiers.id_VID)) {
				virtualID = SGVirtualID.getInstance(ASN1Sequence.getInstance(a.getValue()));
			}
		}
		
		return virtualID;
	}
	
	/**
	 * Virtual ID hash algorithm  (없을 경우 null)
	 */
	public String getVIDAlgorithm() {
		String vid_algorithm = null;
		
		SGVirtualID virtualID = getVirtualID();
		if (virtualID == null)
			return null;
		
		AlgorithmIdentifier hashAlgorithm = virtualID.getHashAlgorithm();
		if (hashAlgorithm == null)
			return null;
		
		// Returns the hash OID in dotted form, for example a SHA-256 OID as its number string, not
		// an algorithm name.
		vid_algorithm = hashAlgorithm.getAlgorithm().getId();
		
		return vid_algorithm;
	}
	
	/**
	 * Virtual ID  (없을 경우 null)
	 */
	public byte[] getVID() {
		byte[] vid = null;
		
		SGVirtualID virtualID = getVirtualID();
		if (virtualID == null)
			return null;
		
		// The virtual ID value is read as an OCTET STRING, and its raw octets are the result.
		ASN1OctetString octStr = DEROctetString.getInstance(virtualID.getVirtualID());
		if (octStr == null)
			return null;
		
		vid = octStr.getOctets();
		
		return vid;
	}
	
	/**
	 * Is CA Certificate
	 */
	public boolean isCA() {
		X509Extension ext = x509Cert.getTBSCertificate().getExtensions().
				getExtension(X509Extension.basicConstraints);
		if (ext != null) {
			// BasicConstraints is built from the extension itself; a certificate without the
			// extension is treated as not a CA.
			BasicConstraints bc = BasicConstraints.getInstance(ext); 
			return bc.isCA();
		}
		
		return false;
	}
	
	/**
     * CRL Distribution Point
     */
	public String getCRLDistPoint() {
		X509Extension extCRL = x509Cert.getTBSCertificate().getExtensions().
					getExtension(X509Extensions.CRLDistributionPoints);
		if (extCRL == null)
			return "";
		
		ASN1Sequence seqCRL = (ASN1Sequence)extCRL.getParsedValue();
		CRLDistPoint crldp = CRLDistPoint.getInstance(seqCRL);
		// Each missing level (no CRLDistPoint, no points, no name) ends in an empty string rather
		// than an exception.
		DistributionPoint[] distPoint = (crldp == null ? null : crldp.getDistributionPoints());
		
		if (distPoint == null) {
			return "";
		}
		
		if (distPoint == null || distPoint[0] == null || distPoint[0].getDistributionPoint() == null)
			return "";
		
		// Only the first distribution point and its first GeneralName are used, so additional CRL
		// locations are ignored.
		GeneralNames gnames = (GeneralNames)distPoint[0].getDistributionPoint().getName(); // GeneralNames
		GeneralName gname = (gnames == null ? null : gnames.getNames()[0]); // get first distributionName
		
		if (gname == null) {
			return "";
		}
		
		// The name is read as an IA5String, the string type a URI GeneralName uses; other name
		// types give an empty string.
		DERIA5String name = DERIA5String.getInstance(gname.getName());

		return (name == null ? "" : name.getString());
	}
	
	/**
     * OCSP Url
     */
	public String getOCSPUrl() {
		X509Extension extOCSP = x509Cert.getTBSCertificate().getExtensions().
										getExtension(X509Extensions.AuthorityInfoAccess);
		
		if (extOCSP == null)
			return "";
		
		ASN1Sequence seqOCSP = (ASN1Sequence)extOCSP.getParsedValue();
		AuthorityInformationAccess aia = AuthorityInformationAccess.getInstance(seqOCSP);
		if (aia == null)
			throw new IllegalStateException("aia is null");
		
		// Access descriptions with other methods, such as CA issuer links, are skipped; the first
		// OCSP entry is returned.
		AccessDescription[] desc = aia.getAccessDescriptions();
		
		for (int i = 0; i < desc.length; i++) {
			if (desc[i].getAccessMethod().equals(AccessDescription.id_ad_ocsp)) {
				GeneralName gname = desc[i].getAccessLocation();
				
				// The location is read as an IA5String, as for a URI GeneralName.
				DERIA5String name = DERIA5String.getInstance(gname.getName());
				return (name == null ? "" : name.getString());
			}
		}
		
		return "";
	}
	
	public SGCRLDPInfos getCRLDPInfos() {
		// getCRLDistPoint returns an empty string when nothing is found, and that case gives null
		// here.
		String crlUrl = getCRLDistPoint();
		
		if (crlUrl != null && !crlUrl.equals("")) {
			return new SGCRLDPInfos(crlUrl);		
		}
		else {
			return null;
		}
	}
	
	/**
	 * Return X509CertificateStructure
	 */
	public X509CertificateStructure getCertificate() {
		return x509Cert;
	}
	
	/**
	 * PEM format string certificate
	 */
	public String getCertificateToPEM() {
		StringWriter w = new StringWriter();
		SGPemWriter pw = new SGPemWriter(w);
		
		try {
			// The whole certificate is DER-encoded and written under the CERTIFICATE label.
			SGPemObject pemObj = new SGPemObject("CERTIFICATE", x509Cert.getEncoded("DER"));
			pw.writeObject(pemObj);
			pw.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// Returning here still runs the finally block, so the writer is closed on both paths.
			return null;
		} finally {
			try {
				pw.close();
			} catch (IOException e) {
				// A failure while closing is ignored; the text already in the StringWriter is
				// still returned.
				pw = null;				
			}
		}
		
		return w.getBuffer().toString();
	}
	
	/**
     * Return JCA X509Certificate certificate
     */
	public X509Certificate toJcaCertificate() {
		try {
			// The certificate is round-tripped through its DER bytes so the JCA provider parses it
			// independently; any parsing or encoding failure gives null.
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			return (X509Certificate) cf.generateCertificate
						(new ByteArrayInputStream(x509Cert.getEncoded("DER")));
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Check the validity of Certificate 
	 */
	public boolean isValid(PublicKey pk) throws SGException {
		try {
			// The signature covers the DER encoding of the TBS part, so that exact encoding is the
			// message to verify.
			byte[] message = x509Cert.getTBSCertificate().getEncoded("DER");
			
			byte[] signature = x509Cert.getSignature().getBytes();
			
			int algorithm = 0;
			SGDigest digest = null;
			SGRSASignerParameter params = null;
			
			// Only the two RSA OIDs below are accepted; any other algorithm throws
			// UnsupportedOperationException, which is unchecked and is not caught below.
			ASN1ObjectIdentifier sigOID = x509Cert.getSignatureAlgorithm().getAlgorithm();
			if (sigOID.equals(PKCSObjectIdentifiers.sha1WithRSAEncryption)) {
				algorithm = SGSigner.ALGORITHM_RSA;
				digest = new SGDigest(SGDigest.DIGEST_SHA1);
				params = new SGRSASignerParameter(digest, 2752);
			}
			else if (sigOID.equals(PKCSObjectIdentifiers.sha256WithRSAEncryption)) {
				algorithm = SGSigner.ALGORITHM_RSA;
				digest = new SGDigest(SGDigest.DIGEST_SHA256);
				params = new SGRSASignerParameter(digest, 2752);
			}
			else {
				throw new UnsupportedOperationException("only support sha1/sha256withrsa");
			}

			SGSigner signer = new SGSigner(algorithm, params); 
			// The caller supplies the verifying key, normally the issuer's public key; the key
			// inside this certificate is not used.
			return signer.verify(pk, message, signature);
		} catch (IOException e) {
			e.printStackTrace();
			// An encoding failure counts as not valid rather than being thrown.
			return false;
		}
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("SGCertificate[");
				
		sb.append("subject:");
		sb.append(getSubject());
		sb.append(", ");
		sb.append("serial:");
		// The serial is written in lowercase hex, so serial 6699 appears as "1a2b".
		sb.append(getSerial().toString(16));
		
		sb.append("]");
		
		return sb.toString();
	}
}
