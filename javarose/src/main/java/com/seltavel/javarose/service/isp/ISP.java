/*
 * Holds the settings and key handlers for one identity server: its name, CP code, address, port
 * and socket timeout, plus a sign handler and an envelope handler. UCPIDClient picks an instance
 * by matching a certificate issuer against the name, or by the default flag. It then uses the
 * handlers to sign the outgoing request, deenvelope the reply and verify the signature inside it.
 * The default flag starts false in the constructor and is only turned on through setDefault.
 */
package com.seltavel.javarose.service.isp;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.base.log.SGLog;
import com.seltavel.javarose.service.CMSSignHandler;
import com.seltavel.javarose.service.EnvelopeHandler;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import com.seltavel.javarose.standard.asn1.util.SGASN1Encoder;

import java.io.IOException;
import java.math.BigInteger;

public class ISP {

	/**
	 * Marks the fallback server used when no issuer matches; set by setDefault and never cleared.
	 */
	private boolean  defaultServer = false;

	private CMSSignHandler    signHandler = null;
	private EnvelopeHandler   envelopeHandler = null; 

	private int    version = 0;
	private String name = null;
	private String cpCode = null;

	private String serverIP = null;
	private int    serverPort = 0;
	/**
	 * Passed to Socket.setSoTimeout as milliseconds, where zero means reads wait without limit.
	 */
	private int    serverTimeout = 0;




	public ISP(int version, String name, 
			String cpcode, 
			String serverIP, int serverport, int servertimeout,
			CMSSignHandler signHandler, 
			EnvelopeHandler envelopeHandler)  throws SGException {

		defaultServer = false;

		this.version  = version;
		this.name     = name;
		this.cpCode   = cpcode; 

		this.serverIP = serverIP;
		this.serverPort = serverport;
		this.serverTimeout = servertimeout;

		this.signHandler = signHandler;
		this.envelopeHandler = envelopeHandler;

	}

	public int getVersion() {
		return version;
	}

	public String getName() {
		return name;
	}

	public String getCPCode() {
		return cpCode;
	}


	// Client signs the data with its sign handler
	protected byte[] sign(byte[] data) {
		return signHandler.sign(data);
	}

	// Client signs the data; the result is returned only when wrapped in a ContentInfo
	protected byte[] sign(byte[] data, boolean contentinfo) throws SGException {
		byte[] ciData = null;

		byte[] sig = sign(data);

		// With contentinfo true, the raw signature is reparsed as an ASN.1 sequence and wrapped as
		// a PKCS#7 signedData ContentInfo encoded with definite lengths.
		if(contentinfo) {
			ASN1Sequence content = null;
			try {
				content = SGASN1Encoder.encodeSequence(sig);

			} catch (IOException e) {
				SGLog.getInstance().error("service.E-786", true);
				throw new SGException("service.E-786", e);
			}

			ContentInfo ci = new ContentInfo(PKCSObjectIdentifiers.signedData, content );
			try {
				ciData = ci.getEncoded("DL");
			} catch (IOException e) {
				SGLog.getInstance().error("service.E-786", true);
				throw new SGException("service.E-786", e);
			}
		}

		return ciData;
	}


	protected boolean verify(byte[] signedData) {
		return signHandler.verify(signedData, null);
	}

	protected byte[] deenvelop(byte[] pkcs7) throws SGException {
		return envelopeHandler.deenvelope(pkcs7);
	}

	protected byte[] getKMCertificate() {
		return envelopeHandler.getCertificate();
	}

	protected byte[] getCertificate() {
		return signHandler.getCertificate();
	}


	public String getServerIP() {
		return serverIP;
	}


	public int getServerPort() {
		return serverPort;
	}

	public int getServerTimeout() {
		return serverTimeout;
	}

	/**
	 * Matches when the lowercased server name occurs anywhere in the lowercased issuer string, so
	 * a name of "abc" matches an issuer such as "CN=x, O=ABC Corp"; the serial argument plays no
	 * part in the test.
	 */
	public boolean wasThatYou(String issuer, BigInteger serial) {
		if ( -1 != (issuer.toLowerCase().indexOf(name.toLowerCase()))) {
			return true;
		}

		return false;
	}

	public void setDefault() {
		defaultServer = true;
	}

	public boolean isDefault() {
		return defaultServer;
	}
}
