package com.seltavel.javarose.standard.asn1.kisa.ucpid;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.DERBitString;

/**
 * UCPID 응답 상태 코드.
 *
 * <pre>
 * UCPIDStatusCode ::= BIT STRING {
 *     okay          (0),
 *     badRequest    (1),
 *     badSignature  (2) }
 * </pre>
 */
public class UCPIDStatusCode extends DERBitString {

	public static final int okay = (1 << 7);
	public static final int badRequest = (1 << 6);
	public static final int badSignature = (1 << 5);

	public static final UCPIDStatusCode OKAY = new UCPIDStatusCode(okay);

	public static UCPIDStatusCode getInstance(Object obj) {
		if (obj instanceof UCPIDStatusCode) {
			return (UCPIDStatusCode) obj;
		}

		if (obj != null) {
			return new UCPIDStatusCode(DERBitString.getInstance(obj));
		}

		return null;
	}

	/**
	 * @param bits okay, badRequest, badSignature 를 OR 한 값
	 */
	public UCPIDStatusCode(int bits) {
		super(getBytes(bits), getPadBits(bits));
	}

	public UCPIDStatusCode(DERBitString bits) {
		super(bits.getBytes(), bits.getPadBits());
	}

	/**
	 * @return 켜진 비트 번호 (0 = 첫 바이트의 최상위 비트) 의 오름차순 배열, 없으면 null
	 */
	public Integer[] getSetBits() {
		byte[] bytes = getBytes();
		List<Integer> bits = new ArrayList<Integer>();

		for (int i = 0; i != bytes.length; i++) {
			for (int j = 0; j != 8; j++) {
				if ((bytes[i] & (0x80 >> j)) != 0) {
					bits.add(i * 8 + j);
				}
			}
		}

		if (bits.isEmpty()) {
			return null;
		}

		return bits.toArray(new Integer[bits.size()]);
	}
}
