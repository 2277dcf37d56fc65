package com.jaldezo.wohai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaldezo.wohai.activity.MainActivity;
import com.jaldezo.wohai.activity.room.RoomActivity;
import com.jaldezo.wohai.activity.AnchorDetailActivity;
import com.jaldezo.wohai.activity.message.ChatActivityMessage;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.fragment.ChatListFragment;
import com.jaldezo.wohai.utils.LevelMatcher;
import com.jaldezo.wohai.server.Backend;
import com.jaldezo.wohai.utils.CacheUtils;
import com.jaldezo.wohai.utils.PublicUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(AppTestRunner.class)
public class RoomTest {
	/**
	 * Anchor id for the tests that do not need a particular anchor's data.
	 */
	private static final long AID = 2001;
	/**
	 * The seed changes with the clock, so repeated runs seldom reuse a uid. Millis ending in 12345
	 * give 700000 + 12345 * 10 = 823450.
	 */
	private static long sNextUid = 700000 + System.currentTimeMillis() % 100000 * 10;

	private final Backend b = Backend.get();
	private final WoHaiApplication app = (WoHaiApplication) RuntimeEnvironment.getApplication();

	/**
	 * The app, its static fields and the account cache outlive a test. Each test starts with no
	 * chat connection, no account, no guest uid and no ban.
	 */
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

	/** A new user on the server. */
	private JsonObject newUser(String nick) {
		JsonObject user = new JsonObject();
		// Pre-increment, so the first user gets seed + 1. User name, nick and avatar all carry the
		// uid so that they stay unique.
		user.addProperty("uid", ++sNextUid);
		user.addProperty("userName", "room" + sNextUid);
		// The server holds the MD5 of the password, and Sessions.signIn sends this field as it is.
		user.addProperty("userPassword", PublicUtils.md5("123456"));
		user.addProperty("nickName", nick + sNextUid);
		user.addProperty("avatarUrl", Backend.BASE + "/img/avatar_" + sNextUid + ".png");
		user.addProperty("userType", 1);
		user.addProperty("haiCoin", 1000);
		// The server only knows users that are in its "users" list.
		b.list("users").add(user);
		return user;
	}

	/** A new user, logged in on the app (session, account, chat service bound) as a login does. */
	private JsonObject loggedIn(String nick) throws Exception {
		JsonObject user = newUser(nick);
		// The account must be saved before the service is bound. Callers may use getmMqttService()
		// as soon as this returns.
		Sessions.signIn(user);
		app.bindService();
		Waits.until("the chat service", () -> app.getmMqttService() != null);
		return user;
	}

