/*
 * Gathers app-wide constants: database and preference names, message attribute keys and type
 * codes, server host selection, REST endpoint URLs and social login settings. The host helpers
 * choose a debug or release address from a flag, but every endpoint below is built with
 * getBaseUrl(false), so all of them point at the release host whatever the debug setting.
 * Endpoints containing %s or %1$d are templates for String.format, filled in left-to-right order,
 * and those ending in a slash expect the caller to append an id.
 */
package com.jaldezo.wohai.utils;

public class Constants {

    //database
    public static final int DATABASE_VER = 1;
    public static final String DATABASE_PRESENT = "present";	//礼物数据表


    /**
     * Preference file names; the P_KEY values further down are keys stored inside such files, and
     * P_KEY_ACCOUNT uses the same string as PREFERENCES_ACCOUNT.
     */
    public static final String PREFERENCES_ACCOUNT = "account";
    public static final String PREFERENCES_LOCATION = "location";

    public static final String SENDER_ID="YOUR_SENDER_ID";

    /**
     * Integer codes for the message type attribute, so they must stay distinct for a receiver to
     * branch on them: GIFT is 1, VIDEO is 2, and the apply-toast code 1000 sits well apart from
     * the 1 to 5 range.
     */
    public static final int EASEMOB_ATTRIBUTE_VALUE_TYPE_GIFT = 1;
    public static final int EASEMOB_ATTRIBUTE_VALUE_TYPE_VIDEO = 2;
    public static final int EASEMOB_ATTRIBUTE_VALUE_TYPE_VIDEO_APPLY_TOAST = 1000;
    public static final int EASEMOB_ATTRIBUTE_VALUE_TYPE_VISIBILITY_OF_VIDEO = 3;
    public static final int EASEMOB_ATTRIBUTE_VALUE_TYPE_VIDEO_RETRY = 4;
    public static final int EASEMOB_ATTRIBUTE_VALUE_TYPE_VIDEO_REJECT = 5;
    /**
     * Attribute names under which a message carries one of the type codes above and its payload.
     */
    public static final String EASEMOB_ATTRIBUTE_KEY_TYPE = "type";
    public static final String EASEMOB_ATTRIBUTE_KEY_DATA = "data";

    public static final String EASEMOB_ACTION_VIDEO_ON = "private_show_CMD_camera_control";
    public static final String EASEMOB_ACTION_VIDEO_RETRY = "private_show_CMD_video_call_retry";
    public static final String EASEMOB_ACTION_VIDEO_REJECT = "private_show_CMD_video_call_reject";

    /**
     * Keys for values inside the preference files; latitude and longitude are stored under
     * separate keys beside location.
     */
    public static final String P_KEY_ACCOUNT = "account";
    public static final String P_KEY_PASSWORD = "password";
    public static final String P_KEY_LATITUDE = "latitude";
    public static final String P_KEY_LONGITUDE = "longitude";
    public static final String P_KEY_LOCATION = "location";
    public static final String P_KEY_QUICK_REQUEST = "";
    public static final String P_KEY_HUNG_UP = "hung_up";


    /**
     * Plain TCP broker URIs on port 1883; getMqttHost(true) returns DEBUG_MQTT_URL and
     * getMqttHost(false) returns RELEASE_MQTT_URL.
     */
    public static final String RELEASE_MQTT_URL = "tcp://chat.app.example:1883";
    public static final String DEBUG_MQTT_URL = "tcp://test1.app.example:1883";
    public static String getMqttHost(boolean debug) {return debug ? DEBUG_MQTT_URL : RELEASE_MQTT_URL; }

    /**
     * The two bases differ in shape: release uses an explicit port and no path prefix, while debug
     * adds an /api prefix, so every endpoint path is appended after whichever prefix applies.
     */
    public static final String BASE_RELEASE_URL = "http://api.app.example:8022";
    public static final String BASE_DEBUG_URL = "http://test1.app.example/api";
    public static String getBaseUrl(boolean debug) {return debug ? BASE_DEBUG_URL : BASE_RELEASE_URL;}
    public static String getEasemobClientString(boolean debug) {return debug ? "debug" : "";}


