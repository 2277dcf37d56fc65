/*
 * Searches anchors by nickname and shows the results in a paged XListView. init wires the
 * keyboard, the search field's IME search action and the row adapter. askDataFromNet then sends a
 * GET with page, size and nickname and parses the JSON reply through Gson into a
 * HaveListDataModel. A refresh replaces the rows and resets paging, while load-more appends rows
 * using the stored keywords. mCurPageCount advances only on success, and each reply decides
 * whether the no-result text or the list shows and whether pull-to-load stays on.
 */
package com.jaldezo.wohai.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.AnchorDetailActivity;
import com.jaldezo.wohai.adapter.CustomRomAdapter;
import com.jaldezo.wohai.base.BaseFragment;
import com.jaldezo.wohai.model.HaveListDataModel;
import com.jaldezo.wohai.model.PageDataList;
import com.jaldezo.wohai.model.search.NearbyAnchor;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.DialogUtil;
import com.jaldezo.wohai.utils.ImageUtils;
import com.jaldezo.wohai.utils.PublicUtils;
import com.jaldezo.wohai.widget.XListView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.lang.reflect.Type;
import java.util.List;

public class SearchAnchorFragment extends BaseFragment implements
        XListView.IXListViewListener {

    @ViewInject(R.id.search_list_activity_no_result)
    private TextView mNoResult_TV;
    @ViewInject(R.id.search_list_activity_default)
    private View mDefault_LL;
    @ViewInject(R.id.search_list_activity_lv)
    private XListView mListView;
    @ViewInject(R.id.search_bar_putin)
    private EditText mSearchText_ET;
    private InputMethodManager mInputMethodManager;
    private CustomRomAdapter<NearbyAnchor> mAdapter;
    private PageDataList mDatas;
    /**
     * Sent as size. Together with mCurPageCount it selects page n of 16 rows.
     */
    private int mSizeOfOnePage = 16;
    /**
     * Zero-based index of the next page to request. It is reset to 0 by a new search or refresh
     * and incremented after each successful reply.
     */
    private int mCurPageCount;
    /**
     * Starts empty, so a load-more before any successful search returns early.
     */
    private String mKeywords = "";

    /**
     * Crops each avatar into a round bitmap. The source is recycled because a different bitmap is
     * returned, and the key "round" keeps Picasso's cache entries for this transform apart from
     * plain images.
     */
    private Transformation mTransformation = new Transformation() {

        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap target = ImageUtils.getRoundBitmap(source);
            source.recycle();
            return target;
        }

        @Override
        public String key() {
            return "round";
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.search_list_base;
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container,
                     Bundle savedInstanceState) {
        init();
    }

    private void init() {
        mInputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Pull-to-refresh and pull-to-load both start disabled. Pull-load is switched on later,
        // from getView and from each reply.
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnable(false);
        mSearchText_ET
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Only the IME search action is consumed, and it starts a fresh search
                        // from page 0. Any other action returns false so default handling
                        // continues.
                        switch (actionId) {
                            case EditorInfo.IME_ACTION_SEARCH:
                                mCurPageCount = 0;
                                askDataFromNet(true);
                                return true;
                        }
                        return false;
                    }
                });
        mDatas = new PageDataList<List<NearbyAnchor>>();
        mAdapter = new CustomRomAdapter<NearbyAnchor>(mDatas.getData(),
                new CustomRomAdapter.ICustomRom<NearbyAnchor>() {
                    @Override
                    public View getView(int position, View convertView,
                                        ViewGroup parent, List<NearbyAnchor> datas) {
                        ViewHolder viewHolder = null;
                        if (null == convertView) {
                            convertView = mLayoutInflater.inflate(
                                    R.layout.search_result_item, null);
                            ImageView avatar = (ImageView) convertView
                                    .findViewById(R.id.search_result_item_avatar);
                            TextView nick = (TextView) convertView
                                    .findViewById(R.id.search_result_item_nick);
                            TextView state = (TextView) convertView
                                    .findViewById(R.id.search_result_item_state);
                            ImageView level = (ImageView) convertView
                                    .findViewById(R.id.search_result_item_leave);
                            viewHolder = new ViewHolder(avatar, nick, state,
                                    level);
                            convertView.setTag(viewHolder);
                        } else {
                            viewHolder = (ViewHolder) convertView.getTag();
                        }
                        // Row data is read from the adapter's current list, so rows follow both
                        // replaced and appended results.
                        NearbyAnchor nearAnchor = mAdapter.getDatas().get(
                                position);
                        Picasso.with(getActivity())
                                .load(nearAnchor.getPhoto())
                                .transform(mTransformation)
                                .into(viewHolder.avatar);
                        viewHolder.nick.setText(nearAnchor.getNickname());

                        int[] co = new int[2];
                        mListView.getFooterView().getLocationOnScreen(co);

                        // Pull-load stays enabled only while the footer sits inside the list. A Y
                        // at or beyond the list height, or exactly 0, disables it. Example: with
                        // list height 800, a footer at 640 enables it, while a footer at 800 or 0
                        // disables it.
                        if (mListView.getFooterView().getY() >= mListView
                                .getHeight() || (mListView.getFooterView().getY() == 0)) {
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
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // List positions count header views, so the header count is subtracted. With one
                // header, tapping position 1 opens the anchor at data index 0.
                Intent anchorIntent = new Intent(getActivity(),
                        AnchorDetailActivity.class);
                anchorIntent.putExtra("aid",
                        mAdapter.getDatas()
                                .get(position - mListView.getHeaderViewsCount())
                                .getAnchorId());
                startActivity(anchorIntent);
            }
        });
        // The initial call returns early while the search field is still empty.
        askDataFromNet(true);

        // Focus and a forced keyboard are requested so typing can start at once.
        mSearchText_ET.requestFocusFromTouch();
        mInputMethodManager.showSoftInput(mSearchText_ET,
                InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onRefresh() {
        // Restarts paging at page 0 and, like a new search, reads the current field text.
        mCurPageCount = 0;
        askDataFromNet(true);
    }

    @Override
    public void onLoadMore() {

        // The page index is not reset, so the page after the last successful one is requested.
        askDataFromNet(false);
    }

    public void askDataFromNet(final boolean isRefresh) {
        // Load-more pages the last searched keywords, since the field is cleared once a request
        // goes out.
        String content = isRefresh ? mSearchText_ET.getText().toString() : mKeywords;
        // Empty content aborts before the progress dialog, so no request is sent and the page
        // index is unchanged.
        if (content.equals("")) {
            return;
        }
        mKeywords = content;

        DialogUtil.showProgressDiaLog(getActivity());

        // The field is cleared before the request, so a later pull-to-refresh reads an empty field
        // and returns early unless new text is typed.
        mSearchText_ET.setText("");

        String getUrl = Constants.ANCHOR_SEARCH_ZONGHE;
        // Example: a first search for li sends ?page=0&size=16&nickname=li, and after it succeeds
        // a load-more sends page=1. The keyword is appended exactly as typed.
        getUrl = getUrl + "?" + "page=" + mCurPageCount + "&size=" + mSizeOfOnePage
                + "&nickname=" + content;
        EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET, getUrl, null
                , new BaseHttpCallBack() {
                    @Override
                    public void onServiceSuccess(String result) {
                        Gson gson = PublicUtils.getGson();
                        HaveListDataModel<NearbyAnchor> datas = (new HaveListDataModel<NearbyAnchor>());
                        // The TypeToken keeps the generic NearbyAnchor type, so Gson can build
                        // typed list elements.
                        Type type = new TypeToken<HaveListDataModel<NearbyAnchor>>() {
                        }.getType();
                        datas = gson.fromJson(result, type);

                        // A refresh replaces the rows and sets the adapter on the list again. A
                        // load-more appends rows and only notifies the adapter.
                        if (isRefresh) {
                            mAdapter.setDatas(datas.getData());
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.addDatas(datas.getData());
                            mAdapter.notifyDataSetChanged();
                        }
                        // mDatas mirrors the adapter's full list, so the size check covers every
                        // page loaded so far, not just this reply.
                        mDatas.setContent(mAdapter.getDatas());
                        // With no rows, the no-result text shows and the default view hides.
                        // Otherwise the list shows and both other views hide.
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
                        // The server's isLast flag overrides what getView decided and disables
                        // pull-load after the final page.
                        if (datas.isLast()) {
                            mListView.setPullLoadEnable(false);
                        } else {
                            mListView.setPullLoadEnable(true);
                        }
                        mListView.stopLoadMore();
                        mListView.stopRefresh();

                        DialogUtil.dismissProgressDialog();
                        // The page index advances only here, so after a failure the next load-more
                        // asks for the same page again.
                        mCurPageCount += 1;
                        hideKeyboard();
                    }

                    @Override
                    public void onServiceFailure(int statusCode, String msg) {
                        // A failure stops both list indicators and closes the dialog, leaving the
                        // rows and page index unchanged.
                        mListView.stopLoadMore();
                        mListView.stopRefresh();
                        DialogUtil.showErrorToast(getActivity(), statusCode,
                                msg);
                        DialogUtil.dismissProgressDialog();
                    }

                    @Override
                    public Context getContext() {
                        return null;
                    }
                });
    }

    private void hideKeyboard() {
        // The keyboard is hidden only when the window's soft input mode is not set to hidden and
        // some view has focus, because the window token comes from that focused view.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null)
                mInputMethodManager.hideSoftInputFromWindow(
                        getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Caches one result row's four child views. getView fills only avatar and nick.
     */
    class ViewHolder {
        ImageView avatar;
        TextView nick;
        TextView state;
        ImageView level;

        public ViewHolder(ImageView avatar, TextView nick, TextView state,
                          ImageView level) {
            this.avatar = avatar;
            this.nick = nick;
            this.state = state;
            this.level = level;
        }
    }
}
