package com.jaldezo.wohai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.easemob.DemoHXSDKHelper;
import com.easemob.applib.controller.HXSDKHelper;
import com.google.gson.JsonObject;
import com.jaldezo.wohai.activity.AccountActivity;
import com.jaldezo.wohai.activity.MainActivity;
import com.jaldezo.wohai.activity.message.ChatActivityMessage;
import com.jaldezo.wohai.model.Account;
import com.jaldezo.wohai.server.Backend;
import com.jaldezo.wohai.utils.CacheUtils;
import com.jaldezo.wohai.utils.PublicUtils;
import com.jaldezo.wohai.widget.XListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The discover tab: the rich list by region, nearby users, active users, and opening a chat from
 * a row.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class DiscoverTest {

	/**
	 * The seed is the clock's last six digits times 100. Millis ending in 123456 start the uids at
	 * 12345600, so the first user is 12345601.
	 */
	private static final AtomicLong sNextUid = new AtomicLong(System.currentTimeMillis() % 1000000 * 100);

	private ActivityController<MainActivity> mController;
	private MainActivity mMain;
	private final List<JsonObject> mUsers = new ArrayList<>();

	/** Logs out and takes this test's users out of the stand-in, so the lists of later tests do not show them. */
	@After
	public void cleanUp() {
		// Logs out before the next test opens MainActivity, so a test that never logs in runs as a
		// guest.
		CacheUtils.getInstance().cleanAccount();
		// Without this, a later test would still get the address set by setLocation.
		DeviceGeocoder.sAddresses = Collections.emptyList();
		for (JsonObject user : mUsers) {
			Backend.get().list("users").remove(user);
		}
	}

	/** A user of the stand-in with a unique uid and nick; more fields are added by the caller. */
	private JsonObject newUser(String nick) {
		long uid = sNextUid.incrementAndGet();
		JsonObject user = new JsonObject();
		user.addProperty("uid", uid);
		// The uid suffix makes userName and nickName unique. nicks() and tapRow() can then match
		// exactly one row.
		user.addProperty("userName", "discover" + uid);
		user.addProperty("nickName", nick + uid);
		user.addProperty("avatarUrl", Backend.BASE + "/img/avatar_" + uid + ".png");
		user.addProperty("userType", 1);
		user.addProperty("haiCoin", 0);
		Backend.get().list("users").add(user);
		mUsers.add(user);
		return user;
	}

	private static String nick(JsonObject user) {
		return user.get("nickName").getAsString();
	}

	private static void logIn(JsonObject user) {
		// The account is the user's JSON read as an Account, so userType 2 here makes an anchor
		// the logged-in user.
		CacheUtils.getInstance().saveAccount(PublicUtils.getGson().fromJson(user, Account.class),
				RuntimeEnvironment.getApplication());
	}

	private ViewPager pager() {
		return (ViewPager) mMain.findViewById(R.id.fragment_discover_content);
	}

	/** Opens the main screen and taps the discover tab. */
	private void openDiscover() throws Exception {
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mMain = mController.get();
		mMain.findViewById(R.id.main_tab_discover).performClick();
		// The pager and its adapter only exist once the tab click has been handled, so the wait
		// checks both.
		Waits.until("the discover tabs", () -> mMain.findViewById(R.id.fragment_discover_content) != null
				&& pager().getAdapter() != null);
	}

	/** Taps the tab with this title in the tab strip and returns that page's list. */
	private XListView openTab(String title) throws Exception {
		View tab = Views.findText(mMain.findViewById(R.id.fragment_discover_title_group), title);
		assertNotNull("tab " + title, tab);
		tab.performClick();
		// Only these two titles map to pages 0 and 1. Any other title, "活跃" included, means page
		// 2.
		int page = "排行".equals(title) ? 0 : "附近".equals(title) ? 1 : 2;
		Waits.until("page " + title, () -> pager().getCurrentItem() == page && pageView(page) != null);
		return (XListView) pageView(page).findViewById(R.id.list);
	}

	private View pageView(int page) {
		// The page's view is null until that fragment has one. openTab waits for it before reading
		// the list.
		return ((android.support.v4.app.FragmentPagerAdapter) pager().getAdapter()).getItem(page).getView();
	}

	/** The rows of the list as the user scrolls through them: each row's view, header and footer left out. */
	private static List<View> rows(XListView list) {
		List<View> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		// A list with no adapter yet gives an empty result, so the waits keep polling instead of
		// failing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// Header and footer views have no nick view, so this drops them while positions still
			// count them.
			if (row.findViewById(R.id.discover_item_nick_tv) != null) {
				rows.add(row);
			}
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static List<String> nicks(XListView list) {
		List<String> nicks = new ArrayList<>();
		for (View row : rows(list)) {
			nicks.add(text(row, R.id.discover_item_nick_tv));
		}
		return nicks;
	}

	/** Taps the row showing this nick; returns false when no row shows it. */
	private static boolean tapRow(XListView list, String nick) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (row.findViewById(R.id.discover_item_nick_tv) != null && nick.equals(text(row, R.id.discover_item_nick_tv))) {
				// Position i includes header rows, as the list's own click listener expects.
				return list.performItemClick(row, i, adapter.getItemId(i));
			}
		}
		return false;
	}

	private static void pullDown(XListView list) {
		long t = SystemClock.uptimeMillis();
		// A 290 px drag down from near the top (y 10 to 300) over 100 ms, taken as pull to
		// refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	/** A device fix at (latitude, longitude) with an address, as the Baidu stand-in reads it. */
	private static void setLocation(double latitude, double longitude) {
		Context app = RuntimeEnvironment.getApplication();
		// Permission is granted and GPS enabled before the fix is set. The last known location is
		// read back through that provider.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("湖北省");
		address.setLocality("宜昌市");
		address.setSubLocality("西陵区");
		address.setAddressLine(0, "湖北省宜昌市西陵区");
		// Every geocoder lookup now answers this one address, whatever position is asked.
		DeviceGeocoder.sAddresses = Collections.singletonList(address);
	}

	@Test
	public void discoverTabRanksTheUsersWhoGaveMostAndLoadsMorePages() throws Exception {
		List<JsonObject> givers = new ArrayList<>();
		// 21 givers against a page of 20: givers 0 to 19 fill page one and giver 20 only comes
		// with page two.
		for (int i = 0; i < 21; i++) {
			JsonObject user = newUser("富豪");
			user.addProperty("wealthsent", 9000000000000L - i);
			// 50000000 coins is shown as "千万富翁" in the first row.
			user.addProperty("haiCoin", 50000000);
			givers.add(user);
		}
		openDiscover();
		assertNotNull(Views.findText(mMain.findViewById(R.id.fragment_discover_title_group), "附近"));
		assertNotNull(Views.findText(mMain.findViewById(R.id.fragment_discover_title_group), "活跃"));
		XListView list = openTab("排行");
		Waits.until("the rich list", () -> rows(list).size() == 20);
		View first = rows(list).get(0);
		assertEquals(nick(givers.get(0)), text(first, R.id.discover_item_nick_tv));
		assertEquals("千万富翁", text(first, R.id.discover_item_hai_coin_tv));
		assertEquals(View.VISIBLE, first.findViewById(R.id.discover_item_ranking).getVisibility());
		// The fourth row, index 3, has no ranking badge while the first has one.
		assertEquals(View.GONE, rows(list).get(3).findViewById(R.id.discover_item_ranking).getVisibility());
		assertEquals(View.VISIBLE, pageView(0).findViewById(R.id.discover_ranking_main_title_toast).getVisibility());

		// Load more: the 21st giver comes with page two.
		pageView(0).findViewById(R.id.xlistview_footer_text).performClick();
		Waits.until("page two", () -> nicks(list).contains(nick(givers.get(20))));
		assertEquals(nick(givers.get(0)), nicks(list).get(0));

		// Pull to refresh: page one again, without the rows of page two.
		pullDown(list);
		Waits.until("the refreshed list", () -> rows(list).size() == 20 && !nicks(list).contains(nick(givers.get(20))));
	}

	@Test
	public void pickingARegionReloadsTheRichListAndAllRegionsShowsEveryone() throws Exception {
		JsonObject hainan = newUser("海南土豪");
		hainan.addProperty("province", "海南");
		hainan.addProperty("wealthsent", 700);
		openDiscover();
		XListView list = openTab("排行");
		Waits.until("the rich list", () -> nicks(list).contains("王小明"));

		ExpandableListView regions = (ExpandableListView) pageView(0).findViewById(R.id.regions_menu_list);
		pageView(0).findViewById(R.id.discover_ranking_main_place_group).performClick();
		Waits.until("the regions", () -> regions.getVisibility() == View.VISIBLE && regions.getAdapter() != null
				&& regions.getExpandableListAdapter().getGroupCount() == 4);
		assertEquals("全部地区", groupText(regions, 0));
		assertEquals("华南", groupText(regions, 3));
		regions.expandGroup(3);
		// Only group 3 is expanded, so groups 0 to 2 take flat 0 to 2, 华南 is 3 and its children
		// are 4 to 7: flat 7 is 海南.
		clickFlat(regions, 3 + 1 + 3); // 华南: 全部, 广东, 广西, 海南
		TextView label = (TextView) pageView(0).findViewById(R.id.discover_ranking_main_tv);
		assertEquals("海南", label.getText().toString());
		assertEquals(View.GONE, regions.getVisibility());
		Waits.until("the 海南 rich list", () -> nicks(list).contains(nick(hainan)));
		assertFalse(nicks(list).contains("王小明"));

		// The region's "全部" entry: the whole region, labelled with its name.
		pageView(0).findViewById(R.id.discover_ranking_main_place_group).performClick();
		// Group 3 is still expanded, so flat 4 is its first child, "全部".
		clickFlat(regions, 3 + 1);
		assertEquals("华南", label.getText().toString());
		Waits.until("the 华南 rich list", () -> nicks(list).contains(nick(hainan)));

		// "全部地区": no filter again.
		pageView(0).findViewById(R.id.discover_ranking_main_place_group).performClick();
		clickFlat(regions, 0);
		assertEquals("全部", label.getText().toString());
		Waits.until("the whole rich list", () -> nicks(list).contains("王小明"));
	}

	@Test
	public void aProvinceWithoutGiversShowsTheEmptyView() throws Exception {
		openDiscover();
		XListView list = openTab("排行");
		View none = pageView(0).findViewById(R.id.discover_ranking_main_none_toast);
		Waits.until("the rich list", () -> !rows(list).isEmpty());
		assertEquals(View.GONE, none.getVisibility());
		ExpandableListView regions = (ExpandableListView) pageView(0).findViewById(R.id.regions_menu_list);
		pageView(0).findViewById(R.id.discover_ranking_main_place_group).performClick();
		Waits.until("the regions", () -> regions.getVisibility() == View.VISIBLE && regions.getAdapter() != null);
		regions.expandGroup(1);
		clickFlat(regions, 1 + 1 + 3); // 华北: 全部, 北京, 天津, 河北
		Waits.until("the empty view", () -> none.getVisibility() == View.VISIBLE);
		assertTrue(rows(list).isEmpty());
	}

	private static String groupText(ExpandableListView regions, int group) {
		View view = regions.getExpandableListAdapter().getGroupView(group, false, null, regions);
		return ((TextView) view.findViewById(R.id.region_item_text)).getText().toString();
	}

	/** Taps the group or child row at a flat position of the region list. */
	private static void clickFlat(ExpandableListView regions, int flat) {
		ListAdapter adapter = regions.getAdapter();
		regions.performItemClick(adapter.getView(flat, null, regions), flat, adapter.getItemId(flat));
	}

	@Test
	public void nearbyListsUsersNearestFirstWithTheirDistance() throws Exception {
		JsonObject near = newUser("邻居");
		// Same longitude as the fix, so only latitude differs. 0.001° × about 111.2 km gives the
		// "0.11" asserted below.
		near.addProperty("latitude", 30.701);
		near.addProperty("longitude", 111.286);
		JsonObject farther = newUser("远邻");
		// 0.3° × about 111.2 km ≈ 33.4 km, shown as "33".
		farther.addProperty("latitude", 31.0);
		farther.addProperty("longitude", 111.286);
		setLocation(30.7, 111.286);
		openDiscover();
		XListView list = openTab("附近");
		Waits.until("the nearby list", () -> nicks(list).size() >= 2 && nicks(list).get(0).equals(nick(near)));
		assertEquals(nick(farther), nicks(list).get(1));
		assertEquals("0.11", text(rows(list).get(0), R.id.discover_item_distance_tv));
		assertEquals("33", text(rows(list).get(1), R.id.discover_item_distance_tv));
	}

	@Test
	public void nearbyWithLocationOffShowsTheToast() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Both providers are off, so no fix can come from either. The toast shows while the main
		// screen opens, before the tab is chosen.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		openDiscover();
		Waits.until("the toast", () -> ShadowToast.showedToast("您尚未开启定位权限，请开启后重新获取位置信息"));
		XListView list = openTab("附近");
		Waits.until("the nearby list without distances", () -> !rows(list).isEmpty());
		assertEquals("未知", text(rows(list).get(0), R.id.discover_item_distance_tv));
	}

	@Test
	public void activeListsUsersLastActiveFirst() throws Exception {
		JsonObject active = newUser("活跃");
		active.addProperty("activeAt", System.currentTimeMillis());
		// Has no activeAt, so it must not appear in the active list at all.
		JsonObject idle = newUser("潜水");
		openDiscover();
		XListView list = openTab("活跃");
		Waits.until("the active list", () -> nicks(list).contains(nick(active)));
		assertTrue(nicks(list).indexOf(nick(active)) < nicks(list).indexOf("王小明"));
		assertFalse(nicks(list).contains(nick(idle)));
	}

	@Test
	public void anAnchorTappingAUserOpensTheChatWithThem() throws Exception {
		JsonObject anchor = newUser("主播");
		// userType 2 makes this account an anchor; only then does a tap open a chat.
		anchor.addProperty("userType", 2);
		logIn(anchor);
		JsonObject fan = newUser("粉丝");
		fan.addProperty("activeAt", System.currentTimeMillis());
		openDiscover();
		XListView list = openTab("活跃");
		Waits.until("the active list", () -> nicks(list).contains(nick(fan)));
		assertTrue(tapRow(list, nick(fan)));
		Intent chat = shadowOf(mMain).getNextStartedActivity();
		assertEquals(ChatActivityMessage.class.getName(), chat.getComponent().getClassName());
		assertEquals(1, chat.getIntExtra("to_type", 0));
		assertEquals(fan.get("uid").getAsString(), chat.getStringExtra("userId"));
		// Tapping the row also stores the fan as a chat contact with the fan's nick.
		assertEquals(nick(fan), ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContact(fan.get("uid").getAsString()).getNick());
	}

	@Test
	public void aGuestTappingAUserGoesToTheAccountScreen() throws Exception {
		JsonObject fan = newUser("粉丝");
		fan.addProperty("activeAt", System.currentTimeMillis());
		openDiscover();
		XListView list = openTab("活跃");
		Waits.until("the active list", () -> nicks(list).contains(nick(fan)));
		assertTrue(tapRow(list, nick(fan)));
		// No one is logged in, so the tap starts the account screen for a result, not the chat.
		Intent account = shadowOf(mMain).getNextStartedActivityForResult().intent;
		assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());
	}

	@Test
	public void anAnchorTappingThemselvesIsToldSo() throws Exception {
		JsonObject anchor = newUser("主播");
		anchor.addProperty("userType", 2);
		anchor.addProperty("activeAt", System.currentTimeMillis());
		logIn(anchor);
		openDiscover();
		XListView list = openTab("活跃");
		Waits.until("the active list", () -> nicks(list).contains(nick(anchor)));
		assertTrue(tapRow(list, nick(anchor)));
		assertEquals("不能和自己聊天哦～", ShadowToast.getTextOfLatestToast());
		// Tapping your own row only shows the toast and starts nothing.
		assertNull(shadowOf(mMain).getNextStartedActivity());
	}

	@Test
	public void aPageAnsweringAfterTheScreenIsClosedIsDropped() throws Exception {
		openDiscover();
		XListView list = openTab("排行");
		Waits.until("the rich list", () -> !rows(list).isEmpty());
		pullDown(list);
		// The screen is destroyed while the pull-down refresh is still outstanding. The late
		// answer must not throw.
		mController.pause().stop().destroy();
		Waits.until("the refresh answered", () -> !rows(list).isEmpty());
	}
}
