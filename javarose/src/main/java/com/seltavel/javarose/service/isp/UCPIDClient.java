/*
 * Carries out one UCPID exchange end to end. It decodes the caller's signed person-info request,
 * picks an ISP from the signer certificate's issuer and builds and signs a UCPIDRequest. It then
 * sends that request over TCP with a four-byte length prefix and decodes, deenvelopes and verifies
 * the reply into an ISPResult. ISPs and storages are searched in the order added, and a random
 * transaction ID ties together the listener calls: onRequest, onSelect, onConnect, onSend, onRecv,
 * onClose, then onDeenvelope. setDataListener must be called before request, since the listener is
 * used without a null check.
 */
package com.seltavel.javarose.service.isp;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.digests.SGDigest;
import com.seltavel.javarose.service.storage.SGCertificateStorage;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import com.seltavel.javarose.standard.asn1.kisa.ucpid.ISPReqInfo;
import com.seltavel.javarose.standard.asn1.kisa.ucpid.PersonInfo;
import com.seltavel.javarose.standard.asn1.kisa.ucpid.PersonInfoReq;
import com.seltavel.javarose.standard.asn1.kisa.ucpid.UCPIDRequest;
import com.seltavel.javarose.standard.asn1.kisa.ucpid.UCPIDRequestInfo;
import com.seltavel.javarose.standard.asn1.kisa.ucpid.UCPIDResponse;
import com.seltavel.javarose.standard.asn1.kisa.ucpid.UCPIDStatus;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import com.seltavel.javarose.standard.asn1.util.SGASN1Encoder;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import com.seltavel.javarose.standard.cert.SGCertificate;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.math.BigInteger;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

class UCPIDClient {

	private ISPResult ret = null;

	private DataListener dataListener = null;

	/**
	 * Searched in insertion order by selectServer, where the first match wins, so registration
	 * order matters when names overlap.
	 */
	private List<ISP> ispList = null;
	private List<SGCertificateStorage> storageList = null;

	/**
	 * Transaction IDs are random 64-bit values, not sequential, and are not checked for
	 * uniqueness.
	 */
	private SecureRandom random = new SecureRandom();

	public UCPIDClient() throws SGException {

		ispList = new ArrayList<ISP>();
		storageList = new ArrayList<SGCertificateStorage>();
	}

	public void addISP(ISP server) {
		ispList.add(server);

	}


	/**
	 * Gathers CA certificates from every storage, then returns the SHA-1 hash of the public key of
	 * the first one whose subject string equals the signer's issuer string, or null when none
	 * match. Matching is plain string equality, so both DN strings must be formatted identically.
	 */
	private byte[] getIssuerKeyHash(X509CertificateStructure signerCert) throws SGException {
		int count = 0;

		// 1. get all ca certificate from storage
		List<SGCertificate> cacerts = new ArrayList<SGCertificate>();
		for(SGCertificateStorage storage : storageList) {
			storage.getCACertificateList(cacerts);
		}
		count = cacerts.size();

		// 2. get signer certificate
		SGCertificate signer = new SGCertificate(signerCert);

		// 3. compare each ca certificate's subject name with signer certificate's issuer name
		String subjectName = null;
		for(int i=0; i<count; i++) {
			subjectName = cacerts.get(i).getSubject();
			if(signer.getIssuer().equals(subjectName) == true) {
				byte[] issuer_pub = cacerts.get(i).getPublicKey();
				SGDigest digest = new SGDigest(SGDigest.DIGEST_SHA1, true);
				return digest.hash(issuer_pub);
			}
		}

		return null;
	}

	protected ISPResult getUCPIDStatus() {
		return ret;
	}


	public void setDataListener(DataListener dataListener) {
		this.dataListener = dataListener;
	}



