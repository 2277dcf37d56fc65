// Stand-in for the SMC payment helpers: the no-network dialog's settings button opens the wireless settings.
package com.zaltedex.smc;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public class NetworkSettingsListener implements DialogInterface.OnClickListener {
	private final HybridClientActivity mActivity;

	public NetworkSettingsListener(HybridClientActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		mActivity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