    /**
     * Static initializers fix these URLs when the class loads, so changing a debug flag later has
     * no effect on them. getBaseUrl already sees both bases here because they are compile-time
     * constants, resolved before any static initializer runs; ANCHOR_LIST_URL is BASE_RELEASE_URL
     * plus /anchor.
     */
    public static final String ANCHOR_LIST_URL =  getBaseUrl(false) + "/anchor";
    public static final String ACCOUNT_LOGIN =  getBaseUrl(false) + "/user/login";
    public static final String ACCOUNT_REGISTER = getBaseUrl(false) + "/user";
    /**
     * Ends with a slash, so callers append the user id, as in /user/ followed by 42.
     */
    public static final String ACCOUNT_GET_USER_INFO = getBaseUrl(false) + "/user/";
    public static final String PRESENT_GET_LIST = getBaseUrl(false) + "/user/gifts";
    /**
     * PRESENT_GIVE and ROOM_STREAM are the same /anchor/ prefix string; the suffix the caller
     * appends decides which resource is reached.
     */
    public static final String PRESENT_GIVE = getBaseUrl(false) + "/anchor/";
    public static final String ROOM_STREAM = getBaseUrl(false) + "/anchor/";
    /**
     * Two %s slots in order: the anchor id in the path, then the uid query value.
     * String.format(ROOM_AUDIENCE_LIST, 7, 9) ends with /anchor/7/audience?uid=9.
     */
    public static final String ROOM_AUDIENCE_LIST = getBaseUrl(false) + "/anchor/%s/audience?uid=%s";
    public static final String CHANGE_USER_INFO = getBaseUrl(false) + "/user/%s/change-info";
    public static final String CHANGE_USER_DETAIL_INFO = getBaseUrl(false) + "/user/%s/change-detail-info";
    public static final String UPLOAD_IMAGE = getBaseUrl(false) + "/user/%s/upload-avatar";//上传头像
    public static final String CHANGE_PASSWORD = getBaseUrl(false) + "/user/%s/change-pwd";
    public static final String ONE_REGISTER = getBaseUrl(false) + "/user/quick-register";//一键注册
    public static final String GET_RANKING_LIST = getBaseUrl(false) + "/anchor/%s/localrank";//本地榜单
    public static final String GET_SUBSCRIBER_LIST = getBaseUrl(false) + "/user/%s/favors";
    public static final String THIRD_LOGIN = getBaseUrl(false) + "/user/login3rd";
    public static final String CREATE_RECHARGE_ORDER = getBaseUrl(false) + "/pay/ebank/order/create";
    public static final String AUTHOR_ACCOUNT = getBaseUrl(false) + "/account";
    public static final String ACCOUNT_LOGIN_OUT = getBaseUrl(false) + "/user/logout";
    public static final String GET_ALI_ORDER_NUMBER = getBaseUrl(false) + "/pay/ali/order/create";
    public static final String GET_WX_ORDER_NUMBER = getBaseUrl(false) + "/pay/tenpay/order/create";
    public static final String CHECK_WX_STATE = getBaseUrl(false) + "/pay/wx/query/order";
    public static final String CHANNEL_LOGGER = getBaseUrl(false) + "/logger";
    public static final String ANCHOR_DETAIL = getBaseUrl(false) + "/anchor/%s/details";
    public static final String ANCHOR_EXTRA_INFO = getBaseUrl(false) + "/live/%s/extend-info";//主播详细资料包括标签、相册
    public static final String ANCHOR_ALBUM_LIST = getBaseUrl(false) + "/live/%s/album";//相册列表
    public static final String ANCHOR_DETAIL_INFO_BASE = getBaseUrl(false) + "/live/%s/basic-info";//主播详细信息不含标签、相册
    public static final String USER_WATCH_HISTORY = getBaseUrl(false) + "/user/%s/view-history";//观看历史
    public static final String ANCHOR_UPLOAD_ALBUM = getBaseUrl(false) + "/zuul/live/%s/upload-album";
    public static final String ANCHOR_DELETE_ALBUM = getBaseUrl(false) + "/live/%s/delete-album";
    public static final String ANCHOR_VIDEO_PRICE = getBaseUrl(false) + "/live/get-price";
    public static final String USER_SUBSCRIBE_CHECK = getBaseUrl(false) + "/user/%s/favors/%s";
    /**
     * The private-live group takes the same two ids in the same order and differs only in the
     * trailing segment: none, /check, /heartbeat or /handle.
     */
    public static final String ANCHOR_POST_PRIVATE_VIDEO = getBaseUrl(false) + "/live/%s/private-live/%s";
    public static final String ANCHOR_CHECK_VIDEO_ORDER = getBaseUrl(false) + "/live/%s/private-live/%s/check";
    public static final String ANCHOR_VIDEO_HEART = getBaseUrl(false) + "/live/%s/private-live/%s/heartbeat";
    public static final String ANCHOR_UPDATE_ORDER_STATE = getBaseUrl(false) + "/live/%s/private-live/%s/handle";
    public static final String ANCHOR_CHANGE_TAGS = getBaseUrl(false) + "/live/%s/tags";
    public static final String ANCHOR_SCORE = getBaseUrl(false) + "/live/user/%s/set/%s/score";
    public static final String REGIONS_LIST = getBaseUrl(false) + "/lbs/user-regions";
    public static final String DISCOVER_ACTIVE_LIST = getBaseUrl(false) + "/lbs/active-users";
    public static final String DISCOVER_NEARBY_USER_LIST = getBaseUrl(false) + "/lbs/user-nearby";
    public static final String ACCOUNT_UPDATE_USER_LOCATION = getBaseUrl(false) + "/lbs/%s/user";
    /**
     * ANCHOR_UPDATE_LOCATION and ANCHOR_LOCATION_UPDATE build the identical string.
     */
    public static final String ANCHOR_UPDATE_LOCATION = getBaseUrl(false) + "/lbs/%s";
    public static final String ANCHOR_REWARD = getBaseUrl(false) + "/user/%s/anchor/%s/reward";
    public static final String ANCHOR_SEARCH_NEARBY = getBaseUrl(false) + "/lbs/nearby";
    public static final String ANCHOR_ONLINE = getBaseUrl(false) + "/lbs/active-anchors";
    public static final String LIBS_GET_ALL_ANCHOR_TAGS = getBaseUrl(false) + "/lbs/tags";
    public static final String ANCHOR_SEARCH_ZONGHE = getBaseUrl(false) + "/lbs/anchors";
    public static final String ANCHOR_SEARCH_REGIONS = getBaseUrl(false) + "/lbs/regionanchors";
    public static final String ANCHOR_LOCATION_UPDATE = getBaseUrl(false) +"/lbs/%s";
    public static final String USER_RICH_LIST = getBaseUrl(false) + "/lbs/rich-users";
    public static final String USER_SEND_CODE = getBaseUrl(false) + "/user/send-code";
    public static final String ACCOUNT_REGISTER_PHONE = getBaseUrl(false) + "/user/tel-register";
    public static final String FAMILY_CREATE = getBaseUrl(false) + "/family/create";  //创建公会
    public static final String FAMILY_LIST = getBaseUrl(false) + "/family/list";
    public static final String FAMILY_APPLY = getBaseUrl(false) + "/family/apply";
    public static final String POPULARIZE_LOG = getBaseUrl(false) + "/pop/log";
    public static final String ANCHOR_VIDEO_ALLOWED = getBaseUrl(false) + "/lbs/%s/allowed";//允许视频
    public static final String ANCHOR_VIDEO_REFUSE = getBaseUrl(false) + "/lbs/%s/disallowed";//拒绝视频

