/*
 * Shows nearby anchors in a grid: each cell has an avatar sized to a fixed 4:3 box, the nickname
 * and the distance from the user's position to the anchor. The user position is turned into a
 * LatLng once, in the constructor, and every cell's distance is measured from that point. Each
 * bind attaches a click listener holding that cell's anchor, and a tap shows a toast, stamps
 * WoHaiApplication.time and opens AnchorDetailActivity with the anchor id under "aid".
 */
package com.jaldezo.wohai.adapter.search;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.AnchorDetailActivity;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.model.search.NearbyAnchor;
import com.jaldezo.wohai.utils.PublicUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HeaderGridAdapter extends BaseAdapter {
    private static final String TAG = HeaderGridAdapter.class.getSimpleName();
    private Context mContext;
    private ArrayList<NearbyAnchor> mList;
    private LayoutInflater mInflater;
    private int mImageWidth;
    private int mImageHeight;
    private final LatLng mUserLocation;
    
    public HeaderGridAdapter(Context context, 
                ArrayList<NearbyAnchor> list, LayoutInflater inflater, 
                int imageWidth, BDLocation userLocation){
        
        mContext = context;
        mList = list;
        mInflater = inflater;
        mImageWidth = imageWidth;
        // Multiplying before dividing keeps integer precision. For example, a width of 202 gives
        // 606 / 4 = 151, whereas 202 / 4 * 3 would give 150.
        mImageHeight = imageWidth * 3 / 4;
        // userLocation must be non-null. Its coordinates are copied here, so moving the user later
        // does not change the distances shown by this adapter.
        mUserLocation = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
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
        ViewHolder holder;
        // Unlike getCount, this line reads mList directly, so a bind is only reached when the list
        // is non-null.
        final NearbyAnchor nearbyAnchor = mList.get(position);
        
        if(convertView == null){
            // The view is inflated with a null parent, so the root's layout_ attributes from the
            // XML are not applied against the grid.
            convertView = mInflater.inflate(R.layout.wohai_header_grid_item, null);
            ImageView avatar_IV = (ImageView)convertView.findViewById(R.id.wohai_header_grid_item_anchor_avatar_iv);
            TextView nick_TV = (TextView)convertView.findViewById(R.id.wohai_header_grid_item_anchor_nick_tv);
            TextView distance_TV = (TextView)convertView.findViewById(R.id.wohai_header_grid_item_distance_tv);
            
            //调整头像大小
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) avatar_IV.getLayoutParams();
            // The avatar box is resized only when a cell is first inflated; recycled cells keep
            // that size.
            layoutParams.width = mImageWidth;
            layoutParams.height = mImageHeight;
            avatar_IV.setLayoutParams(layoutParams);
            
            holder = new ViewHolder(avatar_IV, nick_TV, distance_TV);
            convertView.setTag(holder);
        } else{
            holder = (ViewHolder)convertView.getTag();
        }

        // 每次绑定时更新点击的主播，复用的View也对应当前位置
        convertView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // nearbyAnchor is final and captured per bind, so a recycled cell opens the anchor
                // it currently shows, not the one it was created for.
                startIntent(nearbyAnchor);
            }
        });

        holder.nick_TV.setText(""+nearbyAnchor.getNickname().toString());
        
        LatLng anchorLocation = new LatLng(nearbyAnchor.getLatitude(), nearbyAnchor.getLongitude());
        // The unit label is appended to whatever PublicUtils.getDistance returns for the two
        // points.
        holder.distance_TV.setText(PublicUtils.getDistance(mUserLocation, anchorLocation) + " KM");
        
        ImageView avatar = holder.avatar_IV;
        String url = nearbyAnchor.getPhoto().toString();
        // Picasso shows the loading placeholder until the image arrives and the default avatar if
        // the load fails. It resizes the image to exactly mImageWidth by mImageHeight and
        // center-crops it to fill that box. Loading into a recycled ImageView replaces any earlier
        // request for it.
        Picasso.with(mContext)
        .load(url)
        .placeholder(R.drawable.placeholder_loading)
        .error(R.drawable.default_anchor_avatar)
        .resize(mImageWidth, mImageHeight)
        .centerCrop()
        .into(avatar);
        
        return convertView;
    }

    /**
     * Caches the three looked-up child views on the cell's tag, so binds after the first skip
     * findViewById.
     */
    private class ViewHolder{
        ImageView avatar_IV;
        TextView nick_TV;
        TextView distance_TV;
        
        public ViewHolder(ImageView avatar_IV, TextView nick_TV, TextView distance_TV){
            this.avatar_IV = avatar_IV;
            this.nick_TV = nick_TV;
            this.distance_TV = distance_TV;
        }
    }
    
	/**
	 * The timestamp is written to the shared WoHaiApplication.time before the activity starts, so
	 * anything that reads it in the new screen sees the moment of the tap.
	 */
	private void startIntent(NearbyAnchor anchors) {//进入主播的房间
		Toast.makeText(mContext, "正在为准备进入房间。", Toast.LENGTH_SHORT).show();
		WoHaiApplication.time =System.currentTimeMillis(); 
		Intent intent = new Intent(mContext, AnchorDetailActivity.class);
		intent.putExtra("aid", anchors.getAnchorId());
		mContext.startActivity(intent);
	}
}
