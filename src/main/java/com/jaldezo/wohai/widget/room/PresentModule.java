/*
 * Builds and runs a live-room gift panel inside a supplied root view. The constructor binds the
 * views, requests the gift list over HTTP, stores it with DbUtils and then rebuilds a paged grid
 * of gifts from the database, ordered by price. The gift count comes from an EditText or from a
 * menu of preset CheckableLinearLayouts, and the checked gift is held statically by
 * PresentAdapter; together they give the total cost shown and decide whether the recharge hint
 * appears. Giving posts the count to the server, then updates the shown coin balance and the
 * stored gift count from the reply. A PresentCallback must be set before any give, wealth-box tap
 * or subscribing list update, and an MqttService must be set before updateUserPresentList(true),
 * since these use them without a null check.
 */
package com.jaldezo.wohai.widget.room;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.RechargeActivity;
import com.jaldezo.wohai.adapter.ExpressionPagerAdapter;
import com.jaldezo.wohai.adapter.PresentAdapter;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.model.AfterGivePresent;
import com.jaldezo.wohai.model.GoodsInventories;
import com.jaldezo.wohai.model.Present;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.service.MqttService;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.DialogUtil;
import com.jaldezo.wohai.widget.CheckableLinearLayout;
import com.jaldezo.wohai.widget.ExpandGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装直播间礼物窗口和登录获取赠送礼物窗口
 */
public class PresentModule implements CheckableLinearLayout.OnCheckedChangeListener , View.OnClickListener, View.OnTouchListener {

    private String TAG = PresentModule.class.getSimpleName();

    private View mRootView;

    private BitmapUtils mBitmapUtils;
    private DbUtils mDbUtils;
    private Gson mGson;
    private Context mContext;

    //礼物相关
    private TextView mMyMoney_TV;
    private TextView mCost_TV;
    private TextView mRechargeToast_TV;
    private TextView mPresentCount_TV;
    private EditText mPresentCountInput_ET;
    private LinearLayout mCountMenu;
    private Button mGive_BTN;
    private Button mRecharge_BTN;
    private ViewPager mPresentPager;
    /**
     * The nine preset count options; mCurChoiceView is the one currently checked, or null when the
     * count was typed or cleared.
     */
    private ArrayList<CheckableLinearLayout> mCheckableLinearLayouts;
    private CheckableLinearLayout mCurChoiceView;
    /**
     * Number of gifts to give; 0 makes the cost 0 and turns a give tap into a no-op.
     */
    private long mTotalPresentCount = 0;
    /**
     * One adapter per pager page; the checked gift is held statically in PresentAdapter, so every
     * page is refreshed together when it changes.
     */
    private List<PresentAdapter> mPresentAdapters;
    private ImageView mShopcar_IV;
    private FrameLayout animRootView;
    private MqttService mMqttService;
    private long mAnchorId;
    private String mPrivateTopic;
    private List<Present> mPresents;
    /**
     * Handlers of the gift-list requests; the handler of a give request goes to the callback
     * instead.
     */
    private List<HttpHandler> mHandlerList;
    private ImageView mWealthBox_IV;
    /**
     * When true, a give tap only notifies the callback and sends nothing.
     */
    private boolean needLogin;

    private PresentCallback presentCallback;

    /**
     * initView must run first because initData and setListner both use the bound views; the gift
     * grid stays empty until the list request answers.
     */
    public PresentModule(final Context context, View rooView, DbUtils dbUtils, BitmapUtils bitmapUtils, long aid) {
        this.mRootView = rooView;
        this.mBitmapUtils = bitmapUtils;
        this.mDbUtils = dbUtils;
        this.mContext = context;
        this.mAnchorId = aid;
        initView();
        initData();
        setListner();
    }

    public void setmMqttService(MqttService mMqttService) {
        this.mMqttService = mMqttService;
    }

    public TextView getmMyMoney_TV() {
        return mMyMoney_TV;
    }

    public List<Present> getmPresents() {
        return mPresents;
    }

