/*
 * Exercises the post details screen, opened for a result from a bare Activity with a ResultsBean
 * built from the server's own JSON for the given viewer. Tests act through its buttons, popups and
 * comment list, wait for the asynchronous server round trips, and then check both the screen's
 * text and the CommunityStore state. Comments and replies go through the compose screen: write()
 * builds it with next(), sends, and delivers its result back to the details screen, which then
 * reloads its comments. A back press hands an updated bean and the row position back to the
 * launching activity.
 */
package com.android.pwel.pwel.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.model.ResultsBean;
import com.android.pwel.pwel.server.CommunityStore;
import com.android.pwel.pwel.server.Store;
import com.android.pwel.pwel.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailsCommunityActivityTest extends CommunityTestCase {

    /**
     * The launching activity; open() makes a new one on each call and keeps it here.
     */
    private Activity list;

    /** The details screen as a community list row opens it (for a result, with the row's bean). */
    private DetailsCommunityActivity open(String feedId, String viewer) {
        list = Robolectric.buildActivity(Activity.class).setup().get();
        // Position 4 is just a row index; the first test checks that the same 4 comes back with
        // the result.
        Intent intent = new Intent(list, DetailsCommunityActivity.class)
                .putExtra(DetailsCommunityActivity.FEED_RESULT_BEAN, bean(feedId, viewer))
                .putExtra(DetailsCommunityActivity.FEED_POSITION, 4);
        // Started for a result with FEED_RESULT so the details screen has a caller to return its
        // bean to.
        list.startActivityForResult(intent, DetailsCommunityActivity.FEED_RESULT);
        return next(list, DetailsCommunityActivity.class);
    }

    private static ListView comments(Activity details) {
        return (ListView) details.findViewById(R.id.critic_listview);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Writes a comment or reply in the compose screen the details screen opened, and returns. */
    private void write(DetailsCommunityActivity details, String content) {
        CompileActivity compose = next(details, CompileActivity.class);
        ((EditText) compose.findViewById(R.id.compile_content)).setText(content);
        compose.findViewById(R.id.send_tv).performClick();
        waitFor(compose::isFinishing);
        // Without delivering the finished compose screen's result, the details screen never learns
        // of the new comment.
        deliver(compose, details);
    }

    @Test
    public void likesCollectsLikesACommentAndHandsTheCountsBack() {
        signInAs("13800000102");
        DetailsCommunityActivity details = open(MOM_FEED, DOUDOU);
        waitFor(() -> comments(details).getAdapter().getCount() == 2);   // one comment and the footer
        // The seeded MOM_FEED has one comment.
        assertEquals("评论 1", text(details, R.id.community_comment));

        details.findViewById(R.id.detail_like).performClick();
        // The like button toggles: the first tap gives "赞 1", and the second tap further down
        // gives "赞 0".
        waitFor(() -> text(details, R.id.community_like).equals("赞 1"));
        details.findViewById(R.id.detail_collect).performClick();
        // A successful collect is seen through its toast.
        waitFor(() -> details.getString(R.string.collect_name_true).equals(ShadowToast.getTextOfLatestToast()));
        CommunityStore.Feed feed = community().feeds.get(MOM_FEED);
        assertTrue(feed.likes.containsKey(DOUDOU));
        assertTrue(community().collected(DOUDOU, MOM_FEED));

        // The row is built straight from the adapter; its like button acts on the comment bound at
        // position 0.
        View row = comments(details).getAdapter().getView(0, null, comments(details));
        TextView like = (TextView) row.findViewById(R.id.like_tv);
        like.performClick();
        // A liked comment shows the count "1"; once unliked the text is empty rather than "0".
        waitFor(() -> like.getText().toString().equals("1"));
        CommunityStore.Comment comment = community().commentsOf(MOM_FEED).get(0);
        assertTrue(comment.likes.containsKey(DOUDOU));
        like.performClick();
        waitFor(() -> like.getText().toString().isEmpty());
        assertTrue(comment.likes.isEmpty());

        details.findViewById(R.id.detail_like).performClick();
        waitFor(() -> text(details, R.id.community_like).equals("赞 0"));
        assertTrue(feed.likes.isEmpty());

        // The menu shares through Android's chooser.
        details.findViewById(R.id.detail_more).performClick();
        latestPopup().getContentView().findViewById(R.id.share_tv).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the post's link, built from its id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://wsq.example/feed/" + MOM_FEED));

        // The result bean reflects the net effect: collected, the like taken back to 0, and still
        // one comment.
        details.onBackPressed();
        Intent back = shadowOf(details).getResultIntent();
        ResultsBean bean = back.getParcelableExtra(DetailsCommunityActivity.FEED_RESULT_BEAN);
        assertEquals(4, back.getIntExtra(DetailsCommunityActivity.FEED_POSITION, -1));
        assertTrue(bean.has_collected);
        assertEquals(0, bean.stats.liked);
        assertEquals(1, bean.stats.comments);
    }

    @Test
    public void commentsAndRepliesShowOnTheDetailsScreen() {
        signInAs("13800000101");
        DetailsCommunityActivity details = open(LILY_FEED, MOM);
        // LILY_FEED has no comments, so the empty view shows and the list is hidden.
        waitFor(() -> details.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, comments(details).getVisibility());

        details.findViewById(R.id.detail_comment).performClick();
        write(details, "收藏了，谢谢");
        waitFor(() -> comments(details).getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, comments(details).getVisibility());
        assertEquals("评论 1", text(details, R.id.community_comment));

        // Tapping a comment offers a reply.
        comments(details).performItemClick(null, 0, 0);
        // first_tv is the popup's reply option for the tapped comment.
        latestPopup().getContentView().findViewById(R.id.first_tv).performClick();
        write(details, "不客气");
        waitFor(() -> comments(details).getAdapter().getCount() == 3);
        // Index 0 is the newest comment, the reply; its replyUid is MOM because MOM is answering
        // her own comment.
        CommunityStore.Comment reply = community().commentsOf(LILY_FEED).get(0);
        assertEquals(MOM, reply.replyUid);
        View row = comments(details).getAdapter().getView(0, null, comments(details));
        assertEquals("回复@小米妈妈：不客气", ((TextView) row.findViewById(R.id.content)).getText().toString());
        // The post's author LILY has two unread comment messages, one for the comment and one for
        // the reply.
        assertEquals(2, server.store().unread(LILY, Store.Message.COMMENT));
    }

    @Test
    public void aCommentThatFailsCanBeSentAgain() {
        signInAs("13800000102");
        DetailsCommunityActivity details = open(MOM_FEED, DOUDOU);
        details.findViewById(R.id.detail_comment).performClick();
        CompileActivity compose = next(details, CompileActivity.class);
        ((EditText) compose.findViewById(R.id.compile_content)).setText("好的");
        CommunityStore.Feed feed = community().feeds.get(MOM_FEED);
        // A deleted feed makes the send fail with the network error toast; the progress dialog
        // must be closed and send enabled again.
        feed.status = CommunityStore.STATUS_DELETED;
        compose.findViewById(R.id.send_tv).performClick();
        waitFor(() -> compose.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!ShadowProgressDialog.getLatestDialog().isShowing());
        assertTrue(compose.findViewById(R.id.send_tv).isEnabled());
        // A comment the server turns down keeps the screen and its text too.
        server.override("/0/comment/pub", r -> StubServer.fail(1, "rejected"));
        compose.findViewById(R.id.send_tv).performClick();
        waitFor(() -> compose.getString(R.string.critic_false).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!compose.isFinishing() && compose.findViewById(R.id.send_tv).isEnabled());
        assertEquals("好的", ((TextView) compose.findViewById(R.id.compile_content)).getText().toString());
        // A null override removes it, so the server accepts comments again.
        server.override("/0/comment/pub", null);

        // Restoring status 0 lets the third send go through with the same text.
        feed.status = 0;
        compose.findViewById(R.id.send_tv).performClick();
        waitFor(compose::isFinishing);
        assertEquals("好的", community().commentsOf(MOM_FEED).get(0).content);
    }

    @Test
    public void commentsComeTenAPageUntilNoneAreLeft() {
        signInAs("13800000102");
        // 24 added comments plus the seeded one make 25; the first page shows 10 plus the footer
        // row, 11 in all.
        for (int i = 1; i <= 24; i++) community().addComment(MOM_FEED, LILY, "第" + i + "条", null, null);
        DetailsCommunityActivity details = open(MOM_FEED, DOUDOU);
        ListView list = comments(details);
        waitFor(() -> list.getAdapter().getCount() == 11);
        assertEquals("评论 25", text(details, R.id.community_comment));
        TextView footer = (TextView) details.findViewById(R.id.load_more);
        // A page that fails to load is asked for again by the next tap.
        Store.User reader = server.store().userByCommunityUid(DOUDOU);
        String token = reader.communityToken;
        // The token is swapped out to make the next page request fail, then restored so the next
        // tap asks for the same page again.
        reader.communityToken = "expired";
        ((View) footer.getParent()).performClick();
        waitFor(() -> details.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        reader.communityToken = token;
        // Two more taps load 20 and then all 25 comments, each count plus the footer row.
        for (int shown : new int[]{20, 25}) {
            ((View) footer.getParent()).performClick();
            waitFor(() -> list.getAdapter().getCount() == shown + 1);
        }
        // Newest first: "第24条" tops the list and the seeded comment "好呀" ends it at index 24.
        assertEquals("第24条", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.content)).getText().toString());
        assertEquals("好呀", ((TextView) list.getAdapter().getView(24, null, list).findViewById(R.id.content)).getText().toString());
        // The footer still offers more after a full 25; only the next tap, which finds nothing,
        // switches it to no_data with the count left at 26.
        waitFor(() -> footer.getText().toString().equals(details.getString(R.string.load_more)));
        ((View) footer.getParent()).performClick();
        waitFor(() -> footer.getText().toString().equals(details.getString(R.string.no_data)));
        assertEquals(26, list.getAdapter().getCount());
    }

    @Test
    public void theAuthorsNameOpensTheirPage() {
        // With no viewer and no sign-in, a tap on the author's name still opens the author's page
        // with MOM's id.
        DetailsCommunityActivity details = open(MOM_FEED, null);
        details.findViewById(R.id.tv_name).performClick();
        Intent page = shadowOf(details).getNextStartedActivity();
        assertEquals(PeopleInformationActicity.class.getName(), page.getComponent().getClassName());
        assertEquals(MOM, page.getStringExtra(PeopleInformationActicity.PEOPLE_ID_KEY));
    }

    @Test
    public void aTapOnTheFooterWhileCommentsLoadAsksForNoOtherPage() {
        signInAs("13800000102");
        for (int i = 1; i <= 24; i++) community().addComment(MOM_FEED, LILY, "第" + i + "条", null, null);
        DetailsCommunityActivity details = open(MOM_FEED, DOUDOU);
        ListView list = comments(details);
        waitFor(() -> list.getAdapter().getCount() == 11);
        TextView footer = (TextView) details.findViewById(R.id.load_more);
        // Writing a comment makes the list reload its first page.
        details.findViewById(R.id.detail_comment).performClick();
        write(details, "新评论");
        // The list reloads its first page; a tap meanwhile must not add a page to the old rows.
        ((View) footer.getParent()).performClick();
        waitFor(() -> footer.getText().toString().equals(details.getString(R.string.load_more)));
        // Still a first page of 10 plus the footer, with the new comment at the top, so the tap
        // added no page.
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("新评论", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.content)).getText().toString());
    }
}
