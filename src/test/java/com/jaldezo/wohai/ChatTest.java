package com.jaldezo.wohai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.easemob.DemoHXSDKHelper;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMCallStateChangeListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaldezo.wohai.activity.MainActivity;
import com.jaldezo.wohai.activity.SplashActivity;
import com.jaldezo.wohai.activity.message.ChatActivityMessage;
import com.jaldezo.wohai.activity.message.VideoCallActivityMessage;
import com.jaldezo.wohai.model.easemob.GiftData;
import com.jaldezo.wohai.net.AccountNet;
import com.jaldezo.wohai.server.Backend;
import com.jaldezo.wohai.utils.CacheUtils;
import com.jaldezo.wohai.utils.PublicUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class ChatTest {

	/**
	 * Each newUser call takes the next number: the first user is 4100000, the next 4100001.
	 */
	private static long sNextUid = 4_100_000;

	private final List<EMCallStateChangeListener.CallState> mCallStates = new ArrayList<>();
	/**
	 * Records every call state in order. Only the reject tests register it, and logOut removes it.
	 */
	private final EMCallStateChangeListener mCallListener = (state, error) -> mCallStates.add(state);

	/**
	 * Runs after every test so the next one starts with no chat login and no cached account.
	 */
	@After
	public void logOut() {
		EMChatManager.getInstance().removeCallStateChangeListener(mCallListener);
		EMChatManager.getInstance().logout();
		CacheUtils.getInstance().cleanAccount();
	}

	/** A user (userType 1) or anchor (2) of the backend stand-in, with its chat account. */
	private JsonObject newUser(int userType, long coins) throws Exception {
		long uid = sNextUid++;
		JsonObject user = new JsonObject();
		user.addProperty("uid", uid);
		user.addProperty("userName", "chatd" + uid);
		user.addProperty("userPassword", PublicUtils.md5("123456"));
		user.addProperty("nickName", (userType == 2 ? "主播" : "用户") + uid);
		user.addProperty("avatarUrl", Backend.BASE + "/img/avatar_" + uid + ".png");
		user.addProperty("userType", userType);
		user.addProperty("haiCoin", coins);
		Backend.get().list("users").add(user);
		// The chat account is named by the uid, with the password AccountNet derives from it.
		// logIn uses the same pair.
		EMChatManager.getInstance().createAccountOnServer("" + uid, AccountNet.getEasemobPassword("" + uid));
		return user;
	}

	/** Signs the user in as the app keeps it after a login: the account, then the chat login. */
	private void logIn(JsonObject user) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The account is cached before the chat login, the order the app keeps after a login.
		CacheUtils.getInstance().saveAccount(user.toString(), app);
		final String uid = user.get("uid").getAsString();
		final boolean[] done = { false };
		// onError does nothing, so a failed login shows only as the wait below timing out.
		EMChatManager.getInstance().login(uid, AccountNet.getEasemobPassword(uid), new com.easemob.EMCallBack() {
			@Override
			public void onSuccess() {
				done[0] = true;
			}

			@Override
			public void onError(int code, String message) {
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		Waits.until("the chat login", () -> done[0]);
		HXSDKHelper.getInstance().setHXId(uid);
		((DemoHXSDKHelper) HXSDKHelper.getInstance()).getUserProfileManager().getCurrentUserInfo().setNick(user.get("nickName").getAsString());
	}

	/** The chat screen as AnchorDetailActivity opens it for an anchor. */
	private ChatActivityMessage openChat(JsonObject anchor, boolean playing) {
		String aid = anchor.get("uid").getAsString();
		((DemoHXSDKHelper) HXSDKHelper.getInstance()).saveAnchorIntoEasemodDb(aid, anchor.get("avatarUrl").getAsString(), anchor.get("nickName").getAsString());
		// The cached video gift is the first of the backend's videoGifts, the same one price() and
		// videoGift() read.
		CacheUtils.getInstance().setVideoGift(PublicUtils.getGson().fromJson(videoGift(), GiftData.class));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivityMessage.class);
		intent.putExtra("userId", aid);
		intent.putExtra("to_type", 2);
		if (playing) {
			intent.putExtra("playing", true);
		}
		return Robolectric.buildActivity(ChatActivityMessage.class, intent).setup().get();
	}

	private static List<String> shownMessages(Activity chat) {
		ListView list = (ListView) chat.findViewById(R.id.chat_message_list);
		List<String> texts = new ArrayList<>();
		// getView with a null convert view builds every row, so items not laid out on screen are
		// read too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.chat_item_content)).getText().toString());
		}
		return texts;
	}

	/** The gift a private video call is paid with, as the price endpoint serves it. */
	private static JsonObject videoGift() {
		return Backend.get().list("videoGifts").get(0).getAsJsonObject();
	}

	private static long price() {
		return videoGift().get("price").getAsLong();
	}

	private static long coins(JsonObject user) {
		return user.get("haiCoin").getAsLong();
	}

	private static JsonObject orderOf(JsonObject user) {
		JsonObject found = null;
		for (JsonElement e : Backend.get().list("videoOrders")) {
			// No break: the last order of the user wins. Returns null when the user has none.
			if (e.getAsJsonObject().get("userUid").getAsString().equals(user.get("uid").getAsString())) {
				found = e.getAsJsonObject();
			}
		}
		return found;
	}

	/** A paid order of the user waiting for the anchor, as the user's apply leaves it. */
	private JsonObject waitingOrder(JsonObject anchor, JsonObject user) {
		JsonObject order = new JsonObject();
		order.addProperty("orderId", "PVT" + user.get("uid").getAsString());
		order.addProperty("anchorUid", anchor.get("uid").getAsString());
		order.addProperty("userUid", user.get("uid").getAsString());
		order.addProperty("gid", videoGift().get("gid").getAsLong());
		order.addProperty("giftCount", 3);
		// coins agrees with giftCount: three gifts at the video gift's price. Status 0 is the
		// waiting state the accept and hang-up reports move on.
		order.addProperty("coins", 3 * price());
		order.addProperty("status", 0);
		order.addProperty("heartbeats", 0);
		Backend.get().list("videoOrders").add(order);
		return order;
	}

	/** Applies for a private video from the chat screen opened with playing, for count gifts. */
	private void applyForVideo(ChatActivityMessage chat, String count) throws Exception {
		// Shows the apply popup that opening the screen with playing queues.
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		View content = pop.getContentView();
		GridView keys = (GridView) content.findViewById(R.id.present_ask_video_number_gv);
		for (char digit : count.toCharArray()) {
			// Keys '1' to '9' sit at positions 0 to 8 and '0' at 9: "2" clicks position 1, "10"
			// clicks 0 then 9.
			keys.getAdapter().getView(digit == '0' ? 9 : digit - '1', null, keys).performClick();
		}
		// The expected total uses at most the first 9 digits: "1234567890" counts as 123456789
		// gifts.
		assertEquals(String.valueOf(price() * Long.parseLong(count.length() > 9 ? count.substring(0, 9) : count)), ((TextView) content.findViewById(R.id.present_ask_video_price_total)).getText().toString());
		content.findViewById(R.id.present_ask_video_confirm).performClick();
	}

	@Test
	public void chatShowsThePeerAndSendsAndReceivesText() throws Exception {
		JsonObject user = newUser(1, 0);
		JsonObject anchor = newUser(2, 0);
		logIn(user);
		ChatActivityMessage chat = openChat(anchor, false);
		assertEquals(anchor.get("nickName").getAsString(), ((TextView) chat.findViewById(R.id.title_bar_title)).getText().toString());

		((EditText) chat.findViewById(R.id.chat_message_input_et)).setText("你好");
		chat.findViewById(R.id.chat_message_send_btn).performClick();
		EMMessage reply = EMMessage.createSendMessage(EMMessage.Type.TXT);
		reply.addBody(new TextMessageBody("欢迎"));
		EMChatManager.getInstance().receiveMessage(anchor.get("uid").getAsString(), reply);
		// The sent text comes first, the received reply second.
		Waits.until("both messages", () -> shownMessages(chat).size() == 2);
		assertEquals("你好", shownMessages(chat).get(0));
		assertEquals("欢迎", shownMessages(chat).get(1));
		// Sending clears the input.
		assertEquals("", ((EditText) chat.findViewById(R.id.chat_message_input_et)).getText().toString());
	}

	@Test
	public void giftPanelGivesAGiftAndSendsTheGiftMessage() throws Exception {
		JsonObject user = newUser(1, 500);
		JsonObject anchor = newUser(2, 0);
		// the app's start stores the gift list that the gift panel shows
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Takes the started MainActivity off the queue once the start has stored the gifts.
		Waits.until("the main screen", () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
		logIn(user);
		ChatActivityMessage chat = openChat(anchor, false);
		chat.findViewById(R.id.chat_message_gift_btn).performClick();
		ViewPager pager = (ViewPager) chat.findViewById(R.id.present_layout_pager);
		Waits.until("the gift list", () -> pager.getAdapter() != null && pager.getChildCount() > 0);
		assertEquals("500", ((TextView) chat.findViewById(R.id.present_layout_my_money)).getText().toString());
		GridView grid = (GridView) pager.getChildAt(0).findViewById(R.id.gridview);
		Waits.until("the gifts shown", () -> grid.getChildCount() > 0);
		// the cheapest gift first: 玫瑰, 10 coins
		grid.getChildAt(0).findViewById(R.id.present_item_check).performClick();
		((EditText) chat.findViewById(R.id.present_layout_input_count)).setText("3");
		// 3 gifts at 10 coins each: 30.
		assertEquals("30", ((TextView) chat.findViewById(R.id.present_item_total_cost)).getText().toString());
		chat.findViewById(R.id.present_layout_give).performClick();

		Waits.until("the gift message", () -> shownMessages(chat).contains("[玫瑰] x3"));
		// 500 − 30 = 470. The user object is the same one held in the backend's list, so the
		// server's change shows here.
		assertEquals(470, coins(user));
		assertEquals("470", ((TextView) chat.findViewById(R.id.present_layout_my_money)).getText().toString());
	}

	@Test
	public void giftPanelFillsOnAFirstRunBeforeTheStartStoredTheGifts() throws Exception {
		// No splash run, so nothing has stored the gift list yet.
		logIn(newUser(1, 0));
		ChatActivityMessage chat = openChat(newUser(2, 0), false);
		chat.findViewById(R.id.chat_message_gift_btn).performClick();
		ViewPager pager = (ViewPager) chat.findViewById(R.id.present_layout_pager);
		Waits.until("the gifts shown", () -> pager.getChildCount() > 0
				&& ((GridView) pager.getChildAt(0).findViewById(R.id.gridview)).getChildCount() > 0);
	}

	@Test
	public void playingAppliesForAVideoCallAndStartsTheCall() throws Exception {
		JsonObject user = newUser(1, 1000);
		JsonObject anchor = newUser(2, 0);
		logIn(user);
		ChatActivityMessage chat = openChat(anchor, true);
		// "2" asks for 2 gifts, so the order has giftCount 2 and 2 × price is charged.
		applyForVideo(chat, "2");

		Waits.until("the call screen", () -> shadowOf(chat).peekNextStartedActivityForResult() != null);
		Intent call = shadowOf(chat).getNextStartedActivityForResult().intent;
		JsonObject order = orderOf(user);
		assertEquals(VideoCallActivityMessage.class.getName(), call.getComponent().getClassName());
		assertEquals(order.get("orderId").getAsString(), call.getStringExtra("orderId"));
		assertEquals(anchor.get("uid").getAsString(), call.getStringExtra("username"));
		assertFalse(call.getBooleanExtra("isComingCall", true));
		assertEquals(videoGift().get("gid").getAsLong(), call.getLongExtra("gid", 0));
		// The unit price travels as an int extra.
		assertEquals(price(), call.getIntExtra("price", 0));
		assertEquals(2, order.get("giftCount").getAsInt());
		assertEquals(1000 - 2 * price(), coins(user));
		List<EMMessage> sent = EMChatManager.getInstance().getConversation(anchor.get("uid").getAsString()).getAllMessages();
		// The last message to the anchor is the video gift's name in brackets.
		assertEquals("[" + videoGift().get("name").getAsString() + "]", ((TextMessageBody) sent.get(sent.size() - 1).getBody()).getMessage());
	}

	@Test
	public void callerCallConnectsTakesGiftsAndIsScoredAfterHangUp() throws Exception {
		JsonObject user = newUser(1, 1000);
		JsonObject anchor = newUser(2, 0);
		logIn(user);
		ChatActivityMessage chat = openChat(anchor, true);
		applyForVideo(chat, "1");
		Waits.until("the call screen", () -> shadowOf(chat).peekNextStartedActivityForResult() != null);
		Intent callIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
		ActivityController<VideoCallActivityMessage> controller = Robolectric.buildActivity(VideoCallActivityMessage.class, callIntent).setup();
		VideoCallActivityMessage call = controller.get();
		assertEquals(anchor.get("nickName").getAsString(), ((TextView) call.findViewById(R.id.tv_nick)).getText().toString());

		// the remote view gets its size: the call is placed and the stand-in's peer answers
		SurfaceView remote = (SurfaceView) call.findViewById(R.id.opposite_surface);
		// Format 0 at 480 × 640.
		shadowOf(remote).getFakeSurfaceHolder().emitSurfaceChanged(0, 480, 640);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(call.getString(R.string.In_the_call), ((TextView) call.findViewById(R.id.tv_call_state)).getText().toString());
		assertEquals(View.VISIBLE, call.findViewById(R.id.chronometer).getVisibility());
		assertEquals(View.VISIBLE, call.findViewById(R.id.send_gift_group_ll).getVisibility());

		call.findViewById(R.id.send_gift_group_ll).performClick();
		// One in-call gift raises the order from 1 to 2 and charges a second price.
		Waits.until("the in-call gift", () -> orderOf(user).get("giftCount").getAsInt() == 2);
		assertEquals(1000 - 2 * price(), coins(user));

		call.findViewById(R.id.btn_hangup_call).performClick();
		// Lets the delayed finish after the hang-up run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(call.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(call).getResultCode());
		controller.destroy();
		// The two screens were built separately, so the call's result is handed to the chat screen
		// by hand.
		shadowOf(chat).receiveResult(callIntent, Activity.RESULT_OK, shadowOf(call).getResultIntent());

		PopupWindow score = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(score.isShowing());
		((RatingBar) score.getContentView().findViewById(R.id.video_score_dialog_figure_rtb)).setRating(3);
		score.getContentView().findViewById(R.id.confirm).performClick();
		Waits.until("the score", () -> {
			// The list is read under the backend's lock.
			synchronized (Backend.get()) {
				for (JsonElement e : Backend.get().list("videoScores")) {
					JsonObject s = e.getAsJsonObject();
					if (s.get("orderId").getAsString().equals(orderOf(user).get("orderId").getAsString())) {
						// Only figure is changed here. Face and interaction are expected at 5, as
						// the dialog sends them untouched.
						return s.get("face").getAsInt() == 5 && s.get("figure").getAsInt() == 3 && s.get("interaction").getAsInt() == 5;
					}
				}
			}
			return false;
		});
	}

	@Test
	public void anchorAnswersAnIncomingCallAndReportsTheOrder() throws Exception {
		JsonObject user = newUser(1, 0);
		JsonObject anchor = newUser(2, 0);
		JsonObject order = waitingOrder(anchor, user);
		logIn(anchor);
		Application app = RuntimeEnvironment.getApplication();
		// The user calls the logged-in anchor. waitingOrder gave the user a paid order.
		EMChatManager.getInstance().receiveCall(user.get("uid").getAsString(), "video");
		Waits.until("the incoming call screen", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent incoming = shadowOf(app).getNextStartedActivity();
		ActivityController<VideoCallActivityMessage> controller = Robolectric.buildActivity(VideoCallActivityMessage.class, incoming).setup();
		VideoCallActivityMessage call = controller.get();
		assertEquals(user.get("nickName").getAsString(), ((TextView) call.findViewById(R.id.video_call_wait_nick)).getText().toString());
		assertEquals(user.get("nickName").getAsString(), ((TextView) call.findViewById(R.id.tv_nick)).getText().toString());
		// giftCount 3 from waitingOrder.
		assertEquals("3", ((TextView) call.findViewById(R.id.video_call_wait_count)).getText().toString());
		assertEquals("邀请礼物：" + videoGift().get("name").getAsString(), ((TextView) call.findViewById(R.id.video_call_wait_gift_name)).getText().toString());

		call.findViewById(R.id.btn_answer_call).performClick();
		Waits.until("the accept report", () -> order.get("status").getAsInt() == 1);
		assertEquals(View.VISIBLE, call.findViewById(R.id.btn_hangup_call).getVisibility());
		// The first beat is queued 60 s after the accept report's answer, which lands on its own
		// time, so the clock moves a second at a time.
		Waits.until("the heartbeat", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return order.get("heartbeats").getAsInt() == 1;
		});

		call.findViewById(R.id.btn_hangup_call).performClick();
		Waits.until("the hang-up report", () -> order.get("status").getAsInt() == 3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(call.isFinishing());
		controller.destroy();
	}

	@Test
	public void navCenterSwitchesPrivateCallsAndTheChatLogin() throws Exception {
		JsonObject anchor = newUser(2, 0);
		logIn(anchor);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View nav = main.findViewById(R.id.main_nav_center);
		assertEquals(View.VISIBLE, nav.getVisibility());
		assertTrue(nav.isSelected());

		nav.performClick();
		// videoAllowed is absent until the first switch, hence the has() check.
		Waits.until("calls switched off", () -> anchor.has("videoAllowed") && !anchor.get("videoAllowed").getAsBoolean());
		assertFalse(nav.isSelected());
		Waits.until("the chat logout", () -> EMChatManager.getInstance().getCurrentUser() == null);

		nav.performClick();
		Waits.until("calls switched on", () -> anchor.get("videoAllowed").getAsBoolean());
		Waits.until("the chat login", () -> anchor.get("uid").getAsString().equals(EMChatManager.getInstance().getCurrentUser()));
		assertTrue(nav.isSelected());
	}

	@Test
	public void remindSwitchedOffRejectsAnIncomingCall() throws Exception {
		JsonObject user = newUser(1, 0);
		JsonObject anchor = newUser(2, 0);
		JsonObject order = waitingOrder(anchor, user);
		logIn(anchor);
		Application app = RuntimeEnvironment.getApplication();
		// commit writes the setting before the call arrives.
		app.getSharedPreferences("wohai_setting", Context.MODE_PRIVATE).edit().putBoolean("video_apply_remind", false).commit();
		EMChatManager.getInstance().addVoiceCallStateChangeListener(mCallListener);
		EMChatManager.getInstance().receiveCall(user.get("uid").getAsString(), "video");
		Waits.until("the call rejected", () -> mCallStates.contains(EMCallStateChangeListener.CallState.DISCONNNECTED));
		assertNull(shadowOf(app).getNextStartedActivity());
		// A rejected call sends no report, so the order stays waiting.
		assertEquals(0, order.get("status").getAsInt());
	}

	@Test
	public void orderCheckWithoutAnOrderEndsTheCall() throws Exception {
		// No waitingOrder here, so the order check finds nothing.
		JsonObject user = newUser(1, 0);
		JsonObject anchor = newUser(2, 0);
		logIn(anchor);
		Application app = RuntimeEnvironment.getApplication();
		EMChatManager.getInstance().addVoiceCallStateChangeListener(mCallListener);
		EMChatManager.getInstance().receiveCall(user.get("uid").getAsString(), "video");
		Waits.until("the call ended", () -> mCallStates.contains(EMCallStateChangeListener.CallState.DISCONNNECTED));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void notEnoughCoinsRefusesTheVideoApply() throws Exception {
		// Exactly one price in coins. The apply below asks for 123456789 gifts.
		JsonObject user = newUser(1, price());
		JsonObject anchor = newUser(2, 0);
		logIn(user);
		ChatActivityMessage chat = openChat(anchor, true);
		applyForVideo(chat, "1234567890");
		Waits.until("the refusal", () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("海币不足"));
		assertNull(shadowOf(chat).getNextStartedActivityForResult());
		assertNull(orderOf(user));
		// Refused before any charge: no order and the coins unchanged.
		assertEquals(price(), coins(user));
	}

	@Test
	public void refusedSwitchRollsTheFlagBack() throws Exception {
		JsonObject anchor = newUser(2, 0);
		logIn(anchor);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the server no longer knows this anchor, so it refuses the switch
		Backend.get().list("users").remove(anchor);
		View nav = main.findViewById(R.id.main_nav_center);
		nav.performClick();
		Waits.until("the refusal", () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("403"));
		// After the 403 the flag, the selection and the chat login all read as before the click.
		assertTrue(main.getSharedPreferences("account", Context.MODE_PRIVATE).getBoolean("hung_up", false));
		assertTrue(nav.isSelected());
		assertEquals(anchor.get("uid").getAsString(), EMChatManager.getInstance().getCurrentUser());
	}
}
