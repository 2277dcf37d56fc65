/*
 * Hosts the recharge flow. It starts with RechargeMainFragment in the content area, pushes further
 * fragments through showFragment and keeps the title bar text matched to the top back-stack entry.
 * To pay, getSignOrder builds an order from the caller's data and sends its order number and a
 * concatenated origin string to the signing endpoint. It then copies the order into a second model
 * with the returned signMsg and opens HybridClientActivity with it as JSON. When that activity
 * returns, the dialog closes, its message is toasted and RESULT_OK is set; the static instance
 * field exposes the live activity between onCreate and onDestroy.
 */
package com.jaldezo.wohai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.base.BaseActivity;
import com.jaldezo.wohai.base.BaseFragment;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.fragment.recharge.RechargeMainFragment;
import com.jaldezo.wohai.model.AskSignOrderInfo;
import com.jaldezo.wohai.model.MyOrderInfo;
import com.jaldezo.wohai.model.OrderStashInfo;
import com.jaldezo.wohai.model.ShengOrderInfo;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.DialogUtil;
import com.jaldezo.wohai.utils.PublicUtils;
import com.jaldezo.wohai.utils.TitleBarUtil;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zaltedex.smc.HybridClientActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity
{
    /**
     * Read from the "aid" intent extra and exposed through getmAid; it stays 0 when the extra is
     * absent.
     */
    private long mAid = 0;

    /**
     * Set in onCreate and cleared in onDestroy, so any code reading it must handle null when no
     * recharge screen is alive.
     */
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
        // The main fragment is added without addToBackStack, so it stays under every pushed
        // fragment and a back-stack count of 0 means it is the one showing.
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

        // Each pushed fragment's back-stack name is its title, so the bar shows the top entry's
        // name. For example, showFragment(f, "A") makes the count 1 and the title "A"; popping it
        // returns the count to 0 and the recharge title.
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
        // The title is used both as the fragment tag and as the back-stack entry name the listener
        // in onCreate reads; pressing back pops this transaction and removes the fragment.
        mFragmentManager.beginTransaction().add(R.id.content, fragment, title).show(fragment).addToBackStack(title).commit();
    }

    public long getmAid()
    {
        return mAid;
    }

    /**
     * 向服务器请求订单签名，然后打开盛付通支付页面（进度框由下单的界面打开，支付页面返回时关闭）
     */
    public void getSignOrder(ShengOrderInfo shengOrderInfo, OrderStashInfo stashInfo)
    {
        // The callback captures this one AskSignOrderInfo and copies its fields into the payment
        // model, rather than rebuilding the order from the inputs.
        final AskSignOrderInfo orderInfo = getOrderInfo(shengOrderInfo, stashInfo);
        RequestParams params = new RequestParams();
        params.addBodyParameter("orderNo", orderInfo.getOrderNo());
        // The origin string is built from the same object whose order number is sent on the line
        // above.
        params.addBodyParameter("origin", getOriginString(orderInfo));
        EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.POST, Constants.PAY_SIGN, params, new BaseHttpCallBack()
        {
            @Override
            public void onServiceSuccess(String result) throws JSONException
            {
                MyOrderInfo myOrderInfo = getShengOrderInfo(orderInfo);
                myOrderInfo.setSignMsg(new JSONObject(result).getString("signMsg"));
                Intent intent = new Intent(RechargeActivity.this, HybridClientActivity.class);
                intent.putExtra("orderInfo", getOrderJson(myOrderInfo).toString());
                intent.putExtra("stage", "");
                // The application's debug flag is passed through so the payment screen runs in the
                // same mode.
                intent.putExtra("isDebug", WoHaiApplication.debug);
                // The request code is what onActivityResult matches to recognise the payment
                // screen's return.
                startActivityForResult(intent, HybridClientActivity.SMC_REQUEST_CODE);
            }

            @Override
            public void onServiceFailure(int statusCode, String msg)
            {
                // On failure no payment screen opens, so the dialog opened by the ordering screen
                // has to be closed here.
                DialogUtil.dismissProgressDialog();
                DialogUtil.showErrorToast(RechargeActivity.this, statusCode, msg);
            }

            @Override
            public Context getContext()
            {
                return RechargeActivity.this;
            }
        });
    }

    /**
     * 支付页面返回：显示它返回的信息，并让调用者重新读取余额
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == HybridClientActivity.SMC_REQUEST_CODE)
        {
            DialogUtil.dismissProgressDialog();
            String msg = data.getStringExtra(HybridClientActivity.SMC_RETURN_VALUE);
            try
            {
                // The returned value may be JSON or plain text. For {"msg":"ok"} the toast shows
                // "ok"; JSON without "msg" falls back to the raw string, and text that fails to
                // parse skips the assignment and keeps msg unchanged.
                msg = new JSONObject(msg).optString("msg", msg);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            // RESULT_OK is set whatever the payment outcome was, so the caller learns only that
            // the payment screen returned.
            setResult(RESULT_OK);
        }
    }


    @Override
    protected void onDestroy()
    {
        // Cleared so the static field does not keep a reference to a destroyed activity.
        instance = null;
        super.onDestroy();
    }

    /**
     * Builds the request model from the two inputs. The amount gets ".00" appended, so 50 becomes
     * "50.00"; the trace and order numbers both take the stash order number, and the order and
     * send times both take the stash send time.
     */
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
        orderInfo.setInstCode(stashInfo.getInstCode());
        PublicUtils.getPhoneIp(this);
        orderInfo.setSignFromClient(false);
        return orderInfo;
    }

    /**
     * Copies the request fields into the model the payment page reads; the request's return URL
     * appears here as pageUrl with the same literal.
     */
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
        myOrderInfo.setInstCode(orderInfo.getInstCode());
        PublicUtils.getPhoneIp(this);
        myOrderInfo.setSignFromClient(false);
        return myOrderInfo;
    }

    /**
     * Joins fourteen fields in a fixed order with no separators, and a null value appends as
     * "null". Reordering, adding or dropping a field changes the string the signing endpoint
     * receives.
     */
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
        // payType and instCode are put only when non-empty, so they are left out of the JSON
        // rather than sent as empty strings; the other keys are always put.
        if (!TextUtils.isEmpty(orderInfo.getPayType()))
        {
            data.put("payType", orderInfo.getPayType());
        }
        if (!TextUtils.isEmpty(orderInfo.getInstCode()))
        {
            data.put("instCode", orderInfo.getInstCode());
        }
        data.put("signMsg", orderInfo.getSignMsg());
        JSONObject json = new JSONObject(data);
        return json;
    }

}
