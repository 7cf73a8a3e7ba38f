// Part of the stand-in server for the app's own backend (the *.example hosts) and the
// community REST API (rest.wsq.umeng.com/0/...): the community tab's calls (feed lists,
// likes, favourites, feed delete, topics, follows and fans, comment delete).
package com.android.pwel.pwel.server;

import com.android.pwel.pwel.server.CommunityStore.Feed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static com.android.pwel.pwel.server.StubServer.obj;

/**
 * GET  /0/feed/community_timeline, /0/feed/hot, /0/feed/home_timeline, /0/feed/favourites,
 *      /0/feed/topic_timeline, /0/feed/user_timeline  ({"results":[feed]}, page/count)
 * GET  /0/topic/community/topics                     ({"results":[topic]})
 * GET  /0/user/follows, /0/user/fans                  ({"total":n,"results":[user]})
 * POST /0/like/feed, DELETE /0/like/feed              (feed_id)
 * POST /0/feed/favourites/create, /0/feed/favourites/destroy (feed_id)
 * DELETE /0/feed/destroy (feed_id), DELETE /0/comment (comment_id)
 * POST /0/user/follow (target_uid)
 * Reading takes a user's or the app's token (the app's reads no home timeline); the rest needs
 * a user's token.
 */
final class CommunityListArea implements Area {

    @Override
    public void register(StubServer s) {
        s.route("GET", "/0/feed/community_timeline", r -> feeds(r, f -> true, null));
        s.route("GET", "/0/feed/hot", r -> {
            // The window is counted in seconds: with the default days=7 the cutoff is now minus
            // 604800, and the long literal keeps days times 86400 from overflowing int for a large
            // days value.
            long since = System.currentTimeMillis() / 1000 - r.intParam("days", 7) * 86400L;
            CommunityStore c = r.store().community;
            // The key negates likes plus comments so the busiest post comes first; a post with 3
            // likes and 2 comments (key -5) sorts ahead of one with 4 likes (key -4). List.sort is
            // stable, so ties keep the visibleFeeds order.
            return feeds(r, f -> f.time >= since, Comparator.comparingInt(
                    (Feed f) -> -(f.likes.size() + c.commentCount(f.id))));
        });
        s.route("GET", "/0/feed/home_timeline", r -> {
            // A signed-out reader (the app's token) follows nobody: an empty list.
            Store.User u = r.communityUser();
            CommunityStore c = r.store().community;
            // The reader's own posts pass, as do posts by any creator they follow; with no
            // community user the filter rejects every post.
            return feeds(r, f -> u != null && (f.creator.equals(u.communityUid) || c.follows(u.communityUid, f.creator)), null);
        });
        s.route("GET", "/0/feed/topic_timeline", r -> {
            String topic = r.param("topic_id", "");
            return feeds(r, f -> f.topics.contains(topic), null);
        });
        s.route("GET", "/0/feed/user_timeline", r -> {
            String uid = r.param("uid", "");
            return feeds(r, f -> f.creator.equals(uid), null);
        });
        s.route("GET", "/0/feed/favourites", r -> {
            Store.User u = r.communityUser();
            if (u == null) return userNeeded(r);
            CommunityStore c = r.store().community;
            List<Feed> list = new ArrayList<>();
            // Only the user's own favourites are listed; reversing the set's iteration order puts
            // the last entry first.
            for (String id : c.favourites.getOrDefault(u.communityUid, Collections.emptySet())) list.add(c.feeds.get(id));
            Collections.reverse(list);
            return feedPage(r, list);
        });
        s.route("GET", "/0/topic/community/topics", r -> {
            // This route never reaches feeds or feedPage, so it checks the token itself; topics
            // are paged in the map's value order, ten to a page by default.
            if (!r.communityTokenValid()) return badToken(r);
            CommunityStore c = r.store().community;
            List<Object> out = new ArrayList<>();
            for (CommunityStore.Topic t : CommunityStore.page(new ArrayList<>(c.topics.values()),
                    r.intParam("page", 1), r.intParam("count", 10))) out.add(c.topicJson(t));
            return obj("results", out);
        });
        // Follows and fans are paged twenty to a page by default, against ten for feeds.
        s.route("GET", "/0/user/follows", r -> people(r, r.store().community.followsOf(r.param("uid", ""))));
        s.route("GET", "/0/user/fans", r -> people(r, r.store().community.fansOf(r.param("uid", ""))));

        s.route("POST", "/0/like/feed", r -> withFeed(r, (u, f) -> {
            // The likes map is keyed by the liker's uid, so each user can like a post only once;
            // the 24-hex-digit id is what the DELETE below hands back.
            if (f.likes.containsKey(u.communityUid)) return r.communityError(400, 40001, "already liked");
            String likeId = Store.randomHex(24);
            f.likes.put(u.communityUid, likeId);
            // Liking one's own post leaves no LIKE message in one's own box.
            if (!f.creator.equals(u.communityUid)) {
                r.store().addMessage(f.creator, Store.Message.LIKE, u.communityUid, f.id, "");
            }
            return obj("id", likeId, "feed_id", f.id);
        }));
        s.route("DELETE", "/0/like/feed", r -> withFeed(r, (u, f) -> {
            // remove gives the id stored when liking, or null if this user never liked the post.
            String likeId = f.likes.remove(u.communityUid);
            if (likeId == null) return r.communityError(400, 40002, "not liked");
            return obj("id", likeId, "feed_id", f.id);
        }));
        s.route("POST", "/0/feed/favourites/create", r -> withFeed(r, (u, f) -> {
            // A false result from collect is reported as already collected; uncollect below is
            // read the same way for not collected.
            if (!r.store().community.collect(u.communityUid, f.id)) return r.communityError(400, 40003, "already collected");
            return r.store().community.feedJson(f, u.communityUid);
        }));
        s.route("POST", "/0/feed/favourites/destroy", r -> withFeed(r, (u, f) -> {
            if (!r.store().community.uncollect(u.communityUid, f.id)) return r.communityError(400, 40004, "not collected");
            return r.store().community.feedJson(f, u.communityUid);
        }));
        s.route("DELETE", "/0/feed/destroy", r -> withFeed(r, (u, f) -> {
            // Only the creator may delete; the deleted post's JSON is still built and returned
            // after deleteFeed.
            if (!f.creator.equals(u.communityUid)) return r.communityError(403, 40005, "not your feed");
            r.store().community.deleteFeed(f);
            return r.store().community.feedJson(f, u.communityUid);
        }));
        s.route("DELETE", "/0/comment", r -> {
            Store.User u = r.communityUser();
            if (u == null) return userNeeded(r);
            // The checks run in order: user (401), then existence (404), then ownership (403).
            CommunityStore.Comment c = r.store().community.comments.get(r.param("comment_id", ""));
            if (c == null) return r.communityError(404, 40006, "no such comment");
            if (!c.creator.equals(u.communityUid)) return r.communityError(403, 40007, "not your comment");
            r.store().community.comments.remove(c.id);
            return obj("id", c.id, "feed_id", c.feedId);
        });
        s.route("POST", "/0/user/follow", r -> {
            Store.User u = r.communityUser();
            if (u == null) return userNeeded(r);
            String target = r.param("target_uid", "");
            // The existence check comes before the self-follow check, so following one's own uid
            // gets past the 404 and fails with 40009.
            if (r.store().userByCommunityUid(target) == null) return r.communityError(404, 40008, "no such user");
            if (target.equals(u.communityUid)) return r.communityError(400, 40009, "cannot follow oneself");
            r.store().community.follow(u.communityUid, target);
            // The response always reports has_followed true, whether or not the target was already
            // followed.
            return obj("id", target, "has_followed", true);
        });
    }

