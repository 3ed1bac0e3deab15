/*
 * Public entry point for identity-server lookups: callers register ISP servers and certificate
 * storages, optionally install a listener, then pass a signed person-info request as raw or Base64
 * bytes. Each call is forwarded to the single UCPIDClient created in the constructor. That client
 * selects the server, sends the request and returns the parsed ISPResult. A no-op listener is
 * installed at construction so the client always has one to call.
 */
package com.seltavel.javarose.service.isp;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.service.storage.SGCertificateStorage;
import com.seltavel.javarose.util.encoders.SGBase64;

import java.io.IOException;
import java.math.BigInteger;

public class ISPService {
	public enum UCPIDServer {
		Yessign("yessign"), 
		Signkorea("signkorea"), 
		Crosscert("crosscert"), TradeSign("tradesign"), NCASign("ncasign");

		private String name = null;
		

		
		private UCPIDServer(String name) {
			this.name = name;
		}
		
		public String getName() {
			return name;
		}
	};

	private UCPIDClient client = null;

	/**
	 * No-op listener that lets the client fire its callbacks without null checks; it is also
	 * restored when setDataListener receives null.
	 */
	private DataListener defaultDataListener = new DataListener() {

		@Override
		public void onSend(long transactionID, byte[] signed) {
			// do nothing

		}

		@Override
		public void onRecv(long transactionID, byte[] resp) {
			// do nothing

		}

		@Override
		public void onRequest(long transactionID, byte[] req, String cpreqno, String cpcode) {
			// do nothing
		}

		@Override
		public void onSelect(long transactionID, String issuer, BigInteger serial, ISP ap) {
			// do nothing
		}

		@Override
		public void onDeenvelope(long transactionID, byte[] encrypted) {
			// do nothing
		}

		@Override
		public void onConnect(long transactionID, String serverip, int serverport) {
			// do nothing
		}

		@Override
		public void onClose(long transactionID) {
			// do nothing
		}

	};


	public ISPService() throws SGException {
		client = new UCPIDClient();
		client.setDataListener(defaultDataListener);
	}


	public void setDataListener(DataListener dataListener) {
		if(dataListener == null) {
			dataListener = defaultDataListener;
		}

		client.setDataListener(dataListener);
	}

	public void addISP(ISP server) {
		client.addISP(server);
	}


	public ISPResult request(byte[] pir, String ispReqNo, String cpCode) throws SGException, IOException {
		return process(pir, ispReqNo, cpCode);
	}


	/**
	 * Decodes the Base64 text first, so text that decodes to the ContentInfo bytes takes exactly
	 * the same path as the byte overload.
	 */
	public ISPResult request(String pir, String ispReqNo, String cpCode) throws SGException, IOException {
		return request(SGBase64.decode(pir), ispReqNo, cpCode);        
	}

	/**
	 * @param personInfoReq SignedData가 포함된 ContentInfo
	 */
	private ISPResult process(byte[] personInfoReq, String ispReqNo, String cpCode) throws SGException, IOException {
		return client.request(personInfoReq, ispReqNo, cpCode);
	}

	public void addStorage(SGCertificateStorage storage) {
		client.addStorage(storage);
	}
}
