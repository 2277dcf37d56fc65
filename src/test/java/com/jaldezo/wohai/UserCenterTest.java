package com.jaldezo.wohai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaldezo.wohai.activity.AboutUsActivity;
import com.jaldezo.wohai.activity.AccountActivity;
import com.jaldezo.wohai.activity.AnchorDetailActivity;
import com.jaldezo.wohai.activity.ChangeInfoMainActivity;
import com.jaldezo.wohai.activity.ChangePasswordActivity;
import com.jaldezo.wohai.activity.HistoryActivity;
import com.jaldezo.wohai.activity.MainActivity;
import com.jaldezo.wohai.activity.RechargeActivity;
import com.jaldezo.wohai.activity.SettingActivity;
import com.jaldezo.wohai.activity.SubscriberActivity;
import com.jaldezo.wohai.activity.UserInfoActivity;
import com.jaldezo.wohai.activity.family.NoFamilyActivity;
import com.jaldezo.wohai.activity.income.MyIncomeActivity;
import com.jaldezo.wohai.activity.popularize.PopularizeActivity;
import com.jaldezo.wohai.activity.room.RoomActivity;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.server.Backend;
import com.jaldezo.wohai.service.MqttService;
import com.jaldezo.wohai.utils.CacheUtils;
import com.jaldezo.wohai.utils.PublicUtils;
import com.library.yang.eliyet.eliyetyanglibrary.widget.SlidingTabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * Each test makes its own account, logs in through the UI, and drives the screens against the
 * server data.
 */
