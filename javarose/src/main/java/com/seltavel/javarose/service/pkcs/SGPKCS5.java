/*
 * Encrypts and decrypts private keys under a password in the EncryptedPrivateKeyInfo structure. It
 * supports two kinds of scheme: SEED-CBC keyed by the PBKDF1 routine, and PBES2 keyed by PBKDF2
 * with HMAC over SHA-1 and either SEED or ARIA in CBC mode. encryptPrivateKey derives a key and
 * IV, encrypts, and records the salt, iteration count and IV in the algorithm parameters.
 * decryptPrivateKey reads those same parameters back to rebuild the key and IV. getPrivateKeyInfo
 * and getRandom build on decryption to parse the plaintext and pull a random-number attribute out
 * of it.
 */
package com.seltavel.javarose.service.pkcs;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.base.log.SGLog;
import com.seltavel.javarose.crypto.cipher.SGCipher;
import com.seltavel.javarose.crypto.digests.SGDigest;
import com.seltavel.javarose.crypto.mac.SGMac;
import com.seltavel.javarose.crypto.params.KeyParameter;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.Attributes;
import com.seltavel.javarose.standard.asn1.kisa.KISAObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.EncryptionScheme;
import org.bouncycastle.asn1.pkcs.KeyDerivationFunc;
import org.bouncycastle.asn1.pkcs.PBEParameter;
import org.bouncycastle.asn1.pkcs.PBES2Parameters;
import org.bouncycastle.asn1.pkcs.PBKDF2Params;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import com.seltavel.javarose.standard.asn1.util.SGASN1Encoder;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import com.seltavel.javarose.util.SGRandom;

import java.io.IOException;

