/*
 * Implements a 24-round cipher with 16-byte blocks and a 16-byte key. init expands the key into
 * the roundKeys table, and encrypt and decrypt check that the table exists and that a whole block
 * fits at both offsets before doCrypto runs the rounds. reset drops the table, so init must run
 * again before more blocks. Words are held in longs, but only their low 32 bits matter: the
 * rotations mask their input and longToBytes writes only the low four bytes.
 */
package com.seltavel.javarose.crypto.cipher;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.util.SGLogWriter;

/**
 * LEA 알고리즘 CORE
 */
public class LEACore implements BlockCipherCore {

	private final int BLOCK_SIZE        = 16;
	private final int NUM_ROUNDS        = 24;
	private final int BLOCK_BYTE_LENGTH = 16;
	private final int RNDKEY_WORD_LENGTH = 6;

	private static final int[] DELTA128 = { 0xC3EFE9DB,  0x44626B02, 0x79E27C8A, 0x78DF30EC};
	private static final int[] DELTA192 = {
		0xC3EFE9DB,  0x44626B02, 0x79E27C8A, 0x78DF30EC, 0x715ea49e, 0xc785da0a };
	private static final int[] DELTA256 = {
		0xC3EFE9DB,  0x44626B02, 0x79E27C8A, 0x78DF30EC, 0x715ea49e, 0xc785da0a,  0xe04ef22a, 0xe5c40957 };

	/**
	 * Null until init succeeds; it has 24 rows of 6 words, one row per round.
	 */
	private long roundKeys[][] = null;

	/**
	 * Rotates the low 32 bits left by i. For i == 0, Java takes the shift by 32 mod 32, so the
	 * word comes back unchanged.
	 */
	private long ROL(long w, int i) {
		int w0 = (int) (w & 0xFFFFFFFFL);
		return (w0 << i) | ((w0>>>(32-i)) & 0xFFFFFFFFL);
	}

	private long ROR(long w, int i) {
		int w0 = (int) (w & 0xFFFFFFFFL);
		return (w0>>>i) |(w0 << (32-i));
	}

	/**
	 * Reads four bytes little-endian: the bytes 01 02 03 04 give 0x04030201.
	 */
	private long bytesToLong(byte bytes[], int off) {
		long value = 0;
		value = (long) (bytes[off++] & 0xFF);
		value |= (bytes[off++] & 0xFF) << 8;
		value |= (bytes[off++] & 0xFF) << 16;
		value |= (bytes[off] & 0xFF) << 24;
		return value;
	}

	private void longToBytes(byte bytes[], int off,  long w) {
		bytes[off++] = (byte) (w&0xFF);
		bytes[off++] = (byte) ((w>>8)&0xFF);
		bytes[off++] = (byte) ((w>>16)&0xFF);
		bytes[off++] = (byte) ((w>>24)&0xFF);
	}

	/**
	 *   128비트 키로부터 라운드별 6워드 라운드 키를 생성한다.
	 */
	private long[][] createRoundKey(byte bytes[]) {
		long roundKey[][] = new long[NUM_ROUNDS][RNDKEY_WORD_LENGTH];
		long w[] =new long[4];

		w[0] = bytesToLong(bytes, 0);
		w[1] = bytesToLong(bytes, 4);
		w[2] = bytesToLong(bytes, 8);
		w[3] = bytesToLong(bytes, 12);
		
		for (int i = 0; i < NUM_ROUNDS; ++i) {
			// Adds a delta rotated by i..i+3 to each working word, then applies that word's own
			// rotation. i&0x3 cycles through the four DELTA128 values, so round 5 uses
			// DELTA128[1].
			w[0] = ROL( w[0] + ROL(DELTA128[i&0x3], i), 1 );
			w[1] = ROL( w[1] + ROL(DELTA128[i&0x3], i+1), 3 );
			w[2] = ROL( w[2] + ROL(DELTA128[i&0x3], i+2), 6 );
			w[3] = ROL( w[3] + ROL(DELTA128[i&0x3], i+3), 11);

			roundKey[i][0] = w[0];
			roundKey[i][1] = w[1];
			roundKey[i][2] = w[2];

			// Slots 1, 3 and 5 all reuse w[1], which turns four working words into six round-key
			// words.
			roundKey[i][3] = w[1];
			roundKey[i][4] = w[3];
			roundKey[i][5] = w[1];
		}
	
		return roundKey;
	}

	public void init(byte[] arrKey) throws SGException{
		// Any key length other than 16 bytes is logged and rejected, and any earlier table is
		// kept.
		if (arrKey.length != BLOCK_BYTE_LENGTH) {
			SGLogWriter.error("crypto.E-121", true);
			throw new SGException("crypto.E-121");
		}
		roundKeys = createRoundKey(arrKey);
	}

	public void reset() {
		roundKeys = null;
	}

	public int getBlockSize() {
		return BLOCK_BYTE_LENGTH;
	}

	public int encrypt(byte[] input, int offset, byte[] output, int outOffset) throws SGException{
		
		if (roundKeys == null ) {
			SGLogWriter.error("crypto.E-122", true);
			throw new SGException("crypto.E-122");
		}
		
		// With offset 8 and a 20-byte array this fails, because 8+16 > 20.
		if(offset + BLOCK_BYTE_LENGTH > input.length) {
			SGLogWriter.error("crypto.E-123", true);
			throw new SGException("crypto.E-123");
		}
		
		if(outOffset + BLOCK_BYTE_LENGTH > output.length) {
			SGLogWriter.error("crypto.E-124", true);
			throw new SGException("crypto.E-124");
		}

		doCrypto(input, offset, output, outOffset, true);

		// Returns 0 on success, not a byte count.
		return 0;
	}

