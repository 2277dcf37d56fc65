package com.jaldezo.wohai.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.base.BaseActivity;
import com.jaldezo.wohai.base.BaseFragment;
import com.jaldezo.wohai.fragment.recharge.RechargeMainFragment;
import com.jaldezo.wohai.model.AskSignOrderInfo;
import com.jaldezo.wohai.model.MyOrderInfo;
import com.jaldezo.wohai.model.OrderStashInfo;
import com.jaldezo.wohai.model.ShengOrderInfo;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.PublicUtils;
import com.jaldezo.wohai.utils.TitleBarUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class RechargeActivity extends BaseActivity
{
    private long mAid = 0;

    public static RechargeActivity instance;

    private FragmentManager mFragmentManager;
    private TitleBarUtil mTitleBarUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.title_activity);
        instance = this;
        mAid = getIntent().getLongExtra("aid", 0);
        mFragmentManager = getSupportFragmentManager();
        RechargeMainFragment rechargeMainFragment = new RechargeMainFragment();
        mFragmentManager.beginTransaction().add(R.id.content, rechargeMainFragment, getString(R.string.recharge)).commit();

        mTitleBarUtil = new TitleBarUtil(this);

        mTitleBarUtil.mLeft_BTN.setImageResource(R.drawable.back_btn);
        mTitleBarUtil.mTitle.setText(R.string.recharge);
        mTitleBarUtil.setLeftListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
        {
            @Override
            public void onBackStackChanged()
            {
                if (mFragmentManager.getBackStackEntryCount() > 0)
                {
                    mTitleBarUtil.mTitle.setText(mFragmentManager.getBackStackEntryAt(mFragmentManager.getBackStackEntryCount() - 1).getName());
                }
                else
                {
                    mTitleBarUtil.mTitle.setText(R.string.recharge);
                }
            }
        });
    }

    public void showFragment(BaseFragment fragment, String title)
    {
        mFragmentManager.beginTransaction().add(R.id.content, fragment, title).show(fragment).addToBackStack(title).commit();
    }

    public long getmAid()
    {
        return mAid;
    }


    @Override
    protected void onDestroy()
    {
        instance = null;
        super.onDestroy();
    }

    private AskSignOrderInfo getOrderInfo(ShengOrderInfo askInfo, OrderStashInfo stashInfo)
    {
        AskSignOrderInfo orderInfo = new AskSignOrderInfo();
        orderInfo.setProductName("嗨币");
        orderInfo.setOrderAmount(askInfo.getAmount() + ".00");
        orderInfo.setSenderId("YOUR_SENDER_ID");
        orderInfo.setReturnUrl("http://www.sample.example");
        orderInfo.setNotifyUrl(Constants.SHENG_NOTIFY_URL);
        orderInfo.setOrderTime(stashInfo.getSendTime());
        orderInfo.setSendTime(stashInfo.getSendTime());
        orderInfo.setTraceNo(stashInfo.getOrderNo());
        orderInfo.setOrderNo(stashInfo.getOrderNo());
        orderInfo.setPayType(stashInfo.getPayType());
        PublicUtils.getPhoneIp(this);
        orderInfo.setSignFromClient(false);
        return orderInfo;
    }

    private MyOrderInfo getShengOrderInfo(AskSignOrderInfo orderInfo)
    {
        MyOrderInfo myOrderInfo = new MyOrderInfo();
        myOrderInfo.setProductName("嗨币");
        myOrderInfo.setOrderAmount(orderInfo.getOrderAmount());
        myOrderInfo.setSenderId("YOUR_SENDER_ID");
        myOrderInfo.setPageUrl("http://www.sample.example");
        myOrderInfo.setNotifyUrl(Constants.SHENG_NOTIFY_URL);
        myOrderInfo.setOrderTime(orderInfo.getSendTime());
        myOrderInfo.setSendTime(orderInfo.getSendTime());
        myOrderInfo.setTraceNo(orderInfo.getOrderNo());
        myOrderInfo.setOrderNo(orderInfo.getOrderNo());
        myOrderInfo.setPayType(orderInfo.getPayType());
        PublicUtils.getPhoneIp(this);
        myOrderInfo.setSignFromClient(false);
        return myOrderInfo;
    }

    private String getOriginString(AskSignOrderInfo orderInfo)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(orderInfo.getServiceCode())
                .append(orderInfo.getVersion())
                .append(orderInfo.getCharset())
                .append(orderInfo.getTraceNo())
                .append(orderInfo.getSenderId())
                .append(orderInfo.getSendTime())
                .append(orderInfo.getOrderNo())
                .append(orderInfo.getOrderAmount())
                .append(orderInfo.getOrderTime())
                .append(orderInfo.getPayType())
                .append(orderInfo.getReturnUrl())
                .append(orderInfo.getNotifyUrl())
                .append(orderInfo.getProductName())
                .append(orderInfo.getSignType());
        return sb.toString();
    }

    private JSONObject getOrderJson(MyOrderInfo orderInfo)
    {
        HashMap<String, String> data = new HashMap<>();
        data.put("serviceCode", orderInfo.getServiceCode());
        data.put("version", orderInfo.getVersion());
        data.put("charset", orderInfo.getCharset());
        data.put("signType", orderInfo.getSignType());
        data.put("productName", orderInfo.getProductName());
        data.put("orderAmount", orderInfo.getOrderAmount());
        data.put("senderId", orderInfo.getSenderId());
        data.put("pageUrl", orderInfo.getPageUrl());
        data.put("notifyUrl", orderInfo.getNotifyUrl());
        data.put("orderTime", orderInfo.getOrderTime());
        data.put("sendTime", orderInfo.getSendTime());
        data.put("traceNo", orderInfo.getTraceNo());
        data.put("orderNo", orderInfo.getOrderNo());
        if (!TextUtils.isEmpty(orderInfo.getPayType()))
        {
            data.put("payType", orderInfo.getPayType());
        }
        data.put("signMsg", orderInfo.getSignMsg());
        JSONObject json = new JSONObject(data);
        return json;
    }

}
