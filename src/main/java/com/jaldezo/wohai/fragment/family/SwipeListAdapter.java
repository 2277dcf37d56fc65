/*
 * Binds family members to swipeable rows that show the nickname, the distance from the user's
 * position, the avatar, an administrator mark and, for type 0 members, a score. When the role is
 * neither 0 nor 3, a row can be swiped open to a delete menu. That menu sends a DELETE request,
 * removes the member locally on success and reports the new size to the OnItemActionListner. The
 * same listener receives clicks on type 0 rows. The adapter clears, appends to and shrinks the
 * very list passed to its constructor.
 */
package com.jaldezo.wohai.fragment.family;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.fragment.family.swipes.SwipeLayout;
import com.jaldezo.wohai.fragment.family.swipes.adapters.BaseSwipeAdapter;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.ImageUtils;
import com.jaldezo.wohai.utils.LocationUtil;
import com.jaldezo.wohai.utils.PublicUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.client.HttpRequest;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.json.JSONException;

public class SwipeListAdapter extends BaseSwipeAdapter {

    /**
     * Backing list, changed in place by cleanData, addData and a successful delete; getCount needs
     * it to be non-null.
     */
    private List<FamilyMembers.Members> mData;

    private LayoutInflater mInflater;

    private Context mContext;

    /**
     * User position used for distances; while it is null, rows show the unknown-distance text.
     */
    private LatLng mLatLng;

    /**
     * Decoded once here; when a non-type-0 avatar fails to load, it is shown cut round instead.
     */
    private final Bitmap mDefaultBitmap;

    private OnItemActionListner actionListner;

    private int role;

    public SwipeListAdapter(LayoutInflater inflater, Context context, List<FamilyMembers.Members> data, int role) {
        mContext = context;
        mInflater = inflater;
        mData = data;
        this.role = role;

        // Seeds the position from the saved coordinates, so distances can show before
        // SwipeFragment passes in a new fix; a stored latitude equal to the default "0" leaves
        // mLatLng null.
        SharedPreferences preferences = context.getSharedPreferences("location",
                Context.MODE_PRIVATE);
        String latitude = preferences.getString("latitude", "0");
        String longitude = preferences.getString("longitude", "0");
        if (!latitude.equals("0")) {
            mLatLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
        }

        mDefaultBitmap = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.user_avatar_pic);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {
        return mInflater.inflate(R.layout.swip_listview_item, parent, false);
    }

    @Override
    public void fillValues(final int position, View convertView) {
        final SwipeLayout swipeLayout = ((SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position)));
        ImageView avatar = (ImageView) convertView.findViewById(R.id.nearby_item_avatar_iv);
        ImageView managerMark = (ImageView) convertView.findViewById(R.id.manager_mark_iv);
        RatingBar scoreRB = (RatingBar) convertView.findViewById(R.id.nearby_item_rb);
        TextView nick = (TextView) convertView.findViewById(R.id.nearby_item_nick_tv);
        TextView scoreTV = (TextView) convertView.findViewById(R.id.nearby_item_score_tv);
        TextView distanceTv = (TextView) convertView.findViewById(R.id.nearby_item_distance_tv);
        LinearLayout deleteMenu = (LinearLayout) convertView.findViewById(R.id.delete_menu);
        ImageView liveIcon = (ImageView) convertView.findViewById(R.id.nearby_item_live);

        //如果Item已经是展开状态，那么再复用的时候，需要把它收起来；否则会出问题。
        if (swipeLayout.getOpenStatus() == SwipeLayout.Status.Open || swipeLayout.getOpenStatus() == SwipeLayout.Status.Middle) {
            swipeLayout.close();
        }