	private long generateTransactionID() {
		return random.nextLong();
	}


	
	/**
	 * onRequest fires before the input is decoded, so the listener also sees requests that later
	 * fail to parse; after that, a null result from any step becomes an SGException with a short
	 * message.
	 */
	public ISPResult request(byte[] personInfoReq, String cpRequestNumber, String cpCode) throws IOException, SGException {

		SignedData sd = null;

		byte[] ucpidReq = null;
		byte[] ucpidRes = null;

		// register transaction
		long transactionID = generateTransactionID();

		if(personInfoReq == null) {
			throw new IllegalArgumentException("invalid input");
		}

		// 접근 보고
		dataListener.onRequest(transactionID, personInfoReq, cpRequestNumber, cpCode);


		sd = decodeSignedPersonInfoReq(personInfoReq);

		if(sd == null) {
			throw new SGException("bad spir");
		}

		// 서버 선택
		ISP ap = selectServer(transactionID, sd);

		if(ap == null) {
			throw new SGException("no isp");
		}

		// 요청 구성
		ucpidReq = generateUCPIDRequest(ap, sd, 
				cpRequestNumber,
				cpCode);

		if(ucpidReq == null) {
			throw new SGException("failed to gen req");
		}

		// I/O
		ucpidRes = communicateWithUCPIDServer(transactionID, ap, ucpidReq);


		if(ucpidRes == null) {
			throw new SGException("failed to comm for rep");
		}

		return parseUCPIDResponse(transactionID, ap, ucpidRes);
	}


	/**
	 * A non-OKAY status short-circuits into a status-only ISPResult with no deenveloping or
	 * verification; only OKAY replies go on to decrypt, verify and decode the PersonInfo.
	 */
	private ISPResult parseUCPIDResponse(long transactionID, ISP ap,
			byte[] ucpidRes) throws SGException, IOException  {
		ContentInfo ci = null;
		byte[] contentOctets = null;
		ASN1Primitive contentPrimitive = null;
		ASN1Sequence seq = null;

		if(ap == null || ucpidRes == null)
			throw new IllegalArgumentException("invalid input");


		try {
			// ASN1Sequence.getInstance signals malformed bytes with IllegalArgumentException,
			// which is turned into an SGException here.
			seq = ASN1Sequence.getInstance(ucpidRes);    
			if (seq == null) throw new IllegalArgumentException("bad response");
		}
		catch(IllegalArgumentException ex) {
			throw new SGException("Invalid x509 certificate.");
		}

		UCPIDResponse ucpidResponse = UCPIDResponse.getInstance(seq);

		if (ucpidResponse == null) throw new SGException("bad response2");

		// getUCPIDStatus
		UCPIDStatus ucpidStatus = ucpidResponse.getUCPIDStatus();
		if (ucpidStatus == null) throw new SGException("bad status");
		com.seltavel.javarose.standard.asn1.kisa.ucpid.UCPIDStatusCode ucpidStatusCode = ucpidStatus.getStatusCode();
		if (ucpidStatusCode == null) throw new SGException("bad status code");

		if (ucpidStatusCode.equals(com.seltavel.javarose.standard.asn1.kisa.ucpid.UCPIDStatusCode.OKAY) == false) {
			return new ISPResult(ucpidStatus);
		}

		// getContentInfo
		ci = ucpidResponse.getContentInfo();
		if (ci != null) {
			ASN1Encodable content = ci.getContent();
			if (content != null )
				contentPrimitive = content.toASN1Primitive();
		}

		if (contentPrimitive == null) throw new SGException("bad ucp content");

		// The content is re-encoded with definite lengths and deenveloped by the ISP's envelope
		// handler, and the listener then sees the deenveloped bytes.
		contentOctets = contentPrimitive.getEncoded("DL");
		contentOctets = ap.deenvelop(contentOctets);

		dataListener.onDeenvelope(transactionID, contentOctets);
		//-------------------------------------------------------------------

		//getSignedData
		boolean isPkcs7 = true;
		// The deenveloped bytes may be a bare SignedData or a ContentInfo around one; a
		// ClassCastException while parsing as SignedData selects the second form, which is
		// unwrapped and DER-encoded before verification.
		try {
			SignedData.getInstance(contentOctets);
		}
		catch(ClassCastException cce) {
			isPkcs7 = false;
		}

		// not a bare SignedData: unwrap it from its ContentInfo
		if(isPkcs7 == false){

			try {
				ContentInfo contentInfo = ContentInfo.getInstance(contentOctets);
				contentPrimitive = contentInfo.getContent().toASN1Primitive();
				contentOctets = contentPrimitive.getEncoded("DER");
			}
			catch(IOException k) {
				throw new SGException("Invalid deenveloped data in UCPIDResponse", k);
			}
		}    

		if(ap.verify(contentOctets) == false) {
			throw new SGException("service.E-781");
		}

		// signed content holding the PersonInfo
		DEROctetString contentDER = (DEROctetString) DEROctetString.getInstance(SignedData.getInstance(contentOctets).getContentInfo().getContent());

		// The signed content's octets hold the PersonInfo encoding; they are reparsed as a
		// sequence and paired with the OKAY status to form the full result.
		try {
			return new ISPResult(ucpidResponse.getUCPIDStatus(), PersonInfo.getInstance(SGASN1Encoder.encodeSequence(contentDER.getOctets())));
		} catch (IOException e) {
			throw new SGException("service.E-782");
		}


	}



