// Stand-in for the SMC payment helpers: watches the SMS store; the stand-in reads no payment codes.
package com.zaltedex.smc.c;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

public class SmsObserver extends ContentObserver {
	public SmsObserver(Context context, Handler handler) {
		super(handler);
	}
}
