package com.jaldezo.wohai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaldezo.wohai.activity.AnchorDetailActivity;
import com.jaldezo.wohai.activity.ApplyListActivity;
import com.jaldezo.wohai.activity.FamilyMembersActivity;
import com.jaldezo.wohai.activity.family.NoFamilyActivity;
import com.jaldezo.wohai.activity.search.AnchorSearchActivity;
import com.jaldezo.wohai.activity.search.FamilySearchActivity;
import com.jaldezo.wohai.activity.search.SearchMainActivity;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.fragment.AllFamilyFragment;
import com.jaldezo.wohai.fragment.AnchorRegionFragment;
import com.jaldezo.wohai.fragment.family.swipes.SwipeLayout;
import com.jaldezo.wohai.server.Backend;
import com.jaldezo.wohai.utils.CacheUtils;
import com.jaldezo.wohai.utils.DialogUtil;
import com.jaldezo.wohai.widget.XListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Family screens: the search hub, creating a family, the members list with its swipe to delete,
 * and applying to a family.
 */
@RunWith(AppTestRunner.class)
public class FamilyTest {

	private final List<JsonObject> mUsers = new ArrayList<>();
	private final List<JsonObject> mAnchors = new ArrayList<>();
	private final List<Long> mFamilies = new ArrayList<>();
	private final List<JsonObject> mRatings = new ArrayList<>();

	/** Logs out and takes this test's users, anchors, ratings and families out of the stand-in. */
	@After
	public void cleanUp() {
		// Otherwise a progress dialog left by this test's screens would still be showing in the
		// next test.
		DialogUtil.dismissProgressDialog();
		CacheUtils.getInstance().cleanAccount();
		Backend b = Backend.get();
		// Same lock that newUser, newAnchor and newFamily hold while they pick ids and add
		// records.
		synchronized (b) {
			for (JsonObject user : mUsers) {
				b.list("users").remove(user);
			}
			for (JsonObject anchor : mAnchors) {
				b.list("anchors").remove(anchor);
			}
			for (JsonObject rating : mRatings) {
				b.list("videoScores").remove(rating);
			}
			for (String section : new String[] { "families", "familyMembers", "familyApplies" }) {
				// Families are keyed by id, while members and applications point at them by
				// familyId.
				String field = section.equals("families") ? "id" : "familyId";
				// Walks backwards because remove(i) shifts every later element down.
				for (int i = b.list(section).size() - 1; i >= 0; i--) {
					// Catches families the app created too, once the test has added their id to
					// mFamilies.
					if (mFamilies.contains(b.list(section).get(i).getAsJsonObject().get(field).getAsLong())) {
						b.list(section).remove(i);
					}
				}
			}
		}
	}

	/**
	 * Users and anchors share one uid space. Say the largest uid is 105 in users and 210 in
	 * anchors: the next is 211.
	 */
	private static long nextUid() {
		// Callers hold the Backend lock, so two callers cannot pick the same uid. With both lists
		// empty the first uid is 1.
		long uid = 0;
		for (String section : new String[] { "users", "anchors" }) {
			for (JsonElement e : Backend.get().list(section)) {
				uid = Math.max(uid, e.getAsJsonObject().get("uid").getAsLong());
			}
		}
		return uid + 1;
	}

	/** A user of the stand-in with a unique uid and nick. */
	private JsonObject newUser(String nick) {
		JsonObject user = new JsonObject();
		synchronized (Backend.get()) {
			long uid = nextUid();
			user.addProperty("uid", uid);
			user.addProperty("userName", "family" + uid);
			user.addProperty("nickName", nick + uid);
			user.addProperty("avatarUrl", Backend.BASE + "/img/avatar_" + uid + ".png");
			user.addProperty("userType", 1);
			user.addProperty("haiCoin", 0);
			Backend.get().list("users").add(user);
		}
		mUsers.add(user);
		return user;
	}

	/** An anchor of the stand-in at a known place. */
	private JsonObject newAnchor(String nick) {
		JsonObject anchor = new JsonObject();
		synchronized (Backend.get()) {
			long uid = nextUid();
			anchor.addProperty("uid", uid);
			// Anchors use "nickname" and "photo", not "nickName" and "avatarUrl"; nick() reads
			// either key.
			anchor.addProperty("nickname", nick + uid);
			anchor.addProperty("photo", Backend.BASE + "/img/avatar_" + uid + ".png");
			// 0.01° from the 39.90 location the members test stores, so that anchor gets a known
			// distance, about 1.1 km.
			anchor.addProperty("latitude", 39.91);
			anchor.addProperty("longitude", 116.40);
			Backend.get().list("anchors").add(anchor);
		}
		mAnchors.add(anchor);
		return anchor;
	}