	public int decrypt(byte[] input, int offset, byte[] output, int outOffset) throws SGException{
		if (roundKeys == null ) {
			SGLogWriter.error("crypto.E-122", true);
			throw new SGException("crypto.E-122");
		}
		
		if(offset + BLOCK_BYTE_LENGTH > input.length) {
			SGLogWriter.error("crypto.E-123", true);
			throw new SGException("crypto.E-123");
		}
		
		if(outOffset + BLOCK_BYTE_LENGTH > output.length) {
			SGLogWriter.error("crypto.E-124", true);
			throw new SGException("crypto.E-124");
		}
		doCrypto(input, offset, output, outOffset, false);
		return 0;
	}

	private void doCrypto(byte[] input, int offset, byte[] output, int outOffset, boolean flagEnc) {
		// variables
		long x0=0,x1=0,x2=0,x3=0;
		long tx0=0,tx1=0,tx2=0,tx3=0;

		// make X
		x0 = bytesToLong(input, offset);
		x1 = bytesToLong(input, offset+4);
		x2 = bytesToLong(input, offset+8);
		x3 = bytesToLong(input, offset+12);

		if (flagEnc) {
			for (int i = 0; i < NUM_ROUNDS; ++i) {
				// Each round builds three new words from keyed XORs, a 32-bit add and a rotation,
				// then shifts the word order so the old x0 becomes x3.
				tx3 = ROR( ( x2 ^ roundKeys[i][4] )+( x3 ^ roundKeys[i][5] ), 3 );
				tx2 = ROR( ( x1 ^ roundKeys[i][2] )+( x2 ^ roundKeys[i][3] ), 5 );
				tx1 = ROL( ( x0 ^ roundKeys[i][0] )+( x1 ^ roundKeys[i][1] ), 9 );
				tx0 = x0;
				x0 = tx1;x1 = tx2;x2 = tx3;x3 = tx0;
			}
		} else {
			for (int i = 0; i < NUM_ROUNDS; ++i) {
				// Undoes the rounds from 23 down to 0. The word order is reversed back and x0 is
				// restored directly. x1, x2 and x3 are recovered in that order by inverting the
				// rotation, subtracting the keyed neighbour and removing the XOR key, since each
				// step needs the word recovered just before it.
				tx0 = x3;tx1 = x2;tx2 = x1;tx3 = x0;

				x0 = tx0;
				x1 = (ROR(tx3, 9) - (x0 ^ roundKeys[23-i][0])) ^ roundKeys[23-i][1];
				x2 = (ROL(tx2, 5) - (x1 ^ roundKeys[23-i][2])) ^ roundKeys[23-i][3];
				x3 = (ROL(tx1, 3) - (x2 ^ roundKeys[23-i][4])) ^ roundKeys[23-i][5];	
			}
		}

		longToBytes(output, outOffset, x0);
		longToBytes(output, outOffset+4, x1);
		longToBytes(output, outOffset+8, x2);
		longToBytes(output, outOffset+12, x3);
	}

	public static void printHex(String title, byte[] arrData) {
		System.out.println(" [ " + title+ " ] ");
		for(int i = 0; i < arrData.length; i++) {
			System.out.printf("%02x ", arrData[i] );
		}
		System.out.println();
	}

	public static void printLong(String title, long[] arrData) {
		if (title != null) System.out.println(" [ " + title + " ] " );
		for(int i = 0; i < arrData.length; i++) {
			System.out.printf("%08x ", arrData[i] );
		}
		System.out.println();
	}

	public static void printRndKeys(String title, long[][] roundKey) {
		for (int i = 0 ; i < 24 ; i++) {
			System.out.printf("RndKey[%2d] : ", i);
			printLong(null, roundKey[i]);
		}
	}

	public static void main(String[] args) {
		byte[] pbKey = java.util.Arrays.copyOf(new byte[] {
			(byte)0x0f, (byte)0x1e, (byte)0x2d, (byte)0x3c, (byte)0x4b, (byte)0x5a, (byte)0x69, (byte)0x78,
			(byte)0x87, (byte)0x96, (byte)0xa5, (byte)0xb4, (byte)0xc3, (byte)0xd2, (byte)0xe1, (byte)0xf0,
			(byte)0xf0, (byte)0xe1, (byte)0xd2, (byte)0xc3, (byte)0xb4, (byte)0xa5, (byte)0x96, (byte)0x87,
			(byte)0x78, (byte)0x69, (byte)0x5a, (byte)0x4b, (byte)0x3c, (byte)0x2d, (byte)0x1e, (byte)0x0f
		}, 16);
		long[][] pRndKey=new long[24][6];
		// "Hello World" is 11 bytes, so copyOf pads it with five zero bytes to fill one block.
		byte[] pbPlain = java.util.Arrays.copyOf("Hello World".getBytes(), 16);
		byte[] pbEnc = new byte[16];
		byte[] pbDec = new byte[16];

		LEACore lea = new LEACore();
		// Builds a table here only for printing; init builds its own table.
		pRndKey = lea.createRoundKey(pbKey);

		try {
			lea.init(pbKey);
			lea.encrypt(pbPlain, 0, pbEnc, 0);
			lea.decrypt(pbEnc, 0, pbDec, 0);

			LEACore.printHex("K", pbKey);
			LEACore.printRndKeys("RndKeys", pRndKey);
			LEACore.printHex("P", pbPlain);
			LEACore.printHex("E(K,P)", pbEnc);
			LEACore.printHex("D(E(K,P))", pbDec);
		} catch (SGException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getAlgorithmName() {
		return "LEA";
	}

}
