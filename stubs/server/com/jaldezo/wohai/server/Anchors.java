package com.jaldezo.wohai.server;

/** [G] anchor page: info, follow, album, tags endpoints. */
class Anchors {

    static void register(Backend b) {
        // TEMP: helper G's unfollow, until it lands on main.
        b.route("DELETE", "/user/{uid}/favors/{aid}", r -> {
            for (com.google.gson.JsonElement e : b.list("favors")) {
                com.google.gson.JsonObject o = e.getAsJsonObject();
                if (o.get("uid").getAsString().equals(r.param("uid")) && o.get("aid").getAsString().equals(r.param("aid"))) {
                    b.list("favors").remove(o);
                    r.send(200, "{}");
                    return;
                }
            }
            r.error(404, "没有关注该主播");
        });
    }
}
