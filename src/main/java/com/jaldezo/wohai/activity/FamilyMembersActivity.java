package com.jaldezo.wohai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.base.BaseActivity;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.fragment.family.AllMemberListFragment;
import com.jaldezo.wohai.fragment.family.AnchorListFragment;
import com.jaldezo.wohai.fragment.family.Applyer;
import com.jaldezo.wohai.fragment.family.FamilyMembers;
import com.jaldezo.wohai.fragment.family.OnRefreshCompleteCall;
import com.jaldezo.wohai.fragment.family.UserListFragment;
import com.jaldezo.wohai.model.FamilyInfo;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.PublicUtils;
import com.jaldezo.wohai.utils.TitleBarUtil;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;

/**
 * Shows a family's members in anchor and member tabs, or the full list with an apply button when
 * opened from search; admins get the apply-list button.
 */
public class FamilyMembersActivity extends BaseActivity implements View.OnClickListener, OnRefreshCompleteCall {
    // 跳转 Intent 的 key。
    public static final String INTENT_KEY_FAMILY_NAME = "family_name";
    public static final String INTENT_KEY_FAMILY_ID = "family_id";
    public static final String INTENT_KEY_FAMILY_FROM_SEARCH = "family_search";
    public static final String INTENT_KEY_FAMILY_FROM_CREATE = "family_create";
    private Fragment[] mFragments = new Fragment[3];    // Fragment 集合。
    @ViewInject(R.id.family_tab_root_view)
    private LinearLayout mTabView;
    @ViewInject(R.id.title_bar_root_view)
    private View mTitleBarGroup;    // 标题栏根布局。
    @ViewInject(R.id.left_tab_group)
    private LinearLayout mAnchorTabLayout;  // 主播 tab。
    @ViewInject(R.id.left_num_tv)
    private TextView mAnchorNumTv;  // 主播数字 TextView。
    @ViewInject(R.id.right_tab_group)
    private LinearLayout mUserTabLayout;    // 队员 tab。
    @ViewInject(R.id.right_num_tv)
    private TextView mUserNumTv;    // 队员数字 TextView。
    @ViewInject(R.id.fragment_family_content)
    private RelativeLayout mContent;
    private TitleBarUtil mTitleBarUtil; // TitleBar 工具类。
    /**
     * mFamilyId is -1 when the intent carries no id.
     */
    private long mFamilyId, uId;
    private String mFamilyName_S;
    private AnchorListFragment anchorListFragment;
    private UserListFragment userListFragment;
    private AllMemberListFragment allMemberFragment;
    private int mCurrentTabIndex;   // 当前 index。
    private boolean isFromSearch, isFromCreate;
    private View mCreateToast_V;
    private Handler mHandler;
    /**
     * Role values 1 and 2 count as administrator; any other value does not.
     */
    private int role;   //角色  1-2 管理
    private boolean isAdministrator = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_members);
        // Without a logged-in account the screen closes at once and none of the fields below are
        // set.
        if (WoHaiApplication.getAccountInfo() == null) {
            finish();
        } else {
            uId = WoHaiApplication.getAccountInfo().getUid();
            mFamilyName_S = getIntent().getStringExtra(INTENT_KEY_FAMILY_NAME);
            mFamilyId = getIntent().getLongExtra(INTENT_KEY_FAMILY_ID, -1);
            mHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Hides the "family created" banner; the only message posted is the delayed
                    // one below.
                    mCreateToast_V.setVisibility(View.GONE);
                    return false;
                }
            });
            isFromSearch = getIntent().getBooleanExtra(INTENT_KEY_FAMILY_FROM_SEARCH, false);
            isFromCreate = getIntent().getBooleanExtra(INTENT_KEY_FAMILY_FROM_CREATE, false);
            if (isFromCreate) {
                mCreateToast_V = findViewById(R.id.activity_family_members_create_toast);
                mCreateToast_V.setVisibility(View.VISIBLE);
                TextView familyName = (TextView) findViewById(R.id.activity_family_members_create_family_name);
                familyName.setText(mFamilyName_S);
                // The creation banner stays for 2000 ms, then the handler hides it.
                mHandler.sendEmptyMessageDelayed(0, 2000);
            }
            // The role arrives later, so the title bar is drawn once now and drawn again when the
            // info request succeeds.
            requestFamilyiInfo();
            initTitleBar();
            if (isFromSearch) {
                // Index 2 is the all-members list, used only from search, where the tab row is
                // hidden.
                setChioceItem(2);
            } else {
                setChioceItem(0);
            }
            mAnchorTabLayout.setOnClickListener(this);
            mUserTabLayout.setOnClickListener(this);
        }
    }

    /**
     * 获取家族信息并判断当前用户是否为管理员
     */
    private void requestFamilyiInfo() {
        final String url = String.format(Constants.USER_FAMILY_INFO, uId);
        EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET, url, null, new BaseHttpCallBack() {
            @Override
            public void onServiceSuccess(String result) throws JSONException {
                FamilyInfo familyInfo = PublicUtils.getGson().fromJson(result, FamilyInfo.class);
                role = familyInfo.getRole();
                // This runs after setChioceItem, so the first fragment's arguments already hold
                // role 0; only later-created fragments get the fetched role.
                if (role == 1 || role == 2) {
                    isAdministrator = true;
                } else {
                    isAdministrator = false;
                }
                // Rebuilt so the admin button appears once the role is known; if the request fails
                // it never appears.
                initTitleBar();
            }

            @Override
            public void onServiceFailure(int code, String message) {

            }

            @Override
            public Context getContext() {
                return FamilyMembersActivity.this;
            }
        });
    }

    @Override
    protected void onStop() {
        if (mCreateToast_V != null) {
            // Stopping drops the pending hide and hides the banner now, so no message reaches a
            // stopped screen.
            mHandler.removeMessages(0);
            mCreateToast_V.setVisibility(View.GONE);
        }
        super.onStop();
    }

    /**
     * 设置当前 Item
     *
     * @param currentItem
     */
    public void setChioceItem(int currentItem) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every existing fragment is hidden first so only the chosen one is shown after the
        // commit.
        hideFragments(transaction);
        mCurrentTabIndex = currentItem;
        switch (currentItem) {
            case 0:
                mAnchorTabLayout.setBackgroundColor(Color.LTGRAY);
                mUserTabLayout.setBackgroundColor(Color.WHITE);
                if (anchorListFragment == null) {
                    // 主播成员 Fragment 未实例化时创建。
                    anchorListFragment = new AnchorListFragment();
                    transaction.add(R.id.fragment_family_content, anchorListFragment);
                    anchorListFragment.setRefreshCompleteCall(this);
                    Bundle bundle = new Bundle();
                    bundle.putInt("role", role);
                    bundle.putString("familyName", mFamilyName_S);
                    bundle.putLong("familyId", mFamilyId);
                    anchorListFragment.setArguments(bundle);
                    mFragments[currentItem] = anchorListFragment;
                } else {
                    // 否则直接显示。
                    transaction.show(anchorListFragment);
                }
                break;
            case 1:
                mAnchorTabLayout.setBackgroundColor(Color.WHITE);
                mUserTabLayout.setBackgroundColor(Color.LTGRAY);
                if (userListFragment == null) {
                    // 队员成员 Fragment 未实例化时创建。
                    userListFragment = new UserListFragment();
                    transaction.add(R.id.fragment_family_content, userListFragment);
                    userListFragment.setRefreshCompleteCall(this);
                    Bundle bundle = new Bundle();
                    bundle.putInt("role", role);
                    bundle.putString("familyName", mFamilyName_S);
                    bundle.putLong("familyId", mFamilyId);
                    userListFragment.setArguments(bundle);
                    mFragments[currentItem] = userListFragment;
                } else {
                    // 否则直接显示。
                    transaction.show(userListFragment);
                }
                break;
            case 2:
                if (allMemberFragment == null) {
                    // 全体成员 Fragment 未实例化时创建。
                    allMemberFragment = new AllMemberListFragment();
                    transaction.add(R.id.fragment_family_content, allMemberFragment);
                    allMemberFragment.setRefreshCompleteCall(this);
                    Bundle bundle = new Bundle();
                    bundle.putInt("role", role);
                    bundle.putString("familyName", mFamilyName_S);
                    bundle.putLong("familyId", mFamilyId);
                    allMemberFragment.setArguments(bundle);
                    mFragments[currentItem] = allMemberFragment;
                } else {
                    // 否则直接显示。
                    transaction.show(allMemberFragment);
                }
                break;
        }
        // Allows the commit after state is saved; the tab choice may be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 隐藏所有 Fragment。
     *
     * @param transaction
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (anchorListFragment != null)
            transaction.hide(anchorListFragment);
        if (userListFragment != null)
            transaction.hide(userListFragment);
        if (allMemberFragment != null)
            transaction.hide(allMemberFragment);
    }

    /**
     * 初始化 TitleBar。
     */
    private void initTitleBar() {
        // A new TitleBarUtil is made on each call and the listeners are set again, so calling this
        // twice is fine.
        mTitleBarUtil = new TitleBarUtil(mTitleBarGroup, this);
        mTitleBarUtil.mTitle.setText(mFamilyName_S);
        mTitleBarUtil.mLeft_BTN.setImageResource(R.drawable.back_btn);
        mTitleBarUtil.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                FamilyMembersActivity.this.finish();
            }
        });
        if (isFromSearch) {
            mTabView.setVisibility(View.GONE);
            mTitleBarUtil.mRight_BTN.setVisibility(View.GONE);
            mTitleBarUtil.getmRightDot_IV().setVisibility(View.GONE);
            mTitleBarUtil.mRight_TV.setVisibility(View.VISIBLE);
            mTitleBarUtil.mRight_TV.setText(getResources().getString(R.string.apply_to_join));
            mTitleBarUtil.mRight_TV.setBackground(getResources().getDrawable(R.drawable.box_white_corner));
            mTitleBarUtil.mRight_TV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    apply();
                }
            });
        } else {
            mTitleBarUtil.mRight_TV.setVisibility(View.GONE);
            mTabView.setVisibility(View.VISIBLE);
            // Non-admins get no right button here; nothing in this method hides it, so it keeps
            // its layout visibility.
            if (isAdministrator) {
                mTitleBarUtil.mRight_BTN.setVisibility(View.VISIBLE);
                mTitleBarUtil.mRight_BTN.setImageResource(R.drawable.notification);
                mTitleBarUtil.getmRightDot_IV().setVisibility(View.VISIBLE);
                mTitleBarUtil.mRight_BTN.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTrace.onClickEvent(v);
                        startActivity(new Intent(FamilyMembersActivity.this, ApplyListActivity.class));
                    }
                });
            }
        }
    }

    /**
     * 申请加入
     */
    private void apply() {
        // The request body is the apply string with the user uid and family id from the intent.
        Applyer appler = new Applyer();
        appler.setContent(getResources().getString(R.string.apply_to_join));
        appler.setUid(uId);
        appler.setFamilyId(mFamilyId);
        try {
            EliyetNetXUtil.getInstance().sendJson(HttpRequest.HttpMethod.POST, Constants.FAMILY_APPLY, appler, new BaseHttpCallBack() {
                @Override
                public void onServiceSuccess(String result) throws JSONException {
                    Toast.makeText(FamilyMembersActivity.this, "申请成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onServiceFailure(int code, String message) {
                    Toast.makeText(FamilyMembersActivity.this, "申请失败" + message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public Context getContext() {
                    return null;
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        switch (v.getId()) {
            case R.id.left_tab_group:
                setChioceItem(0);
                break;
            case R.id.right_tab_group:
                setChioceItem(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefreshFinish(List<FamilyMembers.Members> members) {
        setDataSize(members.size());
    }

    @Override
    public void onDeleteFinish(int size) {
        setDataSize(size);
    }

    /**
     * 更新tab数据量
     *
     * @param size
     */
    private void setDataSize(int size) {
        // A size of zero or less clears the count instead of showing "0".
        if (size <= 0) {
            // Only the anchor tab updates the left counter; index 1 and the all-members list both
            // write the right counter.
            if (mCurrentTabIndex == 0 && mFragments[mCurrentTabIndex] == anchorListFragment) {
                mAnchorNumTv.setText("");
            } else {
                mUserNumTv.setText("");
            }
        } else {
            if (mCurrentTabIndex == 0 && mFragments[mCurrentTabIndex] == anchorListFragment) {
                mAnchorNumTv.setText("" + size);
            } else {
                mUserNumTv.setText("" + size);
            }
        }
    }
}