    private interface FeedAction {
        Object apply(Store.User u, Feed f);
    }

    /** Runs a user's action on the visible post named by feed_id. */
    private static Object withFeed(Req r, FeedAction action) {
        Store.User u = r.communityUser();
        if (u == null) return userNeeded(r);
        Feed f = r.store().community.feeds.get(r.param("feed_id", ""));
        // A post whose status is not 0 is answered like a missing one.
        if (f == null || f.status != 0) return r.communityError(404, 40010, "no such feed");
        return action.apply(u, f);
    }

    /** A page of the visible posts that pass the filter, newest first or in the given order. */
    private static Object feeds(Req r, Predicate<Feed> filter, Comparator<Feed> order) {
        // The token is checked before any filtering; feedPage checks it again because the
        // favourites route calls feedPage directly.
        if (!r.communityTokenValid()) return badToken(r);
        List<Feed> list = new ArrayList<>();
        for (Feed f : r.store().community.visibleFeeds()) if (filter.test(f)) list.add(f);
        if (order != null) list.sort(order);
        return feedPage(r, list);
    }

    private static Object feedPage(Req r, List<Feed> list) {
        if (!r.communityTokenValid()) return badToken(r);
        Store.User u = r.communityUser();
        // The app's token has no community user, so feedJson gets a null viewer.
        String viewer = u == null ? null : u.communityUid;
        List<Object> out = new ArrayList<>();
        // page and count default to 1 and 10; with count=10, page 2 is posts 11 to 20 of the
        // filtered list.
        for (Feed f : CommunityStore.page(list, r.intParam("page", 1), r.intParam("count", 10))) {
            out.add(r.store().community.feedJson(f, viewer));
        }
        return obj("results", out);
    }

    /** {"total":n,"results":[user]}: a page of people, has_followed as the viewer sees them. */
    private static Object people(Req r, List<String> uids) {
        if (!r.communityTokenValid()) return badToken(r);
        Store.User u = r.communityUser();
        String viewer = u == null ? null : u.communityUid;
        List<Map<String, Object>> out = new ArrayList<>();
        for (String uid : CommunityStore.page(uids, r.intParam("page", 1), r.intParam("count", 20))) {
            out.add(r.store().community.userJson(uid, viewer));
        }
        // total counts every uid in the list, not just those on the returned page.
        return obj("total", uids.size(), "results", out);
    }

    private static Object userNeeded(Req r) {
        // A valid app token gets 20002, which says the call needs a user, while any other token
        // gets 20001, the same error badToken gives.
        return r.store().isAppToken(r.param("access_token"))
                ? r.communityError(401, 20002, "this call needs a user's access_token")
                : badToken(r);
    }

    private static Object badToken(Req r) {
        return r.communityError(401, 20001, "invalid access_token");
    }
}
