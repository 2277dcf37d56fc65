/*
 * Runs one video call with the peer named by the "username" extra, either placing the call or
 * answering an incoming one. onCreate wires the views and the SDK video helper; the remote
 * surface's surfaceChanged places an outgoing call, and the local surface's surfaceChanged starts
 * camera capture. The call-state listener drives the rest: on ACCEPTED it starts the timer and,
 * for type-2 accounts, reports the order accepted and starts a one-minute heartbeat; on
 * DISCONNECTED it reports the order state or sets a result, may ask the peer to redial, and posts
 * mCloseRunnable. Chat events bring gifts, camera-visibility commands and a retry command, and
 * onDestroy cancels unfinished HTTP requests kept in mHttpHandlers.
 */
package com.jaldezo.wohai.activity.message;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMCallStateChangeListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMVideoCallHelper;
import com.easemob.chat.TextMessageBody;
import com.easemob.domain.User;
import com.easemob.exceptions.EMServiceNotReadyException;
import com.easemob.exceptions.EaseMobException;
import com.easemob.utils.UserUtils;
import com.google.gson.Gson;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.easemod.CameraHelper;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.model.Account;
import com.jaldezo.wohai.model.easemob.GiftData;
import com.jaldezo.wohai.model.easemob.PrivateVideoStart;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.ChatVideoNet;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.DialogUtil;
import com.jaldezo.wohai.utils.ImageUtils;
import com.jaldezo.wohai.utils.PublicUtils;
import com.jaldezo.wohai.utils.easemob.MessageSender;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 视频通话页面
 */
public class VideoCallActivityMessage extends CallActivityMessage implements View.OnClickListener, EMEventListener {

    // 订单状态操作码
    private static final int STATE_ACCEPT = 1;
    /**
     * These codes become the "operation" query parameter that updateOrderState appends to the
     * order URL, for example operation=2 when the incoming call is refused.
     */
    private static final int STATE_REFUSE = 2;
    private static final int STATE_ANCHOR_DISCONNECT = 3;
    private static final int STATE_USER_DISCONNECT = 4;
    private static final int STATE_TIME_OUT = 5;

	private SurfaceView localSurface;
    /**
     * Remote video is drawn on this surface: onCreate hands it to callHelper, and onDestroy
     * detaches it from callHelper and sets the field to null.
     */
    private static SurfaceView oppositeSurface;
    private SurfaceHolder localSurfaceHolder;
    private SurfaceHolder oppositeSurfaceHolder;

    private boolean isMuteState;
    private boolean isHandsfreeState;
    private boolean isAnswered;
	/**
	 * Stream id returned by playMakeCallSounds for the outgoing ring; used to stop that sound when
	 * the call is accepted or hung up.
	 */
	private int streamID;
	
	private TextView callStateTextView;
	private View comingBtnContainer;
	private View hangupBtn;
	private ImageView muteImage;
	private ImageView handsFreeImage;
	private Chronometer chronometer;
	private TextView nickTextView;
	/**
	 * Set only by the hang-up button. On disconnect it picks the order code a type-2 account
	 * reports (3 for its own hang-up, 4 otherwise) and the end text shown.
	 */
	private boolean endCallTriggerByMe = false;
	private boolean monitor = true;
	
	private Button refuseBtn;
	private Button answerBtn;
	private RelativeLayout rootContainer;
	private LinearLayout topContainer;
	private TextView monitorTextView;
    /**
     * Main-thread handler for the delayed ring start and for mCloseRunnable. It is kept apart from
     * mHandler, which carries only the heartbeat message.
     */
    private Handler handler = new Handler();
    EMVideoCallHelper callHelper;
    /**
     * Built in onCreate over callHelper and the local preview holder; LocalCallback starts capture
     * on it, and onDestroy stops and releases it.
     */
    private CameraHelper cameraHelper;

    /**
     * Camera passed to startCapture each time the local surface changes; the front camera is the
     * only value this class sets.
     */
    private int mCurrentCameraType = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /**
     * Order id read from the intent. It goes into every order-state update and heartbeat, and
     * non-type-2 accounts return it as the activity result after a connected call.
     */
    private String mOrderId;

    /**
     * Heartbeat and order-update requests are collected here so onDestroy can cancel any that are
     * still running.
     */
    private ArrayList<HttpHandler> mHttpHandlers;

    private final int WHAT_HEART = 1;
    /**
     * 1000 * 60 = 60,000 ms, so one heartbeat request goes out per minute while the call lasts.
     */
    private final int HEART_time = 1000 * 60;
    private Handler mHandler;

    /**
     * Found only for non-type-2 accounts, so these stay null for type-2 accounts; every use of
     * them is inside a non-type-2 branch.
     */
    private View mSendGiftGroup, mUserGiftToast_V;

    private ImageView mGiftIv;
    private TextView mGiftText;
    private TextView mGiftCount;
    private GiftData mPresent;

    private ObjectAnimator mTranslationAnimator;
    private ObjectAnimator mAlphaAnimator;
    private View mGiftToastGroup;
    /**
     * Capture resolution and initial remote window size, 640 x 480, both applied in onCreate.
     */
    public static final int VIDEO_WIDTH = 640;
    public static final int VIDEO_HEIGHT = 480;

    private View mLocalSurfaceGroup;

    /**
     * Touch position inside the dragged preview at ACTION_DOWN, subtracted from the raw pointer
     * position so the view does not jump under the finger.
     */
    private int mDownX,mDownY;
    /**
     * Screen position at ACTION_DOWN, used only for the 20-pixel test that tells a tap from a
     * drag.
     */
    private int mDownRawX, mDownRawY;

    /**
     * Becomes true on ACCEPTED. After that, a failed disconnect no longer sends a redial request,
     * and a non-type-2 account returns RESULT_OK with the order id.
     */
    private boolean mHadConnected = false;

    /**
     * -1 means not yet measured. The bounds are filled on the first ACTION_DOWN, when the views
     * have real sizes, and then kept.
     */
    private int mMaxLeft = -1, mMaxTop = -1;

