package com.jaldezo.wohai.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Home: nearby anchors, region and tag rows, anchor search (region/province/tag/nickname), regions, location upload. */
class Search {

    static void register(Backend b) {
        // Constants.ANCHOR_SEARCH_NEARBY: a page of anchors, nearest to latitude/longitude first when given.
        b.route("GET", "/lbs/nearby", r -> {
            List<JsonObject> anchors = anchors(b);
            if (r.param("latitude") != null && r.param("longitude") != null) {
                double lat = Double.parseDouble(r.param("latitude")), lng = Double.parseDouble(r.param("longitude"));
                anchors.sort(Comparator.comparingDouble(a -> a.has("latitude")
                        ? distance(lat, lng, a.get("latitude").getAsDouble(), a.get("longitude").getAsDouble()) : Double.MAX_VALUE));
            }
            r.send(200, page(b, anchors, r));
        });
        // Constants.ANCHOR_SEARCH_REGIONS: the first rsize regions that have anchors, each with up to asize of them.
        b.route("GET", "/lbs/regionanchors", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : b.list("regions")) {
                JsonObject region = e.getAsJsonObject();
                JsonArray anchors = new JsonArray();
                for (JsonObject a : anchors(b)) {
                    if (intField(a, "regionId") == region.get("id").getAsInt()
                            && anchors.size() < Integer.parseInt(r.param("asize"))) {
                        anchors.add(anchor(a));
                    }
                }
                if (anchors.size() > 0 && out.size() < Integer.parseInt(r.param("rsize"))) {
                    JsonObject row = new JsonObject();
                    row.add("region", region(b, region));
                    row.add("anchors", anchors);
                    out.add(row);
                }
            }
            r.send(200, out);
        });
        // .../lbs/taganchors: the first tsize tags, each with up to asize anchors that carry it.
        b.route("GET", "/lbs/taganchors", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : b.list("tags")) {
                if (out.size() == Integer.parseInt(r.param("tsize"))) {
                    break;
                }
                JsonArray anchors = new JsonArray();
                for (JsonObject a : anchors(b)) {
                    if (hasTag(a, e.getAsJsonObject().get("id").getAsInt()) && anchors.size() < Integer.parseInt(r.param("asize"))) {
                        anchors.add(anchor(a));
                    }
                }
                JsonObject row = new JsonObject();
                row.add("tag", tag(e.getAsJsonObject()));
                row.add("anchors", anchors);
                out.add(row);
            }
            r.send(200, out);
        });
        // Constants.ANCHOR_SEARCH_ZONGHE: a page of anchors filtered by region, province, tag id (0 or absent = any)
        // and a part of the nickname.
        b.route("GET", "/lbs/anchors", r -> {
            int region = intParam(r, "region"), province = intParam(r, "province"), tid = intParam(r, "tid");
            String nickname = r.param("nickname");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject a : anchors(b)) {
                if ((region == 0 || intField(a, "regionId") == region)
                        && (province == 0 || provinceCode(b, a) == province)
                        && (tid == 0 || hasTag(a, tid))
                        && (nickname == null || a.has("nickname") && a.get("nickname").getAsString().contains(nickname))) {
                    found.add(a);
                }
            }
            r.send(200, page(b, found, r));
        });
        // .../lbs/regions: every region (size > 0: the first size) with its provinces and their anchor counts.
        b.route("GET", "/lbs/regions", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : b.list("regions")) {
                if (out.size() == intParam(r, "size") && out.size() > 0) {
                    break;
                }
                JsonObject region = region(b, e.getAsJsonObject());
                JsonArray provinces = new JsonArray();
                for (JsonElement p : e.getAsJsonObject().getAsJsonArray("provinces")) {
                    JsonObject province = new JsonObject();
                    province.addProperty("code", p.getAsJsonObject().get("id").getAsInt());
                    province.addProperty("province", p.getAsJsonObject().get("name").getAsString());
                    int size = 0;
                    for (JsonObject a : anchors(b)) {
                        size += provinceCode(b, a) == province.get("code").getAsInt() ? 1 : 0;
                    }
                    province.addProperty("size", size);
                    provinces.add(province);
                }
                region.add("provinces", provinces);
                out.add(region);
            }
            r.send(200, out);
        });
        // .../lbs/tags (ViewRight's tag grid) is routed in Anchors.java, which also sends each tag's title.
        // Constants.ANCHOR_LOCATION_UPDATE / ANCHOR_UPDATE_LOCATION: an anchor's position and place.
        b.route("POST", "/lbs/{uid}", r -> locate(r, b.find("anchors", "uid", r.param("uid"))));
        // Constants.ACCOUNT_UPDATE_USER_LOCATION: a user's position and place.
        b.route("POST", "/lbs/{uid}/user", r -> locate(r, b.find("users", "uid", r.param("uid"))));
    }

    private static void locate(Req r, JsonObject who) throws Exception {
        if (who == null) {
            r.error(404, "no such user");
            return;
        }
        JsonObject body = r.json();
        for (String field : new String[]{"latitude", "longitude", "province", "city"}) {
            if (body.has(field)) {
                who.add(field, body.get(field));
            }
        }
        r.send(200, body);
    }

    private static List<JsonObject> anchors(Backend b) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : b.list("anchors")) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** One page (page from 0) of anchors as the app's NearbyContent / HaveListDataModel: content and last. */
    private static JsonObject page(Backend b, List<JsonObject> anchors, Req r) {
        int page = intParam(r, "page"), size = intParam(r, "size");
        JsonArray content = new JsonArray();
        for (int i = page * size; i < Math.min(anchors.size(), (page + 1) * size); i++) {
            content.add(anchor(anchors.get(i)));
        }
        JsonObject out = new JsonObject();
        out.add("content", content);
        out.addProperty("last", (page + 1) * size >= anchors.size());
        return out;
    }

    /** An anchor as the app's Anchors / NearbyAnchor / SearchResult. */
    private static JsonObject anchor(JsonObject a) {
        JsonObject o = new JsonObject();
        o.add("anchorId", a.get("uid"));
        for (String field : new String[]{"nickname", "photo", "audience", "status", "city", "latitude", "longitude", "isCheating"}) {
            if (a.has(field)) {
                o.add(field, a.get(field));
            }
        }
        return o;
    }

    /** A region as the app's RegonsSize, without provinces: code, region (name), size (its anchors). */
    private static JsonObject region(Backend b, JsonObject region) {
        JsonObject o = new JsonObject();
        o.add("code", region.get("id"));
        o.add("region", region.get("name"));
        int size = 0;
        for (JsonObject a : anchors(b)) {
            size += intField(a, "regionId") == region.get("id").getAsInt() ? 1 : 0;
        }
        o.addProperty("size", size);
        return o;
    }

    private static JsonObject tag(JsonObject tag) {
        JsonObject o = new JsonObject();
        o.add("id", tag.get("id"));
        o.add("title", tag.get("name"));
        o.add("imgUrl", tag.get("imgUrl"));
        return o;
    }

    /** The code of the anchor's province (found by name in its region), or -1. */
    private static int provinceCode(Backend b, JsonObject a) {
        for (JsonElement e : b.list("regions")) {
            for (JsonElement p : e.getAsJsonObject().getAsJsonArray("provinces")) {
                if (a.has("province") && p.getAsJsonObject().get("name").getAsString().equals(a.get("province").getAsString())) {
                    return p.getAsJsonObject().get("id").getAsInt();
                }
            }
        }
        return -1;
    }

    private static boolean hasTag(JsonObject a, int tid) {
        for (JsonElement t : a.has("tags") ? a.getAsJsonArray("tags") : new JsonArray()) {
            if (t.getAsInt() == tid) {
                return true;
            }
        }
        return false;
    }

    private static int intField(JsonObject o, String name) {
        return o.has(name) ? o.get(name).getAsInt() : 0;
    }

    private static int intParam(Req r, String name) {
        String value = r.param(name);
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    /** Great-circle distance in km. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }
}
