/*
 * Displays one anchor's profile page, identified by the "aid" extra, as a ListView: a header holds
 * the profile, scores, tags and action buttons, and each row is one album picture. onCreate fires
 * four independent requests (basic detail, extra scores and tags, video price, album), and each
 * callback fills its own part of the header in whatever order the responses arrive. Buttons that
 * depend on the account or on several responses are re-checked from each relevant callback and
 * again in onResume. Edits made in child screens come back through onActivityResult and are shown
 * at once, then reverted if the server rejects them. A Handler times the short confirm step of the
 * video-request button.
 */
package com.jaldezo.wohai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.DemoHXSDKHelper;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.utils.UserUtils;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.message.ChatActivityMessage;
import com.jaldezo.wohai.activity.room.RoomActivity;
import com.jaldezo.wohai.base.BaseActivity;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.model.AlbumItem;
import com.jaldezo.wohai.model.AlbumModel;
import com.jaldezo.wohai.model.AnchorBasicDetail;
import com.jaldezo.wohai.model.AnchorDetailExtra;
import com.jaldezo.wohai.model.easemob.GiftData;
import com.jaldezo.wohai.net.AnchorNet;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.net.UserNet;
import com.jaldezo.wohai.utils.CacheUtils;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.DialogUtil;
import com.jaldezo.wohai.utils.LevelMatcher;
import com.jaldezo.wohai.utils.PublicUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are filled by asynchronous callbacks and stay null until their response arrives.
 * Click handlers that read mAnchorBasicDetail or mAnchorDetailExtra therefore rely on the matching
 * request having succeeded before their button is shown or tapped.
 */
