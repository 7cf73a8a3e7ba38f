// Part of the stand-in server for the app's own backend (the *.example hosts) and the
// community REST API (rest.wsq.umeng.com/0/...): the community's state (posts, comments,
// likes, favourites, topics, follows, reports), shared by every community area.
package com.android.pwel.pwel.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.android.pwel.pwel.server.StubServer.obj;

/**
 * Community users are the {@link Store.User}s (communityUid, nick, avatar). Records are kept
 * in creation order; lists are answered newest first. The *Json methods give each record
 * with the JSON fields the app reads (model.ResultsBean, FeedDetailCriticModel, TopicBean,
 * PeopleFriendModel). Callers hold the Store's lock (the server does for every request).
 */
public final class CommunityStore {

    /** A post ("feed"). status 0 = visible, STATUS_DELETED = deleted by its creator. */
    public static final class Feed {
        public String id;
        public String creator;          // community uid
        public String content;
        public long time;               // epoch seconds
        public int isTop;
        public String location;         // place name, or null
        public List<Image> images = new ArrayList<>();
        public List<String> topics = new ArrayList<>();        // topic ids
        public List<String> relatedUsers = new ArrayList<>();  // community uids (@name)
        public int status;
        /** liker uid -> like id, in the order liked. */
        public final Map<String, String> likes = new LinkedHashMap<>();
    }

    /** One image of a post, in the sizes the app reads. */
    public static final class Image {
        public String value360, value750, origin;
    }

    public static final class Comment {
        public String id;
        public String feedId;
        public String creator;          // community uid
        public String content;
        public String replyId;          // comment replied to, or null
        public String replyUid;         // its creator, or null
        public long time;
        public final Map<String, String> likes = new LinkedHashMap<>();
    }

    public static final class Topic {
        public String id, name, description, icon;
    }

    /** A report: kind "user", "feed" or "comment", the target's id, the reporter and reason. */
    public static final class Report {
        public String kind, targetId, reporter, reason;
    }

    /** The seed file stubs/server/data/community.json. */
    static final class Seed {
        List<Store.User> users = new ArrayList<>();
        List<Topic> topics = new ArrayList<>();
        List<Feed> feeds = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
        /** [follower uid, followed uid] pairs. */
        List<List<String>> follows = new ArrayList<>();
        /** [uid, feed id] pairs. */
        List<List<String>> favourites = new ArrayList<>();
    }

    private final Store store;
    public final Map<String, Feed> feeds = new LinkedHashMap<>();
    public final Map<String, Comment> comments = new LinkedHashMap<>();
    public final Map<String, Topic> topics = new LinkedHashMap<>();
    /** uid -> uids followed, in the order followed. */
    public final Map<String, Set<String>> follows = new LinkedHashMap<>();
    /** uid -> collected feed ids, in the order collected. */
    public final Map<String, Set<String>> favourites = new LinkedHashMap<>();
    public final List<Report> reports = new ArrayList<>();

    CommunityStore(Store store) {
        this.store = store;
    }

    /** Adds the seed data of community.json (users first, so posts can name them). */
    void seed() {
        Seed s = Data.load("community", Seed.class);
        if (s == null) return;
        long now = System.currentTimeMillis() / 1000;
        for (Store.User u : s.users) store.putUser(u);
        for (Topic t : s.topics) topics.put(t.id, t);
        // In the file "time" is seconds before the start; oldest first.
        for (Feed f : s.feeds) {
            f.time = now - f.time;
            feeds.put(f.id, f);
        }
        for (Comment c : s.comments) {
            c.time = now - c.time;
            comments.put(c.id, c);
        }
        for (List<String> p : s.follows) follow(p.get(0), p.get(1));
        for (List<String> p : s.favourites) collect(p.get(0), p.get(1));
    }

    // ---- posts ----

    public Feed addFeed(String creator, String content) {
        Feed f = new Feed();
        f.id = Store.randomHex(24);
        f.creator = creator;
        f.content = content;
        f.time = System.currentTimeMillis() / 1000;
        feeds.put(f.id, f);
        return f;
    }

    /** Visible posts (status 0), newest first. */
    public List<Feed> visibleFeeds() {
        List<Feed> out = new ArrayList<>();
        for (Feed f : feeds.values()) if (f.status == 0) out.add(f);
        Collections.reverse(out);
        return out;
    }

    /** A post its creator deleted: kept with this status, out of every list and favourite. */
    public static final int STATUS_DELETED = 3;

    public void deleteFeed(Feed f) {
        f.status = STATUS_DELETED;
        for (Set<String> s : favourites.values()) s.remove(f.id);
    }

    public int commentCount(String feedId) {
        int n = 0;
        for (Comment c : comments.values()) if (c.feedId.equals(feedId)) n++;
        return n;
    }

    // ---- comments ----

    public Comment addComment(String feedId, String creator, String content, String replyId, String replyUid) {
        Comment c = new Comment();
        c.id = Store.randomHex(24);
        c.feedId = feedId;
        c.creator = creator;
        c.content = content;
        c.replyId = replyId;
        c.replyUid = replyUid;
        c.time = System.currentTimeMillis() / 1000;
        comments.put(c.id, c);
        return c;
    }

