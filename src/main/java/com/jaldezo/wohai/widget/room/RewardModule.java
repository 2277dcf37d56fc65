/*
 * Drives a reward panel that lets the signed-in user send wealth to an anchor. The constructor
 * finds the panel's child views and wires click handling. show() refreshes the balance, shown in
 * units of ten thousand, and makes the panel visible. The reward button checks the typed amount
 * against the cached balance, then posts it, scaled back up by 10000, to the anchor reward
 * endpoint. On success the shared account info in WoHaiApplication is updated from the response
 * and the host is told to hide the panel through RewardViewCallback, which must be set with
 * setRewardView before any click or response arrives.
 */
package com.jaldezo.wohai.widget.room;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.model.RewardWealthNumber;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.PublicUtils;
import com.jaldezo.wohai.widget.ListenEditText;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.math.BigDecimal;

public class RewardModule implements View.OnClickListener, View.OnTouchListener, IModuleRelease {

    private View rootView;

    private ImageView hideReward_IV;
    private Button mReward_BTN;
    private Context mContext;
    private ListenEditText mWealthNum_ET;
    private TextView mMyOwnWealthNum_TV;
    private RewardViewCallback mRewardCall;
    private long mAnchorId;
    private long mUId;
    private Gson mGson;
    private HttpHandler mRewardHandler;

    public View getRootView() {
        return rootView;
    }

    public RewardModule(Context context, View rootView, long anchorId) {
        this.rootView = rootView;
        mContext = context;
        mAnchorId = anchorId;
        init();
        setListner();
    }

