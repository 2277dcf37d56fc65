package com.jaldezo.wohai.activity.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.utils.UserUtils;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.base.BaseActivity;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.listener.ScoreListener;
import com.jaldezo.wohai.model.Account;
import com.jaldezo.wohai.model.Present;
import com.jaldezo.wohai.model.easemob.GiftData;
import com.jaldezo.wohai.model.easemob.PrivateVideoStart;
import com.jaldezo.wohai.module.GiftList;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.ChatVideoNet;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.net.GiftDataCallBack;
import com.jaldezo.wohai.net.PresentNet;
import com.jaldezo.wohai.utils.CacheUtils;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.DialogUtil;
import com.jaldezo.wohai.utils.PublicUtils;
import com.jaldezo.wohai.utils.SmileUtils;
import com.jaldezo.wohai.utils.TitleBarUtil;
import com.jaldezo.wohai.utils.easemob.MessageSender;
import com.jaldezo.wohai.widget.VideoApplyPop;
import com.jaldezo.wohai.widget.VideoScoreDialog;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

/**
 * 私聊页面：与 userId 的会话、发文字、送礼物；对方是主播时可申请私聊视频（playing 为 true 时直接申请）
 */
public class ChatActivityMessage extends BaseActivity implements EMEventListener, GiftList.PresentGiveListener {

    /**
     * Request code for the video call. Its result carries the orderId used for scoring.
     */
    private static final int REQUEST_VIDEO_CALL = 1;

    @ViewInject(R.id.chat_message_root)
    private View mRoot;
    @ViewInject(R.id.chat_message_list)
    private ListView mMessageList;
    @ViewInject(R.id.chat_message_input_et)
    private EditText mInput_ET;
    @ViewInject(R.id.chat_message_gift_container)
    private FrameLayout mGiftContainer;