	/**
	 * onConnect fires before the socket opens and onClose fires in finally, so a listener gets
	 * onClose even when connecting, sending or receiving fails.
	 */
	private byte[] communicateWithUCPIDServer(long transactionID, ISP ap,
			byte[] ucpidReq) throws UnknownHostException, SGException {
		Socket socket = null;

		// Socket
		DataInputStream in = null;
		DataOutputStream out = null;
		ByteArrayOutputStream bao = null;
		DataOutputStream dos = null;


		byte[] ucpidRes = null;

		try {
			try {

				dataListener.onConnect(transactionID, ap.getServerIP(), ap.getServerPort());
				socket = new Socket(ap.getServerIP(), ap.getServerPort());
				socket.setSoTimeout(ap.getServerTimeout());
				//---------------------------------------------------------
				in = new DataInputStream(socket.getInputStream());
				out = new DataOutputStream(socket.getOutputStream());
				//---------------------------------------------------------
			} catch (IOException ex) {
				throw new SGException("service.E-700", ex);
			}

			try {

				// Request: length-prefixed message
				dataListener.onSend(transactionID, ucpidReq);
				// Frames the request as a big-endian four-byte length followed by the bytes,
				// written in one call; a 300-byte request goes out as 304 bytes beginning 00 00 01
				// 2C.
				bao = new ByteArrayOutputStream();
				dos = new DataOutputStream(bao);
				dos.writeInt(ucpidReq.length);
				dos.write(ucpidReq);
				dos.flush();
				out.write(bao.toByteArray());
				dos.close();
				dos = null;
				out.flush();
			} catch (IOException ex) {
				throw new SGException("service.E-702", ex);
			}

			try {

				// The reply uses the same framing, and a negative length is rejected before
				// anything is allocated.
				int len = in.readInt();

				if (len < 0) {
					throw new IOException("invalid response length");
				}

				// buffer grows only as data actually arrives
				ByteArrayOutputStream resBuf = new ByteArrayOutputStream(Math.min(len, 8192));
				byte[] chunk = new byte[8192];
				int num_read = 0;

				// Reads at most 8192 bytes per call until the announced length is used up; len
				// 20000 takes at least three reads, such as 8192, 8192 and 3616. A stream that
				// ends early raises EOFException, reported as service.E-701.
				while (len > 0) {
					num_read = in.read(chunk, 0, Math.min(len, chunk.length));
					if (num_read < 0) {
						throw new EOFException();
					}
					resBuf.write(chunk, 0, num_read);
					len -= num_read;
				}
				ucpidRes = resBuf.toByteArray();
				dataListener.onRecv(transactionID, ucpidRes);

			}
			catch(SocketTimeoutException ex) {
				throw new SGException("service.E-701", ex);
			}
			catch (IOException ex) {
				throw new SGException("service.E-701", ex);
			}
		}
		finally {
			// Streams are closed before the socket; an IOException here is reported as
			// service.E-703 and, being thrown from finally, replaces any exception already
			// propagating.
			try {
				dataListener.onClose(transactionID);
				if(in != null) {
					in.close();
					in = null;
				}

				if(out != null) {
					out.close();
					out = null;
				}

				if(socket != null) {
					socket.close();
				}

			} catch (IOException ex) {
				throw new SGException("service.E-703");
			}
		}


		return ucpidRes;
	}


