package com.jaldezo.wohai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jaldezo.wohai.activity.AccountActivity;
import com.jaldezo.wohai.activity.RechargeActivity;
import com.jaldezo.wohai.activity.SplashActivity;
import com.jaldezo.wohai.activity.room.RoomActivity;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.fragment.ChatListFragment;
import com.jaldezo.wohai.model.Present;
import com.jaldezo.wohai.server.Backend;
import com.jaldezo.wohai.utils.CacheUtils;
import com.jaldezo.wohai.utils.PublicUtils;
import com.lidroid.xutils.DbUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The live room's gifts, reward, gift boxes, cheat sessions, audience list, voice input and login prompt. */
@RunWith(AppTestRunner.class)
public class RoomGiftTest {
	/**
	 * Each test adds users to the shared server list and none are removed, so uids must never
	 * repeat. The time seed moves each run's start, e.g. a clock ending in 12345 ms gives 800000 +
	 * 12345 * 10 = 923450; runs stay in 800000..1799990.
	 */
	private static long sNextUid = 800000 + System.currentTimeMillis() % 100000 * 10;

	private final Backend b = Backend.get();
	private final WoHaiApplication app = (WoHaiApplication) RuntimeEnvironment.getApplication();

	@Before
	public void onWifi() {
		// Before each test the app sees a connected, available Wi-Fi network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, true));
	}

	@After
	public void tearDown() {
		if (app.getmMqttService() != null) {
			app.getmMqttService().disconnect();
		}
		// Every test starts as a guest with no account and guest uid 0, which the guest test
		// relies on.
		CacheUtils.getInstance().cleanAccount();
		WoHaiApplication.mGuestUid = 0;
	}

	/** A new user on the server with these coins. */
	private JsonObject newUser(String nick, long coins) {
		JsonObject user = new JsonObject();
		// The pre-increment gives each user a new uid, which the name and avatar below reuse.
		user.addProperty("uid", ++sNextUid);
		user.addProperty("userName", "gift" + sNextUid);
		user.addProperty("userPassword", PublicUtils.md5("123456"));
		user.addProperty("nickName", nick + sNextUid);
		user.addProperty("avatarUrl", Backend.BASE + "/img/avatar_" + sNextUid + ".png");
		user.addProperty("userType", 1);
		user.addProperty("haiCoin", coins);
		b.list("users").add(user);
		return user;
	}

	/** A new user, logged in on the app with the chat service bound. */
	private JsonObject loggedIn(String nick, long coins) throws Exception {
		JsonObject user = newUser(nick, coins);
		Sessions.signIn(user);
		app.bindService();
		Waits.until("the chat service", () -> app.getmMqttService() != null);
		return user;
	}

