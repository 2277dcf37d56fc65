// Stand-in for the SMC payment helpers: the no-network dialog's texts. The SDK's own texts are hidden and stay so;
// the platform's generic title and buttons stand in, with no message.
package com.zaltedex.smc;

public class DialogText {
	public static int e = android.R.string.dialog_alert_title;
	public static CharSequence c = "";
	public static int i = android.R.string.ok;
	public static int d = android.R.string.cancel;
}
