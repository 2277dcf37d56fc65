package com.jaldezo.wohai.fragment.recharge.alipay.utils;

/**
 * 标准 Base64 编码。
 */
public final class Base64 {

	public static String encode(byte[] data) {
		// NO_WRAP gives one line with no line breaks, unlike the DEFAULT flag.
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
