/*
 * Lets the user pick tags for their anchor profile. A GET loads every tag into a grid of
 * image-and-checkbox cells. The adapter's check listener keeps each tag's own checked flag and the
 * ordered mCheckedTags selection in step, and refuses a check once four are held. Confirming posts
 * the selected ids, and only a successful answer returns the selection and closes the screen.
 * onStop cancels the tag-list request if it has not yet succeeded.
 */
package com.jaldezo.wohai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.base.BaseActivity;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.model.AnchorTag;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.DialogUtil;
import com.jaldezo.wohai.utils.PublicUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChangeTabsActivity extends BaseActivity {
    private GridView mGridView;
    private ArrayList<AnchorTag> mAnchorTags;   //网络数据
    private HttpHandler mHttpHandler;
    /**
     * Holds the tags in the order they were checked; the grid listener adds and removes entries,
     * and the confirm step sends their ids in this same order.
     */
    private ArrayList<AnchorTag> mCheckedTags;  //已经改变了的标签数据

    private Toast mMaxToast;    //最多四个的提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_tabs);
        // The selection list must exist before any cell can fire a check event, and mGridView must
        // be found before the tag request's callback sets an adapter on it.
        initData();
        initView();
        getAllTags();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mCheckedTags = new ArrayList<>();
    }

    /**
     * post已经改变了标签的数据到后台
     *
     * @param alterTagsIds
     * @throws UnsupportedEncodingException
     */
    private void postChangeToService(ArrayList<Integer> alterTagsIds) throws UnsupportedEncodingException {
        DialogUtil.showProgressDiaLog(this);

        // The body is a map with one key, so checked ids 7 then 3 are sent as {"params":[7,3]}.
        HashMap<String, List<Integer>> params = new HashMap<>();
        params.put("params", alterTagsIds);

        // The URL template is filled with the logged-in account's uid, so account info must be
        // present here.
        String url = String.format(Constants.ANCHOR_CHANGE_TAGS, WoHaiApplication.getAccountInfo().getUid());

        EliyetNetXUtil.getInstance().sendJson(HttpRequest.HttpMethod.POST, url, params, new BaseHttpCallBack() {
            @Override
            public void onServiceSuccess(String result) {
                // The answer can arrive after the screen has started closing; then nothing is
                // done, so no result or toast comes from a finishing activity.
                if (!isFinishing()) {
                    // confirmChoice posts only a non-empty selection, so this is the usual path;
                    // the selected AnchorTag list itself goes back as the "tags" extra.
                    if (mCheckedTags.size() > 0) {
                        Intent intent = new Intent();
                        intent.putExtra("tags", mCheckedTags);
                        setResult(RESULT_OK, intent);
                    } else
                        setResult(RESULT_CANCELED);
                    Toast.makeText(ChangeTabsActivity.this, getString(R.string.changeSuccess), Toast.LENGTH_SHORT).show();
                    DialogUtil.dismissProgressDialog();
                    finish();
                }
            }

            @Override
            public void onServiceFailure(int code, String message) {
                if (!isFinishing()) {
                    DialogUtil.dismissProgressDialog();
                    DialogUtil.showErrorToast(ChangeTabsActivity.this, code, message);
                }
            }

            @Override
            public Context getContext() {
                return null;
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the tag-list GET is kept in mHttpHandler; the POST from postChangeToService is not
        // held, so stopping the screen does not cancel it.
        if (mHttpHandler != null && !(mHttpHandler.getState() == HttpHandler.State.SUCCESS)) {
            mHttpHandler.cancel();
        }
    }

    private void initView() {
        mGridView = ((GridView) findViewById(R.id.change_tabs_gv));
    }

    /**
     * 从服务器请求所有标签
     */
    private void getAllTags() {
        // Cancelling an earlier request keeps a late, older answer from replacing the adapter
        // built from a newer one.
        if (mHttpHandler != null) {
            mHttpHandler.cancel();
        }
        DialogUtil.showProgressDiaLog(this);
        mHttpHandler = EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET, Constants.LIBS_GET_ALL_ANCHOR_TAGS, null, new BaseHttpCallBack() {
            @Override
            public void onServiceSuccess(String result) {
                // The body must be a JSON array of tags; each tag's checked flag from the server
                // becomes its checkbox's starting state.
                mAnchorTags = PublicUtils.getGson().fromJson(result, new TypeToken<ArrayList<AnchorTag>>() {
                }.getType());
                // A fresh adapter reads mAnchorTags; on failure no adapter is set and the grid
                // stays empty.
                mGridView.setAdapter(new TabsAdapter());
                DialogUtil.dismissProgressDialog();
            }

            @Override
            public void onServiceFailure(int code, String message) {
                DialogUtil.dismissProgressDialog();
            }

            @Override
            public Context getContext() {
                return null;
            }
        });
    }

    /**
     * 确认改变标签
     */
    private void confirmChoice() {
        // An empty selection only shows a prompt and keeps the screen open; this method never
        // finishes the activity, which happens in the post's success callback.
        if (mCheckedTags != null) {
            if (mCheckedTags.size() > 0) {
                ArrayList<Integer> tags = new ArrayList<>();
                for (int i = 0; i < mCheckedTags.size(); i++) {
                    tags.add(mCheckedTags.get(i).getId());
                }

                try {
                    postChangeToService(tags);
                } catch (UnsupportedEncodingException e) {
                    Toast.makeText(this, R.string.sorryAnErrorHappen, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            } else
                Toast.makeText(this, R.string.pleaseChoiceOneTag, Toast.LENGTH_SHORT).show();
        } else
            setResult(RESULT_CANCELED);
    }


    private class TabsAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
        @Override
        public int getCount() {
            // Zero cells until the tag list has loaded.
            return mAnchorTags == null ? 0 : mAnchorTags.size();
        }

        @Override
        public Object getItem(int position) {
            return mAnchorTags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // The listener is attached once per inflated cell; reused cells get their holder
                // back from the view tag.
                convertView = getLayoutInflater().inflate(R.layout.anchor_tabs_item, null);
                ImageView imageView = (ImageView) convertView.findViewById(R.id.anchor_tabs_item_iv);
                CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.anchor_tabs_item_cb);
                checkBox.setOnCheckedChangeListener(this);
                holder = new ViewHolder(imageView, checkBox);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            AnchorTag aTag = mAnchorTags.get(position);
            Picasso.with(ChangeTabsActivity.this).load(aTag.getImgUrl()).into(holder.imageView);
            // The tag is set before setChecked, so the check event during binding reads this
            // cell's position.
            holder.checkBox.setTag(position);
            holder.checkBox.setChecked(aTag.isChecked());

            return convertView;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The position comes from the tag that getView stores on the checkbox before setting
            // its state.
            int pos = (int) buttonView.getTag();
            AnchorTag atag = mAnchorTags.get(pos);

            // The tag's flag is set before the limit check; a refused check re-enters this method
            // with false and clears it again.
            atag.setChecked(isChecked);
            if (isChecked) {
                // With four tags already held, a fifth check is undone at once and never added;
                // setChecked(false) triggers this listener again, which finds nothing to remove.
                if (mCheckedTags.size() >= 4) {
                    buttonView.setChecked(false);
                    // One Toast is kept; a repeated refusal cancels it before showing it again, so
                    // messages do not queue up.
                    if (mMaxToast != null)
                        mMaxToast.cancel();
                    else
                        mMaxToast = Toast.makeText(ChangeTabsActivity.this, "最多只能选择四个标签哦～", Toast.LENGTH_SHORT);
                    mMaxToast.show();
                } else
                    mCheckedTags.add(atag);
            } else {
                if (mCheckedTags.contains(atag)) {
                    mCheckedTags.remove(atag);
                }
            }
        }
    }

    private class ViewHolder {
        ImageView imageView;
        CheckBox checkBox;

        public ViewHolder(ImageView imageView, CheckBox checkBox) {
            this.imageView = imageView;
            this.checkBox = checkBox;
        }
    }

    // 返回。
    public void onBackClick(View v) {
        // The result is set to cancelled before going back, so the caller gets no tag list.
        setResult(RESULT_CANCELED);
        onBackPressed();
    }

    // 确认按钮。
    public void onConfirmClick(View v) {
        // Nothing closes here; the screen finishes only after the server accepts the change.
        confirmChoice();
    }
}
