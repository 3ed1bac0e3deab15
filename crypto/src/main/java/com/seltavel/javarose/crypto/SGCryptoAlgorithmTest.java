/*
 * Builds fixed known-answer data once, at construction, and offers public methods that each check
 * one family of engine algorithms against it. Digest, symmetric cipher, MAC and DRBG checks
 * compare engine output with stored expected bytes. The RSA cipher, RSA signer and KCDSA checks
 * are round trips (encrypt then decrypt, sign then verify) using keys built in from hex. Every
 * check logs and throws SGException with code crypto.E-003 at the first mismatch, which ends that
 * method. No public method assigns a field, so the checks only read what the constructor prepared.
 */
package com.seltavel.javarose.crypto;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.asymmetric.SGAsymmetricCipher;
import com.seltavel.javarose.crypto.asymmetric.SGSigner;
import com.seltavel.javarose.crypto.cipher.SGCipher;
import com.seltavel.javarose.crypto.digests.SGDigest;
import com.seltavel.javarose.crypto.drbg.SGDRBG;
import com.seltavel.javarose.crypto.mac.SGMac;
import com.seltavel.javarose.crypto.params.KCDSAParameters;
import com.seltavel.javarose.crypto.params.KCDSAPrivateKeyParameter;
import com.seltavel.javarose.crypto.params.KCDSAPublicKeyParameter;
import com.seltavel.javarose.crypto.params.KCDSASignerParameters;
import com.seltavel.javarose.crypto.params.SGRSACipherParameter;
import com.seltavel.javarose.crypto.params.SGRSAPrivateKeyParameter;
import com.seltavel.javarose.crypto.params.SGRSAPublicKeyParameter;
import com.seltavel.javarose.crypto.params.SGRSASignerParameter;
import com.seltavel.javarose.util.SGLogWriter;
import com.seltavel.javarose.util.encoders.SGHex;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * 암호엔진에서 제공하는 알고리즘 테스트를 수행한다.
 */
class SGCryptoAlgorithmTest{

	/**
	 * 해쉬 테스트 평문
	 */
	private String digestPlain = null;

	/**
	 * 해쉬 테스트 벡터 목록
	 */
	private Hashtable<Integer, byte[]> digestTestVector = null;

	/**
	 * 암복호 테스트 벡터 목록
	 */
	private List<CipherTestVector> cipherTestVector = null;

	/**
	 * RSA Private Key
	 */
	private PrivateKey rsaprivateKey = null;

	/**
	 * RSA Public Key
	 */
	private PublicKey rsapublicKey = null;
	
	/**
	 * KCDSA Private Key
	 */
	private PrivateKey kcdsaprivateKey = null;

	/**
	 * KCDSA Public Key
	 */
	private PublicKey kcdsapublicKey = null;
	
	/**
	 * KCDSA Key Parameter
	 */
	private KCDSAParameters kcdsakeyParameter = null;

	/**
	 * DRBG 테스트 벡터 목록
	 */
	private List<Hashtable<String, Object>> drbgTestVector = null;

	/**
	 * MAC 테스트 벡터
	 */
	private Hashtable<String, Object> macTestVector = null;

	
	/**
	 * 엔진의 알고리즘 테스트에 필요한 자원을 초기화한다.
	 */
	public SGCryptoAlgorithmTest(){
		// Keyed by digest identifier, so testDigest looks up each expected hash with the same
		// constant it uses to build the SGDigest.
		digestTestVector = new Hashtable<Integer, byte[]>();
		cipherTestVector = new ArrayList<CipherTestVector>();
		
		// The collections must exist before initTestVector runs, because each init method puts
		// into them; reversing these steps would throw NullPointerException.
		drbgTestVector = new ArrayList<Hashtable<String, Object>>();
		macTestVector = new Hashtable<String, Object>();

		// Runs last so that every field a test method reads is filled before the object is
		// returned.
		initTestVector();
	}

	/**
	 * 암호엔진 알고리즘 테스트에 필요한 벡터를 초기화한다.
	 */
	private void initTestVector(){
		// Each step fills only its own fields, so the order among these calls does not matter to
		// the results.
		initDigestTestVector();
		initCipherTestVector();
		initRSAKey();
		initKCDSAKey();
		initDRBGTestVector();
		initMacTestVector();
	}