    /**
     * Balance in raw units, cached from the account info and reduced locally after each parsed
     * reward response so later checks need no refetch.
     */
    private long mMyAcountWealth;
    public void show(){
        mMyAcountWealth = WoHaiApplication.getAccountInfo().getWealthcbgiven();
        // A balance of 123456 divides to 12.3456, is cut to 12.34 and shows as "12.34 万"; 120000
        // shows as "12.0 万" because the value passes through a double.
        String wealthStr = numberFormat(mMyAcountWealth, 10000L, 2) + " 万";
        mMyOwnWealthNum_TV.setText(wealthStr);
        if(rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    public interface RewardViewCallback{
        void onHideRewardView();
    }


    /*
    * 打赏主播
    * */
    private void giveRewardWealth(final double wealthNumber){
        // The endpoint template takes the current user's uid first and the anchor id second.
        String url = String.format(Constants.ANCHOR_REWARD, "" + WoHaiApplication.getAccountInfo().getUid(), ""+mAnchorId);
        RequestParams params = new RequestParams();
        // The typed amount is in units of ten thousand, so an input of 1.5 is sent as "15000.0".
        params.addBodyParameter("wealthNumber", "" + 10000.0 * wealthNumber);
        mRewardHandler = EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new BaseHttpCallBack() {
                    @Override
                    public void onServiceSuccess(String result) {
                        mGson = PublicUtils.getGson();
                        RewardWealthNumber rewardWealth = mGson.fromJson(result, RewardWealthNumber.class);
                        // If the body parses to null, the account info and cached balance stay
                        // unchanged, but the success toast and hide callback below still run.
                        if(rewardWealth != null) {
                            WoHaiApplication.getAccountInfo().setWealthcbgiven(rewardWealth.getWealthCbgiven());
                            WoHaiApplication.getAccountInfo().setUserWealthLevel(rewardWealth.getUserlevel());
                            WoHaiApplication.getAccountInfo().setWealthsent(rewardWealth.getWealthSent());
                        }
                        Toast.makeText(mContext, "打赏成功", Toast.LENGTH_SHORT).show();
                        mRewardCall.onHideRewardView();
                        if(rewardWealth != null) {
                            // hideRewardView calls the hide callback again, so a parsed response
                            // notifies the host twice.
                            hideRewardView(wealthNumber);
                        }
                    }

                    @Override
                    public void onServiceFailure(int statusCode, String msg) {
                        Toast.makeText(mContext, msg.toString(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public Context getContext() {
                        return mContext;
                    }
                });
    }



    private void hideRewardView(double wealthNumber){
        // Mirrors the server's deduction locally: 1.5 becomes 15000 and is subtracted, keeping the
        // next over-balance check in step with the account.
        mMyAcountWealth = mMyAcountWealth - (long)(wealthNumber * 10000L);
        String wealthStr = numberFormat(mMyAcountWealth, 10000L, 2) + " 万";
        mMyOwnWealthNum_TV.setText(wealthStr);
        mWealthNum_ET.setText("");
        mRewardCall.onHideRewardView();
    }

    /*
    * 设置监听事件
    * */
    private void setListner() {
        hideReward_IV.setOnClickListener(this);
        mReward_BTN.setOnClickListener(this);
    }

    /*
    * 初始化数据
    * */
    private void init() {
        hideReward_IV = (ImageView)rootView.findViewById(R.id.reward_view_close_iv);
        mReward_BTN = (Button)rootView.findViewById(R.id.reward_view_reward_btn);
        mWealthNum_ET = (ListenEditText)rootView.findViewById(R.id.reward_view_putin_et);
        mMyOwnWealthNum_TV = (TextView)rootView.findViewById(R.id.reward_view_my_wealth_num_tv);
        // Account info may be absent at construction; show() reads it again without this check, so
        // it needs a signed-in account.
        if(WoHaiApplication.getAccountInfo() != null){
            mMyAcountWealth = WoHaiApplication.getAccountInfo().getWealthcbgiven();
            String wealthStr = numberFormat(mMyAcountWealth, 10000L, 2) + " 万";
            mMyOwnWealthNum_TV.setText(wealthStr);
        }
    }

    /**
     * 除法运算，按给定小数位数截断
     */
    private double numberFormat(long value1, long value2, int scale){
        // Dividing BigDecimals built from the decimal strings of both longs with ROUND_DOWN cuts
        // the quotient to scale places instead of rounding it; a negative scale is rejected before
        // any division.
        String v1 = "" + value1;
        String v2 = "" + value2;
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return  Double.valueOf(b1.divide(b2, scale, BigDecimal.ROUND_DOWN).toString());
    }

    @Override
    public void onClick(View view) {
        // Both id checks run in turn; a click on any other view does nothing.
        if(view.getId() == R.id.reward_view_close_iv){
            mRewardCall.onHideRewardView();
        }
        // With no account info the reward button is silently ignored.
        if(view.getId() == R.id.reward_view_reward_btn && WoHaiApplication.getAccountInfo() != null){
            mUId = WoHaiApplication.getAccountInfo().getUid();
            String value = mWealthNum_ET.getText().toString();
            // Empty input and text that Double cannot parse get the same prompt and send nothing.
            if(value.length() <= 0 ) {
                Toast.makeText(mContext, "请输入打赏数目", Toast.LENGTH_SHORT).show();
                return;
            }
            double wealth;
            try {
                wealth = Double.valueOf(value);
            } catch (NumberFormatException e) {
                Toast.makeText(mContext, "请输入打赏数目", Toast.LENGTH_SHORT).show();
                return;
            }
            // The amount is compared with the truncated display balance: with 123456 in the
            // account, 12.34 passes and 12.35 is refused.
            if(wealth > numberFormat(mMyAcountWealth, 10000L, 2)){
                Toast.makeText(mContext, "您的剩余打赏数目不足", Toast.LENGTH_SHORT).show();
                return;
            }
            giveRewardWealth(wealth);
        }
    }

    @Override
    public void release() {
        // Cancels an in-flight reward request so its callbacks cannot touch the panel after the
        // host releases it.
        if (null != mRewardHandler) mRewardHandler.cancel();
    }

    public void setRewardView(RewardViewCallback rewardCall){
        mRewardCall = rewardCall;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes every touch delivered here.
        return true;
    }
}
