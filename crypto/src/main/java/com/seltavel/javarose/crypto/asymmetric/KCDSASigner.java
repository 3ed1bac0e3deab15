/*
 * Implements KCDSA signing and verification over a prime-field group (P, Q, G), with private key X
 * and public key Y = G^(X^-1) mod P. Signing derives a nonce K from the KKEY and KSEED state
 * through a digest-based generator. It then computes R from a hash of G^K, E from R xor a hash of
 * Y's low bytes and the message, and S = X(K - E) mod Q. Verification rebuilds G^K as Y^S · G^E
 * and compares its hash with r. init stores only the key that matches its mode, so signing and
 * verifying each need an init call with the right key.
 */
package com.seltavel.javarose.crypto.asymmetric;

import com.seltavel.javarose.SGException;
import org.bouncycastle.crypto.CipherParameters;
import com.seltavel.javarose.crypto.digests.SGDigest;
import com.seltavel.javarose.crypto.params.KCDSAPrivateKeyParameter;
import com.seltavel.javarose.crypto.params.KCDSAPublicKeyParameter;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.interfaces.DSAParams;

public class KCDSASigner {

	/**
	 * random is set only by init(true). Generating KKEY and KSEED reads it, so that step needs a
	 * signing init unless both values are supplied.
	 */
	SecureRandom random;
	KCDSAPublicKeyParameter publicKey;
	KCDSAPrivateKeyParameter privateKey;

	boolean debug = false;

	public void init(boolean forSigning, CipherParameters param) {

		if (forSigning) {
			random = new SecureRandom();
			this.privateKey = (KCDSAPrivateKeyParameter) param;
		} else {
			this.publicKey = (KCDSAPublicKeyParameter) param;
		}
	}

	/**
	 * When these are null, both are generated for the first K. KKEY then advances after each K, so
	 * later signatures on the same object start from updated state.
	 */
	private BigInteger KSEED = null;
	private BigInteger KKEY = null;

	public void setKSEED( BigInteger value) {
		this.KSEED = value;
	}

	public void setKKEY( BigInteger value) {
		this.KKEY = value;
	}	

	/**
	 * Draws qBitLen/8 + 2 random bytes for KKEY (34 bytes for a 256-bit Q) and repeats until KKEY
	 * reaches Q's bit length. The same buffer is then refilled to seed PRNG for KSEED.
	 */
	private void generateKKEY_KSEED(int qBitLen, BigInteger Q, SGDigest dig)
			throws SGException {
		byte[] m = null;

		do {
			m = new byte[qBitLen / 8 + 2];
			random.nextBytes(m);
			KKEY = new BigInteger(1, m);
			KKEY.setBit(qBitLen);

		} while ( KKEY.bitLength() < Q.bitLength() );

		random.nextBytes(m);
		this.KSEED = PRNG(m, qBitLen, dig);

	}

	// Digest-based generator: hashes seed||counter blocks and sums them up to bitLength bits
	private BigInteger PRNG(byte[] seed, int bitLength, SGDigest dig)
			throws SGException {
		
		byte[] m = null;
		
		int offset = 0;

		// Leading zero bytes of the seed are skipped, so a sign byte added by toByteArray does not
		// change the hash input.
		while (seed[offset] == (byte) 0x00) {
			++offset;
		}

		int blocksize = 0;

		blocksize = dig.getDigestSize() * 8;

		m = new byte[dig.getDigestSize()];

		// Z counts full digest blocks and z the leftover bits. With SHA-256 and bitLength 256,
		// blocksize is 256, Z is 1 and z is 0. Block 0 is the whole hash, and block 1 is reduced
		// mod 1 to zero, so the result equals H(seed || 0x00).
		int Z = bitLength / blocksize;
		int z = bitLength % blocksize;

		BigInteger OC = BigInteger.valueOf(0);

		for (int i = 0; i <= Z; i++) {

			dig.reset();
			dig.update(seed, offset, seed.length - offset);
			dig.update((byte) i);
			dig.doFinal(m, 0);

			BigInteger am = new BigInteger(1, m);

			if (i == Z) {
				am = am.mod(BigInteger.ZERO.setBit(z));
			}

			if (i != 0) {
				am = am.mod(BigInteger.ZERO.setBit(i * blocksize));
			}

			OC = OC.add(am);
		}
		return OC;
	}

