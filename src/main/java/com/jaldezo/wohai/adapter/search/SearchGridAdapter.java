/*
 * Feeds a two-column grid of anchors, where each cell shows an avatar, the audience count, the
 * nickname, a badge when status is 1 and a badge when the anchor is flagged as cheating. The list
 * can be replaced with setData or extended with addData. Each bind writes its position into the
 * cell's ViewHolder, and the adapter-wide onClick uses that position to look up the anchor in the
 * current list and open AnchorDetailActivity with its id under "aid".
 */
package com.jaldezo.wohai.adapter.search;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.AnchorDetailActivity;
import com.jaldezo.wohai.model.search.NearbyAnchor;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SearchGridAdapter extends BaseAdapter implements View.OnClickListener {
    private static final String TAG = HeaderGridAdapter.class.getSimpleName();

    private Activity mContext;
    private ArrayList<NearbyAnchor> mList;
    private LayoutInflater mInflater;
    private int mImageWidth;
    private int mImageHeight;
    private LatLng startLocation;
    private final DisplayMetrics dm;
    private int mDisplayWidth;

    /**
     * Only swaps the list reference; notifyDataSetChanged is not called here.
     */
    public void setData(ArrayList<NearbyAnchor> list) {
        mList = list;
    }

    /**
     * Appends in place to the list held from an earlier setData, so that caller's list is changed
     * too, and then triggers a refresh. The list passed in must be non-null. When no list is held
     * yet, the one passed in is adopted through setData without a refresh.
     */
    public void addData(ArrayList<NearbyAnchor> list) {
        if (mList == null) {
            setData(list);
        } else {
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public SearchGridAdapter(Activity context, LayoutInflater inflater,
            int imageWidth, LatLng userLocation) {

        mContext = context;
        mInflater = inflater;
        mImageWidth = imageWidth;
        startLocation = userLocation;
        // Screen width in pixels, read once at construction; cell sizes are derived from it in
        // getView.
        mDisplayWidth = context.getWindowManager().getDefaultDisplay()
                .getWidth();

        mImageHeight = imageWidth * 3 / 4;
        dm = new DisplayMetrics();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.main_anchor_item, null);

            ImageView avatar = (ImageView) convertView
                    .findViewById(R.id.main_anchor_item_avatar);
            ImageView aph = (ImageView) convertView
                    .findViewById(R.id.main_anchor_item_aph);
            TextView nick = (TextView) convertView
                    .findViewById(R.id.main_anchor_item_nick);
            TextView audience = (TextView) convertView
                    .findViewById(R.id.main_anchor_item_audience);
            ImageView cheat = (ImageView) convertView
                    .findViewById(R.id.main_anchor_item_cheat);

            // Only the cell's own horizontal padding is subtracted, not any grid spacing.
            int paddingCount = convertView.getPaddingLeft()
                    + convertView.getPaddingRight();
            // 调整宽高
            RelativeLayout.LayoutParams ImageLayoutParams = (RelativeLayout.LayoutParams) avatar
                    .getLayoutParams();
            // 两列，高度为宽度的3/4
            final int itemWidth = (mDisplayWidth - paddingCount) / 2;
            // Dividing before multiplying rounds down first. For example, a width of 1080 with 20
            // of padding gives itemWidth 530 and a height of 132 * 3 = 396, not 397.
            ImageLayoutParams.height = itemWidth / 4 * 3;
            // 改变宽高
            avatar.setLayoutParams(ImageLayoutParams);

            // 数据载体
            viewHolder = new ViewHolder(avatar, aph, nick, audience, cheat);
            convertView.setTag(viewHolder);
            // The adapter is the shared listener; the cell is identified by the position stored in
            // its ViewHolder.
            convertView.setOnClickListener(this);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        NearbyAnchor simpleAnchor = mList.get(position);

        // The position is refreshed on every bind, so a recycled cell reports the item it
        // currently shows.
        viewHolder.position = position;
        viewHolder.audience.setText("" + simpleAnchor.getAudience());

        // The loading drawable is set as the background, so it shows behind the avatar until
        // Picasso fills the image.
        viewHolder.avatar
                .setBackgroundResource(com.jaldezo.wohai.R.drawable.loading);
        Picasso.with(mContext).load(simpleAnchor.getAvatarUrl())
                .into(viewHolder.avatar);

        viewHolder.nick.setText(simpleAnchor.getNickname());
        // Only status 1 shows the aph badge; any other value hides it, which also clears a badge
        // left on a recycled cell.
        switch (simpleAnchor.getStatus
           ()) {
        case 1:
            viewHolder.aph.setVisibility(View.VISIBLE);

            break;
        default:
            viewHolder.aph.setVisibility(View.GONE);
            break;
        }

        if (simpleAnchor.isCheating()) {
            viewHolder.cheat.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cheat.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
    	ViewHolder viewHolder = (ViewHolder) v.getTag();
        // The list is read at tap time, so if it was replaced after the bind, the stored position
        // indexes the new list.
        NearbyAnchor nearbyAnchor = mList.get(viewHolder.position);

        startIntent(nearbyAnchor);
    }

    private void startIntent(NearbyAnchor anchors) {// 进入主播的房间
        Intent intent = new Intent(mContext, AnchorDetailActivity.class);
        intent.putExtra("aid", anchors.getAnchorId());

        mContext.startActivity(intent);
    }

    class ViewHolder {
        ImageView avatar;
        TextView nick;
        ImageView aph;
        TextView audience;
        ImageView cheat;
        int position;

        ViewHolder(ImageView avatar, ImageView aph, TextView nick,
                TextView audience, ImageView cheat) {

            this.avatar = avatar;
            this.nick = nick;
            this.aph = aph;
            this.audience = audience;
            this.cheat = cheat;
        }
    }

}
