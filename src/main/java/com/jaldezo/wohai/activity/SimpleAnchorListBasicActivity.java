/*
 * Shows a paged, pull-to-refresh list of anchors whose rows can be swiped to reveal a delete
 * action, while subclasses supply the title and the request URL for each page. onCreate builds the
 * title bar, then the list view and its listeners, then the adapter, and finally requests the
 * first page. askDataFromService fetches page mCurPage and either replaces the adapter's list
 * (refresh) or appends to it (load more). mDatas is set from the adapter's list after every load
 * or delete, so item clicks and rows read the same data. A swipe delete removes the row locally
 * before asking the server to drop the subscription.
 */
package com.jaldezo.wohai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.room.RoomActivity;
import com.jaldezo.wohai.adapter.CustomRomAdapter;
import com.jaldezo.wohai.base.BaseActivity;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.model.HaveListDataModel;
import com.jaldezo.wohai.model.PageDataList;
import com.jaldezo.wohai.model.SimpleAnchor;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.DialogUtil;
import com.jaldezo.wohai.utils.ImageUtils;
import com.jaldezo.wohai.utils.LevelMatcher;
import com.jaldezo.wohai.utils.PublicUtils;
import com.jaldezo.wohai.utils.TitleBarUtil;
import com.jaldezo.wohai.widget.XListView;
import com.jaldezo.wohai.widget.swipe.SwipeMenu;
import com.jaldezo.wohai.widget.swipe.SwipeMenuCreator;
import com.jaldezo.wohai.widget.swipe.SwipeMenuItem;
import com.jaldezo.wohai.widget.swipe.XSwipeMenuListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 简单的主播列表基类Activity，包括用<code>CustomRomAdapter</code>实现一个
 * <code>XSwipeMenuListView</code>及对该侧滑列表刷新、加载、侧滑等操作的实现。
 * 子类必须重写方法<code>setTitle(TitleBarUtil title)</code>和
 * <code>getUrl(int curPage, int countInOnePage)</code>。
 */
