/*
 * Builds and reads PKCS#7 SignedData structures signed with RSA or KCDSA keys, using BouncyCastle
 * ASN.1 classes. To sign, a caller sets either the content or a precomputed digest exactly once,
 * then calls addSigner one or more times. Each addSigner call appends a SignerInfo and updates the
 * shared vectors of digest algorithms, certificates and signer infos, and generateSignedData
 * finally encodes them. To read, getInstance parses encoded bytes or a SignedData into the same
 * vectors plus any embedded content, after which verify checks each SignerInfo against a
 * certificate from the embedded list. Signed attributes are produced only when the signingTime
 * option is present.
 */
package com.seltavel.javarose.service.pkcs;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.base.log.SGLog;
import com.seltavel.javarose.crypto.digests.SGDigest;
import com.seltavel.javarose.crypto.params.KCDSAPrivateKeyParameter;
import com.seltavel.javarose.crypto.params.KCDSAPublicKeyParameter;
import com.seltavel.javarose.service.SignHandler;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERUTCTime;
import com.seltavel.javarose.standard.asn1.kisa.KISAObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import com.seltavel.javarose.standard.cert.SGCertificate;
import org.bouncycastle.util.Arrays;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * design pattern : helper + builder
 * 
 */
public class SignedDataHelper {
	/**
	 * Option keys for addSigner. For withRSAPSS, detachContent, addCertificate and signingTime
	 * only the key's presence is tested. digestAlgorithm needs a String value, and signingTime
	 * uses its value if it is a Date, else the current time.
	 */
	public enum SignedDataOptions{
		withRSAPSS,
		digestAlgorithm,
		signingTime,
		detachContent,
		addCertificate
	}
	
	/**
	 * The data to sign or verify, filled by setContent or by parsing embedded content. Through the
	 * setters it excludes digestInfo: whichever is set first blocks the other.
	 */
	private byte[] content;
	
	private SignedData signedData;
	/**
	 * Set together by setDigestValue or setDigestInfo when a digest is supplied instead of
	 * content: the algorithm name, the raw hash, and its DigestInfo encoding.
	 */
	String digestName = null;
	byte[] digestValue = null;
	byte[] digestInfo = null;
	
	//for generation
	private ASN1EncodableVector digestAlgorithmIdentifiers
		= new ASN1EncodableVector();
	/**
	 * Set by each addSigner call and overwritten by the next, so the options of the last signer
	 * decide whether content is embedded.
	 */
	private ContentInfo contentInfo = null;
	private ASN1EncodableVector certVector = new ASN1EncodableVector();
	/**
	 * addSigner appends to these vectors and parseSignedData replaces them, so verification reads
	 * built and parsed data the same way, by index.
	 */
	private ASN1EncodableVector signerInfosVector = new ASN1EncodableVector();
	
	public SignedDataHelper() {
	}
	
	/**
	 * Used only by getInstance. Parsing replaces every vector and may fill content, but leaves
	 * digestInfo null.
	 */
	private SignedDataHelper(SignedData signedData)
	{
		this.signedData = signedData;
		parseSignedData(this.signedData);
	}

	/**
	 * Allowed once, and only if no digest was set. The array is cloned, so later edits by the
	 * caller do not change what gets signed.
	 */
	public void setContent(byte[] content)
	{
		if(this.content != null || digestInfo != null) {
			throw new IllegalStateException("content / digestInfo is already setted");
		}
		
		this.content = Arrays.clone(content);
	}
	
	/**
	 * Supplies a bare hash instead of content. At least one digest algorithm must already be
	 * recorded, as after getInstance has parsed a SignedData. The first recorded algorithm fixes
	 * the expected length, e.g. 32 bytes for SHA-256, and any other length throws. The hash is
	 * then wrapped in a DigestInfo with NULL parameters.
	 */
	public void setDigestValue(byte[] digestValue) throws SGException
	{
		if(this.content != null || digestInfo != null) {
			throw new IllegalStateException("content / digestInfo is already setted");
		}
		
		if(digestAlgorithmIdentifiers.size() == 0) {
			throw new IllegalStateException("no digest algorithms");
		}
		AlgorithmIdentifier ai = AlgorithmIdentifier.getInstance(digestAlgorithmIdentifiers.get(0));
		int outputSize = AlgorithmIdentifierHelper.getDigest(ai).getDigestSize();
		if(outputSize != digestValue.length)
			throw new SGException("stadard.E-535");
		
		DigestInfo one
			= new DigestInfo(new AlgorithmIdentifier(ai.getAlgorithm(), DERNull.INSTANCE), digestValue);
		
		try {
			digestInfo = one.getEncoded("DL");
		} catch (IOException e) {
			throw new SGException("service-E535", e);
		}
		this.digestValue = Arrays.clone(digestValue);
		this.digestName = AlgorithmIdentifierHelper.getDigest(ai).getAlgorithmName();
	}
		
