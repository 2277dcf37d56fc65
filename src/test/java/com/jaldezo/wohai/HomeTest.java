package com.jaldezo.wohai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaldezo.wohai.activity.AnchorDetailActivity;
import com.jaldezo.wohai.activity.MainActivity;
import com.jaldezo.wohai.activity.search.AnchorSearchActivity;
import com.jaldezo.wohai.activity.search.SearchMoreActivity;
import com.jaldezo.wohai.server.Backend;
import com.jaldezo.wohai.utils.CacheUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * The home tab: current place and nearby anchors, region and tag rows, browsing by region or tag,
 * anchor search by nickname and the location upload.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class HomeTest {

	/**
	 * Uids start at 960000 plus a multiple of 100 taken from the clock, so repeated runs against
	 * the same server state are unlikely to reuse uids. For example, nanoTime ending in 437 gives
	 * 1003700. Each anchor or account then takes the next value.
	 */
	private static long sNextUid = 960000 + (System.nanoTime() % 1000) * 100;

	/**
	 * Clears the logged-in account and the geocoder's place so neither leaks into the next test.
	 * Anchors added to the server stay.
	 */
	@After
	public void tearDown() {
		CacheUtils.getInstance().cleanAccount();
		DeviceGeocoder.sAddresses = Collections.emptyList();
	}

	/** Adds an anchor to the server's state and returns it. */
	private static JsonObject addAnchor(String nickname, int regionId, String province, String city, double lat, double lng, int... tags) {
		JsonObject a = new JsonObject();
		a.addProperty("uid", sNextUid++);
		a.addProperty("nickname", nickname);
		// The avatar path carries the same uid, so each anchor's photo URL is distinct.
		a.addProperty("photo", Backend.BASE + "/img/avatar_" + a.get("uid").getAsLong() + ".png");
		a.addProperty("regionId", regionId);
		a.addProperty("province", province);
		a.addProperty("city", city);
		a.addProperty("latitude", lat);
		a.addProperty("longitude", lng);
		JsonArray tagIds = new JsonArray();
		for (int tag : tags) {
			tagIds.add(tag);
		}
		a.add("tags", tagIds);
		a.addProperty("audience", 1);
		a.addProperty("status", 1);
		// The record stays in the server list after the test, so other tests count and compare
		// against the whole list, not fixed numbers.
		Backend.get().list("anchors").add(a);
		return a;
	}

	/** The device has location on, its last fix at lat/lng, and the geocoder knows the place there. */
	private static void deviceAt(double lat, double lng, String province, String city, String district, String street) {
		// Permissions are granted first; the provider and the last fix alone are not enough for
		// the app to read a location.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setAdminArea(province);
		address.setLocality(city);
		address.setSubLocality(district);
		address.setThoroughfare(street);
		address.setAddressLine(0, province + city + district + street);
		DeviceGeocoder.sAddresses = Collections.singletonList(address);
	}

	/**
	 * Both providers are turned off and no permission is granted, which leaves the app with no
	 * fix.
	 */
	private static void locationOff() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
	}

	/** Logs in as a new account of the given user type (1 user, 2 anchor) that the server knows. */
	private static JsonObject logIn(int userType) {
		JsonObject user = new JsonObject();
		user.addProperty("uid", sNextUid++);
		user.addProperty("userName", "home" + user.get("uid").getAsLong());
		user.addProperty("nickName", "定位" + user.get("uid").getAsLong());
		user.addProperty("userType", userType);
		Backend.get().list("users").add(user);
		// The account JSON is cached on the device as the app's logged-in user; tearDown removes
		// it.
		CacheUtils.getInstance().saveAccount(user.toString(), RuntimeEnvironment.getApplication());
		return user;
	}

	private static MainActivity startHome() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Waits for the header's nearby cards and returns their nicknames and distances, nearest row first. */
	private static List<String> nearbyCards(Activity main) throws Exception {
		final LinearLayout nearby = (LinearLayout) main.findViewById(R.id.wohai_list_header_nearby_group);
		// The cards load asynchronously; reading before at least one row exists would return an
		// empty list.
		Waits.until("nearby anchors", () -> nearby.getChildCount() > 0);
		List<String> cards = new ArrayList<>();
		// The group holds rows and each row holds cards, so the order is row by row, left to right
		// within a row.
		for (int i = 0; i < nearby.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) nearby.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				View card = row.getChildAt(j);
				cards.add(text(card, R.id.wohai_header_grid_item_anchor_nick_tv) + " "
						+ text(card, R.id.wohai_header_grid_item_distance_tv));
			}
		}
		return cards;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static Intent nextStarted(Activity from, Class<?> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Nicknames shown in SearchMoreActivity's grid once it has loaded. */
	private static TreeSet<String> gridNicks(GridView grid) {
		TreeSet<String> nicks = new TreeSet<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			nicks.add(text(grid.getAdapter().getView(i, null, grid), R.id.main_anchor_item_nick));
		}
		return nicks;
	}

	/** Nicknames of the server's anchors that pass the test. */
	private static TreeSet<String> serverNicks(java.util.function.Predicate<JsonObject> test) {
		TreeSet<String> nicks = new TreeSet<>();
		for (JsonElement e : Backend.get().list("anchors")) {
			if (test.test(e.getAsJsonObject())) {
				nicks.add(e.getAsJsonObject().get("nickname").getAsString());
			}
		}
		return nicks;
	}

	private static boolean hasTag(JsonObject anchor, int tag) {
		for (JsonElement t : anchor.getAsJsonArray("tags")) {
			if (t.getAsInt() == tag) {
				return true;
			}
		}
		return false;
	}

	private static SearchMoreActivity openMore(Intent intent) throws Exception {
		SearchMoreActivity more = Robolectric.buildActivity(SearchMoreActivity.class, intent).setup().get();
		GridView grid = (GridView) more.findViewById(R.id.activity_search_more_grid_view);
		Waits.until("the anchor grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		return more;
	}

	/** Opens the filter panel of tab 0 (regions) or 1 (tags) and waits for the rows of its list. */
	private static ViewGroup openPanel(SearchMoreActivity more, int tab, int listId) throws Exception {
		ViewGroup tabs = (ViewGroup) more.findViewById(R.id.expandtab_view);
		// Tabs sit at even child positions: tab 0 is child 0 and tab 1 is child 2.
		tabs.getChildAt(tab * 2).findViewById(R.id.check_box).performClick();
		return panelList(listId);
	}

	/** Waits for the rows of a list in the open filter panel. */
	private static ViewGroup panelList(int listId) throws Exception {
		// A one-element array lets the lambda hand the found list back out.
		final ViewGroup[] list = { null };
		Waits.until("the filter panel", () -> {
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			// Only the most recent popup that is still showing counts. A dismissed one yields null
			// so the wait keeps polling.
			list[0] = popup == null || !popup.isShowing() ? null : (ViewGroup) popup.getContentView().findViewById(listId);
			return list[0] != null && list[0].getChildCount() > 0;
		});
		return list[0];
	}

	/** The row of a panel list whose first text is the given name. */
	private static View row(ViewGroup list, int textId, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i), textId).equals(name)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	@Test
	public void homeTabShowsPlaceNearbyAnchorsNearestFirstRegionsAndTags() throws Exception {
		// The nickname uses sNextUid before addAnchor increments it, so it ends with this anchor's
		// own uid.
		JsonObject near = addAnchor("近邻" + sNextUid, 1, "河北", "承德", 41.503, 86.1);
		addAnchor("稍远" + sNextUid, 1, "河北", "承德", 41.51, 86.1);
		// The device is 0.003° of latitude from the near anchor, about 0.33 km (0.003 × 111.2 km),
		// and 0.01° from the other, about 1.1 km, shown as "1 KM".
		deviceAt(41.5, 86.1, "新疆", "巴州", "和静县", "团结路");
		MainActivity main = startHome();

		List<String> cards = nearbyCards(main);
		assertEquals(near.get("nickname").getAsString() + " 0.33 KM", cards.get(0));
		assertTrue(cards.get(1), cards.get(1).endsWith(" 1 KM"));
		assertEquals("巴州和静县团结路", text(main.findViewById(R.id.wohai_list_header_nearby_group).getRootView(),
				R.id.wohai_header_item_current_addr_tv));
		SharedPreferences prefs = main.getSharedPreferences("location", Context.MODE_PRIVATE);
		// The latitude is kept as a string, "41.5", not a float.
		assertEquals("41.5", prefs.getString("latitude", null));
		// The saved place is city plus district only, without the province or street.
		assertEquals("巴州和静县", prefs.getString("location", null));

		GridView regions = (GridView) main.findViewById(R.id.wohai_header_regons_grid_view);
		Waits.until("region rows", () -> regions.getAdapter() != null);
		View firstRegion = regions.getAdapter().getView(0, null, regions);
		assertEquals("华北", text(firstRegion, R.id.list_items_regons_regon_tv));
		assertEquals("小雪", text(((ViewGroup) firstRegion.findViewById(R.id.anchor_vg)).getChildAt(0), R.id.list_item_anchor_nick_tv));

		ListView list = (ListView) main.findViewById(R.id.wohai_list_view);
		Waits.until("tag rows", () -> list.getAdapter().getCount() > 1);
		// One header row plus at most six tag rows, whatever the number of tags on the server.
		assertEquals(1 + Math.min(6, Backend.get().list("tags").size()), list.getAdapter().getCount());
		View firstTag = list.getAdapter().getView(1, null, list);
		assertEquals("小雪", text(firstTag, R.id.list_items_anchor_nick_tv_1));

		((ViewGroup) ((ViewGroup) main.findViewById(R.id.wohai_list_header_nearby_group)).getChildAt(0)).getChildAt(0).performClick();
		assertEquals(near.get("uid").getAsLong(), nextStarted(main, AnchorDetailActivity.class).getLongExtra("aid", 0));
	}

	@Test
	public void locationOffShowsBeijingAndAToastAndStillListsAnchors() throws Exception {
		locationOff();
		MainActivity main = startHome();
		List<String> cards = nearbyCards(main);
		// Without a fix, the first card follows the server's list order.
		String first = Backend.get().list("anchors").get(0).getAsJsonObject().get("nickname").getAsString();
		assertTrue(cards.get(0), cards.get(0).startsWith(first + " "));
		assertEquals("北京", text(main.getWindow().getDecorView(), R.id.wohai_header_item_current_addr_tv));
		assertTrue(ShadowToast.showedToast("您尚未开启定位权限，请开启后重新获取位置信息"));
		// No fix means nothing is written to the location preferences.
		assertEquals(null, main.getSharedPreferences("location", Context.MODE_PRIVATE).getString("latitude", null));
	}

	@Test
	public void moreRegionsShowsAllAnchorsAndAProvincePickFiltersThemAndBackClosesThePanelFirst() throws Exception {
		addAnchor("浙江" + sNextUid, 2, "浙江", "宁波", 29.87, 121.55, 2);
		locationOff();
		MainActivity main = startHome();
		main.findViewById(R.id.wohai_list_header_more_rb).performClick();
		SearchMoreActivity more = openMore(nextStarted(main, SearchMoreActivity.class));
		GridView grid = (GridView) more.findViewById(R.id.activity_search_more_grid_view);
		// The first page holds at most 16 anchors.
		assertEquals(Math.min(16, Backend.get().list("anchors").size()), grid.getAdapter().getCount());

		ViewGroup groups = openPanel(more, 0, R.id.listView);
		row(groups, R.id.search_area_parent_item_erea_tv, "华东").performClick();
		ViewGroup provinces = panelList(R.id.listView2);
		row(provinces, R.id.search_area_parent_item_erea_tv, "浙江").performClick();
		// Some anchors may have no province field; those count as not in 浙江.
		TreeSet<String> zhejiang = serverNicks(a -> "浙江".equals(a.has("province") ? a.get("province").getAsString() : null));
		Waits.until("the 浙江 anchors", () -> gridNicks(grid).equals(zhejiang));
		assertEquals("浙江", text(more.findViewById(R.id.expandtab_view), R.id.radio_btn));

		openPanel(more, 1, R.id.view_distance_grid_view);
		// The first back only closes the open filter panel; the second one finishes the screen.
		more.onBackPressed();
		assertFalse(more.isFinishing());
		more.onBackPressed();
		assertTrue(more.isFinishing());
	}

	@Test
	public void aRegionsMoreThenATagPickShowsAnchorsOfBoth() throws Exception {
		locationOff();
		MainActivity main = startHome();
		GridView regions = (GridView) main.findViewById(R.id.wohai_header_regons_grid_view);
		Waits.until("region rows", () -> regions.getAdapter() != null);
		regions.getAdapter().getView(0, null, regions).findViewById(R.id.list_items_regons_more_iv).performClick();
		Intent intent = nextStarted(main, SearchMoreActivity.class);
		// The first region row, 华北, is passed on as idCode 1, the regionId used below.
		assertEquals(1, intent.getIntExtra("idCode", 0));
		SearchMoreActivity more = openMore(intent);
		GridView grid = (GridView) more.findViewById(R.id.activity_search_more_grid_view);
		assertEquals(serverNicks(a -> a.get("regionId").getAsInt() == 1), gridNicks(grid));
		assertEquals("华北", text(more.findViewById(R.id.expandtab_view), R.id.radio_btn));

		ViewGroup tags = openPanel(more, 1, R.id.view_distance_grid_view);
		for (int i = 0; i < tags.getChildCount(); i++) {
			if (((TextView) tags.getChildAt(i)).getText().toString().equals("女神")) {
				tags.getChildAt(i).performClick();
			}
		}
		// This test takes tag 3 as 女神; the grid must show exactly the region-1 anchors carrying
		// it.
		TreeSet<String> both = serverNicks(a -> a.get("regionId").getAsInt() == 1 && hasTag(a, 3));
		Waits.until("region 华北 and tag 女神", () -> gridNicks(grid).equals(both));
	}

	@Test
	public void aTagRowOpensItsAnchorsAndScrollingToTheEndPagesUntilTheLast() throws Exception {
		// Seventeen anchors with tag 1 ensure the list runs past one 16-anchor page. Their place
		// is far from any device fix used here.
		for (int i = 0; i < 17; i++) {
			addAnchor("翻页" + sNextUid, 3, "海南", "三亚", -20, -60, 1);
		}
		locationOff();
		MainActivity main = startHome();
		ListView list = (ListView) main.findViewById(R.id.wohai_list_view);
		Waits.until("tag rows", () -> list.getAdapter().getCount() > 1);
		list.getAdapter().getView(1, null, list).findViewById(R.id.wohai_list_item_tag_group).performClick();
		Intent intent = nextStarted(main, SearchMoreActivity.class);
		assertEquals(1, intent.getIntExtra("idCode", 0));
		SearchMoreActivity more = openMore(intent);
		GridView grid = (GridView) more.findViewById(R.id.activity_search_more_grid_view);
		assertEquals(16, grid.getAdapter().getCount());

		TreeSet<String> tagged = serverNicks(a -> hasTag(a, 1));
		scrollToEnd(grid);
		// One scroll to the end loads the rest, so the grid then holds every tag-1 anchor.
		Waits.until("the second page", () -> gridNicks(grid).equals(tagged));
		scrollToEnd(grid);
		// A further scroll past the last page adds nothing and shows the end toast.
		Waits.until("the end of the list", () -> ShadowToast.showedToast("暂时没有更多主播了~"));
		assertEquals(tagged.size(), grid.getAdapter().getCount());
	}

	private static void scrollToEnd(GridView grid) {
		// Selecting the last item alone does not page. After the main looper idles, the scroll
		// listener is called directly with the idle state.
		grid.setSelection(grid.getAdapter().getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void searchBarFindsAnchorsByNicknamePagesAndOpensTheAnchor() throws Exception {
		// The name includes a space and an ampersand, so all 17 anchors are found only if the
		// query keeps both intact.
		String name = "星 光&" + sNextUid;
		List<JsonObject> found = new ArrayList<>();
		for (int i = 0; i < 17; i++) {
			found.add(addAnchor(name + "号" + i, 3, "广西", "桂林", -21, -61));
		}
		locationOff();
		MainActivity main = startHome();
		main.findViewById(R.id.search_ownroot).performClick();
		AnchorSearchActivity search = Robolectric.buildActivity(AnchorSearchActivity.class,
				nextStarted(main, AnchorSearchActivity.class)).setup().get();
		EditText input = (EditText) search.findViewById(R.id.search_bar_putin);
		input.setText(name);
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView rows = (ListView) search.findViewById(R.id.search_list_activity_lv);
		// Header and footer rows are in the adapter count, so they are subtracted to count
		// results.
		Waits.until("16 results", () -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getHeaderViewsCount()
				- rows.getFooterViewsCount() == 16);
		// The footer click asks for the next page.
		rows.findViewById(R.id.xlistview_footer_text).performClick();
		Waits.until("17 results", () -> rows.getAdapter().getCount() - rows.getHeaderViewsCount()
				- rows.getFooterViewsCount() == 17);

		// Index 16 after the headers is the 17th result, the only one on page two.
		int last = rows.getHeaderViewsCount() + 16;
		View row = rows.getAdapter().getView(last, null, rows);
		assertEquals(name + "号16", text(row, R.id.search_result_item_nick));
		rows.performItemClick(row, last, last);
		assertEquals(found.get(16).get("uid").getAsLong(), nextStarted(search, AnchorDetailActivity.class).getLongExtra("aid", 0));
	}

	@Test
	public void searchWithoutMatchShowsNoResult() throws Exception {
		locationOff();
		MainActivity main = startHome();
		main.findViewById(R.id.search_ownroot).performClick();
		AnchorSearchActivity search = Robolectric.buildActivity(AnchorSearchActivity.class,
				nextStarted(main, AnchorSearchActivity.class)).setup().get();
		EditText input = (EditText) search.findViewById(R.id.search_bar_putin);
		input.setText("无此主播" + sNextUid);
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		View noResult = search.findViewById(R.id.search_list_activity_no_result);
		Waits.until("no result", () -> noResult.getVisibility() == View.VISIBLE);
	}

	@Test
	public void aLoggedInUsersFixIsUploadedAndTheirPlaceKept() throws Exception {
		JsonObject user = logIn(1);
		deviceAt(30.66, 104.06, "四川省", "成都市", "武侯区", "人民南路");
		MainActivity main = startHome();
		Waits.until("the user's location on the server", () -> user.has("latitude"));
		assertEquals(104.06, user.get("longitude").getAsDouble(), 1e-9);
		assertEquals("成都市", user.get("city").getAsString());
		assertEquals("四川省", user.get("province").getAsString());
		assertEquals("成都市武侯区", main.getSharedPreferences("location", Context.MODE_PRIVATE).getString("location", null));
	}

	@Test
	public void aLoggedInAnchorsFixMovesThemOnTheServer() throws Exception {
		JsonObject account = logIn(2);
		JsonObject anchor = addAnchor("主播定位" + sNextUid, 1, "北京", "北京", 39.9, 116.4);
		// The anchor record takes the account's uid, so the logged-in anchor's upload updates this
		// record.
		anchor.add("uid", account.get("uid"));
		deviceAt(31.2, 121.5, "上海市", "上海市", "浦东新区", "世纪大道");
		startHome();
		// An exact comparison works because the stored latitude is the fix value, 31.2, not a
		// derived one.
		Waits.until("the anchor's location on the server", () -> anchor.get("latitude").getAsDouble() == 31.2);
		assertEquals("上海市", anchor.get("city").getAsString());
		assertEquals("上海市", anchor.get("province").getAsString());
	}
}
