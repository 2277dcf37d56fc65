package com.jaldezo.wohai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.easemob.DemoHXSDKHelper;
import com.easemob.applib.controller.HXSDKHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldezo.wohai.activity.AccountActivity;
import com.jaldezo.wohai.activity.AlbumEditActivity;
import com.jaldezo.wohai.activity.AlbumPicturesActivity;
import com.jaldezo.wohai.activity.AnchorDetailActivity;
import com.jaldezo.wohai.activity.CatalogAlbumActivity;
import com.jaldezo.wohai.activity.ChangeAnchorInfo;
import com.jaldezo.wohai.activity.ChangeTabsActivity;
import com.jaldezo.wohai.activity.message.ChatActivityMessage;
import com.jaldezo.wohai.server.Backend;
import com.jaldezo.wohai.utils.CacheUtils;
import com.jaldezo.wohai.utils.PublicUtils;
import com.lidroid.xutils.HttpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(AppTestRunner.class)
public class AnchorPageTest {

	@After
	public void logOut() {
		CacheUtils.getInstance().cleanAccount();
		// The cookie store is static, so a session left here would carry into the next test.
		HttpUtils.COOKIES.getCookieStore().removeAll(); // the session signIn started
	}

	/**
	 * Returns one above the highest value of field in the section, or 1 when the section is empty.
	 */
	private static long nextId(String section, String field) {
		long id = 0;
		for (JsonElement e : Backend.get().list(section)) {
			id = Math.max(id, e.getAsJsonObject().get(field).getAsLong());
		}
		return id + 1;
	}

	/** A new account (password "secret") of the given type: 1 user, 2 anchor. */
	private static long newUser(int userType) {
		// Anchors share the uid space with users, so the new uid must be above both lists.
		// Otherwise an anchors entry could already carry it.
		long uid = Math.max(nextId("users", "uid"), nextId("anchors", "uid"));
		// The username is "g" plus the uid. The password "secret" is stored as its md5 hash, which
		// is what signIn sends.
		Backend.get().list("users").add(json("{\"uid\": " + uid + ", \"userName\": \"g" + uid + "\", \"userPassword\": \"" + PublicUtils.md5("secret")
				+ "\", \"nickName\": \"主播" + uid + "\", \"userType\": " + userType + "}"));
		return uid;
	}

	/** A new anchor (live when status 1) with tags 1 and 3 and two album photos. */
	private static long newAnchor(int status) {
		long aid = newUser(2);
		Backend b = Backend.get();
		b.list("anchors").add(json("{\"uid\": " + aid + ", \"nickname\": \"主播" + aid + "\", \"photo\": \"" + Backend.BASE + "/img/a" + aid
				+ ".png\", \"province\": \"浙江\", \"city\": \"杭州\", \"tags\": [1, 3], \"status\": " + status + "}"));
		// Only the year of the birthday counts toward the shown age, as the age assertion checks.
		b.list("anchorDetails").add(json("{\"uid\": " + aid + ", \"anchorLevel\": 6, \"height\": 166, \"weight\": 47, \"chest\": 83, \"waist\": 60, \"hip\": 87,"
				+ " \"birthday\": \"1997-4-5\", \"profession\": \"老师\", \"hobby\": \"画画\", \"intro\": \"你好\"}"));
		for (int i = 0; i < 2; i++) {
			// nextId is called again on each pass, because the previous add raised the highest id.
			b.list("albums").add(json("{\"id\": " + nextId("albums", "id") + ", \"aid\": " + aid + ", \"url\": \"" + Backend.BASE + "/img/album" + aid + "_" + i + ".png\"}"));
		}
		return aid;
	}

	/** Signs in as the app does (Basic auth to AUTHOR_ACCOUNT starts the session) and keeps the account. */
	private static long signIn(long uid) throws Exception {
		Sessions.signIn(Backend.get().find("users", "uid", String.valueOf(uid)));
		return uid;
	}

	private static JsonObject json(String text) {
		return JsonParser.parseString(text).getAsJsonObject();
	}

