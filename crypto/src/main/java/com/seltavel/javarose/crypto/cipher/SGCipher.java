package com.seltavel.javarose.crypto.cipher;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.SGCryptoState;
import com.seltavel.javarose.crypto.paddings.SGBlockCipherPadding;
import com.seltavel.javarose.crypto.paddings.SGPKCS7Padding;
import com.seltavel.javarose.crypto.paddings.SGZeroBytePadding;
import com.seltavel.javarose.crypto.params.SGModeParameter;
import com.seltavel.javarose.util.SGLogWriter;

/**
 * SEED, ARIA, AES, LEA, DES 알고리즘 과 ECB, CBC, CFB, OFB, CTR Mode, Zero, PKCS#7, None padding 으로 암호화 한다.
 */
public final class SGCipher extends SGCryptoState {

	public static final int ALGORITHM_SEED = 2111;
	public static final int ALGORITHM_ARIA = 2112;
	public static final int ALGORITHM_AES = 2113;
	public static final int ALGORITHM_LEA = 2114;
	public static final int ALGORITHM_DES = 2115;

	public static final int MODE_ECB = 2121;
	public static final int MODE_CBC = 2122;
	public static final int MODE_CFB = 2123;
	public static final int MODE_OFB = 2124;
	public static final int MODE_CTR = 2125;

	public static final int PADDING_NONE = 2130;
	public static final int PADDING_ZERO = 2131;
	public static final int PADDING_PKCS5 = 2132;
	public static final int PADDING_PKCS7 = PADDING_PKCS5;

	public enum Algorithm {
		SEED(ALGORITHM_SEED),
		ARIA(ALGORITHM_ARIA),
		AES(ALGORITHM_AES),
		LEA(ALGORITHM_LEA),
		DES(ALGORITHM_DES);

		private int value;
		Algorithm(int value) {
			this.value = value;
		}

		public int getValue() {	return value; }

		public static Algorithm getAlgorithm(int algorithmValue) {
			Algorithm algorithm = null;

			switch (algorithmValue) {
			case ALGORITHM_SEED: algorithm = SEED; break;
			case ALGORITHM_ARIA: algorithm = ARIA; break;
			case ALGORITHM_AES: algorithm = AES; break;
			case ALGORITHM_LEA: algorithm = LEA; break;
			case ALGORITHM_DES: algorithm = DES; break;
			}

			return algorithm;
		}
	};

	public enum Mode {
		ECB, CBC, CFB, OFB, CTR;
		
		public static Mode getMode(int mode) {
			switch(mode) {
			case MODE_ECB: return ECB;
			case MODE_CBC: return CBC;
			case MODE_CFB: return CFB;
			case MODE_OFB: return OFB;
			case MODE_CTR: return CTR;
			default: return ECB;
			}
		}
	};

	public enum Padding {
		NONE, ZERO, PKCS5, PKCS7;
		
		public static Padding getPadding(int padding) {
			switch(padding) {
			case PADDING_NONE: return NONE;
			case PADDING_ZERO: return ZERO;
			case PADDING_PKCS7: return PKCS7;
			default: return NONE;
			}
		}
	};

	private BlockCipherEngine engine = null;
	private BlockCipherMode mode = null;
	private SGBlockCipherPadding padding = null;
	private Algorithm algorithm;

	/**
	 * 아리아(Aria) 알고리즘과 ECB 모드 PKCS#7 패딩을 사용한다.
	 * @throws SGException
	 */
	public SGCipher() throws SGException {
		this(Algorithm.ARIA, Mode.ECB, Padding.PKCS7, 0);
	}

	/**
	 * @param algorithm = {ARIA, SEED, AES, LEA, DES}
	 * @throws SGException
	 */
	public SGCipher(int algorithm) throws SGException {
		this(algorithm, MODE_ECB, PADDING_PKCS7, 0);
	}

	/**
	 * @param algorithm = {ARIA, SEED, AES, LEA, DES}
	 * @param mode = {MODE_ECB, MODE_CBC, MODE_CFB, MODE_OFB}
	 * @throws SGException
	 */
	public SGCipher(int algorithm, int mode) throws SGException {
		this(algorithm, mode, PADDING_PKCS7, 0);
	}

	/**
	 * PKCS#7 패딩을 사용한다.
	 * @param algorithm = {ALGORITHM_ARIA, ALGORITHM_SEED, ALGORITHM_AES, ALGORITHM_LEA, ALGORITHM_DES}
	 * @param mode = {MODE_ECB, MODE_CBC, MODE_CFB, MODE_OFB}
	 * @param bitBlockSize = CFB, OFB Mode 동작 시 지정 비트 블럭 사이즈로 설정되있는 길이만큼 암호화
	 * @throws SGException
	 */
	public SGCipher(int algorithm, int mode, int bitBlockSize) throws SGException {
		this(algorithm, mode, PADDING_PKCS7, bitBlockSize);
	}

	/**
	 * @param algorithm = {ARIA, SEED, AES, LEA, DES}
	 * @param mode = {MODE_ECB, MODE_CBC, MODE_CFB, MODE_OFB, MODE_CTR}
	 * @param padding = {PADDING_NONE|PADDING_ZERO|PADDING_PKCS7}
	 * @param bitBlockSize = CFB, OFB Mode 동작 시 지정 비트 블럭 사이즈로 설정되있는 길이만큼 암호화
	 * @throws SGException
	 */
	public SGCipher(int algorithm, int mode, int padding, int bitBlockSize) throws SGException {
		this.createMember(Algorithm.getAlgorithm(algorithm), Mode.getMode(mode), Padding.getPadding(padding), bitBlockSize);
	}