	/**
	 * 다이제스트 알고리즘 테스트를 위한 벡터를 초기화한다.
	 */
	private void initDigestTestVector(){

		// The plaintext is stored here rather than hashed here, because testDigest hashes it at
		// call time and compares against the table below.
		digestPlain = "Digest Test";

		//MD2
		digestTestVector.put(SGDigest.DIGEST_MD2,
				SGHex.decode("1c89c547b1ab9e8e606c51f8c6d82835"));
		//MD4
		digestTestVector.put(SGDigest.DIGEST_MD4,
				SGHex.decode("48f20329a38581ddf48e652b66d4c0f4"));
		//MD5
		digestTestVector.put(SGDigest.DIGEST_MD5,
				SGHex.decode("53c8360d2ed91acf6a2c029818344226"));
		//SHA1
		digestTestVector.put(SGDigest.DIGEST_SHA1,
				SGHex.decode("419e4db933b97d8cee43b12576aaf050c1574b20"));
		//SHA224
		digestTestVector.put(SGDigest.DIGEST_SHA224,
				SGHex.decode("354ae13b39eab227e1c3dc9fe2a41eec4ea4ca415f20b8a6c4b7abfe"));
		//SHA256
		digestTestVector.put(SGDigest.DIGEST_SHA256,
				SGHex.decode("8c8d58954c0ebf8f39dc1185ae9c2090a9ab9399c07ac2209a7ccf8b21349c1c"));
		//SHA384
		digestTestVector.put(SGDigest.DIGEST_SHA384,
				SGHex.decode("4bdf9e6489188edf6447a9e8b7f914951371542f1ae3717f54bef230bde226291811db424d8d75217766b746732f0953"));
		//SHA512
		digestTestVector.put(SGDigest.DIGEST_SHA512,
				SGHex.decode("ae7d36720ec30db9fa82b88fc7f9bef7ac19b39a797de57093397cf711ed4400d16edb3376ab516e176494e91d388ad0b39fea6a1d513a27e707afca2ccd59e2"));
	}

	/**
	 * 암복호 알고리즘 테스트를 위한 벡터를 초기화한다.
	 */
	private void initCipherTestVector(){
		
		// The hex lengths give 16-, 24- and 32-byte keys for the 128-, 192- and 256-bit vectors;
		// the IV and plaintext are 16 bytes, exactly one block.
		byte[] key128 = SGHex.decode("00000000000000000000000000000000");
		byte[] key192 = SGHex.decode("000000000000000000000000000000000000000000000000");
		byte[] key256 = SGHex.decode("0000000000000000000000000000000000000000000000000000000000000000");
		byte[] iv     = SGHex.decode("00000000000000000000000000000000");
		byte[] plain  = SGHex.decode("80000000000000000000000000000000");
		// One variable is reused: each vector is fully filled with addResult before being added to
		// the list and replaced by a new one.
		CipherTestVector tv = null;
		
		//알고리즘 2112, 128비트 키 암복호 테스트 벡터
		tv = new CipherTestVector(SGCipher.ALGORITHM_ARIA,  key128, iv, plain);
		// With a 16-byte plaintext and no padding in testCipher, each mode yields exactly one
		// 16-byte block, matching these 32-hex-digit results.
		tv.addResult(SGCipher.MODE_ECB,
				SGHex.decode("92e51e737dabb6bfd0eabc8d32224f77"));
		tv.addResult(SGCipher.MODE_CBC,
				SGHex.decode("92e51e737dabb6bfd0eabc8d32224f77"));
		// CFB, OFB and CTR share one expected value because, for a single block, CFB and OFB both
		// XOR the plaintext with the encrypted IV, and CTR matches when its first counter block is
		// the IV.
		tv.addResult(SGCipher.MODE_CFB,
				SGHex.decode("cb40a63c7f0171ee3cdda4363fbfae75"));
		tv.addResult(SGCipher.MODE_OFB,
				SGHex.decode("cb40a63c7f0171ee3cdda4363fbfae75"));
		tv.addResult(SGCipher.MODE_CTR,
				SGHex.decode("cb40a63c7f0171ee3cdda4363fbfae75"));
		// The list keeps insertion order, so testCipher checks the vectors in the order they are
		// added here.
		cipherTestVector.add(tv);

		
		//알고리즘 2112, 192비트 키 암복호 테스트 벡터
		tv = new CipherTestVector(SGCipher.ALGORITHM_ARIA,  key192, iv, plain);
		tv.addResult(SGCipher.MODE_ECB,
				SGHex.decode("ae56bf59874ed4dbd7b905878894adee"));
		tv.addResult(SGCipher.MODE_CBC,
				SGHex.decode("ae56bf59874ed4dbd7b905878894adee"));
		tv.addResult(SGCipher.MODE_CFB,
				SGHex.decode("55526b5e6a1e3df23ad8ecaf20f281d0"));
		tv.addResult(SGCipher.MODE_OFB,
				SGHex.decode("55526b5e6a1e3df23ad8ecaf20f281d0"));
		tv.addResult(SGCipher.MODE_CTR,
				SGHex.decode("55526b5e6a1e3df23ad8ecaf20f281d0"));
		
		cipherTestVector.add(tv);


		//알고리즘 2112, 256비트 키 암복호 테스트 벡터
		tv = new CipherTestVector(SGCipher.ALGORITHM_ARIA,  key256, iv, plain);
		tv.addResult(SGCipher.MODE_ECB,
				SGHex.decode("209acf63ce6dfb56b1f9821ddbfe86e3"));
		tv.addResult(SGCipher.MODE_CBC,
				SGHex.decode("209acf63ce6dfb56b1f9821ddbfe86e3"));
		tv.addResult(SGCipher.MODE_CFB,
				SGHex.decode("420857dd9106ddde286ec59fa98d77cc"));
		tv.addResult(SGCipher.MODE_OFB,
				SGHex.decode("420857dd9106ddde286ec59fa98d77cc"));
		tv.addResult(SGCipher.MODE_CTR,
				SGHex.decode("420857dd9106ddde286ec59fa98d77cc"));
		cipherTestVector.add(tv);

		//알고리즘 2111, 128비트 키 암복호 테스트 벡터
		tv = new CipherTestVector(SGCipher.ALGORITHM_SEED,  key128, iv, plain);
		
		// Same key, IV and plaintext as the first vector, so any difference in the results comes
		// only from the algorithm identifier.
		tv.addResult(SGCipher.MODE_ECB,
				SGHex.decode("da8f536c8a501b6ee343e42fccaad57c"));
		tv.addResult(SGCipher.MODE_CBC,
				SGHex.decode("da8f536c8a501b6ee343e42fccaad57c"));
		tv.addResult(SGCipher.MODE_CFB,
				SGHex.decode("10699de47893701e7511196be312af92"));
		tv.addResult(SGCipher.MODE_OFB,
				SGHex.decode("10699de47893701e7511196be312af92"));
		tv.addResult(SGCipher.MODE_CTR,
				SGHex.decode("10699de47893701e7511196be312af92"));
		
		// Four vectors in total, each with five modes, giving twenty encrypt-and-decrypt checks in
		// testCipher.
		cipherTestVector.add(tv);
	}