	/**
	 * Accepts an encoded DigestInfo, an AlgorithmIdentifier followed by an OCTET STRING, whose
	 * algorithm must be SHA-1, SHA-256, SHA-384 or SHA-512; any other OID throws. The name and
	 * hash are extracted for later checks, and the original encoding is kept as the bytes to sign
	 * when there are no signed attributes.
	 */
	public void setDigestInfo(byte[] noEncryptedDigest) throws SGException
	{
		if(content != null || digestInfo != null) {
			throw new IllegalStateException("content / digestInfo is already setted");
		}
		
		try {
			ASN1Sequence seq = DERSequence.getInstance(noEncryptedDigest);
			AlgorithmIdentifier ai
				= AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
			if(ai == null)
				throw new SGException("bad digestinfo - ai is null");
			ASN1ObjectIdentifier oid = ai.getAlgorithm();
			int algoNum = 0;
			if(OIWObjectIdentifiers.idSHA1.equals(oid))
				algoNum = SGDigest.DIGEST_SHA1;
			else if(NISTObjectIdentifiers.id_sha256.equals(oid))
				algoNum = SGDigest.DIGEST_SHA256;
			else if(NISTObjectIdentifiers.id_sha384.equals(oid))
				algoNum = SGDigest.DIGEST_SHA384;
			else if(NISTObjectIdentifiers.id_sha512.equals(oid))
				algoNum = SGDigest.DIGEST_SHA512;
			else
			{
				throw new SGException("unknown alogirhtm");
			}
			//for generate
			digestName
				= new SGDigest(algoNum, true).getAlgorithmName();
			
			ASN1Encodable encodedValue
				= seq.getObjectAt(1);
			if(encodedValue == null)
				throw new SGException("no value in digestinfo");
			
			digestValue = ((DEROctetString)encodedValue).getOctets();
			
		} catch (SGException e) {
			throw e;
		}
		
		digestInfo = Arrays.clone(noEncryptedDigest);
	}
	
	public byte[] getContent() {
		return content;
	}

	/**
	 * Same as the three-argument form with no options: SHA-256, rsaEncryption rather than PSS for
	 * RSA keys, embedded content, no certificate and no signed attributes.
	 */
	public void addSigner(PrivateKey privateKey, 
			SGCertificate certificate)
					throws SGException{
		addSigner(privateKey, certificate, new Hashtable<SignedDataOptions, Object>());
	}
	
