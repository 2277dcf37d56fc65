/*
 * Defines the integer message type codes and the serializable payload classes sent as JSON over
 * MQTT in a live room. Gson maps these classes field by field, so field names such as nickName or
 * thresholdOfCurrentLevel are the JSON keys, and renaming one changes the wire format. Several
 * message classes implement IChatShowable, which turns a payload into a nickname, type, content
 * line and time for the chat list. getMqttMsgString is the only builder here: it wraps an MQTTData
 * in an MQTTMsg and serializes it to a string.
 */
package com.jaldezo.wohai.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.jaldezo.wohai.model.IChatShowable;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.io.Serializable;

public class MqttMsgFactory {

	/**
	 * These are the codes carried in the type field of the message classes below. They are not
	 * contiguous, and TYPE_INCREMENT is negative.
	 */
	public static final int TYPE_BOX_COUNT = 44;
	public static final int TYPE_USER_ENTER = 1;
	public static final int TYPE_CHAT = 2;
	public static final int TYPE_PRESENT = 3;
	public static final int TYPE_BIG_EMOTION = 4;
	public static final int TYPE_TREASURE_WIN = 30;
	public static final int TYPE_GIFT_PROGRESS = 32;
	public static final int TYPE_GIFT_BOX = 33;
	public static final int TYPE_GET_GIFT = 34;
	public static final int TYPE_REWARD_ANCHOR = 10;
	
	public static final int TYPE_BAN_CHAT = 17;
	public static final int TYPE_BLOCK = 19;
	public static final int TYPE_CHEATING_START = 23;
	public static final int TYPE_CHEATING_BONUS = 24;
	
	public static final int TYPE_INCREMENT = -1;
	
	public static class MQTTData implements Serializable {
		/**
		 * Each constructor sets only one of gift or msg, and the other stays null. By default,
		 * Gson leaves null fields out of the JSON.
		 */
		Gift gift;
		String msg;
		ChatUser from;
		ChatUser to;

		public MQTTData(String msg, ChatUser from, ChatUser to) {
			super();
			this.msg = msg;
			this.from = from;
			this.to = to;
		}

		public MQTTData(Gift gift, ChatUser from, ChatUser to) {
			super();
			this.gift = gift;
			this.from = from;
			this.to = to;
		}

		// 为直播间群发消息构造，to 是 public
		public MQTTData(String msg, ChatUser from) {
			super();
			this.msg = msg;
			this.from = from;
			// The recipient is built through ChatUser's constructor, so its uid is 0 as well as
			// its id.
			this.to = new ChatUser("public", 0);
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public ChatUser getFrom() {
			return from;
		}

		public void setFrom(ChatUser from) {
			this.from = from;
		}

		public ChatUser getTo() {
			return to;
		}

		public void setTo(ChatUser to) {
			this.to = to;
		}
	}

	public static class ChatUser implements Serializable {

		/**
		 * id and uid start out equal. setId later changes only id, and uid has no setter.
		 */
		public ChatUser(String nickname, long id) {
			super();
			this.nickName = nickname;
			this.id = id;
			this.uid = id;
		}

		/**
		 * The field is nickName even though the accessors say Nickname, and the JSON key follows
		 * the field.
		 */
		String nickName;
		long id;
		long uid;

		public String getNickname() {
			return nickName;
		}

		public void setNickname(String nickname) {
			this.nickName = nickname;
		}

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public long getUid() {
			return uid;
		}
	}

	/**
	 * getNick and getSContent dereference data and its sender, so both must be non-null before the
	 * message is displayed.
	 */
	public static class MQTTMsg implements Serializable, IChatShowable {

		int type;

		String time;

		MQTTData data;

		public MQTTMsg(int type, MQTTData data) {
			super();
			this.type = type;
			this.data = data;
			// time starts as an empty string rather than null and stays that way until setTime is
			// called.
			this.time = "";
		}

		@Override
		public String getNick() {
			return data.getFrom().getNickname();
		}