@RunWith(AppTestRunner.class)
public class UserCenterTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	@After
	public void logOut() {
		// The next test's logIn needs the logged-out page, so the cached account must be cleared
		// after every test.
		CacheUtils.getInstance().cleanAccount();
	}

	/** A new account on the stand-in (password "secret1"), userType 1 viewer or 2 anchor. */
	private static JsonObject newUser(int userType) {
		// Each test gets a uid one above the largest one already stored, so the accounts never
		// clash. If the store has no users, the uid is 1.
		long uid = 0;
		for (JsonElement e : Backend.get().list("users")) {
			uid = Math.max(uid, e.getAsJsonObject().get("uid").getAsLong());
		}
		JsonObject user = new JsonObject();
		user.addProperty("uid", uid + 1);
		user.addProperty("userName", "uc" + (uid + 1));
		// Only the md5 is stored; logIn types the plain "secret1", and the password tests compare
		// md5 values.
		user.addProperty("userPassword", PublicUtils.md5("secret1"));
		user.addProperty("nickName", "用户" + (uid + 1));
		user.addProperty("userType", userType);
		user.addProperty("haiCoin", 300);
		user.addProperty("wealthsent", 320);
		user.addProperty("userNextLevelThreshold", 500);
		Backend.get().list("users").add(user);
		return user;
	}

	private static long uid(JsonObject user) {
		return user.get("uid").getAsLong();
	}

	/** The main screen's me tab, logged in there through the login page, the login result handed back to the main screen. */
	private static MainActivity logIn(JsonObject user) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_me).performClick();
		// The me tab is drawn on the main thread after the click, and the guest row exists only
		// once that has run.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.user_center_no_login_lv).performClick();
		Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class, login).setup().get();
		((EditText) account.findViewById(R.id.login_account)).setText(user.get("userName").getAsString());
		((EditText) account.findViewById(R.id.login_password)).setText("secret1");
		account.findViewById(R.id.login_btn).performClick();
		Waits.until("the login", account::isFinishing);
		// Robolectric doesn't hand results back between activities, so the login result is given
		// to the main screen here.
		shadowOf(main).receiveResult(login, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
		// The nick view exists only in the logged-in layout; after logout it is gone again.
		Waits.until("the user centre", () -> main.findViewById(R.id.user_center_nick) != null);
		return main;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks a view of the me tab that starts a screen for a result on the main screen, and builds that screen. */
	private static <T extends Activity> ActivityController<T> openForResult(MainActivity main, int id, Class<T> screen, IntentForResult[] started) {
		main.findViewById(id).performClick();
		// The started request is passed out so the caller can later return a result to the main
		// screen with the same intent.
		started[0] = shadowOf(main).getNextStartedActivityForResult();
		// Building the screen from an intent meant for another screen would test the wrong
		// activity.
		assertEquals(screen.getName(), started[0].intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started[0].intent).setup();
	}

	/**
	 * For screens that are started without asking for a result.
	 */
	private static <T extends Activity> T open(MainActivity main, int id, Class<T> screen) {
		main.findViewById(id).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void loginResultShowsTheViewerUserCentre() throws Exception {
		JsonObject user = newUser(1);
		// The location is saved before logging in so that the user centre shows it on its first
		// draw.
		mApp.getSharedPreferences("location", 0).edit().putString("location", "北京市").commit();
		MainActivity main = logIn(user);
		assertTrue(main.findViewById(R.id.user_center_nick).isShown());
		assertEquals(user.get("nickName").getAsString(), text(main, R.id.user_center_nick));
		assertEquals("300", text(main, R.id.user_center_hai_money));
		// 500 - 320 = 180 to the next level, and the bar shows 320 out of a maximum of 500.
		assertEquals("还差180升级", text(main, R.id.user_center_level_tv));
		ProgressBar level = (ProgressBar) main.findViewById(R.id.user_center_level_pb);
		assertEquals(500, level.getMax());
		assertEquals(320, level.getProgress());
		assertEquals("北京市", text(main, R.id.user_center_location_tv));
		assertTrue(main.findViewById(R.id.user_center_subscriber).isShown());
		assertFalse(main.findViewById(R.id.user_center_iam_anchor_group_rl).isShown());
		assertFalse(main.findViewById(R.id.user_center_my_home_ll).isShown());
	}

	@Test
	public void anchorRowsOpenMyPageFamilyAndRecharge() throws Exception {
		JsonObject user = newUser(2);
		MainActivity main = logIn(user);
		assertTrue(main.findViewById(R.id.user_center_iam_anchor_group_rl).isShown());
		assertTrue(main.findViewById(R.id.user_center_my_home_ll).isShown());
		assertFalse(main.findViewById(R.id.user_center_subscriber).isShown());
		main.findViewById(R.id.user_center_my_page).performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(AnchorDetailActivity.class.getName(), page.getComponent().getClassName());
		// The extra must be the anchor's own uid; -1 marks a missing extra.
		assertEquals(uid(user), page.getLongExtra("aid", -1));
		main.findViewById(R.id.user_center_family).performClick();
		assertEquals(NoFamilyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.user_center_recharge).performClick();
		assertEquals(RechargeActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void rechargeReturnReReadsTheAccount() throws Exception {
		JsonObject user = newUser(1);
		MainActivity main = logIn(user);
		main.findViewById(R.id.user_center_recharge).performClick();
		Intent recharge = shadowOf(main).getNextStartedActivityForResult().intent;
		// This object is the one held in the users list, so changing it changes what the account
		// reload reads.
		user.addProperty("haiCoin", 1300);
		shadowOf(main).receiveResult(recharge, Activity.RESULT_OK, null);
		Waits.until("the new coins", () -> "1300".equals(text(main, R.id.user_center_hai_money)));
		assertEquals(1300, WoHaiApplication.getAccountInfo().getHaiCoin());
	}

	/** Opens nick (1) or address (2) editing from my info, types the value and saves. */
	private static ChangeInfoMainActivity edit(UserInfoActivity info, int row, String value) {
		info.findViewById(row).performClick();
		Intent intent = shadowOf(info).getNextStartedActivityForResult().intent;
		ChangeInfoMainActivity change = Robolectric.buildActivity(ChangeInfoMainActivity.class, intent).setup().get();
		((EditText) change.findViewById(R.id.change_nick_et)).setText(value);
		// Saving is done through the title bar's right button, which must be showing.
		assertTrue(change.findViewById(R.id.title_bar_right).isShown());
		change.findViewById(R.id.title_bar_right).performClick();
		return change;
	}

	@Test
	public void myInfoChangesNickAndAddressAndTheUserCentreRedraws() throws Exception {
		JsonObject user = newUser(1);
		MainActivity main = logIn(user);
		IntentForResult[] started = new IntentForResult[1];
		UserInfoActivity info = openForResult(main, R.id.user_center_my_info, UserInfoActivity.class, started).get();
		assertEquals(user.get("nickName").getAsString(), text(info, R.id.user_info_nick));
		assertEquals(user.get("userName").getAsString(), text(info, R.id.user_info_account));

		ChangeInfoMainActivity nick = edit(info, R.id.user_info_nick_rl, "新昵称" + uid(user));
		Waits.until("the nick saved", nick::isFinishing);
		assertEquals("新昵称" + uid(user), user.get("nickName").getAsString());
		// The result is delivered with the change screen's own intent and no data; my info redraws
		// from the stored account.
		shadowOf(info).receiveResult(nick.getIntent(), shadowOf(nick).getResultCode(), null);
		Waits.until("my info redrawn", () -> text(info, R.id.user_info_nick).equals("新昵称" + uid(user)));

		ChangeInfoMainActivity address = edit(info, R.id.user_info_address_rl, "上海市浦东新区");
		Waits.until("the address saved", address::isFinishing);
		assertEquals("上海市浦东新区", user.get("address").getAsString());
		shadowOf(info).receiveResult(address.getIntent(), shadowOf(address).getResultCode(), null);
		Waits.until("my info redrawn", () -> text(info, R.id.user_info_address).equals("上海市浦东新区"));

		// My info marks its result OK once something was saved, and the user centre redraws only
		// when that result reaches it.
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		shadowOf(main).receiveResult(started[0].intent, Activity.RESULT_OK, null);
		Waits.until("the user centre redrawn", () -> text(main, R.id.user_center_nick).equals("新昵称" + uid(user)));
	}

	@Test
	public void emptyNickIsNotSent() throws Exception {
		JsonObject user = newUser(1);
		MainActivity main = logIn(user);
		UserInfoActivity info = openForResult(main, R.id.user_center_my_info, UserInfoActivity.class, new IntentForResult[1]).get();
		ChangeInfoMainActivity nick = edit(info, R.id.user_info_nick_rl, "");
		// A refusal can't be waited for, so the test gives any request time to run and then drains
		// the main thread before checking that nothing changed.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(nick.isFinishing());
		assertEquals("用户" + uid(user), user.get("nickName").getAsString());
	}

	private static ChangePasswordActivity changePassword(MainActivity main, String oldPwd, String newPwd) {
		UserInfoActivity info = openForResult(main, R.id.user_center_my_info, UserInfoActivity.class, new IntentForResult[1]).get();
		info.findViewById(R.id.user_info_password).performClick();
		Intent intent = shadowOf(info).getNextStartedActivity();
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
		((EditText) change.findViewById(R.id.change_pwd_act_old_pwd)).setText(oldPwd);
		((EditText) change.findViewById(R.id.change_pwd_act_new_pwd)).setText(newPwd);
		change.findViewById(R.id.title_bar_right).performClick();
		return change;
	}

	@Test
	public void changePasswordStoresTheNewOne() throws Exception {
		JsonObject user = newUser(1);
		ChangePasswordActivity change = changePassword(logIn(user), "secret1", "secret2");
		Waits.until("the password changed", change::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(PublicUtils.md5("secret2"), user.get("userPassword").getAsString());
		// The saved login password is replaced by the md5 of the new one, so the next automatic
		// login uses it.
		assertEquals(PublicUtils.md5("secret2"), mApp.getSharedPreferences("account", 0).getString("password", null));
	}

	@Test
	public void wrongOldPasswordIsRefused() throws Exception {
		JsonObject user = newUser(1);
		ChangePasswordActivity change = changePassword(logIn(user), "wrong", "secret2");
		Waits.until("the toast", () -> ShadowToast.getLatestToast() != null);
		// A failed request is shown as "操作失败 code:<code> msg:<message>".
		assertEquals("操作失败 code:403 msg:原密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(change.isFinishing());
		assertEquals(PublicUtils.md5("secret1"), user.get("userPassword").getAsString());
	}

	@Test
	public void pickedAvatarIsUploadedAndShown() throws Exception {
		JsonObject user = newUser(1);
		MainActivity main = logIn(user);
		UserInfoActivity info = openForResult(main, R.id.user_center_my_info, UserInfoActivity.class, new IntentForResult[1]).get();
		info.findViewById(R.id.user_info_avatar_rl).performClick();
		IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Reading this content URI returns the PNG bytes fetched from the server, as a gallery
		// pick would.
		Uri picture = Uri.parse("content://media/external/images/media/7");
		byte[] png;
		try (InputStream in = new URL(Backend.BASE + "/img/picked.png").openStream()) {
			png = in.readAllBytes();
		}
		shadowOf(mApp.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png));
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		String url = Backend.BASE + "/avatar/" + uid(user);
		// The avatar is uploaded in the background, so the test waits until the cached account
		// carries the new URL.
		Waits.until("the account re-read", () -> url.equals(WoHaiApplication.getAccountInfo().getAvatarUrl()));
		assertEquals(url, user.get("avatarUrl").getAsString());
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
	}

	@Test
	public void settingsSaveSwitchesCleanAndLogOutToTheGuestPage() throws Exception {
		JsonObject user = newUser(1);
		MainActivity main = logIn(user);
		IntentForResult[] started = new IntentForResult[1];
		ActivityController<SettingActivity> controller = openForResult(main, R.id.user_center_setting, SettingActivity.class, started);
		SettingActivity setting = controller.get();
		((Switch) setting.findViewById(R.id.setting_main_chat_remind)).setChecked(true);
		((Switch) setting.findViewById(R.id.setting_main_video_remind)).setChecked(false);
		setting.findViewById(R.id.setting_main_clean_chat).performClick();
		assertEquals("清空当前用户聊天记录成功！", ShadowToast.getTextOfLatestToast());
		File cached = new File(setting.getCacheDir(), "cached.png");
		assertTrue(cached.createNewFile());
		setting.findViewById(R.id.setting_main_clean_cache).performClick();
		assertFalse(cached.exists());
		setting.findViewById(R.id.setting_main_about).performClick();
		assertEquals(AboutUsActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

		setting.findViewById(R.id.setting_main_logout).performClick();
		// The switch values are checked only after pause and stop, so the settings must already be
		// written by then.
		controller.pause().stop();
		assertTrue(setting.isFinishing());
		// The default passed is the opposite of the expected value, so a missing key fails the
		// check.
		assertTrue(mApp.getSharedPreferences(SettingActivity.PREFERENCES_SETTING, 0).getBoolean(SettingActivity.KEY_CHAT_REMIND, false));
		assertFalse(mApp.getSharedPreferences(SettingActivity.PREFERENCES_SETTING, 0).getBoolean(SettingActivity.KEY_VIDEO_APPLY, true));
		assertNull(WoHaiApplication.getAccountInfo());
		assertNull(mApp.getSharedPreferences("account", 0).getString("account", null));
		assertNull(EMChatManager.getInstance().getCurrentUser());
		// Logging out must also tell the MQTT service to disconnect.
		assertTrue(shadowOf(mApp).getBroadcastIntents().stream().anyMatch(i -> MqttService.INTENT_ACTION_DISCONNECT.equals(i.getAction())));
		// The extra "logout" is what makes the user centre go back to the guest page once the
		// result is delivered.
		assertTrue(shadowOf(setting).getResultIntent().getBooleanExtra("logout", false));

		shadowOf(main).receiveResult(started[0].intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.user_center_no_login_lv).isShown());
		assertNull(main.findViewById(R.id.user_center_nick));
	}

	/**
	 * Writes the follow straight into the server data, with no UI step.
	 */
	private static void follow(JsonObject user, long aid) {
		JsonObject favor = new JsonObject();
		favor.addProperty("uid", uid(user));
		favor.addProperty("aid", aid);
		Backend.get().list("favors").add(favor);
	}

	private static boolean follows(JsonObject user, long aid) {
		for (JsonElement e : Backend.get().list("favors")) {
			if (e.getAsJsonObject().get("uid").getAsLong() == uid(user) && e.getAsJsonObject().get("aid").getAsLong() == aid) {
				return true;
			}
		}
		return false;
	}

	/** The list row of data position i (the list has a header row). */
	private static View row(ListView list, int i) {
		// getChildAt counts only laid-out children from the first visible one, so the header rows
		// are added and the scroll offset taken off. With one header and nothing scrolled, data
		// row 1 is child 2.
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	private static String rowNick(ListView list, int i) {
		return ((TextView) row(list, i).findViewById(R.id.subscriber_item_nick)).getText().toString();
	}

	/** Swipes a row from right to left, as a finger does. */
	private static void swipeLeft(ListView list, int i) {
		View row = row(list, i);
		// The swipe goes along the vertical middle of the row, from 80% to 20% of the list width
		// within 100 ms.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() * 0.8f, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, list.getWidth() * 0.5f, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, list.getWidth() * 0.2f, y, 0));
		// Running the queued main-thread work lets the row open its menu before the test looks for
		// it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static ListView loadedList(Activity screen, int rows) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.subscriber_activity_lv);
		// The adapter count holds the list's header and footer as well as the data, so 2 rows give
		// 4. Waiting for the last row's view as well means the rows are laid out, not just
		// counted.
		Waits.until("the rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 2 && row(list, rows - 1) != null);
		return list;
	}

	@Test
	public void followedAnchorsAreListedAndOpenTheRoom() throws Exception {
		JsonObject user = newUser(1);
		follow(user, 2002);
		follow(user, 2003);
		SubscriberActivity screen = open(logIn(user), R.id.user_center_subscriber, SubscriberActivity.class);
		ListView list = loadedList(screen, 2);
		// The anchor followed last is expected in the first row.
		assertEquals(Backend.get().find("anchors", "uid", "2003").get("nickname").getAsString(), rowNick(list, 0));
		assertEquals(Backend.get().find("anchors", "uid", "2002").get("nickname").getAsString(), rowNick(list, 1));
		// Positions given to performItemClick include the header rows.
		list.performItemClick(row(list, 1), list.getHeaderViewsCount() + 1, 0);
		IntentForResult room = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(RoomActivity.class.getName(), room.intent.getComponent().getClassName());
		assertEquals(2002, room.intent.getLongExtra("aid", -1));
	}

	@Test
	public void swipeDeleteUnfollows() throws Exception {
		JsonObject user = newUser(1);
		follow(user, 2002);
		follow(user, 2003);
		SubscriberActivity screen = open(logIn(user), R.id.user_center_subscriber, SubscriberActivity.class);
		ListView list = loadedList(screen, 2);
		swipeLeft(list, 1);
		// The swiped row is expected to hold its menu as the second child, with the delete button
		// first in it.
		TextView delete = (TextView) ((ViewGroup) ((ViewGroup) row(list, 1)).getChildAt(1)).getChildAt(0);
		assertEquals("删除", delete.getText().toString());
		delete.performClick();
		Waits.until("the toast", () -> ShadowToast.getLatestToast() != null);
		assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
		assertFalse(follows(user, 2002));
		assertTrue(follows(user, 2003));
		// One followed anchor is left, plus the header and footer.
		assertEquals(1 + 2, list.getAdapter().getCount());
	}

	@Test
	public void watchHistoryListsEnteredRoomsOnceWithoutSwipeMenu() throws Exception {
		JsonObject user = newUser(1);
		for (long aid : new long[] { 2001, 2004 }) {
			JsonObject view = new JsonObject();
			view.addProperty("uid", uid(user));
			view.addProperty("aid", aid);
			Backend.get().list("viewHistory").add(view);
		}
		follow(user, 2001);
		HistoryActivity screen = open(logIn(user), R.id.user_center_history, HistoryActivity.class);
		ListView list = loadedList(screen, 2);
		assertEquals(Backend.get().find("anchors", "uid", "2004").get("nickname").getAsString(), rowNick(list, 0));
		assertFalse(screen.findViewById(R.id.xlistview_footer_text).isShown());
		swipeLeft(list, 1);
		// The history rows have the same layout, but their menu holder is empty, so swiping shows
		// no delete.
		assertEquals(0, ((ViewGroup) ((ViewGroup) row(list, 1)).getChildAt(1)).getChildCount());
		// Swiping a history row must not unfollow.
		assertTrue(follows(user, 2001));
	}

	/**
	 * Adds a promotion record with the user as sid. Type 1 entries count on the anchor tab and
	 * type 0 entries on the user tab.
	 */
	private static JsonObject promoted(JsonObject user, int type, String nick, float income) {
		JsonObject o = new JsonObject();
		o.addProperty("sid", uid(user));
		o.addProperty("type", type);
		o.addProperty("nickName", nick);
		o.addProperty("regTime", 1700000000000L);
		o.addProperty("income", income);
		o.addProperty("succ_num", 2);
		o.addProperty("fail_num", 1);
		Backend.get().list("popularize").add(o);
		return o;
	}

	@Test
	public void myIncomeShowsTheTotals() throws Exception {
		JsonObject user = newUser(2);
		user.addProperty("privateLiveIncome", 100);
		promoted(user, 1, "主播甲", 50);
		promoted(user, 0, "用户乙", 12.5f);
		MyIncomeActivity screen = open(logIn(user), R.id.user_center_income, MyIncomeActivity.class);
		Waits.until("the income", () -> text(screen, R.id.my_income_main_total).length() > 0);
		// 100 private income + 50 from the anchor + 12.5 from the user = 162.5; the amount that
		// can be withdrawn is the same total.
		assertEquals("162.5", text(screen, R.id.my_income_main_total));
		assertEquals("100.0", text(screen, R.id.my_income_main_private));
		assertEquals("50.0", text(screen, R.id.my_income_main_anchor));
		assertEquals("12.5", text(screen, R.id.my_income_main_user));
		assertEquals("162.5", text(screen, R.id.my_income_main_withdraw_number));
	}

	@Test
	public void myPromotionShowsBothTabsWithTotalsAndCopiesTheInviteLink() throws Exception {
		JsonObject user = newUser(2);
		promoted(user, 1, "主播甲", 50);
		promoted(user, 1, "主播丙", 30);
		promoted(user, 0, "用户乙", 12.5f);
		PopularizeActivity screen = open(logIn(user), R.id.user_center_popular, PopularizeActivity.class);
		SlidingTabLayout tabs = (SlidingTabLayout) screen.findViewById(R.id.popularize_main_tab_group);
		// Two type 1 entries give "2" on the anchor tab and one type 0 entry gives "1" on the user
		// tab. Both are filled by the same load, so waiting on one tab is enough before reading
		// the other.
		Waits.until("the totals", () -> tabs.getTabTitleViewByPosition(1).getText().toString().equals("我推广的用户  1"));
		assertEquals("我推广的主播  2", tabs.getTabTitleViewByPosition(0).getText().toString());
		ListView anchors = (ListView) screen.findViewById(R.id.anchor_popularize_main_lv);
		TextView nick = (TextView) row(anchors, 0).findViewById(R.id.anchor_popularize_item_nick);
		// The entry added last is expected in the first row.
		assertEquals("主播丙", nick.getText().toString());
		screen.findViewById(R.id.anchor_popularize_main_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied invite link must end with the promoter's uid as sid.
		assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("sid=" + uid(user)));
	}
}
