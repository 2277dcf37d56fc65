/*
 * Prepares a ranking list screen. The list view is injected, and the tab RadioGroup is looked up
 * by id and given a checked-change listener. A CustomRomAdapter is then built over a new empty
 * SimpleUser list. The adapter's row callback inflates ranking_item only for new rows and caches
 * the row's four child views in a ViewHolder stored as the view's tag.
 */
package com.jaldezo.wohai.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.adapter.CustomRomAdapter;
import com.jaldezo.wohai.base.BaseFragment;
import com.jaldezo.wohai.model.SimpleUser;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class RankingFragment extends BaseFragment {

    @ViewInject(R.id.ranking_list_fragment_lv)
    private ListView mListView;
    private CustomRomAdapter<SimpleUser> mAdapter;
    private List<SimpleUser> mDatas;
    private RadioGroup mTabs;

    @Override
    public int getLayoutId() {
        return R.layout.ranking_list_fragment;
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This view is fetched with findViewById, unlike the list view, which is bound by
        // @ViewInject.
        mTabs=(RadioGroup) findViewById(R.id.ranking_list_fragment_tabs_rg);
        mTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    default:
                        break;
                }
            }
        });

        // The adapter is built over this list, which starts empty.
        List<SimpleUser> simpleUsers = new ArrayList<SimpleUser>();
        mAdapter = new CustomRomAdapter<SimpleUser>(simpleUsers, new CustomRomAdapter.ICustomRom<SimpleUser>() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent, List<SimpleUser> datas) {
                ViewHolder viewHolder = null;
                // Inflation and the four lookups happen only for a new row. Recycled rows reuse
                // the holder stored in their tag, so each row layout is searched only once.
                if (null == convertView) {
                    // Inflating with a null parent means the item root's layout params are not
                    // resolved against the list.
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.ranking_item , null);

                    TextView number=(TextView) convertView.findViewById(R.id.ranking_item_number);
                    TextView nick=(TextView) convertView.findViewById(R.id.ranking_item_nick);
                    TextView money=(TextView) convertView.findViewById(R.id.ranking_item_money);
                    ImageView leave=(ImageView) convertView.findViewById(R.id.ranking_item_leave);

                    viewHolder=new ViewHolder(number, nick, money, leave);
                    convertView.setTag(viewHolder);
                }else {
                    viewHolder=(ViewHolder) convertView.getTag();
                }
                return convertView;
            }

            // Holds one row's number, nick, money and image views. They are set once when the row
            // is first inflated.
            class ViewHolder {
                TextView number;
                TextView nick;
                TextView money;
                ImageView leave;

                public ViewHolder(TextView number, TextView nick, TextView money, ImageView leave) {
                    this.number = number;
                    this.nick = nick;
                    this.money = money;
                    this.leave = leave;
                }
            }
        });
    }
}