	/** The app's start, which stores the gift list in the "present" table. */
	private void start() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Waits until the start has stored at least one gift row.
		Waits.until("the gift table", () -> !DbUtils.create(app, "present").findAll(Present.class).isEmpty());
	}

	private ActivityController<RoomActivity> room(long aid) {
		Intent intent = new Intent(app, RoomActivity.class).putExtra("nick", "小雪").putExtra("aid", aid)
				.putExtra("avatar", Backend.BASE + "/img/avatar_" + aid + ".png");
		return Robolectric.buildActivity(RoomActivity.class, intent).setup();
	}

	/** The room entered, with its chat topics subscribed. */
	private RoomActivity enter(long aid) throws Exception {
		RoomActivity room = room(aid).get();
		// The private topic is set once the room's chat topics are subscribed.
		Waits.until("the room's chat topics", () -> ReflectionHelpers.getField(room, "mPrivateTopic") != null);
		return room;
	}

	/** Another client's request to the server. */
	private static void call(String method, String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Backend.BASE + path).openConnection();
		c.setRequestMethod(method);
		if (form != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes("UTF-8"));
			}
		}
		// Sends the request and waits for the answer. The status is not checked.
		c.getResponseCode();
		c.disconnect();
	}

	private static void give(JsonObject user, long aid, int gid, int count) throws Exception {
		call("POST", "/anchor/" + aid + "/user/" + user.get("uid") + "/gift/" + gid, "giftCount=" + count + "&operation=1");
	}

	/** Whether the chat list shows the text (a gift line gets its text when its gift image has loaded). */
	private static boolean shows(ChatListFragment chat, String text) throws Exception {
		// The rows are built once per call, so lines added later show up only on the next call,
		// which Waits.until makes.
		ListView list = (ListView) chat.getView().findViewById(R.id.chat_list_lv);
		List<View> lines = new ArrayList<View>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			lines.add(list.getAdapter().getView(i, null, list));
		}
		// At most 25 polls, about half a second of sleeps, each letting main-thread work such as
		// image loads finish first.
		for (int wait = 0; wait < 25; wait++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (View line : lines) {
				if (text(line).contains(text)) {
					return true;
				}
			}
			Thread.sleep(20);
		}
		return false;
	}

	/**
	 * Joins the text of all nested TextViews with no separator, so a match may span two
	 * neighbouring views. A null view or one that is neither a TextView nor a group gives "".
	 */
	private static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		String text = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text += text(((ViewGroup) view).getChildAt(i));
		}
		return text;
	}

	private static String text(RoomActivity room, int id) {
		return ((TextView) room.findViewById(id)).getText().toString();
	}

	/** Opens the gift panel and waits for its gifts. */
	private static GridView presents(RoomActivity room) throws Exception {
		room.findViewById(R.id.default_putin_group_present).performClick();
		ViewPager pager = (ViewPager) room.findViewById(R.id.present_layout_pager);
		Waits.until("the gifts", () -> pager.getChildCount() > 0
				&& ((GridView) pager.getChildAt(0).findViewById(R.id.gridview)).getChildCount() > 0);
		// Only the pager's first page is searched, so every gift named in these tests must be on
		// it.
		return (GridView) pager.getChildAt(0).findViewById(R.id.gridview);
	}

	/** The gift's cell in the panel, by its name. */
	private static View cell(GridView grid, String name) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (text(grid.getChildAt(i)).contains(name)) {
				return grid.getChildAt(i);
			}
		}
		// Fails the test when the gift is not in the panel.
		throw new AssertionError(name + " not in the panel");
	}

	private static void choose(GridView grid, String name) {
		cell(grid, name).findViewById(R.id.present_item_check).performClick();
	}

	private static String count(GridView grid, String name) {
		TextView count = (TextView) cell(grid, name).findViewById(R.id.present_item_count);
		// A hidden count reads as "".
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
	}

	@Test
	public void aGiftFromThePanelTakesItsCoinsAndTheRoomSeesIt() throws Exception {
		start();
		JsonObject me = loggedIn("送", 5000);
		String nick = me.get("nickName").getAsString();
		RoomActivity room = enter(2001);
		GridView grid = presents(room);
		choose(grid, "玫瑰");
		room.findViewById(R.id.present_layout_choice_count).performClick();
		((ViewGroup) room.findViewById(R.id.present_layout_count_menu_10)).getChildAt(0).performClick();
		// A rose costs 10, so 10 of them cost 100 and leave 5000 - 100 = 4900.
		assertEquals("100", text(room, R.id.present_item_total_cost));
		room.findViewById(R.id.present_layout_give).performClick();
		Waits.until("the new balance", () -> "4900".equals(text(room, R.id.present_layout_my_money)));
		// The object in the server list is the one returned by newUser, so the server's own
		// balance is read here.
		assertEquals(4900, me.get("haiCoin").getAsLong());
		Waits.until("the gift line", () -> shows(room.getPublicChatFragment(), nick + " 送 [image] 10朵"));
		boolean animated = false;
		// The gift may land in any of the three animation slots.
		for (int slot : new int[]{ R.id.room_main_activity_animation_1, R.id.room_main_activity_animation_2, R.id.room_main_activity_animation_3 }) {
			View view = room.findViewById(slot);
			animated |= nick.equals(text((View) view.findViewById(R.id.present_animation_from_nick)))
					&& "10".equals(text((View) view.findViewById(R.id.present_animation_count)));
		}
		assertTrue(animated);

		JsonObject other = newUser("别", 100);
		JsonObject stock = new JsonObject();
		stock.addProperty("101", 3);
		other.add("inventory", stock);
		give(other, 2001, 101, 1);
		Waits.until("the other's gift line", () -> shows(room.getPublicChatFragment(), other.get("nickName").getAsString() + " 送"));
		// Another user's gift from their stock must leave this user's local count of gift 101 at
		// 0.
		assertEquals(0, DbUtils.create(app, "present").findById(Present.class, 101).getCount());
	}

	/** A gift that arrives before the start has stored the gift table frees its slot, so the next gift still shows. */
	@Test
	public void aGiftNotInTheLocalTableLeavesNoSlotShownAndTheNextGiftShows() throws Exception {
		// No start() here, so the gift table is still empty when the first gift arrives.
		loggedIn("等", 0);
		RoomActivity room = enter(2001);
		JsonObject other = newUser("先", 1000);
		String nick = other.get("nickName").getAsString();
		ListView chat = (ListView) room.getPublicChatFragment().getView().findViewById(R.id.chat_list_lv);
		int lines = chat.getAdapter().getCount();
		give(other, 2001, 101, 1);
		Waits.until("the gift's arrival", () -> chat.getAdapter().getCount() > lines);
		int[] slots = { R.id.room_main_activity_animation_1, R.id.room_main_activity_animation_2, R.id.room_main_activity_animation_3 };
		for (int slot : slots) {
			assertTrue(!room.findViewById(slot).isShown());
		}
		// The table is filled now, so the second gift of 2 must get a slot.
		start();
		give(other, 2001, 101, 2);
		Waits.until("the gift's slot", () -> {
			boolean shown = false;
			for (int slot : slots) {
				View view = room.findViewById(slot);
				shown |= nick.equals(text((View) view.findViewById(R.id.present_animation_from_nick)))
						&& "2".equals(text((View) view.findViewById(R.id.present_animation_count)));
			}
			return shown;
		});
	}

	/** A gift image that loads only after its flight into the cart still ends up in the cart (the first cell flies again at each layout, so the second is taken). */
	@Test
	public void aGiftImageSlowerThanTheFlightStillReachesTheCart() throws Exception {
		CountDownLatch answer = new CountDownLatch(1);
		HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.app.example"), 0), 0);
		slow.createContext("/", ex -> {
			try {
				// Holds every request until the test releases it, or 20 s at most, then relays the
				// real gift image from the main server.
				answer.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			try (InputStream in = new URL(Backend.BASE + "/img/gift_102.png").openStream()) {
				byte[] png = in.readAllBytes();
				ex.sendResponseHeaders(200, png.length);
				ex.getResponseBody().write(png);
			}
			ex.close();
		});
		// A cached pool, so a request held on the latch does not stop the server from taking
		// others.
		slow.setExecutor(Executors.newCachedThreadPool());
		slow.start();
		JsonObject candy = b.find("gifts", "gid", "102");
		String url = candy.get("pngurl").getAsString();
		// The path carries the current uid so no image cache can already hold this URL and the
		// image must come from the slow server.
		candy.addProperty("pngurl", "http://api.app.example:" + slow.getAddress().getPort() + "/gift_102_" + sNextUid + ".png");
		try {
			start();
			loggedIn("车", 5000);
			RoomActivity room = enter(2001);
			GridView grid = presents(room);
			ImageView cart = (ImageView) room.findViewById(R.id.present_layout_shopcar_iv);
			choose(grid, "棒棒糖");
			// Lets the flight into the cart finish while the image is still held back.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			answer.countDown();
			// Picasso hands on its results after a delay of the paused clock; the image is 64 px wide, the placeholder 48.
			Waits.until("the gift image in the cart", () -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				return cart.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) cart.getDrawable()).getBitmap().getWidth() == 64;
			});
		} finally {
			// The gift entry is shared with later tests, so its URL is put back. Counting down
			// again frees a handler still waiting if the test failed before the release.
			candy.addProperty("pngurl", url);
			answer.countDown();
			slow.stop(0);
		}
	}

	/**
	 * No start() either, so the panel must fill without the stored table. The count is typed
	 * before a gift is chosen.
	 */
	@Test
	public void onAFirstRunThePanelStillFillsAndACountTypedBeforeTheGiftIsPriced() throws Exception {
		loggedIn("初", 100);
		RoomActivity room = enter(2001);
		GridView grid = presents(room);
		((EditText) room.findViewById(R.id.present_layout_input_count)).setText("3");
		choose(grid, "棒棒糖");
		// A lollipop costs 20: 3 * 20 = 60, leaving 100 - 60 = 40.
		assertEquals("60", text(room, R.id.present_item_total_cost));
		room.findViewById(R.id.present_layout_give).performClick();
		Waits.until("the new balance", () -> "40".equals(text(room, R.id.present_layout_my_money)));
	}

	@Test
	public void aGiftAboveTheBalanceIsRefusedAndRechargeOpensForTheRoom() throws Exception {
		start();
		JsonObject me = loggedIn("穷", 50);
		RoomActivity room = enter(2001);
		GridView grid = presents(room);
		choose(grid, "520");
		// The 520 gift costs more than 50, so the recharge hint shows as soon as it is chosen.
		assertEquals(View.VISIBLE, room.findViewById(R.id.present_layout_recharge_toast).getVisibility());
		room.findViewById(R.id.present_layout_give).performClick();
		Waits.until("the refusal", () -> "海币不足，请充值".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(50, me.get("haiCoin").getAsLong());
		room.findViewById(R.id.present_layout_recharge_btn).performClick();
		Intent recharge = shadowOf(app).getNextStartedActivity();
		assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
		// Recharge must know the room it was opened from.
		assertEquals(2001, recharge.getLongExtra("aid", 0));
	}

	@Test
	public void aRewardAboveTheUsersWealthIsRefusedAndOneWithinIsHeardByTheRoom() throws Exception {
		JsonObject me = newUser("赏", 0);
		me.addProperty("wealthcbgiven", 50000);
		Sessions.signIn(me);
		app.bindService();
		Waits.until("the chat service", () -> app.getmMqttService() != null);
		RoomActivity room = enter(2002);
		View reward = room.findViewById(R.id.ranking_module_reward_tv);
		// The reward button is wired only once the anchor's header has loaded.
		Waits.until("the anchor's header", () -> reward.hasOnClickListeners());
		reward.performClick();
		// 50000 wealth shows as 5.0 万.
		assertEquals("5.0 万", text(room, R.id.reward_view_my_wealth_num_tv));
		((EditText) room.findViewById(R.id.reward_view_putin_et)).setText(".");
		room.findViewById(R.id.reward_view_reward_btn).performClick();
		assertEquals("请输入打赏数目", ShadowToast.getTextOfLatestToast());
		((EditText) room.findViewById(R.id.reward_view_putin_et)).setText("6");
		room.findViewById(R.id.reward_view_reward_btn).performClick();
		assertEquals("您的剩余打赏数目不足", ShadowToast.getTextOfLatestToast());
		((EditText) room.findViewById(R.id.reward_view_putin_et)).setText("2");
		room.findViewById(R.id.reward_view_reward_btn).performClick();
		Waits.until("the reward", () -> "打赏成功".equals(ShadowToast.getTextOfLatestToast()));
		// 2 means 20000, leaving 50000 - 20000 = 30000 on both app and server.
		assertEquals(30000, WoHaiApplication.getAccountInfo().getWealthcbgiven());
		assertEquals(30000, me.get("wealthcbgiven").getAsLong());
		assertEquals(View.GONE, room.findViewById(R.id.room_main_activity_reward_group).getVisibility());
		Waits.until("the reward line", () -> shows(room.getPublicChatFragment(), me.get("nickName").getAsString() + "打赏了主播婉婷2万财富值"));
		JsonObject anchor = b.find("rooms", "aid", "2002");
		// The next level needs (level + 1) * 10000 wealth, e.g. level 3 with 35000 leaves 5000.
		long less = (b.find("anchorDetails", "uid", "2002").get("anchorLevel").getAsInt() + 1) * 10000L - anchor.get("wealth").getAsLong();
		assertEquals("还差" + less + "升级", text(room, R.id.ranking_module_anchor_ex_tv));
	}

	@Test
	public void giftsOpenAWelfareBoxAndEachUserGrabsThreeAtMost() throws Exception {
		start();
		JsonObject me = loggedIn("抢", 0);
		String nick = me.get("nickName").getAsString();
		RoomActivity room = enter(2003);
		JsonObject rich = newUser("富", 100000);
		JsonObject anchor = b.find("rooms", "aid", "2003");
		// The box opens at 1000 gift coins in the room, less whatever is already collected.
		long left = 1000 - (anchor.has("boxCoins") ? anchor.get("boxCoins").getAsLong() : 0);
		// Roses cost 10, so left / 10 roses reach 1000, e.g. 300 collected leaves 700, i.e. 70
		// roses.
		give(rich, 2003, 101, (int) (left / 10));
		Waits.until("the box", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.gift_box_box) != null);
		Dialog box = ShadowDialog.getLatestDialog();
		// Each grab wins one rose, so three grabs leave 3 in stock.
		for (int grab = 1; grab <= 3; grab++) {
			box.findViewById(R.id.gift_box_box).performClick();
			Waits.until("the success", () -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_box_success_iv) != null);
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_box_success_iv).performClick();
		}
		Waits.until("the won line", () -> shows(room.getPublicChatFragment(), "恭喜" + nick + "成功抢到1个玫瑰"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A fourth grab is refused and closes the box.
		box.findViewById(R.id.gift_box_box).performClick();
		Waits.until("the limit", () -> "每人最多抢3个礼盒".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!box.isShowing());
		assertEquals(3, me.getAsJsonObject("inventory").get("101").getAsInt());

		// 10 roses put 100 coins into the next box, 10% of 1000.
		give(rich, 2003, 101, 10);
		Waits.until("the box progress", () -> (Float) ReflectionHelpers.getField(room, "progress") == 10f);
		GridView grid = presents(room);
		Waits.until("the won roses", () -> "3".equals(count(grid, "玫瑰")));
		room.findViewById(R.id.present_layout_wealth_iv).performClick();
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("10%", ((TextView) popup.findViewById(R.id.box_toast_progress_tv)).getText().toString());
		assertEquals("2 次", ((TextView) popup.findViewById(R.id.box_toast_welfare_gift_count_tv)).getText().toString());
	}

	@Test
	public void aCheatSessionShowsItsUserAndCountdownAndBonusesAddCoins() throws Exception {
		JsonObject me = loggedIn("挂", 100);
		// The session lasts 30 s, so 3 s later the timer reads 00:00:2x.
		call("GET", "/stub/cheat/2006/" + me.get("uid") + "?expire=30", null);
		RoomActivity room = enter(2006);
		Waits.until("the cheat dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(me.get("nickName").getAsString(), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cheat_user_nick)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		TextView timer = (TextView) ReflectionHelpers.getField(room, "mCheatTimerView");
		assertTrue(timer.getText().toString(), timer.getText().toString().startsWith("00:00:2"));
		// A new expiry replaces the running countdown, and 10 s is past its 5 s end.
		call("GET", "/stub/cheat/2006/" + me.get("uid") + "?expire=5", null);
		Waits.until("the new time", () -> "00:00:05".equals(timer.getText().toString()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("开挂结束", timer.getText().toString());
		assertTrue(!timer.isShown());

		call("GET", "/stub/cheat/2006/" + me.get("uid") + "?bonus=100", null);
		call("GET", "/stub/cheat/2006/" + me.get("uid") + "?bonus=100", null);
		// Two bonuses of 100 on a balance of 100 make 300. The bonus label shows the last one
		// alone.
		Waits.until("the bonuses", () -> WoHaiApplication.getAccountInfo().getHaiCoin() == 300);
		assertEquals("100 嗨币", text(room, R.id.cheat_bonus_tv));
		assertEquals("300", text(room, R.id.present_layout_my_money));
	}

	@Test
	public void theAudienceListPagesAndCloses() throws Exception {
		// 21 viewers beside this user, so the list holds more than 20 and has another page.
		for (int i = 0; i < 21; i++) {
			call("GET", "/anchor/2002/stream/" + newUser("观", 0).get("uid") + "?terminal=3", null);
		}
		JsonObject me = loggedIn("列", 0);
		RoomActivity room = enter(2002);
		ListView list = (ListView) room.findViewById(R.id.online_list_lv);
		Waits.until("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() > 20);
		room.findViewById(R.id.ranking_module_online_user_more_btn).performClick();
		View panel = room.findViewById(R.id.room_main_audience_group);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// This user is expected at adapter position 1.
		assertEquals(me.get("nickName").getAsString(), text(list.getAdapter().getView(1, null, list).findViewById(R.id.online_item_nick)));
		int first = list.getAdapter().getCount();
		// Tapping the list footer loads the next page.
		list.findViewById(R.id.xlistview_footer_text).performClick();
		Waits.until("the next page", () -> list.getAdapter().getCount() > first);
		room.findViewById(R.id.userlist_close_iv).performClick();
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void pressToTalkPutsTheRecognisedTextIntoTheChatAndTheRoomSendsIt() throws Exception {
		JsonObject me = loggedIn("说", 0);
		RoomActivity room = enter(2001);
		View talk = room.findViewById(R.id.room_main_activity_btn_rcd);
		long now = SystemClock.uptimeMillis();
		talk.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// A cancelled press must put the label back and leave no recording popup open.
		talk.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		assertEquals("请按住说话", ((TextView) talk).getText().toString());
		assertTrue(!shadowOf(app).getLatestPopupWindow().isShowing());
		talk.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals("松开结束", ((TextView) talk).getText().toString());
		ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		recognizer.triggerOnRmsChanged(10);
		shadowOf(Looper.getMainLooper()).idle();
		// The release comes 500 ms after the press.
		talk.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 1, 1, 0));
		EditText input = (EditText) room.findViewById(R.id.room_main_activity_chat_putin);
		input.setText("你");
		// A reversed selection over the typed text; the result must still replace all of it.
		input.setSelection(1, 0);
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("主播唱首歌")));
		recognizer.triggerOnResults(results);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("主播唱首歌", input.getText().toString());
		assertEquals(View.VISIBLE, room.findViewById(R.id.chat_putin_group).getVisibility());
		room.findViewById(R.id.room_main_activity_send).performClick();
		Waits.until("the said line", () -> shows(room.getPublicChatFragment(), me.get("nickName").getAsString() + "：主播唱首歌"));
	}

	@Test
	public void aGuestsTapsShowTheLoginPromptAndALoginThereReloadsTheRoom() throws Exception {
		start();
		ActivityController<RoomActivity> controller = room(2001);
		RoomActivity room = controller.get();
		// A guest's tap on chat, audience or giving must show the login prompt, and back must
		// remove it from the view tree.
		for (int id : new int[]{ R.id.room_main_activity_btn_text, R.id.ranking_module_online_user_more_btn, R.id.present_layout_give }) {
			if (id == R.id.present_layout_give) {
				room.findViewById(R.id.default_putin_group_present).performClick();
			}
			room.findViewById(id).performClick();
			assertTrue(room.findViewById(R.id.room_login_toast_group_login).isShown());
			room.onBackPressed();
			assertTrue(room.findViewById(R.id.room_login_toast_group_login) == null);
		}
		long now = SystemClock.uptimeMillis();
		// Pressing to talk also needs a login.
		room.findViewById(R.id.room_main_activity_btn_rcd).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(room.findViewById(R.id.room_login_toast_group_login).isShown());
		room.findViewById(R.id.login_toast_layout_tencent).performClick();
		room.findViewById(R.id.login_toast_layout_weibo).performClick();
		// The third-party login buttons alone must not sign the guest in.
		assertTrue(WoHaiApplication.getAccountInfo() == null);
		room.findViewById(R.id.login_toast_layout_to_login).performClick();
		ShadowActivity.IntentForResult started = shadowOf(room).getNextStartedActivityForResult();
		assertEquals(AccountActivity.class.getName(), started.intent.getComponent().getClassName());
		// The login is started for result with request code 1, so the room can reload when it
		// returns.
		assertEquals(1, started.requestCode);

		JsonObject me = newUser("进", 0);
		me.addProperty("wealthcbgiven", 10000);
		JsonObject stock = new JsonObject();
		stock.addProperty("101", 5);
		me.add("inventory", stock);
		// Signing in while the room is stopped, then delivering the result before resume, follows
		// the order of a real return from an activity started for result: onActivityResult runs
		// before onResume.
		controller.pause().stop();
		Sessions.signIn(me);
		controller.restart();
		shadowOf(room).receiveResult(started.intent, android.app.Activity.RESULT_OK, null);
		controller.resume();
		Waits.until("the chat service", () -> app.getmMqttService() != null);
		assertTrue(room.findViewById(R.id.room_login_toast_group_login) == null);
		GridView grid = presents(room);
		Waits.until("the user's gifts", () -> "5".equals(count(grid, "玫瑰")));
		room.onBackPressed();
		room.findViewById(R.id.ranking_module_reward_tv).performClick();
		// The signed-in user's 10000 wealth shows as 1.0 万.
		assertEquals("1.0 万", text(room, R.id.reward_view_my_wealth_num_tv));
	}

}