    /**
     * Set once a move passes the 20-pixel slop. ACTION_UP reads it to choose between tap handling
     * and edge snapping, then resets it.
     */
    private boolean mHadMoved = false;

    /**
     * Posted by the disconnect handling with a delay of 200 ms or 30 s. ACCEPTED removes it, so a
     * call that connects after a redial request is not closed by the pending 30-second timeout.
     */
    private Runnable mCloseRunnable = new Runnable() {
        @Override
        public void run() {
            // saveCallRecord comes from the parent class; finish runs right after the 800 ms fade
            // is started, without waiting for it to end.
            saveCallRecord(1);
            Animation alpha = new AlphaAnimation(1, 0);
            alpha.setDuration(800);
            rootContainer.startAnimation(alpha);
            finish();
        }
    };

    private TextView mLocalSurfaceToast;
    /**
     * Built once in onResume for non-type-2 accounts and reused, so repeated resumes register the
     * same instance.
     */
    private EMEventListener retryEmEventListener;
    /**
     * Time of the last redial in epoch milliseconds; it starts at 0, so the first retry always
     * passes the 10-second check in startVideoCallAgain.
     */
    private long retryTime;
    /**
     * Allows only one redial: set after makeVideoCall succeeds and checked both in
     * startVideoCallAgain and before sending a redial request on disconnect.
     */
    private boolean hadRetry = false;
    private ImageView mSurfaceMaskView;
    /**
     * Flipped by each tap on the local preview and sent to the peer; also picks the label shown
     * over the preview.
     */
    private boolean maskShowing = false;

