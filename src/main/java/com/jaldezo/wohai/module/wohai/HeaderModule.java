/*
 * Builds the header of a search screen, with a grid of regions and their anchors, a two-column
 * list of nearby anchors, and a row for refreshing the user's location. The constructor finds the
 * views, sets up location, wires clicks and then requests the regions. When location is on,
 * LocationUtil reports back through refreshLocation, which loads nearby anchors and saves the
 * position. When it is off, nearby anchors load without coordinates and the address reads 北京. The
 * refresh icon spins from LOCATION_REQUEST_START until a nearby-anchor request ends with
 * LOCATION_REQUEST_END, and both messages pass through mHandler.
 */
package com.jaldezo.wohai.module.wohai;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.AnchorDetailActivity;
import com.jaldezo.wohai.activity.search.SearchMoreActivity;
import com.jaldezo.wohai.adapter.search.RegonsAdapter;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.model.search.AnchorLocation;
import com.jaldezo.wohai.model.search.IBaseAnchor;
import com.jaldezo.wohai.model.search.NearbyAnchor;
import com.jaldezo.wohai.model.search.NearbyContent;
import com.jaldezo.wohai.model.search.RegionAnchors;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.LocationUtil;
import com.jaldezo.wohai.utils.LogUtils;
import com.jaldezo.wohai.utils.PublicUtils;
import com.jaldezo.wohai.widget.room.IModuleRelease;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Ties the header views to network results and location callbacks; each instance works on the root
 * view handed to its constructor.
 */
public class HeaderModule implements IModuleRelease, View.OnClickListener, LocationUtil.LocationCallbaks {
    private Context mContext;
    private View mRootView;
    private LayoutInflater mInflater;
    private GridView mRegon_GV;// 区域Gridivew
    private TextView mNearAnchor_TV, mCurrentAddr_TV;
    private View mAddr_VG, mNearAnchor_VG;
    private LinearLayout mNearbyGroup;
    private ImageView mRefreshAddr_IV;
    /**
     * 地图定位工具
     */
    private LocationUtil mLocationUtil;
    private ArrayList<NearbyAnchor> mNearbyList;
    private ArrayList<RegionAnchors> mRegonsList;
    private BitmapUtils mBitmapUtils;
    private RegonsAdapter mRegonsAdpter;
    private RadioButton mRegion_RB, mTagMore_RB;
    /**
     * Sent as the rsize and asize query parameters of the regions request.
     */
    private int mRegionSize = 3;
    private int mAnchorSize = 3;
    /**
     * Page index and page size for the nearby-anchor request; the page starts at 0.
     */
    private int mCurPageCount = 0;
    private int mSizeOfOnePage = 20;
    /**
     * Width handed to RegonsAdapter when the region grid is built.
     */
    private int mGroupWidth;

    public static final int LOCATION_REQUEST_START = 1;
    public static final int LOCATION_REQUEST_END = 2;
    /**
     * Created with no Looper argument, so it handles messages on the thread that built this
     * object. Returning false lets the Handler's own handleMessage run too.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LOCATION_REQUEST_START:
                    startRotateAnim();
                    break;
                case LOCATION_REQUEST_END:
                    stopRotateAnim();
                    break;
            }
            return false;
        }
    });
    // 动画旋转
    private Animation operatingAnim;
    public static final int CHECK_MORE_TYPE_REGIONS = 1;
    public static final int CHECK_MORE_TYPE_TAGS = 2;
    /**
     * Static, so every instance and SearchMoreActivity see the same value; onClick writes it just
     * before launching that screen.
     */
    public static int CHECK_MORE_TYPE = CHECK_MORE_TYPE_REGIONS;

    /**
     * Order matters: initView must run first, because initData passes mCurrentAddr_TV to
     * LocationUtil and writes to it, and setListner needs the views. initData also sets mInflater,
     * which the region adapter and nearby items use later.
     */
    public HeaderModule(Context context, View rootview, int groupWidth) {
        mContext = context;
        mRootView = rootview;
        mBitmapUtils = new BitmapUtils(mContext);
        mGroupWidth = groupWidth;
        initView();
        initData();
        setListner();
        askRegonsFromNet();
    }

