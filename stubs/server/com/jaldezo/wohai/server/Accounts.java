package com.jaldezo.wohai.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/** Account: login, register by phone, sessions endpoints. */
class Accounts {

    /** The SMS codes sent, by phone number: printed and served at GET /stub/sms/{phone} (stand-in only). */
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final Random RANDOM = new Random();

    static void register(Backend b) {
        // Constants.AUTHOR_ACCOUNT: Basic auth userName:md5(password); a match starts the cookie session.
        b.route("GET", "/account", r -> {
            String[] basic = r.basic();
            JsonObject user = basic == null ? null : b.find("users", "userName", basic[0]);
            if (user == null || !user.get("userPassword").getAsString().equals(basic[1])) {
                r.error(401, "用户名密码不匹配");
                return;
            }
            r.startSession(user.get("uid").getAsLong());
            r.send(200, "{}");
        });
        // Constants.ACCOUNT_LOGIN: form userName, password (md5), terminal, deviceId; answers the Account.
        b.route("POST", "/user/login", r -> {
            JsonObject user = b.find("users", "userName", r.param("userName"));
            if (user == null || !user.get("userPassword").getAsString().equals(r.param("password"))) {
                r.error(401, "用户名密码不匹配");
                return;
            }
            r.send(200, account(user));
        });
        // Constants.ACCOUNT_GET_USER_INFO + uid: needs a live session.
        b.route("GET", "/user/{uid}", r -> {
            if (r.sessionUid() == null) {
                r.error(401, "登录已超时");
                return;
            }
            JsonObject user = b.find("users", "uid", r.param("uid"));
            if (user == null) {
                r.error(404, "用户不存在");
                return;
            }
            r.send(200, account(user));
        });
        // Constants.USER_SEND_CODE?userName=phone: the SMS a real gateway would send.
        b.route("POST", "/user/send-code", r -> {
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            CODES.put(r.param("userName"), code);
            System.out.println("[SMS to " + r.param("userName") + "] 验证码 " + code);
            r.send(200, "{}");
        });
        b.route("GET", "/stub/sms/{phone}", r -> {
            String code = CODES.get(r.param("phone"));
            if (code == null) {
                r.error(404, "no code sent");
            } else {
                r.bytes(200, "text/plain; charset=utf-8", code.getBytes("UTF-8"));
            }
        });
        // Constants.ACCOUNT_REGISTER_PHONE?code=: body {userName (phone), userPassword (md5), channel}.
        b.route("POST", "/user/tel-register", r -> {
            JsonObject body = r.json();
            String phone = body.get("userName").getAsString();
            if (b.find("users", "userName", phone) != null) {
                r.error(409, "该手机号已注册");
                return;
            }
            if (!CODES.getOrDefault(phone, "").equals(r.param("code"))) {
                r.error(400, "验证码错误");
                return;
            }
            CODES.remove(phone);
            long uid = 0;
            for (JsonElement e : b.list("users")) {
                uid = Math.max(uid, e.getAsJsonObject().get("uid").getAsLong());
            }
            JsonObject user = new JsonObject();
            user.addProperty("uid", uid + 1);
            user.addProperty("userName", phone);
            user.addProperty("userPassword", body.get("userPassword").getAsString());
            user.addProperty("nickName", phone);
            user.addProperty("userType", 1);
            user.addProperty("haiCoin", 0);
            user.addProperty("wealthsent", 0);
            b.list("users").add(user);
            r.send(200, account(user));
        });
    }

    /** A user as the app's Account. */
    private static JsonObject account(JsonObject user) {
        JsonObject account = user.deepCopy();
        account.remove("inventory");
        return account;
    }
}
