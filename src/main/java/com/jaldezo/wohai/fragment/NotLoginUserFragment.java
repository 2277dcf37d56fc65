/*
 * Shows the user-centre screen for someone not logged in: a round-cropped default avatar, a login
 * entry and an about-us entry. Login opens AccountActivity, and about-us opens AboutUsActivity.
 */
package com.jaldezo.wohai.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.AboutUsActivity;
import com.jaldezo.wohai.activity.AccountActivity;
import com.jaldezo.wohai.base.BaseFragment;
import com.jaldezo.wohai.utils.ImageUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class NotLoginUserFragment extends BaseFragment {
    @ViewInject(R.id.user_center_no_login_av)
    private ImageView mImageView;
    @Override
    public int getLayoutId() {
        return R.layout.user_center_no_login;
    }
    @Override
    public void init(LayoutInflater inflater,
                     ViewGroup container,
                     Bundle savedInstanceState) {
        super.init(inflater,container,savedInstanceState);
        // The bundled avatar picture is decoded and passed through ImageUtils.getRoundBitmap
        // before being shown.
        mImageView.setImageBitmap(ImageUtils.getRoundBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.user_avatar_pic)));
    }
    @OnClick(R.id.user_center_no_login_lv)
    public void onLoginClick(View view){
        // startActivityForResult is called on the host activity with request code 1, so the result
        // reaches the activity's onActivityResult, not this fragment's.
        getActivity().startActivityForResult(new Intent(getActivity(),AccountActivity.class),1);
    }
    @OnClick(R.id.user_center_no_login_aboutus)
    public void onAboutUsClick(View view){
        // A plain start; no result is expected.
        startActivity(new Intent(getActivity(),AboutUsActivity.class));
    }
}
