/*
 * Encodes and decodes KCDSA signatures as a hand-built DER SEQUENCE that holds r as a BIT STRING
 * and s as an INTEGER. toASNBytes first fixes r to the byte length of Q and then writes each tag
 * and length directly. fromASNBytes walks the same layout tag by tag and rebuilds both values as
 * non-negative integers. KCDSASignerEngine calls the pair when signing and verifying.
 */
package com.seltavel.javarose.crypto.asymmetric;

import com.seltavel.javarose.SGException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;

public class KCDSAHelper {


	public KCDSAHelper() {
	}

	
	/**
	 * If an IOException occurs, the stack trace is printed and null is returned instead of an
	 * encoding.
	 */
	public static byte[] toASNBytes( BigInteger[] sig, int qsize ) throws SGException {
		
		ByteArrayOutputStream bout2= null;
		byte[] retVal = null;
		
		try {
			
			
			byte[] rval = sig[0].toByteArray();
			
			// r is truncated or zero-padded to exactly qsize bytes
			if( rval.length != qsize ) {
				// Example with qsize 32: a 33-byte array whose first byte is the sign byte keeps
				// its last 32 bytes, and a 30-byte array gets two leading zero bytes.
				if( rval.length > qsize ) {
					byte[] rval2 = new byte[qsize];					
					System.arraycopy(rval, rval.length-qsize, rval2, 0, qsize);	
					rval = rval2;
				} else {
				bout2 = new ByteArrayOutputStream();
				while( bout2.size() + rval.length < qsize ) {
					bout2.write(0);
				}
				bout2.write(rval);
				rval = bout2.toByteArray();
				}				
			} 			
			
			
			
			// s keeps BigInteger's two's-complement form, so a value with its top bit set gains a
			// leading zero byte, as an INTEGER encoding expects.
			byte[] sval  = sig[1].toByteArray();

			byte[] rasn = toASNObject( (byte)0x3, rval);
			byte[] sasn = toASNObject( (byte)0x2, sval);
			
			retVal = toASNObject( (byte)0x30, rasn, sasn);
			
		} catch (IOException e ) {
			e.printStackTrace();
		}
		
		return retVal;
		
	}
		
	/**
	 * Writes the tag, then the length, then the content. Lengths under 128 take one byte; larger
	 * lengths use the 0x81 form with one length byte, and lengths over 256 throw. Example: a
	 * 32-byte r as a BIT STRING gives len 33 and the header 03 21 00.
	 */
	private static byte[] toASNObject(byte type, byte[] content1, byte[] content2) throws IOException, SGException {

		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		DataOutputStream dout = new DataOutputStream( bout );	

		int len = content1.length;

		if( content2 != null ) {
			len += content2.length;			
		}

		dout.writeByte(type);

		// BIT STRING carries an extra unused-bits byte
		if( type == 3 ) {
			len++;
		}

		if( len < 128 ) {						
			dout.writeByte(len);
		} else {
			dout.writeByte( 0x80 | 0x1 );
			dout.writeByte( len );		
			
			if( len > 256  ) {
				throw new SGException("too large data not implemented.");
			}
		}
		
		if( type == 3 ) {
			dout.writeByte(0);
		}
		
		dout.write(content1);

		if( content2 != null ) {
			dout.write(content2);
		}

		dout.flush();
		
		return bout.toByteArray();
	}

	private static byte[] toASNObject(byte type, byte[] content  ) throws IOException, SGException {
		return toASNObject(type, content, null );		
	}		
		

	public static BigInteger[] fromASNBytes( byte[] signature ) throws SGException {	

		ByteArrayInputStream bin = null;
		DataInputStream      din = null;		

		bin = new ByteArrayInputStream(signature);
		din = new DataInputStream(bin);
		int len = 0;

		try {
			
			// The outer SEQUENCE tag is skipped without being checked. After a long-form length,
			// one more byte is skipped for 0x81 and two for any other long form.
			din.read();
			len = din.read();
			
			if( len >= 128){
				if( (len & 0x7f) == 1 ) {					
					din.read();				
				} else {
					din.readShort();
				}
			}			
			
			int type = din.read();

			if( type != 0x3 ) {
				throw new IOException("bad data");
			}	
			
			// The BIT STRING length may use the long form. Example: for 0x81 0x21, zerocnt is 1
			// and len becomes 33, read big-endian.
			len = din.read();
			if( len >= 128 ) {
				if( len > 128 ) {
					int zerocnt = len - 128;
					len = 0;
					while( zerocnt != 0 ){
						zerocnt--;
						len += (din.readByte() & 0xff) << (zerocnt*8);
					}
				}
			}			
			
			// Skips the unused-bits byte, which is why r's content is len - 1 bytes.
			din.read();
			if( len < 1 || len - 1 > din.available() ) {
				throw new IOException("bad data");
			}
			byte[] rarr = new byte[len -1];
			din.read(rarr, 0, len -1);			
			BigInteger rbi = new BigInteger( 1, rarr );
			
			type = din.read();

			if( type != 0x2 ) {
				throw new IOException("bad data");
			}		

			// The INTEGER length is read as a single byte, with no long form. At the end of input
			// read() returns -1, which the check rejects.
			len = din.read();
			if( len < 0 || len > din.available() ) {
				throw new IOException("bad data");
			}
			byte[] sarr = new byte[len];
			din.read(sarr, 0, len);			
			// Reading s as an unsigned magnitude makes the leading zero byte written by the
			// encoder harmless.
			BigInteger sbi = new BigInteger( 1, sarr );
			
			BigInteger[] retVal = new BigInteger[2];
			retVal[0] = rbi;
			retVal[1] = sbi;
			
			return retVal;
		} catch ( IOException e ) {
			e.printStackTrace();
			throw new SGException("crypto.E-402", e );
		}
	}	
}
