/*
 * Runs one anchor's live room: an HLS video player, public and private chat over MQTT, presents,
 * reward and audience panels, a subscribe toggle, and the timed "cheat" countdown and bonus
 * overlays. onCreate reads the anchor id from the intent and, only when it is not -1, builds the
 * modules and calls askStreamFromNet, whose reply starts the heartbeat, the video and the anchor
 * info. onResume subscribes the MQTT topics and registers MqttMessageReceiver, which dispatches
 * broadcasts by type into the chat fragments, the present database and the anchor level; onStop
 * undoes this and releases the player. All delayed work (heartbeat, ban end, heart increase, timer
 * ticks, hiding views) goes through the single mHandler, keyed by the Number_ constants.
 * mCurStatus records which bottom panel is open and decides what Back does.
 */
package com.jaldezo.wohai.activity.room;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.util.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.AccountActivity;
import com.jaldezo.wohai.activity.RechargeActivity;
import com.jaldezo.wohai.adapter.DefaultFragmentAdapter;
import com.jaldezo.wohai.adapter.ExpressionAdapter;
import com.jaldezo.wohai.base.BaseActivity;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.fragment.ChatListFragment;
import com.jaldezo.wohai.listener.IOnSuccessListener;
import com.jaldezo.wohai.listener.ShakeListener;
import com.jaldezo.wohai.listener.TencentListener;
import com.jaldezo.wohai.listener.WeiboAuthListener;
import com.jaldezo.wohai.model.Account;
import com.jaldezo.wohai.model.AnchorDetail;
import com.jaldezo.wohai.model.IncrementShowable;
import com.jaldezo.wohai.model.LevelAndStream;
import com.jaldezo.wohai.model.OnlineList;
import com.jaldezo.wohai.model.Present;
import com.jaldezo.wohai.model.SimpleRankingItem;
import com.jaldezo.wohai.model.mqtt.BonusUser;
import com.jaldezo.wohai.model.mqtt.ChatBanMsg;
import com.jaldezo.wohai.model.mqtt.Cheat;
import com.jaldezo.wohai.model.mqtt.CheatData;
import com.jaldezo.wohai.model.mqtt.CheatUser;
import com.jaldezo.wohai.model.mqtt.GiftBoxCount;
import com.jaldezo.wohai.model.mqtt.RewardAnchor;
import com.jaldezo.wohai.module.BoxControl;
import com.jaldezo.wohai.net.AccountNet;
import com.jaldezo.wohai.net.AnchorNet;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.net.UserNet;
import com.jaldezo.wohai.service.MqttService;
import com.jaldezo.wohai.utils.ApplicationSet;
import com.jaldezo.wohai.utils.CacheUtils;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.DialogUtil;
import com.jaldezo.wohai.utils.GiftAnimationUtils;
import com.jaldezo.wohai.utils.ImageUtils;
import com.jaldezo.wohai.utils.LevelMatcher;
import com.jaldezo.wohai.utils.MqttMsgFactory;
import com.jaldezo.wohai.utils.PublicUtils;
import com.jaldezo.wohai.utils.SmileUtils;
import com.jaldezo.wohai.utils.SpeechUtil;
import com.jaldezo.wohai.utils.player.DemoPlayer;
import com.jaldezo.wohai.utils.player.HlsRendererBuilder;
import com.jaldezo.wohai.widget.CheckableLinearLayout;
import com.jaldezo.wohai.widget.ExpandGridView;
import com.jaldezo.wohai.widget.ListenEditText;
import com.jaldezo.wohai.widget.ListenEditText.EditTextKeyListener;
import com.jaldezo.wohai.widget.PressSpeechBtn;
import com.jaldezo.wohai.widget.room.AudienceModule;
import com.jaldezo.wohai.widget.room.PresentModule;
import com.jaldezo.wohai.widget.room.RankingModule;
import com.jaldezo.wohai.widget.room.RewardModule;
import com.library.yang.eliyet.eliyetyanglibrary.adapter.ViewPagerAdapter;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback target for its own room modules (present, ranking, reward), the speech
 * button, the video surface and the player, so those modules report back here instead of touching
 * the activity's layout themselves.
 */
