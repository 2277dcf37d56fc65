/*
 * Searches anchors by nickname and shows pages of results in a list; tapping a result opens a
 * room. init wires the search field, the adapter and the click handler. askDataFromNet then builds
 * a GET URL from the field text, or from the remembered mKeywords when loading more, plus the page
 * counter. It parses the reply into SimpleAnchor items and either replaces or appends the adapter
 * data. mCurPageCount is shared state: a new search or refresh resets it to 0, and each successful
 * reply advances it, so load-more asks for the next page. Both the adapter's getView and the reply
 * handler switch whether the list offers load-more.
 */
package com.jaldezo.wohai.activity.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.room.RoomActivity;
import com.jaldezo.wohai.adapter.CustomRomAdapter;
import com.jaldezo.wohai.base.BaseActivity;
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
import com.jaldezo.wohai.widget.XListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Type;
import java.util.List;

/***
 * 主播搜索页面
 */
public class SearchActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Zero-based page number sent as the page parameter. It is reset to 0 before each new search
     * and incremented only after a successful reply, so a failed load-more asks for the same page
     * again.
     */
    private int mCurPageCount;
    private CustomRomAdapter<SimpleAnchor> mAdapter;
    /**
     * Mirrors the adapter's list after each reply; its size decides whether the no-result text is
     * shown.
     */
    private PageDataList mDatas;
    @ViewInject(R.id.search_bar_putin)
    private EditText mSearchText_ET;
    /**
     * Keywords of the last request sent. Load-more reuses them because the input field is emptied
     * once a request goes out.
     */
    private String mKeywords = "";
    @ViewInject(R.id.search_list_activity_lv)
    private XListView mListView;
    @ViewInject(R.id.search_list_activity_no_result)
    private TextView mNoResult_TV;
    /**
     * Page size sent as the size parameter of every request.
     */
    private int mSizeOfOnePage = 16;
    private LatLng mStartLocation;
    @ViewInject(R.id.search_list_activity_default)
    private View mDefault_LL;
    private InputMethodManager mInputMethodManager;
    private BitmapUtils mBitmapUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, which works on its views.
        setContentView(R.layout.search_list_activity);
        init();
    }

    private void init() {
        // 设置editText获取焦点
        mSearchText_ET.requestFocus();
        // 获取sp
        SharedPreferences sp = getSharedPreferences("location", MODE_PRIVATE);
        // 初始化当前定位
        String latitude = sp.getString("latitude", "0");
        String longitude = sp.getString("longitude", "0");
        // Stored coordinates are strings defaulting to "0", so with nothing saved the location
        // becomes 0,0. A stored value that is not a number makes Double.valueOf throw.
        mStartLocation = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
        // softInput
        mInputMethodManager =
            (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Pull-to-refresh and load-more start off; a successful reply or getView turns load-more
        // on when more rows can follow.
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnable(false);
        mBitmapUtils = new BitmapUtils(SearchActivity.this);
        // 搜索事件监听
        mSearchText_ET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action starts a new search from page 0; other actions
                // return false so the field's default handling still runs.
                boolean handled = false;
                switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:
                    handled = true;
                    mCurPageCount = 0;
                    askDataFromNet(true);
                    break;
                }
                return handled;
            }

        });
        // The adapter starts with mDatas' list; each reply later replaces or extends the adapter's
        // list and copies it back into mDatas.
        mDatas = new PageDataList<SimpleAnchor>();
        mAdapter =
            new CustomRomAdapter<SimpleAnchor>(mDatas.getData(),
                new CustomRomAdapter.ICustomRom<SimpleAnchor>() {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent,
                        List<SimpleAnchor> datas) {
                        // Rows are recycled: a new row finds its child views once and keeps them
                        // in a ViewHolder tag, and a reused row reads them back from the tag.
                        ViewHolder viewHolder;
                        if (convertView == null) {
                            convertView =
                                getLayoutInflater().inflate(R.layout.search_result_item, null);
                            ImageView avatar =
                                (ImageView) convertView.findViewById(R.id.search_result_item_avatar);
                            TextView nick =
                                (TextView) convertView.findViewById(R.id.search_result_item_nick);
                            TextView state =
                                (TextView) convertView.findViewById(R.id.search_result_item_state);
                            ImageView level  =
                                (ImageView) convertView.findViewById(R.id.search_result_item_leave);
                            viewHolder = new ViewHolder(avatar, nick, state, level);
                            convertView.setTag(viewHolder);
                        } else {
                            viewHolder = (ViewHolder) convertView.getTag();
                        }
                        SimpleAnchor simpleAnchor = mAdapter.getDatas().get(position);
                        viewHolder.position = position;
                        final ImageView avatar = viewHolder.avatar;
                        // The avatar is loaded by URL and, once loaded, replaced with a rounded
                        // copy; on failure the view is left as it was.
                        mBitmapUtils.display(viewHolder.avatar, simpleAnchor.getPhoto(),
                            new BitmapLoadCallBack<ImageView>() {

                                @Override
                                public void onLoadCompleted(ImageView container, String uri,
                                    Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                                    avatar.setImageBitmap(ImageUtils.getRoundBitmap(bitmap));
                                }

                                @Override
                                public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                                }
                            });
                        viewHolder.nick.setText(simpleAnchor.getNickname());
                        viewHolder.level.setImageResource(LevelMatcher.getAnchorLeaveImageResId(simpleAnchor.getLevel()));
                        // Status 1 shows the in-live text; 0 and any other value show the
                        // out-of-live text.
                        switch (simpleAnchor.getStatus()) {
                        case 1:
                            viewHolder.state.setText(R.string.in_live);
                            break;
                        case 0:
                        default:
                            viewHolder.state.setText(R.string.out_of_live);
                            break;
                        }

                        int[] location = new int[2];
                        mListView.getFooterView().getLocationOnScreen(location);
                        // Load-more is offered only while the footer sits inside the list. A
                        // footer Y at or beyond the list height, or exactly 0, turns it off. For a
                        // list 800 high, a footer at Y 500 enables it and one at Y 800 disables
                        // it.
                        if (mListView.getFooterView().getY() >= mListView.getHeight()
                            || mListView.getFooterView().getY() == 0) {
                            mListView.setPullLoadEnable(false);
                        } else {
                            mListView.setPullLoadEnable(true);
                        }
                        return convertView;
                    }
                });
        mCurPageCount = 0;
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchActivity.this, RoomActivity.class);
                // The clicked position counts header rows, so they are subtracted to index the
                // data; with one header, position 3 maps to item 2.
                SimpleAnchor simpleAnchor =
                    mAdapter.getDatas().get(position - mListView.getHeaderViewsCount());
                intent.putExtra("nick", simpleAnchor.getNickname());
                intent.putExtra("aid", simpleAnchor.getAnchorId());
                intent.putExtra("state", simpleAnchor.getStatus());
                intent.putExtra("cheat", simpleAnchor.isCheating());
                // The current time is stored in RoomActivity's static field before the room is
                // started.
                RoomActivity.time = System.currentTimeMillis();
                SearchActivity.this.startActivity(intent);
            }
        });
        // Runs the first search, which sends a request only if the field already holds text.
        askDataFromNet(true);
    }
    /**
     * Cached child views of one result row; position is the row it last showed.
     */
    private class ViewHolder {
    	int position;
    	ImageView avatar;
    	TextView nick;
    	TextView state;
    	ImageView level;

		public ViewHolder(ImageView avatar,TextView nick,TextView state,ImageView level){
			this.avatar = avatar;
			this.nick = nick;
			this.state = state;
			this.level = level;
		}
    }
    /**
     * The cancel button closes the search screen.
     */
    @OnClick(R.id.search_bar_cancel)
    public void onClickCancel(View view) {
        finish();
    }

    @Override
    public void onRefresh() {
        // Starts again from page 0 using the field's current text.
        mCurPageCount = 0;
        askDataFromNet(true);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page in mCurPageCount with the remembered keywords, without resetting the
        // counter.
        askDataFromNet(false);
    }

    /**
     * Sends one GET request for a page of results. isRefresh chooses both which keywords are used
     * and whether the reply replaces or extends the list. Empty keywords do nothing: no dialog is
     * shown and the page counter is unchanged.
     */
    public void askDataFromNet(final boolean isRefresh) {
        // Load-more pages the last searched keywords.
        String keywords = isRefresh ? mSearchText_ET.getText().toString() : mKeywords;
        if (!keywords.equals("")) {
            mKeywords = keywords;
            DialogUtil.showProgressDiaLog(SearchActivity.this);
            // The field is cleared as soon as a request is sent. A later onRefresh sends nothing
            // until the user types again.
            mSearchText_ET.setText("");
            // The keywords are URL-encoded and the page and size are appended; a search for "a b"
            // on the first page gives ?nickname=a%20b&page=0&size=16.
            String url =
                Constants.ANCHOR_LIST_URL + "?nickname=" + Uri.encode(keywords) + "&page=" + mCurPageCount
                    + "&size=" + mSizeOfOnePage;
            EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET, url, null, new BaseHttpCallBack() {

                @Override
                public void onServiceSuccess(String result) {
                    Gson gson = PublicUtils.getGson();
                    HaveListDataModel<SimpleAnchor> datas = new HaveListDataModel<SimpleAnchor>();
                    Type listType =
                        new TypeToken<HaveListDataModel<SimpleAnchor>>() {
                        }.getType();
                    // The reply is parsed through a TypeToken so Gson keeps SimpleAnchor as the
                    // generic item type.
                    datas = gson.fromJson(result, listType);
                    if (isRefresh) {
                        // A refresh swaps in the new list and sets the adapter again; a load-more
                        // appends and notifies.
                        mAdapter.setDatas(datas.getData());
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.addDatas(datas.getData());
                        mAdapter.notifyDataSetChanged();
                    }
                    mDatas.setContent(mAdapter.getDatas());
                    // An empty result shows the no-result text. Any rows show the list and hide
                    // both the no-result text and the default view.
                    if (mDatas.getData().size() == 0) {
                        mNoResult_TV.setVisibility(View.VISIBLE);
                    } else {
                        mListView.setVisibility(View.VISIBLE);
                        mNoResult_TV.setVisibility(View.GONE);
                        mDefault_LL.setVisibility(View.GONE);
                    }
                    if (isRefresh) {
                        mListView.stopRefresh();
                    } else {
                        mListView.stopLoadMore();
                    }
                    // The server's last-page flag decides whether load-more stays available.
                    if (datas.isLast()) {
                        mListView.setPullLoadEnable(false);
                    } else {
                        mListView.setPullLoadEnable(true);
                    }
                    // Both loading states are stopped whatever the mode. The counter then
                    // advances: after the reply for page 0, load-more asks for page 1.
                    mListView.stopLoadMore();
                    mListView.stopRefresh();
                    DialogUtil.dismissProgressDialog();
                    mCurPageCount++;
                    hideKeyboard();
                }

                @Override
                public void onServiceFailure(int code, String msg) {
                    // A failure stops the loading states and shows the error but keeps the page
                    // counter, so the same page is requested next time.
                    mListView.stopLoadMore();
                    mListView.stopRefresh();
                    DialogUtil.showErrorToast(SearchActivity.this, code, msg);
                    DialogUtil.dismissProgressDialog();
                }

                @Override
                public Context getContext() {
                    return SearchActivity.this;
                }

            });
        }
    }

    /**
     * Hides the keyboard unless the window's soft-input mode is state-hidden or no view has focus;
     * the focus check keeps getWindowToken from being called on null.
     */
    private void hideKeyboard() {
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
            && getCurrentFocus() != null)
            mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
