/*
 * Builds and runs the live room's header strip: the anchor's avatar, nickname, level and
 * experience bar, the top three of the ranking list, and a horizontal wall of audience avatars.
 * The constructor looks up views and starts two GET requests, one for the ranking and one for the
 * first audience page, and their callbacks fill in the views. initAnchorInfo must run before
 * updateAnchorInfo and before the anchor avatar is tapped, because it stores the fields those use.
 * Taps open PopupWindows placed over the tapped avatar, and every popup reports showing and
 * dismissal through RewardClickCallback, so setmRewardClickCall must be called before any tap.
 */
package com.jaldezo.wohai.widget.room;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.AnchorDetailActivity;
import com.jaldezo.wohai.activity.message.ChatActivityMessage;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.model.LevelAndStream;
import com.jaldezo.wohai.model.OnlineList;
import com.jaldezo.wohai.model.SimpleRankingItem;
import com.jaldezo.wohai.model.SimpleUser;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.ImageUtils;
import com.jaldezo.wohai.utils.LevelMatcher;
import com.jaldezo.wohai.utils.PublicUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.client.HttpRequest;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Room header module that release() tears down by cancelling the pending ranking request; the
 * audience request keeps no handle and is not cancelled. It also serves as the click listener for
 * the reward button, the anchor avatar and the buttons inside the anchor popup, which onClick
 * tells apart by view id.
 */
public class RankingModule implements IModuleRelease, OnClickListener {
    /**
     * Context
     */
    private Context mContext;
    /**
     * 主播头像排行榜
     */
    private ImageView mRankingLeft_IV, mRankingCenter_IV, mRankingRight_IV;
    /**
     * 观众头像墙
     */
    private ImageView mOnlineMore_IV;
    /**
     * 主播昵称
     */
    private String mAnchorNick;
    /**
     * 主播头像地址
     */
    private String mAnchorAvatar;
    /**
     * 主播级别
     */
    private LevelAndStream mLevelAndStream;
    /**
     * 主播升级经验条
     */
    private ProgressBar mLevel_PB;
    /**
     * 主播需要升级经验
     */
    private TextView mAnchorEx_TV;
    /**
     * 主播Popupwindow
     */
    private PopupWindow mAnchorPop;

    /**
     * Layoutinflater
     */
    private LayoutInflater mInflater;
    /**
     * Used only in init to read the default display's size; mWidth later sizes the anchor popup.
     */
    private WindowManager mWindowManager;
    /**
     * Every findViewById lookup for the header's own views goes through this root, which is also
     * returned unchanged by getRootView.
     */
    private View mRootView;
    /**
     * Screen Size
     */
    private int mWidth, mHeight;
    /**
     * BitmapUtils 显示图片
     */
    private BitmapUtils mBitmapUtils;
    /**
     * 点击打赏回调
     */
    private RewardClickCallback mRewardClickCall;
    /**
     * 房主UserId
     */
    private long mAnchorId;

    /**
     * bitmap 默认加载图片
     */
    private Bitmap mDefaultBitmap;
    /**
     * 排行榜数据
     */
    private ArrayList<SimpleRankingItem> mRankingDatas;
    /**
     * 排行榜请求
     */
    private HttpHandler mRankingHandler;
    /*----------------------------观众头像墙相关-------------------------------------*/

    /**
     * 横向
     */
    private HorizontalScrollView mHscroll;
    /**
     * mGellery
     */
    private LinearLayout mGellery;
    /**
     * 在线人数TV
     */
    private TextView mOnlineCount_TV;
    /**
     * 观众头像数据
     */
    private List<SimpleUser> mData;
    /**
     * 当前页数    默认0
     */
    private int mCurPageCount = 0;
    /**
     * 默认每一页数量    默认30
     */
    private int mSizeOnePage = 30;

    /**
     * Each argument is stored before the three init steps run, because they read mRootView,
     * mContext, mBitmapUtils and mAnchorId.
     */
    public RankingModule(Context mContext, View rootView, BitmapUtils bitmapUtils, long id) {
        this.mRootView = rootView;
        this.mBitmapUtils = bitmapUtils;
        this.mContext = mContext;
        this.mAnchorId = id;
        // init comes first since it fills mInflater and mWidth, which the popups need later.
        init();
        initRanking();
        initOnline();
    }

