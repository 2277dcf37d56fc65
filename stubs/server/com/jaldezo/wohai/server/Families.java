package com.jaldezo.wohai.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Families endpoints. State: "families", "familyMembers" {familyId, uid, role: 1 leader, 2 admin,
 * 3 member} and "familyApplies" {familyId, uid, content}; a user's record also carries familyId and
 * familyName while the user is in a family.
 */
class Families {

    static void register(Backend b) {
        // Families page by page, fname: part of the name.
        b.route("GET", "/family/list", r -> {
            String fname = r.param("fname");
            List<JsonObject> families = new ArrayList<>();
            for (JsonElement e : b.list("families")) {
                if (fname == null || e.getAsJsonObject().get("familyName").getAsString().contains(fname)) {
                    families.add(e.getAsJsonObject());
                }
            }
            r.send(200, page(r, families));
        });
        // CreateFamily {familyName, familyLeader} -> the family, led by that user; one family a user.
        b.route("POST", "/family/create", r -> {
            JsonObject req = r.json();
            long uid = req.get("familyLeader").getAsLong();
            JsonObject user = b.find("users", "uid", "" + uid);
            if (user == null) {
                r.error(404, "用户不存在");
                return;
            }
            if (membership(b, uid) != null) {
                r.error(409, "已经加入家族，不能再创建");
                return;
            }
            long id = 0;
            for (JsonElement e : b.list("families")) {
                id = Math.max(id, e.getAsJsonObject().get("id").getAsLong());
            }
            JsonObject family = new JsonObject();
            family.addProperty("id", id + 1);
            family.addProperty("familyName", req.get("familyName").getAsString());
            family.addProperty("familyOwner", uid);
            family.addProperty("familyLeader", uid);
            family.addProperty("familyCover", "");
            family.addProperty("familyNum", 0);
            family.addProperty("familyMaxNum", 50);
            family.addProperty("familyAdmin", 0);
            family.addProperty("familyMaxAdmin", 3);
            family.addProperty("enabled", 1);
            family.addProperty("createTime", System.currentTimeMillis());
            b.list("families").add(family);
            join(b, family, user, 1);
            r.send(200, family);
        });
        // The user's own family and role in it.
        b.route("GET", "/family/{uid}/my-info", r -> {
            JsonObject member = membership(b, Long.parseLong(r.param("uid")));
            if (member == null) {
                r.error(404, "没有家族");
                return;
            }
            JsonObject info = new JsonObject();
            info.add("familyInfo", b.find("families", "id", member.get("familyId").getAsString()));
            info.add("role", member.get("role"));
            r.send(200, info);
        });
        // A family's members page by page; type 1: anchors, 0: the other users, none: all.
        b.route("GET", "/family/app/{familyId}/members", r -> {
            String type = r.param("type");
            List<JsonObject> members = new ArrayList<>();
            for (JsonElement e : b.list("familyMembers")) {
                JsonObject member = e.getAsJsonObject();
                if (member.get("familyId").getAsString().equals(r.param("familyId"))) {
                    JsonObject row = person(b, member.get("uid").getAsLong());
                    if (type == null || type.equals(row.get("userType").getAsInt() == 0 ? "1" : "0")) {
                        members.add(row);
                    }
                }
            }
            r.send(200, page(r, members));
        });
        // An admin (role 1 or 2) removes a member of the admin's family, not the leader.
        b.route("DELETE", "/family/{uid}/remove/{member}", r -> {
            JsonObject admin = admin(b, r);
            JsonObject member = admin == null ? null : membership(b, Long.parseLong(r.param("member")));
            if (member == null || !member.get("familyId").equals(admin.get("familyId")) || member.get("role").getAsInt() == 1) {
                r.error(403, "无权删除该成员");
                return;
            }
            leave(b, member);
            r.send(200, new JsonObject());
        });
        // Applyer {content, uid, familyId}: one pending application a family; members of a family cannot apply.
        b.route("POST", "/family/apply", r -> {
            JsonObject req = r.json();
            long uid = req.get("uid").getAsLong();
            String familyId = req.get("familyId").getAsString();
            if (b.find("families", "id", familyId) == null || b.find("users", "uid", "" + uid) == null) {
                r.error(404, "家族不存在");
                return;
            }
            if (membership(b, uid) != null) {
                r.error(409, "已经加入家族");
                return;
            }
            if (application(b, familyId, uid) != null) {
                r.error(409, "已经申请过，请等待审核");
                return;
            }
            JsonObject apply = new JsonObject();
            apply.addProperty("familyId", Long.parseLong(familyId));
            apply.addProperty("uid", uid);
            apply.add("content", req.get("content"));
            b.list("familyApplies").add(apply);
            r.send(200, new JsonObject());
        });
        // The applications to the admin's family, page by page.
        b.route("GET", "/family/{uid}/apply-list", r -> {
            JsonObject admin = admin(b, r);
            if (admin == null) {
                r.error(403, "不是家族管理员");
                return;
            }
            List<JsonObject> applicants = new ArrayList<>();
            for (JsonElement e : b.list("familyApplies")) {
                if (e.getAsJsonObject().get("familyId").equals(admin.get("familyId"))) {
                    applicants.add(person(b, e.getAsJsonObject().get("uid").getAsLong()));
                }
            }
            r.send(200, page(r, applicants));
        });
        // Allow: the applicant becomes a member (role 3) of the admin's family.
        b.route("POST", "/family/{uid}/allow/{applicant}", r -> {
            JsonObject apply = decide(b, r);
            if (apply == null) {
                return;
            }
            long uid = apply.get("uid").getAsLong();
            if (membership(b, uid) != null) {
                r.error(409, "该用户已经加入家族");
                return;
            }
            join(b, b.find("families", "id", apply.get("familyId").getAsString()), b.find("users", "uid", "" + uid), 3);
            r.send(200, new JsonObject());
        });
        // Refuse: the application goes.
        b.route("PUT", "/family/{uid}/refuse/{applicant}", r -> {
            if (decide(b, r) != null) {
                r.send(200, new JsonObject());
            }
        });
    }