    /** A post's comments, newest first. */
    public List<Comment> commentsOf(String feedId) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : comments.values()) if (c.feedId.equals(feedId)) out.add(c);
        Collections.reverse(out);
        return out;
    }

    // ---- favourites and follows ----

    public boolean collected(String uid, String feedId) {
        return uid != null && favourites.getOrDefault(uid, Collections.emptySet()).contains(feedId);
    }

    /** Collects a post; false when it was collected already. */
    public boolean collect(String uid, String feedId) {
        return favourites.computeIfAbsent(uid, k -> new LinkedHashSet<>()).add(feedId);
    }

    public boolean uncollect(String uid, String feedId) {
        Set<String> s = favourites.get(uid);
        return s != null && s.remove(feedId);
    }

    public boolean follows(String uid, String target) {
        return uid != null && follows.getOrDefault(uid, Collections.emptySet()).contains(target);
    }

    /** A new follow puts a notice "关注了你" into the followed user's box. */
    public boolean follow(String uid, String target) {
        boolean added = follows.computeIfAbsent(uid, k -> new LinkedHashSet<>()).add(target);
        if (added) store.addMessage(target, Store.Message.NOTICE, uid, null, "关注了你");
        return added;
    }

    public boolean unfollow(String uid, String target) {
        Set<String> s = follows.get(uid);
        return s != null && s.remove(target);
    }

    /** The users uid follows, newest first. */
    public List<String> followsOf(String uid) {
        List<String> out = new ArrayList<>(follows.getOrDefault(uid, Collections.emptySet()));
        Collections.reverse(out);
        return out;
    }

    /** The users who follow uid, newest first (by follower creation order). */
    public List<String> fansOf(String uid) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : follows.entrySet()) if (e.getValue().contains(uid)) out.add(e.getKey());
        Collections.reverse(out);
        return out;
    }

    // ---- JSON as the app reads it ----

    /** A user as a post's creator / people row: id, name, icon_url, has_followed (for viewer). */
    public Map<String, Object> userJson(String uid, String viewer) {
        Store.User u = store.userByCommunityUid(uid);
        String name = u == null ? uid : u.nick;
        String icon = u == null || u.avatar == null ? "" : u.avatar;
        return obj("id", uid, "name", name,
                "icon_url", obj("240", icon, "640", icon, "origin", icon),
                "has_followed", follows(viewer, uid));
    }

    /** A post as model.ResultsBean reads it, seen by viewer (null = signed out). */
    public Map<String, Object> feedJson(Feed f, String viewer) {
        List<Object> images = new ArrayList<>();
        for (Image i : f.images) images.add(obj("360", i.value360, "750", i.value750, "origin", i.origin));
        List<Object> topicList = new ArrayList<>();
        for (String id : f.topics) {
            Topic t = topics.get(id);
            if (t != null) topicList.add(obj("id", t.id, "name", t.name));
        }
        List<Object> related = new ArrayList<>();
        for (String uid : f.relatedUsers) related.add(userJson(uid, viewer));
        return obj("id", f.id, "content", f.content, "status", f.status,
                "creator", userJson(f.creator, viewer),
                "create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(f.time * 1000),
                "readable_create_time", readableTime(f.time),
                "stats", obj("liked", f.likes.size(), "comments", commentCount(f.id), "forwards", 0),
                "is_top", f.isTop,
                "location", obj("name", f.location == null ? "" : f.location),
                "liked", viewer != null && f.likes.containsKey(viewer),
                "has_collected", collected(viewer, f.id),
                "image_urls", images, "topics", topicList, "related_users", related,
                "share_link", "http://wsq.example/feed/" + f.id);
    }

    /** A comment as FeedDetailCriticModel.ResultsBean reads it. */
    public Map<String, Object> commentJson(Comment c, String viewer) {
        return obj("id", c.id, "feed_id", c.feedId, "content", c.content,
                "creator", userJson(c.creator, viewer),
                "reply_user", c.replyUid == null ? null : userJson(c.replyUid, viewer),
                "readable_create_time", readableTime(c.time),
                "liked", viewer != null && c.likes.containsKey(viewer),
                "stats", obj("liked", c.likes.size()));
    }

    /** A topic as TopicBean.ResultsBean reads it. */
    public Map<String, Object> topicJson(Topic t) {
        String icon = t.icon == null ? "" : t.icon;
        return obj("id", t.id, "name", t.name, "description", t.description,
                "icon_url", obj("origin", icon));
    }

    /** "刚刚", "N分钟前", "N小时前", "N天前", then the date. */
    public static String readableTime(long time) {
        long s = System.currentTimeMillis() / 1000 - time;
        if (s < 60) return "刚刚";
        if (s < 3600) return s / 60 + "分钟前";
        if (s < 86400) return s / 3600 + "小时前";
        if (s < 30 * 86400) return s / 86400 + "天前";
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(time * 1000);
    }

    /** Page `page` (from 1) of `count` items. */
    public static <T> List<T> page(List<T> all, int page, int count) {
        int from = Math.max(0, (page - 1) * count);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + count)));
    }
}
