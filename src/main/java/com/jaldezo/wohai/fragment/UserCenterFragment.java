/*
 * Shows the signed-in account's profile and sends taps on it to the related screens. The profile
 * covers nickname, stored location, coin balance, wealth-level progress, level badges and a
 * rounded avatar. refreshUserInfo reads every value from WoHaiApplication.getAccountInfo() and
 * fills the views. init calls it once, and onActivityResult calls it again after a login, a
 * profile edit or a recharge. After a recharge the account is first fetched again from the server
 * and saved through CacheUtils before the redraw. Screens opened with startActivityForResult pass
 * the CODE_* constants so their results can be told apart.
 */
package com.jaldezo.wohai.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.AnchorDetailActivity;
import com.jaldezo.wohai.activity.FamilyMembersActivity;
import com.jaldezo.wohai.activity.HistoryActivity;
import com.jaldezo.wohai.activity.MainActivity;
import com.jaldezo.wohai.activity.RechargeActivity;
import com.jaldezo.wohai.activity.SettingActivity;
import com.jaldezo.wohai.activity.SubscriberActivity;
import com.jaldezo.wohai.activity.UserInfoActivity;
import com.jaldezo.wohai.activity.family.NoFamilyActivity;
import com.jaldezo.wohai.activity.income.MyIncomeActivity;
import com.jaldezo.wohai.activity.popularize.PopularizeActivity;
import com.jaldezo.wohai.base.BaseFragment;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.CacheUtils;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.DialogUtil;
import com.jaldezo.wohai.utils.ImageUtils;
import com.jaldezo.wohai.utils.LevelMatcher;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class UserCenterFragment extends BaseFragment {

    /**
     * 登陆
     */
    public static final int CODE_LOGIN = 1;
    /**
     * 更改个人信息请求
     */
    public static final int CODE_CHANGE_INFO = 2;
    /**
     * 重新拉取用户信息请求(如用户充值后)
     */
    public static final int CODE_REFRESH_INFO = 3;
    /**
     * 设置界面请求
     */
    public static final int CODE_SETTING = 4;
    /**
     * 登出
     */
    public static final String RESULT_KEY_LOGOUT = "logout";

    @ViewInject(R.id.user_center_iam_anchor_group_rl)
    private View mAnchorGroup_RL;
    @ViewInject(R.id.user_center_avatar)
    private ImageView mUserCenterAvatar;
    @ViewInject(R.id.user_center_hai_money)
    private TextView mHaiMoney_TV;
    @ViewInject(R.id.user_center_leave)
    private ImageView mLeave_TV;
    @ViewInject(R.id.user_center_level_pb)
    private ProgressBar mLevel_PB;
    @ViewInject(R.id.user_center_level_tv)
    private TextView mNextLevel_TV;
    @ViewInject(R.id.user_center_location_tv)
    private TextView mLocation_TV;
    @ViewInject(R.id.user_center_nick)
    private TextView mNick_TV;
    //主播的我的家族
    @ViewInject(R.id.user_center_my_home_ll)
    private View mAnchorHomeGroup;
    //用户的我的订阅
    @ViewInject(R.id.user_center_subscriber)
    private View mSubscriberGroup;

    @Override
    public int getLayoutId() {
        return R.layout.user_center;
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        refreshUserInfo();
    }

    /**
     * When no account is loaded it only logs, and the views keep their layout defaults. Otherwise
     * each value comes from the same account object. For example, a next-level threshold of 500
     * with 320 sent sets the bar to 320 of 500 and puts the remaining 180 into the need_s_level_up
     * text.
     */
    private void refreshUserInfo() {
        if (null == WoHaiApplication.getAccountInfo()) {
            Log.e("UserCenterFragment", "null account info");
        } else {
            // The avatar's cache entry is cleared before display so the image at that URL is
            // loaded again rather than taken from the cache.
            BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
            //清除之前头像的缓存
            bitmapUtils.clearCache(WoHaiApplication.getAccountInfo().getAvatarUrl());
            String nick = WoHaiApplication.getAccountInfo().getNickName();
            mNick_TV.setText(nick);
            // Location comes from the "location" shared-preferences file, and a fixed fallback
            // text is shown when nothing was stored.
            mLocation_TV.setText(getActivity().getSharedPreferences("location", Context.MODE_PRIVATE).getString("location", "定位失败"));
            mHaiMoney_TV.setText(WoHaiApplication.getAccountInfo().getHaiCoin() + "");
            // Threshold and wealth sent are cast to int for the bar.
            mLevel_PB.setMax((int) WoHaiApplication.getAccountInfo().getUserNextLevelThreshold());
            mLevel_PB.setProgress((int) WoHaiApplication.getAccountInfo().getWealthsent());
            // The remaining amount is threshold minus wealth sent with no clamping, so it turns
            // negative once wealth sent exceeds the threshold.
            String less = "" + (WoHaiApplication.getAccountInfo().getUserNextLevelThreshold() - WoHaiApplication.getAccountInfo().getWealthsent());
            mNextLevel_TV.setText(String.format(getString(R.string.need_s_level_up), less));
            //设置用户等级
            LevelMatcher.getUserLevelView(WoHaiApplication.getAccountInfo().getUserWealthLevel(), mLeave_TV);
            //是主播
            if (WoHaiApplication.getAccountInfo().getUserType() == 2) {
                //设置主播等级显示
                mAnchorGroup_RL.setVisibility(View.VISIBLE);
                ImageView anchorLevel_IV = (ImageView) findViewById(R.id.user_center_anchor_level_iv);
                anchorLevel_IV.setImageResource(LevelMatcher.getAnchorLeaveImageResId(WoHaiApplication.getAccountInfo().getAnchorWealthLevel()));
                // Anchors see the family section in place of the subscription list. The else
                // branch is the mirror image, so each account type shows one of the two sections
                // together with its own divider.
                mAnchorHomeGroup.setVisibility(View.VISIBLE);
                mSubscriberGroup.setVisibility(View.GONE);
                // The divider beside the hidden section is hidden too, the other one shown.
                findViewById(R.id.user_center_subscriber_tline).setVisibility(View.GONE);
                findViewById(R.id.user_center_my_home_tline).setVisibility(View.VISIBLE);
            } else {
                //隐藏主播等级部分和我的家族
                mAnchorHomeGroup.setVisibility(View.GONE);
                // The anchor level row is hidden along with the family section, so only the user
                // level badge remains.
                mAnchorGroup_RL.setVisibility(View.GONE);
                findViewById(R.id.user_center_my_home_tline).setVisibility(View.GONE);
                findViewById(R.id.user_center_subscriber_tline).setVisibility(View.VISIBLE);
                mSubscriberGroup.setVisibility(View.VISIBLE);
            }
            // onLoadCompleted replaces the loaded bitmap with a rounded copy from ImageUtils;
            // onLoadFailed does nothing.
            bitmapUtils.display(mUserCenterAvatar, WoHaiApplication.getAccountInfo().getAvatarUrl(), new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    mUserCenterAvatar.setImageBitmap(ImageUtils.getRoundBitmap(bitmap));
                }

                @Override
                public void onLoadFailed(ImageView container, String uri, Drawable drawable) {

                }
            });
        }

    }

    /**
     * Only RESULT_OK results are handled, so cancelled screens leave the page as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CODE_SETTING:
                    ((MainActivity) getActivity()).setChioceItem(3);
                    break;
                case CODE_LOGIN:
                    // A login or profile edit redraws from the account held in WoHaiApplication
                    // with no network call.
                    refreshUserInfo();

                    break;
                case CODE_CHANGE_INFO:
                    refreshUserInfo();
                    break;
                case CODE_REFRESH_INFO:
                    // The uid is appended to the user-info endpoint for a GET request.
                    String getUserInfoUrl = Constants.ACCOUNT_GET_USER_INFO + WoHaiApplication.getAccountInfo().getUid();
                    EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET, getUserInfoUrl,
                            null, new BaseHttpCallBack() {
                                @Override
                                public void onServiceSuccess(String result) {
                                    // The response is saved through CacheUtils before
                                    // refreshUserInfo runs.
                                    CacheUtils.getInstance().saveAccount(result, getActivity());
                                    refreshUserInfo();
                                    DialogUtil.dismissProgressDialog();
                                }

                                @Override
                                public void onServiceFailure(int statusCode, String msg) {
                                    // The progress dialog is dismissed after both success and
                                    // failure.
                                    DialogUtil.showErrorToast(getActivity(), statusCode, msg);
                                    DialogUtil.dismissProgressDialog();
                                }

                                @Override
                                public Context getContext() {
                                    return getActivity();
                                }
                            });
            }
        }

    }


    @OnClick(R.id.user_center_my_info)
    public void onMyInfoClick(View view) {
        // This is started from the host activity, not the fragment. Android therefore delivers the
        // CODE_CHANGE_INFO result to the activity's onActivityResult, while the recharge screen
        // below is started from the fragment itself.
        getActivity().startActivityForResult(new Intent(getActivity(), UserInfoActivity.class), CODE_CHANGE_INFO);
    }


    @OnClick(R.id.user_center_recharge)
    public void onRechargeClick(View view) {
        startActivityForResult(new Intent(getActivity(), RechargeActivity.class), CODE_REFRESH_INFO);
    }

    /**
     * 用户订阅列表点击事件
     *
     * @param view
     */
    @OnClick(R.id.user_center_subscriber)
    public void onSubscriberListClick(View view) {
        startActivity(new Intent(getActivity(), SubscriberActivity.class));
    }


    @OnClick(R.id.user_center_setting)
    public void onSettingClick(View view) {
        // Like the profile screen, settings are started through the activity, with CODE_SETTING.
        getActivity().startActivityForResult(new Intent(getActivity(), SettingActivity.class), CODE_SETTING);
    }

    @OnClick(R.id.user_center_history)
    public void onHistoryClick(View view) {
        startActivity(new Intent(getActivity(), HistoryActivity.class));
    }

    @OnClick(R.id.user_center_family)
    public void onFamilyClick(View view) {
        Intent intent;
        // A family id of 0 opens NoFamilyActivity. Any other id opens FamilyMembersActivity with
        // the family name and id as extras.
        if (WoHaiApplication.getAccountInfo().getFamilyId() == 0)
            intent = new Intent(getActivity(), NoFamilyActivity.class);
        else {
            intent = new Intent(getActivity(), FamilyMembersActivity.class);
            intent.putExtra("family_name", WoHaiApplication.getAccountInfo().getFamilyName());
            intent.putExtra("family_id", WoHaiApplication.getAccountInfo().getFamilyId());
        }

        startActivity(intent);

    }

    @OnClick(R.id.user_center_income)
    public void onIncomeClick(View view) {
        startActivity(new Intent(getActivity(), MyIncomeActivity.class));
    }

    @OnClick(R.id.user_center_popular)
    public void onPopularizeClick(View view) {
        startActivity(new Intent(getActivity(), PopularizeActivity.class));
    }

    @OnClick(R.id.user_center_my_page)
    public void onMyPageClick(View view) {
        // Opens the detail screen with the current user's own uid as "aid" and "from" set to 2.
        Intent intent = new Intent(getActivity(), AnchorDetailActivity.class);
        intent.putExtra("aid", WoHaiApplication.getAccountInfo().getUid());
        intent.putExtra("from", 2);
        startActivity(intent);
    }

}
