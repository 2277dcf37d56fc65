/*
 * Drives the room's audience list panel: it requests pages of online users from the server,
 * appends them to one shared list and shows them through an adapter built on the first successful
 * page. The constructor finds the views and fires the first page request at once, and later pages
 * come from the list's load-more callback. The page counter advances only on success. Users who
 * join before the adapter exists wait in a buffer that the next successful response merges in, and
 * release drops the adapter.
 */
package com.jaldezo.wohai.widget.room;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.room.RoomActivity;
import com.jaldezo.wohai.adapter.CustomRomAdapter;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.model.OnlineList;
import com.jaldezo.wohai.model.SimpleUser;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.ImageUtils;
import com.jaldezo.wohai.utils.LevelMatcher;
import com.jaldezo.wohai.utils.LogUtils;
import com.jaldezo.wohai.widget.XListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements the list's pull callbacks, but only load-more does any work, because initView keeps
 * pull-to-refresh off.
 */
public class AudienceModule implements IModuleRelease, XListView.IXListViewListener {
    private RoomActivity mContext;

    private Gson mGson;

    private View mRootView;

    private TextView mAudienceCount_TV;

    private TextView mClose_IV;

    private XListView mListView;

    private TextView mInitToast;

    private HttpHandler mAudienceHandler;

    private BitmapUtils mBitmapUtils;

    private LayoutInflater mLayoutInflater;

    private CustomRomAdapter mThisAdapter;

    private List<SimpleUser> mData;

    /**
     * Page size sent as the size parameter of each request.
     */
    private static final int mSizeOnePage = 20;

    private long mUid;

    private long mAnchorId;

    /**
     * Page index for the next request, starting at 0; it is incremented only after a successful
     * response, so a failed page is requested again on the next load-more.
     */
    private int mCurPageCount = 0;


    private List<SimpleUser> mBufferData;//缓存等待没来得及放到view中显示的数据

    public View getmRootView() {
        return mRootView;
    }

    /**
     * Reads the guest id from the application and starts loading the first page before returning,
     * so rootView must already contain the list layout.
     */
    public AudienceModule(RoomActivity context, View rootView, BitmapUtils bitmapUtils, long anchorId) {

        mRootView = rootView;
        mBitmapUtils = bitmapUtils;
        mContext = context;
        mAnchorId = anchorId;
        mUid = WoHaiApplication.mGuestUid;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        init();
    }

    /**
     * initView must run before intData, because the request callback writes to the views that
     * initView looks up.
     */
    private void init() {
        initView();
        intData();
    }

