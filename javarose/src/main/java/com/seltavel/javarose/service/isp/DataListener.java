/*
 * Callbacks that report each stage of one UCPID exchange under a shared transaction ID: request
 * received, server chosen, connect, send, receive, close, and deenveloping of the reply.
 */
package com.seltavel.javarose.service.isp;

import java.math.BigInteger;

public interface DataListener {

	public void onRequest(long transactionID, byte[] req, String cpreqno, String cpcode);
	public void onSelect(long transactionID, String issuer, BigInteger serial, ISP ap);

	public void onDeenvelope(long transactionID, byte[] encrypted);

	public void onConnect(long transactionID, String serverip, int serverport);    
	public void onSend(long transactionID, byte[] signed);
	public void onRecv(long transactionID, byte[] resp);
	public void onClose(long transactionID);
}