    /**
     * Builds the screen in an order the later steps depend on: layout, then gift animators, then
     * the request list and heartbeat handler, then views, surfaces, SDK video settings and the
     * call-state listener, and finally the outgoing or incoming branch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call);
        // Must follow setContentView because initGiftView looks up the gift toast views.
        initGiftView();

        // Created before mHandler so the heartbeat can always add its request handle.
        mHttpHandlers = new ArrayList<>();

        // Non-type-2 accounts read the gift they can send from the intent. Missing extras fall
        // back to gid 5000 and price 100000, so a launch without "price" shows "100000" next to
        // the gift button.
        if (WoHaiApplication.getAccountInfo().getUserType() != 2) {
            mOrderId = getIntent().getStringExtra("orderId");
            mPresent = new GiftData();
            long gid = getIntent().getLongExtra("gid", 5000);
            int price = getIntent().getIntExtra("price", 100000);
            String url = getIntent().getStringExtra("url");
            String name = getIntent().getStringExtra("name");
            String unit = getIntent().getStringExtra("unit");

            mPresent.setGid(gid);
            mPresent.setPrice(price);
            mPresent.setPngurl(url);
            mPresent.setName(name);
            mPresent.setUnit(unit);
            // Each tap sends a single gift; the quantity passed to the server comes from
            // postPrivateLive's count argument.
            mPresent.setNumber(1);

            mSendGiftGroup = findViewById(R.id.send_gift_group_ll);

            ImageView imageView = (ImageView)findViewById(R.id.activity_video_call_gift_iv);
            Picasso.with(this).load(mPresent.getPngurl()).into(imageView);
            TextView priceTV = (TextView)findViewById(R.id.activity_video_call_gift_price);
            priceTV.setText(mPresent.getPrice()+"");

        }

        // Heartbeat loop: each WHAT_HEART message sends one request, stores its handle and
        // schedules the next message 60 s later. The first message is posted only after the accept
        // update succeeds, and onDestroy removes any pending one.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what){
                    case WHAT_HEART:
                        mHttpHandlers.add(sendAnchorHeart());
                        mHandler.sendEmptyMessageDelayed(WHAT_HEART, HEART_time);
                        break;
                }
                return false;
            }
        });

        // This process-wide flag is set true for the life of this screen and cleared in onDestroy.
        HXSDKHelper.getInstance().isVideoCalling=true;
        //make sure activity will show at screen when locked
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        		|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        		|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        		|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mUserGiftToast_V = findViewById(R.id.activity_video_call_gift_user_toast);
        callStateTextView = (TextView) findViewById(R.id.tv_call_state);
        comingBtnContainer = findViewById(R.id.activity_video_call_wait);
        rootContainer = (RelativeLayout) findViewById(R.id.root_layout);
        refuseBtn = (Button) findViewById(R.id.btn_refuse_call);
        answerBtn = (Button) findViewById(R.id.btn_answer_call);
        hangupBtn = findViewById(R.id.btn_hangup_call);
        muteImage = (ImageView) findViewById(R.id.iv_mute);
        handsFreeImage = (ImageView) findViewById(R.id.iv_handsfree);
        callStateTextView = (TextView) findViewById(R.id.tv_call_state);
        nickTextView = (TextView) findViewById(R.id.tv_nick);
        chronometer = (Chronometer) findViewById(R.id.chronometer);
        mLocalSurfaceGroup = findViewById(R.id.local_surface_group);
        // One touch listener handles both dragging the local preview and tapping it. A press
        // records offsets; a move beyond 20 px places the view inside the root; a release either
        // counts as a tap or snaps the view to an edge.
        mLocalSurfaceGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        mLocalSurfaceGroup.clearAnimation();
                        mDownX = (int)event.getX();
                        mDownY = (int)event.getY();
                        mDownRawX = (int)event.getRawX();
                        mDownRawY = (int)event.getRawY();
                        // Sizes are zero before layout, so the drag bounds are measured on the
                        // first press rather than in onCreate.
                        if(mMaxLeft == -1){
                            initMaxLeftAndTop(rootContainer,mLocalSurfaceGroup);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float aleft = Math.abs(mDownRawX - event.getRawX());
                        float atop = Math.abs(mDownRawY - event.getRawY());
                        // Moves under 20 px on both axes from the press point are treated as
                        // jitter, so a tap is not turned into a drag.
                        if (aleft < 20 && atop < 20) {
                            break;
                        }
                        mHadMoved = true;
                        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)mLocalSurfaceGroup.getLayoutParams();
                        // The XML alignment rules are cleared so they no longer decide the
                        // placement; the position comes from setX and setY below.
                        rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        rl.addRule(RelativeLayout.BELOW,0);

                        // New position = raw pointer minus the offset inside the view, clamped to
                        // 0..mMaxLeft and 0..mMaxTop. Example: root 1080 wide, view 300 wide gives
                        // mMaxLeft 780; raw x 1000 with mDownX 100 gives 900, clamped to 780.
                        int left = (int)(event.getRawX() - mDownX);
                        left = Math.min(mMaxLeft, left);
                        int top = (int)(event.getRawY() - mDownY);
                        top = Math.min(mMaxTop, top);
                        if(left < 0){
                            left = 0;
                        }
                        if(top < 0){
                            top = 0;
                        }
                        mLocalSurfaceGroup.setX(left);
                        mLocalSurfaceGroup.setY(top);
                        mLocalSurfaceGroup.setLayoutParams(rl);
                        break;
                    case MotionEvent.ACTION_UP:
                        mDownX = 0;
                        mDownY = 0;
                        // With no drag past the slop, the release counts as a tap and toggles
                        // camera visibility for the peer.
                        if (!mHadMoved) {
                            onVideoClick();
                            break;
                        }
                        mLocalSurfaceGroup.bringToFront();
                        // After a drag, the view is brought to the front and slides to the nearest
                        // edge over 200 ms.
                        productUpAnimation(mLocalSurfaceGroup).setDuration(200).start();
                        mHadMoved = false;
                        break;
                }
                return false;
            }
        });

        mLocalSurfaceToast = (TextView)findViewById(R.id.local_surface_toast);
        mSurfaceMaskView = (ImageView)findViewById(R.id.activity_video_call_surface_mask);

        topContainer = (LinearLayout) findViewById(R.id.ll_top_container);
        monitorTextView = (TextView) findViewById(R.id.tv_call_monitor);
        
        refuseBtn.setOnClickListener(this);
        answerBtn.setOnClickListener(this);
        hangupBtn.setOnClickListener(this);
        muteImage.setOnClickListener(this);
        handsFreeImage.setOnClickListener(this);
        rootContainer.setOnClickListener(this);
        // Type-2 accounts get no preview label; other accounts get a click listener on the preview
        // and a clear mask.
        if(WoHaiApplication.getAccountInfo().getUserType() == 2){
            mLocalSurfaceToast.setVisibility(View.GONE);
        }else{
            mLocalSurfaceGroup.setOnClickListener(this);
            mSurfaceMaskView.setBackgroundColor(Color.TRANSPARENT);
        }
        // msgid, isInComingCall and username are fields of the parent class and are filled here
        // before the surfaces and listener use them.
        msgid = UUID.randomUUID().toString();
        //是否为接收打进的电话
        isInComingCall = getIntent().getBooleanExtra("isComingCall",false);
        username = getIntent().getStringExtra("username");
        
        User user = UserUtils.getUserInfo(username);
        //显示昵称
        nickTextView.setText(user.getNick());

        localSurface = (SurfaceView) findViewById(R.id.local_surface);
        // Keeps the local preview drawn above the full-screen remote surface, since both are
        // SurfaceViews.
        localSurface.setZOrderMediaOverlay(true);
        localSurfaceHolder = localSurface.getHolder();
        oppositeSurface = (SurfaceView) findViewById(R.id.opposite_surface);
        oppositeSurfaceHolder = oppositeSurface.getHolder();
        
        // 设置显示对方图像的surfaceview
        callHelper = EMVideoCallHelper.getInstance();
        // The remote surface is given to the helper before any call starts, so incoming video has
        // a target as soon as the call connects.
        callHelper.setSurfaceView(oppositeSurface);
        //设置视频通话的屏幕旋转角度（有正向，逆向, 左侧和右侧）
        callHelper.setVideoOrientation(EMVideoCallHelper.EMVideoOrientation.EMPortrait);
        //设置视频的采样分辨率
        callHelper.setResolution(VIDEO_WIDTH, VIDEO_HEIGHT);
        //设置对方视频的layout变化
        callHelper.onWindowResize(VIDEO_WIDTH, VIDEO_HEIGHT,oppositeSurface.getLayerType());
        //设置视频通话码率
        callHelper.setVideoBitrate(800);
        // Capture does not start here; LocalCallback.surfaceChanged starts it once the preview
        // surface exists.
        cameraHelper = new CameraHelper(callHelper, localSurfaceHolder);

        // 设置显示自己图像的surfaceview
        localSurfaceHolder.addCallback(new LocalCallback());
        oppositeSurfaceHolder.addCallback(new OppositeCallback());
        // The listener is registered before any dialing or answering, so no call-state change is
        // missed.
        addCallStateListener();
        if(!isInComingCall){//拨打VideoCall
            // One ring-channel stream. SoundPool.load works asynchronously, so playback is delayed
            // 300 ms after loading starts.
            soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
            outgoing = soundPool.load(this, R.raw.outgoing, 1);
            comingBtnContainer.setVisibility(View.INVISIBLE);
            hangupBtn.setVisibility(View.VISIBLE);
            String st = getResources().getString(R.string.Are_connected_to_each_other);
            callStateTextView.setText(st);
            handler.postDelayed(new Runnable() {
                public void run() {
                    streamID = playMakeCallSounds();
                }
            }, 300);

        } else { // 接收别人的Videocall
        	// Incoming branch: fills the waiting panel with the caller's nick, avatar, gift name,
        	// gift image and count from the intent, hides the local preview until the call is
        	// answered, and rings through the speaker.
        	Intent intent = getIntent();
        	String avatar = intent.getStringExtra("avatar");
        	String nick = intent.getStringExtra("nick");
            mOrderId = intent.getStringExtra("orderId");
            String giftString = intent.getStringExtra("giftUrl");
            String count = intent.getStringExtra("count");

            TextView nickTv = (TextView)findViewById(R.id.video_call_wait_nick);
            nickTv.setText(nick);

            ImageView avatar_IV = (ImageView)findViewById(R.id.video_call_wait_avatar);

            TextView count_TV = (TextView)findViewById(R.id.video_call_wait_count);
            ImageView gift_IV = (ImageView)findViewById(R.id.video_call_wait_gift_image);
            TextView giftName_TV = (TextView) findViewById(R.id.video_call_wait_gift_name);

            String giftName = intent.getStringExtra("giftName");
            // The gift name is inserted into a localized format string; the count text is shown as
            // received.
            giftName_TV.setText(String.format(getString(R.string.call_wait_gift_name),giftName));
            Picasso.with(this).load(giftString)
                    .placeholder(R.drawable.gift_avpage)
                    .into(gift_IV);
            count_TV.setText(count);

            // 头像赋值
            Picasso.with(this).load(avatar)
                    .placeholder(R.drawable.user_avatar_pic)
                    .transform(new Transformation() {
                        @Override
                        public Bitmap transform(Bitmap source) {
                            // A new rounded bitmap is returned, so the source is recycled here as
                            // the transformation must do when it replaces its input.
                            Bitmap roundBitmap = ImageUtils.getRoundBitmap(source);
                            source.recycle();
                            return roundBitmap;
                        }

                        @Override
                        public String key() {
                            // Picasso uses this key to keep rounded results apart from plain ones
                            // in its cache.
                            return "scan";
                        }
                    })
                    .into(avatar_IV);

            localSurface.setVisibility(View.INVISIBLE);
            Uri ringUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            audioManager.setMode(AudioManager.MODE_RINGTONE);
            audioManager.setSpeakerphoneOn(true);
            // getRingtone may return null, for example when no default ringtone is set, hence the
            // check before playing.
            ringtone = RingtoneManager.getRingtone(this, ringUri);
            if (ringtone != null)
                ringtone.play();
        }
        
    }

    /**
     * Chooses the edge the dragged preview snaps to, checked in order: within 120 px of the top
     * snaps Y to 0, within 120 px of the bottom limit snaps Y to mMaxTop, otherwise X goes to the
     * nearer side. Example: mMaxTop 1500 and y 1420 (above 1380) snaps to 1500; y 600, x 200, root
     * 1080 and view 300 give a midpoint of 390, so X goes to 0.
     */
    private Animator productUpAnimation(View view){
        int ty = (int)view.getY();
        int tx = (int)view.getX();
        Log.d("Tag", "top = " + ty + " left = " + tx);
        final int threshold = 120;
        if(ty < threshold){
            return ObjectAnimator.ofFloat(view, "Y", ty, 0);
        }
        if(ty > mMaxTop - threshold){
            return ObjectAnimator.ofFloat(view, "Y", ty, mMaxTop);
        }
        if(tx < ((rootContainer.getWidth() - mLocalSurfaceGroup.getWidth())/2)){
            return ObjectAnimator.ofFloat(view, "X", tx, 0);
        }else{
            return ObjectAnimator.ofFloat(view, "X", tx, mMaxLeft);
        }
    }

