/*
 * Shows an anchor's album as a grid of square, checkable thumbnails sized for three per row. It
 * lets the user tick pictures and delete them in one POST, and opens CatalogAlbumActivity to
 * upload more, up to 30 in total. The list comes in the "data" extra and the anchor id in "aid".
 * After an upload or a delete it reloads through AnchorNet.getAnchorAlbum and sets RESULT_OK. The
 * adapter, checkbox listener and network callbacks share mAlbumItems, mDeleteAlbums, the confirm
 * bar's visibility and one reused progress dialog.
 */
package com.jaldezo.wohai.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.base.BaseActivity;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.model.AlbumItem;
import com.jaldezo.wohai.model.AlbumModel;
import com.jaldezo.wohai.net.AnchorNet;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.PublicUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * @文件描述： 我的相册编辑页面
 */
public class AlbumEditActivity extends BaseActivity {
    
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_DELETE = 2;
    private int mCurrentType = TYPE_NORMAL;
    
    @ViewInject(R.id.album_edit_main_gv)
    private GridView mGridView;
    private PictureAdapter mPictureAdapter;
    /**
     * Read directly by the adapter and replaced wholesale on reload; it may be null, and getCount
     * then reports 0.
     */
    private ArrayList<AlbumItem> mAlbumItems;
    
    /** 表示需要传过来 */
    public static final String KEY_DATA = "data";
    
    /** 主播Id */
    private long mAid;
    
    /**
     * Request code for CatalogAlbumActivity; onActivityResult reloads the album only when that
     * screen returns RESULT_OK.
     */
    public static final int CODE_ALBUM = 1;
    
    /** 图片宽度 */
    private int mImageWidth;
    

    /** 间隔dp */
    private int mSpacing = 8;