	/**
	 * Chooses SHA-224 for a 224-bit Q and SHA-256 for a 256-bit Q. Every other size, including 160
	 * bits, throws SGException.
	 */
	private BigInteger generateK(BigInteger Q) throws SGException {
		BigInteger QMax = null;
		BigInteger KVAL = null;
		BigInteger K = null;

		SGDigest dgst = null;

		switch (Q.bitLength()) {
		case 160:
			throw new SGException("asdfasdfa");

		case 224:
			dgst = new SGDigest(SGDigest.DIGEST_SHA224);
			break;
		case 256:
			dgst = new SGDigest(SGDigest.DIGEST_SHA256);
			break;

		default:
			throw new SGException("asdfasdfa");
		}

		while (KSEED == null || KKEY == null) {
			generateKKEY_KSEED(Q.bitLength(), Q, dgst);
		}

		// QMax is 2^|Q|. KVAL = (KKEY + KSEED) mod QMax is fed through PRNG and then reduced mod Q
		// to give K.
		QMax = BigInteger.ONE.shiftLeft(Q.bitLength());

		KVAL = this.KKEY.add(this.KSEED).mod(QMax);

		if (debug) {
			System.out.println("KVAL = " + KVAL.toString(16));
		}
		
		K = this.PRNG(KVAL.toByteArray(), Q.bitLength(), dgst);
		K = K.mod(Q);

		// KKEY then advances by PRNG(K + KSEED mod QMax) mod QMax, so the next K on this object
		// comes from an updated KKEY while KSEED stays the same.
		KVAL = K.add(this.KSEED.mod(QMax));

		BigInteger KNEW = this.PRNG(KVAL.toByteArray(), Q.bitLength(), dgst);

		this.KKEY = this.KKEY.add(KNEW.mod(QMax));
		
		return K;
	}

	/**
	 * Computes Y = G^(X^-1 mod Q) mod P. modInverse throws ArithmeticException when X has no
	 * inverse mod Q.
	 */
	public BigInteger generateY(BigInteger privatekey, DSAParams param) {

		BigInteger keyInverse = privatekey.modInverse(param.getQ());
		if (debug) {
			System.out.println("X^-1 mod Q : " + keyInverse.toString(16));
		}

		return param.getG().modPow(keyInverse, param.getP());
	}