public class SGPKCS5 {
	/**
	 * Fixed 16-byte IV used by the id_seedCBC scheme in both directions, so data encrypted with it
	 * decrypts only with the same bytes. getDefaultIV hands out a clone so callers cannot alter
	 * it.
	 */
	private final byte[] DEFAULT_IV = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
			'9', '0', '1', '2', '3', '4', '5' };
	/**
	 * Minimum salt length in bytes; encryptPrivateKey raises any shorter requested salt to this.
	 */
	private final int DEFAULT_SALT_LENGTH = 8;
	/**
	 * Iteration count used when no parameters are given or when the requested count is below 1000.
	 */
	private final int DEFAULT_ITERATIONCOUNT = 1024;

	/**
	 * Derives a key by hashing the password then the salt once, rehashing that digest
	 * iterationCount minus one more times, and truncating to length. For example, iterationCount
	 * 1024 gives 1024 hashes in total, while 1 or 0 gives a single hash. A length of zero or below
	 * returns null, and a length above the digest size throws E-511 because only one digest block
	 * is produced.
	 */
	private byte[] PBKDF1(byte[] password, byte[] salt, int iterationCount, int length,
			SGDigest ma) throws SGException {
		if (length <= 0)
			return null;
		
		if (length > ma.getDigestSize()) {
			SGLog.getInstance().error("standard.E-511", true);
			throw new SGException("standard.E-511");
		}
		
		byte[] mk = new byte[ma.getDigestSize()];
		// The digest is reset first because the caller's instance may still hold earlier input.
		ma.reset();
		ma.update(password, 0, password.length);		
		ma.update(salt, 0, salt.length);
		ma.doFinal(mk, 0);

		for (int i=1; iterationCount > i; i++) {
			ma.reset();
			ma.update(mk, 0, mk.length);
			ma.doFinal(mk, 0);
		}

		byte[] result = new byte[length];
		System.arraycopy(mk, 0, result, 0, length);
		return result;
	}
	
	/**
	 * Builds length bytes from ceil(length / MAC size) blocks, each filled by fncF with a 1-based
	 * block index. With a 20-byte MAC and length 32, two blocks are written at offsets 0 and 20,
	 * and the second is cut to 12 bytes. A length of zero yields an empty array.
	 */
	private byte[] PBKDF2(byte[] password, byte[] salt, int iterationCount, int length,
			SGMac mac) throws SGException {
		int mxlen = mac.getMacSize();	
		int nblocks = (int)Math.ceil((double)(length)/mxlen);
		byte[] mk = new byte[length];
		int offset = 0;
		for (int i=1; i<=nblocks; i++) {
			fncF(password, salt, iterationCount, mac, i, mk, offset);
			offset += mxlen;
		}
		return mk;
	}

	/**
	 * Computes one block: the MAC, keyed with the password, of the salt followed by the 4-byte
	 * big-endian block index, then c minus one further MACs each over the previous output, XORing
	 * every output into mk from offset. Writes past the end of mk are skipped, which truncates the
	 * last block. The key parameter is disposed at the end.
	 */
	private void fncF(byte[] P, byte[] S, int c, SGMac mac, int i, byte[] mk, int offset)
			throws SGException {
		byte[] rb = new byte[4];
		rb[0] = (byte)(i >>> 24);		
		rb[1] = (byte)(i >>> 16);		
		rb[2] = (byte)(i >>> 8);		
		rb[3] = (byte)i;
		
		int dlen = mac.getMacSize();
		byte[] mu_new = new byte[dlen];
	    
		KeyParameter mkey = new KeyParameter(P);
		mac.init(mkey);
		mac.reset();
		mac.update(S, 0, S.length);
		mac.update(rb, 0, rb.length);
		mac.doFinal(mu_new, 0);
		
		// Only the bytes that still fit in mk are copied, so the final block may be partial.
		if (mu_new.length > (mk.length - offset)) {
			System.arraycopy(mu_new, 0, mk, offset, (mk.length - offset));
		} else {
			System.arraycopy(mu_new, 0, mk, offset, mu_new.length);
		}

		for (int i2=1; i2 < c; i2++) {
			mac.reset();
			mac.update(mu_new, 0, mu_new.length);
			mac.doFinal(mu_new, 0);
			for (int j=0; j<dlen; j++) {
				if (mk.length > (offset+j)) 
					mk[offset + j] = (byte)(mk[offset + j] ^ mu_new[j]);
			}
		}

		mac.reset();
		mkey.dispose();
	}
	
	/**
	 * The digest overload runs PBKDF1; the SGMac overload below runs PBKDF2.
	 */
	public byte[] genDerivedKey(byte[] password, byte[] salt, int iterationCount, int length,
			SGDigest ma) throws SGException {
		return PBKDF1(password, salt, iterationCount, length, ma);
	}
	
	public byte[] genDerivedKey(byte[] password, byte[] salt, int iterationCount, int length,
			SGMac mac) throws SGException {
		return PBKDF2(password, salt, iterationCount, length, mac);
	}
	
	/**
	 * Builds an IV by hashing bytes 16 to 19 of the 20-byte derived material and taking the first
	 * length bytes of that hash; any other input length throws E-512. Because genKey takes the key
	 * from the leading bytes, a 16-byte cipher key leaves exactly these four bytes for the IV.
	 */
	private byte[] genIV(byte[] mk, int length, SGDigest ma) throws SGException {
		if (mk.length != 20) {
			SGLog.getInstance().error("standard.E-512", true);
			throw new SGException("standard.E-512");
		}
		
		byte[] temp = new byte[4];
		System.arraycopy(mk, 16, temp, 0, 4);
		temp = ma.hash(temp);
		
		byte[] retval = new byte[length];
		System.arraycopy(temp, 0, retval, 0, length);

		return retval;
	}

	private byte[] getDefaultIV() {
		return DEFAULT_IV.clone();
	}
	
	/**
	 * Returns the first length bytes of mk as the cipher key, throwing E-513 if mk is shorter.
	 */
	private byte[] genKey(byte[] mk, int length) throws SGException {
		if (length > mk.length) {
			SGLog.getInstance().error("standard.E-513", true);
			throw new SGException("standard.E-513");
		}
		
		byte[] retval = new byte[length];
		System.arraycopy(mk, 0, retval, 0, length);
		return retval;
	}

	/**
	 * Chooses the cipher, key and IV from the encryption algorithm OID and its parameters, then
	 * decrypts once at the end. id_seedCBC and id_seedCBCWithSHA1 read the salt and count from
	 * PBEParameter and derive with PBKDF1 over SHA-1; the first uses the fixed IV, while the
	 * second derives its IV with genIV. id_PBES2 reads PBKDF2 parameters and takes the IV from the
	 * encryption scheme. Any other OID throws E-514.
	 */
	public byte[] decryptPrivateKey(EncryptedPrivateKeyInfo encInfo, byte[] password)
			throws SGException {
		byte[] retval = null;
		byte[] mk = null;
		byte[] iv = null;
		ASN1ObjectIdentifier algo = encInfo.getEncryptionAlgorithm().getAlgorithm();
		ASN1Sequence params = ASN1Sequence.getInstance(encInfo.getEncryptionAlgorithm().getParameters());
		byte[] enc_data = encInfo.getEncryptedData();
		SGCipher c = null;
		SGDigest ma = null;
		if (algo.equals(KISAObjectIdentifiers.id_seedCBC)
				|| algo.equals(KISAObjectIdentifiers.id_seedCBCWithSHA1)) {
			ma = new SGDigest(SGDigest.DIGEST_SHA1, true);
			c = new SGCipher(SGCipher.Algorithm.SEED, SGCipher.Mode.CBC);
			PBEParameter p = PBEParameter.getInstance(params);
			if (p == null) {
				throw new IllegalArgumentException("bad pbeparam for seed");
			}
			byte[] tmp = genDerivedKey(password, p.getSalt(), p.getIterationCount()
					.intValue(), ma.getDigestSize(), ma);
			mk = genKey(tmp, c.getKeyLength());
			if (mk == null) {
				throw new SGException("failed gen mk");
			}
			
			if (algo.equals(KISAObjectIdentifiers.id_seedCBC)) {
				iv = getDefaultIV();
			} else {
				iv = genIV(tmp, c.getKeyLength(), ma);
			}
			if (iv == null) {
				throw new SGException("failed gen iv");
			}
		} else if (algo.equals(PKCSObjectIdentifiers.id_PBES2)) {
			PBES2Parameters ps2p = null;
			ps2p = PBES2Parameters.getInstance(params);
			if (ps2p == null) {
				throw new SGException("standard.E-514","pbes2 param is bad");
			}
			
			KeyDerivationFunc kdf = ps2p.getKeyDerivationFunc();
			if (kdf == null) {
				throw new SGException("standard.E-514", "kdf is null");
			}
			
			ASN1ObjectIdentifier kdf_algo = kdf.getAlgorithm();
			
			EncryptionScheme es2 = ps2p.getEncryptionScheme();
			if (es2 == null) {
				throw new SGException("standard.E-514","enc scheme in pbes2 is null");
			}
			ASN1ObjectIdentifier es_algo = null;
			
			es_algo = es2.getAlgorithm();
			if (es_algo == null) {
				throw new SGException("standard.E-514","failed to get oid in enc scheme");
			}
			
			if (es2.getParameters() == null) {
				throw new SGException("standard.E-514","no parameter in enc scheme");
			}
			
			// The IV is read as the octets of the scheme parameters, matching how
			// encryptPrivateKey stores it.
			iv = ((DEROctetString) es2.getParameters()).getOctets();
			
			if (es_algo.equals(KISAObjectIdentifiers.id_seedCBC)) {
				c = new SGCipher(SGCipher.Algorithm.SEED, SGCipher.Mode.CBC);
			} else if (es_algo.equals(KISAObjectIdentifiers.id_ariaCBC)) {
				c = new SGCipher(SGCipher.Algorithm.ARIA, SGCipher.Mode.CBC);
			} else {
				SGLog.getInstance().error("standard.E-514", true);
				throw new SGException("standard.E-514");
			}
			// Only PBKDF2 is accepted as the key derivation function, and the MAC below is fixed
			// to HMAC with SHA-1.
			if (!PKCSObjectIdentifiers.id_PBKDF2.equals(kdf_algo)) {
				SGLog.getInstance().error("standard.E-514", true);
				throw new SGException("standard.E-514");
			}

			PBKDF2Params pbkdf2 = PBKDF2Params.getInstance(kdf.getParameters());
			if (pbkdf2 == null) {
				throw new SGException("standard.E-514");
			}
						
			int iterationCount = 0;
			byte[] salt = pbkdf2.getSalt();
			if (pbkdf2.getIterationCount() == null)
				iterationCount = 2048; // default value
			else
				iterationCount = pbkdf2.getIterationCount().intValue();

			SGMac mac = new SGMac(SGMac.MAC_HMAC, new SGDigest(SGDigest.DIGEST_SHA1, true));
			int kl = 0;
			// A key length present in the parameters wins; without it the cipher's own key length
			// is used.
			if (pbkdf2.getKeyLength() != null) {
				kl = pbkdf2.getKeyLength().intValue();
			} else {
				kl = c.getKeyLength();
			}
			
			mk = PBKDF2(password, salt, iterationCount, kl, mac);
			
			if (mk == null) {
				throw new SGException("failed gen mk");
			}
		} else {
			SGLog.getInstance().error("standard.E-514", true);
			throw new SGException("standard.E-514");
		}
		
		// Any SGException from the cipher is rethrown as E-516 and reported as a wrong password
		// for the key.
		try {
			retval = c.decrypt(enc_data, mk, iv);
		} catch (SGException e) {
			SGLog.getInstance().error("standard.E-516", true);
			throw new SGException("standard.E-516", "bad password for private key", e);
		}
		return retval;
	}
	
	/**
	 * Decrypts, passes the plaintext through SGASN1Encoder.encodeSequence and parses the result as
	 * a PrivateKeyInfo.
	 */
	public PrivateKeyInfo getPrivateKeyInfo(EncryptedPrivateKeyInfo encInfo, byte[] password)
			throws SGException, IOException {
		byte[] dec = decryptPrivateKey(encInfo, password);
		return PrivateKeyInfo.getInstance(SGASN1Encoder.encodeSequence(dec));
	}
	
	/**
	 * Scans the decrypted key's attributes for the first id_randomNum attribute that has a value,
	 * and returns the bytes of that first value read as a bit string. Attributes of that type with
	 * no values are skipped, and null is returned when none match.
	 */
	public byte[] getRandom(EncryptedPrivateKeyInfo encInfo, byte[] password)
			throws SGException, IOException {
		PrivateKeyInfo pinfo = getPrivateKeyInfo(encInfo, password);
		
		Attributes attrs = Attributes.getInstance(pinfo.getAttributes());
		for(Attribute a : attrs.getAttributes()) {
			if (a.getAttrType().equals(KISAObjectIdentifiers.id_randomNum)) {
				if (a.getAttrValues().size() <= 0)
					continue;
				
				DERBitString b = DERBitString.getInstance(a.getAttrValues().getObjectAt(0));
				return b.getBytes();
			}
		}
		
		return null;
	}
	
	/**
	 * Encrypts privateKey under password and returns it with an algorithm identifier carrying what
	 * decryptPrivateKey needs. A null param means id_seedCBC with an 8-byte salt and 1024
	 * iterations. Otherwise, the salt length is raised to at least 8, and an iteration count below
	 * 1000 becomes 1024: a request of 500 runs 1024 rounds, while 1500 is kept. A fresh random
	 * salt is drawn on every call.
	 */
	public EncryptedPrivateKeyInfo encryptPrivateKey(byte[] privateKey,
			byte[] password, SGPKCS5Param param) throws SGException {
		int saltlen = 0, ic = 0;
		ASN1Object o = null;
		byte[] mk = null, salt = null;
		ASN1ObjectIdentifier Algo = null;
		ASN1ObjectIdentifier kdfAlgo = null;
		byte[] retval = null;
		byte[] iv = null;
		SGCipher cipher = null;
		salt = null;
		
		if (param == null) {
			saltlen = DEFAULT_SALT_LENGTH;
			ic = DEFAULT_ITERATIONCOUNT;
			Algo = KISAObjectIdentifiers.id_seedCBC; 
		} else {
			saltlen = param.getSaltLength();
			if (saltlen < DEFAULT_SALT_LENGTH) {
				saltlen = DEFAULT_SALT_LENGTH;
			}
			
			ic = param.getIterationCount();
			if (ic < 1000) {
				ic = DEFAULT_ITERATIONCOUNT;
			}
			
			Algo = param.getEncryptionAlgorithm();
			if (Algo == null) {
				Algo = KISAObjectIdentifiers.id_seedCBC;
			}
		}
		
		salt = SGRandom.getRandom(saltlen);
		
		SGDigest ma = null;
		SGMac mac = null;
		iv = null;
		if (Algo.equals(KISAObjectIdentifiers.id_seedCBC)
				|| Algo.equals(KISAObjectIdentifiers.id_seedCBCWithSHA1)) {
			cipher = new SGCipher(SGCipher.Algorithm.SEED, SGCipher.Mode.CBC);
			ma = new SGDigest(SGDigest.DIGEST_SHA1);
			// The full digest is derived so that genKey can take the key from its front and genIV
			// can use its tail.
			byte[] tmp = genDerivedKey(password, salt, ic, ma.getDigestSize(), ma);
			if (tmp == null) {
				throw new SGException("server.E-517");
			}
			mk = genKey(tmp, cipher.getKeyLength());
			if (mk == null) {
				throw new SGException("service.E-517");
			}

			if (Algo.equals(KISAObjectIdentifiers.id_seedCBC)) {
				iv = getDefaultIV();
			} else {
				iv = genIV(tmp, cipher.getKeyLength(), ma);
			}
			// Salt and count go into PBEParameter so decryption can rerun PBKDF1 with them.
			o = new PBEParameter(salt, ic);
		} else if (Algo.equals(PKCSObjectIdentifiers.id_PBES2)) {
			// This branch is reached only with a non-null param, since the null default is
			// id_seedCBC; the derivation and scheme OIDs must be set on it.
			kdfAlgo = param.getDerivationFuncAgorithm();
			ASN1ObjectIdentifier es2Algo = param.getEncryptionSchemeAgorithm();
			EncryptionScheme es2 = null;
			
			if (es2Algo.equals(KISAObjectIdentifiers.id_seedCBC)) {
				cipher = new SGCipher(SGCipher.Algorithm.SEED, SGCipher.Mode.CBC);
			} else if (es2Algo.equals(KISAObjectIdentifiers.id_ariaCBC)) {
				cipher = new SGCipher(SGCipher.Algorithm.ARIA, SGCipher.Mode.CBC);
			} else {
				SGLog.getInstance().error("standard.E-515", true);
				throw new SGException("standard.E-515");
			}
			
			// A random IV as long as the cipher key is generated and stored in the encryption
			// scheme.
			iv = SGRandom.getRandom(cipher.getKeyLength());
			if (iv == null) {
				throw new SGException("server.E-517");
			}
			es2 = new EncryptionScheme(es2Algo, new DEROctetString(iv));
			ASN1ObjectIdentifier kdf = null;
			
			if (kdfAlgo.equals(PKCSObjectIdentifiers.id_PBKDF2)) {
				kdf = kdfAlgo;
			} else {
				SGLog.getInstance().error("standard.E-515", true);
				throw new SGException("standard.E-515");
			}

			mac = new SGMac(SGMac.MAC_HMAC, new SGDigest(SGDigest.DIGEST_SHA1));
			int keyLength = cipher.getKeyLength();			
			mk = PBKDF2(password, salt, ic, keyLength, mac);
			if (mk == null)
				throw new SGException("server.E-517");
			
			// The key length is written into PBKDF2Params so decryption derives the same number of
			// bytes.
			PBKDF2Params pbkdf2 = new PBKDF2Params(salt, ic, keyLength);
			KeyDerivationFunc kd2 = new KeyDerivationFunc(kdf, pbkdf2);
			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(kd2);
			v.add(es2);
			DERSequence des = new DERSequence(v);
			o = PBES2Parameters.getInstance(des);
		} else {
			SGLog.getInstance().error("standard.E-515", true);
			throw new SGException("standard.E-515");
		}
		
		try {
			retval = cipher.encrypt(privateKey, mk, iv);
		} catch (SGException e) {
			SGLog.getInstance().error("standard.E-517", true);
			throw new SGException("standard.E-517", e);
		}
		AlgorithmIdentifier algoI = null;
		// The outer OID is the chosen Algo, with either the PBEParameter or the PBES2 parameters
		// attached.
		algoI = new AlgorithmIdentifier(Algo, o);
		EncryptedPrivateKeyInfo encKey = new EncryptedPrivateKeyInfo(algoI, retval);
		return encKey;
	}	
}
