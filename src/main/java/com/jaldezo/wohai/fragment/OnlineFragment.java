/*
 * Loads the current room's audience list and shows it, with a round-cropped avatar, area text and
 * level icon per row. init builds the URL from the host RoomActivity's mId and the logged-in uid,
 * and the first response creates the adapter over mData. Users who arrive before that adapter
 * exists are buffered in mBufferData by haveNewAudienceIn or addUser and appended after the
 * fetched page. After attaching the adapter, the code calls notifyAll on mListView to wake any
 * thread waiting on it. Only page 0 of 20 users is ever requested, since mCurPageCount is never
 * changed here.
 */
package com.jaldezo.wohai.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.room.RoomActivity;
import com.jaldezo.wohai.adapter.CustomRomAdapter;
import com.jaldezo.wohai.base.BaseFragment;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.model.OnlineList;
import com.jaldezo.wohai.model.SimpleUser;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.ImageUtils;
import com.jaldezo.wohai.utils.LevelMatcher;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OnlineFragment extends BaseFragment {
    @ViewInject(R.id.online_list_lv)
    private ListView mListView;
    @ViewInject(R.id.online_list_toast)
    private TextView mInitToast;
    /**
     * The list the adapter shows. It is recreated in each init, and new audience members are
     * appended to it.
     */
    private List<SimpleUser> mData;
    /**
     * Holds users that arrive before the first page is shown. It is set back to null once merged,
     * so a later arrival starts a fresh buffer.
     */
    private List<SimpleUser> mBufferData;
    private CustomRomAdapter<SimpleUser> mThisAdapter;
    private BitmapUtils mBitmapUtils;
    private int mCurPageCount = 0;
    private final static int mSizeOnePage = 20;

    @Override
    public int getLayoutId() {
        return R.layout.online_list_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBitmapUtils = new BitmapUtils(getActivity());
        mData = new ArrayList<>();
        // The host must be a RoomActivity; its mId becomes the room id in the URL.
        String aid = ((RoomActivity) getActivity()).mId + "";
        // "0" is sent when no account is logged in.
        String uid = "0";
        if (WoHaiApplication.getAccountInfo() != null) {
            uid = WoHaiApplication.getAccountInfo().getUid() + "";
        }
        // The format fills in the room and user ids, then "&page=0&size=20" is appended.
        String url = String.format(Constants.ROOM_AUDIENCE_LIST, aid, uid) + "&page=" + mCurPageCount + "&size=" + mSizeOnePage;
        EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET, url, null, new BaseHttpCallBack() {
            @Override
            public void onServiceSuccess(String jsonStr) {
                Gson gson = new Gson();
                Type type = new TypeToken<OnlineList>() {}.getType();
                OnlineList model = gson.fromJson(jsonStr, type);
                // The server's page goes first, so buffered early arrivals end up at the end of
                // the list.
                mData.addAll(model.getContent());
                if (mBufferData != null && mBufferData.size() > 0) {
                    mData.addAll(mBufferData);
                    // Cleared and dropped so the same users are not merged twice.
                    mBufferData.clear();
                    mBufferData = null;
                }

                // The adapter is built only when none exists; after onDestroyView nulls it, the
                // next init builds a new one.
                if (mThisAdapter == null) {
                    mThisAdapter = new CustomRomAdapter<SimpleUser>(mData, new CustomRomAdapter.ICustomRom<SimpleUser>() {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent, List<SimpleUser> datas) {
                            ViewHolder viewHolder;
                            if (convertView == null) {
                                convertView = mLayoutInflater.inflate(R.layout.online_item, null);
                                ImageView avatar = (ImageView) convertView.findViewById(R.id.online_item_avatar);
                                ImageView leave = (ImageView) convertView.findViewById(R.id.online_item_leave);
                                TextView nick = (TextView) convertView.findViewById(R.id.online_item_nick);
                                TextView distance = (TextView) convertView.findViewById(R.id.online_item_distance);
                                viewHolder = new ViewHolder(avatar, leave, nick, distance);
                                convertView.setTag(viewHolder);
                            } else {
                                viewHolder = (ViewHolder) convertView.getTag();
                            }

                            SimpleUser simpleUser = datas.get(position);
                            viewHolder.nick.setText(simpleUser.getNickName());

                            final ImageView avatar = viewHolder.avatar;
                            mBitmapUtils.display(avatar, simpleUser.getAvatarurl(), new BitmapLoadCallBack<ImageView>() {
                                @Override
                                public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                                    avatar.setImageBitmap(ImageUtils.getRoundBitmap(bitmap));
                                }

                                @Override
                                public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                                }
                            });

                            //设置距离
                            String area = simpleUser.getArea();
                            // An empty or null area clears the text, so a recycled row does not
                            // keep the previous user's area.
                            if (!TextUtils.isEmpty(area)) {
                                viewHolder.distance.setText(area);
                            } else {
                                viewHolder.distance.setText("");
                            }

                            //设置level
                            LevelMatcher.getUserLevelView(simpleUser.getLevel(), viewHolder.leave);

                            return convertView;
                        }
                    });
                    // If the fragment has been detached when the reply arrives, the adapter is
                    // kept but never set on the list. Later arrivals then go into mData without
                    // being shown.
                    RoomActivity activity = (RoomActivity) getActivity();
                    if (activity == null) {
                        return;
                    }
                    mListView.setAdapter(mThisAdapter);
                    mListView.setVisibility(View.VISIBLE);
                    mInitToast.setVisibility(View.GONE);
                    // notifyAll must hold mListView's monitor, or it throws
                    // IllegalMonitorStateException. It wakes threads blocked in wait on mListView.
                    synchronized (mListView) {
                        mListView.notifyAll();
                    }
                } else {
                    // The adapter is pointed at mData again and redrawn.
                    mThisAdapter.setDatas(mData);
                    mThisAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onServiceFailure(int httpStatusCode, String jsonStr) {
                // The status code and the server's reply text are shown in the toast view, but
                // only while the fragment is attached.
                if (getActivity() != null){
                    mInitToast.setText(getActivity().getString(R.string.net_error) + " status code = " + httpStatusCode + " message = " + jsonStr);
                }
            }

            @Override
            public Context getContext() {
                return getActivity();
            }
        });
    }

    /**
     * 此接口是向外面暴露使用的接口。
     *
     * @param simpleUser 将观众添加到在线列表中
     */
    public void haveNewAudienceIn(SimpleUser... simpleUser) {
        // Before the first page has built the adapter, the users wait in mBufferData, which that
        // page appends.
        if (mThisAdapter == null || mData == null) {
            // The buffer is created lazily on the first early arrival.
            if (mBufferData == null) {
                mBufferData = new ArrayList<>();
            }
            mBufferData.addAll(Arrays.asList(simpleUser));
            return;
        }
        // Users are appended in the order given, then the adapter is re-pointed and redrawn.
        for (int i = 0; i < simpleUser.length; i++) {
            mData.add(simpleUser[i]);
        }
        mThisAdapter.setDatas(mData);
        mThisAdapter.notifyDataSetChanged();

    }

    @Override
    public void onDestroyView() {
        // With the adapter gone, haveNewAudienceIn buffers new users until the next init's
        // response builds a fresh adapter. That init also starts a new mData, dropping the old
        // rows.
        mThisAdapter = null;
        super.onDestroyView();
    }

    /**
     * Appends straight to mData whenever it exists, without notifying the adapter, and buffers
     * only while mData is null. A user added between init and the first reply lands ahead of the
     * fetched page.
     */
    public void addUser(SimpleUser simpleUser){
        if(mData != null){
            mData.add(simpleUser);
        }else{
            if(mBufferData == null){
                mBufferData = new ArrayList<>();
            }
            mBufferData.add(simpleUser);
        }
    }
    /**
     * Caches one row's child views in the row's tag, so rebinding a recycled row skips
     * findViewById.
     */
    private class ViewHolder {
        ImageView avatar;
        ImageView leave;
        TextView nick;
        TextView distance;

        public ViewHolder(ImageView avatar, ImageView leave, TextView nick, TextView distance) {
            this.avatar = avatar;
            this.leave = leave;
            this.nick = nick;
            this.distance = distance;
        }
    }
}
