package com.jaldezo.wohai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaldezo.wohai.activity.AccountActivity;
import com.jaldezo.wohai.activity.MainActivity;
import com.jaldezo.wohai.activity.treasure.TreasureListDetailActivity;
import com.jaldezo.wohai.activity.treasure.TreasureLogActivity;
import com.jaldezo.wohai.fragment.treasure.TreasureLogMainFragment;
import com.jaldezo.wohai.fragment.treasure.TreasureMainFragment;
import com.jaldezo.wohai.server.Backend;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.service.MqttService;
import com.jaldezo.wohai.utils.CacheUtils;
import com.library.yang.eliyet.eliyetyanglibrary.widget.SlidingTabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(AppTestRunner.class)
public class TreasureTest {

	/**
	 * Post-increment, so the first user gets the seed itself. Millis ending in 12345 give 8800000
	 * + 123450 = 8923450.
	 */
	private static long sNextUid = 8800000 + (System.currentTimeMillis() % 100000) * 10;

	/**
	 * Each test logs in for itself; none inherits an account.
	 */
	@After
	public void logOut() {
		CacheUtils.getInstance().cleanAccount();
	}

	private static JsonObject newUser(long coins, long points) {
		long uid = sNextUid++;
		JsonObject user = new JsonObject();
		user.addProperty("uid", uid);
		user.addProperty("userName", "treasure" + uid);
		user.addProperty("nickName", "夺宝" + uid);
		user.addProperty("avatarUrl", Backend.BASE + "/img/avatar_" + uid + ".png");
		user.addProperty("userType", 1);
		user.addProperty("haiCoin", coins);
		user.addProperty("gawblePointNumber", points);
		Backend.get().list("users").add(user);
		return user;
	}

	/** What a login leaves behind (AccountNet: the account answer cached). */
	private static void logIn(JsonObject user) {
		CacheUtils.getInstance().saveAccount(user.toString(), RuntimeEnvironment.getApplication());
	}

	private static JsonObject goods(int gid) {
		// The server looks up goods by gid as a string.
		return Backend.get().find("treasureGoods", "gid", "" + gid);
	}

	private static long period(int gid) {
		return goods(gid).get("currentPeriod").getAsLong();
	}

	/** Person-times sold in a period, all buyers (uid 0) or one. */
	private static int bought(int gid, long period, long uid) {
		int n = 0;
		// Server threads change these lists while holding the Backend lock, so they are read under
		// the same lock.
		synchronized (Backend.get()) {
			for (JsonElement e : Backend.get().list("treasureRecords")) {
				JsonObject r = e.getAsJsonObject();
				if (r.get("gid").getAsInt() == gid && r.get("period").getAsLong() == period
						&& (uid == 0 || r.get("uid").getAsLong() == uid)) {
					n += r.get("buyNumbers").getAsInt();
				}
			}
		}
		return n;
	}

	private static JsonObject award(int gid, long period) {
		// Returns the first award of that goods and period, or null while none is drawn.
		for (JsonElement e : Backend.get().list("treasureAwards")) {
			JsonObject a = e.getAsJsonObject();
			if (a.get("gid").getAsInt() == gid && a.get("period").getAsLong() == period) {
				return a;
			}
		}
		return null;
	}

	private static long uid(JsonObject user) {
		return user.get("uid").getAsLong();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The shown view with this id in the top-most window that has one (screens, dialogs, popups). */
	private static View window(int id) {
		// Windows are added in order, so searching from the end finds the top-most one first.
		// isShown skips dismissed or hidden views.
		List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = roots.get(i).findViewById(id);
			if (v != null && v.isShown()) {
				return v;
			}
		}
		return null;
	}

	/** Row i of a list as its adapter draws it (the header row not counted). */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/** The row of my log that shows this period, or null while it is not listed. */
	private static View logRow(ListView list, long period) {
		// The guard makes this return null, not throw, while the page or its adapter is not there
		// yet. Header and footer rows are not counted.
		for (int i = 0; list != null && list.getAdapter() != null
				&& i < list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
			View row = row(list, i);
			if (text(row, R.id.treasure_log_item_number).equals("(第" + period + "期)")) {
				return row;
			}
		}
		return null;
	}

