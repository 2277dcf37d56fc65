/*
 * Runs at launch: initializes the map SDK and a monitoring agent, shows the welcome layout, then
 * signs in with the account and password saved in the "account" preferences when both are
 * non-empty. The same runnable is passed as both login callbacks, so checkPresent runs whether
 * login succeeds or fails, and runs directly when no credentials are stored. checkPresent clears
 * the local "present" table and refills it from the server's present list. On success, on a
 * database error and on a request failure alike, it then starts MainActivity and finishes this
 * screen.
 */
package com.jaldezo.wohai.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.base.BaseActivity;
import com.jaldezo.wohai.model.Present;
import com.jaldezo.wohai.net.AccountNet;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.Constants;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.networkbench.agent.impl.NBSAppAgent;

import java.lang.reflect.Type;
import java.util.List;

public class SplashActivity extends BaseActivity {

    /**
     * Opened in checkPresent and used later by the network callback to save presents, so it must
     * exist before initPresentData runs.
     */
    private DbUtils mDbUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        SDKInitializer.initialize(getApplication());

        setContentView(R.layout.welcome);

        NBSAppAgent.setLicenseKey("YOUR_NBS_LICENSE_KEY").start(
                this);

        // 登录
        SharedPreferences sharedPreferences = getSharedPreferences("account",
                MODE_PRIVATE);
        final String account = sharedPreferences.getString("account", "");
        final String password = sharedPreferences.getString("password", "");

        // 通用Runnable
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                checkPresent();
            }
        };

        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            AccountNet.login(this, account, password, runnable, runnable);
        } else {
            checkPresent();
        }
    }

    private void checkPresent() {
        // 使用Db_Present之前，先做一次初始化。
        try {
            // Opens the "present" database at version 1 with an empty upgrade listener, then
            // deletes every stored present so the table ends up holding only the freshly fetched
            // list.
            mDbUtils = DbUtils.create(this, "present", 1,
                    new DbUtils.DbUpgradeListener() {

                        @Override
                        public void onUpgrade(DbUtils dbUtils, int oldVersion,
                                int newVersion) {

                        }
                    });

            mDbUtils.deleteAll(Present.class);

            initPresentData();

        } catch (DbException e) {
            Log.e("SplashActivity", e.getMessage());
            e.printStackTrace();
            // If the database can't be opened or cleared, the fetch is skipped and the main screen
            // opens directly.
            askPresentUpdate();
        }
    }

    private void initPresentData() {

        // Requests the present list with uid=0, parses the JSON array into Present objects and
        // saves them all before moving on.
        EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET,
                Constants.PRESENT_GET_LIST + "?uid=0", null,
                new BaseHttpCallBack() {

                    @Override
                    public void onServiceSuccess(String result) {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<Present>>() {
                            }.getType();

                            List<Present> presents = gson.fromJson(result, type);

                            mDbUtils.saveAll(presents);

                            startActivity(new Intent(SplashActivity.this,
                                    MainActivity.class));
                            finish();
                        } catch (DbException e) {
                            Log.e("SplashActivity", e.getMessage());
                            e.printStackTrace();
                            askPresentUpdate();
                        }
                    }

                    @Override
                    public void onServiceFailure(int statusCode, String msg) {
                        Log.e("SplashActivity", "InitPresentData Failure statusCode = "+statusCode+" msg = "+msg);
                        startActivity(new Intent(SplashActivity.this,
                                MainActivity.class));
                        finish();
                    }

                    @Override
                    public Context getContext() {
                        return SplashActivity.this;
                    }

                });
    }

    /**
     * 直接进入主界面。
     */
    private void askPresentUpdate() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

}
