// Part of the stand-in server for the app's own backend (the *.example hosts) and the
// community REST API (rest.wsq.umeng.com/0/...): writing posts and comments, a post's
// comments, comment likes, a user's page, unfollow, reports and image uploads.
package com.android.pwel.pwel.server;

import com.android.pwel.pwel.server.CommunityStore.Comment;
import com.android.pwel.pwel.server.CommunityStore.Feed;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.android.pwel.pwel.server.StubServer.obj;
import static com.android.pwel.pwel.server.StubServer.ok;

/**
 * POST /0/feed/update (content, location, image_urls, topic_ids, related_uids) -> the post and its seq
 * POST /0/comment/pub (feed_id, content, reply_id, reply_uid)      -> {"status":0,"id":..}
 * GET  /0/feed/comments (feed_id, page, count)                      -> {"total":n,"results":[comment]}
 * POST /0/like/comment, DELETE /0/like/comment (comment_id)         -> {"id":like id,"comment_id":..}
 * GET  /0/user (uid)                                                -> the user as the viewer sees them
 * POST /0/user/unfollow (target_uid)                                -> {"id":..,"has_followed":false}
 * POST /0/spam/user|feed|comment (target_uid|feed_id|comment_id, sp_type) -> {"status":"success"},
 *      or "reported" when that user, post or comment was reported already
 * POST /social action=upload_img (img_content: Base64)              -> {"status":0,"240","640","origin"}
 * GET  /social/img?id=..                                            -> the uploaded bytes (one image
 *      serves every size)
 * Writing needs a user's access_token; reading takes the app's too.
 */
final class CommunityPostArea implements Area {

    /** Uploaded images by id. */
    private final Map<String, byte[]> images = new LinkedHashMap<>();

    @Override
    public void register(StubServer s) {
        s.route("POST", "/0/feed/update", r -> {
            Store.User u = r.communityUser();
            if (u == null) return userNeeded(r);
            CommunityStore c = r.store().community;
            String content = r.param("content", "");
            List<CommunityStore.Image> imgs = new ArrayList<>();
            for (JsonElement e : JsonParser.parseString(r.param("image_urls", "[]")).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                CommunityStore.Image i = new CommunityStore.Image();
                i.value360 = o.get("360").getAsString();
                i.value750 = o.get("750").getAsString();
                i.origin = o.get("origin").getAsString();
                imgs.add(i);
            }
            if (content.trim().isEmpty() && imgs.isEmpty()) return r.communityError(400, 40011, "empty post");
            Feed f = c.addFeed(u.communityUid, content);
            f.location = r.param("location");
            f.images = imgs;
            for (String id : ids(r.param("topic_ids"))) if (c.topics.containsKey(id)) f.topics.add(id);
            for (String uid : ids(r.param("related_uids"))) {
                if (r.store().userByCommunityUid(uid) != null) f.relatedUsers.add(uid);
            }
            Map<String, Object> json = c.feedJson(f, u.communityUid);
            json.put("seq", c.feeds.size());
            return json;
        });
        s.route("POST", "/0/comment/pub", r -> {
            Store.User u = r.communityUser();
            if (u == null) return userNeeded(r);
            CommunityStore c = r.store().community;
            Feed f = c.feeds.get(r.param("feed_id", ""));
            if (f == null || f.status != 0) return r.communityError(404, 40010, "no such feed");
            String content = r.param("content", "");
            if (content.trim().isEmpty()) return r.communityError(400, 40012, "empty comment");
            String replyId = r.param("reply_id");
            Comment replied = replyId == null ? null : c.comments.get(replyId);
            if (replyId != null && (replied == null || !replied.feedId.equals(f.id))) {
                return r.communityError(404, 40006, "no such comment");
            }
            Comment m = c.addComment(f.id, u.communityUid, content, replyId, replied == null ? null : replied.creator);
            if (!f.creator.equals(u.communityUid)) {
                r.store().addMessage(f.creator, Store.Message.COMMENT, u.communityUid, f.id, content);
            }
            if (m.replyUid != null && !m.replyUid.equals(u.communityUid) && !m.replyUid.equals(f.creator)) {
                r.store().addMessage(m.replyUid, Store.Message.COMMENT, u.communityUid, f.id, content);
            }
            return ok("id", m.id);
        });
        s.route("GET", "/0/feed/comments", r -> {
            if (!r.communityTokenValid()) return badToken(r);
            CommunityStore c = r.store().community;
            Store.User u = r.communityUser();
            List<Comment> all = c.commentsOf(r.param("feed_id", ""));
            List<Object> out = new ArrayList<>();
            for (Comment m : CommunityStore.page(all, r.intParam("page", 1), r.intParam("count", 10))) {
                out.add(c.commentJson(m, u == null ? null : u.communityUid));
            }
            return obj("total", all.size(), "results", out);
        });
        s.route("POST", "/0/like/comment", r -> withComment(r, (u, m) -> {
            if (m.likes.containsKey(u.communityUid)) return r.communityError(400, 40013, "already liked");
            String likeId = Store.randomHex(24);
            m.likes.put(u.communityUid, likeId);
            return obj("id", likeId, "comment_id", m.id);
        }));
        s.route("DELETE", "/0/like/comment", r -> withComment(r, (u, m) -> {
            String likeId = m.likes.remove(u.communityUid);
            if (likeId == null) return r.communityError(400, 40014, "not liked");
            return obj("id", likeId, "comment_id", m.id);
        }));
        s.route("GET", "/0/user", r -> {
            if (!r.communityTokenValid()) return badToken(r);
            String uid = r.param("uid", "");
            if (r.store().userByCommunityUid(uid) == null) return r.communityError(404, 40008, "no such user");
            Store.User u = r.communityUser();
            return r.store().community.userJson(uid, u == null ? null : u.communityUid);
        });
        s.route("POST", "/0/user/unfollow", r -> {
            Store.User u = r.communityUser();
            if (u == null) return userNeeded(r);
            String target = r.param("target_uid", "");
            if (r.store().userByCommunityUid(target) == null) return r.communityError(404, 40008, "no such user");
            r.store().community.unfollow(u.communityUid, target);
            return obj("id", target, "has_followed", false);
        });
        s.route("POST", "/0/spam/user", r -> report(r, "user", "target_uid",
                r.store().userByCommunityUid(r.param("target_uid", "")) != null));
        s.route("POST", "/0/spam/feed", r -> report(r, "feed", "feed_id",
                r.store().community.feeds.containsKey(r.param("feed_id", ""))));
        s.route("POST", "/0/spam/comment", r -> report(r, "comment", "comment_id",
                r.store().community.comments.containsKey(r.param("comment_id", ""))));
        s.action("/social", "upload_img", r -> {
            byte[] bytes = Base64.getMimeDecoder().decode(r.param("img_content", ""));
            if (bytes.length == 0) return StubServer.fail(1, "no image");
            String id = Store.randomHex(24);
            images.put(id, bytes);
            String url = "http://api.example/social/img?id=" + id;
            return ok("240", url, "640", url, "origin", url);
        });
        s.route("GET", "/social/img", r -> {
            byte[] bytes = images.get(r.param("id", ""));
            if (bytes == null) r.status(404);
            return bytes;
        });
    }