    private void initView() {
        mAudienceCount_TV = (TextView) mRootView.findViewById(R.id.user_count_tv);
        mClose_IV = (TextView) mRootView.findViewById(R.id.userlist_close_iv);
        mListView = (XListView) mRootView.findViewById(R.id.online_list_lv);
        mInitToast = (TextView) mRootView.findViewById(R.id.online_list_toast);
        // Load-more is enabled up front and later switched by whether the last page has arrived;
        // refresh stays off.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        mClose_IV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.viewGone(2);
            }
        });
    }

    /**
     * mData is created before the first request, since the success callback appends to it.
     */
    private void intData() {
        LogUtils.logE("AudienceModule", "mAnchorId = " + mAnchorId);
        mData = new ArrayList<SimpleUser>();
        this.onLoadMore()  ;

    }


    /**
     * If the first page has not built the adapter yet, the users are kept in mBufferData, which
     * onServiceSuccess appends after that page.
     */
    public void haveNewAudienceIn(SimpleUser... simpleUser) {
        // A null adapter also covers the state after release, so joins then land in the buffer.
        if (mThisAdapter == null || mData == null) {
            if (mBufferData == null) {
                mBufferData = new ArrayList<SimpleUser>();
            }
            mBufferData.addAll(Arrays.asList(simpleUser));
            return;
        }
        for (int i = 0; i < simpleUser.length; i++) {
            mData.add(simpleUser[i]);
        }
        // setDatas gets the same mData list before the change is announced, so the new rows show.
        mThisAdapter.setDatas(mData);
        mThisAdapter.notifyDataSetChanged();

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Without account info, the user id sent is "0".
        String _Uid = "0";
        if (null != WoHaiApplication.getAccountInfo()) {

            _Uid = WoHaiApplication.getAccountInfo().getUid() + "";
        }
        // The format fills in the anchor id and then the user id, and page and size are appended;
        // for example, the first call asks for page=0&size=20.
        String mDownloadUrl = String.format(Constants.ROOM_AUDIENCE_LIST ,mAnchorId, _Uid ) +
                                "&page=" + mCurPageCount + "&size=" + mSizeOnePage ;
        EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET, mDownloadUrl, null, new BaseHttpCallBack() {
            @Override
            public void onServiceSuccess(String result) {
                Gson gson = new Gson();
                Type type = new TypeToken<OnlineList>() {
                }.getType();
                OnlineList model = gson.fromJson(result, type);
                // Each page is appended to mData and the list is not cleared here, so rows build
                // up across pages.
                mData.addAll(model.getContent());
                long onlineCount = model.getTotalElements();
                // Totals above 100 are scaled before display, and the cast cuts off the fraction:
                // 200 shows as 282, while 100 stays 100.
                if (onlineCount > 100) {
                    onlineCount = (long) (onlineCount * 1.411);
                }
                mAudienceCount_TV.setText(onlineCount + "围观");
                // Buffered joins go after the page just loaded and the buffer is dropped, so later
                // joins go straight into mData once the adapter exists.
                if (mBufferData != null && mBufferData.size() > 0) { //检查是否有缓存的数据
                    mData.addAll(mBufferData);
                    mBufferData.clear();
                    mBufferData = null;
                }
                // The adapter is built on the first successful page, and later pages only refresh
                // it.
                if (mThisAdapter == null) {
                    mThisAdapter = new CustomRomAdapter<SimpleUser>(mData, new CustomRomAdapter.ICustomRom<SimpleUser>() {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent, List<SimpleUser> datas) {
                            ViewHolder viewHolder = null;
                            // A new row inflates the item layout and keeps its four child views in
                            // a ViewHolder on the tag; recycled rows reuse that holder.
                            if (convertView == null) {
                                convertView = mLayoutInflater.inflate(R.layout.online_item, null);
                                ImageView avatar = (ImageView) convertView.findViewById(R.id.online_item_avatar);
                                ImageView leave = (ImageView) convertView.findViewById(R.id.online_item_leave);
                                TextView nick = (TextView) convertView.findViewById(R.id.online_item_nick);
                                TextView distance = (TextView) convertView.findViewById(R.id.online_item_distance);
                                viewHolder = new ViewHolder(avatar,leave,nick,distance);
                                convertView.setTag(viewHolder);
                            } else {
                                viewHolder = (ViewHolder) convertView.getTag();
                            }
                            SimpleUser simpleUser = datas.get(position);
                            viewHolder.nick.setText(simpleUser.getNickName());
                            ImageView avatar = viewHolder.avatar;
                            // The avatar loads asynchronously and is cropped to a round bitmap
                            // when done, and a failed load does nothing here.
                            mBitmapUtils.display(avatar, simpleUser.getAvatarurl(), new BitmapLoadCallBack<ImageView>() {

                                @Override
                                public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                                    imageView.setImageBitmap(ImageUtils.getRoundBitmap(bitmap));
                                }

                                @Override
                                public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {

                                }
                            });
                            String area = simpleUser.getArea();
                            // The empty-text branch clears any text a recycled row may carry from
                            // another user.
                            if(!TextUtils.isEmpty(area)){
                                viewHolder.distance.setText(area);
                            }else{
                                viewHolder.distance.setText("");
                            }
                            LevelMatcher.getUserLevelView(simpleUser.getLevel(),viewHolder.leave);
                            return convertView;
                        }
                    });

                    // notifyAll sits inside this check, so with a null context any thread waiting
                    // on mListView is never released.
                    if (mContext != null) {
                        mListView.setAdapter(mThisAdapter);
                        mListView.setVisibility(View.VISIBLE);
                        mInitToast.setVisibility(View.GONE);
                        synchronized (mListView) {
                            mListView.notifyAll();
                        }
                    }
                } else {
                    mThisAdapter.setDatas(mData);
                    mThisAdapter.notifyDataSetChanged();
                }
                // Load-more is switched off once the server flags the last page.
                if (model.isLast()) {
                    mListView.setPullLoadEnable(false);
                } else {
                    mListView.setPullLoadEnable(true);
                }
                mListView.stopLoadMore();
                mListView.stopRefresh();
                // This is reached only on success, so the next load-more asks for the following
                // page.
                mCurPageCount++;
            }

            @Override
            public void onServiceFailure(int errorCode, String errorMsg) {
                // On failure, the error code and message replace the initial toast text, and the
                // page counter stays as it is.
                if (mContext != null) {
                    mInitToast.setText(mContext.getString(R.string.net_error) + " status code = " + errorCode + " message = " + errorMsg);
                }
            }

            @Override
            public Context getContext() {
                return mContext;
            }
        });

    }

    @Override
    public void release() {
        // With the adapter gone, later haveNewAudienceIn calls buffer users instead of updating
        // the list.
        if (mThisAdapter != null) {
            mThisAdapter = null;
        }
        if(mAudienceHandler != null){
            mAudienceHandler.cancel();
        }
    }
    /**
     * Holds a row's child views so getView avoids repeated lookups on recycled rows.
     */
    private class  ViewHolder{
        ImageView avatar;
        ImageView leave;
        TextView nick;
        TextView distance;
        public ViewHolder(ImageView avatar,ImageView leave,TextView nick,TextView distance){
            this.avatar = avatar;
            this.leave = leave;
            this.nick = nick;
            this.distance = distance;
        }
    }
}