    /**
     * 初始化头像墙
     */
    private void initOnline() {
        // Binds the scroll view, the row that holds the avatar ImageViews, and the text view that
        // shows the audience count.
        mHscroll = (HorizontalScrollView) mRootView.findViewById(R.id.ranking_module_h_scroll);
        mGellery = (LinearLayout) mRootView.findViewById(R.id.ranking_module_h_grpoup);
        mOnlineCount_TV = (TextView) mRootView.findViewById(R.id.ranking_module_online_count_tv);
        // Default avatar used by every load-failure callback in this class, always drawn through
        // the same rounding step as a loaded picture.
        mDefaultBitmap = NBSBitmapFactoryInstrumentation.decodeResource(mContext.getResources(), R.drawable.user_avatar_pic);
        mData = new ArrayList<>();
        // The list starts empty and the row loses its children, so the wall shows only avatars
        // from this one request.
        mData.clear();
        mGellery.removeAllViews();

        // Guests with no account info are sent as uid "0".
        String uid = "0";
        if (WoHaiApplication.getAccountInfo() != null) {
            uid = WoHaiApplication.getAccountInfo().getUid() + "";
        }
        // Page and size are appended after the formatted base URL; with the defaults this adds
        // "&page=0&size=30".
        String url = String.format(Constants.ROOM_AUDIENCE_LIST, mAnchorId, uid) + "&page=" + mCurPageCount + "&size=" + mSizeOnePage;
        EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET, url, null, new BaseHttpCallBack() {
            @Override
            public Context getContext() {
                return mContext;
            }

            // Failures of the audience request are ignored, which leaves the wall and the count as
            // they were.
            @Override
            public void onServiceFailure(int errorNo, String msg) {
            }

            @Override
            public void onServiceSuccess(String result) {
                Gson gson = new Gson();
                OnlineList model = NBSGsonInstrumentation.fromJson(gson, result, new TypeToken<OnlineList>() {
                }.getType());
                // The count shows getTotalElements from the server, which can be larger than the
                // 30 users on this page, and it is only set when at least one user came back.
                mData.addAll(model.getContent());
                if (mData.size() > 0) {
                    mOnlineCount_TV.setText(model.getTotalElements() + "");
                    setOnlineData(mData);
                }
            }
        });


    }

    /**
     * 设置观众头像墙
     *
     * @param data
     */
    private void setOnlineData(final List<SimpleUser> data) {
        // Each avatar is a square of 40dp turned into pixels, with a 4dp right margin.
        int wh = PublicUtils.Dp2Px(mContext, 40);
        int showSize;
        // At most 20 views are added. Given 30 users, 20 views are built; given 5, only 5 are.
        if (data.size() <= 20) {
            showSize = data.size();
        } else {
            showSize = 20;
        }
        for (int i = 0; i < showSize; i++) {
            final ImageView imageView = new ImageView(mContext);
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(wh, wh);
            layoutParams.rightMargin = PublicUtils.Dp2Px(mContext, 4);
            imageView.setLayoutParams(layoutParams);
            // The view at index 19 becomes the "more" button instead of an avatar, so a full row
            // shows 19 avatars and then the button. A list of 20 or fewer users never reaches
            // index 19 unless it holds exactly 20.
            if (i != 19 && i != data.size()) {
                // Avatar URLs are read from mData, which is the same list passed in as data from
                // the request callback.
                mBitmapUtils.display(imageView, mData.get(i).getAvatarurl(), new BitmapLoadCallBack<ImageView>() {
                    @Override
                    public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                        imageView.setImageBitmap(ImageUtils.getRoundBitmap(bitmap));
                    }

                    @Override
                    public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
                        imageView.setImageBitmap(ImageUtils.getRoundBitmap(mDefaultBitmap));
                    }
                });
                // The index is copied into a final local so the anonymous listener can capture it
                // and open the popup for that user.
                final int finalI = i;
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTrace.onClickEvent(v);
                        showAudienceDialog(imageView, data.get(finalI));

                    }
                });
            } else {
                imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.user_more_btn));
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTrace.onClickEvent(v);
                        // The "more" tile hands off to the host, just like the separate more
                        // button bound in init.
                        mRewardClickCall.onAudienceViewShow();
                    }
                });
            }
            mGellery.addView(imageView);
        }
    }

    private void init() {
        // Inflater and screen metrics are fetched once here and reused by every popup built later.
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mWidth = mWindowManager.getDefaultDisplay().getWidth();
        mHeight = mWindowManager.getDefaultDisplay().getHeight();
        mOnlineMore_IV = (ImageView) mRootView.findViewById(R.id.ranking_module_online_user_more_btn);
        // The fixed "more" button next to the wall asks the host to open the full audience view;
        // mRewardClickCall must be set before it is tapped.
        mOnlineMore_IV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                mRewardClickCall.onAudienceViewShow();
            }
        });
    }

    public View getRootView() {
        return mRootView;
    }

    /**
     * Assigned in initAnchorInfo and later passed by onClick as the anchor for the anchor popup.
     */
    private ImageView mAnchorAvatar_IV;

    /**
     * 设置主播信息
     *
     * @param nickString
     * @param levelAndStream
     * @param avatar
     */
    public void initAnchorInfo(String nickString, LevelAndStream levelAndStream, String avatar) {
        // These three fields are kept because showAnchorDialog reads them later to fill its popup.
        this.mAnchorNick = nickString;
        this.mLevelAndStream = levelAndStream;
        this.mAnchorAvatar = avatar;
        TextView nick = (TextView) mRootView.findViewById(R.id.ranking_module_avatar_nick_tv);
        nick.setText(nickString);
        nick.setVisibility(View.VISIBLE);
        mAnchorAvatar_IV= (ImageView) mRootView.findViewById(R.id.ranking_module_anchor_avatar_iv);
        // The avatar click goes to this class's onClick, which opens the anchor popup.
        mAnchorAvatar_IV.setOnClickListener(this);
        mBitmapUtils.display(mAnchorAvatar_IV, avatar, new BitmapLoadCallBack<ImageView>() {
            @Override
            public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                imageView.setImageBitmap(ImageUtils.getRoundBitmap(bitmap));
            }

            @Override
            public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
                imageView.setImageBitmap(ImageUtils.getRoundBitmap(mDefaultBitmap));
            }
        });
        // Uses the level number to pick the badge image through LevelMatcher.
        updateLeave(levelAndStream.getLevel().getLevel());

        mLevel_PB = (ProgressBar) mRootView.findViewById(R.id.ranking_module_anchor_ex_pb);
        // The bar runs from 0 to 100 because updateEx turns experience into a whole-number
        // percent.
        mLevel_PB.setMax(100);
        updateEx(levelAndStream.getLevel().getCurrent(), levelAndStream.getLevel().getExpect());
        mLevel_PB.setVisibility(View.VISIBLE);

        // The remaining experience is expect minus current, e.g. 120 - 30 gives "90", which is put
        // into the need_s_level_up string.
        String less = (levelAndStream.getLevel().getExpect() - levelAndStream.getLevel().getCurrent()) + "";
        mAnchorEx_TV = (TextView) mRootView.findViewById(R.id.ranking_module_anchor_ex_tv);
        mAnchorEx_TV.setText(String.format(mContext.getString(R.string.need_s_level_up), less));
        mAnchorEx_TV.setVisibility(View.VISIBLE);

        TextView rewardBtn = (TextView) mRootView.findViewById(R.id.ranking_module_reward_tv);
        // The reward button also routes to onClick, which asks the host to show the reward view.
        rewardBtn.setOnClickListener(this);
    }

    /**
     * 更新主播信息
     *
     * @param levelAndStream
     */
    public void updateAnchorInfo(LevelAndStream levelAndStream) {
        // Repeats the level, bar and remaining-experience steps of initAnchorInfo. It depends on
        // mLevel_PB and mAnchorEx_TV already being bound there, and it does not update the stored
        // mLevelAndStream, so the anchor popup keeps the level given at init.
        updateLeave(levelAndStream.getLevel().getLevel());
        updateEx(levelAndStream.getLevel().getCurrent(), levelAndStream.getLevel().getExpect());
        String less = (levelAndStream.getLevel().getExpect() - levelAndStream.getLevel().getCurrent()) + "";
        mAnchorEx_TV.setText(String.format(mContext.getString(R.string.need_s_level_up), less));
    }

    /**
     * 更新等级
     *
     * @param level
     */
    public void updateLeave(int level) {
        // The badge view is looked up again on each call and not cached in a field.
        ImageView anchorLeave_IV = (ImageView) mRootView.findViewById(R.id.ranking_module_anchor_level_iv);
        anchorLeave_IV.setBackgroundResource(LevelMatcher.getAnchorLeaveImageResId(level));
    }

    /**
     * 更新经验
     *
     * @param current
     * @param ex
     */
    public void updateEx(long current, long ex) {
        // The percent is found with long arithmetic and then cast, e.g. current 30 and ex 120 give
        // 3000 / 120 = 25. ex must be non-zero, because the division runs before the try block and
        // only errors from setProgress are caught.
        int cur = (int) (current * 100 / ex);
        try {
            mLevel_PB.setProgress(cur);
        } catch (Exception e) {

        }
    }

    /**
     * 初始化排行榜
     */
    private void initRanking() {
        // Any earlier ranking request is cancelled first, so only one is ever in flight.
        if (mRankingHandler != null) {
            mRankingHandler.cancel();
        }
        mRankingHandler = EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET, String.format(Constants.GET_RANKING_LIST, mAnchorId), null, new BaseHttpCallBack() {
            @Override
            public Context getContext() {
                return mContext;
            }

            @Override
            public void onServiceFailure(int errorNo, String msg) {
                // A failure shows the server message as a short toast and leaves the ranking
                // avatars unchanged.
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onServiceSuccess(String result) {
                // The response is parsed as an ordered list; its first three entries fill the
                // center, left and right slots in that order.
                mRankingDatas = NBSGsonInstrumentation.fromJson(PublicUtils.getGson(), result, new TypeToken<ArrayList<SimpleRankingItem>>() {
                }.getType());
                if (mRankingDatas.size() > 0) {
                    // Slot views are found lazily and kept, so a later call reuses them. A slot
                    // with no matching entry keeps whatever it showed before.
                    if (mRankingCenter_IV == null) {
                        mRankingCenter_IV = (ImageView) mRootView.findViewById(R.id.ranking_module_rank_center_iv);
                    }

                    // The item is captured in a final local so each click opens the popup for the
                    // entry that slot showed when bound.
                    final SimpleRankingItem firstItem = mRankingDatas.get(0);
                    mRankingCenter_IV.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTrace.onClickEvent(v);
                            showRankingDialog(mRankingCenter_IV, firstItem);
                        }
                    });
                    mBitmapUtils.display(mRankingCenter_IV, firstItem.getAvatarUrl(), new BitmapLoadCallBack<ImageView>() {
                        @Override
                        public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                            imageView.setImageBitmap(ImageUtils.getRoundBitmap(bitmap));
                        }

                        @Override
                        public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
                            imageView.setImageBitmap(ImageUtils.getRoundBitmap(mDefaultBitmap));
                        }
                    });
                }

                // The second-ranked entry goes to the left slot.
                if (mRankingDatas.size() > 1) {
                    if (mRankingLeft_IV == null) {
                        mRankingLeft_IV = (ImageView) mRootView.findViewById(R.id.ranking_module_rank_left_iv);
                    }
                    final SimpleRankingItem secondItem = mRankingDatas.get(1);
                    mRankingLeft_IV.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTrace.onClickEvent(v);
                            showRankingDialog(mRankingLeft_IV, secondItem);
                        }
                    });
                    mBitmapUtils.display(mRankingLeft_IV, secondItem.getAvatarUrl(), new BitmapLoadCallBack<ImageView>() {
                        @Override
                        public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                            imageView.setImageBitmap(ImageUtils.getRoundBitmap(bitmap));
                        }

                        @Override
                        public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
                            imageView.setImageBitmap(ImageUtils.getRoundBitmap(mDefaultBitmap));
                        }
                    });
                }

                // The third-ranked entry goes to the right slot.
                if (mRankingDatas.size() > 2) {
                    if (mRankingRight_IV == null) {
                        mRankingRight_IV = (ImageView) mRootView.findViewById(R.id.ranking_module_rank_right_iv);
                    }
                    final SimpleRankingItem thirdItem = mRankingDatas.get(2);
                    mRankingRight_IV.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTrace.onClickEvent(v);
                            showRankingDialog(mRankingRight_IV, thirdItem);
                        }
                    });
                    mBitmapUtils.display(mRankingRight_IV, thirdItem.getAvatarUrl(), new BitmapLoadCallBack<ImageView>() {
                        @Override
                        public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                            imageView.setImageBitmap(ImageUtils.getRoundBitmap(bitmap));
                        }

                        @Override
                        public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
                            imageView.setImageBitmap(ImageUtils.getRoundBitmap(mDefaultBitmap));
                        }
                    });
                }
            }
        });


    }

    /**
     * 用户信息弹窗
     *
     * @param view
     */
    private void showRankingDialog(ImageView view, SimpleRankingItem item) {
        // The content is measured with UNSPECIFIED specs before being shown, so its height can be
        // used to place the popup above the avatar.
        View contentView = mInflater.inflate(R.layout.dialog_room_ranking_msg, null);
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = contentView.getMeasuredHeight();
        int[] location = new int[2];

        popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.alpha_black_dialog_bg));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        view.getLocationOnScreen(location);
        // The popup's bottom edge sits at the avatar's top, shifted left by half the avatar's
        // width. For an avatar at (300, 200) that is 80 wide, with a popup 120 tall, it opens at
        // (260, 80).
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - (view.getWidth() / 2), location[1] - popupHeight);


        TextView nickTv = (TextView) contentView.findViewById(R.id.dialog_user_nick_tv);
        nickTv.setText(item.getNickname());

        TextView coinCountTv = (TextView) contentView.findViewById(R.id.dialog_anchor_haicorn_count_tv);
        // Shows the user's contribution to the anchor as plain text.
        coinCountTv.setText("" + item.getContribution());

        ImageView levelIv = (ImageView) contentView.findViewById(R.id.dialog_user_level_iv);
        levelIv.setBackgroundResource(LevelMatcher.getAnchorLeaveImageResId(item.getLevel()));

        // Called after showAtLocation so that isShowing is already true and the host is told a
        // dialog is open.
        popupWindowListner(popupWindow);
    }

    /**
     * Tells the host when a popup opens and again when it closes; every popup-building method in
     * this class calls it after showing.
     */
    private void popupWindowListner(PopupWindow popupWindow) {
        if (popupWindow.isShowing()) {
            mRewardClickCall.onDialogShow(true);
        }
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissal fires on an outside touch as well as on an explicit dismiss from
                // onClick.
                mRewardClickCall.onDialogShow(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        switch (v.getId()) {
            case R.id.ranking_module_reward_tv:
                mRewardClickCall.onRewardViewShow();
                break;
            case R.id.ranking_module_anchor_avatar_iv:
                showAnchorDialog(mAnchorAvatar_IV);
                break;
            // The last three cases come from buttons inside the anchor popup, so they rely on
            // showAnchorDialog having set mAnchorPop. Dismissing it first also fires its listener,
            // which reports onDialogShow(false).
            case R.id.dialog_anchor_close_tv://dialog close
                mAnchorPop.dismiss();
                break;
            case R.id.dialog_anchor_talking_iv://私聊
            {
                mAnchorPop.dismiss();
                Intent chat = new Intent(mContext, ChatActivityMessage.class);
                // The chat screen receives the anchor id as a String extra named "userId".
                chat.putExtra("userId", mAnchorId + "");
                mContext.startActivity(chat);
            }
            break;
            case R.id.dialog_anchor_enter_home_tv: {
                mAnchorPop.dismiss();
                Intent intent = new Intent(mContext, AnchorDetailActivity.class);
                // The detail screen receives the anchor id as a long extra named "aid", unlike the
                // String used for chat.
                intent.putExtra("aid", mAnchorId);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * 主播信息弹窗
     *
     * @param view
     */
    private void showAnchorDialog(View view) {
        View contentView = mInflater.inflate(R.layout.dialog_room_anchor_msg, null);
        // The popup is three fifths of the screen width (e.g. 1080 gives 648) and is centered in
        // the window.
        mAnchorPop = new PopupWindow(contentView, ((mWidth * 3) / 5), ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mAnchorPop.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.alpha_black_dialog_bg));
        mAnchorPop.setOutsideTouchable(true);
        mAnchorPop.showAtLocation(view, Gravity.CENTER, 0, 0);

        TextView nick = (TextView) contentView.findViewById(R.id.dialog_anchor_nick_tv);
        nick.setText(mAnchorNick);

        ImageView anchorLeave_IV = (ImageView) contentView.findViewById(R.id.dialog_anchor_level_iv);
        // The level badge comes from the mLevelAndStream stored by initAnchorInfo.
        anchorLeave_IV.setBackgroundResource(LevelMatcher.getAnchorLeaveImageResId(mLevelAndStream.getLevel().getLevel()));

        ImageView closeIv = (ImageView) contentView.findViewById(R.id.dialog_anchor_close_tv);
        // The close, enter-home and chat views all route back to this class's onClick.
        closeIv.setOnClickListener(this);

        TextView enterBtn = (TextView) contentView.findViewById(R.id.dialog_anchor_enter_home_tv);
        enterBtn.setOnClickListener(this);

        ImageView talkIv = (ImageView) contentView.findViewById(R.id.dialog_anchor_talking_iv);
        talkIv.setOnClickListener(this);

        ImageView anchorAvatarIv = (ImageView) contentView.findViewById(R.id.dialog_anchor_avatar_iv);
        mBitmapUtils.display(anchorAvatarIv, mAnchorAvatar, new BitmapLoadCallBack<ImageView>() {
            @Override
            public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                imageView.setImageBitmap(ImageUtils.getRoundBitmap(bitmap));
            }

            @Override
            public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
                imageView.setImageBitmap(ImageUtils.getRoundBitmap(mDefaultBitmap));
            }
        });
        // A new mAnchorPop is created on each avatar tap, replacing the reference to any earlier
        // one.
        popupWindowListner(mAnchorPop);

    }

    /**
     * 观众、用户弹窗
     *
     * @param view
     * @param simpleUser
     */
    private void showAudienceDialog(View view, SimpleUser simpleUser) {
        // Reuses the ranking popup layout for a plain audience member.
        View contentView = mInflater.inflate(R.layout.dialog_room_ranking_msg, null);
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupWidth = contentView.getMeasuredWidth();
        int popupHeight = contentView.getMeasuredHeight();
        int[] location = new int[2];

        popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.alpha_black_dialog_bg));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        view.getLocationOnScreen(location);
        // Centers the popup horizontally over the avatar, with its bottom at the avatar's top. For
        // an avatar whose left edge is at 100, 40 wide, and a popup 200 wide, x = 100 + 20 - 100 =
        // 20.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, (location[0] + view.getWidth() / 2 - popupWidth / 2), location[1] - popupHeight);

        TextView nickTv = (TextView) contentView.findViewById(R.id.dialog_user_nick_tv);
        nickTv.setText(simpleUser.getNickname());
        ImageView levelIv = (ImageView) contentView.findViewById(R.id.dialog_user_level_iv);
        levelIv.setBackgroundResource(LevelMatcher.getAnchorLeaveImageResId(simpleUser.getLevel()));

        ImageView hcIv = (ImageView) contentView.findViewById(R.id.dialog_ranking_hai_corn_iv);
        // The coin icon and count are hidden, since an audience entry carries no contribution
        // value.
        hcIv.setVisibility(View.GONE);

        TextView coinCountTv = (TextView) contentView.findViewById(R.id.dialog_anchor_haicorn_count_tv);
        coinCountTv.setVisibility(View.GONE);
        popupWindowListner(popupWindow);
    }

    @Override
    public void release() {
        // Only the ranking request is cancelled here; a null check covers the case where no
        // ranking request handle exists.
        if (mRankingHandler != null) {
            mRankingHandler.cancel();
        }

    }

    /**
     * Must be called before any tap, because the click and dismiss paths call this callback
     * without a null check.
     */
    public void setmRewardClickCall(RewardClickCallback mRewardClickCall) {
        this.mRewardClickCall = mRewardClickCall;
    }

    /**
     * Host hooks: open the full audience list, open the reward view, and learn when any popup from
     * this module is shown (true) or dismissed (false).
     */
    public interface RewardClickCallback {
        public void onAudienceViewShow();

        public void onRewardViewShow();

        public void onDialogShow(boolean isShow);
    }


}
