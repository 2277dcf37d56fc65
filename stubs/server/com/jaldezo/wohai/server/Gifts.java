package com.jaldezo.wohai.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Gift endpoints: the gift list (Constants.PRESENT_GET_LIST). */
class Gifts {

    static void register(Backend b) {
        // All gifts as the app's Present; numbers = how many of each the user holds (uid=0: none).
        b.route("GET", "/user/gifts", r -> {
            JsonObject user = b.find("users", "uid", String.valueOf(r.param("uid")));
            JsonObject inventory = user == null ? null : user.getAsJsonObject("inventory");
            JsonArray out = new JsonArray();
            for (JsonElement e : b.list("gifts")) {
                JsonObject gift = e.getAsJsonObject().deepCopy();
                String gid = gift.get("gid").getAsString();
                gift.addProperty("numbers", inventory != null && inventory.has(gid) ? inventory.get(gid).getAsLong() : 0);
                out.add(gift);
            }
            r.send(200, out);
        });
    }
}