        // The member is looked up by the bound position, so mData must still hold that index when
        // the row is drawn.
        final FamilyMembers.Members members = mData.get(position);
        nick.setText(members.getNickName());
        if (mLatLng != null) {
            // Distance runs from mLatLng to the member's stored coordinates, and LocationUtil
            // formats it.
            distanceTv.setText(LocationUtil.getDistanceString(PublicUtils.getDistance(mLatLng, new LatLng(
                    members.getLatitude(), members.getLongitude()))));
        } else {
            distanceTv.setText("未知");
        }
        // Type 0 rows get a Picasso avatar, a score and a click handler. Other types get a round
        // avatar, no score and no click handler.
        if (members.getUserType() == 0) {//主播
            Picasso.with(mContext).load(members.getAvatar()).into(avatar);
            scoreTV.setVisibility(View.VISIBLE);
            scoreRB.setVisibility(View.VISIBLE);
            // The score is rounded half up to one decimal, so 4.25 becomes 4.3, and that one value
            // sets both the stars and the text.
            BigDecimal bigDecimal = new BigDecimal(members.getScore()).setScale(1, RoundingMode.HALF_UP);
            float f = bigDecimal.floatValue();
            scoreRB.setRating(f);
            scoreTV.setText(String.valueOf(f));
            //点击主播item，进入主播详情
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    actionListner.onItemClick(members);
                }
            });
        } else {
            // A recycled view may still hold the click handler from a type 0 row, so the handler
            // is cleared here.
            convertView.setOnClickListener(null);
            new BitmapUtils(mContext).display(avatar, members.getAvatar(),
                    new BitmapLoadCallBack<ImageView>() {
                        @Override
                        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                                                    BitmapDisplayConfig config, BitmapLoadFrom from) {
                            // Loaded avatars are cut round by ImageUtils, the same as the fallback
                            // bitmap.
                            container.setImageBitmap(ImageUtils.getRoundBitmap(bitmap));
                        }

                        @Override
                        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                            container.setImageBitmap(ImageUtils.getRoundBitmap(mDefaultBitmap));
                        }
                    });
            scoreTV.setVisibility(View.GONE);
            scoreRB.setVisibility(View.GONE);
        }

        // Compares against the logged-in account, so the mark appears only on the current user's
        // own row; clearing it otherwise keeps recycled rows from showing a stale mark.
        if (members.getUid() == WoHaiApplication.getAccountInfo().getUid()) {
            managerMark.setImageDrawable(mContext.getResources().getDrawable(R.drawable.administrator));
        } else {
            managerMark.setImageDrawable(null);
        }

        //权限控制
        switch (role) {
            case 0://非本家族成员无法滑动删除成员
            case 3://会员无法滑动删除成员
                swipeLayout.setSwipeEnabled(false);
                break;
            default://其他角色可滑动删除成员
                swipeLayout.setSwipeEnabled(true);
                //添加点击事件，点击删除，则将这个成员从列表中删除
                deleteMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTrace.onClickEvent(v);
                        // Reads the member by position at click time, then closes the row before
                        // the request so it does not stay open while the call runs.
                        FamilyMembers.Members anchorNew = mData.get(position);
                        swipeLayout.close();
                        deleteMemberOnServer(anchorNew);
                    }
                });
                break;
        }
    }

    @Override
    public int getCount() {
        return mData.size() <= 0 ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // An empty list gives null instead of an index error.
        return mData.size() <= 0 ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setRole(int role) {
        this.role = role;
        // Rebinds the visible rows, so swipe permission follows the new role at once.
        notifyDataSetChanged();
    }

    public void setmLatLng(LatLng mLatLng) {
        // Does not redraw the rows, so the caller must call notifyDataSetChanged, as SwipeFragment
        // does.
        this.mLatLng = mLatLng;
    }

    public void cleanData() {
        // Empties the same list the constructor received, so the caller's list is emptied as well.
        if (mData != null) mData.clear();
    }

    public void addData(List<FamilyMembers.Members> datas) {
        // Appends to the shared list, so pages build up in the order they arrive.
        if (mData != null) mData.addAll(datas);
    }

    public List<FamilyMembers.Members> getDatas() {
        return mData;
    }

    /**
     * 从当前家族在服务器上删除成员
     */
    private void deleteMemberOnServer(final FamilyMembers.Members anchorNew) {
        // The URL takes two format arguments: the logged-in account's uid first, then the removed
        // member's uid.
        String result = String.format(Constants.USER_FAMILY_REMOVE_MEMBER,
                WoHaiApplication.getAccountInfo().getUid(), anchorNew.getUid());
        EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.DELETE, result,
                null, new BaseHttpCallBack() {
                    @Override
                    public void onServiceSuccess(String result) throws JSONException {
                        // Removes the member by object rather than by position; if 10 rows were
                        // shown, onDelete then receives 9.
                        mData.remove(anchorNew);//刷新前端界面 remove
                        notifyDataSetChanged();
                        actionListner.onDelete(mData.size());
                        Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onServiceFailure(int resultCode, String msg) {
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public Context getContext() {
                        return mContext;
                    }
                });
    }

    /**
     * Must be set before any row is clicked or a delete completes, since both paths call the
     * listener without a null check.
     */
    public void setActionListner(OnItemActionListner listner) {
        actionListner = listner;
    }

    public interface OnItemActionListner {

        void onItemClick(FamilyMembers.Members members);

        void onDelete(int dataSize);

    }

}
