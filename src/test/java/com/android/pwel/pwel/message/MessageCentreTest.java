/*
 * Exercises the message centre and its comment, like and notice lists against the stub server that
 * ServerTestCase provides. The helpers seed that server's community store the way the server would
 * take a comment or a like, and each seeded event also drops one message into the box of the user
 * it concerns. Each test then signs in, opens an activity through its launch helper, and builds
 * the started intent with next(). Each test checks the rows the list adapter binds, the unread
 * counts left on the server, and what taps start. The home field is shared state: signInAndStart
 * sets it, and the tab-dot test reuses it to pause and resume the same home screen.
 */
package com.android.pwel.pwel.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pwel.pwel.HomeActivity;
import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.ServerTestCase;
import com.android.pwel.pwel.community.activity.CompileActivity;
import com.android.pwel.pwel.model.MessageModel;
import com.android.pwel.pwel.profile.MineMessageActivity;
import com.android.pwel.pwel.search.SearchRecordDao;
import com.android.pwel.pwel.server.CommunityStore;
import com.android.pwel.pwel.server.Store;
import com.android.pwel.pwel.server.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The message centre, comments, likes, notices, system messages and the tab dot. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest extends ServerTestCase {

    /** Community users of stubs/server/data/community.json: 小米妈妈 (signs in), 豆豆, 营养师Lily. */
    private static final String ME = "c0000000000000000000a001";
    private static final String DOUDOU = "c0000000000000000000a002";
    private static final String LILY = "c0000000000000000000a003";
    /** 小米妈妈's post, and Lily's. */
    private static final String MY_FEED = "f0000000000000000000000002";
    private static final String LILY_FEED = "f0000000000000000000000001";

    /**
     * Null until signInAndStart runs; it holds the controller so a test can pause and resume the
     * very HomeActivity it started.
     */
    private ActivityController<HomeActivity> home;

    /** 小米妈妈 signs in and the app starts; it fetches her community token. */
    private HomeActivity signInAndStart() {
        // Signing in alone gives no community token, so the lists would fail; starting
        // HomeActivity and waiting for getIsUmengLogin makes every list request below carry the
        // token.
        signIn("13800000101", "123456");
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> PWApplication.getApplication().getIsUmengLogin());
        return home.get();
    }

    private CommunityStore community() {
        return server.store().community;
    }

    /** As the server takes a comment: the comment, and a message in the box of whom it concerns. */
    private CommunityStore.Comment comment(String from, String feedId, String text, CommunityStore.Comment replyTo) {
        // A top-level comment passes null for both the reply id and the reply creator, and a reply
        // passes the comment it answers.
        CommunityStore.Comment c = community().addComment(feedId, from, text,
                replyTo == null ? null : replyTo.id, replyTo == null ? null : replyTo.creator);
        // Picks the recipient: the post's creator for a top-level comment, and the answered
        // comment's creator for a reply. For example, comment(DOUDOU, LILY_FEED, "不客气", mine)
        // lands in ME's box, not Lily's, because mine.creator is ME.
        String to = replyTo == null ? community().feeds.get(feedId).creator : replyTo.creator;
        server.store().addMessage(to, Store.Message.COMMENT, from, feedId, text);
        return c;
    }

    /** As the server takes a like. */
    private void like(String from, String feedId) {
        CommunityStore.Feed f = community().feeds.get(feedId);
        // Likes are keyed by the liker, so the feed holds at most one like per user, with a random
        // hex value from Store.randomHex(24) as the entry.
        f.likes.put(from, Store.randomHex(24));
        server.store().addMessage(f.creator, Store.Message.LIKE, from, feedId, "");
    }

    private int unread(String kind) {
        // Counts are always read for ME, the signed-in user, never for the other seed users.
        return server.store().unread(ME, kind);
    }

    /** The activity that `from` started, created as the system would. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity hands each started intent out once. If nothing was started it
        // returns null and the next line throws, so a missing start fails the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Building from the very intent that was started keeps its extras, and setup drives the
        // activity through create, start and resume as the system would.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /** Row `i` as the list's adapter binds it. */
    private static View row(ListView list, int i) {
        // Passing a null convertView makes the adapter inflate and bind a fresh row, so rows can
        // be read even when the ListView has never been laid out.
        return list.getAdapter().getView(i, null, list);
    }

    private static String title(Activity a) {
        // The action bar title sits in the window decor, outside the content view, so it is looked
        // up from the decor view.
        return text(a.getWindow().getDecorView(), R.id.action_bar_title);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static boolean shown(View v, int id) {
        // INVISIBLE and GONE both count as not shown.
        return v.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void messageCentreShowsUnreadCountsAndOpensEachList() {
        // Seeds one comment and two likes on ME's post; with the seed's follow this gives the
        // expected counts 1, 2 and 1.
        comment(DOUDOU, MY_FEED, "加油", null);
        like(DOUDOU, MY_FEED);
        like(LILY, MY_FEED);   // and 豆豆 follows 小米妈妈 in the seed: one notice
        HomeActivity h = signInAndStart();
        MineMessageActivity.launch(h);
        MineMessageActivity centre = next(h, MineMessageActivity.class);
        assertEquals(centre.getString(R.string.mine_message), title(centre));

        // The notice count is the one awaited; once it is shown, the test reads all three counts
        // from the page.
        waitFor(() -> shown(centre.getWindow().getDecorView(), R.id.notice_num));
        View page = centre.getWindow().getDecorView();
        assertEquals("1", text(page, R.id.comment_num));
        assertEquals("2", text(page, R.id.like_num));
        assertEquals("1", text(page, R.id.notice_num));
        // With an unread count on the comment row, its arrow must stay hidden.
        assertFalse(shown(page, R.id.comment_arrow));

        page.findViewById(R.id.comment_layout).performClick();
        // Each click is checked against its own intent, because the previous check already took
        // the earlier one off the queue.
        assertEquals(CommentMessageActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.like_layout).performClick();
        assertEquals(LikeMessageActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.notice_layout).performClick();
        assertEquals(NoticeMessageActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messageCentreNeedsASignedInUser() {
        // A bare Activity with no sign-in: the centre must finish itself at once and send the user
        // to LoginActivity.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        MineMessageActivity.launch(screen);
        MineMessageActivity centre = next(screen, MineMessageActivity.class);
        assertTrue(centre.isFinishing());
        assertEquals("com.android.pwel.pwel.profile.LoginActivity",
                shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void systemMessagesShowWhatTheTableHoldsAndAreMarkedRead() {
        Context app = PWApplication.getApplication();
        // System messages are read from the app's local database through SearchRecordDao, not from
        // the stub server, so the row is written there before anything opens.
        SearchRecordDao dao = new SearchRecordDao(app);
        dao.open();
        MessageModel m = new MessageModel();
        m.setId(7);
        m.setTitle("产检提醒");
        m.setContent("本周记得做唐筛");
        m.setTime("2026-12-17");
        dao.insertMessage(m);
        dao.close();
        // commit writes synchronously, so the stored 1 under "user_count" is in place before
        // sign-in and before the centre reads it.
        app.getSharedPreferences("pwel", Context.MODE_PRIVATE).edit().putInt("user_count", 1).commit();
        signIn();

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        MineMessageActivity.launch(screen);
        MineMessageActivity centre = next(screen, MineMessageActivity.class);
        // The system-message tab is the view with id community_nearby_layout; clicking it must
        // select it and deselect the community_week_layout tab.
        View systemTab = centre.findViewById(R.id.community_nearby_layout);
        systemTab.performClick();
        // The list exists only after the tab switch, so the test waits for the view to appear
        // rather than for rows.
        waitFor(() -> list(centre, R.id.listview) != null);
        assertTrue(systemTab.isSelected());
        assertFalse(centre.findViewById(R.id.community_week_layout).isSelected());
        ListView messages = list(centre, R.id.listview);
        assertEquals(1, messages.getAdapter().getCount());
        View row = row(messages, 0);
        assertEquals("产检提醒", text(row, R.id.title));
        assertEquals("本周记得做唐筛", text(row, R.id.content));
        // Showing the system list leaves the application's user message value at 1.
        assertEquals(1, PWApplication.getApplication().getUserMsg());
    }

    @Test
    public void receivedCommentsListRepliesAndCommentsOnMyPostsAndReplyOpensTheComposer() {
        // ME's own comment on Lily's post puts no message in any box; only 豆豆's reply to it below
        // reaches ME.
        CommunityStore.Comment mine = community().addComment(LILY_FEED, ME, "谢谢分享", null, null);
        CommunityStore.Comment reply = comment(DOUDOU, LILY_FEED, "不客气", mine);
        // A comment on ME's own post that ME wrote: it must show among sent comments but not among
        // received ones.
        community().addComment(MY_FEED, ME, "自己的话", null, null);   // sent, not received
        HomeActivity h = signInAndStart();
        CommentMessageActivity.launch(h);
        CommentMessageActivity comments = next(h, CommentMessageActivity.class);
        ListView list = list(comments, R.id.list_view);
        // Received list: 豆豆's reply plus the seed's "好呀" on ME's post, that is two rows and the
        // footer.
        waitFor(() -> list.getAdapter().getCount() == 3);   // 2 rows and the footer

        View first = row(list, 0);   // newest first: 豆豆's reply to my comment on Lily's post
        assertEquals("豆豆", text(first, R.id.people_name));
        assertEquals("不客气", text(first, R.id.content));
        assertEquals("小米妈妈", text(first, R.id.bottom_name));
        assertEquals("谢谢分享", text(first, R.id.bottom_content));
        View second = row(list, 1);  // the seed's comment on my post
        assertEquals("好呀", text(second, R.id.content));
        assertEquals(community().feeds.get(MY_FEED).content, text(second, R.id.bottom_content));
        // Opening the received list marks every comment message as read on the server.
        assertEquals(0, unread(Store.Message.COMMENT));

        first.findViewById(R.id.reply_tv).performClick();
        // Reply starts the composer for a result, with type 2 and the feed, the comment and the
        // user being answered as extras.
        ShadowActivity.IntentForResult started = shadowOf(comments).getNextStartedActivityForResult();
        Intent compose = started.intent;
        assertEquals(CompileActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals(2, compose.getIntExtra("publish__type_key", 0));
        assertEquals(LILY_FEED, compose.getStringExtra("pulish_feed_id_key"));
        assertEquals(reply.id, compose.getStringExtra("pulish_reply_id_key"));
        assertEquals(DOUDOU, compose.getStringExtra("pulish_reply_uid_key"));
        CompileActivity composer = Robolectric.buildActivity(CompileActivity.class, compose).setup().get();
        ((EditText) composer.findViewById(R.id.compile_content)).setText("谢谢你");
        composer.findViewById(R.id.send_tv).performClick();
        waitFor(composer::isFinishing);
        CommunityStore.Comment answer = null;
        for (CommunityStore.Comment c : community().comments.values()) answer = c;   // the newest
        // The stored answer must be ME's, point at 豆豆's comment, and put one unread comment
        // message in 豆豆's box.
        assertEquals("谢谢你", answer.content);
        assertEquals(ME, answer.creator);
        assertEquals(reply.id, answer.replyId);
        assertEquals(1, server.store().unread(DOUDOU, Store.Message.COMMENT));
        // Robolectric does not route the composer's result back by itself, so the test delivers
        // it; the "回复成功" toast only shows once the result arrives.
        shadowOf(comments).receiveResult(compose, shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());

        // The sent tab replaces the ListView, so the wait needs a new view with three rows and the
        // footer. Newest first these are 谢谢你, 自己的话 and 谢谢分享. A comment with no reply target shows
        // the post's text beneath it.
        comments.findViewById(R.id.send_layout).performClick();
        waitFor(() -> {
            ListView now = list(comments, R.id.list_view);
            return now != list && now.getAdapter().getCount() == 4;
        });
        ListView sent = list(comments, R.id.list_view);
        assertEquals("谢谢你", text(row(sent, 0), R.id.content));
        assertEquals("豆豆", text(row(sent, 0), R.id.bottom_name));
        assertEquals("不客气", text(row(sent, 0), R.id.bottom_content));
        assertEquals("自己的话", text(row(sent, 1), R.id.content));
        View sentRow = row(sent, 2);
        assertEquals("谢谢分享", text(sentRow, R.id.content));
        assertEquals(community().feeds.get(LILY_FEED).content, text(sentRow, R.id.bottom_content));
    }

    @Test
    public void commentsPageByTenAndTheFooterLoadsTheNextPage() {
        // Eleven new comments plus the seed's "好呀" make twelve, so page 1 holds 第11条 to 第2条 (10
        // rows) and the footer.
        for (int i = 1; i <= 11; i++) {
            comment(DOUDOU, MY_FEED, "第" + i + "条", null);
        }
        HomeActivity h = signInAndStart();
        CommentMessageActivity.launch(h);
        CommentMessageActivity comments = next(h, CommentMessageActivity.class);
        ListView list = list(comments, R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == 11);
        assertEquals("第11条", text(row(list, 0), R.id.content));

        // Page 2 brings the last two, 第1条 and "好呀", so the count goes from 11 to 13 (12 rows plus
        // the footer) and the footer moves to index 12.
        row(list, 10).performClick();   // the footer
        waitFor(() -> list.getAdapter().getCount() == 13);
        assertEquals("好呀", text(row(list, 11), R.id.content));
        View footer = row(list, 12);
        assertEquals(comments.getString(R.string.load_more), text(footer, R.id.load_more));
        footer.performClick();          // page 3 is empty
        // An empty page keeps the rows and turns the footer's text into no_data instead of adding
        // anything.
        waitFor(() -> text(footer, R.id.load_more).equals(comments.getString(R.string.no_data)));
        assertEquals(13, list.getAdapter().getCount());
    }

    @Test
    public void likesReceivedListNewestFirstAndAreMarkedRead() {
        like(DOUDOU, MY_FEED);
        like(LILY, MY_FEED);
        // This like goes into Lily's box, so only the first two show: two rows and the footer.
        like(DOUDOU, LILY_FEED);   // not 小米妈妈's post
        HomeActivity h = signInAndStart();
        LikeMessageActivity.launch(h);
        LikeMessageActivity likes = next(h, LikeMessageActivity.class);
        assertEquals("赞", title(likes));
        ListView list = list(likes, R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == 3);
        View first = row(list, 0);
        assertEquals("营养师Lily", text(first, R.id.people_name));
        // A like row shows a fixed text, with ME's name and the liked post's text beneath it.
        assertEquals("赞了你的帖子", text(first, R.id.content));
        assertEquals("小米妈妈", text(first, R.id.bottom_name));
        assertEquals(community().feeds.get(MY_FEED).content, text(first, R.id.bottom_content));
        assertEquals("豆豆", text(row(list, 1), R.id.people_name));
        // Opening the like list marks every like message as read.
        assertEquals(0, unread(Store.Message.LIKE));
    }

    @Test
    public void anEmptyListShowsAgainWhenARefreshBringsRows() {
        HomeActivity h = signInAndStart();
        LikeMessageActivity.launch(h);
        LikeMessageActivity likes = next(h, LikeMessageActivity.class);
        ListView list = list(likes, R.id.list_view);
        // With no likes at all, the list view is hidden (GONE) rather than left empty.
        waitFor(() -> list.getVisibility() == View.GONE);

        like(LILY, MY_FEED);
        likes.onRefresh();
        // One like row plus the footer; the refresh must also make the hidden list visible again.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void aFooterTapAfterAFailedLoadMoreAsksForTheSamePageAgain() {
        for (int i = 1; i <= 10; i++) {
            // Ten notices plus the seed's follow and ten comments plus the seed's "好呀" give eleven
            // of each, so both first pages hold ten rows and the footer.
            server.store().addMessage(ME, Store.Message.NOTICE, LILY, null, "通知" + i);   // and the seed's: 11
            comment(DOUDOU, MY_FEED, "第" + i + "条", null);                                // and the seed's: 11
        }
        HomeActivity h = signInAndStart();
        NoticeMessageActivity.launch(h);
        NoticeMessageActivity notices = next(h, NoticeMessageActivity.class);
        CommentMessageActivity.launch(h);
        CommentMessageActivity comments = next(h, CommentMessageActivity.class);
        ListView noticeList = list(notices, R.id.list_view);
        ListView commentList = list(comments, R.id.list_view);
        waitFor(() -> noticeList.getAdapter().getCount() == 11 && commentList.getAdapter().getCount() == 11);

        offline();
        for (ListView list : new ListView[]{noticeList, commentList}) {
            // Each list's toast is awaited on its own, so the recorded toast is cleared before
            // each footer tap.
            ShadowToast.reset();
            row(list, 10).performClick();   // the footer
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals(notices.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        }
        online();
        // Back online, the same footer tap must ask for page 2 again: each list gains its eleventh
        // row (the seed's item) at index 10, and the count becomes 12.
        row(noticeList, 10).performClick();
        row(commentList, 10).performClick();
        waitFor(() -> noticeList.getAdapter().getCount() == 12 && commentList.getAdapter().getCount() == 12);
        assertEquals("豆豆", text(row(noticeList, 10), R.id.name));
        assertEquals("好呀", text(row(commentList, 10), R.id.content));
    }

    @Test
    public void aCommentNotShownLeavesNoOtherCommentInItsRecycledRow() {
        CommunityStore.Comment hidden = comment(DOUDOU, MY_FEED, "已删除", null);
        // Lists every comment with its post attached, marking the hidden one with status 2 and the
        // rest with 0. That gives the seed's "好呀" and the hidden comment: two rows and the footer.
        server.override("/0/my/comments", r -> {
            List<Object> out = new ArrayList<>();
            for (CommunityStore.Comment c : community().comments.values()) {
                Map<String, Object> json = community().commentJson(c, ME);
                json.put("status", c == hidden ? 2 : 0);
                json.put("feed", community().feedJson(community().feeds.get(c.feedId), ME));
                out.add(json);
            }
            return StubServer.obj("results", out);
        });
        HomeActivity h = signInAndStart();
        CommentMessageActivity.launch(h);
        CommentMessageActivity comments = next(h, CommentMessageActivity.class);
        ListView list = list(comments, R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == 3);

        View shownRow = row(list, 0);
        assertEquals("好呀", text(shownRow, R.id.content));
        // Passing row 0's view as convertView makes the adapter rebind that same view for row 1,
        // which has status 2 and must be hidden.
        View recycled = list.getAdapter().getView(1, shownRow, list);   // scrolled: row 0's view now holds row 1
        assertEquals(shownRow, recycled);
        assertEquals(View.GONE, recycled.getVisibility());
        // Binding row 0 into the hidden view must make it visible again with its own text, not
        // leave it GONE.
        View back = list.getAdapter().getView(0, recycled, list);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals("好呀", text(back, R.id.content));
    }

    @Test
    public void noticesListFollowsAndAreMarkedRead() {
        // Lily follows ME, which with the seed's follow from 豆豆 gives two notices, Lily's newest.
        community().follow(LILY, ME);
        HomeActivity h = signInAndStart();
        NoticeMessageActivity.launch(h);
        NoticeMessageActivity notices = next(h, NoticeMessageActivity.class);
        assertEquals("通知", title(notices));
        ListView list = list(notices, R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == 3);
        View first = row(list, 0);
        assertEquals("营养师Lily", text(first, R.id.name));
        assertEquals("关注了你", text(first, R.id.content));
        assertEquals("豆豆", text(row(list, 1), R.id.name));
        assertEquals(0, unread(Store.Message.NOTICE));
    }

    @Test
    public void listsNeedTheUsersCommunityToken() {
        // Without starting HomeActivity no community token is fetched, so the notice request fails
        // and shows network_error.
        signIn("13800000101", "123456");   // no community token fetched yet
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        NoticeMessageActivity.launch(screen);
        NoticeMessageActivity notices = next(screen, NoticeMessageActivity.class);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(notices.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabDotShowsWhileMessagesAreUnreadAndClearsOnceRead() {
        comment(DOUDOU, MY_FEED, "加油", null);   // and the seed's follow: a notice
        HomeActivity h = signInAndStart();
        // The dot is the view with id add inside the fourth tab of the home tab widget.
        View myTabDot = ((android.widget.TabHost) h.findViewById(android.R.id.tabhost)).getTabWidget()
                .getChildAt(3).findViewById(R.id.add);
        // The dot is checked on resume, so each check pauses and resumes the home screen.
        home.pause().resume();
        waitFor(() -> myTabDot.getVisibility() == View.VISIBLE);
        assertTrue(PWApplication.getApplication().hasMessage());

        CommentMessageActivity.launch(h);
        next(h, CommentMessageActivity.class);
        waitFor(() -> unread(Store.Message.COMMENT) == 0);
        home.pause().resume();
        // Reading the comments leaves the seed's notice unread, so the dot must stay visible.
        waitFor(() -> server.store().unread(ME, Store.Message.NOTICE) == 1);
        assertEquals(View.VISIBLE, myTabDot.getVisibility());

        NoticeMessageActivity.launch(h);
        next(h, NoticeMessageActivity.class);
        waitFor(() -> unread(Store.Message.NOTICE) == 0);
        home.pause().resume();
        // Only once the notice is read too does the dot go away and hasMessage turn false.
        waitFor(() -> myTabDot.getVisibility() == View.GONE);
        assertFalse(PWApplication.getApplication().hasMessage());
    }
}