    /**
     * Returns the value just stored.
     */
    public boolean setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
        return this.needLogin;
    }

    private void setListner() {
        mGive_BTN.setOnClickListener(this);
        mRecharge_BTN.setOnClickListener(this);
        mPresentCountInput_ET.setOnClickListener(this);
        mPresentCount_TV.setOnClickListener(this);
        // onTouch returns true, so the root view consumes every touch that reaches it.
        mRootView.setOnTouchListener(this);
        mWealthBox_IV.setOnClickListener(this);
    }

    private void initView() {
        //礼物相关
        mMyMoney_TV = (TextView) mRootView.findViewById(R.id.present_layout_my_money);
        mPresentPager = (ViewPager) mRootView.findViewById(R.id.present_layout_pager);
        mCost_TV = (TextView) mRootView.findViewById(R.id.present_item_total_cost);
        mRechargeToast_TV = (TextView) mRootView.findViewById(R.id.present_layout_recharge_toast);
        mPresentCountInput_ET = (EditText) mRootView.findViewById(R.id.present_layout_input_count);
        mPresentCount_TV = (TextView) mRootView.findViewById(R.id.present_layout_choice_count);
        mCountMenu = (LinearLayout) mRootView.findViewById(R.id.present_layout_count_menu);
        mGive_BTN = (Button) mRootView.findViewById(R.id.present_layout_give);
        mRecharge_BTN = (Button) mRootView.findViewById(R.id.present_layout_recharge_btn);
        mShopcar_IV = (ImageView) mRootView.findViewById(R.id.present_layout_shopcar_iv);
        animRootView = (FrameLayout) mRootView.findViewById(R.id.present_item_anim_rootview_rl);
        mWealthBox_IV = (ImageView) mRootView.findViewById(R.id.present_layout_wealth_iv);
    }

    /**
     * 初始化礼物界面布局
     */
    private void initData() {
        mHandlerList = new ArrayList<>();
        updateUserPresentList(false);
        setMoneyCount();
    }

    /**
     * Uses uid "0" when no account is logged in. When subscribe is true, a successful response
     * also subscribes to the topic "/private/<anchorId>/<uid>", which needs account info,
     * mMqttService and presentCallback to be present.
     */
    public void updateUserPresentList(final boolean subscribe){
        String uid = "0";
        if (WoHaiApplication.getAccountInfo() != null) {
            uid = "" + WoHaiApplication.getAccountInfo().getUid();
        }

        //加载礼物列表数据
        HttpHandler httpHandler = EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET, Constants.PRESENT_GET_LIST + "?uid=" + uid, null, new BaseHttpCallBack() {

            @Override
            public void onServiceSuccess(String result) {
                try {
                    if (mGson == null) mGson = new Gson();
                    List<Present> presents = mGson.fromJson(result, new TypeToken<List<Present>>() {
                    }.getType());
                    // The fetched list replaces the stored rows, or adds them when new, before the UI
                    // is built from the database.
                    mDbUtils.saveOrUpdateAll(presents);
                    // The fetched list size is passed as the per-page count, so the filtered list
                    // fits one page: 12 fetched gifts with 9 usable gives (9+11)/12 = 1 page; 0
                    // fetched gives no page at all.
                    initPresent(presents.size());

                    if (subscribe) {
                        //订阅私聊主题
                        mMqttService.subscribe("/private/" + mAnchorId + "/" + WoHaiApplication.getAccountInfo().getUid() +
                                        "", 0, new MqttService.IMqttSubscriberListener() {
                                    @Override
                                    public void onSuccess() {
                                        mPrivateTopic = "/private/" + mAnchorId + "/" +
                                                WoHaiApplication.getAccountInfo().getUid();
                                        // The caller receives the topic on success and null on
                                        // failure, so it can tell whether private chat is
                                        // available.
                                        presentCallback.getPrivateTopic(mPrivateTopic);
                                    }

                                    @Override
                                    public void onFail(int whyCode) {
                                        mPrivateTopic = null;
                                        presentCallback.getPrivateTopic(mPrivateTopic);
                                        Log.d(TAG, "public chat connect fail code = " + whyCode);
                                    }
                                }
                        );
                    }
                    // The progress dialog is dismissed both here and in the DbException branch;
                    // onServiceFailure only shows an error toast.
                    DialogUtil.dismissProgressDialog();
                } catch (DbException e) {
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                    DialogUtil.dismissProgressDialog();
                }
            }

            @Override
            public void onServiceFailure(int statusCode, String msg) {
                Log.e(TAG, "InitPresentData Failure statusCode = " + statusCode + " msg = " + msg);
                DialogUtil.showErrorToast(mContext, statusCode, msg);
            }

            @Override
            public Context getContext() {
                return mContext;
            }
        });
        mHandlerList.add(httpHandler);

    }

    /**
     * The count widgets and the text watcher are set up before the pages are built.
     */
    private void initPresent(int prePageItemCount){
        initPresent_Count();
        initPresent_UI(prePageItemCount);
    }

    /**
     * 初始化礼物布局
     *
     * @param prePageItemCount 每一个 ViewPager的pager中存放多少个礼物
     */
    public void initPresent_UI(final int prePageItemCount) {
        try {
            // The list is read from the database, ordered by price, so changed counts show; the
            // checked gift stays checked.
            //得到礼物列表数据
            mPresents = mDbUtils.findAll(Selector.from(Present.class).orderBy("price"));
            // Rows read back from the database are new objects, so the checked gift is matched by
            // gid and the static reference is moved to the fresh object so that price and count
            // lookups see the reloaded row.
            for (Present present : mPresents) {
                if (PresentAdapter.getCheckedPresent() != null && present.getGid() == PresentAdapter.getCheckedPresent().getGid()) {
                    present.setChecked(true);
                    PresentAdapter.setCheckedPresent(present);
                }
            }

            //得到可用礼物列表
            for (int i = 0; i < mPresents.size(); i++) {
                Present present = mPresents.get(i);
                if (present.getUserGive() == 0) {
                    mPresents.remove(i);
                    i--;
                }
            }

            mPresentAdapters = new ArrayList<PresentAdapter>();

            List<View> views = new ArrayList<View>();
            // The guard keeps the page count from dividing by zero; with no items per page the
            // pager gets an adapter with no pages.
            if (prePageItemCount > 0) {
                // Ceiling division: 10 gifts at 8 per page gives (10+7)/8 = 2 pages.
                for (int i = 0; i < (mPresents.size() + prePageItemCount - 1) / prePageItemCount; i++) {
                    // The end index is a full page when enough gifts remain, otherwise the list
                    // end; with 10 gifts and 8 per page, page 1 covers indices 8 to 10. Copying
                    // the sublist gives each adapter its own list.
                    List<Present> presents = new ArrayList<Present>(mPresents.subList(i * prePageItemCount, prePageItemCount <= mPresents.size() - i * prePageItemCount ? (i + 1) * prePageItemCount : mPresents.size()));
                    views.add(getPresentGridChildView(presents));
                }
            }

            mPresentPager.setAdapter(new ExpressionPagerAdapter(views));
        } catch (DbException e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 初始化礼物数量布局
     */
    private void initPresent_Count() {
        mPresentCountInput_ET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A leading zero clears the text, which fires the watcher again with an empty
                // string and sets the count to 0; typing "05" ends with an empty field.
                if (s.length() > 0 && s.charAt(0) == '0') {
                    mPresentCountInput_ET.setText("");
                } else {
                    // Keeps the cursor at the end after programmatic setText calls.
                    mPresentCountInput_ET.setSelection(s.length());
                    mPresentCount_TV.setText(s);
                    if (!"".equals(s.toString())) {
                        mTotalPresentCount = Long.valueOf(s.toString());
                    } else {
                        mTotalPresentCount = 0;
                    }
                    // The count is priced only once a gift is checked; checking one prices it then.
                    if (PresentAdapter.getCheckedPresent() != null) {
                        onCostChange();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, typed or set from a preset, hides the preset menu.
                mCountMenu.setVisibility(View.GONE);
            }
        });

        // Each preset supplies its own number through getCount when it is checked.
        mCheckableLinearLayouts = new ArrayList<CheckableLinearLayout>();
        mCheckableLinearLayouts.add((CheckableLinearLayout) mRootView.findViewById(R.id.present_layout_count_menu_10));
        mCheckableLinearLayouts.add((CheckableLinearLayout) mRootView.findViewById(R.id.present_layout_count_menu_50));
        mCheckableLinearLayouts.add((CheckableLinearLayout) mRootView.findViewById(R.id.present_layout_count_menu_99));
        mCheckableLinearLayouts.add((CheckableLinearLayout) mRootView.findViewById(R.id.present_layout_count_menu_188));
        mCheckableLinearLayouts.add((CheckableLinearLayout) mRootView.findViewById(R.id.present_layout_count_menu_520));
        mCheckableLinearLayouts.add((CheckableLinearLayout) mRootView.findViewById(R.id.present_layout_count_menu_999));
        mCheckableLinearLayouts.add((CheckableLinearLayout) mRootView.findViewById(R.id.present_layout_count_menu_1314));
        mCheckableLinearLayouts.add((CheckableLinearLayout) mRootView.findViewById(R.id.present_layout_count_menu_3344));
        mCheckableLinearLayouts.add((CheckableLinearLayout) mRootView.findViewById(R.id.present_layout_count_menu_9999));
        for (int i = 0; i < mCheckableLinearLayouts.size(); i++) {
            mCheckableLinearLayouts.get(i).setOnCheckedChangeListener(this);
        }

        // Setting the text fires the watcher attached above, so the label and the count show 1
        // from the start.
        mPresentCountInput_ET.setText("1");
        mTotalPresentCount = 1;
    }

    /**
     * 返回礼物的 gridview布局对象
     *
     * @param data 界面中显示的礼物
     */
    private View getPresentGridChildView(List<Present> data) {
        View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.present_gridview, null);

        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        // Each adapter is registered in mPresentAdapters before the grid uses it, so a check on
        // any page can refresh every page.
        PresentAdapter presentAdapter = new PresentAdapter(mContext, 1, data, mShopcar_IV, gv, animRootView);
        mPresentAdapters.add(presentAdapter);
        presentAdapter.setmOnCheckedChangeListener(new PresentAdapter.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked, Present present) {
                // Refreshing all pages redraws a gift that was checked on another page as
                // unchecked, then the cost is recomputed for the new gift.
                for (int i = 0; i < mPresentAdapters.size(); i++) {
                    mPresentAdapters.get(i).notifyDataSetChanged();
                }
                onCostChange();
            }
        });

        gv.setAdapter(presentAdapter);

        return view;
    }

    /**
     * 计算并显示当前的总花费
     */
    private long onCostChange() {
        // Example: price 20 and count 50 give 1000; with a balance of 800 the recharge hint shows.
        // With no account the hint always stays hidden.
        long cost = getTotalCost();
        mCost_TV.setText(cost + "");
        if (WoHaiApplication.getAccountInfo() != null && cost > WoHaiApplication.getAccountInfo().getHaiCoin()) {
            mRechargeToast_TV.setVisibility(View.VISIBLE);
        } else {
            mRechargeToast_TV.setVisibility(View.GONE);
        }
        return cost;
    }

    private long getTotalCost() {
        long cost = 0;
        // Cost stays 0 until both a gift and a non-zero count exist; the price is converted with
        // Long.valueOf before multiplying.
        if (PresentAdapter.getCheckedPresent() != null && mTotalPresentCount != 0) {
            cost = mTotalPresentCount * Long.valueOf(PresentAdapter.getCheckedPresent().getPrice());
        }
        return cost;
    }

    /**
     * 设置我的嗨币布局的内容
     */
    private void setMoneyCount() {
        // The balance text is left unchanged when no account is logged in.
        if (WoHaiApplication.getAccountInfo() != null) {
            mMyMoney_TV.setText("" + WoHaiApplication.getAccountInfo().getHaiCoin());
        }
    }

    /**
     * 礼物数量选择，最多只能选择一个
     *
     * @param checkableLinearLayout
     * @param isChecked
     */
    @Override
    public void onCheckedChanged(CheckableLinearLayout checkableLinearLayout, boolean isChecked) {
        // Only one preset may be checked: the previous one is unchecked first. Unchecking the
        // current preset resets the count to 0 and empties the field. Any other preset becomes
        // current and its number is written to the field, which fires the watcher so the label,
        // the cost and the menu update; choosing 99 after 50 unchecks 50 and sets the count to 99.
        mPresentCountInput_ET.clearFocus();
        if (mCurChoiceView != null) {
            mCurChoiceView.setChecked(false);
        }
        if (!isChecked && mCurChoiceView == checkableLinearLayout) {
            mTotalPresentCount = 0L;
            mCurChoiceView = null;
            mPresentCountInput_ET.setText("");
            return;
        }
        mCurChoiceView = checkableLinearLayout;
        mTotalPresentCount = mCurChoiceView.getCount();
        mPresentCountInput_ET.setText(mTotalPresentCount + "");
    }

    @Override
    public void onClick(View v) {
        // Routes taps on the recharge button, the two count views, the give button and the wealth
        // box; other ids are ignored.
        switch (v.getId()) {
            case R.id.present_layout_recharge_btn:
                onRechargeClick();
                break;
            case R.id.present_layout_input_count:
            case R.id.present_layout_choice_count:
                clickPresentCount();
                break;
            case R.id.present_layout_give:
                onPresentGiveClick();
                break;
            case R.id.present_layout_wealth_iv:
                presentCallback.wealfareBoxClick(mWealthBox_IV);
                break;
        }
    }

    /**
     * Toggles the preset menu; bringToFront makes the shown menu draw above its sibling views.
     */
    private void clickPresentCount() {
        if (mCountMenu.getVisibility() != View.VISIBLE) {
            mCountMenu.setVisibility(View.VISIBLE);
            mCountMenu.bringToFront();
        } else {
            mCountMenu.setVisibility(View.GONE);
        }
    }

    public void onRechargeClick() {
        Intent intent = new Intent(mContext, RechargeActivity.class);
        // The anchor id is passed to the recharge screen as "aid".
        intent.putExtra("aid", mAnchorId);
        mContext.startActivity(intent);
    }

    /**
     * 礼物赠送
     */
    private void onPresentGiveClick() {
        //通知回调，点击了赠送
        presentCallback.presentGiveClick();

        if (needLogin) {
            return;
        }

        if (mTotalPresentCount == 0) {
            return;
        }

        final Present present = PresentAdapter.getCheckedPresent();
        // The gift and the count are captured in finals so the response handler works on the
        // values from the time of the tap.
        final long count = mTotalPresentCount;
        if (present == null) {
            return;
        }

        final long id = present.getGid();
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("giftCount", count + "");
        requestParams.addBodyParameter("operation", "1");

        // The path joins anchor id, user uid and gift gid, so a logged-in account is required at
        // this point.
        String url = Constants.PRESENT_GIVE + mAnchorId + "/user/" + WoHaiApplication.getAccountInfo().getUid() + "/gift/" + id;
        HttpHandler httpHandler = EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.POST, url, requestParams, new BaseHttpCallBack() {
            @Override
            public void onServiceSuccess(String result) {
                //数据解析
                if (mGson == null) {
                    mGson = new Gson();
                }
                AfterGivePresent afterGivePresent = mGson.fromJson(result, AfterGivePresent.class);
                //更新数据
                afterGivePresent.getUser().getUserAssetses();
                // The server's reply sets the new coin balance both in the account info and in the
                // balance label.
                WoHaiApplication.getAccountInfo().setHaiCoin(afterGivePresent.getUser().getUserAssetses().getHaicoin());
                mMyMoney_TV.setText(WoHaiApplication.getAccountInfo().getHaiCoin() + "");
                try {
                    // Only the first inventory entry of the reply is compared with the given gift;
                    // when its count differs, the stored row with that entry's gid and the
                    // in-memory gift both take the new count and all pages are redrawn.
                    GoodsInventories goodsInventories = afterGivePresent.getUser().getGoodsInventories().get(0);
                    if (present.getCount() != goodsInventories.getCount()) {
                        Present sendPresent = mDbUtils.findById(Present.class, goodsInventories.getGid());
                        sendPresent.setCount(goodsInventories.getCount());
                        mDbUtils.saveOrUpdate(sendPresent);
                        present.setCount(sendPresent.getCount());
                        for (int i = 0; i < mPresentAdapters.size(); i++) {
                            mPresentAdapters.get(i).notifyDataSetChanged();
                        }
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceFailure(int statusCode, String msg) {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "give gift fail " + msg);
            }

            @Override
            public Context getContext() {
                return mContext;
            }
        });
        // The give handler goes to the callback, not into mHandlerList.
        presentCallback.getHttpHandler(httpHandler);
    }

    public void setPresentCallback(PresentCallback presentCallback) {
        this.presentCallback = presentCallback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }


    /**
     * Hooks for the host: getHttpHandler receives each give request's handler, presentGiveClick
     * fires on every give tap, getPrivateTopic receives the subscribed topic or null, and
     * wealfareBoxClick receives the tapped wealth-box image.
     */
    public interface PresentCallback {
        void getHttpHandler(HttpHandler httpHandler);

        void presentGiveClick();

        void getPrivateTopic(String topic);

        void wealfareBoxClick(ImageView img);
    }
}
