/*
 * Provides a reusable search screen whose subclasses choose the request URL, how each SearchResult
 * row is drawn and what a row tap does. init wires the views, the search field and the adapter.
 * askDataFromNet then fetches pages through getTargetUrl and fills the adapter from the parsed
 * reply. The page counter and remembered keywords are shared by the search action, refresh and
 * load-more: a new search resets the page to 0, each successful reply advances it, and load-more
 * reuses the last keywords. Because init calls the abstract methods, subclasses must be ready to
 * answer them during onCreate.
 */
package com.jaldezo.wohai.activity.search;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.adapter.CustomRomAdapter;
import com.jaldezo.wohai.base.BaseActivity;
import com.jaldezo.wohai.model.HaveListDataModel;
import com.jaldezo.wohai.model.PageDataList;
import com.jaldezo.wohai.model.search.SearchResult;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.DialogUtil;
import com.jaldezo.wohai.utils.PublicUtils;
import com.jaldezo.wohai.widget.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.List;

public abstract class SearchBaseActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Zero-based page handed to getTargetUrl; reset on a new search and advanced only after a
     * successful reply.
     */
    private int mCurPageCount;
    protected CustomRomAdapter<SearchResult> mAdapter;
    protected PageDataList mDatas;
    private EditText mSearchText_ET;
    /**
     * Keywords last sent, reused by load-more after the field is cleared.
     */
    private String mKeywords = "";
    protected XListView mListView;
    private TextView mNoResult_TV;
    private int mSizeOfOnePage = 16;
    private View mDefault_LL;
    private InputMethodManager mInputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window asks for the keyboard to be shown, and init also requests it for the search
        // field.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setContentView(R.layout.search_list_activity);
        init();
    }

    private void init() {

        // Views are looked up by id here, so this must run after setContentView.
        mListView = (XListView) findViewById(R.id.search_list_activity_lv);
        mSearchText_ET = (EditText) findViewById(R.id.search_bar_putin);
        mNoResult_TV = (TextView) findViewById(R.id.search_list_activity_no_result);
        mDefault_LL = findViewById(R.id.search_list_activity_default);
        findViewById(R.id.search_bar_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchBaseActivity.this.finish();
            }
        });
        mInputMethodManager =
            (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnable(false);
        mSearchText_ET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                switch (actionId) {
                // Only the search action starts a search from page 0; any other action returns
                // false.
                case EditorInfo.IME_ACTION_SEARCH:
                    handled = true;
                    mCurPageCount = 0;
                    askDataFromNet(true);
                    break;
                }
                return handled;
            }

        });
        mDatas = new PageDataList<SearchResult>();
        mAdapter =
            new CustomRomAdapter<SearchResult>(mDatas.getData(),
                new CustomRomAdapter.ICustomRom<SearchResult>() {

                    // Row drawing is handed to the subclass's ItemViewProduct, which is fetched
                    // again for each row.
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent,
                        List<SearchResult> datas) {
                        return getItemViewProduct().getContentView(position, convertView, parent,
                            datas);
                    }
                });
        mCurPageCount = 0;
        // A subclass may return null to leave rows without a click listener.
        AdapterView.OnItemClickListener itemClickListener = getItemClickListener();
        if (itemClickListener != null)
            mListView.setOnItemClickListener(getItemClickListener());
        // Sends the first request only if the field already holds text; the field then gets focus
        // and the keyboard.
        askDataFromNet(true);
        mSearchText_ET.requestFocusFromTouch();
        mInputMethodManager.showSoftInput(mSearchText_ET, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    protected abstract AdapterView.OnItemClickListener getItemClickListener();

    @Override
    public void onRefresh() {
        mCurPageCount = 0;
        askDataFromNet(true);
    }

    @Override
    public void onLoadMore() {
        askDataFromNet(false);
    }

    public void askDataFromNet(final boolean isRefresh) {
        // Load-more pages the last searched keywords; the field is cleared once a request goes out.
        String keywords = isRefresh ? mSearchText_ET.getText().toString() : mKeywords;
        // Empty text sends no request.
        if (!keywords.equals("")) {
            mKeywords = keywords;
            DialogUtil.showProgressDiaLog(SearchBaseActivity.this);
            mSearchText_ET.setText("");
            // The subclass builds the URL from the page, the size 16 and the raw keywords, so any
            // encoding is up to it.
            String url = getTargetUrl(mCurPageCount, mSizeOfOnePage,keywords);
            EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET, url, null, new BaseHttpCallBack() {

                @Override
                public void onServiceSuccess(String result) {
                    Gson gson = PublicUtils.getGson();
                    HaveListDataModel<SearchResult> datas = new HaveListDataModel<SearchResult>();
                    Type listType =
                        new TypeToken<HaveListDataModel<SearchResult>>() {
                        }.getType();
                    // Parsed through a TypeToken so the items come back as SearchResult.
                    datas = gson.fromJson(result, listType);
                    if (isRefresh) {
                        mAdapter.setDatas(datas.getData());
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.addDatas(datas.getData());
                        mAdapter.notifyDataSetChanged();
                    }
                    mDatas.setContent(mAdapter.getDatas());
                    // Once a reply arrives, the default view is hidden either way; the no-result
                    // text shows only for an empty list.
                    if (mDatas.getData().size() == 0) {
                        mNoResult_TV.setVisibility(View.VISIBLE);
                        mDefault_LL.setVisibility(View.GONE);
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
                    if (datas.isLast()) {
                        mListView.setPullLoadEnable(false);
                    } else {
                        mListView.setPullLoadEnable(true);
                    }
                    mListView.stopLoadMore();
                    mListView.stopRefresh();
                    DialogUtil.dismissProgressDialog();
                    // After the reply for page 0 the counter is 1, so the next load-more asks for
                    // page 1.
                    mCurPageCount++;
                    hideKeyboard();
                }

                @Override
                public void onServiceFailure(int code, String msg) {
                    // A failure keeps the page counter, so a retry asks for the same page.
                    mListView.stopLoadMore();
                    mListView.stopRefresh();
                    DialogUtil.showErrorToast(SearchBaseActivity.this, code, msg);
                    DialogUtil.dismissProgressDialog();
                }

                @Override
                public Context getContext() {
                    return SearchBaseActivity.this;
                }

            });
        }
    }

    /**
     * Skips hiding when the soft-input mode is state-hidden or nothing has focus; onCreate sets
     * the mode to visible, so normally only the focus check applies.
     */
    private void hideKeyboard() {
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
            && getCurrentFocus() != null)
            mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
/**
 * Supplies the row renderer the adapter uses for every result row.
 */
protected abstract ItemViewProduct getItemViewProduct();
    /**
     * 让子类实现,返回要请求的URL
     */
    protected abstract String getTargetUrl(int page, int size,String keywords);

    /**
     * Draws one result row, given the same recycled view and full list that the adapter receives.
     */
    public interface ItemViewProduct {
    	View getContentView(int position, View convertView, ViewGroup parent,
        List<SearchResult> datas);
    }
}
