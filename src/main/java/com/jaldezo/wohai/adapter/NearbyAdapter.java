/*
 * Feeds a list view of nearby anchors: each row shows avatar, nickname, a composite score drawn
 * both as stars and as a one-decimal number, the distance from the user's saved position, and a
 * live indicator. The list passed to the constructor is held, not copied, so addData and cleanData
 * change the caller's list in place. The user's position is read from SharedPreferences at
 * construction and can be replaced with setLatLng. Clicking an item passes the anchor to the chat
 * SDK helper and opens its detail screen.
 */
package com.jaldezo.wohai.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.easemob.DemoHXSDKHelper;
import com.easemob.applib.controller.HXSDKHelper;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.AnchorDetailActivity;
import com.jaldezo.wohai.model.search.NearbyAnchor;
import com.jaldezo.wohai.utils.LocationUtil;
import com.jaldezo.wohai.utils.PublicUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class NearbyAdapter extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<NearbyAnchor> mData;
    /**
     * User position used for distances; while it is null every row shows 未知 instead of a distance.
     */
    private LatLng mLatLng;

    /**
     * Reads the last saved position from the "location" preferences; the default "0" for latitude
     * is taken to mean nothing was stored, which leaves mLatLng null.
     */
    public NearbyAdapter(LayoutInflater layoutInflater, Context context, List<NearbyAnchor> data) {
        mLayoutInflater = layoutInflater;
        mContext = context;
        mData = data;
        SharedPreferences sp = mContext.getSharedPreferences("location", Context.MODE_PRIVATE);
        String latitude = sp.getString("latitude", "0");
        String longitude = sp.getString("longitude", "0");
        // Both strings go through Double.valueOf, which throws NumberFormatException if a stored
        // value is not a number.
        if (!latitude.equals("0")) {
            mLatLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
        }
    }

    /**
     * Rows already on screen keep their old distance text until the list draws them again.
     */
    public void setLatLng(LatLng latLng) {
        mLatLng = latLng;
    }

    /**
     * 获取当前数据
     */
    public List<NearbyAnchor> getDatas() {
        return mData;
    }

    /**
     * 添加数据
     */
    public void addData(List<NearbyAnchor> datas) {
        // Appends to the same list object held since construction; with a null list the new items
        // are dropped. The view changes only after notifyDataSetChanged.
        if (mData != null) {
            mData.addAll(datas);
        }
    }

    /**
     * 清空 list
     */
    public void cleanData() {
        // Empties the list in place rather than replacing it, so any caller holding the same list
        // sees it empty too.
        if (mData != null) {
            mData.clear();
        }
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are added or cleared.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated once and its child lookups are cached in a ViewHolder stored as the
        // view's tag; recycled rows reuse that holder, so every field below must be set again for
        // the new item.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.nearby_item, null);
            ImageView avatar = (ImageView) convertView.findViewById(R.id.nearby_item_avatar_iv);
            RatingBar scoreRB = (RatingBar) convertView.findViewById(R.id.nearby_item_rb);
            TextView nick = (TextView) convertView.findViewById(R.id.nearby_item_nick_tv);
            TextView scoreTV = (TextView) convertView.findViewById(R.id.nearby_item_score_tv);
            TextView distance = (TextView) convertView.findViewById(R.id.nearby_item_distance_tv);
            ImageView online = (ImageView) convertView.findViewById(R.id.nearby_item_live);
            holder = new ViewHolder(avatar, scoreRB, nick, scoreTV, distance, online);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NearbyAnchor bean = mData.get(position);

        holder.nick.setText(bean.getNickName());
        // Rounds half-up to one decimal so the stars and the text show the same value, e.g. 3.46
        // becomes 3.5 and 3.44 becomes 3.4.
        float score = new BigDecimal(bean.getComposite()).setScale(1, RoundingMode.HALF_UP).floatValue();
        holder.scoreRB.setRating(score);
        // PublicUtils.getDistance gives the distance from the user to the anchor's coordinates and
        // LocationUtil.getDistanceString turns it into display text.
        if (mLatLng != null) {
            double d = PublicUtils.getDistance(mLatLng, new LatLng(bean.getLatitude(), bean.getLongitude()));
            holder.distance.setText(LocationUtil.getDistanceString(d));
        } else {
            holder.distance.setText("未知");
        }
        holder.scoreTV.setText(String.valueOf(score));
        Picasso.with(mContext).load(bean.getAvatarUrl()).into(holder.avatar);

        // Status 0 hides the live icon but keeps its space, 1 shows it, and any other value
        // removes it from the layout.
        switch (bean.getStatus()) {
            case 0:
                holder.online.setVisibility(View.INVISIBLE);
                break;
            case 1:
                holder.online.setVisibility(View.VISIBLE);
                break;
            default:
                holder.online.setVisibility(View.GONE);
                break;
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView avatar;
        RatingBar scoreRB;
        TextView nick;
        TextView scoreTV;
        TextView distance;
        ImageView online;

        public ViewHolder(ImageView avatar, RatingBar scoreRB, TextView nick, TextView scoreTV, TextView distance, ImageView online) {
            this.avatar = avatar;
            this.scoreRB = scoreRB;
            this.nick = nick;
            this.scoreTV = scoreTV;
            this.distance = distance;
            this.online = online;
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // Expects the clicked view's tag to hold the Integer row position; the anchor's id, as a
        // string, is saved with its avatar URL and nickname through the chat SDK helper before
        // navigating.
        int position = (Integer) v.getTag();
        NearbyAnchor bean = mData.get(position);
        ((DemoHXSDKHelper) HXSDKHelper.getInstance()).saveAnchorIntoEasemodDb("" + bean.getId(), bean.getAvatarUrl(), bean.getNickName());

        // The detail screen receives the anchor id under the "aid" extra.
        Intent it = new Intent(mContext, AnchorDetailActivity.class);
        it.putExtra("aid", bean.getId());
        mContext.startActivity(it);
    }
}
