/*
 * Base for paged user lists: subclasses supply only the request URL, and this class fetches pages,
 * fills the adapter and opens chats on tap. Init sets up the list and the handler, then calls
 * onRefresh, which clears the adapter, resets the page to zero and requests it. onLoadMore
 * requests the next page through the same URL builder. Each reply is parsed, appended to the
 * adapter and advances mPage. It also slides in a top banner, and a delayed handler message later
 * slides the banner back out.
 */
package com.jaldezo.wohai.fragment.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.easemob.DemoHXSDKHelper;
import com.easemob.applib.controller.HXSDKHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.AccountActivity;
import com.jaldezo.wohai.activity.message.ChatActivityMessage;
import com.jaldezo.wohai.adapter.DiscoverUserAdapter;
import com.jaldezo.wohai.base.BaseFragment;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.model.DiscoverUser;
import com.jaldezo.wohai.model.PageData;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.DialogUtil;
import com.jaldezo.wohai.utils.PublicUtils;
import com.jaldezo.wohai.widget.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public abstract class UserListFragment extends BaseFragment implements XListView.IXListViewListener {

    /**
     * Created in init, so subclasses that touch it must do so after super.init.
     */
    protected DiscoverUserAdapter mDiscoverUserAdapter;
    /**
     * Zero-based index of the next page to request; it grows only after a successful reply, so a
     * failed load-more retries the same page.
     */
    private int mPage = 0;
    private int mSize = 20;
    /**
     * Rises by one for each request sent and is never reset.
     */
    private int mRequest;
    private XListView mXListView;

    @Override
    public int getLayoutId() {
        return R.layout.discover_list_layout;
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Handles only the hide-banner message and returns early once detached, since loading the
        // animation needs the activity.
        mHandler=new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(getActivity()==null){
                    return false;
                }
                switch (msg.what){
                    case what_HideTopToast:
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.out_to_top);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation arg0) {
                            }
                            @Override
                            public void onAnimationRepeat(Animation arg0) {
                            }
                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                // INVISIBLE keeps the banner's layout space, unlike GONE.
                                mTopToastView.setVisibility(View.INVISIBLE);
                            }
                        });
                        mTopToastView.startAnimation(animation);
                        break;
                }

                return false;
            }
        });
        mXListView = (XListView) mView.findViewById(R.id.list);
        mTopToastView=mView.findViewById(R.id.discover_ranking_main_title_toast);
        mDiscoverUserAdapter = new DiscoverUserAdapter(mLayoutInflater, new ArrayList<DiscoverUser>(),getActivity());
        mXListView.setAdapter(mDiscoverUserAdapter);
        // Load-more starts off and is turned on only when a reply says more pages remain.
        mXListView.setPullLoadEnable(false);
        mXListView.setPullRefreshEnable(true);
        mXListView.setXListViewListener(this);
        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without account info, AccountActivity is opened for a result with request code 1
                // and no chat is started.
                if (WoHaiApplication.getAccountInfo() == null) {
                    startActivityForResult(new Intent(getActivity(), AccountActivity.class), 1);
                } else {
                    // Only user type 2 can open a chat; for other types a tap does nothing.
                    if (WoHaiApplication.getAccountInfo().getUserType() == 2) {
                        // Tap positions count the list's header views, so these are subtracted to
                        // index the adapter data; e.g. one header and position 3 give item 2.
                        DiscoverUser discoverUser = mDiscoverUserAdapter.getDatas().get(position - mXListView.getHeaderViewsCount());
                        // Tapping your own entry only shows a toast; for anyone else, their id,
                        // avatar and nickname are saved through the Easemob helper before the chat
                        // screen opens with to_type 1.
                        if(WoHaiApplication.getAccountInfo().getUid() == discoverUser.getUid()){
                            Toast.makeText(getActivity(),"不能和自己聊天哦～",Toast.LENGTH_SHORT).show();
                        } else {
                            ((DemoHXSDKHelper) HXSDKHelper.getInstance()).saveAnchorIntoEasemodDb("" + discoverUser.getUid(), discoverUser.getAvatarUrl(), discoverUser.getNickname());
                            Intent intent = new Intent(getActivity(), ChatActivityMessage.class);
                            intent.putExtra("to_type", 1);
                            intent.putExtra("userId", "" + discoverUser.getUid());
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        onRefresh();
    }

    /**
     * Gives the adapter a new reference position from a fix and redraws; does nothing before init
     * has created the adapter.
     */
    protected void refreshLocation(BDLocation bdLocation) {
        if (mDiscoverUserAdapter != null) {
            mDiscoverUserAdapter.setLatLng(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()));
            mDiscoverUserAdapter.notifyDataSetChanged();
        }
    }

    private void requestData(String url) {
        // Only the answer to the latest request is shown, so a refresh drops an earlier one that
        // answers later (nearby asks again once the fix arrives).
        final int request = ++mRequest;
        EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET, url, null, new BaseHttpCallBack() {
            @Override
            public void onServiceSuccess(String result) throws JSONException {
                if (request != mRequest) {
                    return;
                }
                Gson gson = PublicUtils.getGson();
                PageData<DiscoverUser> pageData = gson.fromJson(result, new TypeToken<PageData<DiscoverUser>>() {
                }.getType());
                // The last page disables pull-to-load, so no further page is asked for.
                if (pageData.isLast()) {
                    mXListView.setPullLoadEnable(false);
                } else {
                    mXListView.setPullLoadEnable(true);
                }
                if (mDiscoverUserAdapter != null) {
                    // Rows are appended, so page zero relies on onRefresh having cleared the
                    // adapter first.
                    mDiscoverUserAdapter.addData(pageData.getContent());
                    mDiscoverUserAdapter.notifyDataSetChanged();

                }
                // Receives the adapter's full list, not just this page, so subclasses judge
                // emptiness over all loaded rows.
                onRefreshComplete(mDiscoverUserAdapter.getDatas());
                mXListView.stopLoadMore();
                mXListView.stopRefresh();
                // Incremented only here; after page 0 loads, the next load-more asks for page 1.
                mPage++;
            }

            @Override
            public void onServiceFailure(int statusCode, String msg) {
                DialogUtil.showErrorToast(getActivity(), statusCode,msg);
                mXListView.stopLoadMore();
                mXListView.stopRefresh();
            }

            @Override
            public Context getContext() {
                return null;
            }
        });
    }

    @Override
    public void onRefresh() {
        mPage = 0;
        if (mDiscoverUserAdapter != null) {
            // Rows are cleared at once, before the reply arrives, so the list stays empty while
            // loading.
            mDiscoverUserAdapter.cleanData();
            mDiscoverUserAdapter.notifyDataSetChanged();
        }
        requestData(getRequestUrl(mPage, mSize));
    }

    /**
     * Slides the top banner in and schedules its hide 2.5 seconds later. Any pending hide is
     * removed first, so after several quick refreshes the banner stays up a full 2.5 seconds after
     * the latest one.
     */
    public void onRefreshComplete(List<DiscoverUser> datas) {
        // A page that answers after the fragment has left its activity has no banner to show.
        if (getActivity() == null) {
            return;
        }
        mHandler.removeMessages(what_HideTopToast);
        mHandler.sendEmptyMessageDelayed(what_HideTopToast,2500);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.in_from_top);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                mTopToastView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
            @Override
            public void onAnimationEnd(Animation arg0) {
            }
        });
        mTopToastView.startAnimation(animation);
    }


    @Override
    public void onLoadMore() {
        // Uses the current mPage, which the last successful reply has already advanced.
        requestData(getRequestUrl(mPage, mSize));
    }

    protected abstract String getRequestUrl(int page, int size);

    /**
     * Message code that tells the handler to slide the top banner out.
     */
    private final int what_HideTopToast=1;
    private Handler mHandler;
    private View mTopToastView;
}