	private static ListView pageList(FragmentActivity activity, int pager, int page, int list) {
		// This is the tag FragmentPagerAdapter gives its pages. It returns null until the page is
		// created and has a view.
		Fragment f = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + page);
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(list);
	}

	private static TextView tab(Activity activity, int tabs, int i) {
		return ((SlidingTabLayout) activity.findViewById(tabs)).getTabTitleViewByPosition(i);
	}

	private static MainActivity openTreasureTab() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_treasure).performClick();
		Waits.until("the goods", () -> main.findViewById(R.id.treasure_list_main_t_name3) != null
				&& text(main, R.id.treasure_list_main_t_name3).length() > 0);
		return main;
	}

	/** Taps a goods slot and waits for the join popup. */
	private static void openSlot(MainActivity main, int slot) throws Exception {
		// Slots are numbered 1 to 3.
		int[] ids = { R.id.treasure_list_group1, R.id.treasure_list_group2, R.id.treasure_list_group3 };
		main.findViewById(ids[slot - 1]).performClick();
		Waits.until("the join popup", () -> window(R.id.snatch_btn) != null);
	}

	/** Another user's phone joins periods from the current one (the stand-in's join endpoint). */
	private static void joinElsewhere(JsonObject user, int gid, int trips, int periods) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.service.example:8022/gawble/goods/" + gid + "/user/"
				+ uid(user)).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			// One purchase of `trips` person-times in each of `periods` periods, starting at the
			// current one, paid with coins only.
			out.write(("trips=" + trips + "&period=" + period(gid) + "&periods=" + periods + "&point=0").getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
	}

	/** The MQTT service that the main screen (guest) or the login bound, subscribed to the system notifications. */
	private static void awaitMqtt() throws Exception {
		// A guest's service is bound by the main screen; a logged-in user's must be bound here.
		if (WoHaiApplication.getAccountInfo() != null) {
			WoHaiApplication.mInstance.bindService();
		}
		Waits.until("the chat service", () -> WoHaiApplication.mInstance.getmMqttService() != null);
		final AtomicBoolean subscribed = new AtomicBoolean();
		// The subscription must be in place before a draw, or the win announcement is missed.
		// onFail leaves the flag unset, and the wait times out.
		WoHaiApplication.mInstance.getmMqttService().subscribe(MqttService.SYSTEM_NOTIFICATION, 0, new MqttService.IMqttSubscriberListener() {
			@Override
			public void onSuccess() {
				subscribed.set(true);
			}

			@Override
			public void onFail(int whyCode) {
			}
		});
		Waits.until("the MQTT subscription", subscribed::get);
	}

	@Test
	public void treasureTabShowsTheListAndTheLogAfterAGuestLogsIn() throws Exception {
		MainActivity main = openTreasureTab();
		main.findViewById(R.id.treasure_main_tab_log).performClick();
		// A guest's tap on the log tab asks for a login, and the list stays shown.
		Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(AccountActivity.class.getName(), login.getComponent().getClassName());
		Fragment list = main.getSupportFragmentManager().findFragmentByTag(TreasureMainFragment.TAG_LIST);
		assertTrue(list.isVisible());

		logIn(newUser(0, 0));
		// The login screen's OK result, with the account now cached, is what switches to the log.
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent());
		Waits.until("the log", () -> {
			Fragment log = main.getSupportFragmentManager().findFragmentByTag(TreasureMainFragment.TAG_LOG);
			return log instanceof TreasureLogMainFragment && log.isVisible();
		});
		assertFalse(list.isVisible());
		assertEquals("中奖记录", tab(main, R.id.treasure_log_main_tab_group, 3).getText().toString());
	}

	@Test
	public void listShowsGoodsAndRecentWinnersAndRefreshes() throws Exception {
		MainActivity main = openTreasureTab();
		JsonObject phone = goods(1);
		long period = period(1);
		assertEquals(phone.get("goodsName").getAsString(), text(main, R.id.treasure_list_main_t_name1));
		assertEquals("第" + period + "期", text(main, R.id.treasure_list_main_number1));
		// Goods 1 needs 100 person-times, so the percentage equals the count sold: 37 sold shows
		// "37%".
		assertEquals("总需100", text(main, R.id.treasure_list_main_pt_total_1));
		assertEquals(bought(1, period, 0) + "%", text(main, R.id.treasure_list_main_p_percent1));
		JsonObject latest = null;
		// The award listed last is the one expected in the first winner line.
		for (JsonElement e : Backend.get().list("treasureAwards")) {
			latest = e.getAsJsonObject();
		}
		String winner = Backend.get().find("users", "uid", latest.get("uid").getAsString()).get("nickName").getAsString();
		Waits.until("the winners", () -> text(main, R.id.treasure_list_main_nick1).equals(winner));

		joinElsewhere(newUser(1000, 0), 1, 1, 1);
		main.findViewById(R.id.treasure_list_title_refresh).performClick();
		Waits.until("the refreshed slot", () -> text(main, R.id.treasure_list_main_p_percent1).equals(bought(1, period, 0) + "%"));
		assertEquals("剩余" + (100 - bought(1, period, 0)), text(main, R.id.treasure_list_main_pt_less_1));

		main.findViewById(R.id.treasure_list_title_huode).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		window(R.id.treasure_help_close).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(window(R.id.treasure_help_close));
	}

	@Test
	public void joiningAPeriodTakesCoinsAndUpdatesTheSlot() throws Exception {
		JsonObject user = newUser(5000, 0);
		logIn(user);
		MainActivity main = openTreasureTab();
		long period = period(2);
		openSlot(main, 2);
		assertEquals(View.VISIBLE, main.findViewById(R.id.treasure_list_progress_top2).getVisibility());
		window(R.id.ticket_num_add_2).performClick();
		// One tap raises the trips to 2, at 1000 coins each: 2000.
		assertEquals("2000", text(window(R.id.snatch_btn).getRootView(), R.id.treasure_money));
		window(R.id.snatch_btn).performClick();
		Waits.until("the joined slot", () -> bought(2, period, uid(user)) == 2
				&& text(main, R.id.treasure_list_main_pt_less_2).equals("剩余" + (200 - bought(2, period, 0))));
		// The server changes this same user object, so the balance is read from it: 5000 − 2000 =
		// 3000.
		assertEquals(3000, user.get("haiCoin").getAsLong());
		// Goods 2 needs 200, so the figure is integer-divided: 51 sold shows 25%.
		assertEquals(bought(2, period, 0) * 100 / 200 + "%", text(main, R.id.treasure_list_main_p_percent2));
		Dialog success = ShadowDialog.getLatestDialog();
		assertTrue(success.isShowing());
		assertNull(window(R.id.snatch_btn));
		// The success dialog closes itself within a second of clock time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(success.isShowing());
	}

	@Test
	public void aGuestTappingAGoodsIsSentToLogIn() throws Exception {
		MainActivity main = openTreasureTab();
		main.findViewById(R.id.treasure_list_group1).performClick();
		assertEquals(AccountActivity.class.getName(),
				shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertNull(window(R.id.snatch_btn));
	}

	@Test
	public void notEnoughCoinsIsRefused() throws Exception {
		// 500 coins is less than the 1000 that one person-time costs.
		JsonObject user = newUser(500, 0);
		logIn(user);
		MainActivity main = openTreasureTab();
		openSlot(main, 2);
		window(R.id.snatch_btn).performClick();
		Waits.until("the refusal", () -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().contains("海币不足"));
		assertEquals(500, user.get("haiCoin").getAsLong());
		assertEquals(0, bought(2, period(2), uid(user)));
	}

	@Test
	public void pointsPayInsteadOfCoins() throws Exception {
		JsonObject user = newUser(0, 1500);
		logIn(user);
		MainActivity main = openTreasureTab();
		long period = period(2);
		openSlot(main, 2);
		View popup = window(R.id.snatch_btn).getRootView();
		assertEquals("1500", text(popup, R.id.treasure_integral));
		((CheckBox) popup.findViewById(R.id.treasure_checkbox)).setChecked(true);
		((EditText) popup.findViewById(R.id.snatch_Edit)).setText("2000");
		// The entered points are capped at the points held: 2000 becomes 1500.
		assertEquals("1500", ((EditText) popup.findViewById(R.id.snatch_Edit)).getText().toString());
		((EditText) popup.findViewById(R.id.snatch_Edit)).setText("1000");
		popup.findViewById(R.id.snatch_btn).performClick();
		Waits.until("the join", () -> bought(2, period, uid(user)) == 1);
		// 1000 points pay one person-time, leaving 1500 − 1000 = 500 points and no coins taken.
		assertEquals(500, user.get("gawblePointNumber").getAsLong());
		assertEquals(0, user.get("haiCoin").getAsLong());
	}

	@Test
	public void popupRowsOpenThisPeriodsEntriesAndPastResults() throws Exception {
		logIn(newUser(0, 0));
		MainActivity main = openTreasureTab();
		openSlot(main, 1);
		window(R.id.participation_period).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(TreasureListDetailActivity.class.getName(), intent.getComponent().getClassName());
		TreasureListDetailActivity details = Robolectric.buildActivity(TreasureListDetailActivity.class, intent).setup().get();
		Waits.until("this period's entries", () -> {
			ListView list = pageList(details, R.id.treasure_list_main_vg, 0, R.id.treasure_list_sub_lv);
			// More than two items means at least one row besides the header and footer.
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 2;
		});
		JsonObject newest = null;
		// The record listed last is expected as the first row.
		for (JsonElement e : Backend.get().list("treasureRecords")) {
			JsonObject r = e.getAsJsonObject();
			if (r.get("gid").getAsInt() == 1 && r.get("period").getAsLong() == period(1)) {
				newest = r;
			}
		}
		View entry = row(pageList(details, R.id.treasure_list_main_vg, 0, R.id.treasure_list_sub_lv), 0);
		assertEquals(Backend.get().find("users", "uid", newest.get("uid").getAsString()).get("nickName").getAsString(),
				text(entry, R.id.treasure_list_new_main_nick));
		assertEquals(newest.get("buyNumbers").getAsInt() + "人次", text(entry, R.id.treasure_list_new_main_num));

		tab(details, R.id.treasure_list_main_tab_group, 1).performClick();
		Waits.until("the past results", () -> {
			ListView list = pageList(details, R.id.treasure_list_main_vg, 1, R.id.treasure_list_sub_lv);
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 2;
		});
		// The first past result is the previous period's award.
		JsonObject past = award(1, period(1) - 1);
		View result = row(pageList(details, R.id.treasure_list_main_vg, 1, R.id.treasure_list_sub_lv), 0);
		assertEquals("第" + past.get("period").getAsLong() + "期", text(result, R.id.treasure_list_old_periods));
		assertEquals(past.get("luckyNumber").getAsString(), text(result, R.id.treasure_list_old_number));
	}

	@Test
	public void myLogShowsMyCodesAndAddsMore() throws Exception {
		JsonObject user = newUser(5000, 0);
		logIn(user);
		MainActivity main = openTreasureTab();
		long period = period(2);
		openSlot(main, 2);
		window(R.id.snatch_btn).performClick();
		Waits.until("the join", () -> bought(2, period, uid(user)) == 1);

		main.findViewById(R.id.treasure_main_tab_log).performClick();
		Waits.until("my log", () -> {
			ListView list = pageList(main, R.id.treasure_log_main_vg, 0, R.id.treasure_log_sub_lv);
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 2;
		});
		ListView all = pageList(main, R.id.treasure_log_main_vg, 0, R.id.treasure_log_sub_lv);
		View mine = row(all, 0);
		assertEquals("平板电脑", text(mine, R.id.treasure_log_item_treasure_name));
		assertEquals("我已参与1人次", text(mine, R.id.treasure_log_item_current_part_in));

		mine.findViewById(R.id.treasure_log_item_my_code).performClick();
		// The progress dialog shown while the codes load is an AlertDialog too.
		Waits.until("my codes", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		JsonObject record = null;
		for (JsonElement e : Backend.get().list("treasureRecords")) {
			if (e.getAsJsonObject().get("uid").getAsLong() == uid(user)) {
				record = e.getAsJsonObject();
			}
		}
		CharSequence[] codes = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		// One person-time gives one code, equal to the record's firstNumber.
		assertEquals(1, codes.length);
		assertEquals(record.get("firstNumber").getAsString(), codes[0].toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		mine.findViewById(R.id.treasure_log_item_add_to).performClick();
		window(R.id.snatch_btn).performClick();
		Waits.until("the added join", () -> bought(2, period, uid(user)) == 2);
		// The log's add button joins with the default one person-time: 5000 − 1000 − 1000 = 3000.
		assertEquals(3000, user.get("haiCoin").getAsLong());
	}

	@Test
	public void addingFromMyLogToAPeriodBoughtAheadCountsTheNewEntries() throws Exception {
		JsonObject user = newUser(10000, 0);
		logIn(user);
		MainActivity main = openTreasureTab();
		long ahead = period(2) + 1;
		openSlot(main, 2);
		// The first button raises the periods and the second the trips: 2 periods × 2 = 4
		// person-times, 4000 coins.
		window(R.id.ticket_num_add_1).performClick();
		window(R.id.ticket_num_add_2).performClick();
		window(R.id.snatch_btn).performClick();
		Waits.until("the join of two periods", () -> bought(2, ahead, uid(user)) == 2);

		main.findViewById(R.id.treasure_main_tab_log).performClick();
		Waits.until("the period bought ahead in my log",
				() -> logRow(pageList(main, R.id.treasure_log_main_vg, 0, R.id.treasure_log_sub_lv), ahead) != null);
		logRow(pageList(main, R.id.treasure_log_main_vg, 0, R.id.treasure_log_sub_lv), ahead)
				.findViewById(R.id.treasure_log_item_add_to).performClick();
		window(R.id.snatch_btn).performClick();
		Waits.until("the added join", () -> bought(2, ahead, uid(user)) == 3);
		// 10000 − 4000 − 1000 = 5000.
		assertEquals(5000, user.get("haiCoin").getAsLong());

		// A fresh log screen reloads from the server, so it shows the total of 2 + 1 = 3.
		TreasureLogActivity log = Robolectric.buildActivity(TreasureLogActivity.class).setup().get();
		Waits.until("my log again", () -> logRow(pageList(log, R.id.treasure_log_main_vg, 0, R.id.treasure_log_sub_lv), ahead) != null);
		assertEquals("我已参与3人次", text(logRow(pageList(log, R.id.treasure_log_main_vg, 0, R.id.treasure_log_sub_lv), ahead),
				R.id.treasure_log_item_current_part_in));
	}

	@Test
	public void sellingOutAPeriodDrawsMeAsWinnerAndAnnouncesIt() throws Exception {
		JsonObject user = newUser(20000, 0);
		logIn(user);
		MainActivity main = openTreasureTab();
		awaitMqtt();
		long period = period(3);
		// Goods 3 needs 10. Buying what remains sells the period out, e.g. 7 sold gives remain 3.
		// The period must not already be sold out: at remain 0 the loop is skipped and one
		// person-time is still bought.
		int remain = 10 - bought(3, period, 0);
		openSlot(main, 3);
		// Trips start at 1, so remain − 1 taps make them equal to remain.
		for (int i = 1; i < remain; i++) {
			window(R.id.ticket_num_add_2).performClick();
		}
		window(R.id.snatch_btn).performClick();
		Waits.until("the win announcement", () -> window(R.id.treasure_win_layout_see) != null);
		JsonObject award = award(3, period);
		assertEquals(uid(user), award.get("uid").getAsLong());
		Waits.until("the next period", () -> text(main, R.id.treasure_list_main_number3).equals("第" + (period + 1) + "期"));
		assertEquals("0%", text(main, R.id.treasure_list_main_p_percent3));

		window(R.id.treasure_win_layout_see).performClick();
		Intent see = shadowOf(main).getNextStartedActivity();
		assertEquals(TreasureLogActivity.class.getName(), see.getComponent().getClassName());
		TreasureLogActivity log = Robolectric.buildActivity(TreasureLogActivity.class, see).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		tab(log, R.id.treasure_log_main_tab_group, 3).performClick();
		Waits.until("my wins", () -> {
			ListView list = pageList(log, R.id.treasure_log_main_vg, 3, R.id.treasure_log_sub_lv);
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 2;
		});
		View won = row(pageList(log, R.id.treasure_log_main_vg, 3, R.id.treasure_log_sub_lv), 0);
		assertEquals("获奖者：" + user.get("nickName").getAsString(), text(won, R.id.treasure_log_item_winner));
		assertEquals("幸运号码：" + award.get("luckyNumber").getAsInt(), text(won, R.id.treasure_log_item_lucky_code));
	}

	@Test
	public void theLogScreenTurnedKeepsOneLog() throws Exception {
		logIn(newUser(0, 0));
		ActivityController<TreasureLogActivity> log = Robolectric.buildActivity(TreasureLogActivity.class).setup();
		// The screen is turned once the two pages it shows have their logs.
		Waits.until("my log", () -> logShown(log.get(), 0) && logShown(log.get(), 1));
		log.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// After the screen is recreated, the content holds a single log, not one per creation.
		assertEquals(1, ((ViewGroup) log.get().findViewById(R.id.treasure_log_content)).getChildCount());
	}

	private static boolean logShown(TreasureLogActivity log, int page) {
		ListView list = pageList(log, R.id.treasure_log_main_vg, page, R.id.treasure_log_sub_lv);
		return list != null && list.getAdapter() != null;
	}

	private static int rows(ListView list) {
		return list == null || list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Taps "查看更多" until the list shows all n rows; load-more is then off. */
	private static void loadAll(ListView list, int n) throws Exception {
		// Each tap must add rows. If the server has fewer than n, the wait times out.
		while (rows(list) < n) {
			int shown = rows(list);
			list.findViewById(R.id.xlistview_footer_text).performClick();
			Waits.until("the next page", () -> rows(list) > shown);
		}
		// Once every row is shown, the load-more footer is hidden.
		assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_text).getVisibility());
	}

	/** A details page (type 1 this period's entries, 2 past results) once its first page is shown. */
	private static ListView details(int gid, int type) throws Exception {
		Intent intent = new Intent().putExtra("gid", (long) gid).putExtra("period", period(gid)).putExtra("type", type);
		TreasureListDetailActivity details = Robolectric.buildActivity(TreasureListDetailActivity.class, intent).setup().get();
		// The first page holds 10 rows, so the list must have at least 10.
		Waits.until("the first page", () -> rows(pageList(details, R.id.treasure_list_main_vg, type - 1, R.id.treasure_list_sub_lv)) == 10);
		return pageList(details, R.id.treasure_list_main_vg, type - 1, R.id.treasure_list_sub_lv);
	}

	/** The last element of a section with this gid. */
	private static JsonObject newest(String section, int gid) {
		JsonObject last = null;
		for (JsonElement e : Backend.get().list(section)) {
			last = e.getAsJsonObject().get("gid").getAsInt() == gid ? e.getAsJsonObject() : last;
		}
		return last;
	}

	@Test
	public void slotsOpenOnlyTheGoodsTheyShow() throws Exception {
		logIn(newUser(0, 0));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// While the lock is held the server cannot answer the goods request. The slot tap
		// therefore happens before any goods are shown, and it must open nothing.
		synchronized (Backend.get()) {
			// The goods list cannot be answered yet.
			main.findViewById(R.id.main_tab_treasure).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			main.findViewById(R.id.treasure_list_group1).performClick();
		}
		Waits.until("the goods", () -> text(main, R.id.treasure_list_main_t_name3).length() > 0);
		assertNull(window(R.id.snatch_btn));

		// A refresh that brings back only two goods leaves the three slots as they were.
		JsonElement third;
		synchronized (Backend.get()) {
			third = Backend.get().list("treasureGoods").remove(2);
		}
		try {
			main.findViewById(R.id.treasure_list_title_refresh).performClick();
			long asked = System.currentTimeMillis();
			// Nothing on screen changes when two goods come back, so one second is waited instead.
			Waits.until("the shorter list", () -> System.currentTimeMillis() > asked + 1000);
			openSlot(main, 3);
		} finally {
			// The removed goods is put back even when the test fails, so later tests see three
			// goods.
			synchronized (Backend.get()) {
				Backend.get().list("treasureGoods").add(third);
			}
		}
		// Slot 3 keeps the goods it showed before the shorter answer.
		assertEquals(third.getAsJsonObject().get("goodsName").getAsString(), text(main, R.id.treasure_list_main_t_name3));
	}

	@Test
	public void detailsLoadEveryPageAndTimesShowTheAfternoon() throws Exception {
		JsonObject user = newUser(200000, 0);
		// Eleven rounds give goods 2 at least 11 entries this period and goods 3 eleven sold-out
		// periods, so both lists need more than one page of 10.
		for (int i = 0; i < 11; i++) {
			joinElsewhere(user, 2, 1, 1);
			joinElsewhere(user, 3, 10 - bought(3, period(3), 0), 1);
		}
		Calendar afternoon = Calendar.getInstance();
		// A 24-hour time (15:04) shows whether the app formats hours on a 24-hour clock.
		afternoon.set(Calendar.HOUR_OF_DAY, 15);
		afternoon.set(Calendar.MINUTE, 4);
		int entries = 0;
		int results = 0;
		synchronized (Backend.get()) {
			newest("treasureRecords", 2).addProperty("createTime", "" + afternoon.getTimeInMillis());
			newest("treasureAwards", 3).addProperty("awardTime", "" + afternoon.getTimeInMillis());
			for (JsonElement e : Backend.get().list("treasureRecords")) {
				entries += e.getAsJsonObject().get("gid").getAsInt() == 2 && e.getAsJsonObject().get("period").getAsLong() == period(2) ? 1 : 0;
			}
			for (JsonElement e : Backend.get().list("treasureAwards")) {
				results += e.getAsJsonObject().get("gid").getAsInt() == 3 ? 1 : 0;
			}
		}
		ListView current = details(2, 1);
		// The newest entry, now stamped at 15:04, is listed first.
		assertTrue(text(row(current, 0), R.id.treasure_list_new_main_time).contains(" 15:04:"));
		loadAll(current, entries);
		ListView past = details(3, 2);
		assertTrue(text(row(past, 0), R.id.treasure_list_old_main_time).contains(" 15:04:"));
		loadAll(past, results);

		logIn(user);
		MainActivity main = openTreasureTab();
		Waits.until("the winners", () -> text(main, R.id.treasure_list_main_time1).contains(" 15:04:"));
		TreasureLogActivity log = Robolectric.buildActivity(TreasureLogActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		tab(log, R.id.treasure_log_main_tab_group, 3).performClick();
		Waits.until("my wins", () -> rows(pageList(log, R.id.treasure_log_main_vg, 3, R.id.treasure_log_sub_lv)) > 0);
		assertTrue(text(row(pageList(log, R.id.treasure_log_main_vg, 3, R.id.treasure_log_sub_lv), 0),
				R.id.treasure_log_item_done_time).contains(" 15:04:"));
	}

	@Test
	public void myLogLoadsAgainThePageThatFailedStopsAtTheLastAndAddsToTheRowTapped() throws Exception {
		JsonObject user = newUser(13000, 0);
		logIn(user);
		long first = period(2);
		// One person-time in each of 11 periods gives 11 log rows, first to first + 10: one full
		// page of 10 and one row more.
		joinElsewhere(user, 2, 1, 11);
		TreasureLogActivity log = Robolectric.buildActivity(TreasureLogActivity.class).setup().get();
		Waits.until("my log", () -> rows(pageList(log, R.id.treasure_log_main_vg, 0, R.id.treasure_log_sub_lv)) == 10);
		ListView list = pageList(log, R.id.treasure_log_main_vg, 0, R.id.treasure_log_sub_lv);
		TextView more = (TextView) list.findViewById(R.id.xlistview_footer_text);
		// The server fails on the second page once.
		JsonObject tablet = goods(2);
		// Without "numbers" on goods 2 the server fails the next page. The footer must go back to
		// its load-more text.
		synchronized (Backend.get()) {
			tablet.remove("numbers");
		}
		try {
			more.performClick();
			Waits.until("the failed page", () -> more.getText().toString().equals("查看更多"));
		} finally {
			synchronized (Backend.get()) {
				// Put back to goods 2's total of 200 even if the wait fails.
				tablet.addProperty("numbers", 200);
			}
		}
		loadAll(list, 11);

		row(list, 0).findViewById(R.id.treasure_log_item_add_to).performClick();
		window(R.id.snatch_btn).performClick();
		// Row 0 is the newest period, first + 10, and row 1 the one before it.
		Waits.until("the join from the newest row", () -> bought(2, first + 10, uid(user)) == 2);
		row(list, 1).findViewById(R.id.treasure_log_item_add_to).performClick();
		window(R.id.snatch_btn).performClick();
		Waits.until("the join from the next row", () -> bought(2, first + 9, uid(user)) == 2);
		// The second add went to row 1's period, not again to row 0's.
		assertEquals(2, bought(2, first + 10, uid(user)));
	}
}
