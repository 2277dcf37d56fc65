package com.jaldezo.wohai.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

/**
 * Emoticons: each code b_N ("[b_N]") stands for the drawable b_N. The fields are read by name
 * through reflection (RoomActivity), so their names must stay.
 */
public class SmileUtils {
	public static final String b_0 = "[b_0]", b_1 = "[b_1]", b_2 = "[b_2]", b_3 = "[b_3]", b_4 = "[b_4]";
	public static final String b_5 = "[b_5]", b_6 = "[b_6]", b_7 = "[b_7]", b_8 = "[b_8]", b_9 = "[b_9]";
	public static final String b_10 = "[b_10]", b_11 = "[b_11]", b_12 = "[b_12]", b_13 = "[b_13]", b_14 = "[b_14]";
	public static final String b_15 = "[b_15]", b_16 = "[b_16]", b_17 = "[b_17]", b_18 = "[b_18]", b_19 = "[b_19]";
	public static final String b_20 = "[b_20]", b_21 = "[b_21]", b_22 = "[b_22]", b_23 = "[b_23]", b_24 = "[b_24]";
	public static final String b_25 = "[b_25]", b_26 = "[b_26]", b_27 = "[b_27]", b_28 = "[b_28]", b_29 = "[b_29]";
	public static final String b_30 = "[b_30]", b_31 = "[b_31]", b_32 = "[b_32]", b_33 = "[b_33]", b_34 = "[b_34]";
	public static final String b_35 = "[b_35]", b_36 = "[b_36]", b_37 = "[b_37]", b_38 = "[b_38]", b_39 = "[b_39]";
	public static final String b_40 = "[b_40]", b_41 = "[b_41]", b_42 = "[b_42]", b_43 = "[b_43]", b_44 = "[b_44]";

	/**
	 * Must equal the number of b_N fields (b_0..b_44, so 45). Codes at or past COUNT are never
	 * replaced or accepted.
	 */
	private static final int COUNT = 45;

	/** The text with each emoticon code shown as its picture. */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
		String str = text.toString();
		for (int i = 0; i < COUNT; i++) {
			String code = "[b_" + i + "]";
			// getIdentifier returns 0 when no drawable named b_N exists.
			int resId = context.getResources().getIdentifier("b_" + i, "drawable", context.getPackageName());
			// Each search resumes after the previous match, so "[b_1][b_1]" gets two spans. The
			// closing bracket keeps [b_1] from matching inside [b_10].
			for (int start = str.indexOf(code); start >= 0; start = str.indexOf(code, start + code.length())) {
				// Skips ranges that already hold an ImageSpan, so no range ever gets two.
				if (spannable.getSpans(start, start + code.length(), ImageSpan.class).length == 0) {
					spannable.setSpan(new ImageSpan(context, resId), start, start + code.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return spannable;
	}

	/**
	 * Exact match only: true for "[b_0]" through "[b_44]", false for null or for text around a
	 * code.
	 */
	public static boolean containsKey(String key) {
		for (int i = 0; i < COUNT; i++) {
			if (("[b_" + i + "]").equals(key)) {
				return true;
			}
		}
		return false;
	}
}