		@Override
		public int getType() {
			return type;
		}

		@Override
		public String getSContent() {
			return data.getMsg();
		}

		@Override
		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public void setType(int type) {
			this.type = type;
		}

		public MQTTData getData() {
			return data;
		}

		public void setData(MQTTData data) {
			this.data = data;
		}
	}

	public static class Gift implements Serializable {

		public Gift(long giftId, long giftCount, PresentTo to, PresentForm from) {
			super();
			this.giftId = giftId;
			this.giftCount = giftCount;
			this.to = to;
			this.from = from;
		}

		public long giftId;
		public long giftCount;
		public PresentTo to;
		public PresentForm from;

		/**
		 * The constructor does not set this, so it stays null unless assigned directly.
		 */
		public GoodsInventory goodsInventory;
	}

	public static class GoodsInventory implements Serializable {
		public long gid;
		public long numbers;
		public long uid;
	}

	public static class PresentForm implements Serializable {

		public UserContribution userContribution;
		public int level;
		public String nickName;
		public String avatarUrl;
		/**
		 * The constructor leaves this null, and only the setter or direct assignment fills it.
		 */
		public UserCardInventoryVO userCardInventoryVO;

		public PresentForm(UserContribution userContribution, int level,
				String nickName, String avatarUrl) {
			super();
			this.userContribution = userContribution;
			this.level = level;
			this.nickName = nickName;
			this.avatarUrl = avatarUrl;
		}

		public UserCardInventoryVO getUserCardInventoryVO() {
			return userCardInventoryVO;
		}

		public void setUserCardInventoryVO(
				UserCardInventoryVO userCardInventoryVO) {
			this.userCardInventoryVO = userCardInventoryVO;
		}

		public UserContribution getUserContribution() {
			return userContribution;
		}

		public void setUserContribution(UserContribution userContribution) {
			this.userContribution = userContribution;
		}

		public int getLevel() {
			return level;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getAvatarUrl() {
			return avatarUrl;
		}

		public void setAvatarUrl(String avatarUrl) {
			this.avatarUrl = avatarUrl;
		}
	}

	public static class UserContribution implements Serializable {

		public UserContribution(long uid, long anchorId, long contribution) {
			super();
			this.uid = uid;
			this.anchorId = anchorId;
			this.contribution = contribution;
		}

		public long getUid() {
			return uid;
		}

		public void setUid(long uid) {
			this.uid = uid;
		}

		public long getAnchorId() {
			return anchorId;
		}

		public void setAnchorId(long anchorId) {
			this.anchorId = anchorId;
		}

		public long getContribution() {
			return contribution;
		}

		public void setContribution(long contribution) {
			this.contribution = contribution;
		}

		public long uid;

		public long anchorId;

		public long contribution;
	}

	public static class UserCardInventoryVO implements Serializable {
		public long categoryId;
		public long cardId;
		public long numbers;
		public String cardName;
		public long uid;
	}

	public static class PresentTo implements Serializable {

		public PresentTo(long uid, String nickName, int level, long wealth,
				long thresholdOfCurrentLevel) {
			super();
			this.uid = uid;
			this.nickName = nickName;
			this.level = level;
			this.wealth = wealth;
			this.thresholdOfCurrentLevel = thresholdOfCurrentLevel;
		}

		public long uid;
		public String nickName;
		public int level;
		public long wealth;
		public long thresholdOfCurrentLevel;
	}

	public static class To implements Serializable {

		public long id;
		public long thresholdOfCurrentLevel;
		public long level;
		public long wealth;

		public To(long uid, long thresholdOfCurrentLevel, long level,
				long wealth) {
			super();
			// The uid argument is stored in the field id, so it appears under the JSON key id.
			this.id = uid;
			this.thresholdOfCurrentLevel = thresholdOfCurrentLevel;
			this.level = level;
			this.wealth = wealth;
		}
	}

