package com.jaldezo.wohai.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Discover: rich list, nearby and active users endpoints. */
class Discover {

    static void register(Backend b) {
        // Regions and their provinces as the app's RegionMap (from the "regions" section).
        b.route("GET", "/lbs/user-regions", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : b.list("regions")) {
                JsonObject region = e.getAsJsonObject();
                JsonObject map = new JsonObject();
                map.addProperty("code", region.get("id").getAsInt());
                map.addProperty("region", region.get("name").getAsString());
                JsonArray provinces = new JsonArray();
                for (JsonElement p : region.getAsJsonArray("provinces")) {
                    JsonObject province = new JsonObject();
                    province.addProperty("code", p.getAsJsonObject().get("id").getAsInt());
                    province.addProperty("province", p.getAsJsonObject().get("name").getAsString());
                    provinces.add(province);
                }
                map.add("provinces", provinces);
                out.add(map);
            }
            r.send(200, out);
        });
        // Users who gave coins, most coins given (wealthsent) first; region/province codes filter by the user's province.
        b.route("GET", "/lbs/rich-users", r -> {
            String region = r.param("region"), province = r.param("province");
            List<JsonObject> users = new ArrayList<>();
            for (JsonElement e : b.list("users")) {
                JsonObject user = e.getAsJsonObject();
                JsonObject[] place = place(b, user);
                if (number(user, "wealthsent") > 0
                        && (region == null || place != null && place[0].get("id").getAsString().equals(region))
                        && (province == null || place != null && place[1].get("id").getAsString().equals(province))) {
                    users.add(user);
                }
            }
            users.sort(Comparator.comparingDouble((JsonObject u) -> number(u, "wealthsent")).reversed());
            r.send(200, page(r, users));
        });
        // Users with a known position, nearest to latitude/longitude first when the request has them.
        b.route("GET", "/lbs/user-nearby", r -> {
            List<JsonObject> users = new ArrayList<>();
            for (JsonElement e : b.list("users")) {
                if (e.getAsJsonObject().has("latitude")) {
                    users.add(e.getAsJsonObject());
                }
            }
            if (r.param("latitude") != null && r.param("longitude") != null) {
                double lat = Double.parseDouble(r.param("latitude")), lng = Double.parseDouble(r.param("longitude"));
                users.sort(Comparator.comparingDouble(u -> distance(lat, lng, number(u, "latitude"), number(u, "longitude"))));
            }
            r.send(200, page(r, users));
        });
        // Users logged in now (a session) first, then by their last activity (activeAt, epoch ms).
        b.route("GET", "/lbs/active-users", r -> {
            List<JsonObject> users = new ArrayList<>();
            for (JsonElement e : b.list("users")) {
                JsonObject user = e.getAsJsonObject();
                if (b.sessions.containsValue(user.get("uid").getAsLong()) || user.has("activeAt")) {
                    users.add(user);
                }
            }
            users.sort(Comparator.comparingDouble((JsonObject u) -> b.sessions.containsValue(u.get("uid").getAsLong())
                    ? Double.MAX_VALUE : number(u, "activeAt")).reversed());
            r.send(200, page(r, users));
        });
    }

    /** {region, province} of the "regions" section that hold the user's province (a name), or null. */
    private static JsonObject[] place(Backend b, JsonObject user) {
        for (JsonElement e : b.list("regions")) {
            for (JsonElement p : e.getAsJsonObject().getAsJsonArray("provinces")) {
                if (user.has("province") && p.getAsJsonObject().get("name").getAsString().equals(user.get("province").getAsString())) {
                    return new JsonObject[]{e.getAsJsonObject(), p.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    /** Page number page (from 0) of size users as the app's PageData of DiscoverUser. */
    private static JsonObject page(Req r, List<JsonObject> users) {
        int page = Integer.parseInt(r.param("page")), size = Integer.parseInt(r.param("size"));
        JsonArray content = new JsonArray();
        for (int i = page * size; i < Math.min(users.size(), (page + 1) * size); i++) {
            JsonObject user = users.get(i);
            JsonObject out = new JsonObject();
            out.addProperty("uid", user.get("uid").getAsLong());
            out.add("nickname", user.get("nickName"));
            out.add("avatarUrl", user.get("avatarUrl"));
            out.addProperty("haicoin", (long) number(user, "haiCoin"));
            out.addProperty("latitude", number(user, "latitude"));
            out.addProperty("longitude", number(user, "longitude"));
            content.add(out);
        }
        JsonObject out = new JsonObject();
        out.add("content", content);
        out.addProperty("last", (page + 1) * size >= users.size());
        out.addProperty("totalElements", users.size());
        return out;
    }

    private static double number(JsonObject o, String field) {
        return o.has(field) ? o.get(field).getAsDouble() : 0;
    }

    /** Great-circle distance in km. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
