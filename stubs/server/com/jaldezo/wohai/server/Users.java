package com.jaldezo.wohai.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * User centre: info, password, avatar, follows, history, income, promotion endpoints.
 * State: users (nickName, address, userPassword, avatarUrl, privateLiveIncome), favors ({uid, aid}),
 * viewHistory ({uid, aid, time}: the rooms a user entered, recorded by viewed()) and popularize
 * ({sid: the promoter's uid, type 1 anchor / 0 user, nickName, regTime, income, succ_num, fail_num}).
 */
class Users {

    /** Uploaded avatars (the bytes as sent) by uid, served at GET /avatar/{uid}. */
    private static final Map<String, byte[]> AVATARS = new ConcurrentHashMap<>();

    static void register(Backend b) {
        // CHANGE_USER_INFO: an Account with the new nickName.
        b.route("POST", "/user/{uid}/change-info", r -> {
            JsonObject user = b.find("users", "uid", r.param("uid"));
            JsonObject body = r.json();
            if (user == null || !body.has("nickName") || body.get("nickName").getAsString().isEmpty()) {
                r.error(400, "昵称不能为空");
                return;
            }
            user.add("nickName", body.get("nickName"));
            r.send(200, "{}");
        });
        // CHANGE_USER_DETAIL_INFO: an Account with the new address.
        b.route("POST", "/user/{uid}/change-detail-info", r -> {
            JsonObject user = b.find("users", "uid", r.param("uid"));
            JsonObject body = r.json();
            if (user == null || !body.has("address")) {
                r.error(400, "地址不能为空");
                return;
            }
            user.add("address", body.get("address"));
            r.send(200, "{}");
        });
        // CHANGE_PASSWORD: form oldPwd, newPwd as typed (stored as md5, as the login sends it); answers the Account.
        b.route("POST", "/user/{uid}/change-pwd", r -> {
            JsonObject user = b.find("users", "uid", r.param("uid"));
            if (user == null || !user.get("userPassword").getAsString().equals(md5(r.param("oldPwd")))) {
                r.error(403, "原密码错误");
                return;
            }
            user.addProperty("userPassword", md5(r.param("newPwd")));
            JsonObject account = user.deepCopy();
            account.remove("inventory");
            r.send(200, account);
        });
        // UPLOAD_IMAGE: multipart with the picture as a file part; the account's avatarUrl points at it.
        b.route("POST", "/user/{uid}/upload-avatar", r -> {
            JsonObject user = b.find("users", "uid", r.param("uid"));
            byte[] picture = filePart(r);
            if (user == null || picture == null) {
                r.error(400, "没有图片");
                return;
            }
            AVATARS.put(r.param("uid"), picture);
            user.addProperty("avatarUrl", Backend.BASE + "/avatar/" + r.param("uid"));
            r.send(200, "{}");
        });
        b.route("GET", "/avatar/{uid}", r -> {
            byte[] picture = AVATARS.get(r.param("uid"));
            if (picture == null) {
                r.error(404, "没有头像");
            } else {
                r.bytes(200, "image/jpeg", picture);
            }
        });
        // GET_SUBSCRIBER_LIST: the anchors a user follows, latest first, as a page of SimpleAnchor.
        b.route("GET", "/user/{uid}/favors", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : b.list("favors")) {
                if (e.getAsJsonObject().get("uid").getAsString().equals(r.param("uid"))) {
                    rows.add(0, simpleAnchor(b, e.getAsJsonObject().get("aid").getAsString()));
                }
            }
            r.send(200, page(rows, r));
        });
        // USER_WATCH_HISTORY: the rooms a user entered, latest first, as a page of SimpleAnchor.
        b.route("GET", "/user/{uid}/view-history", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : b.list("viewHistory")) {
                if (e.getAsJsonObject().get("uid").getAsString().equals(r.param("uid"))) {
                    rows.add(0, simpleAnchor(b, e.getAsJsonObject().get("aid").getAsString()));
                }
            }
            r.send(200, page(rows, r));
        });
        // MyIncomeActivity: promotion income by type, private-live income and their total (nothing is withdrawn).
        b.route("GET", "/pop/get/income", r -> {
            JsonObject user = b.find("users", "uid", r.param("uid"));
            if (user == null) {
                r.error(404, "用户不存在");
                return;
            }
            float[] byType = new float[2];
            for (JsonObject o : popularized(b, r.param("uid"))) {
                byType[o.get("type").getAsInt()] += o.get("income").getAsFloat();
            }
            float privateLive = user.has("privateLiveIncome") ? user.get("privateLiveIncome").getAsFloat() : 0;
            JsonObject income = new JsonObject();
            income.addProperty("userIncome", byType[0]);
            income.addProperty("anchorIncome", byType[1]);
            income.addProperty("privateLiveIncome", privateLive);
            income.addProperty("totalIncome", byType[0] + byType[1] + privateLive);
            income.addProperty("withdraw", byType[0] + byType[1] + privateLive);
            r.send(200, income);
        });
        // POPULARIZE_LOG: the accounts a user promoted, of one type, latest first, as a page of PopularizeAnchor.
        b.route("GET", "/pop/log", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : popularized(b, r.param("uid"))) {
                if (o.get("type").getAsString().equals(r.param("type"))) {
                    rows.add(0, o);
                }
            }
            r.send(200, page(rows, r));
        });
    }

    /** Records that uid entered the room of aid (for the watch history): the live rooms' stream request calls it. */
    static void viewed(Backend b, long uid, long aid) {
        JsonArray history = b.list("viewHistory");
        for (JsonElement e : history) {
            if (e.getAsJsonObject().get("uid").getAsLong() == uid && e.getAsJsonObject().get("aid").getAsLong() == aid) {
                history.remove(e);
                break;
            }
        }
        JsonObject view = new JsonObject();
        view.addProperty("uid", uid);
        view.addProperty("aid", aid);
        view.addProperty("time", System.currentTimeMillis());
        history.add(view);
    }

    private static List<JsonObject> popularized(Backend b, String uid) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : b.list("popularize")) {
            if (e.getAsJsonObject().get("sid").getAsString().equals(uid)) {
                rows.add(e.getAsJsonObject());
            }
        }
        return rows;
    }

    /** An anchor as the app's SimpleAnchor; the level comes from the anchor details when there are any. */
    private static JsonObject simpleAnchor(Backend b, String aid) {
        JsonObject anchor = b.find("anchors", "uid", aid);
        JsonObject detail = b.data.has("anchorDetails") ? b.find("anchorDetails", "uid", aid) : null;
        JsonObject out = new JsonObject();
        out.add("anchorId", anchor.get("uid"));
        out.add("nickname", anchor.get("nickname"));
        out.add("photo", anchor.get("photo"));
        out.add("status", anchor.get("status"));
        out.addProperty("level", detail == null ? 0 : detail.get("anchorLevel").getAsInt());
        return out;
    }

    /** The page of rows asked for by page (from 0) and size: {content, last, totalElements}. */
    private static JsonObject page(List<JsonObject> rows, Req r) {
        int page = r.param("page") == null ? 0 : Integer.parseInt(r.param("page"));
        int size = r.param("size") == null ? 20 : Integer.parseInt(r.param("size"));
        JsonArray content = new JsonArray();
        for (int i = page * size; i < Math.min(rows.size(), (page + 1) * size); i++) {
            content.add(rows.get(i));
        }
        JsonObject out = new JsonObject();
        out.add("content", content);
        out.addProperty("last", (page + 1) * size >= rows.size());
        out.addProperty("totalElements", rows.size());
        return out;
    }

    /** The bytes of the first file part of a multipart body, or null. */
    private static byte[] filePart(Req r) throws Exception {
        String type = r.ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return null;
        }
        String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9);
        // ISO-8859-1 keeps one char per byte, so string positions are byte positions.
        String body = "\r\n" + new String(r.body(), StandardCharsets.ISO_8859_1);
        int name = body.indexOf("filename=");
        if (name < 0) {
            return null;
        }
        int start = body.indexOf("\r\n\r\n", name) + 4;
        int end = body.indexOf(boundary, start);
        return Arrays.copyOfRange(r.body(), start - 2, end - 2);
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