	/**
	 * Appends one SignerInfo. Content or a digest must be set first, and a supplied digest must
	 * use the same algorithm as the signer. Only SHA-1 and SHA-256 map to a digest identifier
	 * here; any other name throws E-523.
	 */
	public void addSigner(PrivateKey privateKey, 
			SGCertificate certificate,
			Map<SignedDataOptions, Object> options)
					throws SGException
	{
		if(this.content == null && this.digestInfo == null) {
			throw new IllegalStateException("no content or no digestName/Value");
		}
		
		SignHandler asymmetricKey = null;
		SGDigest md = null;
		if(options.get(SignedDataOptions.digestAlgorithm) != null)
		{
			Object inputAlgo = options.get(SignedDataOptions.digestAlgorithm);
			if(inputAlgo instanceof String) {
				md = new SGDigest((String) inputAlgo, true);
			}else {
				throw new SGException("invalid input");
			}
		}else {
			md = new SGDigest(SGDigest.DIGEST_SHA256, true);
		}
		
		// mdForSign is the digest the sign handler is built with. md stays the declared algorithm,
		// used for the identifier and for hashing content into the messageDigest attribute.
		SGDigest mdForSign = md;
		
		// The digest given for the content must be made with the signer's digest algorithm.
		if(digestInfo != null && !md.getAlgorithmName().equalsIgnoreCase(digestName))
			throw new SGException("standard.E-533");
		
		if(digestInfo != null && !needSignedAttribute(options))
		{
			//when use digestinfo, signedattribute field don't exists.
			//and No content is digested to generate digestinfo.
			mdForSign = new SGDigest(SGDigest.DIGEST_NULL, true);
		}
		// Only the presence of the key selects PSS; its mapped value is ignored.
		if(options.containsKey(SignedDataOptions.withRSAPSS))
			asymmetricKey = generateSignHandler(privateKey, mdForSign, true);
		else
			asymmetricKey = generateSignHandler(privateKey, mdForSign, false);
		
		// verify looks up signer certificates only in this embedded list, so without this option
		// verifying the result here throws E-525.
		if(options.containsKey(SignedDataOptions.addCertificate))
			certVector.add(certificate.getCertificate());
		
		AlgorithmIdentifier digestAlgorithm = null;
		switch (md.getAlgorithm()) {
		case SGDigest.DIGEST_SHA1:
			digestAlgorithm = new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1, DERNull.INSTANCE);
			break;
		case SGDigest.DIGEST_SHA256:
			digestAlgorithm = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE);
			break;	
		default:
			SGLog.getInstance().error("standard.E-523", true);
			throw new SGException("standard.E-523");
		}
		// Each digest OID is recorded once even when several signers share it, compared by dotted
		// string.
		boolean foundSame = false;
		for(int i = 0; i< digestAlgorithmIdentifiers.size() ; i ++)
		{
			if(AlgorithmIdentifier.getInstance(digestAlgorithmIdentifiers.get(i)).getAlgorithm().getId()
					.equals(digestAlgorithm.getAlgorithm().getId()))
			{
				foundSame = true;
				break;
			}
		}
		if(!foundSame)
			digestAlgorithmIdentifiers.add(digestAlgorithm);
		
		// When a digest was supplied there is no content to embed, so the content is always
		// detached in that case. Otherwise the detachContent option decides.
		if(digestInfo != null || options.containsKey(SignedDataOptions.detachContent))
			this.contentInfo = new ContentInfo(PKCSObjectIdentifiers.data, null);
		else
			this.contentInfo = new ContentInfo(PKCSObjectIdentifiers.data, new DEROctetString(this.content));
		
		SignerInfo signerInfo =
				generateSignerInfo(
						content, 
						md, 
						digestAlgorithm, 
						asymmetricKey, 
						certificate.getCertificate(),
						options);
		
		this.signerInfosVector.add(signerInfo);
	}
	
	/**
	 * Encodes the accumulated state as SignedData version 1 without CRLs. With contentInfoWrap the
	 * result is wrapped in a ContentInfo of type signedData, a form getInstance also accepts.
	 * contentInfo is set only by addSigner, so call that first.
	 */
	public byte[] generateSignedData(boolean contentInfoWrap) throws SGException
	{
		SignedData signedData
			= new SignedData(
					new ASN1Integer(1L),
					new DERSet(digestAlgorithmIdentifiers),
					this.contentInfo,
					new DERSet(certVector),
					null,
					new DERSet(signerInfosVector)
					);
		byte[] encoded = null;
		try 
		{
			if(contentInfoWrap){
				ContentInfo ci = new ContentInfo(
						PKCSObjectIdentifiers.signedData, 
						signedData);
				encoded = ci.getEncoded("DER");
			}else {
				encoded = signedData.getEncoded("DER");
			}
		} catch (IOException e) {
			throw new SGException("generate signedData asn fail", e);
		}
		return encoded;
	}
	
	/**
	 * Picks the handler by private key type: an RSA CRT key gives a PKCS1SignHandler and a KCDSA
	 * key gives a KCDSASignHandler; other keys throw E-531. The NULL digest, used for signing a
	 * ready-made DigestInfo, is refused with PSS.
	 */
	private static SignHandler generateSignHandler(PrivateKey privateKey, SGDigest md, boolean withRsaPss)
			throws SGException
	{
		SignHandler signHandler = null;
		
		if(privateKey instanceof RSAPrivateCrtKey)
		{
			if(md.getAlgorithm() == SGDigest.DIGEST_NULL && withRsaPss)
				throw new IllegalStateException("can not use NULL Digest on RSA-PSS");
			
			signHandler = new PKCS1SignHandler((RSAPrivateCrtKey) privateKey, md, withRsaPss);
		}
		else if(privateKey instanceof KCDSAPrivateKeyParameter)
		{
			signHandler = new KCDSASignHandler((KCDSAPrivateKeyParameter) privateKey, md);
		}
		else
		{
			throw new SGException("standard.E-531");
		}
		
		return signHandler;
	}
	
	/**
	 * Verification counterpart chosen by public key type; unknown types throw E-532.
	 */
	private static SignHandler generateSignHandler(PublicKey publicKey, SGDigest md, boolean withRsaPss)
			throws SGException
	{
		SignHandler signHandler = null;
		
		if(publicKey instanceof RSAPublicKey)
		{
			signHandler = new PKCS1SignHandler((RSAPublicKey)publicKey, md, withRsaPss);
		}
		else if(publicKey instanceof KCDSAPublicKeyParameter)
		{
			signHandler = new KCDSASignHandler((KCDSAPublicKeyParameter) publicKey, md);
		}
		else
		{
			throw new SGException("standard.E-532");
		}
		
		return signHandler;
	}
	
	/**
	 * Builds one SignerInfo. The signature algorithm identifier follows the handler type: PSS gets
	 * an empty parameter sequence, while rsaEncryption and KCDSA get NULL parameters.
	 */
	private SignerInfo generateSignerInfo(
			byte[] content,
			SGDigest message_digest, 
			AlgorithmIdentifier digestAlgorithm, 
			SignHandler asymmetricKey,
			X509CertificateStructure x509Certificate,
			Map<SignedDataOptions, Object> options) throws SGException 
	{
		AlgorithmIdentifier digestEncryption = null;
		if(asymmetricKey instanceof PKCS1SignHandler)
		{
			if(options.containsKey(SignedDataOptions.withRSAPSS))
				digestEncryption = new AlgorithmIdentifier(PKCSObjectIdentifiers.id_RSASSA_PSS, new DERSequence());
			else
				digestEncryption = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);
		}
		else if(asymmetricKey instanceof KCDSASignHandler)
		{
			digestEncryption = new AlgorithmIdentifier(KISAObjectIdentifiers.kcdsa1, DERNull.INSTANCE);
		}
		else
			throw new SGException("not supported signHandler");
		
		byte[] noEncryptedDigest = null;
		ASN1Set aset = null;
		// With signed attributes the signature covers the DER SET of attributes, which carries the
		// content hash. For example, with signingTime and SHA-256, the 32-byte hash of content, or
		// the supplied digest value, goes into messageDigest and the handler signs the encoded
		// SET. Without signed attributes the handler signs the DigestInfo bytes using the NULL
		// digest, or the content itself.
		if(needSignedAttribute(options))
		{	
			if(this.digestInfo != null)
			{
				noEncryptedDigest = this.digestValue;
			}
			else
			{
				noEncryptedDigest = message_digest.hash(content);
			}
			
			aset = generateSignedAttribute(noEncryptedDigest, options);
			
			if(aset == null)
				throw new SGException("failed to generate signedAttributes");
			
			byte[] set = null;
			try {
				set = aset.getEncoded("DER");
			} catch (IOException e) {
				throw new SGException("bad attrs");
			}
			noEncryptedDigest = set;
			
			
			noEncryptedDigest = asymmetricKey.sign(noEncryptedDigest);
			
		}
		else
		{
			if(digestInfo != null)
			{
				noEncryptedDigest = digestInfo;
			}
			else
			{
				noEncryptedDigest = content;
			}
			
			noEncryptedDigest = asymmetricKey.sign(noEncryptedDigest);
		}
			
	    // The signer is identified by the issuer and serial of its certificate; unsigned
	    // attributes are absent.
	    ASN1Integer version = new ASN1Integer(1L);
	    SignerInfo signerInfo = new SignerInfo(
	    		version,
	    		new IssuerAndSerialNumber(
	    				x509Certificate.getIssuer(), 
	    				x509Certificate.getSerialNumber().getValue()), 
	    				digestAlgorithm, 
	    				aset, 
	    				digestEncryption,
	    				new DEROctetString(noEncryptedDigest), 
	    				null);
	    
		return signerInfo;
	}

	/**
	 * Only signingTime triggers signed attributes. The same test decides in addSigner whether a
	 * supplied DigestInfo is signed directly.
	 */
	private boolean needSignedAttribute(Map<SignedDataOptions, Object> options)
	{
		if(options.containsKey(SignedDataOptions.signingTime))
			return true;
		
		return false;
	}

	/**
	 * Adds signingTime, then contentType data and messageDigest, the last two only if some
	 * attribute was added. Returns null when no attribute was requested, which generateSignerInfo
	 * treats as a failure.
	 */
	private ASN1Set generateSignedAttribute(byte[] noEncryptedDigest, 
			Map<SignedDataOptions, Object> options) throws SGException
	{
		DERSet authenticatedAttributes = null;
		
		ASN1EncodableVector attribs = new ASN1EncodableVector();
		if(options.containsKey(SignedDataOptions.signingTime))
		{
			DERUTCTime signingTime = null;
			if(options.get(SignedDataOptions.signingTime) instanceof Date)
				signingTime = new DERUTCTime((Date) options.get(SignedDataOptions.signingTime));
			else
				signingTime = new DERUTCTime(new Date());
			
			attribs.add(new AttributeTypeAndValue(
					PKCSObjectIdentifiers.pkcs_9_at_signingTime, 
					new DERSet(signingTime)));
		}
		if(attribs.size() > 0)
		{
			attribs.add(new AttributeTypeAndValue(
					PKCSObjectIdentifiers.pkcs_9_at_contentType, 
					new DERSet(PKCSObjectIdentifiers.data)));
			
			attribs.add(new AttributeTypeAndValue(
					PKCSObjectIdentifiers.pkcs_9_at_messageDigest, 
					new DERSet(new DEROctetString(noEncryptedDigest))));
		}
		
		if(attribs.size() > 0)
			authenticatedAttributes = new DERSet(attribs);
		
		return authenticatedAttributes;
	}

	/**
	 * Accepts DER bytes or a SignedData. Bytes are first tried as a ContentInfo wrapper and
	 * unwrapped. If that parse throws ClassCastException or IllegalArgumentException, the outer
	 * sequence itself is parsed as SignedData.
	 */
	public static SignedDataHelper getInstance(Object object)
			throws SGException
	{
	       if (object instanceof byte[]) {
	            ASN1Sequence seq = ASN1Sequence.getInstance(object);
	            ContentInfo ci = null;
	            try
	            {
		            ci = ContentInfo.getInstance(seq);
		            if(ci == null)
		            	throw new IllegalArgumentException("not ci");
		            seq = ASN1Sequence.getInstance(ci.getContent());
	            }
	            catch (ClassCastException e)
	            {
	            	
	            }
	            catch (IllegalArgumentException e)
	            {
	            	
	            }
	            SignedData signedData = null;
	            try {
	            	signedData = SignedData.getInstance(seq);
	            } catch (IllegalArgumentException e) {
	            	throw new SGException("not signed data", e);
				}
	            
	            if(signedData == null)
	            	throw new SGException("failed to parse as signed data");
	            
	            return new SignedDataHelper(signedData);
	        }
	        else if (object instanceof SignedData) {
	            return new SignedDataHelper((SignedData) object);
	        }
	        
	        throw new IllegalArgumentException("unknown object");
	}
	
	/**
	 * Embedded content, if present, becomes content. The certificates, signer infos and digest
	 * algorithms each replace their vector.
	 */
	private void parseSignedData(SignedData signedData)
	{
		ContentInfo ci = signedData.getContentInfo();
		
		if(ci.getContent() != null) {
			content = ((DEROctetString)ci.getContent()).getOctets();
		}
		
		certVector = new ASN1EncodableVector();
		//add certificate entries
		Enumeration certificates = this.signedData.getCertificates() == null ? Collections.emptyEnumeration()
				: this.signedData.getCertificates().getObjects();
		while (certificates.hasMoreElements()) 
		{
			certVector.add((ASN1Encodable) certificates.nextElement());
		}
		
		//add signer info
		signerInfosVector = new ASN1EncodableVector();
		for(int i=0;i<signedData .getSignerInfos().size(); i++)
		{
			signerInfosVector.add(signedData.getSignerInfos().getObjectAt(i));
		}
		
		//add digest Algorithms
		digestAlgorithmIdentifiers = new ASN1EncodableVector();
		for(int i=0;i<signedData .getDigestAlgorithms().size(); i++)
		{
			digestAlgorithmIdentifiers.add(signedData.getDigestAlgorithms().getObjectAt(i));
		}
	}
	
	/**
	 * Returns the first embedded certificate whose issuer and serial both match. Returns null if
	 * none matches or if either field is missing; entries that decode to null are skipped.
	 */
	private X509CertificateStructure findSignedCert(
			IssuerAndSerialNumber iasn)
	{
		X509CertificateStructure cert = null;
		
		X500Name issuer = iasn.getName();
		ASN1Integer serial = iasn.getCertificateSerialNumber();
		
		if(issuer == null || serial == null)
			return null;
		
		for (int i = 0; i < certVector.size();i++) 
		{
			X509CertificateStructure tmpCert 
				= X509CertificateStructure.getInstance(certVector.get(i));
			
			if(tmpCert == null)
				continue;
			
			if(issuer.equals(tmpCert.getIssuer()) &&
					serial.equals(tmpCert.getSerialNumber()))
			{
				cert = tmpCert;
				break;
			}
		}
		
		return cert;
	}
	
	/**
	 * order is a 0-based index below getSignerInfoSize().
	 */
	public SignerInfoHelper getSignerInfo(int order)
	{
		SignerInfo signerInfo = SignerInfo.getInstance(signerInfosVector.get(order));
		
		return new SignerInfoHelper(signerInfo);
	}
	
	public int getSignerInfoSize()
	{
		return signerInfosVector.size();
	}
	
	/**
	 * Uses the shared default parameters, which keep the content digest check on.
	 */
	public boolean verify(int order) throws SGException
	{
		return verify(order, SignedDataValidationParameters.defaultValue);
	}
	
	public boolean verify(int order, SignedDataValidationParameters options) throws SGException
	{
		SignerInfo signerInfo = SignerInfo.getInstance(signerInfosVector.get(order));
		
		return verify(signerInfo, options);
	}
	
	/**
	 * Only SHA-1 and SHA-256 digest identifiers are accepted (E-524 otherwise), and the signer
	 * certificate must be embedded (E-525 otherwise). A mismatched content digest throws E-534
	 * from validateContentDigest, whereas a bad signature returns false.
	 */
	private boolean verify(SignerInfo signerInfo, SignedDataValidationParameters options) throws SGException
	{
		// Unless digest validation is disabled, content or a supplied digest must be present.
		if(!options.DisableContentDigestValidation() && this.content == null && this.digestInfo == null)
			throw new IllegalStateException("content / digestInfo is needed");
		
		byte[] encDigest = ((DEROctetString)signerInfo.getEncryptedDigest()).getOctets();
		byte[] noEncryptedDigest = null;
		
		AlgorithmIdentifierHelper.getDigest(signerInfo.getDigestAlgorithm());
		SGDigest messageDigest;
		
		if(signerInfo.getDigestAlgorithm().getAlgorithm().equals(OIWObjectIdentifiers.idSHA1))
			messageDigest = new SGDigest(SGDigest.DIGEST_SHA1, true);
		else if(signerInfo.getDigestAlgorithm().getAlgorithm().equals(NISTObjectIdentifiers.id_sha256))
			messageDigest = new SGDigest(SGDigest.DIGEST_SHA256);
		else
		{
			SGLog.getInstance().error("standard.E-524", true);
			throw new SGException("standard.E-524");
		}
		
		X509CertificateStructure x509CS = findSignedCert(signerInfo.getIssuerAndSerialNumber());
		if(x509CS == null)
		{
			SGLog.getInstance().error("standard.E-525", true);
			throw new SGException("standard.E-525");
		}
		
		PublicKey publicKey 
				= SGAsymmetricKeyManager.toPublicKey(x509CS.getSubjectPublicKeyInfo());
		
		boolean withRsaPss = false;
		if(signerInfo.getDigestEncryptionAlgorithm().getAlgorithm().equals(PKCSObjectIdentifiers.id_RSASSA_PSS))
			withRsaPss = true;
		
		ASN1Set signedAttribute =
				signerInfo.getAuthenticatedAttributes();
		
		// The data to check starts as the content. With no content and no signed attributes, the
		// signature was made over a DigestInfo using the NULL digest, so the supplied DigestInfo
		// bytes are verified directly. With signed attributes and no content, this stays null and
		// the supplied digest value is compared instead.
		noEncryptedDigest = this.content;		
		if(noEncryptedDigest == null && signedAttribute == null)
		{
			messageDigest = new SGDigest(SGDigest.DIGEST_NULL, true);
			noEncryptedDigest = this.digestInfo;
		}
			
		SignHandler signHandler = generateSignHandler(publicKey, messageDigest, withRsaPss);
		
		// Takes the first messageDigest attribute and compares it with the expected hash. It then
		// verifies the signature over the DER encoding of the whole attribute set, the same bytes
		// generateSignerInfo signs.
		if(signedAttribute != null)
		{
			byte[] digestData = null;
			for(int i=0;i<signedAttribute.size();i++)
			{
				AttributeTypeAndValue ATAV 
					= AttributeTypeAndValue.getInstance(signedAttribute.getObjectAt(i));
					
				if (ATAV.getType().equals(PKCSObjectIdentifiers.pkcs_9_at_messageDigest)) 
				{
					digestData 
						= ((ASN1OctetString) 
								((ASN1Set)ATAV.getValue()).getObjectAt(0)).getOctets();
							
					break;
				}
			}
			if(digestData == null)
				throw new SGException("no digestData");
			
			validateContentDigest(messageDigest, digestData, noEncryptedDigest, options);
			
			try {
				noEncryptedDigest = signedAttribute.getEncoded("DER");
			} catch (IOException e) {
				throw new SGException("bad attribute");
			}
			
		}
					
		return signHandler.verify(noEncryptedDigest, encDigest);
	}
	
	/**
	 * The expected hash is the supplied digest when one was set, else the hash of content4Digest.
	 * The digest is reset before and after hashing because the same SGDigest instance was also
	 * given to the sign handler.
	 */
	private void validateContentDigest(SGDigest digestObj, byte[] srcDigest, byte[] content4Digest, SignedDataValidationParameters options)
			throws SGException{
		if(options.DisableContentDigestValidation())
			return;
		
		digestObj.reset();
		byte[] realDigest = this.digestValue;
		if(this.digestValue == null)
		{
			if(content4Digest == null)
				throw new SGException("no content");
			
			realDigest = digestObj.hash(content4Digest);
			digestObj.reset();
		}
		if(!MessageDigest.isEqual(srcDigest, realDigest))
			throw new SGException("standard.E-534");
	}
	
	/**
	 * Returns one result per signer in vector order; any exception stops the loop and propagates.
	 * The DERSet is built only to count the entries.
	 */
	public List<Boolean> verify(SignedDataValidationParameters options) throws SGException
	{
		List<Boolean> resultList = new ArrayList<Boolean>();
		
		ASN1Set signerInfos = new DERSet(signerInfosVector);
		
		for(int i=0;i<signerInfos.size(); i++)
		{
			Boolean oneResult = verify(i, options);
			
			resultList.add(oneResult);
		}
		
		return resultList;
		
	}
	/**
	 * Same as verify(options) with the default parameters.
	 */
	public List<Boolean> verify() throws SGException
	{
		List<Boolean> resultList = new ArrayList<Boolean>();
		
		ASN1Set signerInfos = new DERSet(signerInfosVector);
		
		for(int i=0;i<signerInfos.size(); i++)
		{
			Boolean oneResult = verify(i, SignedDataValidationParameters.defaultValue);
			
			resultList.add(oneResult);
		}
		
		return resultList;
		
	}
	
	/**
	 * True only if every signer verifies. With zero signers the list is empty and the result is
	 * true.
	 */
	public boolean verifyAll() throws SGException
	{
		List<Boolean> resultList = verify();
		for(Boolean one : resultList)
		{
			if(!one.booleanValue())
				return false;
		}
		
		return true;
	}
	
	/**
	 * Same rule as verifyAll() but with the given parameters.
	 */
	public boolean verifyAll(SignedDataValidationParameters options) throws SGException
	{
		List<Boolean> resultList = verify(options);
		for(Boolean one : resultList)
		{
			if(!one.booleanValue())
				return false;
		}
		
		return true;
	}
}