    private String mUserId;
    private EMConversation mConversation;
    private MessageAdapter mAdapter;
    private GiftList mGiftList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_message);
        // "userId" is the peer's chat user name. It is also parsed as a long for gifts, so it must
        // be numeric.
        mUserId = getIntent().getStringExtra("userId");
        mConversation = EMChatManager.getInstance().getConversation(mUserId);
        mAdapter = new MessageAdapter();
        mMessageList.setAdapter(mAdapter);

        TitleBarUtil titleBar = new TitleBarUtil(this);
        titleBar.mTitle.setText(UserUtils.getUserInfo(mUserId).getNick());
        // 对方是主播时可以申请私聊视频
        if (getIntent().getIntExtra("to_type", 1) == 2) {
            titleBar.mRight_TV.setText("视频");
            titleBar.mRight_TV.setVisibility(View.VISIBLE);
            titleBar.mRight_TV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showVideoApply();
                }
            });
        }
        if (getIntent().getBooleanExtra("playing", false)) {
            // 弹窗要等页面挂到窗口上才能显示
            mRoot.post(new Runnable() {
                @Override
                public void run() {
                    showVideoApply();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Messages that came in while paused (listener off) show up on return.
        mAdapter.notifyDataSetChanged();
        // The listener is active only between onResume and onPause.
        EMChatManager.getInstance().registerEventListener(this);
    }

    @Override
    protected void onPause() {
        EMChatManager.getInstance().unregisterEventListener(this);
        super.onPause();
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        // Only new-message events are handled.
        if (event.getEvent() != EMNotifierEvent.Event.EventNewMessage) {
            return;
        }
        EMMessage message = (EMMessage) event.getData();
        // A message from this peer only refreshes the list with vibration and tone. A message from
        // anyone else also posts a status bar notification.
        if (mUserId.equals(message.getFrom())) {
            mAdapter.notifyDataSetChanged();
            HXSDKHelper.getInstance().getNotifier().viberateAndPlayTone(message);
        } else {
            HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
        }
    }

    @OnClick(R.id.chat_message_send_btn)
    private void onSendClick(View v) {
        String text = mInput_ET.getText().toString();
        // Empty input is ignored. Text made only of spaces is still sent.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Account account = WoHaiApplication.getAccountInfo();
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setChatType(EMMessage.ChatType.Chat);
        // The receiver shows the sender from these attributes; HXNotifier reads "nickName".
        message.setAttribute("nickName", account.getNickName());
        message.setAttribute("avatar", account.getAvatarUrl());
        message.setReceipt(mUserId);
        message.addBody(new TextMessageBody(text));
        try {
            // The message joins the conversation and the input clears only after sendMessage
            // returns normally. On failure the typed text is kept.
            EMChatManager.getInstance().sendMessage(message);
            mConversation.addMessage(message);
            mInput_ET.setText("");
            mAdapter.notifyDataSetChanged();
        } catch (EaseMobException e) {
            Toast.makeText(this, R.string.sendMsgFail, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.chat_message_gift_btn)
    private void onGiftClick(View v) {
        // Built once on first click. The coin balance is set here and then after each gift given.
        if (mGiftList == null) {
            mGiftList = new GiftList(this, this, Long.valueOf(mUserId), mGiftContainer);
            mGiftList.setMyHaiCoin(WoHaiApplication.getAccountInfo().getHaiCoin());
        }
        // Each click toggles the gift panel.
        mGiftContainer.setVisibility(mGiftContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPresentGive(final Present present, final int count) {
        PresentNet.postGiftToService(this, present, count, Long.valueOf(mUserId), new Runnable() {
            @Override
            public void run() {
                // Balance and gift message are read from the cached account.
                Account account = WoHaiApplication.getAccountInfo();
                mGiftList.setMyHaiCoin(account.getHaiCoin());
                try {
                    MessageSender.sendGiftMsg(account.getNickName(), account.getAvatarUrl(), mUserId, GiftData.createDataFromPresent(present, count));
                } catch (EaseMobException e) {
                    Toast.makeText(ChatActivityMessage.this, R.string.sendMsgFail, Toast.LENGTH_SHORT).show();
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 选择视频礼物的数量，确认后下单
     */
    private void showVideoApply() {
        final GiftData videoGift = CacheUtils.getInstance().getVideoGift();
        VideoApplyPop pop = new VideoApplyPop(this);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setPresent(videoGift.getName(), videoGift.getPrice());
        pop.setButtonClickListener(new VideoApplyPop.ButtonClickListener() {
            @Override
            public boolean onConfirmClick(View button, int presentCount_I) {
                // A count of zero or less shows a toast and places no order.
                if (presentCount_I <= 0) {
                    Toast.makeText(ChatActivityMessage.this, "请输入礼物数量", Toast.LENGTH_SHORT).show();
                    return true;
                }
                applyVideo(videoGift, presentCount_I);
                return false;
            }

            @Override
            public boolean onCancelClick(View button) {
                return false;
            }
        });
        pop.showAtLocation(mRoot, Gravity.CENTER, 0, 0);
    }

    /**
     * 送出视频礼物生成订单，成功后拨打视频
     */
    private void applyVideo(final GiftData videoGift, int count) {
        // The count is stored on the gift before the order is posted, because the same object goes
        // to GiftDataCallBack and is sent as gift data.
        videoGift.setNumber(count);
        final Account account = WoHaiApplication.getAccountInfo();
        ChatVideoNet.postPrivateLive(this, mUserId, videoGift.getGid(), count, "", new GiftDataCallBack(videoGift, account, mUserId, new GiftDataCallBack.GiftDataRunnable() {
            @Override
            public void run(PrivateVideoStart privateVideoStart) {
                // The new balance from the order reply is stored on the account before the call
                // starts.
                account.setHaiCoin(privateVideoStart.getHaiCoin());
                Intent intent = new Intent(ChatActivityMessage.this, VideoCallActivityMessage.class);
                intent.putExtra("username", mUserId);
                intent.putExtra("isComingCall", false);
                // The orderId comes back in the call's result and is used for the score.
                intent.putExtra("orderId", privateVideoStart.getOrderId());
                intent.putExtra("gid", videoGift.getGid());
                intent.putExtra("price", videoGift.getPrice());
                intent.putExtra("url", videoGift.getPngurl());
                intent.putExtra("name", videoGift.getName());
                intent.putExtra("unit", videoGift.getUnit());
                startActivityForResult(intent, REQUEST_VIDEO_CALL);
            }
        }) {
            @Override
            public void onServiceFailure(int statusCode, String msg) {
                DialogUtil.showErrorToast(ChatActivityMessage.this, statusCode, msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a call that returns RESULT_OK asks for a score. Its data must carry "orderId".
        if (requestCode == REQUEST_VIDEO_CALL && resultCode == RESULT_OK) {
            final String orderId = data.getStringExtra("orderId");
            VideoScoreDialog dialog = new VideoScoreDialog(this, UserUtils.getUserInfo(mUserId).getNick(), new ScoreListener() {
                @Override
                public void onScoreConfirmed(int[] score) {
                    postScore(orderId, score);
                }
            }, mUserId);
            dialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.showAtLocation(mRoot, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 视频结束后给主播评分：颜值、身材、互动
     */
    private void postScore(String orderId, int[] score) {
        // ANCHOR_SCORE takes the viewer's uid first and the anchor's id second.
        String url = String.format(Constants.ANCHOR_SCORE, WoHaiApplication.getAccountInfo().getUid() + "", mUserId);
        RequestParams params = new RequestParams();
        params.addBodyParameter("orderId", orderId);
        // Score order is face, figure, interaction, so the array needs at least 3 entries.
        params.addBodyParameter("face", score[0] + "");
        params.addBodyParameter("figure", score[1] + "");
        params.addBodyParameter("interaction", score[2] + "");
        addHttpHandler(EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.POST, url, params, new BaseHttpCallBack() {
            @Override
            public void onServiceSuccess(String result) {
                Toast.makeText(ChatActivityMessage.this, "感谢您的评价", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onServiceFailure(int statusCode, String msg) {
                DialogUtil.showErrorToast(ChatActivityMessage.this, statusCode, msg);
            }

            @Override
            public Context getContext() {
                return ChatActivityMessage.this;
            }
        }));
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The list is read from the conversation on each call, so notifyDataSetChanged is
            // enough to show new messages.
            return mConversation.getAllMessages().size();
        }

        @Override
        public EMMessage getItem(int position) {
            return mConversation.getAllMessages().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids are not stable across changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(ChatActivityMessage.this, R.layout.chat_message_item, null);
            }
            EMMessage message = getItem(position);
            // Sent messages sit on the right with the signed-in user's name. Received ones sit on
            // the left with the sender's name.
            boolean mine = message.direct == EMMessage.Direct.SEND;
            String username = mine ? EMChatManager.getInstance().getCurrentUser() : message.getFrom();
            ((LinearLayout) convertView).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
            convertView.findViewById(R.id.chat_item_bubble).setBackgroundResource(mine ? R.color.chat_bubble_mine : R.color.chat_bubble_peer);
            ((TextView) convertView.findViewById(R.id.chat_item_nick)).setText(UserUtils.getUserInfo(username).getNick());
            ImageView avatar = (ImageView) convertView.findViewById(R.id.chat_item_avatar);
            // Rows are reused, and setUserAvatar leaves the image alone when there is no avatar
            // url. The placeholder is set first so an old avatar never shows on a new row.
            avatar.setImageResource(R.drawable.user_avatar_pic);
            UserUtils.setUserAvatar(ChatActivityMessage.this, username, avatar);
            TextView content = (TextView) convertView.findViewById(R.id.chat_item_content);
            // Every row reads its body as a text body.
            content.setText(SmileUtils.getSmiledText(ChatActivityMessage.this, ((TextMessageBody) message.getBody()).getMessage()));
            ImageView giftImage = (ImageView) convertView.findViewById(R.id.chat_item_gift_iv);
            // Hidden first so a reused row from a gift message shows no stale gift.
            giftImage.setVisibility(View.GONE);
            // Gift messages carry a "type" attribute and JSON in "data". The count is appended,
            // for example " x3".
            if (message.getIntAttribute("type", 0) == Constants.EASEMOB_ATTRIBUTE_VALUE_TYPE_GIFT) {
                try {
                    GiftData gift = PublicUtils.getGson().fromJson(message.getStringAttribute("data"), GiftData.class);
                    content.append(" x" + gift.getNumber());
                    giftImage.setVisibility(View.VISIBLE);
                    Picasso.with(ChatActivityMessage.this).load(gift.getPngurl()).placeholder(R.drawable.gift_avpage).into(giftImage);
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
            }
            return convertView;
        }
    }
}
