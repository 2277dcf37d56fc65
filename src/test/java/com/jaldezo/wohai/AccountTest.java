package com.jaldezo.wohai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaldezo.wohai.activity.AccountActivity;
import com.jaldezo.wohai.activity.MainActivity;
import com.jaldezo.wohai.activity.SplashActivity;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.net.AccountNet;
import com.jaldezo.wohai.server.Backend;
import com.jaldezo.wohai.service.MqttService;
import com.jaldezo.wohai.utils.CacheUtils;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.PublicUtils;
import com.lidroid.xutils.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

@RunWith(AppTestRunner.class)
public class AccountTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	/** Robolectric never creates a bound service; as a device would, MqttService.onBind runs when the app binds. */
	@Before
	public void bindMqttServiceOnBind() {
		final Intent intent = new Intent(mApp, MqttService.class);
		final MqttService service = Robolectric.setupService(MqttService.class);
		shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.new MqttBinder() {
			@Override
			public MqttService getMqttService() {
				// onBind runs on every getMqttService call, not just the first.
				service.onBind(intent);
				return service;
			}
		});
	}

	@After
	public void logOut() {
		// Without this, the next test would start logged in, and its assertNull on the account
		// info would fail.
		CacheUtils.getInstance().cleanAccount();
	}

	/**
	 * Adds a user one uid above the highest stored one and returns the very object stored. The
	 * password is kept as its md5 hash, as the login compares it. With uid 42, userName is
	 * "13900000042". Names repeat every 10000 uids.
	 */
	private static JsonObject newUser(String password) {
		long uid = 0;
		for (JsonElement e : Backend.get().list("users")) {
			uid = Math.max(uid, e.getAsJsonObject().get("uid").getAsLong());
		}
		JsonObject user = new JsonObject();
		user.addProperty("uid", uid + 1);
		user.addProperty("userName", "1390000" + String.format("%04d", (uid + 1) % 10000));
		user.addProperty("userPassword", PublicUtils.md5(password));
		user.addProperty("nickName", "测试" + (uid + 1));
		user.addProperty("userType", 1);
		Backend.get().list("users").add(user);
		return user;
	}

	/**
	 * The me tab's content is only laid out after the main looper idles, so the no-login entry
	 * can't be tapped before that. Robolectric only records the started intent, so the account
	 * screen is built from it here.
	 */
	private static AccountActivity openAccount(MainActivity main) {
		main.findViewById(R.id.main_tab_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.user_center_no_login_lv).performClick();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Reads the first whitespace-separated token the backend stub holds for this phone. An
	 * IOException from the stub means no code yet; askCode's wait treats that as "not yet".
	 */
	private static String smsCode(String phone) throws Exception {
		try (InputStream in = new URL(Backend.BASE + "/stub/sms/" + phone).openStream()) {
			return new Scanner(in, "UTF-8").next();
		}
	}

	/**
	 * isShown also needs every ancestor to be visible, so a page whose container is hidden counts
	 * as not visible.
	 */
	private boolean visible(Activity activity, int id) {
		return activity.findViewById(id).isShown();
	}

	@Test
	public void loginFromMeTabLogsInConnectsMqttAndRemembersTheAccount() throws Exception {
		JsonObject user = newUser("secret1");
		String name = user.get("userName").getAsString();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AccountActivity account = openAccount(main);
		type(account, R.id.login_account, name);
		type(account, R.id.login_password, "secret1");
		account.findViewById(R.id.login_btn).performClick();
		// Login answers asynchronously, so the screen only finishes after the reply.
		Waits.until("the account screen closes", account::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
		long uid = user.get("uid").getAsLong();
		assertEquals(uid, WoHaiApplication.getAccountInfo().getUid());
		assertEquals(user.get("nickName").getAsString(), WoHaiApplication.getAccountInfo().getNickName());
		assertEquals("" + uid, EMChatManager.getInstance().getCurrentUser());
		SharedPreferences prefs = mApp.getSharedPreferences("account", 0);
		// The saved password is the md5 hash, not the typed text.
		assertEquals(PublicUtils.md5("secret1"), prefs.getString("password", null));
		// The MQTT connection starts after login and is seen only through its broadcast.
		Waits.until("the MQTT connection", () -> shadowOf(mApp).getBroadcastIntents().stream()
				.anyMatch(i -> MqttService.INTENT_CONNECT_COMPLETE.equals(i.getAction())));
		assertTrue(((WoHaiApplication) mApp).getmMqttService() != null);
		// A fresh account screen prefills the last logged-in account name.
		assertEquals(name, ((TextView) Robolectric.buildActivity(AccountActivity.class).setup().get().findViewById(R.id.login_account)).getText().toString());
	}

	@Test
	public void wrongPasswordShowsMismatchAndKeepsTheScreen() throws Exception {
		JsonObject user = newUser("secret1");
		AccountActivity account = openAccount(Robolectric.buildActivity(MainActivity.class).setup().get());
		type(account, R.id.login_account, user.get("userName").getAsString());
		type(account, R.id.login_password, "wrong");
		account.findViewById(R.id.login_btn).performClick();
		Waits.until("the toast", () -> ShadowToast.getLatestToast() != null);
		assertEquals("用户名密码不匹配", ShadowToast.getTextOfLatestToast());
		assertFalse(account.isFinishing());
		assertNull(WoHaiApplication.getAccountInfo());
	}

	/** The phone's SMS inbox: holds the one message the test delivers. */
	public static class SmsInbox extends ContentProvider {
		/**
		 * Static, so it outlives a test. query returns one row holding this body for any uri,
		 * projection or selection, even a null body.
		 */
		static String sBody;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The one column is named "body".
			MatrixCursor cursor = new MatrixCursor(new String[] { "body" });
			cursor.addRow(new Object[] { sBody });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Opens the register page from the login page's link, enters the phone and asks for a code. */
	private AccountActivity askCode(String phone) throws Exception {
		AccountActivity account = openAccount(Robolectric.buildActivity(MainActivity.class).setup().get());
		account.findViewById(R.id.not_register_show_register).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		type(account, R.id.phone_register_account, phone);
		type(account, R.id.phone_register_pwd_et, "secret2");
		account.findViewById(R.id.phone_register_get_validatecode).performClick();
		Waits.until("the SMS code", () -> {
			try {
				return smsCode(phone) != null;
			} catch (java.io.IOException e) {
				return false;
			}
		});
		return account;
	}

	@Test
	public void registerByPhoneFillsTheSmsCodeAndLogsIn() throws Exception {
		// The last four digits come from the clock, so a number registered in an earlier run is
		// unlikely to recur. An example is "13800001234".
		String phone = "1380000" + String.format("%04d", (System.nanoTime() / 1000) % 10000);
		AccountActivity account = askCode(phone);
		// After two seconds the get-code button shows its countdown label.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertTrue(((Button) account.findViewById(R.id.phone_register_get_validatecode)).getText().toString().endsWith("秒后重新获取"));
		// The provider is registered only after the code was requested. The app learns of the SMS
		// through the change notification below, not by polling.
		Robolectric.setupContentProvider(SmsInbox.class, "sms");
		// The code sits inside a sentence, so the app has to pick it out of the text.
		SmsInbox.sBody = "【我嗨】您的验证码是" + smsCode(phone) + "，请勿泄露。";
		mApp.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		Waits.until("the code filled in", () -> ((TextView) account.findViewById(R.id.phone_register_valicode_et)).length() > 0);
		account.findViewById(R.id.phone_register_button).performClick();
		Waits.until("the account screen closes", account::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
		JsonObject user = Backend.get().find("users", "userName", phone);
		assertEquals(PublicUtils.md5("secret2"), user.get("userPassword").getAsString());
		assertEquals(user.get("uid").getAsLong(), WoHaiApplication.getAccountInfo().getUid());
		assertEquals(phone, mApp.getSharedPreferences("account", 0).getString("account", null));
	}

	@Test
	public void usedPhoneNumberIsRefused() throws Exception {
		String phone = newUser("secret1").get("userName").getAsString();
		AccountActivity account = askCode(phone);
		type(account, R.id.phone_register_valicode_et, smsCode(phone));
		account.findViewById(R.id.phone_register_button).performClick();
		Waits.until("the toast", () -> ShadowToast.getLatestToast() != null);
		assertEquals("操作失败 code:409 msg:该手机号已注册", ShadowToast.getTextOfLatestToast());
		assertFalse(account.isFinishing());
	}

	@Test
	public void wrongCodeIsRefused() throws Exception {
		String phone = "1370000" + String.format("%04d", (System.nanoTime() / 1000) % 10000);
		AccountActivity account = askCode(phone);
		// This always differs from the real code, even if the real code is itself "000000".
		type(account, R.id.phone_register_valicode_et, smsCode(phone).equals("000000") ? "111111" : "000000");
		account.findViewById(R.id.phone_register_button).performClick();
		Waits.until("the toast", () -> ShadowToast.getLatestToast() != null);
		assertEquals("操作失败 code:400 msg:验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(Backend.get().find("users", "userName", phone));
	}

	@Test
	public void thirdPartyButtonsAreRefusedAndStayLoggedOut() throws Exception {
		AccountActivity account = openAccount(Robolectric.buildActivity(MainActivity.class).setup().get());
		account.findViewById(R.id.account_tencent_qq).performClick();
		account.findViewById(R.id.account_weibo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());
		account.findViewById(R.id.account_weixin).performClick();
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
		assertFalse(account.isFinishing());
		assertNull(WoHaiApplication.getAccountInfo());
	}

	/**
	 * The account and password are stored before SplashActivity is built, so its start-up reads
	 * them. The one-element array lets the lambda hand the started intent out, since a lambda can
	 * only capture effectively final locals.
	 */
	private Intent startSplashWithSaved(String account, String password) throws Exception {
		mApp.getSharedPreferences("account", 0).edit().putString("account", account).putString("password", password).commit();
		Robolectric.buildActivity(SplashActivity.class).setup();
		final Intent[] next = { null };
		Waits.until("the main screen", () -> (next[0] = shadowOf(mApp).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	@Test
	public void autoLoginAtStartWithSavedAccount() throws Exception {
		JsonObject user = newUser("secret1");
		startSplashWithSaved(user.get("userName").getAsString(), PublicUtils.md5("secret1"));
		assertEquals(user.get("uid").getAsLong(), WoHaiApplication.getAccountInfo().getUid());
	}

	@Test
	public void autoLoginWithRefusedPasswordStillReachesMainLoggedOut() throws Exception {
		JsonObject user = newUser("secret1");
		// A refused saved password must not stop the app from reaching the main screen.
		startSplashWithSaved(user.get("userName").getAsString(), PublicUtils.md5("changed"));
		assertNull(WoHaiApplication.getAccountInfo());
	}

	@Test
	public void expiredSessionShowsTimeoutDialogThatOpensLogin() throws Exception {
		JsonObject user = newUser("secret1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, startSplashWithSaved(
				user.get("userName").getAsString(), PublicUtils.md5("secret1"))).setup().get();
		// Dropping the cookies ends the session, so the next user-info request comes back as
		// expired.
		HttpUtils.COOKIES.getCookieStore().removeAll();
		AccountNet.getUserInfo(main, PublicUtils.getGson(), Constants.ACCOUNT_GET_USER_INFO + user.get("uid").getAsLong(), null);
		Waits.until("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录已超时，请重新登录。", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AccountActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginAndRegisterPagesSwitchWithTheirTitleBar() throws Exception {
		AccountActivity account = openAccount(Robolectric.buildActivity(MainActivity.class).setup().get());
		TextView title = (TextView) account.findViewById(R.id.title_bar_title);
		assertTrue(visible(account, R.id.login_btn));
		assertFalse(visible(account, R.id.phone_register_button));
		assertEquals(View.INVISIBLE, title.getVisibility());
		account.findViewById(R.id.not_register_show_register).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(visible(account, R.id.phone_register_button));
		assertFalse(visible(account, R.id.login_btn));
		assertTrue(title.isShown());
		assertEquals("手机注册", title.getText().toString());
		account.findViewById(R.id.phone_register_account_login_tv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(visible(account, R.id.login_btn));
		assertEquals(View.INVISIBLE, title.getVisibility());
		// Opened straight on the register page (the room's showRegister extra): the register title bar.
		Intent intent = new Intent(mApp, AccountActivity.class).putExtra(AccountActivity.KEY_REGISTER, true);
		AccountActivity register = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
		assertTrue(visible(register, R.id.phone_register_button));
		assertTrue(register.findViewById(R.id.title_bar_title).isShown());
	}
}
