/*
 * Builds Easemob messages for one recipient, sends each through EMChatManager and returns it to
 * the caller. Every message carries nickName, avatar and a type attribute from Constants, so the
 * receiving side can tell gift, video-invite and camera-visibility messages apart. The gift and
 * video messages are plain text in a single chat and are also added to the local conversation with
 * that user before sending, so they appear in local history. The camera-visibility message is a
 * command message and is only sent.
 */
package com.jaldezo.wohai.utils.easemob;

import android.content.Context;
import android.util.Log;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMCmdMessageBody;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.model.easemob.GiftData;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.PublicUtils;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

public class MessageSenter {

    /**
     * Description : 发送礼物消息
     *
     * @throws EaseMobException
     */
    public static EMMessage sendGiftMsg(String nick, String avatar, String username,
                                               GiftData giftData) throws EaseMobException {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setChatType(EMMessage.ChatType.Chat);
        message.setAttribute("nickName", nick);
        message.setAttribute("avatar", avatar);
        message.setReceipt(username);
        // 如果是群聊，设置chattype,默认是单聊
        TextMessageBody txtBody = new TextMessageBody("[" + giftData.getName() + "]");
        // 设置消息body
        message.addBody(txtBody);
        //推送给对方的是 type:1 代表Gift发送
        message.setAttribute("type", Constants.EASEMOB_ATTRIBUTE_VALUE_TYPE_GIFT);
        Gson gson = PublicUtils.getGson();
        // GiftData is serialised with the shared Gson instance from PublicUtils and stored under
        // "data".
        message.setAttribute("data", NBSGsonInstrumentation.toJson(gson, giftData));
        // Adding the message to the conversation before sending puts it in local history under the
        // recipient's name.
        EMChatManager.getInstance().getConversation(username).addMessage(message);
        // 发送消息
        EMChatManager.getInstance().sendMessage(message);
        return message;
    }


    /**
     * Description :  发送视频聊天邀请
     *
     * @throws EaseMobException
     */
    public static EMMessage sendVideoMsg(Context context, String nick, String avatar, String username) throws EaseMobException {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setChatType(EMMessage.ChatType.Chat);
        message.setAttribute("nickName", nick);
        message.setAttribute("avatar", avatar);
        message.setReceipt(username);
        // The body text is the videoApply string resource in the context's language.
        TextMessageBody txtBody = new TextMessageBody(context.getString(R.string.videoApply));
        message.setAttribute("type", Constants.EASEMOB_ATTRIBUTE_VALUE_TYPE_VIDEO);
        message.addBody(txtBody);
        EMChatManager.getInstance().getConversation(username).addMessage(message);
        // 发送消息
        EMChatManager.getInstance().sendMessage(message);
        return message;
    }


    /**
     * Description :   发送控制摄像头显示的Cmd消息
     * private_show_CMD_camera_control
     */
    public static EMMessage sendVideoVisibility(Context context, String nick, String avatar, String username, boolean visibility) throws EaseMobException {
        // A CMD message with no chat type set; it is sent but, unlike the text messages, not added
        // to any conversation.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.setAttribute("nickName", nick);
        message.setAttribute("avatar", avatar);

        // Visibility is encoded as an int, e.g. true becomes 1 and false becomes 0.
        message.setAttribute("data", visibility? 1:0);
        // The receiver matches this action string to recognise the camera-control command.
        EMCmdMessageBody emCmdMessageBody = new EMCmdMessageBody("private_show_CMD_camera_control");
        //设置接收方
        message.setReceipt(username);
        message.setAttribute("type", Constants.EASEMOB_ATTRIBUTE_VALUE_TYPE_VISIBILITY_OF_VIDEO);
        message.addBody(emCmdMessageBody);
        EMChatManager.getInstance().sendMessage(message);
        // Logs the recipient after sendMessage has been called.
        Log.d("debug", "MessageSenter sendVideoVisibility. username:" + username);
        return message;
    }


}
