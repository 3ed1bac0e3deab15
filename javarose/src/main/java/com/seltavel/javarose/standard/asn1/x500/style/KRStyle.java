package com.seltavel.javarose.standard.asn1.x500.style;

import java.util.Hashtable;
import java.util.Locale;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameStyle;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/**
 * DN 문자열 표현 스타일. RDN 을 인코딩의 역순(가장 구체적인 것부터)으로 쉼표로 이어 출력한다.
 * 예: {@code cn=Hong,ou=people,o=Seltavel,c=KR}.
 * {@link #INSTANCE} 는 속성 이름을 소문자로, {@link #UPPER_INSTANCE} 는 BC 의 대문자 이름으로 쓴다.
 */
public class KRStyle extends BCStyle {

	public static final X500NameStyle INSTANCE = new KRStyle(true);

	public static final X500NameStyle UPPER_INSTANCE = new KRStyle(false);

	private final Hashtable<Object, Object> symbols = new Hashtable<Object, Object>();

	private KRStyle(boolean lowerCase) {
		for (Object oid : defaultSymbols.keySet()) {
			String name = (String) defaultSymbols.get(oid);
			symbols.put(oid, lowerCase ? name.toLowerCase(Locale.ENGLISH) : name);
		}
	}

	@Override
	public String toString(X500Name name) {
		StringBuffer buf = new StringBuffer();
		RDN[] rdns = name.getRDNs();

		for (int i = rdns.length - 1; i >= 0; i--) {
			if (i != rdns.length - 1) {
				buf.append(',');
			}
			IETFUtils.appendRDN(buf, rdns[i], symbols);
		}

		return buf.toString();
	}
}
