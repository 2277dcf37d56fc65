package com.jaldezo.wohai.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Anchor page: basic and extended info, video price, follow, album, tags endpoints. Changes
 * need the cookie session of the account they change (the follower, or the anchor herself).
 * State: sections anchors, anchorDetails (the rest of AnchorBasicDetail), albums, favors ({uid, aid}:
 * who follows whom) and tags; videoGifts and videoScores of the private calls (Chat).
 */
class Anchors {

    private static final String[] EDITABLE = {"height", "weight", "chest", "waist", "hip", "birthday", "profession", "hobby", "intro"};
    /** Uploaded album photos (JPEG bytes) by album id. */
    private static final Map<String, byte[]> PHOTOS = new ConcurrentHashMap<>();

    static void register(Backend b) {
        // AnchorBasicDetail (ANCHOR_DETAIL_INFO_BASE).
        b.route("GET", "/live/{aid}/basic-info", r -> {
            JsonObject anchor = b.find("anchors", "uid", r.param("aid"));
            JsonObject detail = b.find("anchorDetails", "uid", r.param("aid"));
            if (anchor == null || detail == null) {
                r.error(404, "主播不存在");
                return;
            }
            JsonObject out = new JsonObject();
            out.addProperty("anchorNickname", anchor.get("nickname").getAsString());
            String province = anchor.get("province").getAsString();
            String city = anchor.get("city").getAsString();
            out.addProperty("location", province.equals(city) ? city : province + city);
            out.addProperty("avatarUrl", anchor.get("photo").getAsString());
            out.add("status", anchor.get("status"));
            out.add("anchorLevel", detail.get("anchorLevel"));
            for (String field : EDITABLE) {
                out.add(field, detail.get(field));
            }
            r.send(200, out);
        });
        // The owner's edited AnchorBasicDetail: only the editable fields are stored.
        b.route("POST", "/live/{aid}/basic-info", r -> {
            if (!signedIn(r, "aid")) {
                return;
            }
            JsonObject detail = b.find("anchorDetails", "uid", r.param("aid"));
            if (detail == null) {
                r.error(404, "主播不存在");
                return;
            }
            JsonObject posted = r.json();
            for (String field : EDITABLE) {
                if (posted.has(field)) {
                    detail.add(field, posted.get(field));
                }
            }
            r.send(200, "{}");
        });
        // AnchorDetailExtra (ANCHOR_EXTRA_INFO): the means of the users' ratings after private calls
        // (videoScores: face, figure, interaction; 0 without ratings), their mean, and the anchor's tags.
        b.route("GET", "/live/{aid}/extend-info", r -> {
            JsonObject anchor = b.find("anchors", "uid", r.param("aid"));
            if (anchor == null) {
                r.error(404, "主播不存在");
                return;
            }
            float beauty = 0, body = 0, interaction = 0;
            int count = 0;
            for (JsonElement e : b.list("videoScores")) {
                JsonObject score = e.getAsJsonObject();
                if (score.get("anchorUid").getAsString().equals(r.param("aid"))) {
                    beauty += score.get("face").getAsFloat();
                    body += score.get("figure").getAsFloat();
                    interaction += score.get("interaction").getAsFloat();
                    count++;
                }
            }
            if (count > 0) {
                beauty /= count;
                body /= count;
                interaction /= count;
            }
            JsonObject out = new JsonObject();
            out.addProperty("beautyScore", beauty);
            out.addProperty("bodyScore", body);
            out.addProperty("interactionScore", interaction);
            out.addProperty("compositeScore", (beauty + body + interaction) / 3);
            JsonArray tags = new JsonArray();
            for (JsonElement id : anchor.getAsJsonArray("tags")) {
                tags.add(tag(b.find("tags", "id", id.getAsString())));
            }
            out.add("tags", tags);
            r.send(200, out);
        });
        // The private video gift (ANCHOR_VIDEO_PRICE) as GiftData.
        b.route("GET", "/live/get-price", r -> r.send(200, b.list("videoGifts").get(0)));
        // AlbumModel (ANCHOR_ALBUM_LIST); uid is the viewer (-10000 for a guest).
        b.route("GET", "/live/{aid}/album", r -> {
            JsonArray albums = new JsonArray();
            for (JsonElement e : b.list("albums")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("aid").getAsString().equals(r.param("aid"))) {
                    JsonObject item = new JsonObject();
                    item.add("id", o.get("id"));
                    item.add("url", o.get("url"));
                    albums.add(item);
                }
            }
            JsonObject out = new JsonObject();
            out.add("albums", albums);
            r.send(200, out);
        });
        // ANCHOR_DELETE_ALBUM {"params":[albumId...]}.
        b.route("POST", "/live/{aid}/delete-album", r -> {
            if (!signedIn(r, "aid")) {
                return;
            }
            JsonArray ids = r.json().getAsJsonArray("params");
            for (Iterator<JsonElement> it = b.list("albums").iterator(); it.hasNext(); ) {
                JsonObject o = it.next().getAsJsonObject();
                if (o.get("aid").getAsString().equals(r.param("aid")) && ids.contains(o.get("id"))) {
                    it.remove();
                    PHOTOS.remove(o.get("id").getAsString());
                }
            }
            r.send(200, "{}");
        });
        // ANCHOR_UPLOAD_ALBUM: multipart, each "files" part one photo, added to the album.
        b.route("POST", "/zuul/live/{aid}/upload-album", r -> {
            if (!signedIn(r, "aid")) {
                return;
            }
            if (b.find("anchors", "uid", r.param("aid")) == null) {
                r.error(404, "主播不存在");
                return;
            }
            String type = r.ex.getRequestHeaders().getFirst("Content-Type");
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            String body = new String(r.body(), StandardCharsets.ISO_8859_1);
            int count = 0;
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int end = part.indexOf("\r\n\r\n");
                if (end < 0 || !part.substring(0, end).contains("name=\"files\"")) {
                    continue;
                }
                long id = 1;
                for (JsonElement e : b.list("albums")) {
                    id = Math.max(id, e.getAsJsonObject().get("id").getAsLong() + 1);
                }
                PHOTOS.put("" + id, part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                JsonObject item = new JsonObject();
                item.addProperty("id", id);
                item.addProperty("aid", Long.parseLong(r.param("aid")));
                item.addProperty("url", Backend.BASE + "/album/" + id + ".jpg");
                b.list("albums").add(item);
                count++;
            }
            if (count == 0) {
                r.error(400, "没有照片");
                return;
            }
            r.send(200, "{}");
        });
        b.route("GET", "/album/{name}", r -> {
            byte[] photo = PHOTOS.get(r.param("name").replace(".jpg", ""));
            if (photo == null) {
                r.error(404, "not found");
                return;
            }
            r.bytes(200, "image/jpeg", photo);
        });
        // All tags (LIBS_GET_ALL_ANCHOR_TAGS) as AnchorTag, and with their title as the search Tag.
        b.route("GET", "/lbs/tags", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : b.list("tags")) {
                JsonObject tag = tag(e.getAsJsonObject());
                tag.add("title", e.getAsJsonObject().get("name"));
                out.add(tag);
            }
            r.send(200, out);
        });
        // ANCHOR_CHANGE_TAGS {"params":[tagId...]}: one to four known tags replace the anchor's tags.
        b.route("POST", "/live/{aid}/tags", r -> {
            if (!signedIn(r, "aid")) {
                return;
            }
            JsonObject anchor = b.find("anchors", "uid", r.param("aid"));
            JsonArray ids = r.json().getAsJsonArray("params");
            if (anchor == null) {
                r.error(404, "主播不存在");
                return;
            }
            if (ids.size() < 1 || ids.size() > 4) {
                r.error(400, "标签数量应为1到4个");
                return;
            }
            for (JsonElement id : ids) {
                if (b.find("tags", "id", id.getAsString()) == null) {
                    r.error(400, "标签不存在");
                    return;
                }
            }
            anchor.add("tags", ids);
            r.send(200, "{}");
        });
        // USER_SUBSCRIBE_CHECK: {"result": whether uid follows aid}.
        b.route("GET", "/user/{uid}/favors/{aid}", r -> {
            JsonObject out = new JsonObject();
            out.addProperty("result", favor(b, r) != null);
            r.send(200, out);
        });
        // Follow; 405 when already followed.
        b.route("POST", "/user/{uid}/favor/{aid}", r -> {
            if (!signedIn(r, "uid")) {
                return;
            }
            if (b.find("users", "uid", r.param("uid")) == null || b.find("anchors", "uid", r.param("aid")) == null) {
                r.error(404, "用户或主播不存在");
                return;
            }
            if (favor(b, r) != null) {
                r.error(405, "已经关注过了");
                return;
            }
            JsonObject favor = new JsonObject();
            favor.addProperty("uid", Long.parseLong(r.param("uid")));
            favor.addProperty("aid", Long.parseLong(r.param("aid")));
            b.list("favors").add(favor);
            r.send(200, "{}");
        });
        // Unfollow; 404 when not followed.
        b.route("DELETE", "/user/{uid}/favors/{aid}", r -> {
            if (!signedIn(r, "uid")) {
                return;
            }
            JsonObject favor = favor(b, r);
            if (favor == null) {
                r.error(404, "没有关注该主播");
                return;
            }
            b.list("favors").remove(favor);
            r.send(200, "{}");
        });
    }

    /** Whether the request's session is the account named by the path param; answers 401 if not. */
    private static boolean signedIn(Req r, String param) throws IOException {
        Long uid = r.sessionUid();
        if (uid == null || !uid.toString().equals(r.param(param))) {
            r.error(401, "登录已超时");
            return false;
        }
        return true;
    }

    private static JsonObject tag(JsonObject tag) {
        JsonObject out = new JsonObject();
        out.add("id", tag.get("id"));
        out.add("imgUrl", tag.get("imgUrl"));
        return out;
    }

    private static JsonObject favor(Backend b, Req r) {
        for (JsonElement e : b.list("favors")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("uid").getAsString().equals(r.param("uid")) && o.get("aid").getAsString().equals(r.param("aid"))) {
                return o;
            }
        }
        return null;
    }
}
