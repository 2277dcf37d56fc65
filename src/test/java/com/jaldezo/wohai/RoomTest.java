package com.jaldezo.wohai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jaldezo.wohai.activity.MainActivity;
import com.jaldezo.wohai.activity.room.RoomActivity;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.server.Backend;
import com.jaldezo.wohai.utils.CacheUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(AppTestRunner.class)
public class RoomTest {
	private static final long AID = 2001;
	private static long sNextUid = 700000 + System.currentTimeMillis() % 100000 * 10;

	private final Backend b = Backend.get();
	private final WoHaiApplication app = (WoHaiApplication) RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		if (app.getmMqttService() != null) {
			app.getmMqttService().disconnect();
		}
		CacheUtils.getInstance().cleanAccount();
		WoHaiApplication.mGuestUid = 0;
		WoHaiApplication.mBanStartTime = 0;
		WoHaiApplication.mBanTime = 0;
	}

	/** A new user on the server, logged in on the app with the chat service bound (as a login does). */
	private JsonObject loggedIn(String nick) throws Exception {
		JsonObject user = new JsonObject();
		user.addProperty("uid", ++sNextUid);
		user.addProperty("userName", "room" + sNextUid);
		user.addProperty("nickName", nick + sNextUid);
		user.addProperty("avatarUrl", Backend.BASE + "/img/avatar_" + sNextUid + ".png");
		user.addProperty("userType", 1);
		user.addProperty("haiCoin", 1000);
		b.list("users").add(user);
		CacheUtils.getInstance().saveAccount(user.toString(), app);
		app.bindService();
		Waits.until("the chat service", () -> app.getmMqttService() != null);
		return user;
	}

	/** The room as the anchor page's watch button starts it. */
	private RoomActivity enter(long aid) {
		Intent intent = new Intent(app, RoomActivity.class).putExtra("nick", "小雪").putExtra("aid", aid)
				.putExtra("avatar", Backend.BASE + "/img/avatar_" + aid + ".png");
		return Robolectric.buildActivity(RoomActivity.class, intent).setup().get();
	}

	private void onWifi() {
		shadowOf((ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, true));
	}

	/** Runs the main looper one task at a time until the condition holds. */
	private static void untilStep(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(10);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
	}

	@Test
	public void guestEntersARoomOnAMobileNetworkAndTheStreamPlaysAfterContinue() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		Waits.until("the guest's chat service", () -> app.getmMqttService() != null);
		RoomActivity room = enter(AID);
		View spinner = room.findViewById(R.id.room_video_pb);
		Waits.until("the mobile network dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您正在使用移动网络观看直播", shadowOf(dialog).getMessage().toString());
		assertTrue(WoHaiApplication.mGuestUid < 0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		untilStep("the spinner", () -> spinner.getVisibility() == View.VISIBLE);
		untilStep("the stream ready", () -> spinner.getVisibility() == View.GONE);
	}
}