	/** A family on the stand-in led by leader. */
	private JsonObject newFamily(JsonObject leader) {
		JsonObject family = new JsonObject();
		synchronized (Backend.get()) {
			// New id is one more than the largest; 1 when there are no families.
			long id = 0;
			for (JsonElement e : Backend.get().list("families")) {
				id = Math.max(id, e.getAsJsonObject().get("id").getAsLong());
			}
			family.addProperty("id", id + 1);
			family.addProperty("familyName", "家族" + leader.get("uid").getAsLong());
			family.addProperty("familyLeader", leader.get("uid").getAsLong());
			family.addProperty("familyCover", "");
			family.addProperty("familyNum", 0);
			Backend.get().list("families").add(family);
			mFamilies.add(id + 1);
		}
		// The leader joins with role 1, the role the app also gives a creator.
		addMember(family, leader, 1);
		return family;
	}

	private static void addMember(JsonObject family, JsonObject person, int role) {
		JsonObject member = new JsonObject();
		member.add("familyId", family.get("id"));
		member.add("uid", person.get("uid"));
		member.addProperty("role", role);
		Backend.get().list("familyMembers").add(member);
		// The person's JSON also gets familyId and familyName, so a later logIn carries the
		// family.
		person.add("familyId", family.get("id"));
		person.add("familyName", family.get("familyName"));
	}

	private static void apply(JsonObject family, JsonObject user) {
		JsonObject apply = new JsonObject();
		apply.add("familyId", family.get("id"));
		apply.add("uid", user.get("uid"));
		apply.addProperty("content", "申请加入");
		Backend.get().list("familyApplies").add(apply);
	}

	private static JsonObject membership(JsonObject person) {
		// Gives null when the person belongs to no family; tests assert that after a removal or a
		// refusal.
		return Backend.get().find("familyMembers", "uid", person.get("uid").getAsString());
	}

	private static boolean applied(JsonObject family, JsonObject user) {
		for (JsonElement e : Backend.get().list("familyApplies")) {
			JsonObject apply = e.getAsJsonObject();
			if (apply.get("familyId").equals(family.get("id")) && apply.get("uid").equals(user.get("uid"))) {
				return true;
			}
		}
		return false;
	}

	private static void logIn(JsonObject user) {
		// Saves the raw JSON, family fields included, unlike DiscoverTest, which goes through
		// Account.
		CacheUtils.getInstance().saveAccount(user.toString(), RuntimeEnvironment.getApplication());
	}

	private static String nick(JsonObject person) {
		return (person.has("nickName") ? person.get("nickName") : person.get("nickname")).getAsString();
	}

	private static Intent next() {
		// Read from the application, so activities started by any screen are seen. Each call also
		// takes that start off the queue.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static Intent waitForStart(Class<? extends Activity> screen) throws Exception {
		// A one-slot array, so the lambda can keep what it takes off the queue.
		final Intent[] started = { null };
		Waits.until(screen.getSimpleName(), () -> (started[0] = next()) != null);
		// The first start to appear must be this screen; an earlier unrelated start fails here.
		// Tests call next() first to drop such starts.
		assertEquals(screen.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The members screen as the user centre opens it for the account's own family. */
	private static FamilyMembersActivity ownFamily(JsonObject family) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyMembersActivity.class);
		intent.putExtra("family_name", family.get("familyName").getAsString());
		intent.putExtra("family_id", family.get("id").getAsLong());
		return open(FamilyMembersActivity.class, intent);
	}

