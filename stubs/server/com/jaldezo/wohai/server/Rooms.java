package com.jaldezo.wohai.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Live rooms: stream, chat, gifts, reward, boxes, audience endpoints (follows are in Anchors).
 * State: sections rooms ({aid, wealth}: the anchor's experience) and contributions ({aid, uid,
 * contribution}: what each user gave each anchor); who is in each room is kept here.
 */
class Rooms {

    /** Who is in each room (aid to viewer uids, latest last); guests have negative uids. */
    static final Map<String, LinkedHashMap<Long, Boolean>> VIEWERS = new HashMap<>();
    private static long sLastGuest;

    /** The experience an anchor's next level needs. */
    static long threshold(int level) {
        return (level + 1) * 10000L;
    }

    static LinkedHashMap<Long, Boolean> viewers(String aid) {
        return VIEWERS.computeIfAbsent(aid, k -> new LinkedHashMap<>());
    }

    static void register(Backend b) {
        // Entering a room: the anchor's level and stream (LevelAndStream); a guest (uid 0) gets a
        // negative guest uid; a first entry (no nser) of a user is announced in the room (MQTT 1).
        b.route("GET", "/anchor/{aid}/stream/{uid}", r -> {
            String aid = r.param("aid");
            JsonObject anchor = b.find("anchors", "uid", aid);
            if (anchor == null) {
                r.error(404, "不存在的主播");
                return;
            }
            long uid = Long.parseLong(r.param("uid"));
            if (uid == 0) {
                uid = --sLastGuest;
            } else {
                Users.viewed(b, uid, Long.parseLong(aid));
            }
            viewers(aid).remove(uid);
            viewers(aid).put(uid, true);
            JsonObject user = b.find("users", "uid", String.valueOf(uid));
            if (user != null && r.param("nser") == null) {
                JsonObject from = new JsonObject();
                from.addProperty("device", 1);
                from.addProperty("level", user.has("userWealthLevel") ? user.get("userWealthLevel").getAsInt() : 0);
                from.addProperty("id", uid);
                from.addProperty("nickName", user.get("nickName").getAsString());
                from.add("avatarUrl", user.has("avatarUrl") ? user.get("avatarUrl") : JsonNull.INSTANCE);
                JsonObject data = new JsonObject();
                data.add("user", from);
                data.addProperty("msg", "进入房间");
                JsonObject enter = new JsonObject();
                enter.addProperty("type", 1);
                enter.add("data", data);
                b.publish("/public/" + aid, enter);
            }
            // The level is the anchor page's (anchorDetails); the experience is the room's (rooms).
            JsonObject details = b.find("anchorDetails", "uid", aid);
            JsonObject room = b.find("rooms", "aid", aid);
            int anchorLevel = details == null ? 0 : details.get("anchorLevel").getAsInt();
            JsonObject level = new JsonObject();
            level.addProperty("current", room == null ? 0 : room.get("wealth").getAsLong());
            level.addProperty("expect", threshold(anchorLevel));
            level.addProperty("level", anchorLevel);
            JsonObject live = new JsonObject();
            live.addProperty("uid", uid);
            live.addProperty("streamUrl", anchor.get("status").getAsInt() == 1 ? Backend.BASE + "/hls/" + aid + ".m3u8" : null);
            JsonObject out = new JsonObject();
            out.add("level", level);
            out.add("live", live);
            if (room != null && room.has("cheatUntil") && room.get("cheatUntil").getAsLong() > System.currentTimeMillis()) {
                JsonObject cheating = new JsonObject();
                cheating.addProperty("expire", (room.get("cheatUntil").getAsLong() - System.currentTimeMillis()) / 1000);
                cheating.add("user", room.get("cheatUser"));
                out.add("cheating", cheating);
            }
            r.send(200, out);
        });

        // The HLS playlist of a live anchor's stream.
        b.route("GET", "/hls/{file}", r -> {
            JsonObject anchor = b.find("anchors", "uid", r.param("file").replace(".m3u8", ""));
            if (anchor == null || anchor.get("status").getAsInt() != 1) {
                r.error(404, "not on air");
                return;
            }
            r.bytes(200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-TARGETDURATION:10\n".getBytes("UTF-8"));
        });

        // The anchor's local ranking: who gave the anchor most (SimpleRankingItem), highest first.
        b.route("GET", "/anchor/{aid}/localrank", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : b.list("contributions")) {
                JsonObject c = e.getAsJsonObject();
                JsonObject user = b.find("users", "uid", c.get("uid").getAsString());
                if (c.get("aid").getAsString().equals(r.param("aid")) && user != null) {
                    JsonObject row = new JsonObject();
                    row.add("avatarUrl", user.get("avatarUrl"));
                    row.add("nickname", user.get("nickName"));
                    row.add("contribution", c.get("contribution"));
                    row.addProperty("level", user.has("userWealthLevel") ? user.get("userWealthLevel").getAsInt() : 0);
                    rows.add(row);
                }
            }
            rows.sort((x, y) -> Long.compare(y.get("contribution").getAsLong(), x.get("contribution").getAsLong()));
            r.send(200, rows);
        });

