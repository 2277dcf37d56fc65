package com.jaldezo.wohai.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * [E][F] live rooms: stream, chat, gifts, reward, boxes, audience endpoints (follows are [G]'s, Anchors).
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
}