    /** The request's {uid} as a membership with role 1 or 2, or null. */
    private static JsonObject admin(Backend b, Req r) {
        JsonObject member = membership(b, Long.parseLong(r.param("uid")));
        return member != null && member.get("role").getAsInt() <= 2 ? member : null;
    }

    /** Takes the {applicant}'s application to the {uid} admin's family out of the list; answers and returns null if there is none. */
    private static JsonObject decide(Backend b, Req r) throws Exception {
        JsonObject admin = admin(b, r);
        JsonObject apply = admin == null ? null : application(b, admin.get("familyId").getAsString(), Long.parseLong(r.param("applicant")));
        if (apply == null) {
            r.error(admin == null ? 403 : 404, admin == null ? "不是家族管理员" : "申请不存在");
            return null;
        }
        b.list("familyApplies").remove(apply);
        return apply;
    }

    private static JsonObject membership(Backend b, long uid) {
        return b.find("familyMembers", "uid", "" + uid);
    }

    private static JsonObject application(Backend b, String familyId, long uid) {
        for (JsonElement e : b.list("familyApplies")) {
            JsonObject apply = e.getAsJsonObject();
            if (apply.get("familyId").getAsString().equals(familyId) && apply.get("uid").getAsLong() == uid) {
                return apply;
            }
        }
        return null;
    }

    private static void join(Backend b, JsonObject family, JsonObject user, int role) {
        JsonObject member = new JsonObject();
        member.add("familyId", family.get("id"));
        member.add("uid", user.get("uid"));
        member.addProperty("role", role);
        b.list("familyMembers").add(member);
        family.addProperty("familyNum", family.get("familyNum").getAsInt() + 1);
        user.add("familyId", family.get("id"));
        user.add("familyName", family.get("familyName"));
    }

    private static void leave(Backend b, JsonObject member) {
        b.list("familyMembers").remove(member);
        JsonObject family = b.find("families", "id", member.get("familyId").getAsString());
        family.addProperty("familyNum", family.get("familyNum").getAsInt() - 1);
        JsonObject user = b.find("users", "uid", member.get("uid").getAsString());
        if (user != null) {
            user.addProperty("familyId", 0);
            user.remove("familyName");
        }
    }

    /** A member or applicant row {uid, nickName, avatar, userType (0: anchor), score, latitude, longitude}. */
    private static JsonObject person(Backend b, long uid) {
        JsonObject user = b.find("users", "uid", "" + uid);
        JsonObject anchor = b.find("anchors", "uid", "" + uid);
        JsonObject row = new JsonObject();
        row.addProperty("uid", uid);
        row.add("nickName", anchor != null ? anchor.get("nickname") : user.get("nickName"));
        row.add("avatar", anchor != null ? anchor.get("photo") : user.get("avatarUrl"));
        row.addProperty("userType", anchor != null ? 0 : 1);
        JsonObject place = anchor != null ? anchor : user;
        if (place != null && place.has("latitude")) {
            row.add("latitude", place.get("latitude"));
            row.add("longitude", place.get("longitude"));
        }
        // An anchor's score: the mean of the users' ratings after private calls (videoScores), 0 without any.
        double sum = 0;
        int count = 0;
        for (JsonElement e : b.list("videoScores")) {
            JsonObject score = e.getAsJsonObject();
            if (score.get("anchorUid").getAsLong() == uid) {
                sum += score.get("face").getAsDouble() + score.get("figure").getAsDouble() + score.get("interaction").getAsDouble();
                count += 3;
            }
        }
        row.addProperty("score", count == 0 ? 0 : sum / count);
        return row;
    }

    /** One page {content, last, totalElements} of rows, from the request's page and size. */
    private static JsonObject page(Req r, List<JsonObject> rows) {
        int page = Integer.parseInt(r.param("page")), size = Integer.parseInt(r.param("size"));
        JsonArray content = new JsonArray();
        for (int i = page * size; i < Math.min(rows.size(), (page + 1) * size); i++) {
            content.add(rows.get(i));
        }
        JsonObject out = new JsonObject();
        out.add("content", content);
        out.addProperty("last", (page + 1) * size >= rows.size());
        out.addProperty("totalElements", rows.size());
        return out;
    }
}
