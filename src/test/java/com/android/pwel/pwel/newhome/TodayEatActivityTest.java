/*
 * Tests the recommended-food list: paging through its footer, pull-to-refresh, opening a food's
 * detail, and asking again for a page after a network or server failure. open() starts the screen
 * through its launch helper from a bare activity and keeps the activity and its ListView in fields
 * for rows() and name(). Pages hold ten foods, and the second holds seven, so a full load is 17
 * rows.
 */
package com.android.pwel.pwel.newhome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.ServerTestCase;
import com.android.pwel.pwel.food.FoodDetailActivity;
import com.android.pwel.pwel.server.DietStore;
import com.android.pwel.pwel.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TodayEatActivityTest extends ServerTestCase {

    /**
     * Set by open(); rows() and name() read these, so every test calls open() first.
     */
    private TodayEatActivity activity;
    private ListView list;

    private void open() {
        android.app.Activity home = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        TodayEatActivity.launch(home);
        activity = Robolectric.buildActivity(TodayEatActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        list = (ListView) activity.findViewById(R.id.listview);
    }

    /** Data rows only: the footer is the list's last child. */
    private int rows() {
        return list.getAdapter().getCount() - 1;
    }

    private String name(int position) {
        // A null convertView gives a freshly bound row for each call, independent of what the
        // ListView has laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void recommendedFoodsComeAPageAtATimeAndRefreshStartsAgain() {
        signIn();
        // yesterday's pig liver covers iron and vitamin A: the list leads with what is still short
        server.store().diet.add(server.store().userByPhone(SEED_PHONE), DietStore.today().minusDays(1), 1, "zhugan", "两", 2);
        open();
        waitFor(() -> rows() == 10);
        assertEquals("黑芝麻", name(0));
        assertEquals("富含钙、脂肪", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.content)).getText().toString());
        ((View) activity.findViewById(R.id.load_more).getParent()).performClick();
        waitFor(() -> rows() == 17);
        ((View) activity.findViewById(R.id.load_more).getParent()).performClick();
        // A third page has nothing, so the footer shows no_data and the row count stays at 17.
        waitFor(() -> activity.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals(17, rows());

        // pull to refresh: page 1 again, in place of the list
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
        ((SwipeRefreshLayout.OnRefreshListener) activity).onRefresh();
        // Refresh loads page 1 again in place of the 17 rows, so the count drops to 10 and the
        // spinner must stop.
        waitFor(() -> rows() == 10 && !swipe.isRefreshing());
        // After a refresh the footer no longer shows no_data, so paging can start over.
        assertEquals(View.GONE, activity.findViewById(R.id.no_data).getVisibility());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(FoodDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void aFailedPageIsAskedForAgain() throws Exception {
        open();
        waitFor(() -> rows() == 10);
        server.stop();
        ((View) activity.findViewById(R.id.load_more).getParent()).performClick();
        // With the server down the tap toasts 网络错误 and leaves the footer at 加载更多, ready for
        // another tap.
        waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        TextView more = (TextView) activity.findViewById(R.id.load_more);
        assertEquals("加载更多", more.getText().toString());
        server = new StubServer().start(0);
        // The new server gets a fresh port, so the pwel.server property is pointed at its URL
        // before the retry.
        System.setProperty("pwel.server", server.url());
        ((View) more.getParent()).performClick();
        // The retry must fetch page 2 itself, ending with 17 rows, not skip it.
        waitFor(() -> rows() == 17);
    }

    @Test
    public void aPageTheServerFailsIsAskedForAgain() {
        open();
        waitFor(() -> rows() == 10);
        // The server answers with an error status instead of rows, unlike the stopped server in
        // the test above.
        server.override("/dietRecord", req -> StubServer.fail(1, "服务器忙"));
        View footer = (View) activity.findViewById(R.id.load_more).getParent();
        footer.performClick();
        // The spinner going away marks the end of the failed request.
        waitFor(() -> activity.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertEquals("加载更多", ((TextView) activity.findViewById(R.id.load_more)).getText().toString());
        server.override("/dietRecord", null);
        footer.performClick();
        // The wait also stops on no_data, so a wrongly skipped page fails the assertion below
        // instead of timing out.
        waitFor(() -> rows() == 17 || activity.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals(17, rows());
    }
}