    private interface CommentAction {
        Object apply(Store.User u, Comment m);
    }

    /** Runs a user's action on the comment named by comment_id. */
    private static Object withComment(Req r, CommentAction action) {
        Store.User u = r.communityUser();
        if (u == null) return userNeeded(r);
        Comment m = r.store().community.comments.get(r.param("comment_id", ""));
        if (m == null) return r.communityError(404, 40006, "no such comment");
        return action.apply(u, m);
    }

    /** A report of an existing user, post or comment; each is taken once. */
    private static Object report(Req r, String kind, String idParam, boolean exists) {
        Store.User u = r.communityUser();
        if (u == null) return userNeeded(r);
        String target = r.param(idParam, "");
        if (!exists) return r.communityError(404, 40015, "nothing to report");
        List<CommunityStore.Report> reports = r.store().community.reports;
        for (CommunityStore.Report p : reports) {
            if (p.kind.equals(kind) && p.targetId.equals(target)) return obj("status", "reported");
        }
        CommunityStore.Report p = new CommunityStore.Report();
        p.kind = kind;
        p.targetId = target;
        p.reporter = u.communityUid;
        p.reason = r.param("sp_type", "");
        reports.add(p);
        return obj("status", "success");
    }

    /** The non-empty ids of a comma-separated list. */
    private static List<String> ids(String list) {
        List<String> out = new ArrayList<>();
        if (list != null) for (String id : list.split(",")) if (!id.trim().isEmpty()) out.add(id.trim());
        return out;
    }

    private static Object userNeeded(Req r) {
        return r.store().isAppToken(r.param("access_token"))
                ? r.communityError(401, 20002, "this call needs a user's access_token")
                : badToken(r);
    }

    private static Object badToken(Req r) {
        return r.communityError(401, 20001, "invalid access_token");
    }
}