	/**
	 * Treats the first certificate in the SignedData's set as the signer, unlike
	 * getSignerCertificate, which matches by issuer and serial; onSelect always receives a
	 * non-null server because the overload throws first.
	 */
	private ISP selectServer(long txid, SignedData sd) throws SGException {
		SGCertificate signerCert = null;

		ISP server = null;

		if(sd == null) {
			throw new IllegalArgumentException("invalid iput");
		}

		//getCertificates
		ASN1Encodable cert = sd.getCertificates().getObjectAt(0);
		signerCert = new SGCertificate((ASN1Sequence) cert);
		// server selection

		server = selectServer(signerCert.getIssuer(), signerCert.getSerial());
		dataListener.onSelect(txid, signerCert.getIssuer(), signerCert.getSerial(), server);

		return server;
	}

	/**
	 * Tries name matching first, then the first ISP flagged default, and otherwise fails with
	 * server.E-690 naming the issuer. With A (default) and B registered, an issuer containing B's
	 * name picks B and any other issuer picks A.
	 */
	private ISP selectServer(String issuer, BigInteger serial) throws SGException {
		ISP server = null;

		for(ISP ap : ispList) {
			if(ap.wasThatYou(issuer, serial)) {
				server = ap;
				break;
			}
		}

		if(server == null) {
			for(ISP ap : ispList) {
				if(ap.isDefault()) {
					server = ap;
					break;
				}
			}
		}

		if(server == null) {
			throw new SGException("server.E-690", "not registerd UCPID server (" + issuer + ")");
		}

		return server;
	}

	/**
	 * The ContentInfo's content type OID plays no part; only its content is parsed as SignedData.
	 */
	private SignedData decodeSignedPersonInfoReq(byte[] personInfoReq) {

		ContentInfo contentInfo   = null;

		contentInfo = ContentInfo.getInstance(personInfoReq);

		if(contentInfo == null) {
			throw new IllegalArgumentException("no ci");
		}

		return SignedData.getInstance(contentInfo.getContent());
	}