    /**
     * The family templates take the id after /family/ first and the id after the action segment
     * second, e.g. /family/3/allow/8.
     */
    public static final String USER_FAMILY_APPLY_LIST_ALLOW = getBaseUrl(false) + "/family/%s/allow/%s";//同意加入公会
    public static final String USER_FAMILY_APPLY_LIST_REFUSE = getBaseUrl(false) + "/family/%s/refuse/%s";//拒绝加入公会
    public static final String USER_FAMILY_APP_MEMBERS = getBaseUrl(false) + "/family/app/%s/members";//公会成员列表
    public static final String USER_FAMILY_REMOVE_MEMBER = getBaseUrl(false) + "/family/%s/remove/%s";//删除成员
     public static final String USER_FAMILY_APPLY_LIST = getBaseUrl(false) + "/family/%s/apply-list";//请求加入公会列表
    public static final String USER_FAMILY_INFO = getBaseUrl(false) + "/family/%s/my-info";//我的公会

    public static final String ALIPAY_ON_BACK = getBaseUrl(false) + "/pay/ali/notify";
    public static final String PAY_SIGN = getBaseUrl(false) + "/pay/sft/sign";
    public static final String ANCHOR_SHAKE = getBaseUrl(false) + "/anchor/%s/switched";//摇一摇
    /**
     * Uses positional %1$d and %2$d, so String.format needs integer arguments; strings throw
     * IllegalFormatConversionException. format(GIFT_INCREASE_HEART, 5, 12) gives
     * /user/5/anchor/12/popular.
     */
    public static final String GIFT_INCREASE_HEART = getBaseUrl(false) + "/user/%1$d/anchor/%2$d/popular";//礼物加人气
    public static final String BOX_ROB = getBaseUrl(false) + "/giftbox/%s/grab";
    public static final String SHENG_NOTIFY_URL = getBaseUrl(false) + "/pay/sft/notify";
    /**
     * These two are complete addresses and are not built from getBaseUrl.
     */
    public static final String POPULARIZE_USER = "http://www.app.example/down/invite.html";
    public static final String POPULARIZE_ANCHOR = "http://g.app.example/wh/?channel=5";
    /**
     * An intent action string, not a URL; broadcasts match on this exact text.
     */
    public static final String ACTION_BR_TREASURE_WIN = "com.jaldezo.wohai.action_broadcast.treasure.win";

    //weibo
    public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    public static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    /**
     * One comma-separated string joined from literals, fixed at compile time; each added scope
     * needs its separating comma.
     */
    public static final String WEIBO_SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";

}
