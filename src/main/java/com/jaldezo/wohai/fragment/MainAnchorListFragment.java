/*
 * Shows the anchor list in a pull-to-refresh XListView and opens RoomActivity when an anchor is
 * tapped. onRefresh resets the page counter to 0, and onLoadMore asks for the next page; both go
 * through askDataFromNet. Each successful response either replaces or extends the adapter's list,
 * copies it into mDatas, and posts a redraw. The same response shows or hides the "no item" view,
 * enables load-more unless it was the last page, and advances the page counter. getView and the
 * click handler both read anchors from mDatas by position, so mDatas must stay in step with the
 * adapter's list.
 */
package com.jaldezo.wohai.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.room.RoomActivity;
import com.jaldezo.wohai.adapter.ManyDatasAdapter;
import com.jaldezo.wohai.base.BaseFragment;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.model.HaveListDataModel;
import com.jaldezo.wohai.model.PageDataList;
import com.jaldezo.wohai.model.SimpleAnchor;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.widget.XListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;

public class MainAnchorListFragment extends BaseFragment implements XListView.IXListViewListener{
    private int mRefreshTime = 0;
    private XListView mXListView;
    /**
     * Index of the next page to request. It is reset to 0 by onRefresh and incremented only after
     * a successful response, so a refresh that returns page 0 makes the next load-more ask for
     * page 1.
     */
    private int mCurPageCount = 0;
    /**
     * Page size, sent as "size" in the request URL.
     */
    private int mSizeOfOnePage = 10;
    /**
     * Mirrors the adapter's list after every response; getView bounds-checks against it and the
     * click handler looks anchors up in it.
     */
    private PageDataList<SimpleAnchor> mDatas;
    private ManyDatasAdapter<SimpleAnchor> mAdapter;
    private BitmapUtils mBitmapUtils;
    private Handler mHandler;
    /**
     * Shown only while the first anchor in the list has status 2.
     */
    private View mNoViewToast;
    private int mDisplayWidth;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_anchor_list;
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Screen width in pixels, used below to size each avatar's height.
        mDisplayWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        //异步数据加载器
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });

        mXListView = (XListView)mView.findViewById(R.id.xlistview);
        mNoViewToast = mView.findViewById(R.id.no_item_toast);
        // Pull-to-refresh is on from the start, but load-more stays off until a response reports
        // that more pages exist.
        mXListView.setPullRefreshEnable(true);
        mXListView.setXListViewListener(this);
        mXListView.setPullLoadEnable(false);
        mDatas = new PageDataList<SimpleAnchor>();
        mBitmapUtils = new BitmapUtils(getActivity());
        // The adapter starts on the still-empty list; a refresh later swaps in the server's list
        // through setmDatas.
        mAdapter = new ManyDatasAdapter<SimpleAnchor>(2,mDatas.getData(),getActivity()) {
            @Override
            public View getLineItemView(final int position, View convertView, ViewGroup parent) {
                ViewHolder viewHolder;
                // The click listener and avatar height are set only when a row view is created,
                // not each time a recycled view is rebound.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.main_anchor_item, null);
                    ImageView avatar = (ImageView) convertView.findViewById(R.id.main_anchor_item_avatar);
                    ImageView aph = (ImageView) convertView.findViewById(R.id.main_anchor_item_aph);
                    TextView nick = (TextView) convertView.findViewById(R.id.main_anchor_item_nick);
                    TextView audience = (TextView) convertView.findViewById(R.id.main_anchor_item_audience);
                    ImageView cheat = (ImageView) convertView.findViewById(R.id.main_anchor_item_cheat);

                    viewHolder = new ViewHolder(avatar, aph, nick, audience, cheat);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toast.makeText(getActivity(), "正在为准备进入房间。", Toast.LENGTH_SHORT).show();
                            // The current time is stored in two static fields just before the room
                            // is started.
                            WoHaiApplication.time = System.currentTimeMillis();
                            // The position comes from the tag's ViewHolder rather than the
                            // captured one, because a recycled view is rebound to other positions
                            // and each bind updates holder.position.
                            ViewHolder viewHolder = (ViewHolder) view.getTag();
                            Intent roomIntent = new Intent(getActivity(), RoomActivity.class);
                            SimpleAnchor simpleAnchor = mDatas.get(viewHolder.position);
                            roomIntent.putExtra("nick", simpleAnchor.getNickname());
                            roomIntent.putExtra("aid", simpleAnchor.getAnchorId());
                            roomIntent.putExtra("state", simpleAnchor.getStatus());
                            roomIntent.putExtra("cheat", simpleAnchor.isCheating());
                            roomIntent.putExtra("avatar", simpleAnchor.getPhoto());
                            RoomActivity.time = System.currentTimeMillis();
                            startActivityForResult(roomIntent, 1);
                        }
                    });
                    //修改高度
                    int paddingValue = convertView.getPaddingLeft() + convertView.getPaddingRight();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) avatar.getLayoutParams();
                    // Integer division truncates at each step. Example: width 1080 with 20px total
                    // padding gives 1060 / 2 = 530, 530 / 4 = 132, 132 * 3 = 396px.
                    layoutParams.height = (mDisplayWidth - paddingValue) / 2 / 4 * 3;
                    avatar.setLayoutParams(layoutParams);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // Slots beyond the anchor count are still returned, but invisible and not
                // clickable, so they keep their space without reacting to taps.
                if (position >= mDatas.size()) {
                    //处理后面无用字段
                    convertView.setClickable(false);
                    convertView.setVisibility(View.INVISIBLE);
                } else {
                    convertView.setVisibility(View.VISIBLE);
                    convertView.setClickable(true);
                    SimpleAnchor simpleAnchor = mDatas.get(position);
                    // Keeps the click handler pointing at the anchor now bound to this view.
                    viewHolder.position = position;
                    // Concatenating with an empty string turns the count into a String before it
                    // is passed to setText.
                    viewHolder.audience.setText(""+simpleAnchor.getAudience());
                    final ImageView avatar  = viewHolder.avatar;
                    String url = simpleAnchor.getPhoto();
                    // The loading picture shows as a background until the async load ends. Success
                    // sets the bitmap as the image; failure swaps the background for the default
                    // avatar.
                    viewHolder.avatar.setBackgroundResource(R.drawable.loading);
                    mBitmapUtils.display(viewHolder.avatar, url, new BitmapLoadCallBack<ImageView>() {
                        @Override
                        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                            avatar.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                            avatar.setBackgroundResource(R.drawable.default_anchor_avatar);
                        }
                    });
                    viewHolder.nick.setText(simpleAnchor.getNickname());
                    // Only status 1 shows the aph icon; 0, 2 and any other value hide it.
                    switch(simpleAnchor.getStatus()){
                        case 0:
                            viewHolder.aph.setVisibility(View.GONE);
                            break;
                        case 1:viewHolder.aph.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            viewHolder.aph.setVisibility(View.GONE);
                            break;
                        default:
                            viewHolder.aph.setVisibility(View.GONE);
                            break;
                    }
                    if (simpleAnchor.isCheating()) {
                        viewHolder.cheat.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.cheat.setVisibility(View.GONE);
                    }
                }

                return convertView;
            }

            class ViewHolder {
                int position;
                ImageView avatar;
                TextView nick;
                ImageView aph;
                TextView audience;
                ImageView cheat;

                ViewHolder(ImageView avatar, ImageView aph, TextView nick, TextView audience, ImageView cheat) {
                    this.avatar = avatar;
                    this.nick = nick;
                    this.aph = aph;
                    this.audience = audience;
                    this.cheat = cheat;
                }
            }
        };
        // The first page is requested once the adapter exists, because the success callback uses
        // it.
        onRefresh();
    }



    @Override
    public void onRefresh() {
        // A refresh always restarts from the first page.
        mCurPageCount = 0;
        askDataFromNet(true);
    }

    @Override
    public void onLoadMore() {
        askDataFromNet(false);
    }

    public void askDataFromNet(final boolean isRefresh){
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("page", "" + mCurPageCount);
        requestParams.addBodyParameter("size", "" + mSizeOfOnePage);
        // Page and size travel in the query string of this GET.
        String url = Constants.ANCHOR_LIST_URL +"?page="+mCurPageCount+"&size="+mSizeOfOnePage;
        EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET, url, null,new BaseHttpCallBack() {
            @Override
            public void onServiceSuccess(String jsonStr) {
                Gson gson = new Gson();
                HaveListDataModel<SimpleAnchor> datas = new HaveListDataModel<>();
                // The TypeToken keeps the SimpleAnchor element type, so Gson builds SimpleAnchor
                // objects instead of generic maps; the object made on the line above is replaced
                // by the parsed one.
                Type type = new TypeToken<HaveListDataModel<SimpleAnchor>>() {}.getType();
                datas = gson.fromJson(jsonStr, type);

                if (isRefresh)
                {
                    // A refresh replaces the whole list and sets the adapter on the list view
                    // again; a load-more appends the new page.
                    mAdapter.setmDatas(datas.getData());
                    mXListView.setAdapter(mAdapter);
                }
                else {
                    mAdapter.addDatas(datas.getData());
                }
                //更新数据内容
                mDatas.setData(mAdapter.getmDatas());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
                // An empty list hides the view, because the status check needs a first element.
                if(mDatas.getData().size()>0 && mDatas.getData().get(0).getStatus() == 2){
                    mNoViewToast.setVisibility(View.VISIBLE);
                }else{
                    mNoViewToast.setVisibility(View.GONE);
                }
                if (isRefresh) {
                    mXListView.stopRefresh();
                } else {
                    mXListView.stopLoadMore();
                }
                // The last page disables pull-to-load so no further page is requested.
                if (datas.isLast()) {
                    //到了最后一个，就不缺更新了。
                    mXListView.setPullLoadEnable(false);
                } else {
                    //还没到最后一页，要继续加载
                    mXListView.setPullLoadEnable(true);
                }
                // Both indicators are stopped here whatever the mode, so neither stays spinning.
                mXListView.stopLoadMore();
                mXListView.stopRefresh();
                // The counter advances only on success, so after a failure the next load-more asks
                // for the same page again.
                mCurPageCount++;
            }

            @Override
            public void onServiceFailure(int httpStatusCode, String jsonStr) {
                // A failure only stops the indicators; the data and page counter stay as they were
                // and no message is shown.
                mXListView.stopLoadMore();
                mXListView.stopRefresh();
            }

            @Override
            public Context getContext() {
                return getActivity();
            }
        });
    }
}