	/**
	 * RSA 테스트를 위한 키를 초기화한다.
	 */
	private void initRSAKey(){

		//RSA 모듈러스
		String modulusHex = "9e3c75e2efd2828155ffd39e88ae9781c51d57e729d70d80719339dfebd71bbe2814c606c2ec8d2e9c37033d8525b47d420a4ef7fcf218151f3078d17b54c55fe93fc5465c40b8e9b0dd75aa7c071afe8073b69d4d698301e9a6144a50897f78774a717d9f9e70504a1f948646f31f74ae73058b2e140410bfddfcb7d532c152cd1a8cd7c51e9e264f1ba37dbc46bd9883d9a18354f730361f213c26a7ef06bfe31e4cf7787299b1e90b6a3fe572f1655e6e41f637b46a9c729cbdf4fa70ff263cc955a00b1d1a6bf8e0559e4674c15e0d8b4932136351f32b16dbb80948b1653629cbee40009c3dcf4a1ed56ea104346980f92176b42f966047e1d70e4247bf";

		//개인 지수(private exponent)
		String privateExponentHex = "697da3ec9fe1ac56395537bf05c9ba568368e544c68f5e55a10cd13ff28f67d41ab8840481f308c9bd7a0229036e7853815c34a5534c100e14cafb3652388395462a83843d807b4675e8f91c52af675455a279be339bacabf11962dc35b0ffa5a4dc4ba915144ae0316a63042f4cbfa31ef75907740d580b2a93fdcfe3772b8b7c5f94d4eb1e833effc6e7c763417a6bacdacde427291f3b9af154dd4975ead92841093c8eb265cd6a1b685fac5399609a27637a789b867fa368b1ceec042e136cf625fb9dfef037a505745f2f686518e8c51d07832b702381338f7123ee82a0521c8f9a6bc47087f8fc255fd9e69b71e258520bd28bf8d2f16ed55044372bbb";

		//공개 지수(public exponent)
		String publicExponentText = "3";
		
		//소수 p
		String pHex = "caa586ec8b5b137413eb75e5b335cbf307852c4a2237e47aa67e9719c967e95e1a2ad9174827fe2e38401ac02d46c7bd62f466a89166e38cb530306b4dbe8402e2b2191aefbe147713d3f970e4d257ba6300c505b1b35c49e372e74adcd2e9c8c25b0678ab407ea2ef27192a6f57f45e4f12a967d0ea629896146113108ec84b";
		
		//소수 q
		String qHex = "c7e5a6abd915c5d3bb85d1ecf42eba03f90c4062f8019ce21038a5c0f0563d1c0c91e6055a3f02cf91a232f035aec397143ec615f1643d50484f82d34aac360636a6038bae609da16d842d9e9a85d1fe4d62d8a11ceecd7405d69d43769003abf8a3ee0df31974ceeaa8cd9b386f26ab46e9d4a7e9f7d7c1600d40cb9760bddd";
		
		// The exponent text is turned into a single byte, so only values that fit in 8 bits
		// survive the cast.
		byte[] publicExponentBytes = new byte[1];
		// The cast keeps the low 8 bits; for "3" the byte is 3.
		publicExponentBytes[0] = (byte)Integer.parseInt(publicExponentText);

		// Signum 1 reads the decoded bytes as an unsigned magnitude, so a leading byte at or above
		// 0x80 does not make the value negative.
		BigInteger modulus = new BigInteger(1,SGHex.decode(modulusHex));
		BigInteger privateExponent = new BigInteger(1,SGHex.decode(privateExponentHex));
		// With signum 1 the single byte is read unsigned, so even a byte above 127 would become a
		// positive exponent, for example 200 rather than -56.
		BigInteger publicExponent = new BigInteger(1,publicExponentBytes);
		BigInteger p = new BigInteger(1,SGHex.decode(pHex));
		BigInteger q = new BigInteger(1,SGHex.decode(qHex));

		// The private key carries the modulus, both exponents and the primes p and q; the public
		// key gets only the modulus and public exponent.
		rsaprivateKey = new SGRSAPrivateKeyParameter(modulus, privateExponent, publicExponent,p,q);
		rsapublicKey = new SGRSAPublicKeyParameter(modulus, publicExponent);
	}
	
	
	/**
	 * KCDSA 인증 테스트를 위한 키를 초기화한다.
	 */
	private void initKCDSAKey(){

		//KCDSA Private Key
		String privateHex = "21e2cf868d004318aca87261476dfc67c198336482fe1dcb3cbb5ba0f081158a";

		//KCDSA Public Key
		String publicHex = "44ce4c95da1ff8bfbc6b7277ccc6694e1b1e6dfacf617533354da0cf6966e1562124003db09e33309a24f87c467917aedfeb911fd5344422063452757c40f0a0bb45acc8e462c5ac4d8dd0f92fcc80f33e4160f598682bf571163c43bd703c2c1827db2e2336511d84520afa97dc496240ea4a82ca2ffc646363f822d037c8138f3458a3e41bd3a023b63cc113b33ecb3fcccc5cbed325e7ec1f07e203e9aa8e451c96fbdec927d6ee741540a90673b4f2feac07b6f4eda08db28fdfaed8634e7ff40582ae33d8dbf377a7619ad1c006686337792943e6cd016d5534e4122bca18d1207579ea4c90610a1496b63c23dc996b686efeb34c361f9afdcf7e8fbf9a";
		
		//KCDSA 파라미터 p
		String pHex = "d06eb9f275b3ac7f2970b578ad1c31732a0126844776f95cf07b4194c6def6f416a66751458b0667cdbc44af3f6b58770e674a861c8febf4eea0e50450ec527226b8470717ee768cf39cfd32bc2540d2924e0968e64d47ee4cf0ab6cd192284b826c75082e18840b67bc4cb1f1708173f08825ba4f6e5fb86a357f02c06f8283f3cd58a1ed4d3062f4a5c0d2f26e54c0fa511b5ed5cfd27019d4a90dda7aca50561397abeede9cff45ec6cf3e22dac5caf454b7b9b3b5ffe16128197768114c9cd4be4e9ecdc431a0cc0ed544fd4da1c9e98a2c3cb4297fe1d1387d81c51d4925ede6a8bbaf660ef675549b4aea5267fb5f778d5308dd69175de580ec316c4ef";
		
		//KCDSA 파라미터 q
		String qHex = "cfefed9c75b5610fdb100d91c4cb8187a007791733128ff143ffedf97f6ffd65";

		//KCDSA 파라미터 g
		String gHex = "023fec34dfa5e5ce369dd782b07034af037ac18728d432045739b9861b0df1dcaeeb5c9ed3e025d83adcdae0419c158b09ee35ff84ab9caa9ed4e535f982fb99e30d319537c05780a2cf31cf6bb226c66b7b3ed76b65dc658b216b867f186d980d30d1a95285a081c5aba363939660a57596c6212207e4e358b729bc079778b4f385824c0862cdce08aeb2c658c18559d3ed865cd6bed194da447fd41789c74d352ed26b56c2d128f1154f733fe71f10bf676c9f7e4268c053d13152997a2d9bfb73fccb0dcea4c132f68f282a6db325cc467fb7f1fe2da5f80fd32cae781a7574845a3d457120543987b348d5d75b1b954cba473f83951a8c1be717b953206c";
		
		// Each hex string is read as an unsigned magnitude, as with the RSA values.
		BigInteger privateX = new BigInteger(1,SGHex.decode(privateHex));
		BigInteger publicY = new BigInteger(1,SGHex.decode(publicHex));
		BigInteger p = new BigInteger(1,SGHex.decode(pHex));
		BigInteger q = new BigInteger(1,SGHex.decode(qHex));
		BigInteger g = new BigInteger(1,SGHex.decode(gHex));

		// The domain parameters are built first because both keys below take the same
		// KCDSAParameters instance.
		kcdsakeyParameter = new KCDSAParameters(p, q, g);
		
		// Both keys hold the same parameter object, so a sign/verify pair in testSigner uses
		// identical p, q and g.
		kcdsaprivateKey = new KCDSAPrivateKeyParameter(privateX, kcdsakeyParameter);
		kcdsapublicKey = new KCDSAPublicKeyParameter(publicY, kcdsakeyParameter);
	}	

