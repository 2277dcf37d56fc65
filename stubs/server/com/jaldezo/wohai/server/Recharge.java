package com.jaldezo.wohai.server;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Recharge orders endpoints. An order is created unpaid; coins would be credited only by the
 * payment provider's notify (SHENG_NOTIFY_URL), which no one sends here, so no order is ever paid.
 */
class Recharge {

    /** The merchant key the sign service keeps (the app never sees it). */
    private static final String SENDER_KEY = "wohai-sender-key";

    static void register(Backend b) {
        // ShengOrderInfo {aid, uid, amount (yuan), cardInfo} -> {orderId, orderTime}
        b.route("POST", "/pay/ebank/order/create", r -> {
            JsonObject req = r.json();
            long uid = req.get("uid").getAsLong();
            int amount = req.get("amount").getAsInt();
            if (b.find("users", "uid", "" + uid) == null) {
                r.error(404, "用户不存在");
                return;
            }
            if (amount <= 0) {
                r.error(400, "充值金额错误");
                return;
            }
            String orderTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            JsonObject order = new JsonObject();
            order.addProperty("orderId", orderTime + String.format("%04d", b.list("rechargeOrders").size() + 1));
            order.addProperty("orderTime", orderTime);
            order.addProperty("uid", uid);
            order.addProperty("aid", req.get("aid").getAsLong());
            order.addProperty("amount", amount);
            order.addProperty("cardInfo", req.get("cardInfo").getAsString());
            order.addProperty("status", "unpaid");
            b.list("rechargeOrders").add(order);
            JsonObject answer = new JsonObject();
            answer.add("orderId", order.get("orderId"));
            answer.add("orderTime", order.get("orderTime"));
            r.send(200, answer);
        });
        // form orderNo, origin (the order's sign origin string) -> {signMsg}: upper-case MD5 of origin + merchant key
        b.route("POST", "/pay/sft/sign", r -> {
            JsonObject order = b.find("rechargeOrders", "orderId", String.valueOf(r.param("orderNo")));
            if (order == null) {
                r.error(404, "订单不存在");
                return;
            }
            byte[] md5 = MessageDigest.getInstance("MD5").digest((r.param("origin") + SENDER_KEY).getBytes(StandardCharsets.UTF_8));
            order.addProperty("signMsg", String.format("%032x", new BigInteger(1, md5)).toUpperCase());
            JsonObject answer = new JsonObject();
            answer.add("signMsg", order.get("signMsg"));
            r.send(200, answer);
        });
    }
}