	public BigInteger[] generateSignature(SGDigest chashDigest, byte[] in) throws SGException {

		BigInteger K = null;

		BigInteger y = null;
		BigInteger w = null;
		BigInteger e = null;
		BigInteger s = null;

		BigInteger P = null;
		BigInteger Q = null;
		BigInteger G = null;

		int bLen = 0;
		byte[] b = null;
		byte[] rbytes = null;

		// bLen is the hash's block size in bits, for example 512 for a 64-byte block. It sets how
		// many low bytes of Y go into the message hash.
		bLen = chashDigest.getBlockSize() * 8;

		P = this.privateKey.getParams().getP();
		Q = this.privateKey.getParams().getQ();
		G = this.privateKey.getParams().getG();

		if (debug)
			System.out.println("P[" + P.bitLength() + "]:"
					+ new String(com.seltavel.javarose.util.encoders.SGHex
							.encode(P.toByteArray())));
		if (debug)
			System.out.println("Q[" + Q.bitLength() + "]:"
					+ new String(com.seltavel.javarose.util.encoders.SGHex
							.encode(Q.toByteArray())));
		if (debug)
			System.out.println("G:"
					+ new String(com.seltavel.javarose.util.encoders.SGHex
							.encode(G.toByteArray())));


		// nRBytes holds Q's bit length, which trunc turns into bytes by dividing by 8: 256 bits
		// gives 32 bytes.
		int nRBytes = Q.bitLength();

		do {
			K = this.generateK(Q);

			if (debug) {
				System.out.println("K:" + new String(
						com.seltavel.javarose.util.encoders.SGHex.encode(K
								.toByteArray())));
			}
			


			// W = G^K mod P. Its big-endian bytes, with leading zeros removed, are hashed to form
			// R.
			w = G.modPow(K, P);

			if (debug) {
				System.out.println("W:" + new String(
								com.seltavel.javarose.util.encoders.SGHex
										.encode(w.toByteArray())));
			}
			
			b = w.toByteArray();


			int offset = 0;
			while (b[offset] == (byte) 0x00) {
				++offset;
			}

			chashDigest.reset();
			chashDigest.update(b, offset, b.length - offset );

			byte[] h_w = new byte[chashDigest.getDigestSize()];
			chashDigest.doFinal(h_w, 0);
			if (debug) {
				System.out
						.println("h(W):" + new String(
										com.seltavel.javarose.util.encoders.SGHex
												.encode(h_w)));
			}

	
			// R keeps the last |Q|/8 bytes of h(W). With a 224-bit Q and a 32-byte digest, that is
			// the last 28 bytes.
			rbytes = trunc(h_w, nRBytes);			
			if (debug) {
			System.out
			.println("R = trunc(h(W), beta):"
					+ new String(
							com.seltavel.javarose.util.encoders.SGHex
									.encode(rbytes)));
			}
		
		
			y = this.generateY(this.privateKey.getX(), this.privateKey.getParams());
		
			if (debug) {
				System.out.println("Y:" + y.toString(16));
			}

				
			byte[] ytmp = y.toByteArray();
			// Only the last bLen/8 bytes of Y's two's-complement bytes are hashed ahead of the
			// message, so Y must span at least that many bytes.
			offset = ytmp.length - bLen/8;
			
			chashDigest.reset();
			chashDigest.update(ytmp, offset, ytmp.length - offset );

			chashDigest.update(in, 0, in.length);

			byte[] h_HM = new byte[chashDigest.getDigestSize()];
			chashDigest.doFinal(h_HM, 0);
			if (debug) {
				System.out
				.println("h(Z||M) :" + new String(
								com.seltavel.javarose.util.encoders.SGHex
										.encode(h_HM)));
			}

			
			byte[] hTrunc = trunc(h_HM, nRBytes);
			if (debug) {
				System.out.println("H = trunc(h(Z||M), beta):"
						+ new String(com.seltavel.javarose.util.encoders.SGHex.encode(hTrunc)));
			}

			BigInteger rint = new BigInteger(1, rbytes);
			BigInteger txe = rint.xor(new BigInteger(1, hTrunc));
			if (debug) {
				System.out.println("R xor H :" + txe.toString(16));
			}
			// E = (R xor H) mod Q and S = X(K - E) mod Q. A zero S repeats the loop, which draws a
			// new K from the advanced KKEY.
			e = txe.mod(Q);

			if (debug) {
				System.out.println("E:" + e.toString(16));
			}
			
			s = K.subtract(e).multiply(this.privateKey.getX()).mod(Q);

			if (debug) {
				System.out.println("S:" + s.toString(16));
			}
			
		} while (s.equals(BigInteger.ZERO));


		BigInteger[] retVal = new BigInteger[2];
		// r is returned as the unsigned value of R's bytes, not reduced mod Q. Any leading zero
		// bytes of R disappear here, and KCDSAHelper pads them back to |Q|/8 bytes.
		retVal[0] = new BigInteger(1, rbytes);
		retVal[1] = s;

		return retVal;

	}

	// Keeps the last len/8 bytes of the digest
	private byte[] trunc(byte[] digest, int len) {
		// Requires digest.length >= len/8. Example: a 28-byte digest with len 256 would start the
		// copy at -4 and throw.
		byte[] rbytes = new byte[len / 8];
		System.arraycopy(digest, digest.length - len / 8, rbytes, 0, len / 8);
		return rbytes;	
	}


