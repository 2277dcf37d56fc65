/*
 * Screen for an account that has no family, offering two actions: search for a family or create
 * one. Creating calls FamilyNet.createFamily with the shared account from WoHaiApplication. On
 * success the JSON reply is parsed into the nested CreateFamilyResult. Its id and name are written
 * back into that shared account and passed on to FamilyMembersActivity, and this screen then
 * closes. On failure an error toast is shown and the user stays here.
 */
package com.jaldezo.wohai.activity.family;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.FamilyMembersActivity;
import com.jaldezo.wohai.activity.search.SearchMainActivity;
import com.jaldezo.wohai.base.BaseActivity;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.FamilyNet;
import com.jaldezo.wohai.utils.DialogUtil;
import com.jaldezo.wohai.utils.PublicUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class NoFamilyActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_family_main);
    }

    /**
     * Bound to the search button through the xUtils OnClick annotation; it only launches the
     * search screen and returns, without finishing this activity.
     */
    @OnClick(R.id.no_family_main_search)
    public void onSearchClick(View view) {
        Intent intent = new Intent(NoFamilyActivity.this, SearchMainActivity.class);
        // The extra selects what SearchMainActivity searches for, here families; that activity
        // reads it under "search_what".
        intent.putExtra("search_what", SearchMainActivity.INTENT_VALUE_SEARCH_FAMILY);
        startActivity(intent);
    }
    
	@OnClick(R.id.no_family_main_create)
	public void onCreateClick(View view) {
		// createFamily declares UnsupportedEncodingException; if it is thrown, only the stack
		// trace is printed and the user gets no toast.
		try {
			FamilyNet.createFamily(WoHaiApplication.getAccountInfo(), new BaseHttpCallBack() {

				@Override
				public void onServiceSuccess(String result) throws JSONException {
					Gson gson = PublicUtils.getGson();
					// The reply keys must match CreateFamilyResult's field names for the Gson from
					// PublicUtils.getGson to fill them; fields without a matching key keep their
					// defaults, such as 0 for id.
					CreateFamilyResult createFamilyResult = gson.fromJson(result, CreateFamilyResult.class);
					// The shared account is updated before the next screen starts, so anything
					// that reads it from there already sees the new family id and name.
					WoHaiApplication.getAccountInfo().setFamilyId(createFamilyResult.getId());
					WoHaiApplication.getAccountInfo().setFamilyName(createFamilyResult.getFamilyName());
					Intent intent = new Intent(NoFamilyActivity.this, FamilyMembersActivity.class);					
					intent.putExtra("family_name", createFamilyResult.getFamilyName());
					intent.putExtra("family_id", createFamilyResult.getId());
					// Marks this launch of FamilyMembersActivity as following a creation rather
					// than opening an existing family.
					intent.putExtra("family_create", true);
					startActivity(intent);
					Log.i("debug", "success result = " + result);
					// Finishing after startActivity removes this screen from the back stack, so
					// going back from the members screen does not return to it.
					NoFamilyActivity.this.finish();
				}

				@Override
				public void onServiceFailure(int statusCode, String content) {
					// The status code and server content are handed on unchanged for DialogUtil to
					// present.
					DialogUtil.showErrorToast(NoFamilyActivity.this, statusCode, content);
				}

				@Override
				public Context getContext() {
					return null;
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Target type for the create-family reply; this activity reads only id and familyName, and the
     * other fields just hold whatever the reply carries.
     */
    public class CreateFamilyResult {

    	private long id;
    	
    	private String familyName;

    	private long familyLeader;

    	private long familyOwner;

    	private String medalImg;

    	private String familyCover;

    	private int familyMaxNum;

    	private int familyNum;

    	private int familyMaxAdmin;

    	private int familyAdmin;

    	private int enabled;

    	private long createTime;

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getFamilyName() {
			return familyName;
		}

		public void setFamilyName(String familyName) {
			this.familyName = familyName;
		}

		public long getFamilyLeader() {
			return familyLeader;
		}

		public void setFamilyLeader(long familyLeader) {
			this.familyLeader = familyLeader;
		}

		public long getFamilyOwner() {
			return familyOwner;
		}

		public void setFamilyOwner(long familyOwner) {
			this.familyOwner = familyOwner;
		}

		public String getMedalImg() {
			return medalImg;
		}

		public void setMedalImg(String medalImg) {
			this.medalImg = medalImg;
		}

		public String getFamilyCover() {
			return familyCover;
		}

		public void setFamilyCover(String familyCover) {
			this.familyCover = familyCover;
		}

		public int getFamilyMaxNum() {
			return familyMaxNum;
		}

		public void setFamilyMaxNum(int familyMaxNum) {
			this.familyMaxNum = familyMaxNum;
		}

		public int getFamilyNum() {
			return familyNum;
		}

		public void setFamilyNum(int familyNum) {
			this.familyNum = familyNum;
		}

		public int getFamilyMaxAdmin() {
			return familyMaxAdmin;
		}

		public void setFamilyMaxAdmin(int familyMaxAdmin) {
			this.familyMaxAdmin = familyMaxAdmin;
		}

		public int getFamilyAdmin() {
			return familyAdmin;
		}

		public void setFamilyAdmin(int familyAdmin) {
			this.familyAdmin = familyAdmin;
		}

		public int getEnabled() {
			return enabled;
		}

		public void setEnabled(int enabled) {
			this.enabled = enabled;
		}

		public long getCreateTime() {
			return createTime;
		}

		public void setCreateTime(long createTime) {
			this.createTime = createTime;
		}
    	
    }
    
}