	/**
	 * DRBG 알고리즘 테스트를 위한 벡터를 초기화한다.
	 */
	private void initDRBGTestVector(){

		//테스트 벡터 1
		Hashtable<String, Object> tv = new Hashtable<String, Object>();
		// Each vector is a Hashtable with fixed string keys; testDRBG reads them back with casts,
		// so a changed key name or value type fails there, not here.
		tv.put("algorithm", SGDRBG.DRBG_HASH);
		// Three 24-byte entropy inputs given as hex text; testDRBG passes the array as a whole to
		// setEntropy.
		tv.put("entropyInput", new String[]{
				"f61a3448fe66b8fd0360f10be92ac8c1adc0e5b213c893c5",
				"003f06760e0a989bbe983f5340423ec5c8fdc1d59a15e780",
				"5adb73c1230585d9ed1e809b5c8468ee5d4c61d317f194be"});
		// The nonce stays as hex text because getRandom takes it as a String.
		tv.put("nonce", "1fcf010ebb76e3157ba1fa5e");
		// Expected output of 28 bytes, which equals the 224 bits requested in testDRBG.
		tv.put("returnedBits", SGHex.decode("ada9c4e9ee89bff5ec600ac5319e63bb5cba9519eec7c9a3debf9890"));
		drbgTestVector.add(tv);

		//테스트 벡터 2
		Hashtable<String, Object> tv1 = new Hashtable<String, Object>();
		tv1.put("algorithm", SGDRBG.DRBG_HMAC);
		tv1.put("entropyInput", new String[]{
				"a4efdc881f5cb9d2e7949dad4135476ab94a4886c19a9059",
				"c8a7f49cf15e8b245984879ec9f45771e36fd857f3afc28e",
				"16e25e63c01232275636a2a07dd0790da442ff72b9c1f330"});
		tv1.put("nonce", "f4fb8b1312f055cbec020c32");
		tv1.put("returnedBits", SGHex.decode("a5d410d93ded77ce33fb0ddd2f77a4e8680b641c5a65329c32b7dde2"));
		drbgTestVector.add(tv1);
	}	