    /**
     * Largest X and Y that keep the view fully inside the root: root size minus view size.
     * Example: root 1080 x 1920 and view 300 x 400 give 780 and 1520.
     */
    private void initMaxLeftAndTop(View root, View view) {
        int right = view.getWidth();
        int bottom = view.getHeight();
        int maxRight = root.getWidth();
        int maxBottom = root.getHeight();
        mMaxLeft = maxRight - right;
        mMaxTop = maxBottom - bottom;
    }

    /**
     * Type-2 accounts register the activity itself, which handles gifts and camera commands; other
     * accounts register only the retry listener.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (WoHaiApplication.getAccountInfo().getUserType() == 2) {
            EMChatManager.getInstance().registerEventListener(this);
            EMChat.getInstance().setAppInited();
        }else {
            // Only the non-type-2 side registers this listener. A retry command from the current
            // peer triggers the single redial. If the SDK is not ready, the screen closes.
            if (retryEmEventListener == null) {
                retryEmEventListener = new EMEventListener() {
                    @Override
                    public void onEvent(EMNotifierEvent event) {
                        switch (event.getEvent()) {
                            case EventNewCMDMessage:
                                EMMessage cmdMessage = (EMMessage) event.getData();
                                String cmdFrom = cmdMessage.getFrom();
                                CmdMessageBody emCmdMessageBody = (CmdMessageBody) cmdMessage.getBody();
                                Log.d("tag", "VideoCallActivity onEvent. newCmdMessage action:" + emCmdMessageBody.action);
                                // Only a retry command from the peer of this call leads to a
                                // redial; commands from anyone else are ignored.
                                if (cmdFrom.equals(username) && Constants.EASEMOB_ACTION_VIDEO_RETRY.equals(emCmdMessageBody.action)) {
                                    try {
                                        startVideoCallAgain();
                                    } catch (EMServiceNotReadyException e) {
                                        finish();
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                };
            }
            EMChatManager.getInstance().registerEventListener(retryEmEventListener);
            EMChat.getInstance().setAppInited();
        }
    }

    @Override
    protected void onStop() {
        // Pairs with the registration in onResume; both listeners are removed whichever one was
        // added.
        EMChatManager.getInstance().unregisterEventListener(this);
        EMChatManager.getInstance().unregisterEventListener(retryEmEventListener);
        super.onStop();
    }

    /**
     * Sends gifts during the call. The button is disabled until the server answers, which blocks
     * repeated taps. On success the coin balance is taken from the response, a gift text message
     * is stored in the conversation, sent, and shown as a toast. The button is enabled again on
     * success, on failure and when sending throws.
     */
    private HttpHandler postPrivateLive(final int count) {
        mSendGiftGroup.setClickable(false);
        return ChatVideoNet.postPrivateLive(this, username, mPresent.getGid(), count, mOrderId, new BaseHttpCallBack() {
            @Override
            public void onServiceSuccess(String result) {
                Gson gson = PublicUtils.getGson();
                PrivateVideoStart pvs = gson.fromJson(result, PrivateVideoStart.class);
                // The server's reply carries the new balance, which replaces the cached account
                // value.
                WoHaiApplication.getAccountInfo().setHaiCoin(pvs.getHaiCoin());

                //发单条消息
                EMMessage gift = EMMessage.createSendMessage(EMMessage.Type.TXT);
                gift.setChatType(EMMessage.ChatType.Chat);
                gift.setAttribute("nickName", WoHaiApplication.getAccountInfo().getNickName());
                gift.setAttribute("avatar", WoHaiApplication.getAccountInfo().getAvatarUrl());
                gift.setReceipt(username);

                // The visible body is the gift name in brackets, such as "[name]"; receivers read
                // the structured gift from the "data" attribute.
                TextMessageBody txtBody = new TextMessageBody("[" + mPresent.getName() + "]");
                gift.addBody(txtBody);
                gift.setAttribute("type",1);
                // Serialized GiftData that refreshUIWithNewGift parses on both sides to show the
                // gift toast.
                gift.setAttribute("data",PublicUtils.getGson().toJson(mPresent));
                // The message is added to the local conversation first, so it stays in the chat
                // history even if sending throws.
                EMChatManager.getInstance().getConversation(username).addMessage(gift);

                try {
                    EMChatManager.getInstance().sendMessage(gift);
                    refreshUIWithNewGift(gift);
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
                mSendGiftGroup.setClickable(true);
            }

            @Override
            public void onServiceFailure(int statusCode, String msg) {
                mSendGiftGroup.setClickable(true);
                DialogUtil.dismissProgressDialog();
                DialogUtil.showErrorToast(VideoCallActivityMessage.this,statusCode,msg);
            }

            @Override
            public Context getContext() {
                return VideoCallActivityMessage.this;
            }
        });
    }

    /**
     * Event handler used only for type-2 accounts. A camera-control command from the peer shows or
     * hides the mask over the remote video, and new messages from the peer appear as gift toasts.
     */
    @Override
    public void onEvent(EMNotifierEvent event) {
        Log.d("debug", "VideoCallActivity onEvent. emNotifierEvent event:" + event.getEvent());
        switch (event.getEvent()) {
        case EventNewCMDMessage:
            final EMMessage cmdMessage = (EMMessage) event.getData();
            final String cmdFrom = cmdMessage.getFrom();
            Log.d("debug", "VideoCallActivity onEvent. newCmdMessage from:" + cmdFrom);
            CmdMessageBody cmdBody = (CmdMessageBody) cmdMessage.getBody();
            if ("private_show_CMD_camera_control".equals(cmdBody.action) && cmdFrom.equals(username)) {
                // View changes are posted to the UI thread from the SDK callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A missing "data" attribute reads as 0. A value of 0 shows the camera-off
                        // picture, 1 makes the mask transparent, and any other value leaves it as
                        // it is.
                        int visible = cmdMessage.getIntAttribute("data", 0);
                        if(visible == 0){
                            mSurfaceMaskView.setBackgroundResource(R.drawable.camera_invisibility);
                        }else
                        if(visible == 1){
                            mSurfaceMaskView.setBackgroundColor(getResources().getColor(R.color.transparent));
                        }
                    }
                });
            }
            break;
        case EventNewMessage:
            //获取到message
            final EMMessage message = (EMMessage) event.getData();