	/** The members screen as the all-families grid opens it. */
	private static FamilyMembersActivity fromSearch(JsonObject family) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyMembersActivity.class);
		// family_search is the only extra that tells this from ownFamily. The screen then treats
		// the visitor as outside the family.
		intent.putExtra("family_search", true);
		intent.putExtra("family_id", family.get("id").getAsLong());
		intent.putExtra("family_name", family.get("familyName").getAsString());
		return open(FamilyMembersActivity.class, intent);
	}

	private static SearchMainActivity searchHub() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchMainActivity.class);
		// search_what 1 opens the hub on page 1, the family tab.
		intent.putExtra("search_what", 1);
		return open(SearchMainActivity.class, intent);
	}

	private static Fragment page(SearchMainActivity hub, int index) {
		return ((android.support.v4.app.FragmentPagerAdapter) ((ViewPager) hub.findViewById(R.id.search_main_vp)).getAdapter()).getItem(index);
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The list of the members tab now shown. */
	private static XListView shownList(FamilyMembersActivity screen) {
		ViewGroup content = (ViewGroup) screen.findViewById(R.id.fragment_family_content);
		// Each tab is a child of the content, and only the shown one is VISIBLE. Before any is
		// shown this gives null.
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
				return (XListView) content.getChildAt(i).findViewById(R.id.list);
			}
		}
		return null;
	}

	/** Each row of the list as the adapter makes it, header and footer left out. */
	private static List<View> rows(ListView list, int nickId) {
		List<View> rows = new ArrayList<>();
		ListAdapter adapter = list == null ? null : list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (row.findViewById(nickId) != null) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** The member row on screen with this nick. */
	private static View shownRow(XListView list, String nick) {
		// Only rows laid out on screen count: a swipe needs a real width, which views made by
		// rows() do not have.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.nearby_item_nick_tv) != null && nick.equals(text(row, R.id.nearby_item_nick_tv))) {
				return row;
			}
		}
		return null;
	}

	private static List<String> nicks(XListView list) {
		List<String> nicks = new ArrayList<>();
		for (View row : rows(list, R.id.nearby_item_nick_tv)) {
			nicks.add(text(row, R.id.nearby_item_nick_tv));
		}
		return nicks;
	}

	/** Drags the row's surface from its right part to the left by the width of the delete menu. */
	private static void swipeLeft(View row) {
		long t = SystemClock.uptimeMillis();
		// Starts 10 px inside the right edge and ends a delete-menu width to the left. A 720 px
		// row with a 200 px menu goes from 710 to 510.
		float y = row.getHeight() / 2f, from = row.getWidth() - 10, to = from - row.findViewById(R.id.delete_menu).getWidth();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		// Four moves 10 ms apart cover a quarter each: 660, 610, 560 and 510 in that example.
		for (int i = 1; i <= 4; i++) {
			row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 4, y, 0));
		}
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, to, y, 0));
	}

	private static boolean titleRightShown(Activity screen) {
		return screen.findViewById(R.id.title_bar_right).getVisibility() == View.VISIBLE;
	}

	@Test
	public void noFamilySearchOpensTheHubOnTheFamilyTabAndItsAnchorTabListsAnchorsAndOpensAnchorSearch() throws Exception {
		logIn(newUser("无族"));
		NoFamilyActivity noFamily = open(NoFamilyActivity.class, new Intent(RuntimeEnvironment.getApplication(), NoFamilyActivity.class));
		noFamily.findViewById(R.id.no_family_main_search).performClick();
		SearchMainActivity hub = open(SearchMainActivity.class, waitForStart(SearchMainActivity.class));
		ViewPager pager = (ViewPager) hub.findViewById(R.id.search_main_vp);
		Waits.until("the family tab", () -> pager.getCurrentItem() == 1 && page(hub, 1).getView() != null);
		assertTrue(page(hub, 1) instanceof AllFamilyFragment);
		assertTrue(page(hub, 0) instanceof AnchorRegionFragment);

		Views.findText(hub.findViewById(R.id.search_main_title_tab), "全部主播").performClick();
		Waits.until("the anchor tab", () -> pager.getCurrentItem() == 0 && page(hub, 0).getView() != null);
		GridView anchors = (GridView) page(hub, 0).getView().findViewById(R.id.activity_search_more_grid_view);
		Waits.until("the anchor grid", () -> {
			for (int i = 0; anchors.getAdapter() != null && i < anchors.getAdapter().getCount(); i++) {
				if ("小雪".equals(text(anchors.getAdapter().getView(i, null, anchors), R.id.main_anchor_item_nick))) {
					return true;
				}
			}
			return false;
		});
		page(hub, 0).getView().findViewById(R.id.activity_search_editText_all).performClick();
		waitForStart(AnchorSearchActivity.class);

		hub.findViewById(R.id.search_main_title_back).performClick();
		// The back button finishes the hub.
		assertTrue(hub.isFinishing());
	}

	@Test
	public void allFamiliesGridAndFamilySearchOpenTheFamilyMembersFromSearch() throws Exception {
		JsonObject family = newFamily(newUser("族长"));
		String name = family.get("familyName").getAsString();
		logIn(newUser("访客"));
		SearchMainActivity hub = searchHub();
		Waits.until("the family tab", () -> page(hub, 1).getView() != null);
		View tab = page(hub, 1).getView();
		GridView grid = (GridView) tab.findViewById(R.id.fragment_all_family_grid_view);
		final int[] position = { -1 };
		Waits.until("the family in the grid", () -> {
			ListAdapter adapter = grid.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				if (name.equals(text(adapter.getView(i, null, grid), R.id.family_all_item_name))) {
					position[0] = i;
				}
			}
			return position[0] >= 0;
		});
		// Position doubles as the item id; the grid's click only needs the position.
		grid.performItemClick(grid.getAdapter().getView(position[0], null, grid), position[0], position[0]);
		Intent members = waitForStart(FamilyMembersActivity.class);
		assertTrue(members.getBooleanExtra("family_search", false));
		assertEquals(family.get("id").getAsLong(), members.getLongExtra("family_id", -1));
		assertEquals(name, members.getStringExtra("family_name"));

		tab.findViewById(R.id.fragment_all_family_search).performClick();
		FamilySearchActivity search = open(FamilySearchActivity.class, waitForStart(FamilySearchActivity.class));
		EditText box = (EditText) search.findViewById(R.id.search_bar_putin);
		box.setText(name);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		XListView list = (XListView) search.findViewById(R.id.search_list_activity_lv);
		Waits.until("the search result", () -> rows(list, R.id.family_item_name).size() == 1);
		View row = rows(list, R.id.family_item_name).get(0);
		assertEquals(name, text(row, R.id.family_item_name));
		// The first result row sits after the header views, so its position is the header count.
		list.performItemClick(row, list.getHeaderViewsCount(), 0);
		members = waitForStart(FamilyMembersActivity.class);
		assertTrue(members.getBooleanExtra("family_search", false));
		assertEquals(family.get("id").getAsLong(), members.getLongExtra("family_id", -1));
	}

	@Test
	public void noFamilyCreateMakesTheUserLeaderAndShowsTheCreatedBanner() throws Exception {
		JsonObject user = newUser("建族");
		logIn(user);
		NoFamilyActivity noFamily = open(NoFamilyActivity.class, new Intent(RuntimeEnvironment.getApplication(), NoFamilyActivity.class));
		noFamily.findViewById(R.id.no_family_main_create).performClick();
		Intent created = waitForStart(FamilyMembersActivity.class);
		assertTrue(noFamily.isFinishing());
		long id = created.getLongExtra("family_id", -1);
		// The app made this family, so its id is added here for cleanUp to remove.
		mFamilies.add(id);
		JsonObject family = Backend.get().find("families", "id", "" + id);
		// A created family is named after its creator's nick, and the creator joins as leader with
		// role 1.
		assertEquals(nick(user), family.get("familyName").getAsString());
		assertEquals(user.get("uid").getAsLong(), family.get("familyLeader").getAsLong());
		assertEquals(1, membership(user).get("role").getAsInt());
		assertEquals(id, WoHaiApplication.getAccountInfo().getFamilyId());
		assertEquals(nick(user), WoHaiApplication.getAccountInfo().getFamilyName());

		FamilyMembersActivity members = open(FamilyMembersActivity.class, created);
		assertEquals(View.VISIBLE, members.findViewById(R.id.activity_family_members_create_toast).getVisibility());
		assertEquals(nick(user), text(members, R.id.activity_family_members_create_family_name));
		assertEquals(nick(user), text(members, R.id.title_bar_title));
		// The bell only shows for the family's leader, once the role is known.
		Waits.until("the leader's bell", () -> titleRightShown(members));
	}

	@Test
	public void aSecondFamilyIsRefused() throws Exception {
		JsonObject user = newUser("有族");
		newFamily(user);
		logIn(user);
		// Count before the tap, to prove the refused create adds no family.
		int families = Backend.get().list("families").size();
		NoFamilyActivity noFamily = open(NoFamilyActivity.class, new Intent(RuntimeEnvironment.getApplication(), NoFamilyActivity.class));
		noFamily.findViewById(R.id.no_family_main_create).performClick();
		// String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
		// throwing.
		Waits.until("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("已经加入家族，不能再创建"));
		assertEquals(families, Backend.get().list("families").size());
		assertNull(next());
		assertFalse(noFamily.isFinishing());
	}

	@Test
	public void membersShowAnchorsAndMembersWithTotalsAndAnAdminSwipesAMemberAway() throws Exception {
		JsonObject leader = newUser("族长");
		JsonObject family = newFamily(leader);
		JsonObject anchor = newAnchor("族播");
		// The anchor joins with role 3 but counts under the anchors tab, not with the users.
		addMember(family, anchor, 3);
		JsonObject rating = new JsonObject();
		rating.add("anchorUid", anchor.get("uid"));
		rating.addProperty("face", 4);
		rating.addProperty("figure", 5);
		rating.addProperty("interaction", 4);
		// (4 + 5 + 4) / 3 = 4.33, shown as "4.3".
		Backend.get().list("videoScores").add(rating);
		mRatings.add(rating);
		List<JsonObject> users = new ArrayList<>();
		for (int i = 0; i < 11; i++) {
			users.add(newUser("队员"));
			addMember(family, users.get(i), 3);
		}
		logIn(leader);
		// Stored as strings under "location". With no stored location the anchor's distance would
		// read "未知".
		RuntimeEnvironment.getApplication().getSharedPreferences("location", 0).edit()
				.putString("latitude", "39.90").putString("longitude", "116.40").commit();
		FamilyMembersActivity members = ownFamily(family);

		Waits.until("the anchors tab", () -> nicks(shownList(members)).contains(nick(anchor)));
		assertEquals("1", text(members, R.id.left_num_tv));
		Waits.until("the anchor row on screen", () -> shownRow(shownList(members), nick(anchor)) != null);
		View anchorRow = shownRow(shownList(members), nick(anchor));
		assertFalse("未知".equals(text(anchorRow, R.id.nearby_item_distance_tv)));
		assertEquals("4.3", text(anchorRow, R.id.nearby_item_score_tv));
		// Drops earlier starts, so waitForStart sees the detail screen.
		next();
		anchorRow.performClick();
		assertEquals(anchor.get("uid").getAsLong(), waitForStart(AnchorDetailActivity.class).getLongExtra("aid", 0));

		members.findViewById(R.id.right_tab_group).performClick();
		// 12 members (the leader and 11 users) but only 10 rows load at first, so the removed
		// user's row must be on screen.
		Waits.until("the members tab", () -> nicks(shownList(members)).size() == 10);
		assertEquals("12", text(members, R.id.right_num_tv));
		JsonObject gone = users.get(0);
		Waits.until("the member row on screen", () -> shownRow(shownList(members), nick(gone)) != null);
		View row = shownRow(shownList(members), nick(gone));
		swipeLeft(row);
		assertEquals(SwipeLayout.Status.Open, ((SwipeLayout) row.findViewById(R.id.swipe)).getOpenStatus());
		row.findViewById(R.id.delete_menu).performClick();
		Waits.until("the member removed", () -> !nicks(shownList(members)).contains(nick(gone)));
		assertNull(membership(gone));
		// 12 less the removed member.
		assertEquals("11", text(members, R.id.right_num_tv));
	}

	@Test
	public void onlyAdminsOfTheShownFamilySwipeToDelete() throws Exception {
		JsonObject family = newFamily(newUser("族长"));
		JsonObject member = newUser("队员");
		addMember(family, member, 3);
		JsonObject anchor = newAnchor("族播");
		addMember(family, anchor, 3);
		logIn(member);
		FamilyMembersActivity own = ownFamily(family);
		own.findViewById(R.id.right_tab_group).performClick();
		Waits.until("the members tab", () -> nicks(shownList(own)).size() == 2);
		Waits.until("the member row on screen", () -> shownRow(shownList(own), nick(member)) != null);
		// Gives the role answer time to arrive, so a closed row below shows a refused swipe rather
		// than a role not yet known.
		Thread.sleep(300);
		Waits.until("the role", () -> true);
		View row = shownRow(shownList(own), nick(member));
		swipeLeft(row);
		// A plain member, role 3, cannot open the delete menu, and sees no bell.
		assertEquals(SwipeLayout.Status.Close, ((SwipeLayout) row.findViewById(R.id.swipe)).getOpenStatus());
		assertFalse(titleRightShown(own));

		JsonObject otherLeader = newUser("别族长");
		newFamily(otherLeader);
		logIn(otherLeader);
		// A leader of another family visiting through search is not an admin of this one, so the
		// delete menu stays shut.
		FamilyMembersActivity visited = fromSearch(family);
		Waits.until("the anchor row on screen", () -> shownList(visited) != null && shownRow(shownList(visited), nick(anchor)) != null);
		Thread.sleep(300);
		Waits.until("the role", () -> true);
		row = shownRow(shownList(visited), nick(anchor));
		swipeLeft(row);
		assertEquals(SwipeLayout.Status.Close, ((SwipeLayout) row.findViewById(R.id.swipe)).getOpenStatus());
		assertNotNull(membership(anchor));
	}

	@Test
	public void applyFromSearchSendsTheApplication() throws Exception {
		JsonObject family = newFamily(newUser("族长"));
		JsonObject user = newUser("申请");
		logIn(user);
		FamilyMembersActivity members = fromSearch(family);
		TextView apply = (TextView) members.findViewById(R.id.title_bar_right_tv);
		assertEquals("申请加入", apply.getText().toString());
		apply.performClick();
		Waits.until("the answer", () -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(applied(family, user));
	}

	@Test
	public void aSecondApplicationOrOneFromAMemberIsRefused() throws Exception {
		JsonObject family = newFamily(newUser("族长"));
		JsonObject user = newUser("申请");
		// An application already stored, so this one is refused.
		apply(family, user);
		logIn(user);
		FamilyMembersActivity members = fromSearch(family);
		members.findViewById(R.id.title_bar_right_tv).performClick();
		Waits.until("the refusal", () -> "申请失败已经申请过，请等待审核".equals(ShadowToast.getTextOfLatestToast()));

		JsonObject member = newUser("队员");
		// Already a member of another family, so the application is refused and none is stored.
		addMember(newFamily(newUser("别族长")), member, 3);
		logIn(member);
		FamilyMembersActivity other = fromSearch(family);
		other.findViewById(R.id.title_bar_right_tv).performClick();
		Waits.until("the refusal", () -> "申请失败已经加入家族".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(applied(family, member));
	}

	@Test
	public void theAdminsBellListsJoinRequestsAndAllowOrRefuseDecidesTheMembers() throws Exception {
		JsonObject leader = newUser("族长");
		JsonObject family = newFamily(leader);
		JsonObject allowed = newUser("同意");
		JsonObject refused = newUser("拒绝");
		apply(family, allowed);
		apply(family, refused);
		logIn(leader);
		FamilyMembersActivity members = ownFamily(family);
		Waits.until("the bell", () -> titleRightShown(members));
		// Drops earlier starts before opening the requests list.
		next();
		members.findViewById(R.id.title_bar_right).performClick();
		ApplyListActivity requests = open(ApplyListActivity.class, waitForStart(ApplyListActivity.class));
		XListView list = (XListView) requests.findViewById(R.id.list);
		Waits.until("the requests", () -> rows(list, R.id.apply_item_nick_tv).size() == 2);

		for (View row : rows(list, R.id.apply_item_nick_tv)) {
			if (nick(allowed).equals(text(row, R.id.apply_item_nick_tv))) {
				row.findViewById(R.id.apply_item_allow_tv).performClick();
			}
		}
		Waits.until("the allowed row gone", () -> rows(list, R.id.apply_item_nick_tv).size() == 1);
		View left = rows(list, R.id.apply_item_nick_tv).get(0);
		assertEquals(nick(refused), text(left, R.id.apply_item_nick_tv));
		left.findViewById(R.id.apply_item_refuse_tv).performClick();
		Waits.until("the refused row gone", () -> rows(list, R.id.apply_item_nick_tv).isEmpty());
		// Allow and refuse both delete the application; only allow adds a member.
		assertFalse(applied(family, allowed));
		assertFalse(applied(family, refused));

		FamilyMembersActivity after = ownFamily(family);
		after.findViewById(R.id.right_tab_group).performClick();
		// The leader and the allowed user; the allowed user joins with role 3.
		Waits.until("the members tab", () -> nicks(shownList(after)).size() == 2);
		assertTrue(nicks(shownList(after)).contains(nick(allowed)));
		assertFalse(nicks(shownList(after)).contains(nick(refused)));
		assertEquals("2", text(after, R.id.right_num_tv));
		assertEquals(3, membership(allowed).get("role").getAsInt());
		assertNull(membership(refused));
	}
}