        // One page of the room's audience (OnlineList): the users among the viewers, latest first;
        // totalElements counts guests too. A logged-in viewer asking is in the room (heart-beat).
        b.route("GET", "/anchor/{aid}/audience", r -> {
            LinkedHashMap<Long, Boolean> viewers = viewers(r.param("aid"));
            long asker = Long.parseLong(r.param("uid"));
            if (asker > 0 && b.find("users", "uid", String.valueOf(asker)) != null) {
                viewers.putIfAbsent(asker, true);
            }
            List<Long> uids = new ArrayList<>(viewers.keySet());
            JsonArray users = new JsonArray();
            for (int i = uids.size() - 1; i >= 0; i--) {
                JsonObject user = b.find("users", "uid", String.valueOf(uids.get(i)));
                if (user != null) {
                    JsonObject row = new JsonObject();
                    row.add("nickName", user.get("nickName"));
                    row.add("avatarurl", user.get("avatarUrl"));
                    row.add("area", user.get("address"));
                    row.addProperty("level", user.has("userWealthLevel") ? user.get("userWealthLevel").getAsInt() : 0);
                    users.add(row);
                }
            }
            int page = Integer.parseInt(r.param("page"));
            int size = Integer.parseInt(r.param("size"));
            JsonArray content = new JsonArray();
            for (int i = page * size; i < Math.min(users.size(), (page + 1) * size); i++) {
                content.add(users.get(i));
            }
            JsonObject out = new JsonObject();
            out.add("content", content);
            out.addProperty("totalElements", uids.size());
            out.addProperty("last", (page + 1) * size >= users.size());
            r.send(200, out);
        });

        // ANCHOR_REWARD: the user gives wealthNumber of the wealth they may give (wealthcbgiven) to the
        // anchor (RewardWealthNumber); the room hears it (MQTT 10).
        b.route("POST", "/user/{uid}/anchor/{aid}/reward", r -> {
            if (!signedIn(r)) {
                return;
            }
            JsonObject user = b.find("users", "uid", r.param("uid"));
            JsonObject room = b.find("rooms", "aid", r.param("aid"));
            long delta = (long) Double.parseDouble(r.param("wealthNumber"));
            long given = user.has("wealthcbgiven") ? user.get("wealthcbgiven").getAsLong() : 0;
            if (room == null || delta <= 0 || delta > given) {
                r.error(402, "您的剩余打赏数目不足");
                return;
            }
            user.addProperty("wealthcbgiven", given - delta);
            JsonObject data = new JsonObject();
            data.addProperty("aid", room.get("aid").getAsLong());
            data.addProperty("anchorWealth", raise(b, room, delta));
            data.addProperty("anchorLevel", level(b, room));
            data.addProperty("anchorNextLevelThreshold", threshold(level(b, room)));
            data.add("anchorNickName", b.find("anchors", "uid", r.param("aid")).get("nickname"));
            data.add("userNickName", user.get("nickName"));
            data.addProperty("delta", delta);
            b.publish("/public/" + r.param("aid"), message(10, data));
            JsonObject out = new JsonObject();
            out.addProperty("wealthCbgiven", given - delta);
            out.addProperty("wealthSent", user.has("wealthsent") ? user.get("wealthsent").getAsLong() : 0);
            out.addProperty("userlevel", user.has("userWealthLevel") ? user.get("userWealthLevel").getAsInt() : 0);
            r.send(200, out);
        });