	/**
	 * MAC 알고리즘 테스트를 위한 벡터를 초기화한다.
	 */
	private void initMacTestVector(){
		// A 16-byte key and a 128-byte message, given as hex.
		macTestVector.put("key", SGHex.decode("3d5479b91df3217ce89a52b3238ade3b"));
		macTestVector.put("in", SGHex.decode("48252c2e19f72e0733f49207e6003dd844b5f57178605d395a4c276f404485c91653e05bb1cecdbb60943d63c495f356e2913c077722da768bfd419c497506090e4194ccc07e219361f8e013e4a578aa3f72b643c1427e7ba6340802e92549435977ae47ef1010d65fa5e5e0ed38b31c82dfcbefffc8338fd17ae468c65d35bf"));
		// Stored boxed as Integer, which is the type testMAC casts it back to; the expected result
		// below is 14 bytes.
		macTestVector.put("outLen", 14);
		macTestVector.put("result", SGHex.decode("3f403545f3140bfd6ae274f3bc5c"));
	}

	/**
	 * 다이제트 알고리즘을 테스트한다.     
	 * @throws SGException 다이제스트 알고리즘 테스트가 실패한 경우
	 */
	public void testDigest()throws SGException{
		SGLogWriter.debug("Digest Algorithm Test start.");
		// Must list only identifiers with an entry in digestTestVector; a missing entry makes get
		// return null, Arrays.equals returns false, and the test throws.
		int[] testTargetDigestID = {
				SGDigest.DIGEST_MD2,
				SGDigest.DIGEST_MD4,
				SGDigest.DIGEST_MD5,
				SGDigest.DIGEST_SHA1,
				SGDigest.DIGEST_SHA224,
				SGDigest.DIGEST_SHA256,
				SGDigest.DIGEST_SHA384,
				SGDigest.DIGEST_SHA512,
		};
		// getBytes uses the platform default charset; this ASCII text encodes the same under UTF-8
		// and common single-byte charsets.
		byte[] plain = digestPlain.getBytes();
		for(int i=0;i<testTargetDigestID.length;i++){
			// A new SGDigest is created for each identifier, so no hash state carries over from
			// one algorithm to the next.
			SGDigest digest = new SGDigest(testTargetDigestID[i]);
			if(Arrays.equals(digest.hash(plain), digestTestVector.get(testTargetDigestID[i]))==false){
				// The message names only the first algorithm that failed; the ones after it are
				// not tested.
				String msg = "Digest Algorithm Name is "+digest.getAlgorithmName()+"...";
				SGLogWriter.error("crypto.E-003", msg);
				throw new SGException("crypto.E-003", msg);
			}
		};
		SGLogWriter.debug("SGDigest Algorithm Test has completed.");
	}
	
	
	/**
	 * 대칭키  알고리즘을 테스트한다.     
	 * @throws SGException 대칭키 알고리즘 테스트가 실패한 경우
	 */
	public void testCipher()throws SGException{
		SGLogWriter.debug("Cipher Algorithm Test start.");
		// Declared outside the loop and overwritten for each vector.
		int alg = 0;
		byte[] key = null;
		byte[] iv = null;
		byte[] plain = null;
		Hashtable<Integer, byte[]> result = null;
		
		// Vectors are checked in list order; within a vector the mode order follows the Hashtable.
		for(CipherTestVector vector:cipherTestVector){
			alg = vector.getAlgorithm();
			key = vector.getKey();
			iv = vector.getIv();
			plain = vector.getPlain();
			result = vector.getResult();
			// Hashtable key order is unspecified, so the modes run in no fixed order. Each
			// check stands alone, and the first mismatch ends the whole test.
			for(Integer mode:result.keySet()){
				byte[] expected = result.get(mode);
				// The last two arguments are the same for every vector and mode. Only the
				// algorithm, key and mode identifier vary.
				SGCipher cipher = new SGCipher(alg, mode.intValue(), SGCipher.PADDING_NONE, 128);
				// Encryption must equal the stored ciphertext exactly, including its 16-byte
				// length.
				byte[] encrypt = cipher.encrypt(plain, key, iv);
				if(Arrays.equals(encrypt, expected)==false){
					String msg = "SGCipher encrypt test error. Algorithm Name is "+cipher.getAlgorithmName()+"...";
					SGLogWriter.error("crypto.E-003", msg);
					throw new SGException("crypto.E-003", msg);
				}
				
				// Decryption works on the engine's own ciphertext, which already matched the
				// expected value above, so this checks that the inverse restores the 16-byte
				// plaintext.
				byte[] decrypt = cipher.decrypt(encrypt, key, iv);
				if(Arrays.equals(decrypt, plain)==false){
					String msg = "SGCipher decrypt test error. Algorithm Name is "+cipher.getAlgorithmName()+"...";
					SGLogWriter.error("crypto.E-003", msg);
					throw new SGException("crypto.E-003", msg);
				}
					
			}
		}
		SGLogWriter.debug("Cipher Algorithm Test has completed.");
	}

	
	/**
	 * 비대칭키 알고리즘을 테스트한다.     
	 * @throws SGException 비대칭키 알고리즘 테스트가 실패한 경우
	 */
	public void testAsymmetricCipher()throws SGException{
		// A 28-byte message that both padding types below must return unchanged after encryption
		// and decryption.
		byte[] plain = SGHex.decode("6763120d478455f007329e94b07aea7b7683b6c47a01c6e856289def");

		// Each identifier is set as the encryption type in turn; the failure message labels 2652
		// as RSA_ENC_TYPE_V15 and any other value as RSA_ENC_TYPE_OAEP.
		int[] testTargetAsymmetricCipherID = { 		
				2652,
				2651
		};

		int digestID = SGDigest.DIGEST_SHA1;
		
		
		
		// One parameter object is reused; setEncType changes it before each new SGAsymmetricCipher
		// is built, and the SHA-1 digest stays set for every pass.
		SGRSACipherParameter parameter = new SGRSACipherParameter();
		parameter.setDigest(new SGDigest(digestID));
		
		for(int i=0;i<testTargetAsymmetricCipherID.length;i++){
			parameter.setEncType(testTargetAsymmetricCipherID[i]);
			// A new cipher is created on each pass so that it is built from the encryption type
			// just set.
			SGAsymmetricCipher cipher = new SGAsymmetricCipher(parameter);
			// Only the round trip is compared, not a fixed ciphertext, so this works whether or
			// not the engine's padding adds random bytes.
			byte[] encrypt = cipher.encrypt(rsapublicKey, plain);
			byte[] decrypt = cipher.decrypt(rsaprivateKey, encrypt);
			// A mismatch here covers failures in either encrypt or decrypt, because no expected
			// ciphertext is checked.
			if(Arrays.equals(decrypt, plain)==false){
				String encType = null;
				if(testTargetAsymmetricCipherID[i] == 2652){
					encType = "RSA_ENC_TYPE_V15";
				}else{
					encType = "RSA_ENC_TYPE_OAEP";
				}
				String msg = "SGAsymmetricCipher test error. Algorithm Name is "+cipher.getAlgorithmName()+"/"+encType+"...";
				SGLogWriter.error("crypto.E-003", msg);
				throw new SGException("crypto.E-003", msg);
			}
		}
		
	}