	/** The anchor's page, then its watch button: the room it starts. */
	private RoomActivity enter(long aid) throws Exception {
		AnchorDetailActivity page = Robolectric.buildActivity(AnchorDetailActivity.class,
				new Intent(app, AnchorDetailActivity.class).putExtra("aid", aid)).setup().get();
		View watch = page.findViewById(R.id.anchor_detail_watch_ll);
		// The page only shows the watch button once its anchor data has loaded.
		Waits.until("the watch button", () -> watch.getVisibility() == View.VISIBLE);
		watch.performClick();
		// The room is built from the intent the page started, so it gets exactly the extras the
		// page put in.
		return Robolectric.buildActivity(RoomActivity.class, shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
	}

	/**
	 * A connected Wi-Fi network, so the room does not open its mobile-network dialog. That dialog
	 * would otherwise be the latest AlertDialog.
	 */
	private void onWifi() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, true));
	}

	/** Runs the main looper one task at a time until the condition holds. */
	private static void untilStep(String what, Callable<Boolean> condition) throws Exception {
		// Unlike draining the looper, this stops after each task, so a state that appears and is
		// undone later (a spinner shown, then hidden) can be seen. The limit is 2000 checks, with
		// 10 ms sleeps while the looper is idle.
		for (int i = 0; !condition.call(); i++) {
			assertTrue("timed out waiting for " + what, i < 2000);
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(10);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
	}

	/** Another client's stream request: the user (or a guest, uid 0) enters the room. */
	private void enterAs(long uid, long aid) throws Exception {
		// The server counts an entry when the stream is requested. The response body is never
		// read.
		new URL(Backend.BASE + "/anchor/" + aid + "/stream/" + uid + "?terminal=3").openStream().close();
	}

	/** The texts the chat list shows, one per line. */
	private static List<String> lines(ChatListFragment chat) {
		ListView list = (ListView) chat.getView().findViewById(R.id.chat_list_lv);
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built fresh from the adapter, so rows that are scrolled out of view are
			// counted too.
			lines.add(text(list.getAdapter().getView(i, null, list)));
		}
		return lines;
	}

	/**
	 * A view's text is all its TextViews joined depth-first with no separator. Other leaves add
	 * "".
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

	/**
	 * Substring match, so a line with a prefix or suffix still counts.
	 */
	private static boolean shows(ChatListFragment chat, String text) {
		for (String line : lines(chat)) {
			if (line.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** Waits until the room has subscribed its chat topics (the private one is subscribed last). */
	private static void untilSubscribed(RoomActivity room) throws Exception {
		// This reads the private field by name; renaming mPrivateTopic breaks the wait.
		Waits.until("the room's chat topics", () -> ReflectionHelpers.getField(room, "mPrivateTopic") != null);
	}

	private void say(RoomActivity room, String text) {
		((EditText) room.findViewById(R.id.room_main_activity_chat_putin)).setText(text);
		room.findViewById(R.id.room_main_activity_send).performClick();
	}

	/**
	 * The uid is compared as a string and the aid as a number, matching how the favors entries are
	 * read.
	 */
	private boolean follows(String uid, long aid) {
		for (JsonElement e : b.list("favors")) {
			if (e.getAsJsonObject().get("uid").getAsString().equals(uid) && e.getAsJsonObject().get("aid").getAsLong() == aid) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void guestEntersARoomOnAMobileNetworkAndTheStreamPlaysAfterContinue() throws Exception {
		// With no account cached, the main screen starts the guest's chat service.
		Robolectric.buildActivity(MainActivity.class).setup();
		Waits.until("the guest's chat service", () -> app.getmMqttService() != null);
		RoomActivity room = enter(AID);
		View spinner = room.findViewById(R.id.room_video_pb);
		Waits.until("the mobile network dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您正在使用移动网络观看直播", shadowOf(dialog).getMessage().toString());
		// Guests get a negative uid, which tearDown resets to 0.
		assertTrue(WoHaiApplication.mGuestUid < 0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// untilStep is used because the spinner is shown and then hidden. A wait that drains the
		// looper could pass over the shown state.
		untilStep("the spinner", () -> spinner.getVisibility() == View.VISIBLE);
		untilStep("the stream ready", () -> spinner.getVisibility() == View.GONE);
	}

	@Test
	public void headerShowsTheAnchorTheTopThreeAndTheAudienceWallAndItsPopupLeadsOn() throws Exception {
		long[] top = new long[3];
		for (int i = 0; i < 3; i++) {
			JsonObject fan = newUser("榜" + i);
			top[i] = fan.get("uid").getAsLong();
			JsonObject c = new JsonObject();
			c.addProperty("aid", 2004);
			c.addProperty("uid", top[i]);
			// Descending contributions (900000000, 899999999, 899999998) put top[0] first, in the
			// centre slot.
			c.addProperty("contribution", 900000000L - i);
			b.list("contributions").add(c);
			// The three fans enter before the viewer. The wall and the online count are then 3
			// fans + 1 viewer = 4.
			enterAs(top[i], 2004);
		}
		loggedIn("看");
		RoomActivity room = enter(2004);
		ProgressBar ex = (ProgressBar) room.findViewById(R.id.ranking_module_anchor_ex_pb);
		Waits.until("the anchor's level", () -> ex.getVisibility() == View.VISIBLE);
		assertEquals("梦琪", ((TextView) room.findViewById(R.id.ranking_module_avatar_nick_tv)).getText().toString());
		assertEquals(LevelMatcher.getAnchorLeaveImageResId(5), shadowOf(room.findViewById(R.id.ranking_module_anchor_level_iv)
				.getBackground()).getCreatedFromResId());
		// Level 5, 85% and the remaining amount follow anchor 2004's data on the server.
		assertEquals(85, ex.getProgress());
		assertEquals("还差9000升级", ((TextView) room.findViewById(R.id.ranking_module_anchor_ex_tv)).getText().toString());
		ImageView first = (ImageView) room.findViewById(R.id.ranking_module_rank_center_iv);
		Waits.until("the top three", () -> first.getDrawable() != null
				&& ((ImageView) room.findViewById(R.id.ranking_module_rank_left_iv)).getDrawable() != null
				&& ((ImageView) room.findViewById(R.id.ranking_module_rank_right_iv)).getDrawable() != null);
		first.performClick();
		PopupWindow rank = shadowOf(app).getLatestPopupWindow();
		assertEquals("榜0" + top[0], ((TextView) rank.getContentView().findViewById(R.id.dialog_user_nick_tv)).getText().toString());
		rank.dismiss();
		ViewGroup wall = (ViewGroup) room.findViewById(R.id.ranking_module_h_grpoup);
		Waits.until("the audience wall", () -> wall.getChildCount() == 4);
		assertEquals("4", ((TextView) room.findViewById(R.id.ranking_module_online_count_tv)).getText().toString());

		room.findViewById(R.id.ranking_module_anchor_avatar_iv).performClick();
		View anchorPop = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("梦琪", ((TextView) anchorPop.findViewById(R.id.dialog_anchor_nick_tv)).getText().toString());
		anchorPop.findViewById(R.id.dialog_anchor_enter_home_tv).performClick();
		Intent page = shadowOf(room).getNextStartedActivity();
		assertEquals(AnchorDetailActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(2004, page.getLongExtra("aid", 0));
		// The anchor popup is opened again for the second action.
		room.findViewById(R.id.ranking_module_anchor_avatar_iv).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.dialog_anchor_talking_iv).performClick();
		Intent chat = shadowOf(room).getNextStartedActivity();
		assertEquals(ChatActivityMessage.class.getName(), chat.getComponent().getClassName());
		// The chat screen takes the anchor id as a string extra.
		assertEquals("2004", chat.getStringExtra("userId"));
	}

	@Test
	public void followAndUnfollowFromTheRoomHeader() throws Exception {
		JsonObject me = loggedIn("关");
		String uid = me.get("uid").getAsString();
		RoomActivity room = enter(AID);
		CheckBox follow = (CheckBox) room.findViewById(R.id.ranking_module_anchor_subscribe);
		Waits.until("the follow box", () -> follow.getVisibility() == View.VISIBLE);
		assertTrue(!follow.isChecked());
		follow.performClick();
		// Follow and unfollow are only checked once their toasts show. By then the server's favors
		// list has been changed.
		Waits.until("the follow", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(follows(uid, AID));
		follow.performClick();
		Waits.until("the unfollow", () -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!follows(uid, AID));
	}

	@Test
	public void aSecondFollowAnswers405AndAGuestGetsTheLoginOverlay() throws Exception {
		JsonObject me = loggedIn("再");
		RoomActivity room = enter(AID);
		CheckBox follow = (CheckBox) room.findViewById(R.id.ranking_module_anchor_subscribe);
		Waits.until("the follow box", () -> follow.getVisibility() == View.VISIBLE);
		// The follow is recorded on the server behind the room's back. The box still shows
		// unfollowed, and the click meets an existing follow.
		JsonObject elsewhere = new JsonObject();
		elsewhere.add("uid", me.get("uid"));
		elsewhere.addProperty("aid", AID);
		b.list("favors").add(elsewhere);
		follow.performClick();
		Waits.until("the answer", () -> "已经关注过了".equals(ShadowToast.getTextOfLatestToast()));

		// With the account cleared, the next room is entered as a guest.
		CacheUtils.getInstance().cleanAccount();
		RoomActivity guestRoom = enter(AID);
		CheckBox guestFollow = (CheckBox) guestRoom.findViewById(R.id.ranking_module_anchor_subscribe);
		assertEquals(View.VISIBLE, guestFollow.getVisibility());
		guestFollow.performClick();
		// A guest's tap does not follow. The box stays unchecked and the login overlay shows
		// instead.
		assertTrue(!guestFollow.isChecked());
		assertTrue(guestRoom.findViewById(R.id.room_login_toast_group_login).isShown());
	}

	@Test
	public void chatGoesThroughTheBrokerToThePublicAndThePrivateList() throws Exception {
		JsonObject me = loggedIn("聊");
		RoomActivity room = enter(AID);
		untilSubscribed(room);
		room.findViewById(R.id.room_main_activity_btn_text).performClick();
		assertEquals(View.VISIBLE, room.findViewById(R.id.chat_putin_group).getVisibility());
		say(room, "大家好");
		String nick = me.get("nickName").getAsString();
		Waits.until("the public line", () -> shows(room.getPublicChatFragment(), nick + "：大家好"));
		// The input is cleared once the message is sent.
		assertEquals("", ((EditText) room.findViewById(R.id.room_main_activity_chat_putin)).getText().toString());

		((android.support.v4.view.ViewPager) room.findViewById(R.id.room_main_activity_pager)).setCurrentItem(1);
		// Sends less than three seconds apart are refused (see the next test). This gap lets the
		// private message through.
		Thread.sleep(3000);
		say(room, "悄悄话");
		Waits.until("the private line", () -> shows(room.getPrivateChatFragment(), nick + "：悄悄话"));
		assertTrue(!shows(room.getPublicChatFragment(), "悄悄话"));
	}

	@Test
	public void chatFasterThanEveryThreeSecondsIsRefused() throws Exception {
		JsonObject me = loggedIn("快");
		RoomActivity room = enter(AID);
		untilSubscribed(room);
		room.findViewById(R.id.room_main_activity_btn_text).performClick();
		say(room, "一");
		say(room, "二");
		// The refusal toast is shown at once, before anything reaches the broker.
		assertEquals("您的发言过快，请稍后再试。", ShadowToast.getTextOfLatestToast());
		String nick = me.get("nickName").getAsString();
		Waits.until("the first line", () -> shows(room.getPublicChatFragment(), nick + "：一"));
		// Gives a late second line time to arrive before asserting that it never does.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!shows(room.getPublicChatFragment(), nick + "：二"));
	}

	@Test
	public void aBannedUserSeesTheBanDialogAndCannotSend() throws Exception {
		// Without Wi-Fi the mobile-network dialog would be the latest AlertDialog and be mistaken
		// for the ban dialog.
		onWifi();
		JsonObject me = loggedIn("禁");
		RoomActivity room = enter(AID);
		untilSubscribed(room);
		JsonObject ban = new JsonObject();
		// A type 17 message banning this uid for 60 seconds, sent on the room's public topic.
		ban.addProperty("type", 17);
		JsonObject data = new JsonObject();
		data.add("uid", me.get("uid"));
		data.addProperty("expire", 60);
		ban.add("data", data);
		b.publish("/public/" + AID, ban);
		Waits.until("the ban dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("已被禁言60秒"));
		Button send = (Button) room.findViewById(R.id.room_main_activity_send);
		assertEquals("禁言中", send.getText().toString());
		room.findViewById(R.id.room_main_activity_btn_text).performClick();
		say(room, "还想说");
		// A banned user's send leaves the text in the input.
		assertEquals("还想说", ((EditText) room.findViewById(R.id.room_main_activity_chat_putin)).getText().toString());
	}

	@Test
	public void othersEnteringAndChattingShowInThePublicList() throws Exception {
		loggedIn("迎");
		RoomActivity room = enter(AID);
		untilSubscribed(room);
		JsonObject other = newUser("来");
		String nick = other.get("nickName").getAsString();
		enterAs(other.get("uid").getAsLong(), AID);
		Waits.until("the enter line", () -> shows(room.getPublicChatFragment(), "\"" + nick + "\"进入房间"));
		// Raw type 2 chat message from the other user to "public", as a second client would
		// publish it.
		b.publish("/public/" + AID, "{\"type\":2,\"time\":\"\",\"data\":{\"msg\":\"主播好\",\"from\":{\"nickName\":\""
				+ nick + "\",\"id\":" + other.get("uid") + ",\"uid\":" + other.get("uid")
				+ "},\"to\":{\"nickName\":\"public\",\"id\":0,\"uid\":0}}}");
		Waits.until("the other's line", () -> shows(room.getPublicChatFragment(), nick + "：主播好"));
	}

	@Test
	public void backClosesTheOpenPanelThenTheRoomAndWatchingPingsEveryMinute() throws Exception {
		JsonObject me = newUser("离");
		JsonObject onServer = b.find("users", "uid", me.get("uid").getAsString());
		// Only the account is cached: no session and no bound service.
		CacheUtils.getInstance().saveAccount(me.toString(), app);
		RoomActivity room = enter(AID);
		// Advancing the clock 60 seconds fires the per-minute ping, which raises the user's
		// popularity on the server to 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		Waits.until("the popularity ping", () -> onServer.has("popular") && onServer.get("popular").getAsInt() == 1);
		room.findViewById(R.id.default_putin_group_present).performClick();
		assertEquals(View.VISIBLE, room.findViewById(R.id.room_main_activity_present_group).getVisibility());
		// The first back press only closes the open panel. The second finishes the room with
		// RESULT_OK.
		room.onBackPressed();
		assertEquals(View.GONE, room.findViewById(R.id.room_main_activity_present_group).getVisibility());
		assertTrue(!room.isFinishing());
		room.onBackPressed();
		assertTrue(room.isFinishing());
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(room).getResultCode());
	}

	@Test
	public void anUnknownAnchorIsToldApart() throws Exception {
		// With no aid extra, the room reports the unknown anchor itself, without asking the
		// server.
		ActivityController<RoomActivity> unknown = Robolectric.buildActivity(RoomActivity.class, new Intent(app, RoomActivity.class)).setup();
		assertEquals("不存在的主播", ShadowToast.getTextOfLatestToast());
		// The first room is paused and stopped before the second is built.
		unknown.pause().stop();
		Robolectric.buildActivity(RoomActivity.class, new Intent(app, RoomActivity.class).putExtra("aid", 999L)).setup();
		// Aid 999 is unknown to the server; its 404 answer is shown with code and message.
		Waits.until("the server's answer", () -> ShadowToast.getTextOfLatestToast().contains("code:404 msg:不存在的主播"));
	}

	@Test
	public void anOffAirAnchorShowsTheOfflinePicture() throws Exception {
		// State 2 passed from the list marks the anchor off air. The room shows the offline
		// picture and no spinner.
		Intent fromList = new Intent(app, RoomActivity.class).putExtra("nick", "晓彤").putExtra("aid", 2005L).putExtra("state", 2);
		RoomActivity room = Robolectric.buildActivity(RoomActivity.class, fromList).setup().get();
		View picture = room.findViewById(R.id.video_image);
		Waits.until("the offline picture", () -> shadowOf(picture.getBackground()).getCreatedFromResId() == R.drawable.room_not_online_bg);
		assertTrue(picture.isShown());
		assertEquals(View.GONE, room.findViewById(R.id.room_video_pb).getVisibility());
	}
}