        // BOX_ROB: a grab at the room's open box of this period: type 0 won (one of the cheapest gift,
        // MQTT 34 and 44), 2 the user's three grabs are used, 3 no box or no grabs left.
        b.route("GET", "/giftbox/{uid}/grab", r -> {
            JsonObject room = b.find("rooms", "aid", r.param("aid"));
            JsonObject user = b.find("users", "uid", r.param("uid"));
            if (room == null || user == null) {
                r.error(404, "礼盒不存在");
                return;
            }
            JsonObject out = new JsonObject();
            JsonObject grabs = room.getAsJsonObject("grabs");
            int mine = grabs != null && grabs.has(r.param("uid")) ? grabs.get(r.param("uid")).getAsInt() : 0;
            if (!room.has("period") || !room.get("period").getAsString().equals(r.param("period")) || room.get("boxes").getAsInt() == 0) {
                out.addProperty("type", 3);
            } else if (mine >= 3) {
                out.addProperty("type", 2);
            } else {
                grabs.addProperty(r.param("uid"), mine + 1);
                room.addProperty("boxes", room.get("boxes").getAsInt() - 1);
                JsonObject gift = b.list("gifts").get(0).getAsJsonObject();
                String gid = gift.get("gid").getAsString();
                if (!user.has("inventory")) {
                    user.add("inventory", new JsonObject());
                }
                JsonObject inventory = user.getAsJsonObject("inventory");
                inventory.addProperty(gid, (inventory.has(gid) ? inventory.get(gid).getAsLong() : 0) + 1);
                JsonObject won = new JsonObject();
                won.add("nickname", user.get("nickName"));
                won.add("giftName", gift.get("name"));
                won.add("uid", user.get("uid"));
                won.addProperty("number", 1);
                won.add("aid", room.get("aid"));
                won.add("giftBoxType", gift.get("gid"));
                b.publish("/public/" + r.param("aid"), message(34, won));
                boxCount(b, r.param("aid"), room);
                out.addProperty("type", 0);
            }
            r.send(200, out);
        });

        // Stand-in only: what the real service starts on its own. A cheat session of uid in the room
        // for expire seconds (MQTT 23, and the stream's "cheating"), and/or a bonus of coins to uid (MQTT 24).
        b.route("GET", "/stub/cheat/{aid}/{uid}", r -> {
            JsonObject room = b.find("rooms", "aid", r.param("aid"));
            JsonObject user = b.find("users", "uid", r.param("uid"));
            if (room == null || user == null) {
                r.error(404, "用户或主播不存在");
                return;
            }
            if (r.param("expire") != null) {
                JsonObject cheater = new JsonObject();
                cheater.add("uid", user.get("uid"));
                cheater.add("nickName", user.get("nickName"));
                cheater.add("avatarUrl", user.get("avatarUrl"));
                cheater.addProperty("userWealthLevel", user.has("userWealthLevel") ? user.get("userWealthLevel").getAsInt() : 0);
                room.addProperty("cheatUntil", System.currentTimeMillis() + Integer.parseInt(r.param("expire")) * 1000L);
                room.add("cheatUser", cheater);
                JsonObject data = new JsonObject();
                data.addProperty("expire", Integer.parseInt(r.param("expire")));
                data.add("user", cheater);
                b.publish("/public/" + r.param("aid"), message(23, data));
            }
            if (r.param("bonus") != null) {
                user.addProperty("haiCoin", user.get("haiCoin").getAsLong() + Long.parseLong(r.param("bonus")));
                JsonObject bonus = new JsonObject();
                bonus.add("uid", user.get("uid"));
                bonus.add("nickName", user.get("nickName"));
                bonus.addProperty("bonus", Integer.parseInt(r.param("bonus")));
                JsonArray users = new JsonArray();
                users.add(bonus);
                JsonObject data = new JsonObject();
                data.add("users", users);
                b.publish("/public/" + r.param("aid"), message(24, data));
            }
            r.send(200, new JsonObject());
        });