	/**
	 * 인증 알고리즘을 테스트한다.     
	 * @throws SGException 인증 알고리즘 테스트가 실패한 경우
	 */
	public void testSigner()throws SGException{
		// The signed message is given as hex; RSA signing with SHA-1 hashes it, so its length has
		// no fixed limit here.
		byte[] plain = SGHex.decode("5332a109c07c3fd42e52c16384d1248ae8f6ec048c15920631b8f84179600d0102b2b08f5019a52bffb064af16b81044d3d1805ef9a46493aa0e845410d61bd71f321132b5631ac640c528edd7612ef37a66407fc5010a50d2bb1ddde8f09d696ec9b7c4fd5effb3c3ac945a5f3863e23272e53dd33cbd19982dc3573103925a1a37e8907262d15bb2f9f98f70d7ee438c9a1e4588837cf29947657eb87adb221b20e94d94f23d3ab03dd5898265e9ba5838daa588c74ef13174271f22c94258b3b3a7a7ee4465aec2c65d54ff1684ece565f1db6f8424a7616bfce21469a3a5cf856780b528ca878eb70a603e143a688b5ae3b87d2a4f8e06be8647464bc3e8de5d7e48e5d07be098eb17393fc7f683e91e58d31487a4de77eac38acd22dba975c00047b1453de841feca03e3764a9971277231f040ad8ded75325e572f03832dcd916cc921517398ab4cf06f7531a84fb6391ba7363b3646e98ffa85aa35fb5f40f326088e3b6f0dbee62c916b92639e8d72c566ae4c906a51f7198d426d9f595b11d317381466ecb7addf0e336251fe95795da78c56d6feb4038ffa3489fad1620ca8ecc8018530f82febfcf48f8542108fd37b0b7871ecd91316368c5162187afb63ae3fa039d49483bdf31743eeb5ed5ab45bb2dce95443be3fa8e614822137f35212b92e554c804d6d9287b52c501d17fec9a1f8f363f56bc1f07da4b4");

		int[] testTargetSignerTypeID = { 		
				2752,
				2751
		};

		int digestID = SGDigest.DIGEST_SHA1;

		
		
		// Reused like the cipher parameter: the SHA-1 digest is set once and only the signature
		// type changes per pass.
		SGRSASignerParameter parameter = new SGRSASignerParameter();
		parameter.setDigest(new SGDigest(digestID));
		
		for(int i=0;i<testTargetSignerTypeID.length;i++){
			// The type must be set before the signer is constructed, because SGSigner is built
			// from the parameter on the next line.
			parameter.setSignType(testTargetSignerTypeID[i]);
			SGSigner signer = new SGSigner(parameter);
			// Signs with the RSA private key and verifies with the matching public key built in
			// initRSAKey.
			byte[] signature = signer.sign(rsaprivateKey, plain);
			// A false result and an exception from sign or verify both end the test, the second by
			// propagating.
			if(signer.verify(rsapublicKey, plain, signature)==false){
				String signType = null;
				
				// Only the two identifiers in the array are mapped to names; any other value would
				// be reported as an unknown sign type.
				if(testTargetSignerTypeID[i] == 2752){
					signType = "RSA_SIGN_TYPE_V15";
				}else if(testTargetSignerTypeID[i] == 2751){
					signType = "RSA_SIGN_TYPE_PSS";
				}else{
					signType = "unknown sign type";
				}
				String msg = "SGSigner test error. Algorithm Name is "+signer.getAlgorithmName()+"/"+signType+"...";
				SGLogWriter.error("crypto.E-003", msg);
				throw new SGException("crypto.E-003", msg);			
			}
		}
		
		
		//KCDSA
		byte[] plain1 = SGHex.decode("5468697320697320612074657374206d65737361676520666f72204b4344534120757361676521");
		// KCDSA uses a fresh default KCDSASignerParameters rather than the RSA parameter object
		// above.
		SGSigner signer1 = new SGSigner(SGSigner.ALGORITHM_KCDSA,new KCDSASignerParameters());
		
		// Signs and verifies with the KCDSA keys that share one parameter set, so a parameter
		// mismatch between the keys cannot cause a failure.
		byte[] signature1 = signer1.sign(kcdsaprivateKey, plain1);
		if(signer1.verify(kcdsapublicKey, plain1, signature1)==false){
			String msg = "SGSigner test error. Algorithm Name is "+signer1.getAlgorithmName()+"...";
			SGLogWriter.error("crypto.E-003", msg);
			throw new SGException("crypto.E-003", msg);
		}
	}
	