    public View getRootView() {
        return mRootView;
    }

    /**
     * 开始旋转
     */
    private void startRotateAnim() {
        // The animation is reloaded on every start, so the null check in stopRotateAnim only stays
        // false until the first start.
        operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_anim);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            mRefreshAddr_IV.startAnimation(operatingAnim);
        }
    }

    /**
     * 停止旋转
     */
    private void stopRotateAnim() {
        if (operatingAnim != null) {
            mRefreshAddr_IV.clearAnimation();
        }
    }

    /**
     * Reference point for the distance shown on each nearby item; setNearbyAdpter sets it before
     * any item is built.
     */
    private LatLng mUserLocation;
    private int mImageWidth, mImageHeight;


    private void askRegonsFromNet() {
        // For example, with both sizes at 3 the query reads ?rsize=3&asize=3 after the regions
        // endpoint.
        String url = Constants.ANCHOR_SEARCH_REGIONS + "?rsize=" + mRegionSize + "&asize=" + mAnchorSize;
        EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET, url, null, new BaseHttpCallBack() {

            @Override
            public void onServiceSuccess(String result) {
                // The response is parsed as a JSON list of RegionAnchors and replaces mRegonsList.
                Gson gson = PublicUtils.getGson();
                mRegonsList = NBSGsonInstrumentation.fromJson(gson, result,
                        new TypeToken<List<RegionAnchors>>() {
                        }.getType());
                ArrayList<IBaseAnchor> allAnchors = new ArrayList<>();
                for (int i = 0; i < mRegonsList.size(); i++) {
                    RegionAnchors regionAnchors = mRegonsList.get(i);
                    // 判断区域是否空,以及区域里面的主播是否空
                    if (regionAnchors.getAnchors() == null || regionAnchors.getAnchors().size() == 0) {
                        mRegonsList.remove(i);
                        i--;
                    }
                    if (regionAnchors != null && regionAnchors.getAnchors() != null) {
                        allAnchors.addAll(regionAnchors.getAnchors());
                    }
                }
                // 主播跟区域模型
                if (mRegonsList.size() > 0) {
                    setRegonsAdapter(mRegonsList, mGroupWidth);
                }
            }

            @Override
            public void onServiceFailure(int statusCode, String msg) {
                // Unlike the nearby request, this stops the spin at once instead of posting
                // LOCATION_REQUEST_END.
                stopRotateAnim();
            }

            @Override
            public Context getContext() {
                return mContext;
            }
        });
    }

    // 区域adpter
    private void setRegonsAdapter(ArrayList<RegionAnchors> regonsList, int widht) {
        // The adapter is built only once, with the list given on the first call; later calls just
        // attach the same adapter again.
        if (mRegonsAdpter == null) {
            mRegonsAdpter = new RegonsAdapter(mContext, mInflater, mBitmapUtils, regonsList, widht);
        }
        mRegon_GV.setAdapter(mRegonsAdpter);
    }

    private void initData() {// 初始化数据
        mNearbyList = new ArrayList<NearbyAnchor>();
        mRegonsList = new ArrayList<RegionAnchors>();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 地图工具类
        mLocationUtil = new LocationUtil(mContext, mCurrentAddr_TV);
        mLocationUtil.setLocationCallbaks(this);// 设置回调
        // 开启了定位
        if (PublicUtils.isLocationOpen(mContext)) {
            // 开始定位
            mLocationUtil.startLocation();
        } else {
            // 没开启 默认北京
            askNearAnchorFromNet(false, null);
            mCurrentAddr_TV.setText("北京");
            Toast.makeText(mContext, "您尚未开启定位权限，请开启后重新获取位置信息", Toast.LENGTH_SHORT).show();
        }

        // 开始旋转 显示定位到网络请求
        mHandler.sendEmptyMessage(LOCATION_REQUEST_START);
    }

    /**
     * 请求附近的主播
     */
    private void askNearAnchorFromNet(boolean isSuccess, final BDLocation location) {
        String url;
        if (location != null && isSuccess) {
            url = Constants.ANCHOR_SEARCH_NEARBY + "?page=" + mCurPageCount + "&size=" + mSizeOfOnePage + "&latitude="
                    + location.getLatitude() + "&longitude=" + location.getLongitude();
        } else {
            url = Constants.ANCHOR_SEARCH_NEARBY + "?page=" + mCurPageCount + "&size=" + mSizeOfOnePage;
        }
        EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET, url, null, new BaseHttpCallBack() {

            @Override
            public void onServiceSuccess(String result) {
                // Old rows are cleared first, so a refresh replaces the nearby list rather than
                // adding to it.
                mNearbyGroup.removeAllViews();// 删除View

                Gson gson = PublicUtils.getGson();
                NearbyContent nearbyContent = NBSGsonInstrumentation.fromJson(gson, result,
                        NearbyContent.class);
                // The parsed NearbyContent's content becomes mNearbyList, or null when parsing
                // gives nothing.
                mNearbyList = nearbyContent == null ? null : (ArrayList<NearbyAnchor>) nearbyContent.getContent();
                if (mNearbyList != null) {
                    ArrayList<IBaseAnchor> anchors = new ArrayList<IBaseAnchor>();
                    anchors.addAll(mNearbyList);
                }
                // 设置数据显示
                if (mNearbyList != null && mNearbyList.size() > 0) {
                    // Passing null here makes setNearbyAdpter fall back to its default coordinates
                    // for distances.
                    setNearbyAdpter(isSuccess ? location : null);

                } else {
                    Toast.makeText(mContext, "您附近没有主播", Toast.LENGTH_SHORT).show();
                }
                // 结束旋转
                mHandler.removeMessages(LOCATION_REQUEST_START);
                mHandler.sendEmptyMessage(LOCATION_REQUEST_END);
            }

            @Override
            public void onServiceFailure(int statusCode, String msg) {
                // Only END is posted here, so a START still in the queue would be handled first.
                mHandler.sendEmptyMessage(LOCATION_REQUEST_END);
            }

            @Override
            public Context getContext() {
                return mContext;
            }
        });
    }

    /**
     * 设置附近主播的数据
     *
     * @param location
     */
    private void setNearbyAdpter(BDLocation location) {
        // Each item is 150dp wide, and the image keeps a 4:3 ratio: if 150dp comes to 400px, the
        // height is 400*3/4 = 300px.
        int itemWidth = PublicUtils.Dp2Px(mContext, 150);
        if (location != null) {
            mUserLocation = new LatLng(location.getLatitude(), location.getLongitude());
        } else {
            // Used when no location was passed, the same case in which the address is set to 北京.
            mUserLocation = new LatLng(39.92, 116.46);// 默认坐标
        }
        // 默认两列
        mImageWidth = itemWidth;
        mImageHeight = itemWidth * 3 / 4;
        // One row for every two anchors, rounded up: 5 anchors give (5+1)/2 = 3 rows, holding
        // indices 0-1, 2-3 and 4.
        for (int i = 0; i < (mNearbyList.size() + 1) / 2; i++) {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.nearby_layout,
                    null);
            // 第一个
            View view = setGridViewItem(mNearbyList.get(i * 2));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 20, 0);
            linearLayout.addView(view, layoutParams);
            // 第二个
            if (i * 2 + 1 < mNearbyList.size() && mNearbyList.get(i * 2 + 1) != null) {
                View view2 = setGridViewItem(mNearbyList.get(i * 2 + 1));
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The second item also gets a top margin of 20, which the first does not.
                layoutParams2.setMargins(0, 20, 20, 0);
                linearLayout.addView(view2, layoutParams2);
            }
            mNearbyGroup.addView(linearLayout);
        }
    }

    /**
     * Each item's own click listener is set in setGridViewItem, not here.
     */
    private void setListner() {
        mNearAnchor_VG.setOnClickListener(this);
        mRefreshAddr_IV.setOnClickListener(this);
        mRegion_RB.setOnClickListener(this);
        mTagMore_RB.setOnClickListener(this);
    }

    private void initView() {// 初始化View
        // Both header groups are made visible here, whatever the layout sets.
        mNearAnchor_VG = mRootView.findViewById(R.id.wohai_header_item_top_group);
        mNearAnchor_VG.setVisibility(View.VISIBLE);
        mAddr_VG = mRootView.findViewById(R.id.wohai_header_item_current_addr_group);
        mAddr_VG.setVisibility(View.VISIBLE);
        mNearAnchor_TV = (TextView) mRootView.findViewById(R.id.wohai_header_item_near_anchor_tv);
        mNearAnchor_TV.setText(mContext.getResources().getString(R.string.near_anchor));
        mCurrentAddr_TV = (TextView) mRootView.findViewById(R.id.wohai_header_item_current_addr_tv);
        mRefreshAddr_IV = (ImageView) mRootView.findViewById(R.id.wohai_header_item_refresh_iv);
        mNearbyGroup = (LinearLayout) mRootView.findViewById(R.id.wohai_list_header_nearby_group);
        mRegon_GV = (GridView) mRootView.findViewById(R.id.wohai_header_regons_grid_view);
        mRegion_RB = (RadioButton) mRootView.findViewById(R.id.wohai_list_header_more_rb);
        mTagMore_RB = (RadioButton) mRootView.findViewById(R.id.wohai_list_header_tag_more_rb);
    }

    @Override
    public void release() {
        if (mLocationUtil != null) {
            mLocationUtil.stopLocation();// 停止定位
        }
        if (mHandler != null) {
        }

    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.wohai_list_header_more_rb:

                // Writes the shared static and also puts the same type in the intent; idCode 0
                // goes with both "more" buttons.
                CHECK_MORE_TYPE = CHECK_MORE_TYPE_REGIONS;
                intent = new Intent(mContext, SearchMoreActivity.class);
                intent.putExtra("type", CHECK_MORE_TYPE_REGIONS);
                intent.putExtra("title", "全部区域");
                intent.putExtra("idCode", 0);
                mContext.startActivity(intent);
                break;
            case R.id.wohai_header_item_refresh_iv:// 刷新位置
                // The spin is cleared and started again, so repeated taps restart it instead of
                // stacking animations.
                mRefreshAddr_IV.clearAnimation();
                mHandler.sendEmptyMessage(LOCATION_REQUEST_START);
                // 开启了定位
                if (PublicUtils.isLocationOpen(mContext)) {
                    // 开始定位
                    mLocationUtil.startLocation();
                } else {
                    // 没开启
                    askNearAnchorFromNet(false, null);
                    mCurrentAddr_TV.setText("北京");
                    Toast.makeText(mContext, "您尚未开启定位权限，请开启后重新获取位置信息", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.wohai_list_header_tag_more_rb:// 查看更多
                CHECK_MORE_TYPE = CHECK_MORE_TYPE_TAGS;
                intent = new Intent(mContext, SearchMoreActivity.class);
                intent.putExtra("type", CHECK_MORE_TYPE_TAGS);
                intent.putExtra("title", "全部标签");
                intent.putExtra("idCode", 0);
                mContext.startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * GridView的item view
     */
    private View setGridViewItem(NearbyAnchor nearbyAnchor) {
        // Inflated with a null parent, so the caller chooses the layout params when it adds the
        // view to a row.
        View convertView = mInflater.inflate(R.layout.wohai_header_grid_item, null);
        ImageView avatar_IV = (ImageView) convertView.findViewById(R.id.wohai_header_grid_item_anchor_avatar_iv);
        TextView nick_TV = (TextView) convertView.findViewById(R.id.wohai_header_grid_item_anchor_nick_tv);
        TextView distance_TV = (TextView) convertView.findViewById(R.id.wohai_header_grid_item_distance_tv);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Reads the anchor from the view's tag, set further down in this method, so the
                // listener needs no captured variable.
                NearbyAnchor anchor = (NearbyAnchor) v.getTag();
                startIntent(anchor);
            }
        });
        // 图片长宽
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) avatar_IV.getLayoutParams();
        // The image size comes from the fields setNearbyAdpter sets before it builds any item.
        layoutParams.width = mImageWidth;
        layoutParams.height = mImageHeight;
        avatar_IV.setLayoutParams(layoutParams);

        convertView.setTag(nearbyAnchor);
        // The nickname and photo must be non-null, because toString is called on each.
        nick_TV.setText("" + nearbyAnchor.getNickname().toString());
        // 求主播和自己的位置距离
        LatLng anchorLocation = new LatLng(nearbyAnchor.getLatitude(), nearbyAnchor.getLongitude());
        // The distance is measured from mUserLocation to the anchor's coordinates, formatted by
        // LocationUtil and followed by " KM".
        distance_TV.setText(LocationUtil.getDistanceString(PublicUtils.getDistance(mUserLocation, anchorLocation)) + " KM");

        String url = nearbyAnchor.getPhoto().toString();
        // The placeholder shows while loading and the default avatar on error; the image is
        // resized to the item size and center-cropped.
        Picasso.with(mContext).load(url).placeholder(R.drawable.placeholder_loading)
                .error(R.drawable.default_anchor_avatar).resize(mImageWidth, mImageHeight).centerCrop().into(avatar_IV);
        return convertView;
    }

    @Override
    public void refreshLocation(BDLocation location, boolean isSuccess) {

        askNearAnchorFromNet(isSuccess, location);
        // 若是主播更新自己的位置
        if (isSuccess && WoHaiApplication.getAccountInfo() != null
                && WoHaiApplication.getAccountInfo().getUserType() == 2) {
            updateAnchorLocation(location);

        }
        // On success the coordinates are stored as strings under "latitude" and "longitude" in the
        // "location" preferences; commit writes them before it returns.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("location", Context.MODE_PRIVATE);
        if (isSuccess) {
            sharedPreferences.edit().putString("latitude", "" + location.getLatitude())
                    .putString("longitude", "" + location.getLongitude()).commit();
        }

    }

    private void updateAnchorLocation(BDLocation location) {
        AnchorLocation anchorLocation = new AnchorLocation();
        anchorLocation.setAid(WoHaiApplication.getAccountInfo().getUid());
        // The region is always sent as 未知, while city, province, address and coordinates come from
        // the fix.
        anchorLocation.setRegion("未知");
        anchorLocation.setCity(location.getCity());
        anchorLocation.setProvince(location.getProvince());
        anchorLocation.setLocation(location.getAddrStr());
        anchorLocation.setLatitude(location.getLatitude());
        anchorLocation.setLongitude(location.getLongitude());
        // The account uid fills the format placeholder in the update URL.
        String url = String.format(Constants.ANCHOR_LOCATION_UPDATE, "" + WoHaiApplication.getAccountInfo().getUid());
        try {
            EliyetNetXUtil.getInstance().sendJson(HttpRequest.HttpMethod.POST, url, anchorLocation, new BaseHttpCallBack() {
                @Override
                public void onServiceSuccess(String result) {
                    LogUtils.logE("updateAnchorLocation > onServiceSuccess", "resut:" + result.toString());
                }

                @Override
                public void onServiceFailure(int statusCode, String msg) {
                    LogUtils.logE("updateAnchorLocation > onServiceFailure", "statusCode:" + statusCode);
                }

                @Override
                public Context getContext() {
                    return mContext;
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到主播详情页
     */
    private void startIntent(NearbyAnchor anchors) {
        Intent intent = new Intent(mContext, AnchorDetailActivity.class);
        // The detail screen receives only the anchor id, under the key "aid".
        intent.putExtra("aid", anchors.getAnchorId());
        mContext.startActivity(intent);
    }

}