public class RoomActivity extends BaseActivity implements PresentModule.PresentCallback,
		SurfaceHolder.Callback, DemoPlayer.Listener, PressSpeechBtn.SpeechResultCallback,
		RankingModule.RewardClickCallback, RewardModule.RewardViewCallback {
	/**
	 * Values of mCurStatus; onBackPressed switches on them to decide whether Back closes a panel
	 * or leaves the room.
	 */
	public static final int STATUS_DEFAULT_PLAY = 0;
	public static final int STATUS_CHAT = 1;
	public static final int STATUS_CHOICE_EMOTION = 2;
	public static final int STATUS_CHOICE_PRESENT = 3;
	public static final int STATUS_LOGIN_TOAST = 4;
	/**
	 * Request code for AccountActivity; onActivityResult only reacts to a successful result
	 * carrying this code.
	 */
	private static final int CODE_LOGIN = 1;
	private static final String TAG = "RoomActivity";

	@ViewInject(R.id.room_main_activity_chat_putin)
	private ListenEditText mPutinChat_ET;
	@ViewInject(R.id.chat_putin_group)
	private LinearLayout mChatPutinGroup;
	@ViewInject(R.id.default_putin_group)
	private LinearLayout mDefaultPutinGroup;
	@ViewInject(R.id.room_main_activity_btn_rcd)
	private PressSpeechBtn mSpeechRec_BTN;
	@ViewInject(R.id.room_main_activity_send)
	private Button mSendChat_BTN;
	@ViewInject(R.id.room_main_activity_pager)
	private ViewPager mViewPager;
	@ViewInject(R.id.room_main_activity_emotion_ib)
	private ImageView mEmotion_IB;
	@ViewInject(R.id.room_main_activity_emotion_group)
	private View mEmotionGroup;
	@ViewInject(R.id.room_main_activity_present_group)
	private View mPresentGroup;
	@ViewInject(R.id.video_image)
	private ImageView mVideoTopToastView;
	@ViewInject(R.id.room_video_pb)
	private ProgressBar mVideo_PB;
	@ViewInject(R.id.room_main_activity_all_group)
	private RelativeLayout mAllGroup;

	@ViewInject(R.id.room_main_activity_animation_1)
	private View mAnimation1;
	@ViewInject(R.id.room_main_activity_animation_2)
	private View mAnimation2;
	@ViewInject(R.id.room_main_activity_animation_3)
	private View mAnimation3;

	@ViewInject(R.id.room_main_video)
	private SurfaceView mVideoView;
	/**
	 * Opened on the "present" database in init and shared with PresentModule; MQTT handlers write
	 * the "numbers" column of Present rows through it.
	 */
	private DbUtils mDbUtils;
	BitmapUtils mBitmapUtils;
	private PresentModule mPresentModule;
	private RankingModule mRankingModule;
	private RewardModule mRewardModule;
	private AudienceModule mAudienceModule;

	InputMethodManager mInputMethodManager;
	private String mRegisterNick;
	private TextView mRegisterNick_TV;
	private CheckBox mSubscribe_IB;
	private Handler mHandler;
	private SensorManager mSensorManager;
	private ShakeListener mShakeListener;
	/**
	 * 当前布局的状态 聊天 礼物 表情等
	 */
	private int mCurStatus;

	/**
	 * Either TYPE_CHAT_PUBLIC or TYPE_CHAT_PRIVATE, switched by the chat pager; onSendClick and
	 * sendBigEmotion use it to pick the topic to publish on.
	 */
	private int mCurChatType;
	/**
	 * 主播id，取不到时为-1，先判断主播有没有取到再处理其他内容
	 */
	public long mId;

	/**
	 * Subscription state reported by the server; the checkbox listener uses it to swallow the one
	 * change that setSubscribeViewUi causes with setChecked(true), then clears it so later taps
	 * reach subscribe.
	 */
	private boolean mHasSubscribed;

	private boolean mCurInputSpeech = true;

	private String mAnchorNick;
	private String mAnchorAvatar;

	private List<Present> mPresents;

	/**
	 * Built once in onCreate as "/public/<aid>", for example "/public/42" for anchor 42.
	 */
	private String mPublicTopic;
	/**
	 * Set only when the private subscription succeeds or PresentModule hands one over; while null,
	 * private text and big emotions are silently not sent.
	 */
	private String mPrivateTopic;
	/**
	 * Time of the last accepted send; onSendClick rejects any send less than 3000 ms after it.
	 */
	private long mLastChatTime;
	/**
	 * Set once the user confirms playback in the network dialog, so startVideo does not ask again
	 * in this activity.
	 */
	private boolean mUsePhoneNet = false;

	/**
	 * Shared timestamp for the cost logs; each log prints the time since it and then resets it.
	 * changeAnchor also stamps it before starting the next room.
	 */
	public static long time;
	private long uiTime;

	private MqttService mMqttService;
	private MqttMessageReceiver mqttMessageReceiver;

	private DemoPlayer mPlayer;
	/**
	 * True for a freshly built player or after onError; preparePlayer calls prepare only while it
	 * is set and then clears it.
	 */
	private boolean mPlayerNeedsPrepare;
	private int mVideoCurrentPosition_start;

	private PowerManager.WakeLock mWakeLock;

	private LevelAndStream mLevelAndStream;

	/**
	 * Values for currentGroup: which bottom group viewShow hid, so viewGone knows whether to
	 * restore the default group.
	 */
	private final int DEFAULT_GROUP = 0;
	private final int PUTIN_GROUP = 1;
	/**
	 * 当前显示的底部布局（输入框布局或打赏按钮布局）
	 */
	private int currentGroup = DEFAULT_GROUP;

	private Runnable mHideRunnable;

	private AuthInfo mAuthInfo;
	// Create a CookieManager with a CookiePolicy that only accepts cookies from the original server
	private final static CookieManager defaultCookieManager;
	static {
		defaultCookieManager = new CookieManager();
		defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
	}
	private SsoHandler mSsoHandler;
	private Tencent mTencent;
	private TencentListener mTencentListener;

	/**
	 * Latest count from a TYPE_BOX_COUNT message, shown in the welfare box popup.
	 */
	private int mBoxCount;

	private View mCheatBonusGroup;

	/**
	 * Latest TYPE_GIFT_PROGRESS value, shown by wealfareBoxClick as a whole-number percentage.
	 */
	private float progress;

	/**
	 * From the "state" extra, default 1; any other value shows the not-online background instead
	 * of the loading one.
	 */
	private int mAnchorState;

	private Gson mGson;

	private FragmentPagerAdapter mFragmentPagerAdapter;
	/**
	 * Index 0 is the public chat list and index 1 the private one; the pager page index equals the
	 * fragment index.
	 */
	private Fragment[] mFragments;

	/**
	 * Message codes for mHandler; each one is handled by a case of the callback built in init.
	 */
	private final int Number_videoTopDisappear = 1;
	private final int Number_rankingCannotTouch = 2;
	private final int Number_refreshChatList = 3;
	private final int Number_heart_beat = 4;
	private final int Number_ban_end = 5;
	private final int Number_IncreaseHeart = 6;
	private final int Number_refreshPresentList = 8;
	private final int Number_hide_cheat_dialog = 9;
	private final int Number_update_time = 10;
	private final int Number_hide_cheat_bonus = 11;

	/**
	 * Durations in milliseconds: the top bar stays 2000 before fading, fades take 500, and the
	 * heart increase repeats every 60000.
	 */
	private final int Time_videoTopShow = 2000;
	private final int Time_AlphaAnimation = 500;
	private final int Time_IncreaseHeart = 60 * 1000;
	private final int TYPE_CHAT_PUBLIC = 1;
	private final int TYPE_CHAT_PRIVATE = 2;

	private LinearLayout mLoginToastView;
	private BoxControl mBoxControl;
	/**
	 * Interval between audience-list heartbeats, 60 s; heartBeat reposts itself with it.
	 */
	private final int Time_heart_beat = 60 * 1000;
	/**
	 * True from initTime or upDateTimer until the countdown reaches its end; decides whether a new
	 * start message restarts the toast or only updates the timer, and gates showIncrement in
	 * heartBeat.
	 */
	private boolean isCheating;
	/**
	 * Remaining countdown seconds, lowered by one per Number_update_time tick.
	 */
	private int mCheatTime;
	/**
	 * Tracks whether the ranking bar is shown, so a tap on the video toggles it.
	 */
	private boolean mVideoTopIsShow = true;
	/**
	 * Raised around programmatic setChecked calls so the checkbox listener's call into subscribe
	 * returns at once instead of sending a request.
	 */
	private boolean checkBoxBroken = false;
	private ArrayList<CheckableLinearLayout> mCheckableLinearLayouts;

	private final int videoWhat_wait = 1;

	private ArrayList<SimpleRankingItem> mRankingDatas;

	private float mBoxProgress;

	/**
	 * Broadcast action that MqttMessageReceiver is registered for in onResume.
	 */
	public static final String ACTION_CHAT_RECEIVER = "com.jaldezo.wohai.activity.MqttMessageReceiver";
	private GiftAnimationUtils mAnimationUtils;

	private SpeechUtil mSpeechUtil;

	private CheatDialogHolder mCheatDialogHolder;

	/**
	 * Order matters: init creates mHandler and the modules that initRefreshUI and onAllPrepared
	 * use, and the stream request goes last because its reply drives playback.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Logs the time since the application stamped WoHaiApplication.time; each later
		// log-and-reset pair measures one step.
		Log.d("RoomActivity",
				"start time = " + (System.currentTimeMillis() - WoHaiApplication.time));
		// Lets the volume keys change the music stream, which carries the video's sound.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		time = System.currentTimeMillis();
		setContentView(R.layout.room_main_activity);
		// Full wake lock kept screen-on while the room is visible; onResume acquires it and onStop
		// releases it when held.
		mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "My Lock");
		Log.d("RoomActivity", "setContentView cost " + (System.currentTimeMillis() - time));
		time = System.currentTimeMillis();

		// Chat pager stays hidden until onAllPrepared shows it.
		mViewPager.setVisibility(View.GONE);
		Intent intent = getIntent();
		if (intent != null) {
			mAnchorNick = intent.getStringExtra("nick");
			mAnchorState = intent.getIntExtra("state", 1);
			// -1 when the extra is missing marks a room with no anchor.
			mId = intent.getLongExtra("aid", -1);
			isCheating = intent.getBooleanExtra("cheat", false);
			mAnchorAvatar = intent.getStringExtra("avatar");
			mPublicTopic = "/public/" + mId;
		}
		// With no anchor id the activity stays open with only a toast; init never runs, so most
		// fields stay null and onResume checks mId before using them.
		if (mId == -1) {
			Toast.makeText(RoomActivity.this, "不存在的主播", Toast.LENGTH_SHORT).show();
		} else {
			Log.d("RoomActivity", "init start " + (System.currentTimeMillis() - time));
			time = System.currentTimeMillis();
			init();
			Log.d("RoomActivity", "init cost " + (System.currentTimeMillis() - time));
			time = System.currentTimeMillis();
			initRefreshUI();
			Log.d("RoomActivity", "refresh ui " + (System.currentTimeMillis() - time));
			time = System.currentTimeMillis();
			Log.d("RoomActivity", "initPresent cost " + (System.currentTimeMillis() - time));
			time = System.currentTimeMillis();
			Log.d("RoomActivity", "initRanking cost " + (System.currentTimeMillis() - time));
			time = System.currentTimeMillis();
			onAllPrepared();
			Log.d("RoomActivity", "onAllPrepared cost " + (System.currentTimeMillis() - time));
			time = System.currentTimeMillis();
			// true here only; restarts and error retries pass false, which adds "&nser=1" to the
			// request.
			askStreamFromNet(true);
			Log.d("RoomActivity", "askStreamFromNet cost " + (System.currentTimeMillis() - time));
			time = System.currentTimeMillis();
		}
	}

	/**
	 * onStop released the player, so coming back asks for the stream again and startVideo builds a
	 * new one.
	 */
	@Override
	protected void onRestart() {
		askStreamFromNet(false);
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, even without an anchor id, building a new RankingModule and
		// checkbox listener each time.
		initRankingModule();
		if (mId == -1) {
			super.onResume();
		} else {
			if (mWakeLock != null) {
				mWakeLock.acquire();
			}
			Log.d("RoomActivity", "onResume start " + (System.currentTimeMillis() - time));
			time = System.currentTimeMillis();

			// The service is read from the application on each resume and may be null; then no
			// topic is subscribed and onSendClick shows the offline toast.
			mMqttService = getWoHaiApplication().getmMqttService();
			mPresentModule.setmMqttService(mMqttService);
			// Paired with unregisterReceiver in onStop.
			registerReceiver(mqttMessageReceiver, new IntentFilter(ACTION_CHAT_RECEIVER));
			if (mMqttService != null) {
				mMqttService.subscribe("/public/" + mId, 0,
						new MqttService.IMqttSubscriberListener() {
							@Override
							public void onSuccess() {
							}

							@Override
							public void onFail(int whyCode) {
								Log.d("RoomActivity", "public chat connect fail code = " + whyCode);
							}
						});
			}
			Log.d("RoomActivity", "public end " + (System.currentTimeMillis() - time));
			time = System.currentTimeMillis();
			// Private topic "/private/<aid>/<uid>" is only requested for a logged-in user;
			// mPrivateTopic is set on success and cleared on failure, so it is non-null only while
			// usable.
			if (mMqttService != null && WoHaiApplication.getAccountInfo() != null) {
				mMqttService.subscribe("/private/" + mId + "/"
						+ WoHaiApplication.getAccountInfo().getUid(), 0,
						new MqttService.IMqttSubscriberListener() {
							@Override
							public void onSuccess() {
								mPrivateTopic = "/private/" + mId + "/"
										+ WoHaiApplication.getAccountInfo().getUid();
							}

							@Override
							public void onFail(int whyCode) {
								mPrivateTopic = null;
								Log.d("RoomActivity", "public chat connect fail code = " + whyCode);
							}
						});
			}
			// SpeechUtil is bound to the chat input field, and the speech button reports back
			// through getSpeechResult and beginToSpeech.
			initSpeechUtil();
			super.onResume();
			Log.d("RoomActivity", "private cost " + (System.currentTimeMillis() - time));
			time = System.currentTimeMillis();
			DialogUtil.dismissProgressDialog();
			// Starts the heart-increase cycle; the handler case reposts it every 60 s only while
			// logged in, and onStop removes it.
			mHandler.sendEmptyMessageDelayed(Number_IncreaseHeart, Time_IncreaseHeart);
		}
	}

	private void initSpeechUtil() {
		if (mSpeechUtil == null) { // 已经初始化过了,重复利用.减低耗时
			mSpeechUtil = new SpeechUtil(this, mPutinChat_ET);
		}
		// 设置控件的一些监听
		mSpeechRec_BTN.setSpeechUtil(mSpeechUtil);
		mSpeechRec_BTN.setSpeechResultcall(this);
	}

	/**
	 * Only measures how long the framework's pause takes; onStop does the teardown.
	 */
	@Override
	protected void onPause() {
		time = System.currentTimeMillis();
		super.onPause();
		Log.d("cost", "super pause cost " + (System.currentTimeMillis() - time));
		time = System.currentTimeMillis();
	}

	/**
	 * Reverses onResume: stops speech, the heart cycle and the wake lock, cancels requests, drops
	 * MQTT topics and the receiver, closes any open panel and releases the player.
	 */
	@Override
	protected void onStop() {
		if (mSpeechUtil != null) {
			mSpeechUtil.onSpeechStop();
		}
		if (mHandler != null) {
			mHandler.removeMessages(Number_IncreaseHeart);
		}
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		Log.d("cost", "pause to stop cost " + (System.currentTimeMillis() - time));
		// Cancels every request registered through addHttpHandler so no callback lands while
		// stopped, then empties the list.
		ArrayList<HttpHandler> httpHandlers = getHttpHandlers();
		for (int i = 0; i < httpHandlers.size(); i++) {
			HttpHandler httpHandler = httpHandlers.get(i);
			if (httpHandler != null) {
				Log.w("RoomActivity", "state = " + httpHandler.getState() + " "
						+ httpHandler.toString());
				httpHandler.cancel();
			}
		}
		httpHandlers.clear();
		time = System.currentTimeMillis();
		// Unsubscribes the public topic and, when the private subscription had succeeded, the
		// private one.
		if (mMqttService != null) {
			mMqttService.disSubscriber("/public/" + mId);
			if (mPrivateTopic != null) {
				mMqttService.disSubscriber(mPrivateTopic);
			}
		}
		// mqttMessageReceiver exists only after init, so this is skipped in a room with no anchor
		// id; the heartbeat cycle stops with it.
		if (mqttMessageReceiver != null) {
			unregisterReceiver(mqttMessageReceiver);
			mHandler.removeMessages(Number_heart_beat);
		}
		Log.d("cost", "stop public cost " + (System.currentTimeMillis() - time));
		time = System.currentTimeMillis();
		// Any open panel is closed the same way Back would close it; in the default state
		// onBackPressed would finish the activity, hence the check.
		if (mCurStatus != STATUS_DEFAULT_PLAY) {
			onBackPressed();
		}
		Log.d("cost", "onBackPressed cost " + (System.currentTimeMillis() - time));
		time = System.currentTimeMillis();
		// Releases the player and nulls it; the next startVideo builds a fresh one.
		suspend();
		System.gc();
		super.onStop();
		Log.d("cost", "super onStop cost " + (System.currentTimeMillis() - time));
		time = System.currentTimeMillis();
	}

	@Override
	protected void onDestroy() {
		Log.d("cost", "stop to destroy cost " + (System.currentTimeMillis() - time));
		time = System.currentTimeMillis();
		super.onDestroy();
		if (mSpeechUtil != null) {
			mSpeechUtil.onSpeechDestroy();
		}
		// Cleared after super.onDestroy; preparePlayer catches the NullPointerException a late
		// call would then raise.
		mVideoView = null;
		Log.d("cost", "super onDestroy cost " + (System.currentTimeMillis() - time));
		time = System.currentTimeMillis();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * A successful login from AccountActivity refreshes the coin balance and rebinds the service;
	 * every result is also forwarded to the Tencent and Weibo SDK handlers, which check their own
	 * request codes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CODE_LOGIN:
				setResult(RESULT_OK);
				mPresentModule.getmMyMoney_TV().setText(
						WoHaiApplication.getAccountInfo().getHaiCoin() + "");
				onLoginSuccess(false);
				break;
			}
		}

		if (mTencent != null)
			mTencent.onActivityResult(requestCode, resultCode, data);
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		} else {
			Log.e("AccountActivity", "mSsoHandler is released");
		}
	}

	/**
	 * Back steps down one level: chat closes the input, emotion returns to chat with the field
	 * focused, present and login overlays close, and only the default or an unknown state finishes
	 * with RESULT_OK.
	 */
	@Override
	public void onBackPressed() {
		switch (mCurStatus) {
		case STATUS_DEFAULT_PLAY:
			setResult(RESULT_OK);
			super.onBackPressed();
			break;
		case STATUS_CHAT:
			stopChat();
			break;
		case STATUS_CHOICE_EMOTION:
			mEmotionGroup.setVisibility(View.GONE);
			mPutinChat_ET.requestFocus();
			mCurStatus = STATUS_CHAT;
			break;
		case STATUS_CHOICE_PRESENT:
			onPresentGroupGone();
			break;
		case STATUS_LOGIN_TOAST:
			// When the overlay carries a view in its tag, that view is removed and the login panel
			// made visible again before the overlay leaves mAllGroup.
			if (mLoginToastView != null) {
				View view = (View) mLoginToastView.getTag();
				if (view != null) {
					mLoginToastView.removeView(view);
					View login = mLoginToastView.findViewById(R.id.room_login_toast_group_login);
					login.setVisibility(View.VISIBLE);
				}
				mAllGroup.removeView(mLoginToastView);
			}
			mCurStatus = STATUS_DEFAULT_PLAY;
			break;
		default:
			setResult(RESULT_OK);
			super.onBackPressed();
			break;
		}
	}

	/**
	 * Release plus null together form the "no player" state that startVideo and preparePlayer test
	 * for.
	 */
	private void suspend() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * Sets the cover image for the anchor state, hides the three gift animation slots, sizes the
	 * video and shows the balance and ban state.
	 */
	private void initRefreshUI() {
		uiTime = System.currentTimeMillis();
		if (mAnchorState != 1) {
			mVideoTopToastView.setBackgroundResource(R.drawable.room_not_online_bg);
		} else {
			mVideoTopToastView.setBackgroundResource(R.drawable.room_loading_bg);
		}
		Log.w("tag", "2 cost " + (System.currentTimeMillis() - uiTime));
		uiTime = System.currentTimeMillis();
		Log.w("tag", "3 cost " + (System.currentTimeMillis() - uiTime));
		uiTime = System.currentTimeMillis();
		mAnimation1.setVisibility(View.INVISIBLE);
		mAnimation2.setVisibility(View.INVISIBLE);
		mAnimation3.setVisibility(View.INVISIBLE);
		Log.w("tag", "4 cost " + (System.currentTimeMillis() - uiTime));
		uiTime = System.currentTimeMillis();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoView
				.getLayoutParams();
		// Video height is width / 4 * 3 in integer steps, a 4:3 frame; a 1080 px wide display
		// gives 270 * 3 = 810 px.
		layoutParams.height = getWindowManager().getDefaultDisplay().getWidth() / 4 * 3;
		mVideoView.setLayoutParams(layoutParams);
		Log.w("tag", "5 cost " + (System.currentTimeMillis() - uiTime));
		uiTime = System.currentTimeMillis();
		if (WoHaiApplication.getAccountInfo() != null) {
			mPresentModule.getmMyMoney_TV().setText(
					WoHaiApplication.getAccountInfo().getHaiCoin() + "");
		}
		Log.w("tag", "6 cost " + (System.currentTimeMillis() - uiTime));
		uiTime = System.currentTimeMillis();
		// The ban state lives in WoHaiApplication static fields, so a ban started in another room
		// still disables the send button here.
		checkBanState();
		Log.w("tag", "7 cost " + (System.currentTimeMillis() - uiTime));
	}

	/**
	 * Builds everything that does not need the stream: the receiver (registered later in
	 * onResume), bitmap and input helpers, the present database and module, both chat fragments,
	 * mHandler and the other room modules.
	 */
	private void init() {

		mqttMessageReceiver = new MqttMessageReceiver();
		mBitmapUtils = new BitmapUtils(this);
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mCurStatus = STATUS_DEFAULT_PLAY;
		mCurChatType = TYPE_CHAT_PUBLIC;
		// The database is named "present" and holds the user's Present rows with their counts.
		mDbUtils = DbUtils.create(this, "present");
		mAnimationUtils = new GiftAnimationUtils(this, mBitmapUtils, mAnimation1, mAnimation2,
				mAnimation3);

		mFragments = new Fragment[2];
		mFragments[0] = new ChatListFragment();
		mFragments[1] = new ChatListFragment();
		// PresentModule shares mDbUtils and mBitmapUtils; mPresents starts as the module's list
		// and is later reloaded from the database.
		mPresentModule = new PresentModule(this, findViewById(R.id.present_group), mDbUtils,
				mBitmapUtils, mId);
		mPresentModule.setPresentCallback(this);
		mPresents = mPresentModule.getmPresents();

		// Created on the main thread, so every case runs on the UI thread and may touch views
		// directly; returning false lets no other handler step in, as there is none.
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				// Fires 3000 ms after onAllPrepared or 2000 ms after showVideoTop to fade out the
				// ranking bar.
				case Number_videoTopDisappear:
					dismissVideoTop(true);
					break;
				// Arrives after the fade-out's duration; setting the bar GONE stops the invisible
				// view from taking touches.
				case Number_rankingCannotTouch:
					mRankingModule.getRootView().clearAnimation();
					mRankingModule.getRootView().setVisibility(View.GONE);
					break;
				// Re-pins both chat lists after the layout has changed, posted 510 ms after
				// stopChat or hideKeyboardDelay.
				case Number_refreshChatList:
					((ChatListFragment) mFragments[0]).refreshSelection();
					((ChatListFragment) mFragments[1]).refreshSelection();
					break;
				case Number_heart_beat:
					heartBeat();
					break;
				case Number_ban_end:
					checkBanState();
					break;
				// Reposts only while logged in, so after a logout the cycle ends by itself.
				case Number_IncreaseHeart:
					if (WoHaiApplication.getAccountInfo() != null) {
						requestServiceIncreaseHeart(WoHaiApplication.getAccountInfo().getUid(),
								mId);
						mHandler.sendEmptyMessageDelayed(Number_IncreaseHeart, Time_IncreaseHeart);
					}
					break;
				// Reloads presents from the database and redraws; TYPE_GET_GIFT removes and
				// reposts this message so several gifts within a second cause one redraw.
				case Number_refreshPresentList:
					try {
						mPresents = mDbUtils.findAll(Present.class);
						mPresentModule.initPresent_UI(10);
					} catch (DbException e) {
						e.printStackTrace();
					}
					break;
				// Posted 2000 ms after the start dialog is shown; swaps the dialog for the
				// countdown view.
				case Number_hide_cheat_dialog:
					mCheatStartDialog.dismiss();
					showTimer(mCheatTime);
					break;
				// msg.obj holds the seconds before this tick. With obj 3 the view shows 00:00:02;
				// the next tick sets 1, and since 1 is not above 1 it cancels pending ticks,
				// clears isCheating, replaces the digits with the end text and removes the view
				// one second later through mHideRunnable.
				case Number_update_time:
					int time = (Integer) msg.obj;
					mCheatTime = time - 1;
					upDateTimer(mCheatTime);
					if (mCheatTime > 1) {
						Message message = mHandler.obtainMessage(Number_update_time);
						message.obj = mCheatTime;
						mHandler.sendMessageDelayed(message, 1000);
					} else {
						mHandler.removeMessages(Number_update_time);
						isCheating = false;
						mCheatTimerView.setText("开挂结束");
						mHandler.postDelayed(mHideRunnable, 1000);
					}
					break;
				// Removes the bonus overlay 1500 ms after showCheatBonus added it.
				case Number_hide_cheat_bonus:
					if (mCheatBonusGroup != null) {
						mAllGroup.removeView(mCheatBonusGroup);
					}
					break;
				}
				return false;
			}
		});
		if (WoHaiApplication.getAccountInfo() != null) {
			mPresentModule.getmMyMoney_TV().setText(
					WoHaiApplication.getAccountInfo().getHaiCoin() + "");
		}
		// The surface callback must be registered before the stream reply can start playback.
		initVideo();
		checkBanState();
		initEmotion();
		initMainTabGroup();
		// Catches Back before the keyboard consumes it; on key-up it closes the whole chat input,
		// not just the keyboard, and marks the key handled.
		mPutinChat_ET.setmEditTextKeyListener(new EditTextKeyListener() {
			@Override
			public boolean onKeyPreIme(int keyCode, KeyEvent event) {
				boolean handled = false;
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					stopChat();
					handled = true;
				}
				return handled;
			}
		});
		// Tapping the field enters the chat layout without toggling the keyboard, which the tap
		// itself opens.
		mPutinChat_ET.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startChat(false);
			}
		});
		mRewardModule = new RewardModule(this, findViewById(R.id.room_main_activity_reward_group),
				mId);
		mRewardModule.setRewardView(this);
		mAudienceModule = new AudienceModule(this,
				findViewById(R.id.room_main_audience_group), mBitmapUtils, mId);

	}

	/**
	 * Rebuilt on every resume; the subscribe checkbox starts hidden and is shown once its state is
	 * known.
	 */
	private void initRankingModule() {
		mRankingModule = new RankingModule(this, findViewById(R.id.room_main_ranking_group),
				mBitmapUtils, mId);
		mRankingModule.setmRewardClickCall(this);

		mSubscribe_IB = (CheckBox) mRankingModule.getRootView().findViewById(
				R.id.ranking_module_anchor_subscribe);
		mSubscribe_IB.setVisibility(View.GONE);
		mSubscribe_IB.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (mHasSubscribed) {
					mHasSubscribed = false;
				} else {
					subscribe(isChecked);
				}
			}
		});
		// Guests see the checkbox at once; tapping it reaches subscribe, whose checkLogin shows
		// the login overlay and unchecks it.
		if (WoHaiApplication.getAccountInfo() == null) {
			mSubscribe_IB.setVisibility(View.VISIBLE);
		} else {
			// The server answers with a boolean under "result", which becomes mHasSubscribed
			// before the view is updated.
			UserNet.checkAnchorSubscribed(mId, WoHaiApplication.getAccountInfo().getUid(),
					new BaseHttpCallBack() {
						@Override
						public void onServiceSuccess(String result) {
							try {
								JSONObject root = new JSONObject(result);
								mHasSubscribed = root.getBoolean("result");
								setSubscribeViewUi();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Log.d("tag", result);
						}

						@Override
						public void onServiceFailure(int statusCode, String msg) {
						}

						@Override
						public Context getContext() {
							return null;
						}
					});
		}
	}

	/**
	 * Hidden for guests and for accounts whose user type is 2; otherwise shows the box and sets
	 * its check to the server state.
	 */
	private void setSubscribeViewUi() {
		if (WoHaiApplication.getAccountInfo() == null
				|| WoHaiApplication.getAccountInfo().getUserType() == 2) {
			mSubscribe_IB.setVisibility(View.GONE);
		} else {
			mSubscribe_IB.setVisibility(View.VISIBLE);
			if (mHasSubscribed) {
				mSubscribe_IB.setChecked(true);
			} else {
				mSubscribe_IB.setChecked(false);
			}
		}

	}

	/**
	 * Sends the favour request for a user tap; returns at once while checkBoxBroken is raised so
	 * programmatic changes cause no requests.
	 */
	private void subscribe(boolean isChecked) {
		if (checkBoxBroken)
			return;
		// checkLogin returning true means a guest: the login overlay is shown and the box is
		// unchecked under the guard.
		if (checkLogin()) {
			checkBoxBroken = true;
			mSubscribe_IB.setChecked(false);
			checkBoxBroken = false;
		} else {
			// Checked sends POST to ".../user/<uid>/favor/<aid>"; unchecked sends DELETE to
			// ".../user/<uid>/favors/<aid>"; the two paths differ in "favor" versus "favors".
			HttpMethod method;
			if (isChecked) {
				method = HttpMethod.POST;
			} else {
				method = HttpMethod.DELETE;
			}
			String deleteUrl = Constants.getBaseUrl(false) + "/user/"
					+ WoHaiApplication.getAccountInfo().getUid() + "/favors/" + mId;
			String postUrl = Constants.getBaseUrl(false) + "/user/"
					+ WoHaiApplication.getAccountInfo().getUid() + "/favor/" + mId;
			String s = isChecked ? postUrl : deleteUrl;
			HttpHandler httpHandler = EliyetNetXUtil.getInstance().send(method, s, null,
					new BaseHttpCallBack() {

						@Override
						public void onServiceSuccess(String result) {
							// The toast follows the box's current check, which by now matches the
							// request sent.
							String s = mSubscribe_IB.isChecked() ? getString(R.string.subscribe_success)
									: getString(R.string.un_subscribe_success);
							Toast.makeText(RoomActivity.this, s, Toast.LENGTH_SHORT).show();
							mSubscribe_IB.setClickable(true);
						}

						@Override
						public void onServiceFailure(int statusCode, String msg) {
							switch (statusCode) {
							// 405 is reported as already subscribed and the box keeps its check.
							case 405:
								Toast.makeText(
										RoomActivity.this,
										getString(R.string.had_subscribered),
										Toast.LENGTH_SHORT)
										.show();
								break;
							// Any other failure shows the error and flips the box back under the
							// guard, so the UI matches the server again.
							default:
								checkBoxBroken = true;
								DialogUtil.showErrorToast(RoomActivity.this, statusCode, msg);
								mSubscribe_IB.setChecked(!mSubscribe_IB.isChecked());
								mSubscribe_IB.setClickable(true);
								checkBoxBroken = false;

								break;
							}

						}

						@Override
						public Context getContext() {
							return RoomActivity.this;
						}
					});
			// Registered so onStop cancels it if still running.
			addHttpHandler(httpHandler);
		}
	}

	private void initMainTabGroup() {
		mFragmentPagerAdapter = new DefaultFragmentAdapter(getSupportFragmentManager(), mFragments);
		mViewPager.setAdapter(mFragmentPagerAdapter);
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					mCurChatType = TYPE_CHAT_PUBLIC;
					ChatListFragment chatListFragment = (ChatListFragment) mFragments[0];
					chatListFragment.setChatStatus(0);
				} else {
					mCurChatType = TYPE_CHAT_PRIVATE;
					ChatListFragment chatListFragment = (ChatListFragment) mFragments[1];
					chatListFragment.setChatStatus(1);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void onPresentGroupGone() {
		mPresentGroup.setVisibility(View.GONE);
		mCurStatus = STATUS_DEFAULT_PLAY;
	}

	/**
	 * Only for logged-in users: hides the default bottom group and opens the text chat layout.
	 */
	@OnClick(R.id.room_main_activity_btn_text)
	public void onTypeClick(View v) {
		if (!checkLogin()) {
			mDefaultPutinGroup.setVisibility(View.INVISIBLE);
			startChat(false);
			mCurInputSpeech = false;
		}
	}

	/**
	 * Only for logged-in users: brings back the default bottom group and closes the text chat.
	 */
	@OnClick(R.id.default_putin_group_switch)
	public void onSpeechClick(View v) {
		if (!checkLogin()) {
			mDefaultPutinGroup.setVisibility(View.VISIBLE);
			stopChat();
			mCurInputSpeech = true;
		}
	}

	/**
	 * Opens the present panel without a login check; presentGiveClick checks login when a present
	 * is actually given.
	 */
	@OnClick(R.id.default_putin_group_present)
	public void onPresentClick(View v) {
		mCurStatus = STATUS_CHOICE_PRESENT;
		mPresentGroup.setVisibility(View.VISIBLE);
		mPresentGroup.bringToFront();
	}

	@OnClick(R.id.room_main_activity_recharge_ib)
	public void onRechargeClick(View v) {
		Intent intent = new Intent(this, RechargeActivity.class);
		intent.putExtra("aid", mId);
		startActivity(intent);
	}

	@OnClick(R.id.room_main_activity_back)
	public void onPresentBackClick(View v) {
		onPresentGroupGone();
	}

	/**
	 * Returns true for a guest, after closing the present and chat panels and laying a full-screen
	 * login overlay over mAllGroup with status STATUS_LOGIN_TOAST, so Back removes it; returns
	 * false and changes nothing for a logged-in user.
	 */
	private boolean checkLogin() {
		boolean needLogin;
		if (WoHaiApplication.getAccountInfo() == null) {
			onPresentGroupGone();
			stopChat();
			needLogin = true;
			// The overlay is inflated and wired once and reused on later calls.
			if (mLoginToastView == null) {
				mLoginToastView = (LinearLayout) getLayoutInflater().inflate(
						R.layout.room_login_toast_group, null);

				getSharedPreferences("init", Context.MODE_PRIVATE);

				final View loginView = mLoginToastView
						.findViewById(R.id.room_login_toast_group_login);
				Button toLogin = (Button) loginView.findViewById(R.id.login_toast_layout_to_login);
				ImageView tencentLogin = (ImageView) loginView
						.findViewById(R.id.login_toast_layout_tencent);
				tencentLogin.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						loginByTencent();
					}
				});
				toLogin.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Login result comes back to onActivityResult under CODE_LOGIN.
						startActivityForResult(new Intent(RoomActivity.this, AccountActivity.class),
								CODE_LOGIN);
					}
				});

				ImageView weiboLogin = (ImageView) loginView
						.findViewById(R.id.login_toast_layout_weibo);
				weiboLogin.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						loginByWeibo();
					}
				});

				Button toRegister = (Button) loginView
						.findViewById(R.id.login_toast_layout_to_register);
				toRegister.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same screen and request code as login, opened on its register view.
						Intent intent = new Intent(RoomActivity.this, AccountActivity.class);
						intent.putExtra("showRegister", true);
						startActivityForResult(intent, CODE_LOGIN);
					}
				});

			} else {
				View loginView = mLoginToastView.findViewById(R.id.room_login_toast_group_login);
				// On reuse the login panel is made visible again when the overlay carries a tag.
				if (mLoginToastView.getTag() != null) {
					loginView.setVisibility(View.VISIBLE);
				}
			}
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// Removing first keeps addView from failing when the reused overlay is still attached;
			// removing a view that is not a child does nothing.
			mAllGroup.removeView(mLoginToastView);
			mAllGroup.addView(mLoginToastView, layoutParams);
			mCurStatus = STATUS_LOGIN_TOAST;
		} else {
			needLogin = false;
		}
		return needLogin;
	}

	/**
	 * Fetches a generated nickname from ONE_REGISTER into mRegisterNick, shows it if the nick view
	 * exists, marks "isFirstUse" false in the "init" preferences, and dismisses the progress
	 * dialog on every path.
	 */
	private void getRadomNick() {
		HttpHandler httpHandler = EliyetNetXUtil.getInstance().send(HttpMethod.GET,
				Constants.ONE_REGISTER, null, new BaseHttpCallBack() {
					@Override
					public void onServiceSuccess(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							mRegisterNick = jsonObject.getString("result");
							if (mRegisterNick_TV != null) {
								mRegisterNick_TV.setText(mRegisterNick);
							}
							getSharedPreferences("init", Context.MODE_PRIVATE).edit()
									.putBoolean("isFirstUse", false).commit();
						} catch (JSONException e) {
							e.printStackTrace();
							DialogUtil.dismissProgressDialog();
						}
						DialogUtil.dismissProgressDialog();
					}

					@Override
					public void onServiceFailure(int statusCode, String msg) {
						DialogUtil.showErrorToast(RoomActivity.this, statusCode, msg);
						DialogUtil.dismissProgressDialog();
					}

					@Override
					public Context getContext() {
						return RoomActivity.this;
					}
				});
		addHttpHandler(httpHandler);
	}

	/**
	 * One-step registration chain: POST the nickname and channel, save the returned account, sign
	 * in with it, fetch the user info, save again, remove the login overlay and call
	 * onLoginSuccess(true). Each failure shows the error and dismisses the progress dialog.
	 */
	private void sendRegister() {
		DialogUtil.showProgressDiaLog(RoomActivity.this);
		Account account = new Account();
		account.setNickName(mRegisterNick);

		ApplicationInfo info = null;
		try {
			info = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The channel number comes from the manifest meta-data entry "channel".
		int channel = info.metaData.getInt("channel");
		Log.d("channel", "channel = " + channel);
		account.setChannel(channel);
		try {
			HttpHandler httpHandler = EliyetNetXUtil.getInstance().sendJson(HttpMethod.POST,
					Constants.ONE_REGISTER + "?terminal=3", account, new BaseHttpCallBack() {
						@Override
						public void onServiceSuccess(String result) {
							if (mGson == null) {
								mGson = new Gson();
							}
							// The following lines read the account back from WoHaiApplication, so
							// they rely on saveAccount having stored it there.
							CacheUtils.getInstance().saveAccount(result, RoomActivity.this);
							getSharedPreferences("account", MODE_PRIVATE)
									.edit()
									.putString("account", WoHaiApplication.getAccountInfo().getUserName())
									.putString("password",
											WoHaiApplication.getAccountInfo().getUserPassword())
									.putBoolean("", true).commit();
							AccountNet.getAuthorByAccount(WoHaiApplication.getAccountInfo()
									.getUserName(), WoHaiApplication.getAccountInfo()
									.getUserPassword(), new BaseHttpCallBack() {

								@Override
								public void onServiceSuccess(String result) {
									String url = Constants.ACCOUNT_GET_USER_INFO
											+ WoHaiApplication.getAccountInfo().getUid();
									EliyetNetXUtil.getInstance().send(
											HttpMethod.GET,
											url,
											null,
											new BaseHttpCallBack() {
												@Override
												public void onServiceSuccess(String result) {
													CacheUtils.getInstance().saveAccount(result,
															RoomActivity.this);
													mAllGroup.removeView(mLoginToastView);
													onLoginSuccess(true);
												}

												@Override
												public void onServiceFailure(int statusCode,
														String msg) {
													Toast.makeText(RoomActivity.this, msg,
															Toast.LENGTH_SHORT).show();
													DialogUtil.dismissProgressDialog();
												}

												@Override
												public Context getContext() {
													return RoomActivity.this;
												}
											});
								}

								@Override
								public void onServiceFailure(int statusCode, String msg) {
									DialogUtil.showErrorToast(RoomActivity.this, statusCode, msg);
									DialogUtil.dismissProgressDialog();
								}

								@Override
								public Context getContext() {
									return RoomActivity.this;
								}
							});
						}

						@Override
						public void onServiceFailure(int statusCode, String msg) {
							DialogUtil.showErrorToast(RoomActivity.this, statusCode, msg);
							DialogUtil.dismissProgressDialog();
						}

						@Override
						public Context getContext() {
							return RoomActivity.this;
						}
					});
			addHttpHandler(httpHandler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			DialogUtil.dismissProgressDialog();
		}
	}

	/**
	 * Binds the MQTT service through the application and refreshes the user's present list;
	 * subscribe is true from the register path and false from the login result.
	 */
	private void onLoginSuccess(boolean subscribe) {
		((WoHaiApplication) getApplication()).bindService();
		mMqttService = getWoHaiApplication().getmMqttService();
		mPresentModule.updateUserPresentList(subscribe);
	}

	/**
	 * Schedules the first auto-hide of the ranking bar and shows the chat pager.
	 */
	private void onAllPrepared() {
		mHandler.sendEmptyMessageDelayed(Number_videoTopDisappear, 3000);
		mViewPager.setVisibility(View.VISIBLE);
	}

	/**
	 * Surface callbacks attach and clear the player's surface; the static cookie manager becomes
	 * the process default only when it is not already, so repeated rooms keep the same one.
	 */
	private void initVideo() {
		mVideoView.getHolder().addCallback(RoomActivity.this);
		CookieHandler currentHandler = CookieHandler.getDefault();
		if (currentHandler != defaultCookieManager) {
			CookieHandler.setDefault(defaultCookieManager);
		}

	}

	/**
	 * A null URL shows the not-online background. Otherwise the player is built and prepared, or
	 * an existing one is brought back from background.
	 */
	private void startVideo(final String url) {
		if (url == null) {
			mVideoTopToastView.setBackgroundResource(R.drawable.room_not_online_bg);
		} else {
			Uri uri = Uri.parse(url);
			if (mPlayer == null) {
				preparePlayer(true, uri);
			} else {
				mPlayer.setBackgrounded(false);
			}
			// When PublicUtils.checkNetState returns 2 and the user has not agreed yet, the player
			// is released and a dialog asks first; "continue" sets mUsePhoneNet and calls
			// startVideo again, which builds a new player, while the other button opens the Wi-Fi
			// settings.
			if (PublicUtils.checkNetState(this) == 2 && !mUsePhoneNet) {
				suspend();
				new AlertDialog.Builder(this).setTitle(R.string.toast)
						.setMessage("您正在使用移动网络观看直播")
						.setPositiveButton("继续使用", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mUsePhoneNet = true;
								startVideo(url);
								dialog.dismiss();
							}
						})
						.setNegativeButton("前去设置WIFI", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
								startActivity(intent);
								dialog.dismiss();
							}
						}).create().show();
			}
		}
	}

	/**
	 * Builds an HLS renderer for the stream URL with an ExoPlayer user-agent string derived from
	 * this context.
	 */
	private DemoPlayer.RendererBuilder getRendererBuilder(Uri uri) {
		String userAgent = Util.getUserAgent(this, "ExoPlayerDemo");
		return new HlsRendererBuilder(this, userAgent, uri.toString());
	}

	/**
	 * Creates the player once with this activity as listener, prepares it only when
	 * mPlayerNeedsPrepare is set, then attaches the video surface and the play-when-ready flag.
	 */
	private void preparePlayer(boolean playWhenReady, Uri uri) {
		if (mPlayer == null) {
			mPlayer = new DemoPlayer(getRendererBuilder(uri));
			mPlayer.addListener(this);
			mPlayerNeedsPrepare = true;
		}
		if (mPlayerNeedsPrepare) {
			mPlayer.prepare();
			mPlayerNeedsPrepare = false;
		}
		try {
			mPlayer.setSurface(mVideoView.getHolder().getSurface());
			mPlayer.setPlayWhenReady(playWhenReady);
		} catch (NullPointerException e) {
			Log.e("RoomActivity", "NullPointer when preparePlayer.player = " + mPlayer
					+ " VideoView");
		}
	}

	/**
	 * Preparing hides the cover and shows the spinner, ready hides the spinner, and ended puts the
	 * not-online background back on the cover.
	 */
	@Override
	public void onStateChanged(boolean playWhenReady, int playbackState) {
		switch (playbackState) {
		case ExoPlayer.STATE_PREPARING:
			mVideoTopToastView.setVisibility(View.GONE);
			mVideo_PB.setVisibility(View.VISIBLE);
			break;
		case ExoPlayer.STATE_READY:
			mVideo_PB.setVisibility(View.GONE);
			break;
		case ExoPlayer.STATE_ENDED:
			mVideoTopToastView.setBackgroundResource(R.drawable.room_not_online_bg);
			break;
		}
	}

	/**
	 * Releases the player and asks for the stream again one second later with nser false; the flag
	 * makes the next preparePlayer call prepare.
	 */
	@Override
	public void onError(Exception e) {
		suspend();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				askStreamFromNet(false);
			}
		}, 1000);
		if (e instanceof UnsupportedDrmException) {
		}
		mPlayerNeedsPrepare = true;
	}

	@Override
	public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
			float pixelWidthHeightRatio) {
	}

	/**
	 * Needed when the surface appears after the player exists, for example after returning to the
	 * room.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mPlayer != null) {
			mPlayer.setSurface(holder.getSurface());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * The player stops drawing before the surface goes away.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mPlayer != null) {
			mPlayer.blockingClearSurface();
		}
	}

	/**
	 * Requests one audience-list entry (page 0, size 1) for this anchor, with uid "0" for guests,
	 * then reposts itself every 60 s until onStop or askStreamFromNet removes it.
	 */
	private void heartBeat() {
		String aid = mId + "";
		String uid = "0";
		if (WoHaiApplication.getAccountInfo() != null) {
			uid = WoHaiApplication.getAccountInfo().getUid() + "";
		}
		String url = String.format(Constants.ROOM_AUDIENCE_LIST, aid, uid);
		url += "&page=0&size=1";
		HttpHandler httpHandler = EliyetNetXUtil.getInstance().send(HttpMethod.GET, url, null,
				new BaseHttpCallBack() {
					@Override
					public void onServiceSuccess(String result) {
						if (mGson == null) {
							mGson = new Gson();
						}
						Type type1 = new TypeToken<OnlineList>() {
						}.getType();
						OnlineList model = mGson.fromJson(result, type1);
						model.getTotalElements();
						// While the countdown runs for a logged-in user, the server's increment is
						// posted to the public chat under the user's nickname.
						if (isCheating && WoHaiApplication.getAccountInfo() != null
								&& model.getCustomData() != null) {
							showIncrement(WoHaiApplication.getAccountInfo().getNickName(), model
									.getCustomData().getIncrement());
						}
					}

					@Override
					public void onServiceFailure(int statusCode, String msg) {
						Toast.makeText(RoomActivity.this, msg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public Context getContext() {
						return null;
					}
				});
		addHttpHandler(httpHandler);
		// Posted whatever the reply, so the cycle keeps running across failed requests.
		mHandler.sendEmptyMessageDelayed(Number_heart_beat, Time_heart_beat);
	}

	/**
	 * uid is the account's uid, else a stored negative guest uid, else "0". With anchor 42, guest
	 * uid -5 and nser false the URL is ROOM_STREAM + "42/stream/-5?terminal=3&nser=1".
	 */
	private void askStreamFromNet(boolean nser) {
		String uid = "0";
		if (WoHaiApplication.getAccountInfo() != null) {
			uid = WoHaiApplication.getAccountInfo().getUid() + "";
		} else if (WoHaiApplication.mGuestUid < 0) {
			uid = "" + WoHaiApplication.mGuestUid;
		}
		String url = Constants.ROOM_STREAM + mId + "/stream/" + uid + "?terminal=3";
		if (!nser) {
			url += "&nser=1";
		}
		HttpHandler httpHandler = EliyetNetXUtil.getInstance().send(HttpMethod.GET, url, null,
				new BaseHttpCallBack() {
					@Override
					public void onServiceSuccess(String result) {
						if (mGson == null) {
							mGson = new Gson();
						}
						mLevelAndStream = mGson.fromJson(result, LevelAndStream.class);
						// A negative uid from the server is kept as the guest uid for later
						// requests in any room.
						if (mLevelAndStream.getLiveVO().getUid() != null
								&& mLevelAndStream.getLiveVO().getUid() < 0) {
							WoHaiApplication.mGuestUid = mLevelAndStream.getLiveVO().getUid();
						}
						// A non-zero expire in the reply means a countdown is already running, so
						// the dialog and timer start on entering the room.
						if (mLevelAndStream.getCheating() != null
								&& mLevelAndStream.getCheating().getExpire() != 0) {
							CheatData cheatData = mLevelAndStream.getCheating();
							startCheatToast(cheatData.getExpire(), cheatData.getUser()
									.getAvatarUrl(), cheatData.getUser().getNickName(), cheatData
									.getUser().getUserWealthLevel());
						}
						// Removing before sending keeps a single heartbeat cycle when the stream
						// is requested again on restart or after an error.
						mHandler.removeMessages(Number_heart_beat);
						mHandler.sendEmptyMessage(Number_heart_beat);
						startVideo(mLevelAndStream.getLiveVO().getStreamUrl());
						mRankingModule.initAnchorInfo(mAnchorNick, mLevelAndStream, mAnchorAvatar);
					}

					@Override
					public void onServiceFailure(int statusCode, String msg) {
						Log.d("RoomActivity", "onServiceFailure " + statusCode + msg);
						switch (statusCode) {
						// 403 shows the not-online cover; every failure also shows the error
						// toast.
						case 403:
							mVideoTopToastView
									.setBackgroundResource(R.drawable.room_not_online_bg);
							break;

						default:
							break;
						}
						DialogUtil.showErrorToast(RoomActivity.this, statusCode, msg);
					}

					@Override
					public Context getContext() {
						return RoomActivity.this;
					}
				});
		addHttpHandler(httpHandler);

	}

	/**
	 * Cancels any pending hide, refreshes the anchor info, fades the bar in from 0 to 1 over 500
	 * ms and keeps the final alpha, then schedules the hide 2000 ms later.
	 */
	private void showVideoTop() {
		mRankingModule.getRootView().clearAnimation();
		mHandler.removeMessages(Number_videoTopDisappear);
		mHandler.removeMessages(Number_rankingCannotTouch);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(Time_AlphaAnimation);
		alphaAnimation.setFillEnabled(true);
		alphaAnimation.setFillAfter(true);
		if (mLevelAndStream != null) {
			mRankingModule.updateAnchorInfo(mLevelAndStream);
		}
		mRankingModule.getRootView().setVisibility(View.VISIBLE);
		mRankingModule.getRootView().startAnimation(alphaAnimation);
		mVideoTopIsShow = true;
		mHandler.sendEmptyMessageDelayed(Number_videoTopDisappear, Time_videoTopShow);
	}

	/**
	 * Fades from the bar's current alpha to 0 and posts Number_rankingCannotTouch after the fade's
	 * duration so the bar becomes GONE only once invisible.
	 */
	private void dismissVideoTop(boolean includeRanking) {
		mRankingModule.getRootView().clearAnimation();
		mHandler.removeMessages(Number_videoTopDisappear);
		mHandler.removeMessages(Number_rankingCannotTouch);
		AlphaAnimation alphaAnimation = new AlphaAnimation(mRankingModule.getRootView().getAlpha(),
				0);
		alphaAnimation.setDuration(Time_AlphaAnimation);
		alphaAnimation.setFillEnabled(true);
		alphaAnimation.setFillAfter(true);
		mHandler.sendEmptyMessageDelayed(Number_rankingCannotTouch, alphaAnimation.getDuration());
		mRankingModule.getRootView().startAnimation(alphaAnimation);
		mVideoTopIsShow = false;
	}

	@OnClick(R.id.room_main_video)
	public void onVideoTopClick(View v) {
		if (mVideoTopIsShow) {
			dismissVideoTop(true);
		} else {
			showVideoTop();
		}
	}

	/**
	 * Opening swaps the keyboard for the emotion panel; tapping again returns to the keyboard
	 * through startChat(true).
	 */
	@OnClick(R.id.room_main_activity_emotion_ib)
	public void onEmotionIBClick(View v) {
		if (mEmotionGroup.getVisibility() != View.VISIBLE) {
			hideKeyboard();
			v.setBackgroundResource(R.drawable.keyboard_btn);
			mCurStatus = STATUS_CHOICE_EMOTION;

			// The panel keeps its current laid-out height when it is re-anchored to the bottom;
			// the input sits above it and the chat pager spans from the video's top to the input.
			int height = mEmotionGroup.getHeight();
			RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
			layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			mEmotionGroup.setLayoutParams(layoutParams3);
			mEmotionGroup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.in_from_bottom));
			mEmotionGroup.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams2.addRule(RelativeLayout.ABOVE, R.id.room_main_activity_emotion_group);
			mChatPutinGroup.setLayoutParams(layoutParams2);

			RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams1.addRule(RelativeLayout.ALIGN_TOP, R.id.video_group);
			layoutParams1.addRule(RelativeLayout.ABOVE, R.id.chat_putin_group);
			mViewPager.setLayoutParams(layoutParams1);
		} else {
			startChat(true);
			v.setBackgroundResource(R.drawable.emotion_btn);
		}
	}

	/**
	 * Builds three small-emotion pages of 6 columns: b_0 to b_16, b_17 to b_33 and b_34 to b_44,
	 * each with a delete key added, so the pages hold 18, 18 and 12 cells.
	 */
	private void initEmotion() {
		List<View> viewsSmall = new ArrayList<View>();

		View gv0_0 = getGridChildView(getExpressionRes("b_", 0, 17), false, true, 6);
		View gv0_1 = getGridChildView(getExpressionRes("b_", 17, 34), false, true, 6);
		View gv0_2 = getGridChildView(getExpressionRes("b_", 34, 45), false, true, 6);
		viewsSmall.add(gv0_0);
		viewsSmall.add(gv0_1);
		viewsSmall.add(gv0_2);

		ViewPager viewPager = (ViewPager) mEmotionGroup
				.findViewById(R.id.emotion_layout_emotion_group);
		viewPager.setAdapter(new ViewPagerAdapter(viewsSmall));
		// INVISIBLE rather than GONE keeps the panel laid out and measured for onEmotionIBClick.
		mEmotionGroup.setVisibility(View.INVISIBLE);
	}

	/**
	 * Returns pre + x for x from start up to but not including getSum, so getSum is an end index,
	 * not a count; ("b_", 34, 45) gives b_34 to b_44, eleven names, and start >= getSum gives an
	 * empty list.
	 */
	public List<String> getExpressionRes(String pre, int start, int getSum) {
		List<String> reslist = new ArrayList<String>();
		for (int x = start; x < getSum; x++) {
			String filename = pre + x;
			reslist.add(filename);
		}
		return reslist;

	}

	/**
	 * Inflates one grid page; the delete key is appended to the caller's own list, which the
	 * adapter then shows as the last cell.
	 */
	private View getGridChildView(List<String> emotionStringList, boolean isBigEmotion,
			boolean needDeleteButton, int numColumns) {
		View view = getLayoutInflater().inflate(R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = emotionStringList;
		if (needDeleteButton) {
			list.add("delete_expression");
		}
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
		gv.setNumColumns(numColumns);
		gv.setAdapter(expressionAdapter);

		// Big emotions look up a static field of SmileUtils named by the cell, turn its value into
		// smiley text and send it at once; a missing field is swallowed.
		if (isBigEmotion) {
			gv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String filename = expressionAdapter.getItem(position);
					try {
						Field field = SmileUtils.class.getField(filename);
						sendBigEmotion(SmileUtils.getSmiledText(RoomActivity.this,
								(String) field.get(null)).toString());
					} catch (Exception e) {
					}
				}
			});
		} else {
			gv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A normal cell inserts its smiley span at the cursor. The delete key removes
					// a whole "[...]" token when SmileUtils knows it, else one character: with
					// "hi[smile]" and the cursor at 9, "[" is found at 2 and, when "[smile]" is a
					// key, characters 2 to 9 are deleted.
					String filename = expressionAdapter.getItem(position);
					try {
						if (filename != "delete_expression") { // 不是删除键，显示表情
							// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
							Field field = SmileUtils.class.getField(filename);
							mPutinChat_ET.getText().insert(mPutinChat_ET.getSelectionStart(),
									SmileUtils.getSmiledText(RoomActivity.this, (String) field.get(null)));
						} else { // 删除文字或者表情
							if (!TextUtils.isEmpty(mPutinChat_ET.getText())) {

								int selectionStart = mPutinChat_ET.getSelectionStart();// 获取光标的位置
								if (selectionStart > 0) {
									String tempStr = mPutinChat_ET.getText().toString()
											.substring(0, selectionStart);
									int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
									if (i != -1) {
										CharSequence cs = tempStr.substring(i, selectionStart);
										if (SmileUtils.containsKey(cs.toString()))
											mPutinChat_ET.getEditableText().delete(i, selectionStart);
										else
											mPutinChat_ET.getEditableText().delete(
													selectionStart - 1, selectionStart);
									} else {
										mPutinChat_ET.getEditableText().delete(selectionStart - 1,
												selectionStart);
									}
								}
							}
						}

					} catch (Exception e) {
					}
				}
			});
		}
		return view;
	}

	/**
	 * Rejects sends within 3000 ms of the last accepted one: last send at 10000 and a tap at 12500
	 * gives 2500, so the toast shows and mLastChatTime stays. The field is cleared only when the
	 * publish succeeds.
	 */
	@OnClick(R.id.room_main_activity_send)
	public void onSendClick(View v) {
		long time = System.currentTimeMillis();
		if (time - mLastChatTime < 3000) {
			Toast.makeText(RoomActivity.this, "您的发言过快，请稍后再试。", Toast.LENGTH_SHORT).show();
		} else if (mMqttService == null) {
			Toast.makeText(RoomActivity.this, R.string.chat_service_offline_toast, Toast.LENGTH_SHORT).show();
		} else {
			mLastChatTime = time;
			String chatContent = mPutinChat_ET.getText().toString();
			// Text that is only whitespace is not sent, though it still counts for the 3000 ms
			// limit.
			if (!"".equals(chatContent) && chatContent.trim().length() >= 1) {
				boolean isSuccess = false;
				switch (mCurChatType) {
				case TYPE_CHAT_PUBLIC:
					String msg = MqttMsgFactory.getMqttMsgString(new MqttMsgFactory.MQTTData(
							chatContent,
							new MqttMsgFactory.ChatUser(WoHaiApplication.getAccountInfo()
									.getNickName(), WoHaiApplication.getAccountInfo().getUid())));
					isSuccess = mMqttService.publishMessage(msg, mPublicTopic);
					break;
				case TYPE_CHAT_PRIVATE:
					if (mPrivateTopic != null) {
						// Private messages also name the anchor as recipient and need a live
						// mPrivateTopic; without one nothing is sent and the field keeps its text.
						String msgPrivate = MqttMsgFactory.getMqttMsgString(new MqttMsgFactory.MQTTData(
								chatContent,
								new MqttMsgFactory.ChatUser(WoHaiApplication.getAccountInfo()
										.getNickName(), WoHaiApplication.getAccountInfo().getUid()),
								new MqttMsgFactory.ChatUser(mAnchorNick, mId)));
						isSuccess = mMqttService.publishMessage(msgPrivate, mPrivateTopic);
					}
					break;
				}
				if (isSuccess) {
					mPutinChat_ET.setText("");
				}
			}
		}

	}

	/**
	 * 发送大表情
	 * 
	 * @param emotionString
	 */
	public void sendBigEmotion(String emotionString) {

		// Publishes a type-4 MQTTMsg serialised with Gson; public sends name the placeholder
		// recipient ("public chat", 0), private ones the anchor and need mPrivateTopic. The chat
		// layout closes either way.
		switch (mCurChatType) {
		case TYPE_CHAT_PUBLIC:
			if (mGson == null) {
				mGson = new Gson();
			}
			MqttMsgFactory.MQTTMsg mqttMsgPublic = new MqttMsgFactory.MQTTMsg(4, new MqttMsgFactory.MQTTData(
					emotionString,
					new MqttMsgFactory.ChatUser(WoHaiApplication.getAccountInfo().getNickName(),
							WoHaiApplication.getAccountInfo().getUid()),
					new MqttMsgFactory.ChatUser("public chat", 0)));
			mMqttService.publishMessage(mGson.toJson(mqttMsgPublic), mPublicTopic);
			break;
		case TYPE_CHAT_PRIVATE:
			if (mPrivateTopic != null) {
				if (mGson == null) {
					mGson = new Gson();
				}
				MqttMsgFactory.MQTTMsg mqttMsgPrivate = new MqttMsgFactory.MQTTMsg(4, new MqttMsgFactory.MQTTData(
						emotionString,
						new MqttMsgFactory.ChatUser(WoHaiApplication.getAccountInfo().getNickName(),
								WoHaiApplication.getAccountInfo().getUid()),
						new MqttMsgFactory.ChatUser(mAnchorNick, mId)));
				mMqttService.publishMessage(mGson.toJson(mqttMsgPrivate), mPrivateTopic);
			}
			break;
		}

		stopChat();
	}

	/**
	 * Each list's "at the last item" state is read before the layout changes, so the lists that
	 * were pinned to the newest message can be re-pinned after the pager shrinks above the input.
	 */
	private void startChat(boolean showKeyboard) {
		ChatListFragment chatListFragment1 = (ChatListFragment) mFragments[0];
		ChatListFragment chatListFragment2 = (ChatListFragment) mFragments[1];

		boolean isChatList1showLastView = chatListFragment1.isLastViewShowing();
		boolean isChatList2showLastView = chatListFragment2.isLastViewShowing();

		mPutinChat_ET.requestFocus();
		// Only the emotion button passes true; a tap on the field already brings the keyboard up.
		if (showKeyboard) {
			mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		mEmotion_IB.setBackgroundResource(R.drawable.emotion_btn);
		mEmotionGroup.setVisibility(View.GONE);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		mChatPutinGroup.setLayoutParams(layoutParams2);
		mDefaultPutinGroup.setVisibility(View.INVISIBLE);
		mChatPutinGroup.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams1.addRule(RelativeLayout.ALIGN_TOP, R.id.video_group);
		layoutParams1.addRule(RelativeLayout.ABOVE, R.id.chat_putin_group);
		mViewPager.setLayoutParams(layoutParams1);
		mViewPager.setBackgroundColor(getResources()
				.getColor(R.color.main_background_alpha33));

		if (isChatList1showLastView) {
			chatListFragment1.refreshSelection();
		}
		if (isChatList2showLastView) {
			chatListFragment2.refreshSelection();
		}
		mCurStatus = STATUS_CHAT;
	}

	/**
	 * Returns the pager to the space between the video and the default group, hides the input and
	 * emotion panels and the keyboard, and refreshes both lists 510 ms later.
	 */
	private void stopChat() {
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams1.addRule(RelativeLayout.BELOW, R.id.video_group);
		layoutParams1.addRule(RelativeLayout.ABOVE, R.id.default_putin_group);
		mViewPager.setLayoutParams(layoutParams1);
		mDefaultPutinGroup.setVisibility(View.VISIBLE);
		mChatPutinGroup.setVisibility(View.INVISIBLE);
		mEmotionGroup.setVisibility(View.GONE);
		mEmotionGroup.setVisibility(View.GONE);
		hideKeyboard();
		mHandler.sendEmptyMessageDelayed(Number_refreshChatList, 500 + 10L);

		mCurStatus = STATUS_DEFAULT_PLAY;
	}

	/**
	 * Hides the keyboard only when the window's soft-input mode is not STATE_HIDDEN and some view
	 * has focus, since the focused view's window token is needed.
	 */
	public void hideKeyboard() {
		if ((RoomActivity.this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)) {
			if (RoomActivity.this.getCurrentFocus() != null)
				mInputMethodManager.hideSoftInputFromWindow(RoomActivity.this.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Tells PresentModule whether the login overlay was shown, so it can skip giving.
	 */
	@Override
	public void presentGiveClick() {
		boolean needLogin = checkLogin();
		mPresentModule.setNeedLogin(needLogin);
	}

	@Override
	public void getPrivateTopic(String privateTopic) {
		mPrivateTopic = privateTopic;
	}

	/**
	 * Lets the module's requests be cancelled in onStop along with this activity's own.
	 */
	@Override
	public void getHttpHandler(HttpHandler httpHandler) {
		addHttpHandler(httpHandler);
	}

	/**
	 * Same pattern as presentGiveClick for the speech button.
	 */
	@Override
	public void beginToSpeech() {
		boolean needLogin = checkLogin();
		mSpeechRec_BTN.setNeedLogin(needLogin);
	}

	/**
	 * 语音识别结果的回调 换成文字打赏模式
	 */
	@Override
	public void getSpeechResult(String text, int text_length) {
		startChat(false);
	}

	/**
	 * Shows a centred popup with the current progress, truncated to whole percent (37.8 shows
	 * "37%"), and mBoxCount.
	 */
	@Override
	public void wealfareBoxClick(ImageView view) {
		View contentView = getLayoutInflater().inflate(R.layout.dialog_present_box_toast, null);
		final PopupWindow popupWindow = new PopupWindow(contentView,
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.alpha_black_dialog_bg));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

		ImageView closeIv = (ImageView) contentView.findViewById(R.id.close_iv);
		closeIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		TextView progressTv = (TextView) contentView.findViewById(R.id.box_toast_progress_tv);
		progressTv.setText((int) progress + "%");
		TextView numTv = (TextView) contentView
				.findViewById(R.id.box_toast_welfare_gift_count_tv);
		numTv.setText(mBoxCount + " 次");

	}

	/**
	 * Login is checked here and again inside viewShow; a guest sees the login overlay and the
	 * reward panel stays closed.
	 */
	@Override
	public void onRewardViewShow() {
		boolean needLogin = checkLogin();
		if (needLogin == false) {
			viewShow(1);
		}
	}

	@Override
	public void onAudienceViewShow() {
		viewShow(2);
	}

	@Override
	public void onDialogShow(boolean flag) {
	}

	@Override
	public void onHideRewardView() {
		viewGone(1);
		hideKeyboard();
	}

	/**
	 * Login is required for both panels. The audience panel gets 3/7 of the display height in
	 * integer steps: 1920 px gives 1920 / 7 * 3 = 274 * 3 = 822 px. The chat pager and ranking bar
	 * are hidden and currentGroup records whether the default group was visible.
	 */
	private void viewShow(int tag) {
		if (checkLogin() == false) {
			if (tag == 1) {
				mRewardModule.show();
			} else if (tag == 2) {
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				int mDisplayHeight = wm.getDefaultDisplay().getHeight();
				int audienceHeight = mDisplayHeight / 7 * 3;

				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, audienceHeight);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				mAudienceModule.getmRootView().setLayoutParams(layoutParams);
				mAudienceModule.getmRootView().setVisibility(View.VISIBLE);
			}

			mViewPager.setVisibility(View.GONE);
			dismissVideoTop(true);
			if (mDefaultPutinGroup.getVisibility() == View.VISIBLE) {
				mDefaultPutinGroup.setVisibility(View.GONE);
				currentGroup = DEFAULT_GROUP;
			} else {
				currentGroup = PUTIN_GROUP;
			}
		}
	}

	/**
	 * Restores the chat pager, and restores the default bottom group only when viewShow had hidden
	 * it.
	 */
	public void viewGone(int tag) {
		if (tag == 1) {
			mRewardModule.getRootView().setVisibility(View.GONE);
		} else if (tag == 2) {
			mAudienceModule.getmRootView().setVisibility(View.GONE);
		}
		mViewPager.setVisibility(View.VISIBLE);

		if (currentGroup == PUTIN_GROUP) {
			RelativeLayout.LayoutParams inputLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			inputLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		} else {
			mDefaultPutinGroup.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The reward message is added to the public chat even before level data exists; then the
	 * anchor's wealth, next threshold and level are copied in and the ranking bar refreshed.
	 */
	private void refreshAnchorByRewardData(RewardAnchor rewardAnchor) {
		ChatListFragment chatListFragment = (ChatListFragment) mFragments[0];
		chatListFragment.addChat(rewardAnchor);
		if (mLevelAndStream == null) {
			return;
		}
		mLevelAndStream.getLevel().setCurrent(rewardAnchor.getData().getAnchorWealth());
		mLevelAndStream.getLevel().setExpect(rewardAnchor.getData().getAnchorNextLevelThreshold());
		mLevelAndStream.getLevel().setLevel(rewardAnchor.getData().getAnchorLevel());
		mRankingModule.updateAnchorInfo(mLevelAndStream);
	}

	/**
	 * Not registered with addHttpHandler, so onStop does not cancel it; failures are ignored.
	 */
	private void requestServiceIncreaseHeart(long uid, long aid) {
		String url = String.format(Constants.GIFT_INCREASE_HEART, uid, aid);
		EliyetNetXUtil.getInstance().send(HttpMethod.POST, url, null, new BaseHttpCallBack() {
			@Override
			public void onServiceSuccess(String result) {
				Log.i("RoomActivity", "increase success");
			}

			@Override
			public void onServiceFailure(int statusCode, String msg) {
			}

			@Override
			public Context getContext() {
				return RoomActivity.this;
			}
		});
	}

	/**
	 * time is in seconds and stored as milliseconds in static fields, so the ban outlives this
	 * room: 30 gives 30000 ms. Zero or a negative value does nothing.
	 */
	public void showBanDialog(long time) {
		if (time > 0) {
			WoHaiApplication.mBanStartTime = System.currentTimeMillis();
			WoHaiApplication.mBanTime = 1000 * time;
			new AlertDialog.Builder(this).setTitle(R.string.toast)
					.setMessage("由于您发发发言不当或发言过快，已被禁言" + time + "秒，休息会吧～")
					.setPositiveButton("确定", null).create()
					.show();
			checkBanState();
			mHandler.sendEmptyMessageDelayed(Number_ban_end, WoHaiApplication.mBanTime);
		}
	}

	/**
	 * 检查是否被禁言
	 * 
	 * @return true 未被禁言
	 */
	public boolean checkBanState() {
		// With a ban started at 100000 for 30000 ms and the clock at 110000, elapsed 10000 is not
		// above 30000, so the button stays disabled and a recheck is posted in 20000 ms. With no
		// ban both fields are 0, elapsed equals the clock, and sending is enabled.
		boolean flag;
		if (System.currentTimeMillis() - WoHaiApplication.mBanStartTime > WoHaiApplication.mBanTime) {
			mSendChat_BTN.setClickable(true);
			mSendChat_BTN.setText(R.string.send);
			flag = true;
			WoHaiApplication.mBanStartTime = 0;
			WoHaiApplication.mBanTime = 0;
		} else {
			mSendChat_BTN.setClickable(false);
			mSendChat_BTN.setText(R.string.ban_chat);
			flag = false;
			mHandler.sendEmptyMessageDelayed(
					Number_ban_end,
					WoHaiApplication.mBanTime
							- (System.currentTimeMillis() - WoHaiApplication.mBanStartTime));
		}
		return flag;
	}

	/**
	 * 点击登陆的回调
	 */
	public void loginByTencent() {
		// Logs in only when the Tencent session is not valid; the listener is created once, and
		// the result arrives through onActivityResult, which forwards it to the SDK.
		Log.e("login", "loginByTencent");
		if (mTencent == null) {
			mTencent = ((WoHaiApplication) getApplication()).getTencent();
		}
		if (!mTencent.isSessionValid()) {
			if (mTencentListener == null) {
				mTencentListener = new TencentListener(this, mTencent, false);
			}
			mTencent.login(this, "all", mTencentListener);
		}
	}

	/**
	 * 微博登陆
	 */
	public void loginByWeibo() {
		// Both objects are kept after the first use because onActivityResult needs mSsoHandler to
		// finish the Weibo authorisation.
		if (mAuthInfo == null) {
			mAuthInfo = ((WoHaiApplication) getApplication()).getAuthInfo();
		}

		if (mSsoHandler == null) {
			mSsoHandler = new SsoHandler(this, mAuthInfo);
		}
		mSsoHandler.authorize(new WeiboAuthListener(this, false));
	}

	/**
	 * Only re-pins the chat lists 510 ms later, the same delayed refresh stopChat posts.
	 */
	public void hideKeyboardDelay() {
		mHandler.sendEmptyMessageDelayed(Number_refreshChatList, 500 + 10L);
	}

	/**
	 * Builds the shake listener only when the shake setting is on; a detected shake runs
	 * changeAnchor.
	 */
	public void initShake() {
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		boolean shouldShake = ApplicationSet.getInstance(this).getShake();
		if (shouldShake) {
			mShakeListener = new ShakeListener(new Runnable() {
				@Override
				public void run() {
					changeAnchor();
				}
			});
		}
	}

	private Vibrator mVibrator;

	/**
	 * Vibrates, asks the server for another anchor, and when it returns the same aid only shows a
	 * toast. Otherwise it loads that anchor's detail, starts a new room with its nick, aid and
	 * state 1, finishes this one and frees the shake listener's lock.
	 */
	private void changeAnchor() {
		mVibrator.vibrate(200);
		String url = String.format(Constants.ANCHOR_SHAKE, mId + "");
		DialogUtil.showProgressDiaLog(this);
		EliyetNetXUtil.getInstance().send(HttpMethod.GET, url, null, new BaseHttpCallBack() {

			@Override
			public void onServiceSuccess(String result) {
				try {
					long id = new JSONObject(result).getLong("aid");
					if (id == mId) {
						Toast.makeText(RoomActivity.this, "抱歉，并没有其他主播了。", Toast.LENGTH_SHORT)
								.show();
						DialogUtil.dismissProgressDialog();
					} else {
						AnchorNet.getAnchorDetail(RoomActivity.this, id,
								new IOnSuccessListener<AnchorDetail>() {
									@Override
									public void onSuccess(AnchorDetail model) {
										Toast.makeText(RoomActivity.this, "正在为更换间。", Toast.LENGTH_SHORT)
												.show();
										WoHaiApplication.time = System.currentTimeMillis();
										Intent intent = new Intent(getApplication(),
												RoomActivity.class);
										intent.putExtra("nick", model.nickname);
										intent.putExtra("aid", model.aid);
										intent.putExtra("state", 1);
										RoomActivity.time = System.currentTimeMillis();
										startActivityForResult(intent, 1);
										finish();
										mShakeListener.releaseLock();
									}
								});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onServiceFailure(int statusCode, String msg) {
				DialogUtil.showErrorToast(RoomActivity.this, statusCode, msg);
				DialogUtil.dismissProgressDialog();
				mShakeListener.releaseLock();
			}

			@Override
			public Context getContext() {
				return RoomActivity.this;
			}
		});
	}

	/**
	 * 开挂toast的唯一实例
	 */
	private Dialog mCheatStartDialog;

	/**
	 * 开挂计时的View
	 */
	private TextView mCheatTimerView;

	/**
	 * 弹出开挂的dialog
	 * 
	 * @param time
	 *            开挂剩余时间
	 */
	private void startCheatToast(int time, String avatarUrl, String nick, int level) {
		// The dialog and its view holder are built once and reused for later start messages.
		if (mCheatStartDialog == null) {
			mCheatStartDialog = new Dialog(this, R.style.NoTitleDialog);
			mCheatStartDialog.setContentView(R.layout.dialog_cheat_user);
			ImageView avatarView = (ImageView) mCheatStartDialog
					.findViewById(R.id.dialog_cheat_user_avatar);
			TextView nickView = (TextView) mCheatStartDialog.findViewById(R.id.dialog_cheat_user_nick);
			ImageView levelView = (ImageView) mCheatStartDialog
					.findViewById(R.id.dialog_cheat_user_level);
			mCheatDialogHolder = new CheatDialogHolder(avatarView, levelView, nickView);
		}
		// The avatar is shown rounded; a failed load falls back to the rounded default avatar.
		mBitmapUtils.display(mCheatDialogHolder.avatar, avatarUrl,
				new BitmapLoadCallBack<ImageView>() {
					@Override
					public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
							BitmapDisplayConfig config, BitmapLoadFrom from) {
						container.setImageBitmap(ImageUtils.getRoundBitmap(bitmap));
					}

					@Override
					public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
						container.setImageBitmap(ImageUtils.getRoundBitmap(BitmapFactory
								.decodeResource(getResources(), R.drawable.user_avatar_pic)));
					}
				});
		mCheatDialogHolder.nick.setText(nick);
		LevelMatcher.getUserLevelView(level, mCheatDialogHolder.level);
		mCheatStartDialog.show();
		// The dialog closes 2000 ms later through Number_hide_cheat_dialog, which also shows the
		// countdown view.
		mHandler.sendEmptyMessageDelayed(Number_hide_cheat_dialog, 2000);

		initTime(time);
	}

	/**
	 * 初始化计时，两件事 一、初始化开挂的View 二、标记为正在开挂
	 * 
	 * @param time
	 *            开挂剩余时间
	 */
	private void initTime(int time) {
		mCheatTime = time;
		// The timer view, its 20 px bottom margin and the runnable that removes it are created
		// once.
		if (mCheatTimerView == null) {
			mCheatTimerView = (TextView) getLayoutInflater().inflate(R.layout.cheat_timer, null);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.bottomMargin = 20;
			mCheatTimerView.setLayoutParams(layoutParams);

			mHideRunnable = new Runnable() {
				@Override
				public void run() {
					mAllGroup.removeView(mCheatTimerView);
				}
			};
		}
		isCheating = true;
	}

	/**
	 * 显示计时，只有当开挂toast结束后才调用
	 * 
	 * @param time
	 */
	private void showTimer(int time) {
		// upDateTimer starts the tick chain; removing before adding keeps the view attached once.
		upDateTimer(time);
		if (mCheatTimerView != null) {
			mAllGroup.removeView(mCheatTimerView);
		}
		mAllGroup.addView(mCheatTimerView);
	}

	/**
	 * 更新时间的方法
	 * 
	 * @param time
	 */
	private void upDateTimer(int time) {
		// Pending ticks are removed first so only one chain runs. The text is "00:0" + minutes +
		// ":" + two-digit seconds: 125 gives m 2, s 5 and "00:02:05". A message carrying the same
		// value is posted a second later, and the handler lowers it by one.
		mHandler.removeMessages(Number_update_time);
		isCheating = true;
		// When a tick arrives before any start dialog, the view is created and attached here.
		if (mCheatTimerView == null) {
			initTime(time);
			showTimer(time);
		}
		int s = time % 60;
		int m = time / 60;
		String sString;
		if (s < 10) {
			sString = "0" + s;
		} else {
			sString = "" + s;
		}
		String timeString = "00:0" + m + ":" + sString;
		mCheatTimerView.setText(timeString);

		Message message = mHandler.obtainMessage(Number_update_time);
		message.obj = time;
		mHandler.sendMessageDelayed(message, 1000);
	}

	/**
	 * A zero increment posts nothing; otherwise an entry stamped with the local "HH:mm" time goes
	 * to the public chat.
	 */
	private void showIncrement(String name, long increment) {
		if (increment != 0) {
			final ChatListFragment chatListFragment = (ChatListFragment) mFragments[0];
			String time = new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis()));

			IncrementShowable incrementShowable = new IncrementShowable(name, increment, time);
			chatListFragment.addChat(incrementShowable);
		}
	}

	/**
	 * The overlay is inflated once with its holder in the tag and centred; each call re-adds it on
	 * top, shows only the amounts above zero, and removes it 1500 ms later.
	 */
	private void showCheatBonus(final BonusUser bonus) {
		if (mCheatBonusGroup == null) {
			mCheatBonusGroup = getLayoutInflater().inflate(R.layout.cheat_bonus, null);
			TextView bonusTv = (TextView) mCheatBonusGroup.findViewById(R.id.cheat_bonus_tv);
			TextView popular = (TextView) mCheatBonusGroup.findViewById(R.id.cheat_popular_tv);
			TextView chip = (TextView) mCheatBonusGroup.findViewById(R.id.cheat_chip_tv);
			TextView reward = (TextView) mCheatBonusGroup.findViewById(R.id.cheat_reward_tv);
			CheatBonusHolder cheatBonusHolder = new CheatBonusHolder(bonusTv, popular, chip, reward);
			mCheatBonusGroup.setTag(cheatBonusHolder);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			mCheatBonusGroup.setLayoutParams(layoutParams);
		}
		mAllGroup.removeView(mCheatBonusGroup);
		mAllGroup.addView(mCheatBonusGroup);
		CheatBonusHolder cheatBonusHolder = (CheatBonusHolder) mCheatBonusGroup.getTag();

		if (bonus.getBonus() > 0) {
			cheatBonusHolder.bonus.setText(bonus.getBonus() + " 嗨币");
			cheatBonusHolder.bonus.setVisibility(View.VISIBLE);
		} else {
			cheatBonusHolder.bonus.setVisibility(View.GONE);
		}

		if (bonus.getPopular() > 0) {
			cheatBonusHolder.popular.setText(bonus.getPopular() + " 人气礼物");
			cheatBonusHolder.popular.setVisibility(View.VISIBLE);
		} else {
			cheatBonusHolder.popular.setVisibility(View.GONE);
		}

		if (bonus.getChip() > 0) {
			cheatBonusHolder.chip.setText(bonus.getChip() + " 碎片");
			cheatBonusHolder.chip.setVisibility(View.VISIBLE);
		} else {
			cheatBonusHolder.chip.setVisibility(View.GONE);
		}

		if (bonus.getReward() > 0) {
			cheatBonusHolder.reward.setText(bonus.getReward() + " 打赏值");
			cheatBonusHolder.reward.setVisibility(View.VISIBLE);
		} else {
			cheatBonusHolder.reward.setVisibility(View.GONE);
		}

		mHandler.sendEmptyMessageDelayed(Number_hide_cheat_bonus, 1500);
	}

	public ListenEditText getPutinChat_ET() {
		return mPutinChat_ET;
	}

	public ChatListFragment getPublicChatFragment() {
		return mFragments == null ? null : (ChatListFragment) mFragments[0];
	}

	public ChatListFragment getPrivateChatFragment() {
		return mFragments == null ? null : (ChatListFragment) mFragments[1];
	}

	public LinearLayout getChatPutinGroup() {
		return mChatPutinGroup;
	}

	public LinearLayout getDefaultPutinGroup() {
		return mDefaultPutinGroup;
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	public void setCurrentLayoutState(int status) {
		mCurStatus = status;
	}

	public View getEmotionGroup() {
		return mEmotionGroup;
	}

	public View getEmotion_IB() {
		return mEmotion_IB;
	}

	public View getPresentGroup() {
		return mPresentGroup;
	}

	/**
	 * Keeps the start dialog's views so later calls skip the lookups.
	 */
	private class CheatDialogHolder {
		public CheatDialogHolder(ImageView avatar, ImageView level, TextView nick) {
			this.avatar = avatar;
			this.level = level;
			this.nick = nick;
		}

		ImageView avatar;
		ImageView level;
		TextView nick;
	}

	/**
	 * Stored in the bonus overlay's tag so each call fills the four amounts without looking them
	 * up again.
	 */
	private class CheatBonusHolder {
		public CheatBonusHolder(TextView bonus, TextView popular, TextView chip, TextView reward) {
			this.bonus = bonus;
			this.popular = popular;
			this.chip = chip;
			this.reward = reward;
		}

		TextView bonus;
		TextView popular;
		TextView chip;
		TextView reward;
	}

	/**
	 * MQTT消息接收器
	 * 
	 */
	private class MqttMessageReceiver extends BroadcastReceiver {
		/**
		 * Dispatches on the "type" extra; a missing type reads as -1 and matches no case.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", -1);
			switch (type) {
			case MqttMsgFactory.TYPE_PRESENT:
				MqttMsgFactory.GiftData giftData = (MqttMsgFactory.GiftData) intent
						.getSerializableExtra("Present_data");
				// Level values are read before the update so the message can be compared against
				// them.
				long curWealth = 0;
				long curThreshold = 0;
				if (mLevelAndStream != null) {
					curWealth = mLevelAndStream.getLevel().getCurrent();
					curThreshold = mLevelAndStream.getLevel().getExpect();
				}

				// Only the current user's own inventory change is written: the count goes to the
				// "numbers" column for that gid and the present panel is redrawn from the
				// database.
				if (giftData.data.goodsInventory != null && WoHaiApplication.getAccountInfo() != null
						&& giftData.data.goodsInventory.uid == WoHaiApplication.getAccountInfo().getUid()) {
					Present present = new Present();
					present.setGid(giftData.data.goodsInventory.gid);
					present.setCount(giftData.data.goodsInventory.numbers);
					try {
						mDbUtils.update(present, "numbers");
						mPresents = mDbUtils.findAll(Present.class);
						mPresentModule.initPresent_UI(10);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				if (mLevelAndStream != null) {
					// A larger threshold than the stored one means a level-up, so threshold,
					// wealth and level are all replaced; otherwise only a higher wealth is taken.
					// With expect 1000 and current 900, a message with threshold 1000 and wealth
					// 950 only sets current to 950.
					if (curThreshold < giftData.data.to.thresholdOfCurrentLevel) {
						mLevelAndStream.getLevel().setExpect(
								(int) giftData.data.to.thresholdOfCurrentLevel);
						mLevelAndStream.getLevel().setCurrent((int) giftData.data.to.wealth);
						mLevelAndStream.getLevel().setLevel(giftData.data.to.level);
					} else if (curWealth < giftData.data.to.wealth) {
						mLevelAndStream.getLevel().setCurrent((int) giftData.data.to.wealth);
					}
				}

				// Every present is queued for the gift animation and shown in the public chat.
				mAnimationUtils.addAnimationMission(giftData);
				final ChatListFragment chatListFragment = (ChatListFragment) mFragments[0];
				chatListFragment.addChat(giftData);
				break;
			case MqttMsgFactory.TYPE_CHAT:
				MqttMsgFactory.MQTTMsg chatData = (MqttMsgFactory.MQTTMsg) intent
						.getSerializableExtra("Chat_data");
				long aidForSpill = chatData.getData().getTo().getId();
				final ChatListFragment chatListFragment1;
				// The "topic" extra 1, also the default, routes to the public list; any other
				// value goes to the private list.
				if (intent.getIntExtra("topic", 1) == 1) {
					chatListFragment1 = (ChatListFragment) mFragments[0];
				} else {
					chatListFragment1 = (ChatListFragment) mFragments[1];
				}

				chatListFragment1.addChat(chatData);
				break;
			// User-entered notices always go to the public list.
			case MqttMsgFactory.TYPE_USER_ENTER:
				MqttMsgFactory.UserEnterMessage userEnter = (MqttMsgFactory.UserEnterMessage) intent
						.getSerializableExtra("Chat_data");
				final ChatListFragment chatListFragment2 = (ChatListFragment) mFragments[0];
				chatListFragment2.addChat(userEnter);
				break;
			case MqttMsgFactory.TYPE_BAN_CHAT:
				ChatBanMsg chatBanMsg = (ChatBanMsg) intent.getSerializableExtra("ban_chat");
				long uid = chatBanMsg.getData().getUid();
				// Only a ban aimed at the current user starts the dialog and the send lock.
				if (WoHaiApplication.getAccountInfo() != null
						&& uid == WoHaiApplication.getAccountInfo().getUid()) {
					showBanDialog(chatBanMsg.getData().getExpire());
				}
				break;
			// 开挂
			case MqttMsgFactory.TYPE_CHEATING_START:
				Cheat cheat = (Cheat) intent.getSerializableExtra("data");
				// While a countdown runs only the timer is reset to the new expire; otherwise the
				// full start dialog is shown.
				if (isCheating) {
					upDateTimer(cheat.getData().getExpire());
				} else {
					CheatUser user = cheat.getData().getUser();
					startCheatToast(cheat.getData().getExpire(), user.getAvatarUrl(), user.getNickName(),
							user.getUserWealthLevel());
				}
				break;
			case MqttMsgFactory.TYPE_CHEATING_BONUS:
				BonusUser bonus = (BonusUser) intent.getSerializableExtra("data");
				showCheatBonus(bonus);
				// Bonus coins are added to the local balance and the reward to the sent-wealth
				// total, without a server round trip.
				WoHaiApplication.getAccountInfo().setHaiCoin(
						WoHaiApplication.getAccountInfo().getHaiCoin() + bonus.getBonus());
				WoHaiApplication.getAccountInfo().setWealthsent(
						WoHaiApplication.getAccountInfo().getWealthsent() + bonus.getReward());
				boolean needUpdateDB = false;
				// Chip and popular amounts are added to the present rows with gid 6667 and 3333;
				// when either changed, all present counts are written back in one updateAll.
				if (bonus.getChip() > 0 && mPresents != null) {
					for (int i = 0; i < mPresents.size(); i++) {
						Present present = mPresents.get(i);
						if (present.getGid() == 6667L) {
							present.setCount(present.getCount() + bonus.getChip());
							needUpdateDB = true;
						}
					}
				}
				if (bonus.getPopular() > 0 && mPresents != null) {
					for (int i = 0; i < mPresents.size(); i++) {
						Present present = mPresents.get(i);
						if (present.getGid() == 3333L) {
							present.setCount(present.getCount() + bonus.getPopular());
							needUpdateDB = true;
						}
					}
				}
				if (needUpdateDB && mDbUtils != null) {
					try {
						mDbUtils.updateAll(mPresents, "numbers");
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				mPresentModule.getmMyMoney_TV().setText(
						WoHaiApplication.getAccountInfo().getHaiCoin() + "");
				break;
			case MqttMsgFactory.TYPE_GIFT_PROGRESS:
				// Falls back to mBoxProgress when the extra is absent.
				progress = intent.getFloatExtra("data", mBoxProgress);
				break;
			case MqttMsgFactory.TYPE_GIFT_BOX:
				MqttMsgFactory.GiftBoxData giftBoxData = (MqttMsgFactory.GiftBoxData) intent
						.getSerializableExtra("data");
				// Only logged-in users get a box; the controller is created once and given the
				// uid, anchor and period. Status 0 hides it, 1 shows it, and other values change
				// nothing.
				if (WoHaiApplication.getAccountInfo() != null) {
					if (mBoxControl == null) {
						mBoxControl = new BoxControl(RoomActivity.this);
					}
					mBoxControl.setUid(WoHaiApplication.getAccountInfo().getUid());
					mBoxControl.setAid(giftBoxData.aid);
					mBoxControl.setPeriod(giftBoxData.period);
					switch (giftBoxData.status) {
					case 0:// Disappear
						mBoxControl.changeStateTo(BoxControl.State.Disappear);
						break;
					case 1:// Show
						mBoxControl.changeStateTo(BoxControl.State.Show);
						break;
					}
				}
				break;
			case MqttMsgFactory.TYPE_BOX_COUNT:
				GiftBoxCount giftBoxCount = (GiftBoxCount) intent.getSerializableExtra("data");
				mBoxCount = giftBoxCount.getData().getNumber();
				break;
			case MqttMsgFactory.TYPE_GET_GIFT:
				MqttMsgFactory.GetBoxMessage boxMessage = (MqttMsgFactory.GetBoxMessage) intent
						.getSerializableExtra("data");
				try {
					// For the current user the present with the box type's id gains the number
					// received and is saved, the panel redraw is debounced to one second, and the
					// present's name is set on the message for display.
					if (WoHaiApplication.getAccountInfo() != null
							&& WoHaiApplication.getAccountInfo().getUid() == boxMessage.data.uid) {
						Present present = mDbUtils.findById(Present.class,
								boxMessage.data.giftBoxType);
						if (present != null) {
							present.setCount(present.getCount() + boxMessage.data.number);
							mDbUtils.update(present, "numbers");
							mHandler.removeMessages(Number_refreshPresentList);
							mHandler.sendEmptyMessageDelayed(Number_refreshPresentList, 1000);
							boxMessage.data.giftName = present.getName();
						}
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				// The box message goes to the public chat for any recipient.
				final ChatListFragment chatListFragment3 = (ChatListFragment) mFragments[0];
				chatListFragment3.addChat(boxMessage);
				break;
			case MqttMsgFactory.TYPE_REWARD_ANCHOR:
				RewardAnchor rewardAnchor = (RewardAnchor) intent.getSerializableExtra("data");
				// Updates the public chat and the anchor's level from the reward message.
				refreshAnchorByRewardData(rewardAnchor);
				break;
			}
		}

	}
}