	/**
	 * MAC 알고리즘을 테스트한다.     
	 * @throws SGException MAC 알고리즘 테스트가 실패한 경우
	 */
	public void testMAC()throws SGException{
		// The MAC is built over a SHA-224 digest; the expected result holds for this digest only.
		SGDigest digest = new SGDigest(SGDigest.DIGEST_SHA224);
		SGMac mac = new SGMac(digest);
		// The casts must match the types stored in initMacTestVector; a missing key returns null
		// and the Integer unboxing throws NullPointerException.
		byte[] key = (byte[]) macTestVector.get("key");
		byte[] in = (byte[]) macTestVector.get("in");
		int outLen = ((Integer) macTestVector.get("outLen")).intValue();
		byte[] result = (byte[]) macTestVector.get("result");
		
		// outLen asks for 14 bytes, and the expected result is 14 bytes, so a longer or shorter
		// output also fails the comparison.
		byte[] output = mac.mac(key, in, outLen);
		if(Arrays.equals(output, result)==false){
			String msg = "SGSigner test error. Algorithm Name is "+mac.getAlgorithmName()+"...";
			SGLogWriter.error("crypto.E-003", msg);
			throw new SGException("crypto.E-003", msg);			
		}		
	}
	

	/**
	 * DRBG  알고리즘을 테스트한다.     
	 * @throws SGException DRBG 알고리즘 테스트가 실패한 경우
	 */
	public void testDRBG()throws SGException{
		byte[] returnedBits = null;
		int algorithm = 0;
		// The same flag value is passed for every vector.
		boolean zeroizeEntropy = true;
		// A two-element array whose entries stay null; the same array goes to every getRandom
		// call.
		String[] additionalInput = new String[2];

		// One SHA-224 digest instance is shared by every DRBG built in the loop and also sets the
		// requested output size.
		SGDigest digest = new SGDigest(SGDigest.DIGEST_SHA224);
		
		for(Hashtable<String, Object> tv:drbgTestVector){
			// Stored as an Integer in initDRBGTestVector, so the cast and unboxing succeed for the
			// two vectors given.
			algorithm = ((Integer)tv.get("algorithm")).intValue();
			String[] entropy = (String[])tv.get("entropyInput");
			String hexNonce = (String)tv.get("nonce");
			returnedBits = (byte[])tv.get("returnedBits");
			// A new DRBG per vector, so no internal state passes from the hash-based vector to the
			// HMAC-based one.
			SGDRBG drbg = new SGDRBG(algorithm, digest);
			// Entropy must be set before getRandom, which consumes it.
			drbg.setEntropy(entropy);
			// Digest size times 8: for SHA-224 that is 28 bytes, giving 224 bits, which matches
			// the 28-byte returnedBits in each vector.
			int mBits = digest.getDigestSize()<<3;
			
			byte[] output = drbg.getRandom(
					hexNonce, 
					null, 
					zeroizeEntropy, 
					additionalInput, 
					null, 
					mBits);
			
			// Both vectors must match; the message does not say which one failed.
			if(Arrays.equals(output, returnedBits)==false){
				String msg = "SGDRBG test error...";
				SGLogWriter.error("crypto.E-003", msg);
				throw new SGException("crypto.E-003", msg);
			}
		}
	}
	
	
	/**
	 * 암복호화 테스트를 위한 파라미터 클래수
	 */
	class CipherTestVector{
		/**
		 * 암복호화 대상 알고리즘 식별자
		 */
		private int algorithm = 0;
		/**
		 * 비밀키
		 */
		private byte[] key = null;
		/**
		 * 초기화 벡터
		 */
		private byte[] iv = null;
		/**
		 * 평문
		 */
		private byte[] plain = null;
		/**
		 * 암호문 목록
		 */
		private Hashtable<Integer, byte[]> testResult = null;
		