	/**
	 * Copies the caller's SignedData with the CRL field set to null and rewraps it as signedData.
	 * It then puts that, the CP request number and the ISP's KM certificate into an ISPReqInfo and
	 * signs it with the ISP's handler. Finally it combines the signature, the issuer key hash and
	 * the CP code into the UCPIDRequest.
	 */
	private byte[] generateUCPIDRequest(ISP ap, SignedData sd, String cpRequestNumber, String cpCode) throws IOException, SGException {

		ContentInfo contentInfo = null;
		ContentInfo signature = null;

		ISPReqInfo spir = null;

		X509CertificateStructure x509 = null;

		try {
			SignedData signedData = new SignedData(sd.getVersion(),
					sd.getDigestAlgorithms(),
					sd.getContentInfo(),
					sd.getCertificates(),
					null,
					sd.getSignerInfos());

			contentInfo = new ContentInfo(PKCSObjectIdentifiers.signedData, signedData);

			// check tbs is PersonInfoReq (1) or UCPIDRequestInfo (2)
			int tbsType = 0;
			// The signed content must be an OCTET STRING. Its octets are tried as PersonInfoReq,
			// giving type 1, then as UCPIDRequestInfo, giving type 2, and the request is rejected
			// if neither parses.
			ASN1Primitive tbsPrimitive = ASN1Primitive.fromByteArray(((DEROctetString)sd.getContentInfo().getContent()).getOctets());

			try {
				PersonInfoReq.getInstance(tbsPrimitive);
				tbsType = 1;
			} catch (IllegalArgumentException e) {
				try {
					UCPIDRequestInfo.getInstance(tbsPrimitive);
					tbsType = 2;
				}
				catch(IllegalArgumentException e1) {
					throw new SGException("bad signed data", e);
				}
			}

			ASN1Sequence kmCertSeq = null;
			try {
				kmCertSeq = SGASN1Encoder.encodeSequence(ap.getKMCertificate());
			} catch (IOException e) {
				throw new SGException("standard.E-200");
			}



			spir = new ISPReqInfo(tbsType, 
					new DERPrintableString(cpRequestNumber), 
					contentInfo, 
					kmCertSeq);


		} catch (SGException e) {
			throw new SGException("service.E-783", e);
		}

		// sign signature
		byte[] spirByte = spir.getEncoded("DL");
		// Uses the one-argument sign, so these bytes are the handler's raw output, which is then
		// parsed as a sequence and labelled signedData.
		spirByte = ap.sign(spirByte);

		try {
			ASN1Sequence spirSequence = SGASN1Encoder.encodeSequence(spirByte);
			signature = new ContentInfo(PKCSObjectIdentifiers.signedData, spirSequence);

		} catch (IOException e) {
			throw new SGException("service.E-784");
		}


		x509 = getSignerCertificate(sd);

		if(x509 == null) {
			throw new SGException("service.E-785");
		}

		// getIssuerKeyHash
		byte[] issuerKeyHash = null;
		issuerKeyHash = getIssuerKeyHash(x509);

		if(issuerKeyHash == null) {
			throw new SGException("service.E-785");
		}

		// A null cpCode argument falls back to the code configured on the selected ISP.
		UCPIDRequest request = new UCPIDRequest(new DEROctetString(issuerKeyHash), 
				new DERPrintableString((cpCode != null ? cpCode : ap.getCPCode())), 
						signature);

		return request.getEncoded("DL");
	}

	/**
	 * For each signerInfo in order, scans every certificate and returns the first whose issuer and
	 * serial equal the signer's IssuerAndSerialNumber, or null when none match. Malformed entries
	 * raise IllegalStateException instead of being skipped.
	 */
	private X509CertificateStructure getSignerCertificate(final SignedData sd) {
		int certCount = 0;          // certficate counter
		int signerCount = 0;        // signer counter
		X500Name certCA = null;
		ASN1Integer certSN = null;
		IssuerAndSerialNumber iasn = null;  // akaIssuerAndSerialNumber
		X509CertificateStructure cs = null;

		ASN1Set certSet = sd.getCertificates();
		ASN1Set signerInfos = sd.getSignerInfos();



		// return the first certificate whose issuer and serial number match a signer's
		for(signerCount=0; signerCount<signerInfos.size(); signerCount++) {
			SignerInfo signerInfo = null;
			signerInfo = SignerInfo.getInstance(signerInfos.getObjectAt(signerCount));
			if(signerInfo == null) {
				throw new IllegalStateException("bad signerInfo");
			}

			for(certCount=0; certCount<certSet.size(); certCount++) {
				cs = X509CertificateStructure.getInstance(certSet.getObjectAt(certCount));
				if(cs == null) {
					throw new IllegalStateException("bad cert");
				}

				certCA = cs.getIssuer();
				certSN = cs.getSerialNumber();

				if(certCA == null || certSN == null) {
					throw new IllegalStateException("bad issuer or serial in cert");
				}

				iasn = signerInfo.getIssuerAndSerialNumber();  // akaIssuerAndSerialNumber
				if(iasn == null) {
					throw new IllegalStateException("no ias");
				}

				if(certCA.equals(iasn.getName()) && certSN.equals(iasn.getCertificateSerialNumber())) {
					return cs;
				}

			}

		}

		return null;
	}


	public void addStorage(SGCertificateStorage storage) {
		this.storageList.add(storage);
	}

}
