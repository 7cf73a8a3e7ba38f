/*
 * Drives the discovery screens under Robolectric against the stub server inherited from
 * DiscoveryTestCase. Each test launches a screen, waits for its lists, pagers or grids to fill,
 * checks the rows the stub data yields, and taps through to the screen a row opens. The helpers
 * are shared by the tests. waitForRows looks a list up again on every check. scrollStops fakes an
 * idle scroll, which leads the list to ask for its next page. failHeld makes the server hold
 * requests to a path and then fail them. The failure tests combine these to check that a failed
 * page is asked for again, and to count the error toasts when a load is left behind by a tab or
 * filter switch.
 */
package com.android.pwel.pwel.nutritional;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.pwel.pwel.DiscoveryTestCase;
import com.android.pwel.pwel.HomeActivity;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.food.CookBookActivity;
import com.android.pwel.pwel.food.FoodDetailActivity;
import com.android.pwel.pwel.profile.LoginActivity;
import com.android.pwel.pwel.profile.MineMessageActivity;
import com.android.pwel.pwel.search.SearchActivity;
import com.android.pwel.pwel.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest extends DiscoveryTestCase {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own Context from the
     * base class's screen(); all launches go through it.
     */
    private final Context app = screen();

    /** The list of that id once it shows that many rows (found again each time: fragments get replaced). */
    private static ListView waitForRows(final View root, final int id, final int rows) {
        // A one-element array is used because the lambda may capture only effectively final
        // variables; the condition stores the list it found so it can be returned.
        final ListView[] list = new ListView[1];
        // The && short-circuits, so rows is never asked of a null list. Because the lookup
        // repeats, a stale list that already has the count (say the old six-row list after a
        // filter switch) is not returned once a new list has replaced it.
        waitFor(() -> (list[0] = (ListView) root.findViewById(id)) != null && rows(list[0]) == rows);
        return list[0];
    }

    /** The list comes to rest where it is, as after a fling to its end. */
    private static void scrollStops(AbsListView list) {
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The server holds each request to the path until release, then answers it with an HTTP error. */
    private void failHeld(String path, CountDownLatch release) {
        // The override replaces the handler for the path. Each request to it blocks in await until
        // the test counts the latch down, so the test can switch tab or filter while the request
        // is still open.
        server.override(path, r -> {
            release.await();
            // The status is set before the failure body is returned, so the client gets both an
            // HTTP 500 and an error payload.
            r.status(500);
            return StubServer.fail(1, "busy");
        });
    }

    @Test
    public void discoveryTabTilesOpenTheirScreens() {
        // Index 2 selects the third tab; the tiles are then searched only inside R.id.tab3.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // tiles and screens are parallel arrays: tile i must open screens[i], so a new tile needs
        // its class at the same index.
        int[] tiles = {R.id.search_layout, R.id.food_element_layout, R.id.food_nutrition_layout, R.id.food_symptom_layout,
                R.id.food_list_layout, R.id.food_message_layout, R.id.video_layout};
        Class<?>[] screens = {SearchActivity.class, NutriltionalCategoryActivity.class, NutritionalSupplementsActivity.class,
                SymptomActivity.class, CookBookActivity.class, ZhuanTiListActivity.class, LectureVideoActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(R.id.tab3).findViewById(tiles[i]).performClick();
            // asSubclass narrows the Class<?> so nextStarted accepts it, and throws
            // ClassCastException if an entry is not an Activity.
            nextStarted(screens[i].asSubclass(android.app.Activity.class));
        }
    }

    @Test
    public void foodsOfANutrientCategoryFollowTheSuitabilityFilter() {
        NutriltionalCategoryActivity.launch(app, 0);
        NutriltionalCategoryActivity a = started(NutriltionalCategoryActivity.class);
        final ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        // The adapter fills only after the server answers, so the title is read once at least one
        // page exists.
        waitFor(() -> pager.getAdapter().getCount() > 0);
        assertEquals("蛋白质", pager.getAdapter().getPageTitle(0));
        // The first page is expected to hold five foods. row(page, 5) is therefore past them, the
        // footer, and tapping it loads the next page, which gives six rows.
        final ListView page = waitForRows(a.getWindow().getDecorView(), R.id.category_detail_listview, 5);
        assertEquals("牛奶", text(row(page, 0), R.id.name));
        assertEquals("宜食", text(row(page, 0), R.id.text_nengbuneng));
        row(page, 5).performClick();
        waitFor(() -> rows(page) == 6);
        assertEquals("鲈鱼", text(row(page, 5), R.id.name));


        // Tapping the jinchi filter replaces the list, so it is found again by id and expected to
        // hold one food with the badge text and colour checked below.
        a.findViewById(R.id.jinchi).performClick();
        ListView list = waitForRows(a.getWindow().getDecorView(), R.id.category_detail_listview, 1);
        TextView badge = (TextView) row(list, 0).findViewById(R.id.text_nengbuneng);
        assertEquals("禁食", badge.getText().toString());
        assertEquals(a.getResources().getColor(R.color.yishi_color), badge.getCurrentTextColor());
        tapRow(list, 0);
        // The detail screen is told which food to show through the food_key extra, which here is
        // the food's name.
        assertEquals("螃蟹", nextStarted(FoodDetailActivity.class).getStringExtra("food_key"));
    }

    @Test
    public void supplementsListEffectsAndTheFoodsOfOne() {
        NutritionalSupplementsActivity.launch(app);
        NutritionalSupplementsActivity a = started(NutritionalSupplementsActivity.class);
        // Three effects are expected; tapping the first opens NutriltionalListActivity, which
        // takes the effect name as its title.
        ListView effects = waitForRows(a.getWindow().getDecorView(), R.id.listview, 3);
        assertEquals("补血", text(row(effects, 0), R.id.name));
        tapRow(effects, 0);
        NutriltionalListActivity foods = started(NutriltionalListActivity.class);
        assertEquals("补血", text(foods, R.id.action_bar_title));
        final ListView list = waitForRows(foods.getWindow().getDecorView(), R.id.listview, 4);
        // With four food rows, index 4 is the footer. Once its progress bar is gone, load_more
        // must be visible, meaning the list still offers more.
        final View footer = row(list, 4);
        waitFor(() -> footer.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.load_more).getVisibility());
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) foods.findViewById(R.id.swipe_container);
        // After the refresh the count is still 4, so a refresh replaces the rows rather than
        // appending a second copy, and the footer still offers more.
        pullToRefresh(swipe);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(4, rows(list));
        assertEquals(View.VISIBLE, footer.findViewById(R.id.load_more).getVisibility());
        tapRow(list, 2);
        assertEquals("红枣", nextStarted(FoodDetailActivity.class).getStringExtra("food_key"));
    }

    @Test
    public void aSymptomShowsItsGoodAndBadFoods() {
        SymptomActivity.launch(app);
        SymptomActivity a = started(SymptomActivity.class);
        ListView symptoms = waitForRows(a.getWindow().getDecorView(), R.id.listview, 2);
        tapRow(symptoms, 0);
        // The symptom list and one symptom's food lists are both SymptomActivity, so started is
        // called again for the second instance.
        SymptomActivity anemia = started(SymptomActivity.class);
        assertEquals("贫血", text(anemia, R.id.action_bar_title));
        // The good and bad tabs swap the fragment inside fragment_content, so each list is looked
        // up under it.
        View content = anemia.findViewById(R.id.fragment_content);
        ListView good = waitForRows(content, R.id.listview, 3);
        assertEquals("菠菜", text(row(good, 0), R.id.name));
        anemia.findViewById(R.id.bad_tab).performClick();
        ListView bad = waitForRows(content, R.id.listview, 1);
        assertEquals("山楂", text(row(bad, 0), R.id.name));
        tapRow(bad, 0);
        assertEquals("山楂", nextStarted(FoodDetailActivity.class).getStringExtra("food_key"));
    }

    @Test
    public void lecturesByCategoryOpenTheirPageAndTheMessageIconNeedsTheSignIn() {
        LectureVideoActivity.launch(app);
        LectureVideoActivity a = started(LectureVideoActivity.class);
        assertEquals("发现", text(a, R.id.tv_title));
        final ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        // The pager is expected to end with three category pages; page 1's title is checked.
        waitFor(() -> pager.getAdapter().getCount() == 3);
        assertEquals("孕中期", pager.getAdapter().getPageTitle(1));
        final GridView[] grid = new GridView[1];
        // The grid is found the same way waitForRows finds a list, through a one-element array,
        // and must hold two lectures.
        waitFor(() -> (grid[0] = (GridView) a.findViewById(R.id.symptom_gridview)) != null
                && grid[0].getAdapter().getCount() == 2);
        tapRow(grid[0], 1);
        WebView web = (WebView) started(JsWebviewActivity.class).findViewById(R.id.webview);
        // The web page is loaded from the stub server's /page path, with the lecture title as the
        // title parameter.
        assertEquals(server.url() + "/page?title=叶酸要补多少", shadowOf(web).getLastLoadedUrl());
        a.findViewById(R.id.profile_message_img).performClick();
        // The message icon opens sign-in while signed out.
        nextStarted(LoginActivity.class);
        signIn();
        // The loop discards every activity start queued so far, including those from signing in;
        // its body is empty on purpose. Afterwards nextStarted sees only what the second tap
        // starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens the sign-in opened
        }
        a.findViewById(R.id.profile_message_img).performClick();
        // Once signed in, the same icon opens the messages screen.
        nextStarted(MineMessageActivity.class);
    }

    @Test
    public void topicsOpenTheirPage() {
        ZhuanTiListActivity.launch(app);
        ZhuanTiListActivity a = started(ZhuanTiListActivity.class);
        ListView list = waitForRows(a.getWindow().getDecorView(), R.id.listview, 2);
        assertEquals("孕吐吃什么", text(row(list, 1), R.id.name));
        tapRow(list, 1);
        WebView web = (WebView) started(JsWebviewActivity.class).findViewById(R.id.webview);
        // Topics load the same /page URL pattern as lectures, keyed by the topic title.
        assertEquals(server.url() + "/page?title=孕吐吃什么", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aFailedPageOfASymptomsFoodsIsAskedAgainAndATabLeftWhileLoadingStaysQuiet() {
        SymptomActivity.launch(app);
        // Opens the symptom list and taps the first symptom.
        tapRow(waitForRows(started(SymptomActivity.class).getWindow().getDecorView(), R.id.listview, 2), 0);
        SymptomActivity anemia = started(SymptomActivity.class);
        View content = anemia.findViewById(R.id.fragment_content);
        ListView good = waitForRows(content, R.id.listview, 3);
        CountDownLatch release = new CountDownLatch(1);
        // From here every /shicai request waits on the latch and then fails.
        failHeld("/shicai", release);
        // The bad tab starts a held request and replaces the list; the wait below sees the new
        // list object.
        anemia.findViewById(R.id.bad_tab).performClick();
        waitFor(() -> content.findViewById(R.id.listview) != good);
        ListView bad = (ListView) content.findViewById(R.id.listview);
        // Switching back to the good tab while the bad tab's request is still held starts another
        // held request and another list.
        anemia.findViewById(R.id.good_tab).performClick();
        waitFor(() -> content.findViewById(R.id.listview) != bad);
        ListView list = (ListView) content.findViewById(R.id.listview);
        // Releasing the latch lets every held request fail at once. The test expects exactly two
        // toasts, the latest reading 网络错误.
        release.countDown();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        // Passing null restores the server's default handler for /shicai.
        server.override("/shicai", null);
        // The idle scroll asks again for the page that failed, and the good list fills with three
        // foods.
        scrollStops(list);
        waitFor(() -> rows(list) == 3);
        assertEquals("菠菜", text(row(list, 0), R.id.name));
        // Offline, the next scroll ends in a third toast rather than new rows.
        offline();
        scrollStops(list);
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        online();
        // With three rows, index 3 is the footer, which still offers to load more.
        View footer = row(list, 3);
        assertEquals("加载更多", text(footer, R.id.load_more));
        // Back online, the page after the last one has no data, and the footer shows no_data.
        scrollStops(list);
        waitFor(() -> footer.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        offline();
        // Switching to the bad tab while offline gives the fourth toast.
        anemia.findViewById(R.id.bad_tab).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 4);
        online();
        ListView avoid = (ListView) content.findViewById(R.id.listview);
        // The bad list has no rows yet, so row 0 is its footer; clicking it asks for the page
        // again and yields one food.
        row(avoid, 0).performClick();
        waitFor(() -> rows(avoid) == 1);
        assertEquals("山楂", text(row(avoid, 0), R.id.name));
    }

    @Test
    public void aFailedPageOfANutrientOrEffectListIsAskedAgainAndAFilterLeftWhileLoadingStaysQuiet() {
        NutriltionalCategoryActivity.launch(app, 0);
        NutriltionalCategoryActivity a = started(NutriltionalCategoryActivity.class);
        View root = a.getWindow().getDecorView();
        ListView suitable = waitForRows(root, R.id.category_detail_listview, 5);
        CountDownLatch release = new CountDownLatch(1);
        // Every /shicai request is held and then failed from here on.
        failHeld("/shicai", release);
        // The footer tap (index 5 after five rows) and the filter switch each start a held
        // request.
        row(suitable, 5).performClick();
        a.findViewById(R.id.jinchi).performClick();
        waitFor(() -> root.findViewById(R.id.category_detail_listview) != suitable);
        ListView avoid = (ListView) root.findViewById(R.id.category_detail_listview);
        // Releasing both is expected to give exactly two toasts.
        release.countDown();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        server.override("/shicai", null);
        // The avoid list is empty, so row 0 is its footer; clicking it with the default handler
        // restored loads the one food.
        row(avoid, 0).performClick();
        waitFor(() -> rows(avoid) == 1);
        assertEquals("螃蟹", text(row(avoid, 0), R.id.name));

        NutritionalSupplementsActivity.launch(app);
        ListView effects = waitForRows(started(NutritionalSupplementsActivity.class).getWindow().getDecorView(), R.id.listview, 3);
        // Offline, opening an effect's foods fails on the first page and gives the third toast.
        offline();
        tapRow(effects, 0);
        ListView foods = (ListView) started(NutriltionalListActivity.class).findViewById(R.id.listview);
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        online();
        // Back online, clicking the footer of the empty list fetches the four foods.
        row(foods, 0).performClick();
        waitFor(() -> rows(foods) == 4);
    }

    @Test
    public void aFailedFirstPageOfLecturesIsAskedAgainWhenTheGridIsScrolled() {
        // Only the lecture-list action is answered with status 500. The category request succeeds
        // with one category, so the pager has a single page.
        server.override("/lecture", r -> {
            if ("get_lecture_list".equals(r.param("action"))) {
                r.status(500);
            }
            return StubServer.ok("category_list", List.of("孕早期"));
        });
        LectureVideoActivity.launch(app);
        LectureVideoActivity a = started(LectureVideoActivity.class);
        final SwipeRefreshLayout[] swipe = new SwipeRefreshLayout[1];
        // The swipe layout stops refreshing once the failed first load has finished.
        waitFor(() -> (swipe[0] = (SwipeRefreshLayout) a.findViewById(R.id.swipe_container)) != null && !swipe[0].isRefreshing());
        GridView grid = (GridView) a.findViewById(R.id.symptom_gridview);
        server.override("/lecture", null);
        // With the default handler restored, the idle scroll asks for the first page again, and
        // the grid fills with two lectures.
        scrollStops(grid);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals("孕早期怎么吃", text(row(grid, 0), R.id.lecture_title));
    }
}