		/**
		 * 생성자
		 * @param algorithm 암복호화 대상 알고리즘
		 * @param key 비밀키
		 * @param iv 초기화벡터
		 * @param plain 평문
		 */
		public CipherTestVector(int algorithm, byte[] key, byte[] iv, byte[] plain){
			// The table is created here so that addResult can be called right after construction.
			// A repeated mode identifier replaces the earlier ciphertext.
			testResult = new Hashtable<Integer, byte[]>();
			// Stores the caller's arrays directly without copying, so the shared key, IV and
			// plaintext arrays built in initCipherTestVector are referenced by every vector.
			this.algorithm = algorithm;
			this.key = key;
			this.iv = iv;
			this.plain = plain;
		}
		
		/**
		 * 테스트 결과 추가
		 * @param mode 운영모드
		 * @param result 암호문
		 */
		public void addResult(int mode, byte[] result){
			// The int mode is boxed to Integer, which is the key type testCipher iterates over.
			testResult.put(mode, result);
		}
		
		/**
		 * 암복호화 대상 알고리즘 식별자를 반환한다.
		 */
		public int getAlgorithm() {
			// Used by testCipher as the algorithm argument of SGCipher.
			return algorithm;
		}

		/**
		 * 비밀키를 반환한다.
		 */
		public byte[] getKey() {
			// Returns the stored array itself, so changes made by a caller would show in this
			// vector and in every other vector built from the same array.
			return key;
		}

		/**
		 * 초기화 벡터를 반환한다.
		 */
		public byte[] getIv() {
			return iv;
		}

		/**
		 * 평문을 반환한다.
		 */
		public byte[] getPlain() {
			return plain;
		}

		/**
		 * 테스트 결과를 반환한다.
		 */
		public Hashtable<Integer, byte[]> getResult() {
			// Returns the live table rather than a copy; testCipher only reads it.
			return testResult;
		}
	}
}
