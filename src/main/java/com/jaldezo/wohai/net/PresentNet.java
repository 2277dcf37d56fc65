/*
 * Sends a gift from the current account to a user. On success it stores the new hai coin balance
 * from the reply in the cached account and runs uiRunnable; on failure it shows the server message
 * as a short toast on the caller's context.
 */
package com.jaldezo.wohai.net;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.model.AfterGivePresent;
import com.jaldezo.wohai.model.Present;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.PublicUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

public class PresentNet {
	public static void postGiftToService(final Context context,Present present, int number, long toUid,final Runnable uiRunnable) {
		long id = present.getGid();
		RequestParams params = new RequestParams();
		// The body carries the gift count as text, with operation fixed at 1.
		params.addBodyParameter("giftCount", "" + number);
		params.addBodyParameter("operation", 1 + "");
		// Path order is receiver id, then "/user/" plus the current uid, then "/gift/" plus the
		// gift id; toUid 5, uid 9 and gid 3 give PRESENT_GIVE + "5/user/9/gift/3".
		String url = Constants.PRESENT_GIVE + toUid
				+ "/user/" // 主播id
				+ WoHaiApplication.getAccountInfo().getUid()
				+ "/gift/" + id;
		EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.POST, url, params, new BaseHttpCallBack() {

			@Override
			public Context getContext() {
				return context;
			}

			@Override
			public void onServiceSuccess(String result) {
				Gson gson = PublicUtils.getGson();
				AfterGivePresent affergivepresent = gson.fromJson(result, AfterGivePresent.class);
				// The cached balance is replaced before uiRunnable runs, so the UI it refreshes
				// reads the new value.
				WoHaiApplication.getAccountInfo().setHaiCoin(affergivepresent.getUser().getUserAssetses().getHaicoin());
				uiRunnable.run();

			}

			@Override
			public void onServiceFailure(int statusCode, String msg) {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});

	}
}
