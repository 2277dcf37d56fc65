package com.jaldezo.wohai.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Treasure lottery ("gawble"): goods with numbered periods, entries (treasureRecords: one per join and
 * period, holding the lucky numbers firstNumber .. firstNumber + buyNumbers - 1), closed periods (treasureAwards: winner and winning number).
 * A join costs trips x periods x 1000, paid with gawble points first (as many as asked) and coins for the rest.
 */
class Treasure {

    static final int PRICE = 1000;
    static final int FIRST_NUMBER = 10000001;
    private static final Random RANDOM = new Random();

    static void register(Backend b) {
        // Recent winners, newest first, as HaveListDataModel<TreasureLogItem>.
        b.route("GET", "/gawble/heros", r -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement e : b.list("treasureAwards")) {
                JsonObject award = e.getAsJsonObject();
                items.add(0, logItem(b, award.get("gid").getAsLong(), award.get("period").getAsLong(), 0));
            }
            r.send(200, page(items, r));
        });
        // The goods on sale with their current period and how many of it are sold.
        b.route("GET", "/gawble/goods", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : b.list("treasureGoods")) {
                out.add(goods(b, e.getAsJsonObject()));
            }
            r.send(200, out);
        });
        b.route("GET", "/gawble/{uid}/balances", r -> {
            JsonObject user = b.find("users", "uid", r.param("uid"));
            if (user == null) {
                r.error(404, "用户不存在");
                return;
            }
            JsonObject out = new JsonObject();
            out.addProperty("haicoin", user.get("haiCoin").getAsLong());
            out.addProperty("gawblePointNumber", points(user));
            r.send(200, out);
        });
        // Join: form trips (person-times each period), period (the current one, or one bought ahead), periods (how
        // many periods from it), point (gawble points to spend). Answers {gid, remainNumbers, isOver, goodsName} of that period.
        b.route("POST", "/gawble/goods/{gid}/user/{uid}", r -> {
            JsonObject goods = b.find("treasureGoods", "gid", r.param("gid"));
            JsonObject user = b.find("users", "uid", r.param("uid"));
            if (goods == null || user == null) {
                r.error(404, goods == null ? "商品不存在" : "用户不存在");
                return;
            }
            long gid = goods.get("gid").getAsLong();
            long start = Long.parseLong(r.param("period"));
            int trips = Integer.parseInt(r.param("trips"));
            int periods = Integer.parseInt(r.param("periods"));
            long point = Long.parseLong(r.param("point"));
            if (trips < 1 || periods < 1 || point < 0 || start < goods.get("currentPeriod").getAsLong()) {
                r.error(400, "本期已结束，请刷新");
                return;
            }
            for (int i = 0; i < periods; i++) {
                if (remain(b, goods, start + i) < trips) {
                    r.error(400, "剩余人次不足");
                    return;
                }
            }
            long cost = (long) trips * periods * PRICE;
            point = Math.min(point, cost);
            if (point > points(user)) {
                r.error(400, "夺宝分不足");
                return;
            }
            if (user.get("haiCoin").getAsLong() < cost - point) {
                r.error(400, "海币不足");
                return;
            }
            user.addProperty("haiCoin", user.get("haiCoin").getAsLong() - (cost - point));
            user.addProperty("gawblePointNumber", points(user) - point);
            for (int i = 0; i < periods; i++) {
                long period = start + i;
                int first = FIRST_NUMBER + goods.get("numbers").getAsInt() - remain(b, goods, period);
                JsonObject record = new JsonObject();
                record.addProperty("gid", gid);
                record.addProperty("period", period);
                record.addProperty("uid", user.get("uid").getAsLong());
                record.addProperty("buyNumbers", trips);
                record.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
                record.addProperty("firstNumber", first);
                b.list("treasureRecords").add(record);
            }
            // Sold-out periods close in turn (periods bought ahead may already be full).
            while (remain(b, goods, goods.get("currentPeriod").getAsLong()) == 0) {
                draw(b, goods);
            }
            JsonObject out = new JsonObject();
            out.addProperty("gid", gid);
            out.addProperty("remainNumbers", remain(b, goods, start));
            out.addProperty("isOver", remain(b, goods, start) == 0);
            out.addProperty("goodsName", goods.get("goodsName").getAsString());
            r.send(200, out);
        });
        // My lucky numbers in one period: {luckyNumbers:[...]}.
        b.route("GET", "/gawble/goods/{gid}/user/{uid}", r -> {
            JsonArray numbers = new JsonArray();
            for (JsonObject record : records(b, Long.parseLong(r.param("gid")), Long.parseLong(r.param("period")))) {
                if (record.get("uid").getAsString().equals(r.param("uid"))) {
                    for (int n = 0; n < record.get("buyNumbers").getAsInt(); n++) {
                        numbers.add(record.get("firstNumber").getAsInt() + n);
                    }
                }
            }
            JsonObject out = new JsonObject();
            out.add("luckyNumbers", numbers);
            r.send(200, out);
        });
        // This period's entries, newest first, as HaveListDataModel<DetailLogItem>.
        b.route("GET", "/gawble/goods/{gid}/currentRecords", r -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject record : records(b, Long.parseLong(r.param("gid")), Long.parseLong(r.param("period")))) {
                JsonObject item = person(b, record.get("uid").getAsLong());
                item.addProperty("currentPeriod", record.get("period").getAsLong());
                item.addProperty("createTime", record.get("createTime").getAsString());
                item.addProperty("buyNumbers", record.get("buyNumbers").getAsInt());
                items.add(0, item);
            }
            r.send(200, page(items, r));
        });
        // Past results of one goods, newest first: winner, winning number, the winner's count.
        b.route("GET", "/gawble/goods/{gid}/oldtimeyRecords", r -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement e : b.list("treasureAwards")) {
                JsonObject award = e.getAsJsonObject();
                if (award.get("gid").getAsString().equals(r.param("gid"))) {
                    JsonObject item = winner(b, award);
                    item.addProperty("currentPeriod", award.get("period").getAsLong());
                    items.add(0, item);
                }
            }
            r.send(200, page(items, r));
        });
        // My treasure log: every period I joined, newest first; unannounced / announced / won filter it.
        for (String kind : new String[]{"records", "unannouncedRecords", "announcedRecords", "awards"}) {
            b.route("GET", "/gawble/{uid}/" + kind, r -> {
                long uid = Long.parseLong(r.param("uid"));
                List<JsonObject> items = new ArrayList<>();
                List<String> seen = new ArrayList<>();
                for (JsonElement e : b.list("treasureRecords")) {
                    JsonObject record = e.getAsJsonObject();
                    String key = record.get("gid").getAsString() + "/" + record.get("period").getAsString();
                    if (record.get("uid").getAsLong() != uid || seen.contains(key)) {
                        continue;
                    }
                    seen.add(key);
                    JsonObject item = logItem(b, record.get("gid").getAsLong(), record.get("period").getAsLong(), uid);
                    boolean announced = item.has("winner");
                    boolean won = announced && item.getAsJsonObject("winner").get("uid").getAsLong() == uid;
                    if (kind.equals("records") || kind.equals("unannouncedRecords") && !announced
                            || kind.equals("announcedRecords") && announced || kind.equals("awards") && won) {
                        items.add(0, item);
                    }
                }
                r.send(200, page(items, r));
            });
        }
    }

    /** Closes the goods' current period: draws a sold number, opens the next period, announces the winner (MQTT 30). */
    static void draw(Backend b, JsonObject goods) {
        long gid = goods.get("gid").getAsLong();
        long period = goods.get("currentPeriod").getAsLong();
        int lucky = FIRST_NUMBER + RANDOM.nextInt(goods.get("numbers").getAsInt());
        long uid = 0;
        for (JsonObject record : records(b, gid, period)) {
            int first = record.get("firstNumber").getAsInt();
            if (lucky >= first && lucky < first + record.get("buyNumbers").getAsInt()) {
                uid = record.get("uid").getAsLong();
            }
        }
        JsonObject award = new JsonObject();
        award.addProperty("gid", gid);
        award.addProperty("period", period);
        award.addProperty("uid", uid);
        award.addProperty("luckyNumber", lucky);
        award.addProperty("awardTime", String.valueOf(System.currentTimeMillis()));
        b.list("treasureAwards").add(award);
        goods.addProperty("currentPeriod", period + 1);
        JsonObject win = winner(b, award);
        JsonObject data = new JsonObject();
        data.addProperty("uid", uid);
        data.addProperty("nickName", win.get("nickName").getAsString());
        data.addProperty("trips", win.get("buyNumbers").getAsInt());
        data.addProperty("goodsName", goods.get("goodsName").getAsString());
        JsonObject message = new JsonObject();
        message.addProperty("type", 30);
        message.add("data", data);
        b.publish("/notification/system", message);
    }

    static List<JsonObject> records(Backend b, long gid, long period) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : b.list("treasureRecords")) {
            JsonObject record = e.getAsJsonObject();
            if (record.get("gid").getAsLong() == gid && record.get("period").getAsLong() == period) {
                out.add(record);
            }
        }
        return out;
    }

    static int bought(Backend b, long gid, long period, long uid) {
        int n = 0;
        for (JsonObject record : records(b, gid, period)) {
            if (uid == 0 || record.get("uid").getAsLong() == uid) {
                n += record.get("buyNumbers").getAsInt();
            }
        }
        return n;
    }

    static int remain(Backend b, JsonObject goods, long period) {
        return goods.get("numbers").getAsInt() - bought(b, goods.get("gid").getAsLong(), period, 0);
    }

    static long points(JsonObject user) {
        return user.has("gawblePointNumber") ? user.get("gawblePointNumber").getAsLong() : 0;
    }

    /** The app's Goods. */
    static JsonObject goods(Backend b, JsonObject goods) {
        JsonObject out = goods.deepCopy();
        out.addProperty("currentBuyNumbers", bought(b, goods.get("gid").getAsLong(), goods.get("currentPeriod").getAsLong(), 0));
        return out;
    }

    /** nickName and avatarUrl of a user. */
    static JsonObject person(Backend b, long uid) {
        JsonObject user = b.find("users", "uid", String.valueOf(uid));
        JsonObject out = new JsonObject();
        out.addProperty("uid", uid);
        out.addProperty("nickName", user == null ? "" : user.get("nickName").getAsString());
        out.addProperty("avatarUrl", user == null || !user.has("avatarUrl") ? "" : user.get("avatarUrl").getAsString());
        return out;
    }

    /** The app's Winner of a closed period. */
    static JsonObject winner(Backend b, JsonObject award) {
        long uid = award.get("uid").getAsLong();
        JsonObject out = person(b, uid);
        out.addProperty("awardTime", award.get("awardTime").getAsString());
        out.addProperty("luckyNumber", award.get("luckyNumber").getAsInt());
        out.addProperty("buyNumbers", bought(b, award.get("gid").getAsLong(), award.get("period").getAsLong(), uid));
        return out;
    }

    /** The app's TreasureLogItem of one period (awardStatus 1 running, 3 announced); buyNumbers are uid's. */
    static JsonObject logItem(Backend b, long gid, long period, long uid) {
        JsonObject goods = b.find("treasureGoods", "gid", String.valueOf(gid));
        JsonObject item = new JsonObject();
        item.add("goods", goods(b, goods));
        item.addProperty("currentPeriod", period);
        item.addProperty("totalNumbers", goods.get("numbers").getAsInt());
        item.addProperty("remainNumbers", remain(b, goods, period));
        item.addProperty("buyNumbers", bought(b, gid, period, uid));
        item.addProperty("awardStatus", 1);
        for (JsonElement e : b.list("treasureAwards")) {
            JsonObject award = e.getAsJsonObject();
            if (award.get("gid").getAsLong() == gid && award.get("period").getAsLong() == period) {
                item.addProperty("awardStatus", 3);
                item.add("winner", winner(b, award));
            }
        }
        return item;
    }

    /** One page (query page, size) as HaveListDataModel. */
    static JsonObject page(List<JsonObject> items, Req r) {
        int page = Integer.parseInt(r.param("page"));
        int size = Integer.parseInt(r.param("size"));
        JsonArray content = new JsonArray();
        for (int i = page * size; i < Math.min(items.size(), (page + 1) * size); i++) {
            content.add(items.get(i));
        }
        JsonObject out = new JsonObject();
        out.add("content", content);
        out.addProperty("last", (page + 1) * size >= items.size());
        out.addProperty("totalElements", items.size());
        return out;
    }
}
