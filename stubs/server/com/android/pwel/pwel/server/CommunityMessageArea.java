// Part of the stand-in server for the app's own backend (the *.example hosts) and the
// community REST API (rest.wsq.umeng.com/0/...): the community message box and its lists.
package com.android.pwel.pwel.server;

import com.android.pwel.pwel.server.CommunityStore.Comment;
import com.android.pwel.pwel.server.CommunityStore.Feed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.android.pwel.pwel.server.StubServer.obj;

/**
 * GET /0/user/message_box: unread likes, comments and notices of the token's user (the
 * Store.messages box; a follow puts a notice into the followed user's box).
 * GET /0/my/comments (type=received|sent), /0/like/user/feed/likes/received, /0/user/notices:
 * {"results":[...]}, page/count, newest first. Comments and likes come from the community
 * store; listing received comments, likes or notices marks that kind of message read.
 */
final class CommunityMessageArea implements Area {
    @Override
    public void register(StubServer s) {
        s.route("GET", "/0/user/message_box", r -> {
            Store.User u = r.communityUser();
            if (u == null) return userNeeded(r);
            Store st = r.store();
            return obj(
                    "like", st.unread(u.communityUid, Store.Message.LIKE),
                    "comment", st.unread(u.communityUid, Store.Message.COMMENT),
                    "notice", st.unread(u.communityUid, Store.Message.NOTICE));
        });
        s.route("GET", "/0/my/comments", r -> {
            Store.User u = r.communityUser();
            if (u == null) return userNeeded(r);
            String me = u.communityUid;
            boolean sent = "sent".equals(r.param("type"));
            CommunityStore c = r.store().community;
            List<Comment> list = new ArrayList<>();
            for (Comment m : c.comments.values()) {
                Feed f = c.feeds.get(m.feedId);
                if (f == null || f.status != 0) continue;
                if (sent ? m.creator.equals(me)
                        : !m.creator.equals(me) && (f.creator.equals(me) || me.equals(m.replyUid))) list.add(m);
            }
            Collections.reverse(list);
            if (!sent) markRead(r.store(), me, Store.Message.COMMENT);
            List<Object> out = new ArrayList<>();
            for (Comment m : page(r, list)) {
                Map<String, Object> json = c.commentJson(m, me);
                Comment replied = m.replyId == null ? null : c.comments.get(m.replyId);
                json.put("status", 0);
                json.put("feed", c.feedJson(c.feeds.get(m.feedId), me));
                json.put("reply_comment", replied == null ? null : obj("id", replied.id, "content", replied.content));
                out.add(json);
            }
            return obj("results", out);
        });
        s.route("GET", "/0/like/user/feed/likes/received", r -> {
            Store.User u = r.communityUser();
            if (u == null) return userNeeded(r);
            String me = u.communityUid;
            Store st = r.store();
            List<Object[]> likes = new ArrayList<>();   // {time, liker, like id, feed}
            for (Feed f : st.community.visibleFeeds()) {
                if (!f.creator.equals(me)) continue;
                List<String> likers = new ArrayList<>(f.likes.keySet());
                Collections.reverse(likers);   // newest first, also among likes of one second
                for (String liker : likers) {
                    if (!liker.equals(me)) likes.add(new Object[]{likeTime(st, me, liker, f), liker, f.likes.get(liker), f});
                }
            }
            likes.sort((a, b) -> Long.compare((Long) b[0], (Long) a[0]));
            markRead(st, me, Store.Message.LIKE);
            List<Object> out = new ArrayList<>();
            for (Object[] l : page(r, likes)) {
                out.add(obj("id", l[2], "creator", st.community.userJson((String) l[1], me),
                        "readable_create_time", CommunityStore.readableTime((Long) l[0]),
                        "feed", st.community.feedJson((Feed) l[3], me)));
            }
            return obj("results", out);
        });
        s.route("GET", "/0/user/notices", r -> {
            Store.User u = r.communityUser();
            if (u == null) return userNeeded(r);
            String me = u.communityUid;
            Store st = r.store();
            List<Store.Message> notices = st.messages(me, Store.Message.NOTICE);
            markRead(st, me, Store.Message.NOTICE);
            List<Object> out = new ArrayList<>();
            for (Store.Message m : page(r, notices)) {
                out.add(obj("id", m.id, "content", m.content, "creator", st.community.userJson(m.fromUid, me),
                        "readable_create_time", CommunityStore.readableTime(m.time)));
            }
            return obj("results", out);
        });
    }

    /** When the liker liked the post: its like message in the creator's box, else the post's time. */
    private static long likeTime(Store st, String me, String liker, Feed f) {
        for (Store.Message m : st.messages(me, Store.Message.LIKE)) {
            if (liker.equals(m.fromUid) && f.id.equals(m.feedId)) return m.time;
        }
        return f.time;
    }

    private static void markRead(Store st, String uid, String kind) {
        for (Store.Message m : st.messages(uid, kind)) m.read = true;
    }

    private static <T> List<T> page(Req r, List<T> all) {
        return CommunityStore.page(all, r.intParam("page", 1), r.intParam("count", 10));
    }

    private static Object userNeeded(Req r) {
        return r.store().isAppToken(r.param("access_token"))
                ? r.communityError(401, 20002, "this call needs a user's access_token")
                : r.communityError(401, 20001, "invalid access_token");
    }
}