	/**
	 * @param algorithm = {SEED, ARIA, AES, LEA, DES}
	 * @throws SGException
	 */
	public SGCipher(Algorithm algorithm) throws SGException {
		this(algorithm, Mode.ECB, Padding.PKCS7, 0);
	}

	/**
	 * @param algorithm = {SEED, ARIA, AES, LEA, DES}
	 * @param mode = {ECB, CBC, CFB, OFB, CTR}
	 * @throws SGException
	 */
	public SGCipher(Algorithm algorithm, Mode mode) throws SGException {
		this(algorithm, mode, Padding.PKCS7, 0);
	}

	/**
	 * @param algorithm = {SEED, ARIA, AES, LEA, DES}
	 * @param mode = {ECB, CBC, CFB, OFB, CTR}
	 * @param bitBlockSize = CFB, OFB 동작 시 지정 비트 블럭 사이즈로 설정되있는 길이만큼 암호화
	 * @throws SGException
	 */
	public SGCipher(Algorithm algorithm, Mode mode, int bitBlockSize) throws SGException {
		this(algorithm, mode, Padding.PKCS7, bitBlockSize);
	}

	/**
	 * @param algorithm = {SEED, ARIA, AES, LEA, DES}
	 * @param mode = {ECB, CBC, CFB, OFB, CTR}
	 * @param padding = {NONE, ZERO, PKCS7}
	 * @throws SGException
	 */
	public SGCipher(Algorithm algorithm, Mode mode, Padding padding) throws SGException {
		this.createMember(algorithm, mode, padding, 0);
	}

	/**
	 * @param algorithm = {SEED, ARIA, AES, LEA, DES}
	 * @param mode = {ECB, CBC, CFB, OFB, CTR}
	 * @param padding = {NONE, ZERO, PKCS7}
	 * @param bitBlockSize = CFB, OFB 동작 시 지정 비트 블럭 사이즈로 설정되있는 길이만큼 암호화
	 * @throws SGException
	 */
	public SGCipher(Algorithm algorithm, Mode mode, Padding padding, int bitBlockSize) throws SGException {
		this.createMember(algorithm, mode, padding, bitBlockSize);
	}

	public Algorithm getAlgorithm() {
		return this.algorithm;
	}
	
	private void createMember(Algorithm algorithm, Mode mode, Padding padding, int bitBlockSize) throws SGException {
		if (algorithm == null) {
			SGLogWriter.error("crypto.E-251", true);
			throw new SGException("crypto.E-251");
		}
		this.algorithm = algorithm;
		switch(algorithm) {
		case SEED: engine = new SEEDEngine(); break;
		case ARIA: engine = new ARIAEngine(); break;
		case AES: engine = new AESEngine(); break;
		case LEA: engine = new LEAEngine(); break;
		case DES: engine = new GeneralBlockCipherEngine(new DESEngine()); break;
		default:
			SGLogWriter.error("crypto.E-251", true);
			throw new SGException("crypto.E-251");
		}
		
		switch(mode) {
		case ECB: this.mode = new ECBMode(engine); break;
		case CBC: this.mode = new CBCMode(engine); break;
		case CFB:
			if (bitBlockSize <= 0) {
				SGLogWriter.error("crypto.E-256", true);
				throw new SGException("crypto.E-256");
			}
			this.mode = new CFBMode(engine, bitBlockSize);
			break;
		case OFB: this.mode = new OFBMode(engine, bitBlockSize); break;
		case CTR: this.mode = new CTRMode(engine); break;
		default:
			SGLogWriter.error("crypto.E-252", true);
			throw new SGException("crypto.E-252");
		}

		if (mode == Mode.ECB || mode == Mode.CBC || mode == Mode.OFB) {
			switch(padding) {
			case NONE: break;
			case ZERO: this.padding = new SGZeroBytePadding(engine.getBlockSize()); break;
			case PKCS5: this.padding = new SGPKCS7Padding(engine.getBlockSize()); break;
			case PKCS7: this.padding = new SGPKCS7Padding(engine.getBlockSize()); break;
			default:
				SGLogWriter.error("crypto.E-253", true);
				throw new SGException("crypto.E-253");
			}
		}
	}
	
	public byte[] encrypt(byte[] arrData, byte[] arrKey) throws SGException {
		return this.encrypt(arrData, arrKey, null);
	}

	public byte[] encrypt(byte[] arrData, byte[] arrKey, byte[] iv) throws SGException {
		if(!this.isValidState()) {
			SGLogWriter.error("crypto.E-002", true);
			throw new SGException("crypto.E-002");
		}

		SGModeParameter param =
			new SGModeParameter(arrKey, iv);
		mode.init(param);

		byte[] paddingData = arrData;
		
		if (padding != null) {
			paddingData = padding.addPadding(arrData);			
		}
		
		byte[] result = new byte[paddingData.length];
		mode.encrypt(paddingData, result);
		return result;
	}

	public byte[] decrypt(byte[] arrData, byte[] arrKey) throws SGException {
		return this.decrypt(arrData, arrKey, null);
	}

	public byte[] decrypt(byte[] arrData, byte[] arrKey, byte[] iv) throws SGException {
		if(!this.isValidState()) {
			SGLogWriter.error("crypto.E-002", true);
			throw new SGException("crypto.E-002");
		}
		
		SGModeParameter param =
			new SGModeParameter(arrKey, iv);
		mode.init(param);

		byte[] result = new byte[arrData.length];
		mode.decrypt(arrData, result);

		if (padding != null) {
			result = padding.escapePadding(result);
		}
		
		return result;
	}

	public String getAlgorithmName() {
		return mode.getAlgorithmName();
	}
	
	public int getKeyLength() {
		return engine.getBlockSize();
	}

	public int getBlockSize() {
		return engine.getBlockSize();
	}

}