@SuppressWarnings("deprecation")
public class AnchorDetailActivity extends BaseActivity implements View.OnClickListener {
	public static final String KEY_FROM = "from";
	/**
	 * Target pixel width that mTransformation scales every album bitmap to before it is cached and
	 * handed to ImageTarget.
	 */
	private static final int WIDTH = 720;
	/**
	 * Anchor id read from the "aid" extra. The default of -1 marks a missing extra, and onCreate
	 * then finishes without building any UI.
	 */
	private long mAid;
	/**
	 * Replaced as a whole by each album response. AlbumAdapter reports zero rows while it is null.
	 */
	private ArrayList<AlbumItem> mAlbumItems;
	private AlbumAdapter mAlbumAdapter;
	private View mHeaderView;
	private ListView mListView;
	private View mSubscribeView; // 关注按钮
	private View mVideoConfirmView; // 动画
	private View mVideoApplyView; // 请求视频按钮
	private View mWatchView; // 观看视频按钮
	private View mChatView; // 聊天按钮
	private View mChangeInfoView; // 修改主播信息
	private View mAlbumView;
	private ImageView mSubscribe_IV;
	private TextView mSubscribe_TV;
	private AnchorBasicDetail mAnchorBasicDetail;
	private AnchorDetailExtra mAnchorDetailExtra;
	/**
	 * Created only when the id is valid. It posts the two delayed messages that drive the confirm
	 * view after the video-apply button is tapped.
	 */
	private Handler mHandler;
	/**
	 * Message code that swaps the confirm view back to the apply button, sent 2000 ms after the
	 * tap.
	 */
	private static final int what_resetConfirmView = 1;
	/**
	 * Message code that makes the confirm view clickable, sent 300 ms after the tap.
	 */
	private static final int what_allowed_confirm_click = 2;
	/**
	 * Scales to WIDTH while keeping the aspect ratio. For example, a 1080x1440 source gives 720 x
	 * (720*1440/1080) = 720x960. The multiplication comes before the integer division so the
	 * height is not truncated early.
	 */
	private Transformation mTransformation = new Transformation() {
		@Override
		public Bitmap transform(Bitmap bitmap) {
			int src_H = bitmap.getHeight();
			int src_W = bitmap.getWidth();
			int dest_W = WIDTH;
			int dest_H = dest_W * src_H / src_W;

			Bitmap bmp = Bitmap.createScaledBitmap(bitmap, dest_W, dest_H, true);

			// The source is recycled unless the scaled bitmap is the source itself (already WIDTH
			// wide). If the result still came back recycled, the default cover is decoded instead
			// so Picasso never receives a recycled bitmap.
			if (bmp != bitmap) bitmap.recycle();
			if (bmp.isRecycled()) {
				bmp = NBSBitmapFactoryInstrumentation.decodeResource(AnchorDetailActivity.this.getResources(), R.drawable.anchor_cover_default);
			}

			return bmp;
		}

		@Override
		public String key() {
			return "scan";
		}
	};
	/**
	 * Screen width in pixels. ImageTarget stretches each album row to this width.
	 */
	private int mWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAid = getIntent().getLongExtra("aid", -1);
		if (mAid == -1) {
			finish();
		} else {
			// Returning false also passes the message to Handler.handleMessage, which does nothing
			// by default, so the switch here is the only handling.
			mHandler = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case what_resetConfirmView:
						mVideoConfirmView.setVisibility(View.GONE);
						mVideoApplyView.setVisibility(View.VISIBLE);
						break;
					case what_allowed_confirm_click:
						mVideoConfirmView.setClickable(true);
						break;
					}
					return false;
				}
			});

			// Display.getWidth is deprecated, which is why the class suppresses deprecation
			// warnings.
			mWidth = getWindowManager().getDefaultDisplay().getWidth();
			setContentView(R.layout.anchor_detail_main);
			// The header is inflated without a parent and added before setAdapter, since older
			// platform versions reject addHeaderView after an adapter is set.
			mHeaderView = LayoutInflater.from(this).inflate(R.layout.anchor_detail_header, null);
			mListView = (ListView) findViewById(R.id.anchor_detail_main_list);
			mListView.addHeaderView(mHeaderView);
			mAlbumAdapter = new AlbumAdapter();
			mListView.setAdapter(mAlbumAdapter);
			mSubscribeView = mHeaderView.findViewById(R.id.anchor_detail_subscriber_ll);
			mChangeInfoView = mHeaderView.findViewById(R.id.anchor_detail_main_start_change_btn);
			mWatchView = mHeaderView.findViewById(R.id.anchor_detail_watch_ll);
			mWatchView.setOnClickListener(this);
			mAlbumView = mHeaderView.findViewById(R.id.anchor_detail_header_edit);
			mSubscribe_IV = (ImageView) mHeaderView.findViewById(R.id.anchor_detail_subscriber_iv);
			mSubscribe_TV = (TextView) mHeaderView.findViewById(R.id.anchor_detail_subscriber_tv);
			family = (TextView) mHeaderView.findViewById(R.id.anchor_detail_header_family);
			// These three views come from the activity layout, not the header, so they stay fixed
			// outside the scrolling list.
			mChatView = findViewById(R.id.anchor_detail_private_chat_group);
			mVideoConfirmView = findViewById(R.id.anchor_detail_main_confirm);
			mVideoApplyView = findViewById(R.id.anchor_detail_main_video_apply_ll);
			mAlbumView.setOnClickListener(this);
			mChangeInfoView.setOnClickListener(this);
			mHeaderView.findViewById(R.id.anchor_detail_header_back).setOnClickListener(this);
			mSubscribeView.setOnClickListener(this);
			mVideoConfirmView.setOnClickListener(this);
			mVideoApplyView.setOnClickListener(this);
			// The four requests below do not wait on one another. The header parts they fill can
			// appear in any order, and a failed request simply leaves its part empty.
			getAnchorDetail(mAid);
			getExtraInfo(mAid);
			getPresentInfo();
			// A uid of -10000 is sent to the album request when no account is logged in.
			long uid = -10000;
			if (WoHaiApplication.getAccountInfo() != null) {
				uid = WoHaiApplication.getAccountInfo().getUid();
			}
			getPictures(mAid, uid);
		}
	}

	/**
	 * 检查是否关注当前主播
	 */
	private void checkAnchorSubscribe() {
		// Needs a logged-in account, because it reads its uid. It is called only from onResume
		// after that null check. A failure leaves mHasSubscribed and the button unchanged.
		UserNet.checkAnchorSubscribed(mAid, WoHaiApplication.getAccountInfo().getUid(), new BaseHttpCallBack() {

			@Override
			public Context getContext() {
				return null;
			}

			@Override
			public void onServiceFailure(int errorCode, String msg) {
			}

			@Override
			public void onServiceSuccess(String result) {
				try {
					JSONObject json = NBSJSONObjectInstrumentation.init(result);
					// The response's boolean "result" field becomes the stored subscription state
					// before the button is restyled.
					mHasSubscribed = json.getBoolean("result");
					setSubscribeViewUi();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.d("tag", result);
			}
		});
	}

	private void getPresentInfo() {
		// Constants.ANCHOR_VIDEO_PRICE is a format pattern that takes the anchor id.
		String url = String.format(Constants.ANCHOR_VIDEO_PRICE, mAid);
		EliyetNetXUtil.getInstance().send(HttpMethod.GET, url, null, new BaseHttpCallBack() {

			@Override
			public Context getContext() {
				return null;
			}

			@Override
			public void onServiceFailure(int errorCode, String msg) {
				Toast.makeText(AnchorDetailActivity.this, "礼物信息获取失败,错误码:" + errorCode, Toast.LENGTH_SHORT).show();
				mVideoApplyView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onServiceSuccess(String result) {
				// The parsed gift is cached globally before display. Prices of 10000 and above are
				// divided by 10000 and suffixed with "W".
				GiftData price = null;
				try {
					price = PublicUtils.getGson().fromJson(result, GiftData.class);
					CacheUtils.getInstance().setVideoGift(price);
					String priceText = price.getPrice() < 10000 ? String.valueOf(price.getPrice()) : price.getPrice() / 10000 + "W";
					TextView priceTv = (TextView) findViewById(R.id.anchor_detail_main_video_price);
					priceTv.setText(priceText);
					// The apply button becomes visible only once a price has been shown. Any
					// exception during parsing or display, including a null result, keeps it
					// invisible.
					mVideoApplyView.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					Toast.makeText(AnchorDetailActivity.this, "礼物信息解析失败", Toast.LENGTH_SHORT).show();
					mVideoApplyView.setVisibility(View.INVISIBLE);
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Server state from checkAnchorSubscribe. After that, it is flipped locally only when a
	 * subscribe or unsubscribe request succeeds.
	 */
	private boolean mHasSubscribed = false;

	/**
	 * A missing account or user type 2 hides the subscribe button. Otherwise its text color, icon
	 * and background follow mHasSubscribed.
	 */
	public void setSubscribeViewUi() {
		if (WoHaiApplication.getAccountInfo() == null || WoHaiApplication.getAccountInfo().getUserType() == 2) {
			mSubscribeView.setVisibility(View.GONE);
		} else {
			mSubscribeView.setVisibility(View.VISIBLE);
			if (mHasSubscribed) {
				mSubscribe_TV.setTextColor(getResources().getColor(R.color.anchor_detail_subscribed));
				mSubscribe_IV.setImageResource(R.drawable.followed);
				mSubscribeView.setBackgroundResource(R.drawable.subscribe_btn_bg_delete);
			} else {
				mSubscribe_TV.setTextColor(getResources().getColor(R.color.white));
				mSubscribe_IV.setImageResource(R.drawable.follow);
				mSubscribeView.setBackgroundResource(R.drawable.subscribe_btn_bg_normal);
			}
		}
	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, so the subscription state is re-fetched each time,
		// for example after leaving the room or chat. An account of user type 2 never gets the
		// chat or subscribe buttons, and also loses the watch button on its own page.
		if (WoHaiApplication.getAccountInfo() != null && WoHaiApplication.getAccountInfo().getUserType() == 2) {
			if (WoHaiApplication.getAccountInfo().getUid() == mAid) {
				mWatchView.setVisibility(View.GONE);
			}
			mChatView.setVisibility(View.GONE);
			mSubscribeView.setVisibility(View.GONE);
		} else if (WoHaiApplication.getAccountInfo() != null) {
			checkAnchorSubscribe();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Cancels only loads tagged with this activity, which are the album rows from getView.
		// Avatar and tag-icon loads carry no tag and are not cancelled here.
		Picasso.with(this).cancelTag(this);
		super.onStop();
	}

	/**
	 * Request codes for child activities. Only the album and info-edit results are handled below.
	 */
	private static final int CODE_ALBUM_EDIT = 1;
	private static final int CODE_CHANGE_INFO = 2;
	private static final int CODE_ROOM = 3;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CODE_ALBUM_EDIT:
				// Reloads the album with the current uid. This branch is reachable only for a
				// logged-in owner, because the edit button is hidden otherwise.
				getPictures(mAid, WoHaiApplication.getAccountInfo().getUid());
				break;
			case CODE_CHANGE_INFO:
				// A Gson round trip makes a separate copy, so the edits leave mAnchorBasicDetail
				// untouched until the server accepts them. The failure callback relies on that to
				// restore the old values.
				AnchorBasicDetail edited = PublicUtils.getGson().fromJson(PublicUtils.getGson().toJson(mAnchorBasicDetail), AnchorBasicDetail.class);
				edited.setBirthday(data.getStringExtra("age"));
				// The edit screen must return these measurements as decimal strings, because
				// Integer.valueOf parses each one.
				edited.setHeight(Integer.valueOf(data.getStringExtra("stature")));
				edited.setWaist(Integer.valueOf(data.getStringExtra("waist")));
				edited.setChest(Integer.valueOf(data.getStringExtra("bust")));
				edited.setWeight(Integer.valueOf(data.getStringExtra("weight")));
				edited.setHip(Integer.valueOf(data.getStringExtra("hip")));
				edited.setHobby(data.getStringExtra("hobby"));
				edited.setProfession(data.getStringExtra("occupation"));
				edited.setIntro(data.getStringExtra("personalSign"));
				changeAnchorInfo(edited);
				getExtraInfo(mAid); // ChangeTabsActivity saved the tags; reload them
				break;
			}
		}
	}

	/**
	 * The edited values are shown before the request is sent. postAnchorBasicInfo then either
	 * commits them into mAnchorBasicDetail or repaints the old values.
	 */
	private void changeAnchorInfo(final AnchorBasicDetail anchorBasicDetail) {
		setBasicUi(anchorBasicDetail);
		try {
			postAnchorBasicInfo(anchorBasicDetail);
		} catch (UnsupportedEncodingException e) {
			Toast.makeText(AnchorDetailActivity.this, "抱歉发，解析发生时发生了一个错误，请联系客服。", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	private void postAnchorBasicInfo(final AnchorBasicDetail anchorBasicDetail) throws UnsupportedEncodingException {
		AnchorNet.postAnchorBasicInfo(anchorBasicDetail, mAid, new BaseHttpCallBack() {

			@Override
			public void onServiceSuccess(String result) {
				// Only the fields the edit screen returns are committed. Nickname, location,
				// avatar and level keep their loaded values.
				mAnchorBasicDetail.setIntro(anchorBasicDetail.getIntro());
				mAnchorBasicDetail.setProfession(anchorBasicDetail.getProfession());
				mAnchorBasicDetail.setHobby(anchorBasicDetail.getHobby());
				mAnchorBasicDetail.setWeight(anchorBasicDetail.getWeight());
				mAnchorBasicDetail.setChest(anchorBasicDetail.getChest());
				mAnchorBasicDetail.setBirthday(anchorBasicDetail.getBirthday());
				mAnchorBasicDetail.setHeight(anchorBasicDetail.getHeight());
				mAnchorBasicDetail.setHip(anchorBasicDetail.getHip());
				mAnchorBasicDetail.setWaist(anchorBasicDetail.getWaist());
			}

			@Override
			public void onServiceFailure(int Code, String msg) {
				Toast.makeText(AnchorDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
				// Repaints from the unmodified original, undoing the optimistic display from
				// changeAnchorInfo.
				setBasicUi(mAnchorBasicDetail);
			}

			@Override
			public Context getContext() {
				return AnchorDetailActivity.this;
			}
		});
	}

	/**
	 * Uses the TextView fields assigned in the detail callback, so it may run only after the first
	 * detail response. The isFinishing check skips updates once the activity is closing.
	 */
	private void setBasicUi(AnchorBasicDetail anchorDetailBasic) {
		if (!isFinishing()) {
			nick.setText(anchorDetailBasic.getAnchorNickname());
			location.setText(anchorDetailBasic.getLocation());
			weight.setText(anchorDetailBasic.getWeight() + "KG");
			bust.setText(anchorDetailBasic.getChest() + "CM");
			waist.setText(anchorDetailBasic.getWaist() + "CM");
			hip.setText(anchorDetailBasic.getHip() + "CM");
			stature.setText(anchorDetailBasic.getHeight() + "CM");
			Calendar C = Calendar.getInstance();
			int year = C.get(Calendar.YEAR);
			String[] birthdays = anchorDetailBasic.getBirthday().split("-");
			// The age is the current calendar year minus the part of the birthday before the first
			// dash. Month and day are ignored, so the shown age can be one more than the exact age
			// before the birthday comes.
			age.setText(((year - Integer.valueOf(birthdays[0])) + ""));
			occupation.setText(String.format(getString(R.string.occupationIs), anchorDetailBasic.getProfession()));
			personalSign.setText(anchorDetailBasic.getIntro());
			hobby.setText(String.format(getString(R.string.hobbyIs), anchorDetailBasic.getHobby()));
		}
	}

	/**
	 * Assigned in getAnchorDetail's success callback and null before it. setBasicUi writes into
	 * them later.
	 */
	TextView nick, location, family, personalSign, stature, weight, bust, waist, hip, age, occupation, hobby;

	/**
	 * 获取详情
	 */
	private HttpHandler getAnchorDetail(long aid) {
		return AnchorNet.getAnchorBaseInfo(aid, new BaseHttpCallBack() {

			@Override
			public void onServiceSuccess(String result) {
				// The parsed detail becomes the shared model that the click handlers and edit flow
				// read.
				mAnchorBasicDetail = PublicUtils.getGson().fromJson(result, AnchorBasicDetail.class);
				nick = (TextView) mHeaderView.findViewById(R.id.anchor_detail_nick_tv);
				location = (TextView) mHeaderView.findViewById(R.id.anchor_detail_position);
				personalSign = (TextView) mHeaderView.findViewById(R.id.anchor_detail_personal_sign_tv);
				stature = (TextView) mHeaderView.findViewById(R.id.anchor_detail_stature_tv);
				weight = (TextView) mHeaderView.findViewById(R.id.anchor_detail_weight_tv);
				bust = (TextView) mHeaderView.findViewById(R.id.anchor_detail_bust_tv);
				waist = (TextView) mHeaderView.findViewById(R.id.anchor_detail_waist_tv);
				hip = (TextView) mHeaderView.findViewById(R.id.anchor_detail_hip_tv);
				age = (TextView) mHeaderView.findViewById(R.id.anchor_detail_age_tv);
				occupation = (TextView) mHeaderView.findViewById(R.id.anchor_detail_occupation_tv);
				hobby = (TextView) mHeaderView.findViewById(R.id.anchor_detail_hobby_tv);
				ImageView avatar = (ImageView) mHeaderView.findViewById(R.id.anchor_detail_avatar_iv);
				ImageView level = (ImageView) mHeaderView.findViewById(R.id.anchor_detail_level_iv);
				nick.setText(mAnchorBasicDetail.getAnchorNickname());
				location.setText(mAnchorBasicDetail.getLocation());
				weight.setText(mAnchorBasicDetail.getWeight() + "KG");
				bust.setText(mAnchorBasicDetail.getChest() + "CM");
				waist.setText(mAnchorBasicDetail.getWaist() + "CM");
				hip.setText(mAnchorBasicDetail.getHip() + "CM");
				stature.setText(mAnchorBasicDetail.getHeight() + "CM");
				Calendar C = Calendar.getInstance();
				int year = C.get(Calendar.YEAR);
				String[] birthdays = mAnchorBasicDetail.getBirthday().split("-");
				age.setText(((year - Integer.valueOf(birthdays[0])) + ""));
				occupation.setText(String.format(getString(R.string.occupationIs), mAnchorBasicDetail.getProfession()));
				personalSign.setText(mAnchorBasicDetail.getIntro());
				hobby.setText(String.format(getString(R.string.hobbyIs), mAnchorBasicDetail.getHobby()));
				// LevelMatcher maps the anchor's level to its badge drawable.
				level.setImageResource(LevelMatcher.getAnchorLeaveImageResId(mAnchorBasicDetail.getAnchorLevel()));
				// The edit-info button needs both the detail and the extra data. Whichever of the
				// two callbacks runs second is the one that can reveal it.
				checkEditInfoButton();

				// A status of 1 shows the watch button, except to an anchor on their own page. Any
				// other status hides it.
				if (mAnchorBasicDetail.getStatus() == 1 && (WoHaiApplication.getAccountInfo() == null || WoHaiApplication.getAccountInfo().getUserType() != 2 || WoHaiApplication.getAccountInfo().getUid() != mAid)) {
					mWatchView.setVisibility(View.VISIBLE);
				} else {
					mWatchView.setVisibility(View.GONE);
				}

				// Chat is shown to guests and to any user type other than 2. onResume hides it
				// again for type 2.
				if (WoHaiApplication.getAccountInfo() == null || WoHaiApplication.getAccountInfo().getUserType() != 2) {
					mChatView.setVisibility(View.VISIBLE);
				}
				// Avatar is loaded through the shared UserUtils transformation, without the
				// activity tag.
				Picasso.with(AnchorDetailActivity.this).load(mAnchorBasicDetail.getAvatarUrl()).transform(UserUtils.transformation).into(avatar);
			}

			@Override
			public void onServiceFailure(int Code, String msg) {
			}

			@Override
			public Context getContext() {
				return AnchorDetailActivity.this;
			}
		});
	}

	/**
	 * 检查是否有权修改主播信息
	 */
	private void checkEditInfoButton() {
		// The early return means that once the button is shown it stays shown. Both callbacks can
		// call this without toggling it back.
		if (mChangeInfoView.getVisibility() == View.VISIBLE) {
			return;
		}
		// Requires a logged-in account of user type 2 whose uid equals this anchor's id, plus both
		// responses loaded. The tags extra passed on click therefore always exists.
		if (WoHaiApplication.getAccountInfo() != null && WoHaiApplication.getAccountInfo().getUserType() == 2 && mAnchorBasicDetail != null
				&& mAnchorDetailExtra != null && WoHaiApplication.getAccountInfo().getUid() == mAid) {
			mChangeInfoView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 检查是否有权修改相册
	 */
	private void checkEditAlbumButton() {
		// Unlike the info button, this one needs only the account match, so the album callback
		// alone decides it.
		if (mAlbumView.getVisibility() == View.VISIBLE) {
			return;
		}
		if (WoHaiApplication.getAccountInfo() != null && WoHaiApplication.getAccountInfo().getUserType() == 2 && WoHaiApplication.getAccountInfo().getUid() == mAid) {
			mAlbumView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 得到额外信息
	 */
	private HttpHandler getExtraInfo(long aid) {
		return AnchorNet.getAnchorExtendInfo(aid, new BaseHttpCallBack() {

			@Override
			public void onServiceSuccess(String result) {
				mAnchorDetailExtra = PublicUtils.getGson().fromJson(result, AnchorDetailExtra.class);
				TextView ponitAll = (TextView) mHeaderView.findViewById(R.id.anchor_detail_point_all_tv);
				TextView ponitFace = (TextView) mHeaderView.findViewById(R.id.anchor_detail_face_tv);
				TextView ponitBody = (TextView) mHeaderView.findViewById(R.id.anchor_detail_figure_tv);
				TextView ponitIn = (TextView) mHeaderView.findViewById(R.id.anchor_detail_interaction_tv);
				LinearLayout tabGroupLl = (LinearLayout) mHeaderView.findViewById(R.id.anchor_detail_tab_group_ll);
				// Each score is rounded half-up to one decimal before display. For example, 4.25
				// shows as "4.3" and 4 shows as "4.0".
				ponitFace.setText(String.valueOf(new BigDecimal(mAnchorDetailExtra.getBeautyScore()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
				ponitBody.setText(String.valueOf(new BigDecimal(mAnchorDetailExtra.getBodyScore()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
				ponitAll.setText(String.valueOf(new BigDecimal(mAnchorDetailExtra.getCompositeScore()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
				ponitIn.setText(String.valueOf(new BigDecimal(mAnchorDetailExtra.getInteractionScore()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
				// Cleared first because getExtraInfo runs again after an info edit, and the new
				// tag icons must not stack on the old ones.
				tabGroupLl.removeAllViews();
				for (int i = 0; i < mAnchorDetailExtra.getTags().size(); i++) {
					String url = mAnchorDetailExtra.getTags().get(i).getImgUrl();
					ImageView imageView = new ImageView(AnchorDetailActivity.this);
					// Each tag icon is a 48dp square with a 15dp gap on its right. A failed load
					// shows the default image.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(PublicUtils.Dp2Px(AnchorDetailActivity.this, 48), PublicUtils.Dp2Px(AnchorDetailActivity.this, 48));
					params.setMargins(0, 0, PublicUtils.Dp2Px(AnchorDetailActivity.this, 15), 0);
					imageView.setLayoutParams(params);
					Picasso.with(AnchorDetailActivity.this).load(url).error(R.drawable.default_image).into(imageView);
					tabGroupLl.addView(imageView);
				}
				checkEditInfoButton();
			}

			@Override
			public void onServiceFailure(int Code, String msg) {
			}

			@Override
			public Context getContext() {
				return AnchorDetailActivity.this;
			}
		});
	}

	/**
	 * 获取图片
	 */
	private void getPictures(long aid, long userId) {
		// The returned albums replace mAlbumItems. The adapter is refreshed only while the
		// activity is not finishing, and the edit-album button is checked afterwards.
		AnchorNet.getAnchorAlbum(aid, userId, new BaseHttpCallBack() {

			@Override
			public void onServiceSuccess(String result) {
				AlbumModel albumModel = PublicUtils.getGson().fromJson(result, AlbumModel.class);
				mAlbumItems = albumModel.getAlbums();
				if (mAlbumAdapter != null && !isFinishing()) {
					mAlbumAdapter.notifyDataSetChanged();
				}
				checkEditAlbumButton();
			}

			@Override
			public void onServiceFailure(int Code, String msg) {
			}

			@Override
			public Context getContext() {
				return AnchorDetailActivity.this;
			}
		});

	}

	/**
	 * Bound through the xUtils click annotation rather than a listener set in onCreate. Guests are
	 * sent to AccountActivity. Otherwise the anchor's id, avatar and nickname are stored in the
	 * chat SDK's local database before the chat opens.
	 */
	@OnClick(R.id.anchor_detail_main_start_private_chat_btn)
	public void onPrivateChatClick(View v) {
		if (WoHaiApplication.getAccountInfo() == null) {
			startActivity(new Intent(this, AccountActivity.class));
		} else {
			((DemoHXSDKHelper) (HXSDKHelper.getInstance())).saveAnchorIntoEasemodDb(mAid + "", mAnchorBasicDetail.getAvatarUrl(), mAnchorBasicDetail.getAnchorNickname());// 保存主播信息到环信DB
			Intent chatIntent = new Intent(this, ChatActivityMessage.class);
			chatIntent.putExtra("userId", mAid + "");
			chatIntent.putExtra("to_type", 2); // 表示私聊对象是主播
			startActivity(chatIntent);
		}
	}

	@Override
	public void onClick(View v) {
		// Reports the click to the instrumentation library before the view id is dispatched.
		NBSEventTrace.onClickEvent(v); 
		switch (v.getId()) {
		case R.id.anchor_detail_header_back:
			finish();
			break;
		case R.id.anchor_detail_watch_ll:
		    Toast.makeText(this,"正在为准备进入房间。",Toast.LENGTH_SHORT).show();
		    // Stamps static start-time fields that other classes read, before RoomActivity is
		    // started.
		    WoHaiApplication.time=System.currentTimeMillis();		    		    
		    RoomActivity.time=System.currentTimeMillis();
			Intent enterRoom = new Intent(this, RoomActivity.class);
			enterRoom.putExtra("nick", mAnchorBasicDetail.getAnchorNickname());
			enterRoom.putExtra("aid", mAid);
			enterRoom.putExtra("avatar", mAnchorBasicDetail.getAvatarUrl());
			RoomActivity.time=System.currentTimeMillis();
			startActivityForResult(enterRoom, CODE_ROOM);
			break;
		case R.id.anchor_detail_subscriber_ll:
			// Taps by a guest are ignored, and no login screen is opened here.
			if (WoHaiApplication.getAccountInfo() != null) {
				subscribeAnchor(v);
			}
			break;
		case R.id.anchor_detail_main_start_change_btn:
			Intent intent = new Intent(this, ChangeAnchorInfo.class);
			intent.putExtra("stature", mAnchorBasicDetail.getHeight());
			intent.putExtra("weight", mAnchorBasicDetail.getWeight());
			intent.putExtra("bust", mAnchorBasicDetail.getChest());
			intent.putExtra("waist", mAnchorBasicDetail.getWaist());
			intent.putExtra("hip", mAnchorBasicDetail.getHip());
			intent.putExtra("age", mAnchorBasicDetail.getBirthday());
			intent.putExtra("occupation", mAnchorBasicDetail.getProfession());
			intent.putExtra("hobby", mAnchorBasicDetail.getHobby());
			intent.putExtra("personalSign", mAnchorBasicDetail.getIntro());
			intent.putExtra("avatar", mAnchorBasicDetail.getAvatarUrl());
			intent.putExtra("nick", mAnchorBasicDetail.getAnchorNickname());
			// The tag list comes from the extra response. This button appears only after that
			// response, as checkEditInfoButton ensures.
			intent.putExtra("tabs", mAnchorDetailExtra.getTags());
			startActivityForResult(intent, CODE_CHANGE_INFO);
			break;
		case R.id.anchor_detail_header_edit:
			Intent intent1 = new Intent(this, AlbumEditActivity.class);
			// The current album list goes to the editor. Its button appears only after the album
			// callback, so the list has been set by then.
			intent1.putExtra("data", mAlbumItems);
			intent1.putExtra("aid", mAid);
			startActivityForResult(intent1, CODE_ALBUM_EDIT);
			break;
		case R.id.anchor_detail_main_video_apply_ll:
			// The apply view is hidden for the whole 2000 ms window, so it cannot be tapped again
			// until the reset message has run. Pending messages therefore never overlap. The
			// confirm view ignores taps for the first 300 ms.
			mVideoApplyView.setVisibility(View.GONE);
			mVideoConfirmView.setVisibility(View.VISIBLE);
			mVideoConfirmView.setClickable(false); // 动画播放完毕后才可点击
			mHandler.sendEmptyMessageDelayed(what_allowed_confirm_click, 300);
			mHandler.sendEmptyMessageDelayed(what_resetConfirmView, 2000);
			break;
		case R.id.anchor_detail_main_confirm:
			if (WoHaiApplication.getAccountInfo() == null) {
				startActivity(new Intent(this, AccountActivity.class));
			} else {
				((DemoHXSDKHelper) (HXSDKHelper.getInstance())).saveAnchorIntoEasemodDb(mAid + "", mAnchorBasicDetail.getAvatarUrl(), mAnchorBasicDetail.getAnchorNickname());// 保存主播信息到环信DB
				Intent chatIntentPrivateVideo = new Intent(this, ChatActivityMessage.class);
				chatIntentPrivateVideo.putExtra("userId", mAid + "");
				// The "playing" flag makes the chat screen start a video request instead of a
				// plain conversation.
				chatIntentPrivateVideo.putExtra("playing", true);
				chatIntentPrivateVideo.putExtra("to_type", 2); // 表示私聊对象是主播
				startActivity(chatIntentPrivateVideo);
			}
			break;
		}
	}

	public static final int FROM_USER = 1;
	public static final int FROM_ANCHOR = 2;

	/**
	 * 关注或取消关注当前主播
	 */
	private void subscribeAnchor(final View view) {
		// The button is disabled during the request and re-enabled in both callbacks, so repeated
		// taps cannot send a second toggle while one is in flight.
		view.setClickable(false);
		HttpMethod method = null;
		String postUrl = null;
		String deleteUrl = null;
		if (!mHasSubscribed) {
			method = HttpMethod.POST;
		} else {
			method = HttpMethod.DELETE;
		}
		// Subscribing POSTs to the ".../favor/{aid}" path, and unsubscribing DELETEs the
		// ".../favors/{aid}" path. The choice follows mHasSubscribed at the time of the tap.
		deleteUrl = Constants.getBaseUrl(false) + "/user/" + WoHaiApplication.getAccountInfo().getUid() + "/favors/" + mAid;
		postUrl = Constants.getBaseUrl(false) + "/user/" + WoHaiApplication.getAccountInfo().getUid() + "/favor/" + mAid;
		String url = null;
		url = mHasSubscribed ? deleteUrl : postUrl;
		HttpHandler handler = EliyetNetXUtil.getInstance().send(method, url, null, new BaseHttpCallBack() {

			@Override
			public Context getContext() {
				return AnchorDetailActivity.this;
			}

			@Override
			public void onServiceFailure(int errorCode, String msg) {
				view.setClickable(true);
				switch (errorCode) {
				// Status 405 is reported with the already-subscribed message. Every other error
				// goes through DialogUtil.
				case 405:
					Toast.makeText(AnchorDetailActivity.this, getString(R.string.had_subscribered), Toast.LENGTH_SHORT).show();
					break;

				default:
					DialogUtil.showErrorToast(AnchorDetailActivity.this, errorCode, msg);
					break;
				}
			}

			@Override
			public void onServiceSuccess(String result) {
				view.setClickable(true);
				String toast = "";
				// The toast is chosen from the state before the flip, so it describes the action
				// that just succeeded.
				if (!mHasSubscribed) {
					toast = getString(R.string.subscribe_success);
				} else {
					toast = getString(R.string.un_subscribe_success);
				}
				Toast.makeText(AnchorDetailActivity.this, toast, Toast.LENGTH_SHORT).show();
				mHasSubscribed = mHasSubscribed ? false : true;
				setSubscribeViewUi();
			}
		});
		// The handler is registered with BaseActivity together with the activity's other requests.
		this.addHttpHandler(handler);
	}

	/**
	 * Supplies one row per album item below the list header, backed directly by mAlbumItems.
	 */
	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mAlbumItems == null ? 0 : mAlbumItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mAlbumItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The ImageTarget is stored as the row's tag, so a recycled row reuses the same
			// target. Picasso holds targets only weakly, and the tag keeps this one alive. Loading
			// into a reused target also cancels the row's previous request.
			ImageTarget target = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(AnchorDetailActivity.this).inflate(R.layout.album_list_item, null);
				ImageView imageView = (ImageView) convertView.findViewById(R.id.album_list_item_iv);
				target = new ImageTarget(imageView);
				convertView.setTag(target);
			} else {
				target = (ImageTarget) convertView.getTag();
			}

			AlbumItem item = mAlbumItems.get(position);
			Log.d("tag", "position = " + position + " url = " + item.getUrl());
			// The activity tag lets onStop cancel these loads. The transformation scales each
			// image to WIDTH before it reaches the target.
			Picasso.with(AnchorDetailActivity.this).load(item.getUrl()).transform(mTransformation).placeholder(R.drawable.loading).tag(AnchorDetailActivity.this).into(target);

			return convertView;
		}

	}

	/**
	 * Receives each album bitmap and resizes its ImageView to match, instead of letting the view
	 * scale the image.
	 */
	private class ImageTarget implements Target {
		private ImageView imageView;

		public ImageTarget(ImageView imageView) {
			super();
			this.imageView = imageView;
		}

		@Override
		public void onBitmapFailed(Drawable placeholder) {
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
			int height = bitmap.getHeight();
			int width = bitmap.getWidth();
			// The row takes the full screen width and keeps the bitmap's ratio. For example, a
			// 720x960 bitmap on a 1080-pixel screen gives 1080*960/720 = 1440. The cast below
			// requires the ImageView's parent in album_list_item to be a LinearLayout.
			int newHeight = mWidth * height / width;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			params.height = newHeight;
			params.width = mWidth;
			imageView.setLayoutParams(params);
			imageView.setImageBitmap(bitmap);
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}
	}
}
