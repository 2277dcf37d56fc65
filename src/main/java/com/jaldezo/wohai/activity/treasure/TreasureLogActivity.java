package com.jaldezo.wohai.activity.treasure;

import android.os.Bundle;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.base.BaseActivity;
import com.jaldezo.wohai.fragment.treasure.TreasureLogMainFragment;
import com.jaldezo.wohai.utils.TitleBarUtil;

public class TreasureLogActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.treasure_log_activity);
        // The title text is set directly on mTitle here rather than through setTitleText.
        TitleBarUtil titleBarUtil = new TitleBarUtil(TreasureLogActivity.this);
        titleBarUtil.mTitle.setText(R.string.get_treasure_log);
        titleBarUtil.mLeft_BTN.setImageResource(R.drawable.back_btn);
        // The fragment is added on a first start only; after a configuration change the fragment
        // manager restores the one it held.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.treasure_log_content, new TreasureLogMainFragment()).commit();
    }
}
