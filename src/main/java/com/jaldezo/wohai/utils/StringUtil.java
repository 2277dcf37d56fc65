package com.jaldezo.wohai.utils;

/**
 * 字符串校验。
 */
public class StringUtil {

	/**
	 * 校验账号：-1 合格，0 为空，1 长度不在 6~16 之间，2 含字母数字下划线以外的字符。
	 */
	public static int checkAccount(String account) {
		if (account == null || account.length() == 0) {
			return 0;
		}
		if (account.length() < 6 || account.length() > 16) {
			return 1;
		}
		// In Java \w covers only ASCII letters, digits and underscore, so Chinese characters
		// return 2.
		return account.matches("\\w+") ? -1 : 2;
	}

	public static boolean isPhoneNumber(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}
}