public abstract class SimpleAnchorListBasicActivity<T> extends BaseActivity
        implements XListView.IXListViewListener {

    /**
     * 标题栏
     */
    private TitleBarUtil mTitleBarUtil;

    /**
     * 侧滑列表
     */
    private XSwipeMenuListView mSwipeXListView;

    /**
     * 详细数据，只保存页索引和每页的数据，所有总页数，是否首页，是否末页需法人算
     */
    private PageDataList<SimpleAnchor> mDatas;

    /**
     * 当前页
     */
    private int mCurPage;

    /**
     * 每页的数据量，不可为0
     */
    private int mCountInOnePage = 20;

    /**
     * Loads row avatars asynchronously; it is created in initMember, so it is null before that
     * runs.
     */
    private BitmapUtils mBitmapUtils;

    /**
     * Holds the list actually shown; mDatas is synced from its getDatas after each load or delete.
     */
    private CustomRomAdapter<SimpleAnchor> mAdapter;

    /**
     * Order matters: initTitle calls the subclass setTitle, and the first request must come after
     * initMember because its success callback uses mAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscriber_activity);

        initTitle();
        initSwipe();
        initMember();

        askDataFromService(true);
    }

    /**
     * Resets paging to page 0 and builds the adapter over mDatas's initial list. The adapter is
     * not attached to the list view here; that happens only after the first successful refresh.
     */
    private void initMember() {
        mCurPage = 0;
        mBitmapUtils = new BitmapUtils(this);

        mDatas = new PageDataList<SimpleAnchor>();

        // The row callback receives the adapter's current list, so rows index whatever list the
        // last setDatas or addDatas left.
        mAdapter = new CustomRomAdapter<SimpleAnchor>(mDatas.getData(),
                new CustomRomAdapter.ICustomRom<SimpleAnchor>() {

                    @Override
                    public View getView(int position, View convertView,
                            ViewGroup parent, List<SimpleAnchor> datas) {

                        ViewHolder viewHolder;

                        // Only a new row inflates the layout and looks up its four child views; a
                        // recycled row reuses the ViewHolder stored in its tag.
                        if (convertView == null) {
                            convertView = getLayoutInflater().inflate(
                                    R.layout.subscriber_item, null);

                            ImageView avatar = (ImageView) convertView
                                    .findViewById(R.id.subscriber_item_avatar);
                            TextView level = (TextView) convertView
                                    .findViewById(R.id.subscriber_item_level);
                            TextView nick = (TextView) convertView
                                    .findViewById(R.id.subscriber_item_nick);
                            TextView state = (TextView) convertView
                                    .findViewById(R.id.subscriber_item_state);

                            viewHolder = new ViewHolder(avatar, level, nick,
                                    state);
                            convertView.setTag(viewHolder);
                        } else {
                            viewHolder = (ViewHolder) convertView.getTag();
                        }

                        SimpleAnchor simpleAnchor = datas.get(position);

                        // The avatar loads asynchronously and is replaced by a rounded copy when
                        // loading completes; a failed load leaves the image view as it was.
                        mBitmapUtils.display(viewHolder.avatar,
                                simpleAnchor.getPhoto(),
                                new BitmapLoadCallBack<ImageView>() {

                                    @Override
                                    public void onLoadCompleted(
                                            ImageView container, String uri,
                                            Bitmap bitmap,
                                            BitmapDisplayConfig config,
                                            BitmapLoadFrom from) {
                                        container.setImageBitmap(ImageUtils
                                                .getRoundBitmap(bitmap));
                                    }

                                    @Override
                                    public void onLoadFailed(
                                            ImageView container, String url,
                                            Drawable drawable) {

                                    }
                                });

                        // The level badge is a background resource chosen from the anchor's level.
                        viewHolder.level
                                .setBackgroundResource(LevelMatcher
                                        .getAnchorLeaveImageResId(simpleAnchor
                                                .getLevel()));
                        viewHolder.nick.setText(simpleAnchor.getNickname());

                        // Status 1 shows the state label and 2 hides it; any other value keeps
                        // whatever visibility the recycled row already had.
                        switch (simpleAnchor.getStatus()) {
                        case 1:
                            viewHolder.state.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            viewHolder.state.setVisibility(View.GONE);
                            break;
                        }

                        return convertView;
                    }

                    class ViewHolder {
                        ImageView avatar;
                        TextView level;
                        TextView nick;
                        TextView state;

                        public ViewHolder(ImageView avatar, TextView level,
                                TextView nick, TextView state) {
                            this.avatar = avatar;
                            this.level = level;
                            this.nick = nick;
                            this.state = state;
                        }
                    }

                });
    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        mTitleBarUtil = new TitleBarUtil(this);
        mTitleBarUtil.mLeft_BTN.setImageResource(R.drawable.back_btn);
        mTitleBarUtil.mRight_BTN.setVisibility(View.GONE);
        // Subclasses set the title text here, after the back icon and the hidden right button are
        // in place.
        setTitle(mTitleBarUtil);
    }

    /**
     * 初始化侧滑列表
     */
    private void initSwipe() {

        mSwipeXListView = (XSwipeMenuListView) findViewById(R.id.subscriber_activity_lv);

        // Both pulls start enabled; load-more is then switched on or off by each response's
        // last-page flag.
        mSwipeXListView.setPullRefreshEnable(true);
        mSwipeXListView.setPullLoadEnable(true);
        mSwipeXListView.setXListViewListener(this);

        // Each row gets one red delete item, 100dp wide, so menu index 0 is its only action.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(255, 64, 64)));
                deleteItem.setWidth(PublicUtils.Dp2Px(
                        SimpleAnchorListBasicActivity.this, 100.0F));
                deleteItem.setTitle(getString(R.string.delete));
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(20);
                menu.addMenuItem(deleteItem);
            }
        };

        mSwipeXListView.setMenuCreator(creator);

        mSwipeXListView
                .setOnMenuItemClickListener(new XSwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, SwipeMenu menu,
                            int index) {
                        switch (index) {
                        case 0:
                            // The anchor id is read before the row is removed, because removal
                            // shifts later rows and the position would then point at the next
                            // anchor.
                            long id = mAdapter.getDatas().get(position)
                                    .getAnchorId();

                            mAdapter.removeData(position);
                            // mDatas is set from the adapter again so item-click lookups match the
                            // shortened list.
                            mDatas.setData(mAdapter.getDatas());
                            mAdapter.notifyDataSetChanged();

                            deleteFavor(id);
                            break;
                        default:
                            break;
                        }
                    }
                });

        mSwipeXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Toast.makeText(SimpleAnchorListBasicActivity.this,
                        "正在为准备进入房间。", Toast.LENGTH_SHORT).show();
                // Stores the click time in a shared static field before the room screen opens.
                WoHaiApplication.time = System.currentTimeMillis();

                Intent intent = new Intent(SimpleAnchorListBasicActivity.this,
                        RoomActivity.class);

                // The click position is reduced by one before indexing, so a click at position 1
                // opens the first anchor in mDatas.
                SimpleAnchor simpleAnchor = mDatas.getData().get(position - 1);

                // The room screen receives the anchor's nickname, id and status as extras under
                // these keys.
                intent.putExtra("nick", simpleAnchor.getNickname());
                intent.putExtra("aid", simpleAnchor.getAnchorId());
                intent.putExtra("state", simpleAnchor.getStatus());

                // 进入房间的时间戳
                RoomActivity.time = System.currentTimeMillis();
                startActivityForResult(intent, 1);
            }

        });

    }

    /**
     * Requests page mCurPage with mCountInOnePage items; isRefresh decides whether the reply
     * replaces the list and reattaches the adapter, or is appended. A progress dialog is shown
     * first and dismissed in both callbacks.
     */
    private void askDataFromService(final boolean isRefresh) {
        DialogUtil.showProgressDiaLog(this);

        String url = getUrl(mCurPage, mCountInOnePage);

        EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET, url, null,
                new BaseHttpCallBack() {

                    @Override
                    public void onServiceSuccess(String result) {
                        // 服务器可能直接返回数组，统一包装成带content的对象
                        if (!result.startsWith("{\"content\":[")) {
                            // For example a bare array [a,b] becomes {"content":[a,b]}, so one
                            // model type parses both reply shapes.
                            result = "{\"content\":" + result + "}";
                        }

                        Gson gson = new Gson();
                        HaveListDataModel<SimpleAnchor> datas = new HaveListDataModel<SimpleAnchor>();
                        Type type = new TypeToken<HaveListDataModel<SimpleAnchor>>() {
                        }.getType();
                        datas = gson.fromJson(result, type);

                        // A refresh replaces the whole list and sets the adapter on the view
                        // again; load more only appends the new page.
                        if (isRefresh) {
                            mAdapter.setDatas(datas.getData());
                            mSwipeXListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.addDatas(datas.getData());
                        }

                        mDatas.setData(mAdapter.getDatas());

                        mAdapter.notifyDataSetChanged();

                        // On the last page load-more is disabled and the footer hidden, so
                        // onLoadMore stops firing; otherwise both are turned back on, which also
                        // restores them after a later refresh.
                        if (datas.isLast()) {
                            mSwipeXListView.setPullLoadEnable(false);
                            mSwipeXListView.getFooterView().setVisibility(
                                    View.GONE);
                        } else {
                            mSwipeXListView.setPullLoadEnable(true);
                            mSwipeXListView.getFooterView().setVisibility(
                                    View.VISIBLE);
                        }

                        // Both indicators are stopped whichever pull started the request.
                        mSwipeXListView.stopLoadMore();
                        mSwipeXListView.stopRefresh();
                        // The page counter advances only on success: after page 0 loads it becomes
                        // 1, so the next load-more asks for page 1, while a failed request leaves
                        // it to retry the same page.
                        mCurPage++;
                        DialogUtil.dismissProgressDialog();
                    }

                    @Override
                    public void onServiceFailure(int statusCode, String msg) {
                        // On failure the list and page counter stay as they were; only the pull
                        // indicators stop and the error is shown.
                        mSwipeXListView.stopLoadMore();
                        mSwipeXListView.stopRefresh();
                        DialogUtil.showErrorToast(
                                SimpleAnchorListBasicActivity.this, statusCode,
                                msg);
                        DialogUtil.dismissProgressDialog();
                    }

                    @Override
                    public Context getContext() {
                        return SimpleAnchorListBasicActivity.this;
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Resetting to page 0 makes the reply replace the whole list rather than append to it.
        mCurPage = 0;
        askDataFromService(true);
    }

    @Override
    public void onLoadMore() {
        // Asks for page mCurPage, which the previous successful load has already advanced.
        askDataFromService(false);
    }

    /**
     * 取消订阅
     * 
     * @param aid
     */
    private void deleteFavor(long aid) {
        // Built from the base URL, the signed-in user's uid and the anchor id; for example uid 7
        // and anchor 42 give .../user/7/favors/42.
        String deleteUrl = Constants.getBaseUrl(false) + "/user/"
                + WoHaiApplication.getAccountInfo().getUid() + "/favors/"
                + aid;

        // The row is already gone locally; this request only informs the server, and its outcome
        // is reported by toast without changing the list.
        EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.DELETE, deleteUrl, null,
                new BaseHttpCallBack() {

                    @Override
                    public void onServiceSuccess(String result) {

                        String toast = getString(R.string.un_subscribe_success);
                        Toast.makeText(SimpleAnchorListBasicActivity.this,
                                toast, Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onServiceFailure(int statusCode, String msg) {
                        switch (statusCode) {
                        // Status 405 gets its own message string; every other failure goes to the
                        // shared error toast.
                        case 405:
                            Toast.makeText(
                                    SimpleAnchorListBasicActivity.this,
                                    getString(R.string.had_subscribered),
                                    Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            DialogUtil.showErrorToast(
                                    SimpleAnchorListBasicActivity.this,
                                    statusCode, msg);
                            break;
                        }
                    }

                    @Override
                    public Context getContext() {
                        return SimpleAnchorListBasicActivity.this;
                    }
                });
    }

    /**
     * 设置标题
     * 
     * @param title
     */
    protected abstract void setTitle(TitleBarUtil title);

    /**
     * 取得url
     * 
     * @param curPage
     *            当前页
     * @param countInOnePage
     *            每页的数据量
     * 
     * @return 请求的url
     */
    protected abstract String getUrl(int curPage, int countInOnePage);

}