            // This local variable hides the field, so the check below compares the sender with
            // this.username, the peer of this call.
            String username = message.getFrom();
            //如果是当前会话的消息，刷新聊天页面
            if (username.equals(this.username)) {
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        try {
                            refreshUIWithNewGift(message);
                        } catch (EaseMobException e) {
                            e.printStackTrace();
                        }
                    }
                });

                //声音和震动提示有新消息
                HXSDKHelper.getInstance().getNotifier().viberateAndPlayTone(message);
            } else {
                //如果消息不是和当前聊天ID的消息
                HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Builds the gift toast animation once: a 500 ms slide in from -200 px, then a 500 ms fade
     * from 1 to 0 started by the slide's end listener. The whole toast lasts about 1 s, and
     * refreshUIWithNewGift resets the alpha before each run.
     */
    private void initGiftView(){


        mGiftToastGroup = findViewById(R.id.activity_video_call_gift_toast);
        mGiftIv = (ImageView) findViewById(R.id.video_call_gift_group_iv);
        mGiftText = (TextView) findViewById(R.id.video_call_gift_group_tv);
        mGiftCount = (TextView) findViewById(R.id.video_call_gift_group_count);

        final long durationTimeLong = 500;


        mTranslationAnimator = ObjectAnimator.ofFloat(mGiftToastGroup, "TranslationX", -200, 0).setDuration(durationTimeLong);
        mTranslationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Chaining the fade on the slide's end makes the toast visible at full opacity
                // before it fades.
                mAlphaAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        mAlphaAnimator = ObjectAnimator.ofFloat(mGiftToastGroup, "alpha", 1, 0).setDuration(durationTimeLong);


    }

    /**
     * 刷新礼物界面
     */
    private void refreshUIWithNewGift(EMMessage message) throws EaseMobException {
        // Reads the gift JSON from the message and shows either an error text with the placeholder
        // image, or "sent" or "received" by message direction with the gift picture. The animation
        // restarts each time, so a second gift shown mid-toast restarts the slide from -200 px.
        String data = message.getStringAttribute("data");
        GiftData gd = PublicUtils.getGson().fromJson(data, GiftData.class);
        if (gd == null) {
            mGiftText.setText("礼物数据格式错误。 ");
            mGiftCount.setText("");
            mGiftIv.setImageResource(R.drawable.gift_avpage);
            Log.d("chat", "set worry gift data");
        } else {
            if(message.direct == EMMessage.Direct.SEND){
                mGiftText.setText("赠送");
                Log.d("chat", "send gift");
            }else{
                mGiftText.setText("收到");
                Log.d("chat", "receive gift");
            }
            Log.d("chat", "set gift image");
            mGiftToastGroup.clearAnimation();
            mGiftToastGroup.setVisibility(View.VISIBLE);
            // The previous fade leaves alpha at 0, so it is reset before the slide starts again.
            mGiftToastGroup.setAlpha(1);
            mTranslationAnimator.start();
            Picasso.with(this)
                    .load(gd.getPngurl())
                    .placeholder(R.drawable.gift_avpage)
                    .into(mGiftIv);
        }

    }

    /**
	 * 设置通话状态监听
	 *
	 */
	void addCallStateListener() {
		// The SDK reports state changes off the UI thread, so each branch that touches views posts
		// its work with runOnUiThread.
		callStateListener = new EMCallStateChangeListener() {
		    
		    @Override
            public void onCallStateChanged(CallState callState, CallError error) {
                switch (callState) {
                case CONNECTING: // 正在连接对方
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            callStateTextView.setText(R.string.Are_connected_to_each_other);
                        }
                    });
                    
                    break;
                case ACCEPTED: // 电话接通成功
                    // These two steps run at once, not in the posted runnable, so a close already
                    // scheduled after a redial request is cancelled before it can fire.
                    mHadConnected = true;
                    handler.removeCallbacks(mCloseRunnable);
                    runOnUiThread(new Runnable() {
                    	
                        public void run() {
                            // Non-type-2 accounts get the gift button and a hint that hides itself
                            // after 15 s; each tap sends one gift.
                            if(WoHaiApplication.getAccountInfo().getUserType() != 2){
                                mSendGiftGroup.setVisibility(View.VISIBLE);
                                mUserGiftToast_V.setVisibility(View.VISIBLE);
                                mSendGiftGroup.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        postPrivateLive(1);
                                    }
                                });
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(mUserGiftToast_V != null){
                                            mUserGiftToast_V.setVisibility(View.GONE);
                                        }
                                    }
                                }, 15000);
                            }
                            // Stops the outgoing ring; any failure while stopping is ignored so
                            // the rest of the accept handling still runs.
                            try {
                                if (soundPool != null)
                                    soundPool.stop(streamID);
                            } catch (Exception e) {
                            }
                            if (WoHaiApplication.getAccountInfo().getUserType() == 2) {
                                // The heartbeat starts only after the server confirms the accept,
                                // and its first beat comes 60 s later.
                                updateOrderState(STATE_ACCEPT, mOrderId, new Runnable() {
                                    @Override
                                    public void run() {
                                        mHandler.sendEmptyMessageDelayed(WHAT_HEART, HEART_time);
                                    }
                                });
                            }
                            openSpeakerOn();
                            TextView tv_is_p2p = (TextView) findViewById(R.id.tv_is_p2p);
                            // Shows whether the SDK connected the peers directly or through a
                            // relay.
                            tv_is_p2p.setText(EMChatManager.getInstance().isDirectCall()?R.string.direct_call:R.string.relay_call);
							handsFreeImage.setImageResource(R.drawable.icon_speaker_on);
							isHandsfreeState = true;
                            chronometer.setVisibility(View.VISIBLE);
                            // The base is reset so the timer counts from acceptance, not from
                            // dialing.
                            chronometer.setBase(SystemClock.elapsedRealtime());
                            // 开始记时
                            chronometer.start();
                            nickTextView.setVisibility(View.INVISIBLE);
                            callStateTextView.setText(R.string.In_the_call);
                            callingState = CallingState.NORMAL;
                        }
                    });
                    break;
                case DISCONNNECTED: // 电话断了
                    final CallError fError = error;
                    Log.e("tag", fError.toString());
                    runOnUiThread(new Runnable() {
                    	private long defaultDelayTime = 200;
                    	private long timeout = 1000 * 30;
                    	private void postDelayedCloseMsg(long delayedTime){
                    		handler.postDelayed(mCloseRunnable, delayedTime);
                    	}
                        @Override
                        public void run() {
                        	// Type-2 accounts report 3 when they hung up and 4 otherwise; other
                        	// accounts return the order id as RESULT_OK only if the call had
                        	// connected.
                        	if(WoHaiApplication.getAccountInfo().getUserType() == 2){
                                if(endCallTriggerByMe){
                                    updateOrderState(STATE_ANCHOR_DISCONNECT, mOrderId, null);
                                }else{
                                    updateOrderState(STATE_USER_DISCONNECT, mOrderId, null);
                                }
                            }else{
                                if(mHadConnected){
                                    Intent data = new Intent();
                                    data.putExtra("orderId",mOrderId);
                                    setResult(RESULT_OK,data);
                                }
                            }
                            chronometer.stop();
                            // The shown duration is saved before the screen closes; mCloseRunnable
                            // then stores the call record.
                            callDruationText = chronometer.getText().toString();
                            String st2 = getResources().getString(R.string.The_other_party_refused_to_accept);
                            String st3 = getResources().getString(R.string.Connection_failure);
                            String st4 = getResources().getString(R.string.The_other_party_is_not_online);
                            String st5 = getResources().getString(R.string.The_other_is_on_the_phone_please);
                            String st6 = getResources().getString(R.string.The_other_party_did_not_answer);
                            String st7 = getResources().getString(R.string.hang_up);
                            String st8 = getResources().getString(R.string.The_other_is_hang_up);
                            String st9 = getResources().getString(R.string.did_not_answer);
                            String st10 = getResources().getString(R.string.Has_been_cancelled);
                            // The peer refused: the text is shown and the screen closes after 200
                            // ms.
                            if (fError == CallError.REJECTED) {
                            	callingState = CallingState.BEREFUESD;
                                callStateTextView.setText(st2);
                                postDelayedCloseMsg(defaultDelayTime);
                            }else if(fError ==  CallError.ERROR_TRANSPORT){
                                if(!hadRetry && !mHadConnected){
									try {
										MessageSender.sendVideoMsg(VideoCallActivityMessage.this, WoHaiApplication.getAccountInfo().getNickName(), WoHaiApplication.getAccountInfo().getAvatarUrl(), username);
									} catch (EaseMobException e) {
										e.printStackTrace();
									}
									postDelayedCloseMsg(timeout);
                                }else{
                                    postDelayedCloseMsg(defaultDelayTime);
                                }
                            }else if (fError == CallError.ERROR_INAVAILABLE) {
                            	callingState = CallingState.OFFLINE;
                                try {
                                    if(!hadRetry && !mHadConnected){
										MessageSender.sendVideoMsg(VideoCallActivityMessage.this, WoHaiApplication.getAccountInfo().getNickName(), WoHaiApplication.getAccountInfo().getAvatarUrl(), username);
										postDelayedCloseMsg(timeout);
                                    }else{
                                        postDelayedCloseMsg(defaultDelayTime);
                                    }
								} catch (EaseMobException e) {
									e.printStackTrace();
								}
                            } else if (fError == CallError.ERROR_BUSY) {
                            	callingState = CallingState.BUSY;
                                try {
                                    if(!hadRetry && !mHadConnected){
										MessageSender.sendVideoMsg(VideoCallActivityMessage.this, WoHaiApplication.getAccountInfo().getNickName(), WoHaiApplication.getAccountInfo().getAvatarUrl(), username);
										postDelayedCloseMsg(timeout);
                                    }else{
                                        postDelayedCloseMsg(defaultDelayTime);
                                    }
								} catch (EaseMobException e) {
									e.printStackTrace();
								}
                            } else if (fError == CallError.ERROR_NORESPONSE) {
                            	// No answer from the peer: the text is shown and the screen closes
                            	// after 200 ms.
                            	callingState = CallingState.NORESPONSE;
                                callStateTextView.setText(st6);
                                postDelayedCloseMsg(defaultDelayTime);
                            } else {
                                // Any other ending picks its text by state: an answered call shows
                                // who hung up, an unanswered incoming call shows missed, and an
                                // outgoing one shows cancelled unless callingState was already
                                // NORMAL.
                                if (isAnswered) {
                                	callingState = CallingState.NORMAL;
                                    if (endCallTriggerByMe) {
                                        callStateTextView.setText(st7);
                                    } else{
                                        callStateTextView.setText(st8);
                                    }
                                } else {
                                    if (isInComingCall) {
                                    	callingState = CallingState.UNANSWERED;
                                        callStateTextView.setText(st9);
                                    } else { 
                                        if (callingState != CallingState.NORMAL) {
                                        	callingState = CallingState.CANCED;
                                            callStateTextView.setText(st10);
                                        } else {
                                            callStateTextView.setText(st7);
                                        }
                                    }
                                }
                                postDelayedCloseMsg(defaultDelayTime);
                            }                            
                        }

                    });
                    break;

                default:
                    break;
                }

            }
        };
        EMChatManager.getInstance().addVoiceCallStateChangeListener(callStateListener);
    }

    /**
     * Redials at most once, and only if more than 10 s have passed since retryTime. hadRetry is
     * set after makeVideoCall returns, so an exception from makeVideoCall leaves the retry still
     * available.
     */
    private void startVideoCallAgain() throws EMServiceNotReadyException {
        if (System.currentTimeMillis() - retryTime > 1000 * 10 && !hadRetry) {
            retryTime = System.currentTimeMillis();
            EMChatManager.getInstance().makeVideoCall(username);
            hadRetry = true;
        }
    }

    private void updateOrderState(int state ,String orderId, final Runnable runnable){
        // The URL is the template filled with the account uid and the peer, plus query parameters,
        // e.g. ...?orderId=42&operation=1. The runnable runs only on success, failures are
        // ignored, and the handle is kept so onDestroy can cancel it.
        String url = String.format(Constants.ANCHOR_UPDATE_ORDER_STATE, WoHaiApplication.getAccountInfo().getUid()+"",username);
        url = url + "?orderId="+orderId+"&operation="+state;
        Log.d("tag", "updateOrderState operation = "+state+" orderId = "+orderId+" url = "+url);
        HttpHandler httpHandler = EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.POST, url, null, new BaseHttpCallBack() {
            @Override
            public void onServiceSuccess(String result) {
                Log.d("tag", "updateOrderState success. result = " + result);
                if(runnable != null) {
                    runnable.run();
                }
            }

            @Override
            public void onServiceFailure(int statusCode, String msg) {

            }

            @Override
            public Context getContext() {
                return null;
            }
        });
        mHttpHandlers.add(httpHandler);
    }

	/**
	 * 处理点击事件
	 *
	 */
	@Override
	public void onClick(View v) {
        // Handles the call controls: mute, hang up, speaker, refuse and answer. Each button that
        // ends or answers the call disables itself first so a second tap does nothing.
        switch (v.getId()) {
        case R.id.iv_mute: // 点击开始开始静音
            // Toggles the microphone through the parent's audioManager and keeps the icon and
            // isMuteState in step.
            if (isMuteState) {
                // 切换成正常
                muteImage.setImageResource(R.drawable.icon_mute_normal);
                audioManager.setMicrophoneMute(false);
                isMuteState = false;
            } else {
                // 切换成静音
                muteImage.setImageResource(R.drawable.icon_mute_on);
                audioManager.setMicrophoneMute(true);
                isMuteState = true;
            }
            break;
        case R.id.btn_hangup_call: // 点击按钮挂断电话
        	// endCall leads to the DISCONNECTED callback, which schedules the close. If endCall
        	// throws, the record is saved and the screen finishes here.
        	hangupBtn.setEnabled(false);
            if (soundPool != null)
                soundPool.stop(streamID);

            chronometer.stop();
            endCallTriggerByMe = true;
            callStateTextView.setText(getResources().getString(R.string.hanging_up));
            // 挂断电话
            try {
                // Type-2 accounts report their hang-up right away; the disconnect callback then
                // reports again using endCallTriggerByMe.
                if(WoHaiApplication.getAccountInfo().getUserType() == 2){
                    updateOrderState(STATE_ANCHOR_DISCONNECT, mOrderId, null);
                }
                EMChatManager.getInstance().endCall();
            } catch (Exception e) {
                e.printStackTrace();
                saveCallRecord(1);
                finish();
            }

            break;
        case R.id.iv_handsfree: //打开扬声器
            // Toggles the speaker using the parent's helpers and keeps the icon and
            // isHandsfreeState in step.
            if (isHandsfreeState) {
                // 关闭免提
            	handsFreeImage.setImageResource(R.drawable.icon_speaker_normal);
                closeSpeakerOn();
                isHandsfreeState = false;
            } else {
            	handsFreeImage.setImageResource(R.drawable.icon_speaker_on);
                openSpeakerOn();
                isHandsfreeState = true;
            }
            break;
        case R.id.btn_refuse_call: // 点击拒绝接听
        	// The reject message to the peer is sent before the SDK rejects the call. A failed
        	// send is only logged, but if rejectCall throws, the order update is skipped and the
        	// screen finishes.
        	refuseBtn.setEnabled(false);
            if(ringtone != null) 
                ringtone.stop();
            try {
				try {
					MessageSender.sendVideoReject(this, WoHaiApplication.getAccountInfo().getNickName(), WoHaiApplication.getAccountInfo().getAvatarUrl(), username);
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
                EMChatManager.getInstance().rejectCall();
                updateOrderState(STATE_REFUSE,mOrderId,null);
            } catch (Exception e1) {
                e1.printStackTrace();
                saveCallRecord(1);
                finish();
            }
            callingState = CallingState.REFUESD;
            break;
        case R.id.btn_answer_call: // 点击应答按钮
        	answerBtn.setEnabled(false);
			if(ringtone != null)
			    ringtone.stop();
			// Only an incoming call is answered here. cameraHelper is marked started, and the
			// waiting panel is replaced by the hang-up button and the local preview.
			if(isInComingCall){
				try {
                    callStateTextView.setText("正在接听...");
					EMChatManager.getInstance().answerCall();
                    cameraHelper.setStartFlag(true);
                    //开始摄像通信
                    openSpeakerOn();
					handsFreeImage.setImageResource(R.drawable.icon_speaker_on);
					isAnswered = true;
					isHandsfreeState = true; 
				} catch (Exception e) {
				    e.printStackTrace();
					saveCallRecord(1);
					finish();
					return;
				}
			}
			
    		comingBtnContainer.setVisibility(View.INVISIBLE);
			hangupBtn.setVisibility(View.VISIBLE);
			localSurface.setVisibility(View.VISIBLE);
			break;
        default:
            break;
        }

    }

    /**
     * Each tap flips maskShowing and sends the new value to the peer; the label over the preview
     * follows the flipped value even when sending throws.
     */
    private void onVideoClick(){
        Account account = WoHaiApplication.getAccountInfo();
        try {
            maskShowing = !maskShowing;
            MessageSender.sendVideoVisibility(this,account.getNickName(),account.getAvatarUrl(),username,maskShowing );
        } catch (EaseMobException e) {
            e.printStackTrace();
        }
        if(maskShowing) {
            mLocalSurfaceToast.setText("关闭摄像头");
        }else{
            mLocalSurfaceToast.setText("开启摄像头");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(WHAT_HEART);
        handler.removeCallbacks(mCloseRunnable);
        for (int i = 0; i < mHttpHandlers.size(); i++) {
            HttpHandler httpHandler = mHttpHandlers.get(i);
            // Only requests not yet in a final state (failure, success or cancelled) are
            // cancelled.
            if (httpHandler.getState() != HttpHandler.State.FAILURE
                    && httpHandler.getState() != HttpHandler.State.SUCCESS
                    && httpHandler.getState() != HttpHandler.State.CANCELLED) {
                httpHandler.cancel();
            }
        }
        HXSDKHelper.getInstance().isVideoCalling=false;
        EMChatManager.getInstance().endCall();
        stopMonitor();
        try {
            callHelper.setSurfaceView(null);
            cameraHelper.stopCapture();
            cameraHelper.release();
            oppositeSurface = null;
            cameraHelper = null;
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        EMChatManager.getInstance().endCall();
        callDruationText = chronometer.getText().toString();
        saveCallRecord(1);
     finish();
    }

    void stopMonitor() {
        monitor = false;
    }
    
    /**
     * Surface callback for the remote video. Each size change resizes the SDK's video window. For
     * an outgoing call, the first change places the call and marks the camera helper started so
     * later changes do not dial again. If the SDK is not ready, a toast is shown and the flag
     * stays unset, so the next change tries again.
     */
    class OppositeCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Surface type set for the remote surface when the SDK is about to draw into it.
            holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            callHelper.onWindowResize(width, height, format);
            if (!cameraHelper.isStarted() && !isInComingCall) {
                try {
                    Log.d("tag", "surfaceChanged");
                    EMChatManager.getInstance().makeVideoCall(username);
                    cameraHelper.setStartFlag(true);
                } catch (EMServiceNotReadyException e1) {
                    Toast.makeText(VideoCallActivityMessage.this, R.string.Is_not_yet_connected_to_the_server, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }

    }

    /**
     * Surface callback for the local preview: capture starts with the current camera each time the
     * surface changes.
     */
    class LocalCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            cameraHelper.startCapture(mCurrentCameraType);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }

    }

    /**
     * SDK send callback that shows the gift toast once its message is sent; if the toast cannot be
     * built, a send-failure toast is shown instead.
     */
    public class GiftSendCallBack implements EMCallBack {
        EMMessage emMessage;
        public GiftSendCallBack(EMMessage emMessage) {
            this.emMessage = emMessage;
        }

        @Override
        public void onSuccess() {
            try {
                refreshUIWithNewGift(emMessage);
            } catch (EaseMobException e) {
                Toast.makeText(VideoCallActivityMessage.this, R.string.sendMsgFail, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        @Override
        public void onError(int i, String s) {
        }

        @Override
        public void onProgress(int i, String s) {
        }
    }

    /**
     * Heartbeat request: POSTs the order id as a body parameter to the URL built from the account
     * uid and the peer. Results are only logged, and the handle is returned for the heartbeat loop
     * to keep for cancellation.
     */
    private HttpHandler sendAnchorHeart(){
        String url = String.format(Constants.ANCHOR_VIDEO_HEART, WoHaiApplication.getAccountInfo().getUid(), username);
        RequestParams params = new RequestParams();
        params.addBodyParameter("orderId",mOrderId);
        return EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.POST, url, params, new BaseHttpCallBack() {
            @Override
            public void onServiceSuccess(String result) {
                Log.d("tag",result);
            }

            @Override
            public void onServiceFailure(int statusCode, String msg) {
                Log.d("VideoCallActivity", "sendAnchorHeart failure statusCode = "+statusCode+" msg = "+msg);
            }

            @Override
            public Context getContext() {
                return null;
            }
        });
    }
}