	/**
	 * Needs init(false, publicKey) first. Since Y = G^(X^-1) and s = X(K - E), Y^s · G^E' equals
	 * G^K when G has order Q. So for a valid signature, the truncated h(W') equals r.
	 */
	public boolean verifySignature(SGDigest chashDigest, byte[] msg,
			BigInteger r, BigInteger s) throws SGException {

		BigInteger Y = null;
		BigInteger W_P = null;
		BigInteger E_P = null;

		BigInteger P = null;
		BigInteger Q = null;
		BigInteger G = null;

		int bLen = 0;

		if (debug) {
			System.out.println("verify start");
		}
		P = this.publicKey.getParams().getP();
		Q = this.publicKey.getParams().getQ();
		
		G = this.publicKey.getParams().getG();
		Y = this.publicKey.getY();

		if (debug) {
			System.out.println("Y:" + Y.toString(16));
		}		

		bLen = chashDigest.getBlockSize() * 8;
		
		// r may be at most min(|Q|, bLen)/8 bytes long once its leading zero bytes are dropped.
		if (bLen > Q.bitLength() ) {
			if( Q.bitLength() / 8 < (r.bitLength()+7)/8 ) {
				return false;
			}
		} else {
			if( bLen / 8 < (r.bitLength()+7)/8 ) {
				return false;
			}			
				
		}
    
   
			
		// A negative s, or an s greater than Q, falls into the empty branches and reaches the
		// final return false. BigInteger.max returns the larger operand itself, so the reference
		// comparisons show which operand was larger.
		if(      BigInteger.ZERO.max(s) != s ) {
		} else if( s.max(Q) != Q )    {
		} else {	
		
		
		byte[] yT = Y.toByteArray();
		
		// Z is taken the same way as when signing: the last bLen/8 bytes of Y's toByteArray().
		int offset = yT.length - bLen/8;
		
		chashDigest.update( yT , offset,  yT.length - offset);
		
		
		chashDigest.update(msg, 0, msg.length);
		byte[] h_HM = new byte[chashDigest.getDigestSize()];

		chashDigest.doFinal(h_HM, 0);
		
		if (debug) {
			System.out.println("h(H||M) : "
					+ new String(com.seltavel.javarose.util.encoders.SGHex
							.encode(h_HM)));
		}

		// Like signing, this truncates to |Q|/8 bytes, so both sides XOR values of the same width.
		byte[] hlen_trunc = trunc(h_HM, Q.bitLength());
		if (debug) {
			System.out.println("H = trunc(h(H||M), beta) : "
					+ new String(com.seltavel.javarose.util.encoders.SGHex
							.encode(hlen_trunc)));
		}


		BigInteger R_Q = r.xor(new BigInteger(1, hlen_trunc));

		if (debug) {
			System.out
					.println("R' xor H' : " + R_Q.toString(16));
		}

		E_P = R_Q.mod(Q);

		if (debug) {
			System.out.println("E' : " + E_P.toString(16));
		}

		W_P = Y.modPow(s, P).multiply(G.modPow(E_P, P)).mod(P);

		if (debug) {
			System.out.println("W' : " + W_P.toString(16));
		}

		byte[] Wbytes_P = W_P.toByteArray();
		chashDigest.reset();

		offset = 0;
		// Leading zero bytes of W' are dropped just as they are for W when signing, so equal
		// values produce equal hashes.
		while (Wbytes_P[offset] == (byte) 0x00) {
			++offset;
		}

		chashDigest.update(Wbytes_P, offset, Wbytes_P.length - offset);

		byte[] h_W = new byte[chashDigest.getDigestSize()];

		chashDigest.doFinal(h_W, 0);
		if (debug) {
			System.out.println("h(W') : "
					+ new String(com.seltavel.javarose.util.encoders.SGHex
							.encode(h_W)));
		}

		byte[] R_P = trunc(h_W, Q.bitLength());
		if (debug) {
			System.out.println("trunc(h(W'), beta) : "
					+ new String(com.seltavel.javarose.util.encoders.SGHex
							.encode(R_P)));
		}


		// r is compared as a number, so leading zero bytes in R' do not affect the result.
		if( ! new BigInteger(1, R_P).equals(r) ) {
			return false;
		}
		
		
		return true;			
		}
		return false;
	}

}
