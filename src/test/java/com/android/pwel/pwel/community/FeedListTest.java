/*
 * Checks paging, refresh, failed requests and details results of the recommended timeline on the
 * 圈子 tab, which shows posts ten to a page with a footer row that loads more. Before each test ten
 * posts are added to the three seed posts. Page one then holds the ten new ones, page two the seed
 * posts and page three nothing. Rows, including the footer, are read through the adapter, so the
 * footer is always its last item.
 */
package com.android.pwel.pwel.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.android.pwel.pwel.HomeActivity;
import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.community.activity.DetailsCommunityActivity;
import com.android.pwel.pwel.community.fragment.CommunityTimelineFragment;
import com.android.pwel.pwel.model.ResultsBean;
import com.android.pwel.pwel.photoview.SimpleSampleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;

/** The feed lists of the 圈子 tab (recommended tab; the others share the base class). */
@RunWith(RobolectricTestRunner.class)
public class FeedListTest extends CommunityTestCase {

    @Before
    public void tenMorePosts() {
        // With the 3 seed posts: a full page of the new ones, then the seed posts on page 2.
        for (int i = 1; i <= 10; i++) community().addFeed(LILY, "第" + i + "条");
    }

    /**
     * The footer is built through getView, which binds its click listener, so a click on it asks
     * for the next page.
     */
    private static View footer(ListView list) {
        return row(list, list.getAdapter().getCount() - 1);
    }

    @Test
    public void rowsShowThePostsAndTheFooterLoadsTheNextPage() {
        HomeActivity home = startCommunityTab();
        ListView list = feedList(fragment(home, CommunityTimelineFragment.class), 10);
        assertEquals(11, list.getAdapter().getCount());  // 10 rows and the footer
        // Posts come newest first, so 第10条, the last one added, is row 0.
        assertEquals("第10条", text(row(list, 0), R.id.tv_content));
        assertEquals("营养师Lily", text(row(list, 0), R.id.tv_name));
        // With no likes the like text shows 赞 rather than 0.
        assertEquals("赞", text(row(list, 0), R.id.tv_like));

        footer(list).performClick();
        // Page two adds the three seed posts before the footer: 10 + 3 + 1 = 14 items.
        waitFor(() -> list.getAdapter().getCount() == 14);
        View walk = row(list, 11);
        assertEquals("今天散步一小时 @豆豆 一起来吗", text(walk, R.id.tv_content));
        assertEquals("小米妈妈", text(walk, R.id.tv_name));
        assertEquals("北京市海淀区", text(walk, R.id.tv_distance_place));
        assertEquals("1", text(walk, R.id.tv_critic));
        android.widget.GridView photos = (android.widget.GridView) walk.findViewById(R.id.iv_photo);
        // The walk post carries two photos. Tapping the second one opens SimpleSampleActivity with
        // that photo's URL.
        assertEquals(2, photos.getAdapter().getCount());
        photos.getAdapter().getView(1, null, photos).performClick();
        assertEquals("http://img.example/f2/2.png",
                shadowOf(home).getNextStartedActivity().getStringExtra(SimpleSampleActivity.IMAGE_URL_KEY));
        assertEquals(View.GONE, walk.findViewById(R.id.top_tag).getVisibility());
        // Only row 12 shows the top tag. It has no photos and no place, so both views are GONE,
        // and its time is shown relative to now.
        View top = row(list, 12);
        assertEquals(View.VISIBLE, top.findViewById(R.id.top_tag).getVisibility());
        assertEquals("2天前", text(top, R.id.tv_time));
        assertEquals(View.GONE, top.findViewById(R.id.iv_photo).getVisibility());
        assertEquals(View.GONE, top.findViewById(R.id.tv_distance_place).getVisibility());

        // Page 3 is empty: the footer says so and the rows stay.
        footer(list).performClick();
        // The no_data view of the footer turning visible marks the empty third page. The count
        // stays 14, so no rows were added or dropped.
        waitFor(() -> footer(list).findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals(14, list.getAdapter().getCount());
    }

    @Test
    public void aFailedPageIsAskedForAgainAndRefreshReloadsPageOne() {
        HomeActivity home = startCommunityTab();
        CommunityTimelineFragment timeline = fragment(home, CommunityTimelineFragment.class);
        ListView list = feedList(timeline, 10);
        PWApplication app = PWApplication.getApplication();
        String token = app.getUmengToken();

        // With a token the server does not accept, the next page fails. The footer goes back to
        // its load_more text so it can be tapped again, and a network_error toast shows.
        app.saveUmengToken("expired");
        footer(list).performClick();
        waitFor(() -> text(footer(list), R.id.load_more).equals(home.getString(R.string.load_more)));
        assertEquals(home.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());

        // With the real token back, the same tap fetches page 2 again, so the failed request did
        // not move the page on: 14 items, and the walk post at row 11.
        app.saveUmengToken(token);
        footer(list).performClick();
        waitFor(() -> list.getAdapter().getCount() == 14);  // page 2, not page 3
        assertEquals("今天散步一小时 @豆豆 一起来吗", text(row(list, 11), R.id.tv_content));

        community().addFeed(DOUDOU, "刚发的");
        // A refresh drops the loaded pages and asks for page one only. The new post by DOUDOU is
        // row 0, and the list holds ten rows plus the footer.
        timeline.onRefresh();
        waitFor(() -> list.getAdapter().getCount() == 11);
        assertEquals("刚发的", text(row(list, 0), R.id.tv_content));
    }

    @Test
    public void aRowOpensTheDetailsAndTheCountsTheyChangedComeBackToIt() {
        HomeActivity home = startCommunityTab();
        ListView list = feedList(fragment(home, CommunityTimelineFragment.class), 10);
        // Row 9 is the last row of page one, the oldest new post, 第1条.
        list.performItemClick(row(list, 9), 9, 9);
        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(DetailsCommunityActivity.class.getName(), opened.intent.getComponent().getClassName());
        ResultsBean bean = opened.intent.getParcelableExtra("feed_result_bean");
        assertEquals("第1条", bean.content);
        // The details screen is started for a result with the post as a ResultsBean and its row
        // position, which it hands back in its result.
        assertEquals(9, opened.intent.getIntExtra("feed_position", -1));

        // The details screen liked and commented the last row of the page.
        bean.stats.liked = 1;
        bean.stats.comments = 2;
        bean.liked = true;
        // The result carries the changed bean and position 9. That row now shows 1 like and 2
        // comments, while row 8 stays unliked.
        shadowOf(home).receiveResult(opened.intent, Activity.RESULT_OK,
                new Intent().putExtra("feed_result_bean", bean).putExtra("feed_position", 9));
        assertEquals("1", text(row(list, 9), R.id.tv_like));
        assertEquals("2", text(row(list, 9), R.id.tv_critic));
        assertEquals("赞", text(row(list, 8), R.id.tv_like));

        // A position past the rows changes nothing.
        shadowOf(home).receiveResult(opened.intent, Activity.RESULT_OK,
                new Intent().putExtra("feed_result_bean", bean).putExtra("feed_position", 10));
        // Position 10 is the footer's slot: row 0 and the item count stay as they were.
        assertFalse(text(row(list, 0), R.id.tv_like).equals("1"));
        assertTrue(list.getAdapter().getCount() == 11);
    }
}
