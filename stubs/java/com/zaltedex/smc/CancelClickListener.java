// Stand-in for the SMC payment helpers: the no-network dialog's cancel button leaves the payment page.
package com.zaltedex.smc;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {
	private final HybridClientActivity mActivity;

	public CancelClickListener(HybridClientActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		mActivity.endActivity();
	}
}
