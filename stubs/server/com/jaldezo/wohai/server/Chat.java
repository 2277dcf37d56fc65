package com.jaldezo.wohai.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Private chat and video call orders endpoints. */
class Chat {

    static void register(Backend b) {
        // ANCHOR_POST_PRIVATE_VIDEO: pays giftCount x gid; an empty orderId opens an order, else the
        // gifts go to that order (gifts during the call). Answers PrivateVideoStart.
        b.route("POST", "/live/{anchor}/private-live/{uid}", r -> {
            JsonObject user = b.find("users", "uid", r.param("uid"));
            JsonObject gift = gift(b, r.param("gid"));
            int count = Integer.parseInt(r.param("giftCount"));
            if (user == null || gift == null || b.find("users", "uid", r.param("anchor")) == null) {
                r.error(404, "用户或礼物不存在");
                return;
            }
            if (count <= 0) {
                r.error(400, "礼物数量错误");
                return;
            }
            long cost = gift.get("price").getAsLong() * count;
            if (user.get("haiCoin").getAsLong() < cost) {
                r.error(402, "海币不足，请充值");
                return;
            }
            JsonObject order;
            if (r.param("orderId") == null || r.param("orderId").isEmpty()) {
                order = new JsonObject();
                order.addProperty("orderId", "PV" + (1000 + b.list("videoOrders").size()));
                order.addProperty("anchorUid", r.param("anchor"));
                order.addProperty("userUid", r.param("uid"));
                order.addProperty("gid", gift.get("gid").getAsLong());
                order.addProperty("giftCount", 0);
                order.addProperty("coins", 0);
                order.addProperty("status", 0);
                order.addProperty("heartbeats", 0);
                b.list("videoOrders").add(order);
            } else {
                order = order(b, r);
                if (order == null) {
                    r.error(404, "订单不存在");
                    return;
                }
            }
            order.addProperty("giftCount", order.get("giftCount").getAsInt() + count);
            order.addProperty("coins", order.get("coins").getAsLong() + cost);
            user.addProperty("haiCoin", user.get("haiCoin").getAsLong() - cost);
            JsonObject out = new JsonObject();
            out.addProperty("haiCoin", user.get("haiCoin").getAsLong());
            out.addProperty("orderId", order.get("orderId").getAsString());
            r.send(200, out);
        });

        // ANCHOR_CHECK_VIDEO_ORDER: the caller's latest order still waiting for the anchor
        // (OrderCheckBack), orderStatus -1 when there is none.
        b.route("GET", "/live/{anchor}/private-live/{uid}/check", r -> {
            JsonObject out = new JsonObject();
            out.addProperty("orderStatus", -1);
            for (JsonElement e : b.list("videoOrders")) {
                JsonObject order = e.getAsJsonObject();
                if (order.get("anchorUid").getAsString().equals(r.param("anchor"))
                        && order.get("userUid").getAsString().equals(r.param("uid")) && order.get("status").getAsInt() == 0) {
                    JsonObject user = b.find("users", "uid", r.param("uid"));
                    JsonObject gift = gift(b, order.get("gid").getAsString());
                    out.addProperty("orderStatus", 0);
                    out.addProperty("orderId", order.get("orderId").getAsString());
                    out.addProperty("nickName", user.get("nickName").getAsString());
                    out.addProperty("avatarUrl", user.get("avatarUrl").getAsString());
                    out.addProperty("gid", gift.get("gid").getAsLong());
                    out.addProperty("giftName", gift.get("name").getAsString());
                    out.addProperty("pngurl", gift.get("pngurl").getAsString());
                    out.addProperty("giftCount", order.get("giftCount").getAsInt());
                }
            }
            r.send(200, out);
        });

        // ANCHOR_UPDATE_ORDER_STATE: operation 1 accepted, 2 refused, 3 anchor hung up, 4 user hung
        // up; an order that has ended keeps its first end state.
        b.route("POST", "/live/{anchor}/private-live/{uid}/handle", r -> {
            JsonObject order = order(b, r);
            if (order == null) {
                r.error(404, "订单不存在");
                return;
            }
            if (order.get("status").getAsInt() < 2) {
                order.addProperty("status", Integer.parseInt(r.param("operation")));
            }
            r.send(200, order);
        });

        // ANCHOR_VIDEO_HEART: the anchor is still in the call of this order.
        b.route("POST", "/live/{anchor}/private-live/{uid}/heartbeat", r -> {
            JsonObject order = order(b, r);
            if (order == null || order.get("status").getAsInt() != 1) {
                r.error(404, "通话不存在");
                return;
            }
            order.addProperty("heartbeats", order.get("heartbeats").getAsInt() + 1);
            r.send(200, order);
        });

        // ANCHOR_SCORE: the user scores the anchor of an order (face, figure, interaction).
        b.route("POST", "/live/user/{uid}/set/{anchor}/score", r -> {
            if (order(b, r) == null) {
                r.error(404, "订单不存在");
                return;
            }
            JsonObject score = new JsonObject();
            score.addProperty("orderId", r.param("orderId"));
            score.addProperty("userUid", r.param("uid"));
            score.addProperty("anchorUid", r.param("anchor"));
            for (String name : new String[]{"face", "figure", "interaction"}) {
                score.addProperty(name, Integer.parseInt(r.param(name)));
            }
            b.list("videoScores").add(score);
            r.send(200, score);
        });

        // ANCHOR_VIDEO_ALLOWED / ANCHOR_VIDEO_REFUSE: an anchor switches private calls on or off.
        b.route("POST", "/lbs/{uid}/allowed", r -> videoAllowed(b, r, true));
        b.route("POST", "/lbs/{uid}/disallowed", r -> videoAllowed(b, r, false));

        // PRESENT_GIVE: gives giftCount x gid, from the gifts the user holds first, the rest paid in
        // coins. Answers AfterGivePresent; in a room the room hears it (Rooms.gave).
        b.route("POST", "/anchor/{to}/user/{uid}/gift/{gid}", r -> {
            JsonObject user = b.find("users", "uid", r.param("uid"));
            JsonObject gift = b.find("gifts", "gid", r.param("gid"));
            int count = Integer.parseInt(r.param("giftCount"));
            if (user == null || gift == null || b.find("users", "uid", r.param("to")) == null && b.find("anchors", "uid", r.param("to")) == null) {
                r.error(404, "用户或礼物不存在");
                return;
            }
            if (!user.has("inventory")) {
                user.add("inventory", new JsonObject());
            }
            JsonObject inventory = user.getAsJsonObject("inventory");
            long held = inventory.has(r.param("gid")) ? inventory.get(r.param("gid")).getAsLong() : 0;
            long fromStock = Math.min(held, count);
            long cost = gift.get("price").getAsLong() * (count - fromStock);
            if (count <= 0 || user.get("haiCoin").getAsLong() < cost) {
                r.error(402, "海币不足，请充值");
                return;
            }
            inventory.addProperty(r.param("gid"), held - fromStock);
            user.addProperty("haiCoin", user.get("haiCoin").getAsLong() - cost);
            JsonObject assets = new JsonObject();
            assets.addProperty("uid", user.get("uid").getAsLong());
            assets.addProperty("haicoin", user.get("haiCoin").getAsLong());
            JsonObject stock = new JsonObject();
            stock.addProperty("gid", gift.get("gid").getAsLong());
            stock.addProperty("numbers", held - fromStock);
            JsonArray stocks = new JsonArray();
            stocks.add(stock);
            JsonObject sender = new JsonObject();
            sender.add("userAssetsesVO", assets);
            sender.add("goodsInventories", stocks);
            JsonObject out = new JsonObject();
            out.add("user", sender);
            Rooms.gave(b, r.param("to"), user, gift, count, held - fromStock);
            r.send(200, out);
        });
    }

    private static JsonObject gift(Backend b, String gid) {
        JsonObject gift = b.find("videoGifts", "gid", gid);
        return gift != null ? gift : b.find("gifts", "gid", gid);
    }

    /** The order named by the orderId param, if it is between the anchor and uid of the path. */
    private static JsonObject order(Backend b, Req r) {
        JsonObject order = b.find("videoOrders", "orderId", String.valueOf(r.param("orderId")));
        return order != null && order.get("anchorUid").getAsString().equals(r.param("anchor"))
                && order.get("userUid").getAsString().equals(r.param("uid")) ? order : null;
    }

    private static void videoAllowed(Backend b, Req r, boolean allowed) throws Exception {
        JsonObject user = b.find("users", "uid", r.param("uid"));
        if (user == null || user.get("userType").getAsInt() != 2) {
            r.error(403, "不是主播");
            return;
        }
        user.addProperty("videoAllowed", allowed);
        r.send(200, new JsonObject());
    }
}
