package com.jaldezo.wohai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaldezo.wohai.activity.RechargeActivity;
import com.jaldezo.wohai.server.Backend;
import com.jaldezo.wohai.utils.CacheUtils;
import com.jaldezo.wohai.utils.DialogUtil;
import com.zaltedex.smc.HybridClientActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class RechargeTest {

	/**
	 * The anchor id the gift panel passes as extra "aid"; the order must record it.
	 */
	private static final long ANCHOR = 2001;

	@After
	public void logOut() {
		// The progress dialog is reached through a static utility, so it is dismissed here before
		// the next test.
		DialogUtil.dismissProgressDialog();
		CacheUtils.getInstance().cleanAccount();
	}

	/** A new user on the server, logged in on the device; returns its server record. */
	private JsonObject login() {
		JsonObject user = new JsonObject();
		// Holding the server lock keeps the max-uid scan and the add together. The new uid is one
		// above the largest, or 1 for an empty list.
		synchronized (Backend.get()) {
			long uid = 0;
			for (JsonElement e : Backend.get().list("users")) {
				uid = Math.max(uid, e.getAsJsonObject().get("uid").getAsLong());
			}
			user.addProperty("uid", uid + 1);
			user.addProperty("userName", "recharge" + (uid + 1));
			user.addProperty("nickName", "充值用户" + (uid + 1));
			user.addProperty("userType", 1);
			// The starting balance of 100 is checked later to show an unpaid order adds nothing.
			user.addProperty("haiCoin", 100);
			Backend.get().list("users").add(user);
		}
		CacheUtils.getInstance().saveAccount(user.toString(), RuntimeEnvironment.getApplication());
		return user;
	}

	/** As the user centre starts it (request 3, no extras). */
	private RechargeActivity fromUserCenter() {
		return Robolectric.buildActivity(RechargeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class)).setup().get();
	}

	/** As the live room's gift panel starts it (extra aid). */
	private RechargeActivity fromGiftPanel(long aid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class);
		intent.putExtra("aid", aid);
		return Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a recharge way on the main list; returns the view of the screen it opened. */
	private static View open(RechargeActivity activity, int way, int title) {
		activity.findViewById(way).performClick();
		idle();
		// Each recharge screen's fragment is tagged with its title string.
		return activity.getSupportFragmentManager().findFragmentByTag(activity.getString(title)).getView();
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.title_bar_title)).getText().toString();
	}

	private static ShadowActivity.IntentForResult paymentPage(final RechargeActivity activity) throws Exception {
		final ShadowActivity.IntentForResult[] started = { null };
		// The assignment inside the condition keeps the started intent for the checks below.
		Waits.until("the payment page", () -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
		assertEquals(HybridClientActivity.class.getName(), started[0].intent.getComponent().getClassName());
		assertEquals(HybridClientActivity.SMC_REQUEST_CODE, started[0].requestCode);
		return started[0];
	}

	private static JsonObject orderOf(JsonObject user) {
		// If the user has several orders, the last one in the list is returned. Null means no
		// order was created.
		JsonObject found = null;
		for (JsonElement e : Backend.get().list("rechargeOrders")) {
			if (e.getAsJsonObject().get("uid").getAsLong() == user.get("uid").getAsLong()) {
				found = e.getAsJsonObject();
			}
		}
		return found;
	}

	@Test
	public void rechargeScreenListsBothWaysAndTheTitleFollowsTheBackStack() {
		login();
		RechargeActivity activity = fromUserCenter();
		assertEquals("充值", title(activity));

		View sheng = open(activity, R.id.recharge_main_sheng, R.string.recharge_sheng);
		assertEquals("网银充值", title(activity));
		// An empty amount shows 0 coins.
		assertEquals("可获得0嗨币", ((TextView) sheng.findViewById(R.id.recharge_phone_get_coin)).getText().toString());
		activity.findViewById(R.id.title_bar_left).performClick();
		idle();
		assertEquals("充值", title(activity));
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("网银充值"));

		View phone = open(activity, R.id.recharge_main_phone, R.string.recharge_phone);
		assertEquals("充值卡充值", title(activity));
		assertEquals("移动", ((TextView) phone.findViewById(R.id.recharge_phone_card)).getText().toString());
		assertEquals("10", ((TextView) phone.findViewById(R.id.recharge_phone_par)).getText().toString());
	}

	@Test
	public void onlineBankRechargeCreatesTheOrderAndOpensThePaymentPageWithItsSignedOrder() throws Exception {
		JsonObject user = login();
		RechargeActivity activity = fromGiftPanel(ANCHOR);
		View sheng = open(activity, R.id.recharge_main_sheng, R.string.recharge_sheng);
		((EditText) sheng.findViewById(R.id.recharge_sheng_amount)).setText("5");
		// 5 yuan shows 50000 coins, i.e. 10000 coins per unit.
		assertEquals("可获得50000嗨币", ((TextView) sheng.findViewById(R.id.recharge_phone_get_coin)).getText().toString());

		sheng.findViewById(R.id.recharge_pay).performClick();
		Intent page = paymentPage(activity).intent;

		JsonObject order = orderOf(user);
		assertEquals(ANCHOR, order.get("aid").getAsLong());
		assertEquals(5, order.get("amount").getAsInt());
		assertEquals("unpaid", order.get("status").getAsString());
		JSONObject info = new JSONObject(page.getStringExtra("orderInfo"));
		assertEquals(order.get("orderId").getAsString(), info.getString("orderNo"));
		// The amount is formatted with two decimals: 5 becomes "5.00".
		assertEquals("5.00", info.getString("orderAmount"));
		assertEquals(order.get("signMsg").getAsString(), info.getString("signMsg"));
		assertEquals("B2CPayment", info.getString("serviceCode"));
		assertTrue(page.hasExtra("stage"));
		// Default true, so passing proves the extra is explicitly false.
		assertFalse(page.getBooleanExtra("isDebug", true));
		// The progress dialog stays open while the payment page runs.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void phoneCardRechargeSendsTheCardOrderWithItsTypeAndFaceValue() throws Exception {
		JsonObject user = login();
		RechargeActivity activity = fromUserCenter();
		View phone = open(activity, R.id.recharge_main_phone, R.string.recharge_phone);
		phone.findViewById(R.id.recharge_phone_select_card).performClick();
		// Card item 1 is 联通. Face-value item 3 is 50, giving 500000 coins at 10000 per unit.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		phone.findViewById(R.id.recharge_phone_select_par).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals("联通", ((TextView) phone.findViewById(R.id.recharge_phone_card)).getText().toString());
		assertEquals("可获得500000嗨币", ((TextView) phone.findViewById(R.id.recharge_phone_get_coin)).getText().toString());
		((EditText) phone.findViewById(R.id.recharge_phone_number)).setText("1234567890");
		((EditText) phone.findViewById(R.id.recharge_phone_pwd)).setText("9876");

		phone.findViewById(R.id.recharge_pay).performClick();
		Intent page = paymentPage(activity).intent;

		JsonObject order = orderOf(user);
		assertEquals(50, order.get("amount").getAsInt());
		// Card number and password are joined with a comma.
		assertEquals("1234567890,9876", order.get("cardInfo").getAsString());
		JSONObject info = new JSONObject(page.getStringExtra("orderInfo"));
		// Both codes follow from the card type picked above.
		assertEquals("PT005", info.getString("payType"));
		assertEquals("UC", info.getString("instCode"));
		assertEquals("50.00", info.getString("orderAmount"));
	}

	@Test
	public void thePaymentPageAnswersUnpaidAndTheCallerIsToldToReReadTheBalance() throws Exception {
		JsonObject user = login();
		RechargeActivity activity = fromUserCenter();
		View sheng = open(activity, R.id.recharge_main_sheng, R.string.recharge_sheng);
		((EditText) sheng.findViewById(R.id.recharge_sheng_amount)).setText("8");
		sheng.findViewById(R.id.recharge_pay).performClick();
		ShadowActivity.IntentForResult started = paymentPage(activity);
		Dialog progress = ShadowDialog.getLatestDialog();

		// In this environment the page closes at once with the "异常退出" result.
		HybridClientActivity page = Robolectric.buildActivity(HybridClientActivity.class, started.intent).setup().get();
		idle();
		assertTrue(page.isFinishing());
		assertEquals(HybridClientActivity.SMC_RESULT_CODE, shadowOf(page).getResultCode());
		Intent result = shadowOf(page).getResultIntent();
		assertEquals("{\"msg\":\"异常退出\"}", result.getStringExtra(HybridClientActivity.SMC_RETURN_VALUE));

		// The page's result is delivered to the recharge screen by hand.
		shadowOf(activity).receiveResult(started.intent, HybridClientActivity.SMC_RESULT_CODE, result);
		idle();
		assertFalse(progress.isShowing());
		assertEquals("异常退出", ShadowToast.getTextOfLatestToast());
		// RESULT_OK tells the caller to re-read the balance even though nothing was paid.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("unpaid", orderOf(user).get("status").getAsString());
		// The order stays unpaid and the balance stays at the starting 100.
		assertEquals(100, Backend.get().find("users", "uid", user.get("uid").getAsString()).get("haiCoin").getAsLong());
	}

	@Test
	public void paymentPageOfflineOffersNetworkSettingsAndCancelLeavesUnpaid() {
		Context app = RuntimeEnvironment.getApplication();
		// Null active network info means the device is offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Intent intent = new Intent(app, HybridClientActivity.class);
		intent.putExtra("orderInfo", "{}");
		ActivityController<HybridClientActivity> controller = Robolectric.buildActivity(HybridClientActivity.class, intent).setup();
		HybridClientActivity page = controller.get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
		assertFalse(page.isFinishing());

		// Coming back from settings while still offline shows a fresh dialog, not the old one.
		controller.pause().stop().restart().start().resume();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again != dialog && again.isShowing());
		again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(page.isFinishing());
		assertEquals(HybridClientActivity.SMC_RESULT_CODE, shadowOf(page).getResultCode());
		assertEquals("{\"msg\":\"异常退出\"}", shadowOf(page).getResultIntent().getStringExtra(HybridClientActivity.SMC_RETURN_VALUE));
	}

	@Test
	public void paymentPageOpenedOfflineLoadsWhenTheUserComesBackFromSettingsOnline() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HybridClientActivity.class);
		intent.putExtra("orderInfo", "{}");
		ActivityController<HybridClientActivity> controller = Robolectric.buildActivity(HybridClientActivity.class, intent).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The device is online before the user comes back from settings.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, true));
		controller.pause().stop().restart().start().resume();
		idle();
		// No new dialog appears when the user comes back online.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == dialog);
		assertTrue(controller.get().isFinishing());
		assertEquals(HybridClientActivity.SMC_RESULT_CODE, shadowOf(controller.get()).getResultCode());
	}

	@Test
	public void emptyAmountSendsNothing() {
		JsonObject user = login();
		RechargeActivity activity = fromGiftPanel(ANCHOR);
		View sheng = open(activity, R.id.recharge_main_sheng, R.string.recharge_sheng);
		sheng.findViewById(R.id.recharge_pay).performClick();
		idle();
		// With no amount, no progress dialog, payment page or order is created.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertNull(orderOf(user));
	}

	@Test
	public void orderRefusedByTheServerClosesTheProgressAndOpensNoPaymentPage() throws Exception {
		JsonObject user = login();
		RechargeActivity activity = fromGiftPanel(ANCHOR);
		View sheng = open(activity, R.id.recharge_main_sheng, R.string.recharge_sheng);
		((EditText) sheng.findViewById(R.id.recharge_sheng_amount)).setText("0");
		sheng.findViewById(R.id.recharge_pay).performClick();
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertNotNull(progress);
		Waits.until("the progress dialog to close", () -> !progress.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertNull(orderOf(user));
	}
}