        // A minute of watching: the viewer's popularity ("popular") grows by one.
        b.route("POST", "/user/{uid}/anchor/{aid}/popular", r -> {
            JsonObject user = b.find("users", "uid", r.param("uid"));
            if (user == null) {
                r.error(404, "用户不存在");
                return;
            }
            user.addProperty("popular", (user.has("popular") ? user.get("popular").getAsLong() : 0) + 1);
            r.send(200, user.get("popular"));
        });
    }

    /** A gift given in a room (Chat's PRESENT_GIVE route): MQTT 3 to the room; the anchor's wealth grows by
     *  its value and so does the welfare box (MQTT 32), which opens a box at BOX_COINS (MQTT 33, 44). */
    static void gave(Backend b, String aid, JsonObject user, JsonObject gift, int count, long left) {
        JsonObject room = b.find("rooms", "aid", aid);
        if (room == null) {
            return;
        }
        long value = gift.get("price").getAsLong() * count;
        JsonObject to = new JsonObject();
        to.addProperty("uid", Long.parseLong(aid));
        to.addProperty("wealth", raise(b, room, value));
        to.addProperty("level", level(b, room));
        to.addProperty("thresholdOfCurrentLevel", threshold(level(b, room)));
        JsonObject from = new JsonObject();
        from.add("nickName", user.get("nickName"));
        from.add("avatarUrl", user.get("avatarUrl"));
        from.addProperty("level", user.has("userWealthLevel") ? user.get("userWealthLevel").getAsInt() : 0);
        JsonObject stock = new JsonObject();
        stock.add("gid", gift.get("gid"));
        stock.addProperty("numbers", left);
        stock.add("uid", user.get("uid"));
        JsonObject data = new JsonObject();
        data.add("giftId", gift.get("gid"));
        data.addProperty("giftCount", count);
        data.add("to", to);
        data.add("from", from);
        data.add("goodsInventory", stock);
        b.publish("/public/" + aid, message(3, data));
        long box = (room.has("boxCoins") ? room.get("boxCoins").getAsLong() : 0) + value;
        if (box >= BOX_COINS) {
            box = 0;
            room.addProperty("period", (room.has("period") ? room.get("period").getAsLong() : 0) + 1);
            room.addProperty("boxes", BOX_GRABS);
            room.add("grabs", new JsonObject());
            JsonObject open = new JsonObject();
            open.addProperty("aid", Long.parseLong(aid));
            open.addProperty("status", 1);
            open.add("period", room.get("period"));
            b.publish("/public/" + aid, message(33, open));
            boxCount(b, aid, room);
        }
        room.addProperty("boxCoins", box);
        JsonObject progress = new JsonObject();
        progress.addProperty("aid", Long.parseLong(aid));
        progress.addProperty("cumulationRate", box * 100f / BOX_COINS);
        b.publish("/public/" + aid, message(32, progress));
    }

    /** Coins of gifts that open a welfare box, and the grabs one box holds. */
    static final long BOX_COINS = 1000;
    static final int BOX_GRABS = 5;

    /** The anchor's experience (rooms) grows by value, and the level (the anchor page's anchorLevel) with it;
     *  answers the new experience. */
    static long raise(Backend b, JsonObject room, long value) {
        JsonObject details = b.find("anchorDetails", "uid", room.get("aid").getAsString());
        long wealth = room.get("wealth").getAsLong() + value;
        int level = level(b, room);
        while (wealth >= threshold(level)) {
            level++;
        }
        room.addProperty("wealth", wealth);
        if (details != null) {
            details.addProperty("anchorLevel", level);
        }
        return wealth;
    }

    static int level(Backend b, JsonObject room) {
        JsonObject details = b.find("anchorDetails", "uid", room.get("aid").getAsString());
        return details == null ? 0 : details.get("anchorLevel").getAsInt();
    }

    /** The grabs left in the room's box (MQTT 44). */
    static void boxCount(Backend b, String aid, JsonObject room) {
        JsonObject count = new JsonObject();
        count.addProperty("aid", Long.parseLong(aid));
        count.add("number", room.get("boxes"));
        b.publish("/public/" + aid, message(44, count));
    }

    static JsonObject message(int type, JsonObject data) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.add("data", data);
        return message;
    }

    /** Whether the request's session is the uid of the path; answers 401 if not. */
    static boolean signedIn(Req r) throws IOException {
        Long uid = r.sessionUid();
        if (uid == null || !uid.toString().equals(r.param("uid"))) {
            r.error(401, "登录已超时");
            return false;
        }
        return true;
    }
}
