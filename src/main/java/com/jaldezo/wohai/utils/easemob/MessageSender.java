/*
 * Builds and sends chat messages through the EaseMob chat SDK for gifts, video-call requests and
 * video-call control. Every method creates a fresh message and stamps it with the sender's
 * nickName and avatar attributes. It sets a "type" attribute from Constants that the receiving
 * side can switch on, and names the recipient by username. The two text messages (gift and video
 * request) are also added to the local conversation with that user before sending, so they show up
 * in the chat history. The command messages are only sent. Any EaseMobException from the SDK
 * propagates to the caller unchanged.
 */
package com.jaldezo.wohai.utils.easemob;

import android.content.Context;
import android.util.Log;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMCmdMessageBody;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.model.easemob.GiftData;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.PublicUtils;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

public class MessageSender {

    private static final String TAG = "MessageSender";

    /**
     * The visible body text is the gift name in square brackets, e.g. a gift named "Rose" shows as
     * "[Rose]". The full GiftData object travels separately as JSON in the "data" attribute.
     */
    public static EMMessage sendGiftMsg(String nickName, String avatar, String username, GiftData message) throws EaseMobException
    {
        EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
        msg.setChatType(EMMessage.ChatType.Chat);
        msg.setAttribute("nickName", nickName);
        msg.setAttribute("avatar", avatar);

        msg.setReceipt(username);
        TextMessageBody txtBody = new TextMessageBody("["+message.getName()+"]");
        msg.addBody(txtBody);

        //设置消息的类型 礼物
        msg.setAttribute("type", Constants.EASEMOB_ATTRIBUTE_VALUE_TYPE_GIFT);
        // Serialises the whole GiftData with the app's shared Gson through the NetworkBench
        // wrapper, so the receiver can rebuild the gift from the "data" string rather than from
        // the display text.
        msg.setAttribute("data", NBSGsonInstrumentation.toJson(PublicUtils.getGson(), message));

        // Adding to the conversation before sending puts the outgoing message in the local history
        // even while it is still being delivered.
        EMChatManager.getInstance().getConversation(username).addMessage(msg);
        EMChatManager.getInstance().sendMessage(msg);

        return msg;
    }

    public static EMMessage sendVideoMsg(Context context, String nickName, String avatar, String username) throws EaseMobException
    {
        EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
        msg.setChatType(EMMessage.ChatType.Chat);
        msg.setAttribute("nickName", nickName);
        msg.setAttribute("avatar", avatar);

        msg.setReceipt(username);
        // The body is the localised videoApply string from resources, which is why this method
        // needs a Context.
        TextMessageBody txtBody = new TextMessageBody(context.getString(R.string.videoApply));
        msg.setAttribute("type", Constants.EASEMOB_ATTRIBUTE_VALUE_TYPE_VIDEO);
        msg.addBody(txtBody);

        EMChatManager.getInstance().getConversation(username).addMessage(msg);
        EMChatManager.getInstance().sendMessage(msg);

        Log.d(TAG, "sendVideoMsg");

        return msg;
    }

    /**
     * Sends a CMD message that tells the peer whether the camera image should be shown. Command
     * messages carry no visible text and are not added to the local conversation.
     */
    public static EMMessage sendVideoVisibility(Context context, String nickName, String avatar, String username, boolean visibility) throws EaseMobException
    {
        EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        msg.setAttribute("nickName", nickName);
        msg.setAttribute("avatar", avatar);
        // The flag is sent as an int, not a boolean: true becomes 1 and false becomes 0.
        msg.setAttribute("data", visibility ? 1 : 0);

        EMCmdMessageBody emCmdMessageBody = new EMCmdMessageBody("private_show_CMD_camera_control");
        msg.setReceipt(username);
        msg.setAttribute("type", Constants.EASEMOB_ATTRIBUTE_VALUE_TYPE_VISIBILITY_OF_VIDEO);

        msg.addBody(emCmdMessageBody);

        EMChatManager.getInstance().sendMessage(msg);

        Log.d(TAG, "MessageSenter sendVideoVisibility. username:" + username);

        return msg;
    }

    /**
     * Sends a CMD message asking the peer to retry the video call; only the action string and the
     * type attribute differ from the visibility command.
     */
    public static EMMessage sendVideoRetry(Context context, String nickName, String avatar, String username, boolean visibility) throws EaseMobException
    {
        EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        msg.setAttribute("nickName", nickName);
        msg.setAttribute("avatar", avatar);

        EMCmdMessageBody emCmdMessageBody = new EMCmdMessageBody("private_show_CMD_video_call_retry");
        msg.setReceipt(username);
        msg.setAttribute("type", Constants.EASEMOB_ATTRIBUTE_VALUE_TYPE_VIDEO_RETRY);

        msg.addBody(emCmdMessageBody);

        EMChatManager.getInstance().sendMessage(msg);

        Log.d(TAG, "MessageSenter sendVideoVisibility. username:" + username);

        return msg;
    }

    /**
     * Sends a CMD message telling the peer that the video call was rejected, built the same way as
     * the other command messages.
     */
    public static EMMessage sendVideoReject(Context context, String nickName, String avatar, String username) throws EaseMobException
    {
        EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        msg.setAttribute("nickName", nickName);
        msg.setAttribute("avatar", avatar);

        EMCmdMessageBody emCmdMessageBody = new EMCmdMessageBody("private_show_CMD_video_call_reject");
        msg.setReceipt(username);
        msg.setAttribute("type", Constants.EASEMOB_ATTRIBUTE_VALUE_TYPE_VIDEO_REJECT);

        msg.addBody(emCmdMessageBody);

        EMChatManager.getInstance().sendMessage(msg);

        Log.d(TAG, "MessageSenter sendVideoReject. username:" + username);

        return msg;
    }
}