    /**
     * Scales each loaded bitmap to mImageWidth wide while keeping its aspect ratio.
     */
    private Transformation mTransformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_edit_main);
        // May be null when the caller passes no list; both the adapter and the upload limit handle
        // null.
        mAlbumItems = (ArrayList<AlbumItem>) getIntent().getSerializableExtra(
                KEY_DATA);
        // -1 when the caller passes no anchor id.
        mAid = getIntent().getLongExtra("aid", -1);
        // Must run before the transformation or the adapter use mImageWidth.
        calculateWidth(); // 根据屏幕宽度，计算图片宽度
        
        mTransformation = new Transformation() {
            
            @Override
            public Bitmap transform(Bitmap bitmap) {
                int h = bitmap.getHeight();
                int w = bitmap.getWidth();
                // Multiplies before dividing to keep integer precision. Example: mImageWidth 300
                // and a 600x400 bitmap give targetH = 300*400/600 = 200.
                int targetH = mImageWidth * h / w;
                Bitmap result = Bitmap.createScaledBitmap(bitmap, mImageWidth,
                        targetH, true);
                // Picasso requires the input bitmap to be recycled when a different bitmap is
                // returned, and not when the same one is returned.
                if (result != bitmap) bitmap.recycle();
                return result;
            }
            
            @Override
            public String key() {
                // A constant key, so Picasso treats every use of this transformation as identical
                // when caching.
                return "scan";
            }
        };
        
        // The spacing is converted from dp to px the same way calculateWidth does, so the computed
        // image width fits the grid.
        mGridView.setHorizontalSpacing(PublicUtils.Dp2Px(this, mSpacing));
        mGridView.setVerticalSpacing(PublicUtils.Dp2Px(this, mSpacing));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mGridView
                .getLayoutParams();
        // Adds one spacing on each side. With the two gaps between three columns, this makes the
        // four gaps calculateWidth subtracts.
        layoutParams.setMargins(PublicUtils.Dp2Px(this, mSpacing), 0,
                PublicUtils.Dp2Px(this, mSpacing), 0);
        mPictureAdapter = new PictureAdapter();
        mGridView.setAdapter(mPictureAdapter);
        
        // Created after the adapter is set, but the checkbox listener only touches it when the
        // user taps, which happens after onCreate.
        mDeleteAlbums = new ArrayList<AlbumItem>();
        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case CODE_ALBUM:
                // Marks the album as changed for the caller even before the reload finishes.
                setResult(RESULT_OK);
                getPictures(mAid, WoHaiApplication.getAccountInfo().getUid());
                break;
            default:
                break;
            }
            
        }
    }

    /**
     * 获取最新的图像
     */
    private void getPictures(long aid,long uid) {
        // The dialog is created once with cancelable false and reused by later reloads and
        // deletes.
        if(mProgressDialog == null){
            mProgressDialog = ProgressDialog.show(this, getString(R.string.toast), getString(R.string.please_wait), false, false);
        }else{
            mProgressDialog.show();
        }
        AnchorNet.getAnchorAlbum(aid,uid,new BaseHttpCallBack() {
            @Override
            public void onServiceSuccess(String content) {
                // Replaces the whole list with the server's items, so checked flags come from the
                // fresh objects.
                mAlbumItems = PublicUtils.getGson()
                        .fromJson(content, AlbumModel.class).getAlbums();
                mPictureAdapter.notifyDataSetChanged();
                setResult(RESULT_OK);
                if(mProgressDialog != null && mProgressDialog.isShowing()){
                    getPictures(mAid, WoHaiApplication.getAccountInfo().getUid());
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onServiceFailure(int errorCode, String error) {
                if(mProgressDialog != null && mProgressDialog.isShowing()){
                    getPictures(mAid, WoHaiApplication.getAccountInfo().getUid());
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public Context getContext() {
                return AlbumEditActivity.this;
            }
        });
    }

    /**
     * @描述： 根据屏幕宽度，以及间隔计算图片宽度
     * @return void
     */
    private void calculateWidth() {
        // Example: a 1080 px screen at density 3 has 8dp = 24 px, so (1080 - 4*24) / 3 = 328 px
        // per picture.
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        mImageWidth = (screenWidth - 4 * PublicUtils.Dp2Px(this, mSpacing)) / 3;
    }
    
    private ProgressDialog mProgressDialog;

    @OnClick(R.id.album_edit_main_upload)
    public void onUploadClick(View view) {
        // 上传新的图片，批量上传，相册最多30张
        Intent intent = new Intent(this, CatalogAlbumActivity.class);
        // Example: 12 existing pictures allow 18 more; a null list allows 30.
        intent.putExtra("max_selected_count", 
                30 - (mAlbumItems == null ? 0 : mAlbumItems.size()));
        intent.putExtra("aid", mAid);
        startActivityForResult(intent, CODE_ALBUM);
    }
    
    /**
     * Holds the ticked items with no duplicates; contains and remove rely on AlbumItem.equals.
     */
    private ArrayList<AlbumItem> mDeleteAlbums;
    /**
     * Visible exactly while at least one picture is ticked.
     */
    @ViewInject(R.id.album_edit_main_confirm)
    private View mConfirm_V;

    /**
     * delete
     * @param view
     */
    @OnClick(R.id.album_edit_main_delete)
    public void onDeleteClick(View view) {
        // 删除照片， 确认删除照片
        if(mProgressDialog == null){
            mProgressDialog = ProgressDialog.show(this, getString(R.string.toast), getString(R.string.please_wait), false, false);
        }else{
            mProgressDialog.show();
        }
        // The request body map carries the ticked ids, in tick order, under the key "params".
        HashMap<String, ArrayList<Long>> ids = new HashMap<String, ArrayList<Long>>();
        ArrayList<Long> longs = new ArrayList<Long>();
        for (int i = 0; i < mDeleteAlbums.size(); i++) {
            AlbumItem albumItem = mDeleteAlbums.get(i);
            longs.add(albumItem.getId());
        }
        ids.put("params", longs);
        // Fills the anchor id, as a string, into the delete URL template.
        String url = String.format(Constants.ANCHOR_DELETE_ALBUM, "" + mAid);
        try {
            EliyetNetXUtil.getInstance().sendJson(HttpRequest.HttpMethod.POST, url, ids, new BaseHttpCallBack() {

                @Override
                public void onServiceSuccess(String content) {
                    Log.d("tag" , content);
                    for (AlbumItem deleted : mDeleteAlbums) deleted.setChecked(false); // else a rebind ticks it again
                    mDeleteAlbums.clear();
                    // Nothing is selected any more, so the confirm bar is hidden.
                    mConfirm_V.setVisibility(View.GONE);
                    // The reload and the dismissal happen only while the dialog is still showing.
                    if(mProgressDialog != null && mProgressDialog.isShowing()){
                        getPictures(mAid, WoHaiApplication.getAccountInfo().getUid());
                        mProgressDialog.dismiss();
                    }
                }

                @Override
                public void onServiceFailure(int errorCode, String error) {
                    // On failure the selections and the confirm bar are left as they are, so the
                    // user can try again.
                    if(mProgressDialog != null && mProgressDialog.isShowing()){
                        mProgressDialog.dismiss();
                    }
                }
                
                @Override
                public Context getContext() {
                    return AlbumEditActivity.this;
                }
            });
        } catch (UnsupportedEncodingException e) {
            // The error toast appears only when the dialog was showing at the moment of failure.
            if(mProgressDialog != null && mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
                Toast.makeText(this, "很抱歉，发生了一个错误.", Toast.LENGTH_SHORT).show();
            }
            e.printStackTrace();
        }

    }

    @OnClick(R.id.album_edit_main_back)
    public void onBackClick(View view) {
        finish();
    }

    private class ViewHolder {
        ImageView imageView;
        CheckBox checkBox;

        public ViewHolder(ImageView imageView, CheckBox checkBox) {
            this.imageView = imageView;
            this.checkBox = checkBox;
        }
    }

    private class PictureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list shows an empty grid instead of throwing.
            return mAlbumItems == null ? 0 : mAlbumItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mAlbumItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, because the items carry no stable grid id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Only a newly inflated row sizes its image to a mImageWidth square and gets a
            // checkbox listener. Recycled rows reuse both through the holder.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.album_edit_item, null);
                ImageView iv = (ImageView) convertView
                        .findViewById(R.id.album_edit_item_iv);
               
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv.getLayoutParams();
                layoutParams.width = mImageWidth;
                layoutParams.height = mImageWidth;
                
                CheckBox cb = (CheckBox) convertView
                        .findViewById(R.id.album_edit_item_cb);
                cb.setChecked(false);

                holder = new ViewHolder(iv, cb);
                
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // Reads the position stored at the last bind, so a recycled checkbox acts
                        // on the item it currently shows.
                        int position = (Integer) buttonView.getTag();
                        AlbumItem item = mAlbumItems.get(position);
                        item.setChecked(isChecked);
                       if(isChecked){
                           if(mConfirm_V.getVisibility() != View.VISIBLE){
                               mConfirm_V.setVisibility(View.VISIBLE);
                           }
                           // The contains check keeps the list free of duplicates if the same item
                           // fires checked twice.
                           if (!mDeleteAlbums.contains(item)) mDeleteAlbums.add(item);
                       }else{
                           mDeleteAlbums.remove(item);
                           // Hides the confirm bar once the last ticked picture is unticked.
                           if(mDeleteAlbums.size() <= 0){
                               mConfirm_V.setVisibility(View.GONE);
                           }
                       }
                        
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AlbumItem albumItem = mAlbumItems.get(position);
            // Picasso resizes to a square first, then mTransformation scales the result to
            // mImageWidth wide.
            Picasso.with(AlbumEditActivity.this).load(albumItem.getUrl()).resize(mImageWidth, mImageWidth).
            transform(mTransformation).into(holder.imageView);
            
            // 添加数据
            holder.checkBox.setTag(Integer.valueOf(position));
            // Must follow setting the tag, because setChecked fires the listener whenever the
            // state changes and the listener finds the item through that tag. A rebind therefore
            // also re-syncs mDeleteAlbums and the confirm bar.
            holder.checkBox.setChecked(albumItem.isChecked());
            return convertView;
        }

    }

}