	private static AnchorDetailActivity openPage(long aid) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnchorDetailActivity.class).putExtra("aid", aid);
		AnchorDetailActivity page = Robolectric.buildActivity(AnchorDetailActivity.class, intent).setup().get();
		// The list holds one row before the album loads, so more than one row means at least one
		// photo has arrived.
		Waits.until("the profile, scores and album", () -> text(page, R.id.anchor_detail_nick_tv).length() > 0
				&& text(page, R.id.anchor_detail_point_all_tv).length() > 0 && ((ListView) page.findViewById(R.id.anchor_detail_main_list)).getCount() > 1);
		return page;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean visible(Activity activity, int id) {
		// Unlike isShown, this checks only the view's own flag, so a visible child of a hidden
		// parent still counts.
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static boolean follows(long uid, long aid) {
		for (JsonElement e : Backend.get().list("favors")) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("uid").getAsLong() == uid && o.get("aid").getAsLong() == aid) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Asserts that the next started activity is of type and builds it from that intent, since
	 * Robolectric only records the start.
	 */
	private static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private static View cell(GridView grid, int position) throws Exception {
		// getChildAt indexes the laid-out children, so this waits until the grid has drawn that
		// many cells.
		Waits.until("grid cell " + position, () -> grid.getChildCount() > position);
		return grid.getChildAt(position);
	}

	@Test
	public void guestSeesProfileScoresTagsPriceAndAlbum() throws Exception {
		long aid = newAnchor(1);
		int[][] ratings = { { 4, 3, 5 }, { 5, 4, 5 }, { 4, 4, 4 } }; // face, figure, interaction after private calls
		// With these ratings, face is 13/3 and shows "4.3", figure is 11/3 and shows "3.7", and
		// interaction is 14/3 and shows "4.7". The overall score is 38/9 and shows "4.2", one
		// decimal each.
		for (int[] rating : ratings) {
			Backend.get().list("videoScores").add(json("{\"anchorUid\": \"" + aid + "\", \"face\": " + rating[0] + ", \"figure\": " + rating[1] + ", \"interaction\": " + rating[2] + "}"));
		}
		AnchorDetailActivity page = openPage(aid);

		assertEquals("主播" + aid, text(page, R.id.anchor_detail_nick_tv));
		assertEquals("浙江杭州", text(page, R.id.anchor_detail_position));
		assertEquals("166CM", text(page, R.id.anchor_detail_stature_tv));
		assertEquals("47KG", text(page, R.id.anchor_detail_weight_tv));
		assertEquals("83CM", text(page, R.id.anchor_detail_bust_tv));
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1997), text(page, R.id.anchor_detail_age_tv));
		assertEquals("职业：老师", text(page, R.id.anchor_detail_occupation_tv));
		assertEquals("爱好：画画", text(page, R.id.anchor_detail_hobby_tv));
		assertEquals("你好", text(page, R.id.anchor_detail_personal_sign_tv));
		assertEquals("4.3", text(page, R.id.anchor_detail_face_tv)); // (4 + 5 + 4) / 3
		assertEquals("3.7", text(page, R.id.anchor_detail_figure_tv));
		assertEquals("4.7", text(page, R.id.anchor_detail_interaction_tv));
		assertEquals("4.2", text(page, R.id.anchor_detail_point_all_tv)); // mean of the three
		// One child per tag, so tags [1, 3] give two.
		assertEquals(2, ((ViewGroup) page.findViewById(R.id.anchor_detail_tab_group_ll)).getChildCount());
		// One list row plus one per album photo.
		assertEquals(1 + 2, ((ListView) page.findViewById(R.id.anchor_detail_main_list)).getCount());
		assertTrue(visible(page, R.id.anchor_detail_watch_ll));
		assertTrue(visible(page, R.id.anchor_detail_private_chat_group));
		Waits.until("the video price", () -> visible(page, R.id.anchor_detail_main_video_apply_ll));
		assertEquals("200", text(page, R.id.anchor_detail_main_video_price));
		assertEquals(200, CacheUtils.getInstance().getVideoGift().getPrice());
		assertFalse(visible(page, R.id.anchor_detail_main_start_change_btn));
		assertFalse(visible(page, R.id.anchor_detail_header_edit));
	}

	@Test
	public void offlineAnchorHasNoWatchButton() throws Exception {
		AnchorDetailActivity page = openPage(newAnchor(2));
		assertFalse(visible(page, R.id.anchor_detail_watch_ll));
	}

	@Test
	public void userFollowsAndUnfollows() throws Exception {
		long aid = newAnchor(1);
		long uid = signIn(newUser(1));
		AnchorDetailActivity page = openPage(aid);
		View follow = page.findViewById(R.id.anchor_detail_subscriber_ll);
		TextView label = (TextView) page.findViewById(R.id.anchor_detail_subscriber_tv);
		assertTrue(follow.isShown());
		assertEquals(page.getResources().getColor(R.color.white), label.getCurrentTextColor());

		follow.performClick();
		Waits.until("the follow answer", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(follows(uid, aid));
		assertEquals(page.getResources().getColor(R.color.anchor_detail_subscribed), label.getCurrentTextColor());

		follow.performClick();
		Waits.until("the unfollow answer", () -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(follows(uid, aid));
		assertEquals(page.getResources().getColor(R.color.white), label.getCurrentTextColor());
	}

	@Test
	public void followStateIsCheckedOnOpening() throws Exception {
		long aid = newAnchor(1);
		long uid = signIn(newUser(1));
		Backend.get().list("favors").add(json("{\"uid\": " + uid + ", \"aid\": " + aid + "}"));
		AnchorDetailActivity page = openPage(aid);
		TextView label = (TextView) page.findViewById(R.id.anchor_detail_subscriber_tv);
		Waits.until("the followed state", () -> label.getCurrentTextColor() == page.getResources().getColor(R.color.anchor_detail_subscribed));
	}

	@Test
	public void followingTwiceAnswers405AlreadyFollowed() throws Exception {
		long aid = newAnchor(1);
		long uid = signIn(newUser(1));
		AnchorDetailActivity page = openPage(aid);
		// followed elsewhere after the page checked
		Backend.get().list("favors").add(json("{\"uid\": " + uid + ", \"aid\": " + aid + "}"));
		page.findViewById(R.id.anchor_detail_subscriber_ll).performClick();
		Waits.until("the 405 toast", () -> "已经关注过了".equals(ShadowToast.getTextOfLatestToast()));
		// After the 405 answer the follow button still takes taps.
		assertTrue(page.findViewById(R.id.anchor_detail_subscriber_ll).isClickable());
	}

	@Test
	public void guestFollowTapDoesNothing() throws Exception {
		long aid = newAnchor(1);
		AnchorDetailActivity page = openPage(aid);
		int favors = Backend.get().list("favors").size();
		page.findViewById(R.id.anchor_detail_subscriber_ll).performClick();
		// Idling the looper does not wait for network threads, so a sent request is given time to
		// reach the backend first.
		Thread.sleep(300); // time for a request, had one been sent
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(favors, Backend.get().list("favors").size());
	}

	@Test
	public void userOpensPrivateChatAndVideoApply() throws Exception {
		long aid = newAnchor(1);
		signIn(newUser(1));
		AnchorDetailActivity page = openPage(aid);

		page.findViewById(R.id.anchor_detail_main_start_private_chat_btn).performClick();
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(ChatActivityMessage.class.getName(), chat.getComponent().getClassName());
		assertEquals(String.valueOf(aid), chat.getStringExtra("userId"));
		assertEquals(2, chat.getIntExtra("to_type", 0));
		assertFalse(chat.getBooleanExtra("playing", false));
		// Opening the chat registers the anchor as a contact under its nickname.
		assertEquals("主播" + aid, ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContact(String.valueOf(aid)).getNick());

		Waits.until("the video price", () -> visible(page, R.id.anchor_detail_main_video_apply_ll));
		page.findViewById(R.id.anchor_detail_main_video_apply_ll).performClick();
		assertTrue(visible(page, R.id.anchor_detail_main_confirm));
		page.findViewById(R.id.anchor_detail_main_confirm).performClick();
		Intent video = shadowOf(page).getNextStartedActivity();
		assertEquals(ChatActivityMessage.class.getName(), video.getComponent().getClassName());
		assertTrue(video.getBooleanExtra("playing", false));
		assertEquals(2, video.getIntExtra("to_type", 0));
	}

	@Test
	public void guestChatAndVideoConfirmGoToLogin() throws Exception {
		AnchorDetailActivity page = openPage(newAnchor(1));
		page.findViewById(R.id.anchor_detail_main_start_private_chat_btn).performClick();
		assertEquals(AccountActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		Waits.until("the video price", () -> visible(page, R.id.anchor_detail_main_video_apply_ll));
		page.findViewById(R.id.anchor_detail_main_video_apply_ll).performClick();
		page.findViewById(R.id.anchor_detail_main_confirm).performClick();
		assertEquals(AccountActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ownerEditsInfoAndTheServerStoresIt() throws Exception {
		long aid = newAnchor(1);
		signIn(aid);
		AnchorDetailActivity page = openPage(aid);
		Waits.until("the owner's edit button", () -> visible(page, R.id.anchor_detail_main_start_change_btn));
		assertFalse(visible(page, R.id.anchor_detail_watch_ll));
		assertFalse(visible(page, R.id.anchor_detail_private_chat_group));
		assertFalse(page.findViewById(R.id.anchor_detail_subscriber_ll).isShown());

		page.findViewById(R.id.anchor_detail_main_start_change_btn).performClick();
		ChangeAnchorInfo edit = follow(page, ChangeAnchorInfo.class);
		assertEquals("166", text(edit, R.id.change_anchor_detail_stature_et));
		assertEquals(2, ((ViewGroup) edit.findViewById(R.id.change_anchor_detail_tag_group_ll)).getChildCount());

		edit.findViewById(R.id.change_anchor_detail_stature_et).performClick();
		AlertDialog numbers = (AlertDialog) ShadowDialog.getLatestDialog();
		NumberPicker picker = (NumberPicker) numbers.findViewById(R.id.infoEditDialog_np);
		// The height picker runs from 130 to 200.
		assertEquals(130, picker.getMinValue());
		assertEquals(200, picker.getMaxValue());
		picker.setValue(172);
		numbers.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		edit.findViewById(R.id.change_anchor_detail_occupation_et).performClick();
		AlertDialog words = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) words.findViewById(R.id.edit_dialog_content)).setText("歌手");
		words.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		edit.findViewById(R.id.change_anchor_detail_age_et).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so month 0 is January. The result "2000-1-9" has no zero
		// padding.
		date.updateDate(2000, 0, 9);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2000-1-9", text(edit, R.id.change_anchor_detail_age_et));

		edit.findViewById(R.id.change_anchor_detail_back).performClick();
		assertTrue(edit.isFinishing());
		// Robolectric does not pass results between activities, so the edit screen's result is
		// handed to the page here.
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

		assertEquals("172CM", text(page, R.id.anchor_detail_stature_tv));
		assertEquals("职业：歌手", text(page, R.id.anchor_detail_occupation_tv));
		// stored is the live backend object, so waiting on it sees the server's update.
		JsonObject stored = Backend.get().find("anchorDetails", "uid", String.valueOf(aid));
		Waits.until("the server to store the edit", () -> stored.get("height").getAsInt() == 172);
		assertEquals("歌手", stored.get("profession").getAsString());
		assertEquals("2000-1-9", stored.get("birthday").getAsString());
		// Fields that were not edited keep their old values.
		assertEquals(47, stored.get("weight").getAsInt());
	}

	@Test
	public void onlyTheOwnerGetsTheEditButtons() throws Exception {
		long aid = newAnchor(1);
		signIn(newAnchor(1)); // another anchor
		AnchorDetailActivity page = openPage(aid);
		assertFalse(visible(page, R.id.anchor_detail_main_start_change_btn));
		assertFalse(visible(page, R.id.anchor_detail_header_edit));
		assertTrue(visible(page, R.id.anchor_detail_watch_ll));
	}

	private ChangeTabsActivity openTags(long aid) throws Exception {
		signIn(aid);
		AnchorDetailActivity page = openPage(aid);
		Waits.until("the owner's edit button", () -> visible(page, R.id.anchor_detail_main_start_change_btn));
		page.findViewById(R.id.anchor_detail_main_start_change_btn).performClick();
		ChangeAnchorInfo edit = follow(page, ChangeAnchorInfo.class);
		edit.findViewById(R.id.change_anchor_detail_tabs_ll).performClick();
		return follow(edit, ChangeTabsActivity.class);
	}

	@Test
	public void ownerChoosesAtMostFourTags() throws Exception {
		long aid = newAnchor(1);
		ChangeTabsActivity tabs = openTags(aid);
		GridView grid = (GridView) tabs.findViewById(R.id.change_tabs_gv);
		// Waits for the adapter to hold every tag, so the first five cells exist.
		Waits.until("the tag grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == Backend.get().list("tags").size());
		for (int i = 0; i < 4; i++) {
			cell(grid, i).findViewById(R.id.anchor_tabs_item_cb).performClick();
		}
		// A fifth pick is unchecked again, so no more than four tags can be chosen.
		CheckBox fifth = (CheckBox) cell(grid, 4).findViewById(R.id.anchor_tabs_item_cb);
		fifth.performClick();
		assertFalse(fifth.isChecked());
		assertEquals("最多只能选择四个标签哦～", ShadowToast.getTextOfLatestToast());

		tabs.findViewById(R.id.change_tabs_confirm).performClick();
		Waits.until("the tags to be saved", tabs::isFinishing);
		JsonArray stored = Backend.get().find("anchors", "uid", String.valueOf(aid)).getAsJsonArray("tags");
		// The first four cells give tags 1 to 4, and they replace the earlier [1, 3] outright.
		assertEquals(JsonParser.parseString("[1,2,3,4]"), stored);
		assertEquals(Activity.RESULT_OK, shadowOf(tabs).getResultCode());
		assertEquals(4, ((java.util.List<?>) shadowOf(tabs).getResultIntent().getSerializableExtra("tags")).size());
	}

	@Test
	public void confirmingNoTagIsRefused() throws Exception {
		long aid = newAnchor(1);
		ChangeTabsActivity tabs = openTags(aid);
		GridView grid = (GridView) tabs.findViewById(R.id.change_tabs_gv);
		Waits.until("the tag grid", () -> grid.getAdapter() != null);
		tabs.findViewById(R.id.change_tabs_confirm).performClick();
		assertEquals("请至少选择一个标签", ShadowToast.getTextOfLatestToast());
		assertFalse(tabs.isFinishing());
		// A refused confirm leaves the stored tags as they were.
		assertEquals(JsonParser.parseString("[1,3]"), Backend.get().find("anchors", "uid", String.valueOf(aid)).get("tags"));
	}

	@Test
	public void ownerDeletesAnAlbumPhoto() throws Exception {
		long aid = newAnchor(1);
		signIn(aid);
		AnchorDetailActivity page = openPage(aid);
		Waits.until("the album edit button", () -> visible(page, R.id.anchor_detail_header_edit));
		page.findViewById(R.id.anchor_detail_header_edit).performClick();
		AlbumEditActivity album = follow(page, AlbumEditActivity.class);
		GridView grid = (GridView) album.findViewById(R.id.album_edit_main_gv);
		assertEquals(2, grid.getAdapter().getCount());
		assertFalse(visible(album, R.id.album_edit_main_confirm)); // nothing selected: no delete

		cell(grid, 0).findViewById(R.id.album_edit_item_cb).performClick();
		assertTrue(visible(album, R.id.album_edit_main_confirm));
		album.findViewById(R.id.album_edit_main_delete).performClick();
		Waits.until("the album to reload", () -> grid.getAdapter().getCount() == 1);
		assertFalse(visible(album, R.id.album_edit_main_confirm));
		int left = 0;
		for (JsonElement e : Backend.get().list("albums")) {
			left += e.getAsJsonObject().get("aid").getAsLong() == aid ? 1 : 0;
		}
		assertEquals(1, left);
	}

	/** The device's picture index (MediaStore images): one row per picture of PICTURES, folder "相机". */
	public static class DevicePictures extends ContentProvider {
		/**
		 * Static and shared across tests, so uploadFromDevice clears it before adding its one
		 * picture.
		 */
		static final List<String> PICTURES = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Each row is path then folder name. MatrixCursor rejects a row whose length differs
			// from the projection, so the query must ask for exactly two columns in that order.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String path : PICTURES) {
				cursor.addRow(new Object[] { path, "相机" });
			}
			return cursor;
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
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/**
	 * Depth-first. Returns root itself when it matches, otherwise the first match among its
	 * descendants in child order, or null when none matches.
	 */
	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The anchor's album edit screen after uploading the named picture from the device. */
	private static AlbumEditActivity uploadFromDevice(String name) throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/" + name);
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A real 40×30 JPEG is written, so the file can be decoded like a camera picture.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		DevicePictures.PICTURES.clear();
		DevicePictures.PICTURES.add(photo.getAbsolutePath());
		// Registered under the MediaStore authority, so the picker's image queries reach
		// DevicePictures.
		Robolectric.setupContentProvider(DevicePictures.class, MediaStore.AUTHORITY);
		long aid = newAnchor(1);
		signIn(aid);
		AnchorDetailActivity page = openPage(aid);
		Waits.until("the album edit button", () -> visible(page, R.id.anchor_detail_header_edit));
		page.findViewById(R.id.anchor_detail_header_edit).performClick();
		AlbumEditActivity album = follow(page, AlbumEditActivity.class);

		album.findViewById(R.id.album_edit_main_upload).performClick();
		// peek leaves the intent in place, so follow can still take it next.
		Intent pick = shadowOf(album).peekNextStartedActivity();
		assertEquals(28, pick.getIntExtra("max_selected_count", 0));
		CatalogAlbumActivity catalog = follow(album, CatalogAlbumActivity.class);
		ListView folders = find(catalog.getWindow().getDecorView(), ListView.class);
		Waits.until("the picture folders", () -> folders.getChildCount() == 1);
		assertTrue(((TextView) folders.getChildAt(0)).getText().toString().startsWith("相机"));
		folders.performItemClick(folders.getChildAt(0), 0, 0);
		AlbumPicturesActivity pictures = follow(catalog, AlbumPicturesActivity.class);
		GridView grid = find(pictures.getWindow().getDecorView(), GridView.class);
		Waits.until("the pictures", () -> grid.getChildCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Button confirm = find(pictures.getWindow().getDecorView(), Button.class);
		confirm.performClick();
		// Results are handed back by hand at each step: pictures to catalog, then catalog to
		// album.
		shadowOf(catalog).receiveResult(shadowOf(catalog).getNextStartedActivityForResult().intent, shadowOf(pictures).getResultCode(), shadowOf(pictures).getResultIntent());

		Waits.until("the upload", catalog::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(catalog).getResultCode());
		shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent, shadowOf(catalog).getResultCode(), shadowOf(catalog).getResultIntent());
		return album;
	}

	@Test
	public void ownerUploadsAPhotoFromTheDevice() throws Exception {
		AlbumEditActivity album = uploadFromDevice("g_photo.jpg");
		GridView photos = (GridView) album.findViewById(R.id.album_edit_main_gv);
		Waits.until("the album to reload", () -> photos.getAdapter().getCount() == 3);
		album.findViewById(R.id.album_edit_main_back).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
	}

	@Test
	public void aPhotoNamedWithoutExtensionIsUploaded() throws Exception {
		// A file name without an extension must upload just like one ending in ".jpg".
		AlbumEditActivity album = uploadFromDevice("g_photo");
		GridView photos = (GridView) album.findViewById(R.id.album_edit_main_gv);
		Waits.until("the album to reload", () -> photos.getAdapter().getCount() == 3);
	}
}