	/**
	 * There is no constructor with arguments, so the public fields are set directly or filled by
	 * Gson.
	 */
	public static class GetBoxData implements Serializable {
		public String nickname;
		public String giftName;
		public long uid;
		public int number;
		public long aid;
		public int giftBoxType;
	}

	/**
	 * 获得宝箱消息定义
	 */
	public static class GetBoxMessage implements Serializable, IChatShowable {
		public int type;
		public GetBoxData data;

		public String time;

		@Override
		public String getNick() {
			return data.nickname;
		}

		@Override
		public int getType() {
			return type;
		}

		@Override
		public String getSContent() {
			// Content is the count, then 个, then the gift name, so number 3 with giftName "X"
			// gives "3个X".
			return data.number + "个" + data.giftName;
		}

		@Override
		public String getTime() {
			return time;
		}
	}

	/**
	 * 新用户加入消息定义
	 */
	public static class UserEnterMessage implements Serializable, IChatShowable {
		/**
		 * Fixed at TYPE_USER_ENTER, and there is no setter.
		 */
		int type = TYPE_USER_ENTER;
		public UserEnterData data;
		public String time;

		public UserEnterMessage(long uid, String nick) {
			// Only id and nickname are filled. The sender's level, contribution and avatar keep
			// their defaults, and the content text comes from UserEnterData.msg.
			data = new UserEnterData(new From(uid, nick));
		}

		@Override
		public String getNick() {
			return data.user.nickName;
		}

		@Override
		public int getType() {
			return type;
		}

		@Override
		public String getSContent() {
			return data.msg;
		}

		@Override
		public String getTime() {
			return time;
		}
	}

	public static class UserEnterData implements Serializable {
		public From user;

		public UserEnterData(From user) {
			this.user = user;
		}

		/**
		 * Default content line for an entry message, serialized next to the user.
		 */
		public String msg = "进入房间";
	}

	public static class From implements Serializable {
		public int device = 1;
		public int level;
		public long id;
		public String nickName;
		public long contribution;
		public String avatarUrl;

		public From(long id, String nickName) {
			this.id = id;
			this.nickName = nickName;
		}
	}

	/**
	 * Always wraps the data with type TYPE_CHAT, whatever the payload holds.
	 */
	public static String getMqttMsgString(MQTTData data) {
		// A new Gson is built on each call. Because it is always a Gson, the first branch runs,
		// and serialization goes through the NBSGsonInstrumentation helper using the tree built
		// here.
		Gson gson = new Gson();
		JsonElement el = gson.toJsonTree(new MQTTMsg(TYPE_CHAT, data));
		if (gson instanceof Gson) {
			return NBSGsonInstrumentation.toJson(gson, el);
		} else {
			return gson.toJson(el);
		}
	}

	public static class GiftData implements Serializable, IChatShowable {

		public GiftData(Gift data, int type) {
			super();
			this.data = data;
			this.type = type;
		}

		public Gift data;
		public int type;
		public String time;

		@Override
		public String getNick() {
			return data.from.nickName;
		}

		@Override
		public int getType() {
			return type;
		}

		@Override
		public String getSContent() {
			// Content is the raw gift id and count around an "[image]" marker, so id 7 and count 2
			// give "7 送 [image] 2".
			return data.giftId + " 送 [image] " + data.giftCount;
		}

		@Override
		public String getTime() {
			return time;
		}
	}

	/**
	 * Unlike the chat messages above, this class and GiftBoxMessage do not implement
	 * IChatShowable. They only carry a type and a data object.
	 */
	public static class BoxProgressMessage implements Serializable {
		public int type;
		public BoxProgressData data;
	}

	public static class BoxProgressData implements Serializable {
		public float cumulationRate;
		public int status;
		public long aid;
	}

	public static class GiftBoxMessage implements Serializable {
		public int type;
		public GiftBoxData data;
	}

	public static class GiftBoxData implements Serializable {
		public long aid;
		public int status;
		public long period;
	}

}
