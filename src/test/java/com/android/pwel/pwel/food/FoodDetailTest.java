/*
 * Exercises the food detail screen and the screens it opens against the test server. It covers the
 * verdict, scan lines, grids and recipes for a food; the element and effect lists with their
 * expandable rows; the paged recipe book with its tag popup; and the errors shown for an unknown
 * or empty food. Each test opens screens through their launch methods, picks up the started
 * activity and waits on visible state wherever loading has to finish first.
 */
package com.android.pwel.pwel.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pwel.pwel.DiscoveryTestCase;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.model.FoodEffectEntity;
import com.android.pwel.pwel.nutritional.FoodComponmentActivity;
import com.android.pwel.pwel.nutritional.JsWebviewActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FoodDetailTest extends DiscoveryTestCase {

    /**
     * The context that every launch starts from; the opened screens are then picked up with
     * started.
     */
    private final Context app = screen();

    /**
     * The scroll view turning visible marks the detail as loaded, so each caller gets a screen
     * with its data bound.
     */
    private FoodDetailActivity open(String food) {
        FoodDetailActivity.launch(app, food, "http://img.example/food.png");
        final FoodDetailActivity a = started(FoodDetailActivity.class);
        waitFor(() -> a.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
        return a;
    }

    /**
     * Reads the item count straight from the adapter, so it works whether or not the grid has laid
     * out its children.
     */
    private static int count(FoodDetailActivity a, int grid) {
        return ((AdapterView<?>) a.findViewById(grid)).getAdapter().getCount();
    }

    @Test
    public void detailShowsVerdictScanReasonsAndRecipesAndReloadsOnPull() {
        FoodDetailActivity a = open("螃蟹");
        assertEquals("螃蟹", text(a, R.id.action_bar_title));
        assertEquals("不能吃", text(a, R.id.can_eat));
        assertEquals("扫描出食物有害成分2种", text(a, R.id.shaomiao_text));
        assertEquals("螃蟹性寒凉，可能引起宫缩", text(a, R.id.shaomiao_1));
        assertEquals("螃蟹的胆固醇含量较高", text(a, R.id.shaomiao_2));
        int[] grids = {R.id.can_or_not_eat_grid, R.id.can_or_not_eat_scene_grid, R.id.lei_or_not_grid, R.id.more_or_not_grid};
        // Sizes pair with grids by index. For example, lei_or_not_grid, third in grids, must hold
        // three items.
        int[] sizes = {2, 1, 3, 1};
        for (int i = 0; i < grids.length; i++) {
            assertEquals(sizes[i], count(a, grids[i]));
        }
        assertEquals("同类食物", text(a, R.id.lei_or_not));
        assertEquals(View.VISIBLE, a.findViewById(R.id.cookbook_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ad_layout).getVisibility());
        WebView summary = (WebView) a.findViewById(R.id.nutrition_introduction);
        assertTrue(shadowOf(summary).getLastLoadDataWithBaseURL().data.contains("螃蟹性寒，孕早期不宜食用。"));

        // Row 1 of the same-kind grid opens the reason screen for this food, with 贝类 as its text.
        tapRow((AdapterView<?>) a.findViewById(R.id.lei_or_not_grid), 1);
        FoodReasonActivity reason = started(FoodReasonActivity.class);
        assertEquals("螃蟹", text(reason, R.id.action_bar_title));
        assertEquals("贝类", text(reason, R.id.reason_text));
        // The recipe list holds one container whose children are the recipes; this food has
        // exactly one.
        ViewGroup recipes = (ViewGroup) ((ViewGroup) a.findViewById(R.id.cookbook_listview)).getChildAt(0);
        assertEquals(1, recipes.getChildCount());
        recipes.getChildAt(0).performClick();
        WebView web = (WebView) started(JsWebviewActivity.class).findViewById(R.id.webview);
        // A recipe opens the web screen on the server's page for that recipe's title.
        assertEquals(server.url() + "/page?title=清蒸蟹", shadowOf(web).getLastLoadedUrl());

        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.swipe_container);
        pullToRefresh(swipe);
        waitFor(() -> !swipe.isRefreshing());
        // The grid is back to three after the pull, not six, so a reload replaces the grid's items
        // instead of adding to them.
        assertEquals(3, count(a, R.id.lei_or_not_grid));
    }

    @Test
    public void verdictColourAndScanLineFollowTheFood() {
        // The five arrays run in parallel, and entry i of each belongs to foods[i]. For example,
        // 菠菜 must read 少吃 in the shaoshi colour, with one harmful item found.
        String[] foods = {"苹果", "菠菜", "山楂"};
        String[] verdicts = {"能吃", "少吃", "不能吃"};
        int[] colours = {R.color.jinshi_text_color, R.color.shaoshi, R.color.yishi_color};
        String[] scans = {"没有扫描出有害成分", "扫描出食物有害成分1种", "扫描出食物有害成分1种"};
        String[] lines = {"苹果没有对孕妇有害的成分", "菠菜的草酸会影响钙的吸收", "山楂会刺激子宫收缩"};
        for (int i = 0; i < foods.length; i++) {
            FoodDetailActivity a = open(foods[i]);
            TextView verdict = (TextView) a.findViewById(R.id.can_eat);
            assertEquals(verdicts[i], verdict.getText().toString());
            // Compares resolved colour values, because the view holds the colour itself, not its
            // resource id.
            assertEquals(a.getResources().getColor(colours[i]), verdict.getCurrentTextColor());
            assertEquals(scans[i], text(a, R.id.shaomiao_text));
            assertEquals(lines[i], text(a, R.id.shaomiao_1));
        }
        // 苹果 has two reason groups and 山楂 no recipe: their sections are hidden
        FoodDetailActivity apple = open("苹果");
        assertEquals(View.VISIBLE, apple.findViewById(R.id.scene_layout).getVisibility());
        assertEquals(View.GONE, apple.findViewById(R.id.lei_layout).getVisibility());
        assertEquals(View.GONE, open("山楂").findViewById(R.id.cookbook_layout).getVisibility());
    }

    @Test
    public void unknownOrEmptyFoodTellsTheUser() {
        // An unknown name goes through the load before its toast shows, so the test has to wait
        // for it.
        FoodDetailActivity.launch(app, "石头", null);
        started(FoodDetailActivity.class);
        waitFor(() -> "无数据".equals(ShadowToast.getTextOfLatestToast()));

        // An empty name is handled at once: the activity is already finishing when it is returned,
        // with no wait.
        FoodDetailActivity.launch(app, "", null);
        assertTrue(started(FoodDetailActivity.class).isFinishing());
        assertEquals(app.getString(R.string.food_null), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void elementsAndEffectsOpenOnTheTappedTabWithBarsScaledToTheFirstRow() {
        FoodDetailActivity a = open("螃蟹");
        // Tapping the element area opens the list on the chengfen tab; the effect area, tapped at
        // the end, opens it on texing.
        a.findViewById(R.id.element_layout).performClick();
        FoodComponmentActivity c = started(FoodComponmentActivity.class);
        assertTrue(c.findViewById(R.id.chengfen).isSelected());
        ListView list = (ListView) c.findViewById(R.id.listview);
        String[] names = {"蛋白质", "胆固醇", "钙"};
        // Bar widths in pixels: the first row gets the largest, 400, and the later rows are
        // narrower.
        int[] widths = {400, 300, 250};
        for (int i = 0; i < names.length; i++) {
            View row = row(list, i);
            assertEquals(names[i], text(row, R.id.element_name));
            assertEquals(widths[i], row.findViewById(R.id.progress).getLayoutParams().width);
        }
        // Row 1 (胆固醇) is the harmful one. It carries the can-not-eat icon and a tap expands it to
        // show its reason, while a tap on row 0 leaves that row collapsed.
        View bad = row(list, 1);
        assertEquals(R.drawable.can_not_eat_food_icon,
                shadowOf(((ImageView) bad.findViewById(R.id.element_level_icon)).getDrawable()).getCreatedFromResId());
        bad.performClick();
        assertEquals(View.VISIBLE, bad.findViewById(R.id.content).getVisibility());
        assertEquals("螃蟹的胆固醇含量较高", text(bad, R.id.content));
        View good = row(list, 0);
        good.performClick();
        assertEquals(View.GONE, good.findViewById(R.id.content).getVisibility());

        // Switching tabs rebinds the same list to the effect items, so row 0 becomes 寒凉 and row
        // 1's bar becomes 220.
        c.findViewById(R.id.texing).performClick();
        assertTrue(c.findViewById(R.id.texing).isSelected());
        assertEquals("寒凉", text(row(list, 0), R.id.element_name));
        assertEquals(220, row(list, 1).findViewById(R.id.progress).getLayoutParams().width);
        // Tapping an effect row is exercised without any check on what follows.
        tapRow(list, 0);

        a.findViewById(R.id.effect_layout).performClick();
        assertTrue(started(FoodComponmentActivity.class).findViewById(R.id.texing).isSelected());
    }

    @Test
    public void aRowReboundForAHarmfulElementOrEffectShowsItCollapsed() {
        open("螃蟹").findViewById(R.id.element_layout).performClick();
        FoodComponmentActivity c = started(FoodComponmentActivity.class);
        ListView list = (ListView) c.findViewById(R.id.listview);
        int[] tabs = {R.id.chengfen, R.id.texing};
        // Index of the harmful row on each tab: row 1 among elements and row 0 among effects.
        int[] harmful = {1, 0};
        for (int i = 0; i < tabs.length; i++) {
            c.findViewById(tabs[i]).performClick();
            View row = row(list, harmful[i]);
            row.performClick();
            assertEquals(View.VISIBLE, row.findViewById(R.id.content).getVisibility());
            // Rebinding the same position into the expanded view, as a scrolling list does, must
            // come back collapsed.
            View again = list.getAdapter().getView(harmful[i], row, list);
            assertEquals(View.GONE, again.findViewById(R.id.content).getVisibility());
        }
    }

    /** The list of the 家常菜 tab once its first page (5 recipes) shows. */
    private static ListView homeCooking(CookBookActivity a) {
        // A one-slot array lets the polling lambda hand the found list out, since a lambda can
        // only read effectively final locals.
        final ListView[] list = new ListView[1];
        waitFor(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                // Fragments are told apart by their tag_key argument. A fragment whose view is not
                // created yet is skipped and tried again on the next poll.
                if ("家常菜".equals(f.getArguments().getString("tag_key")) && f.getView() != null) {
                    list[0] = (ListView) f.getView().findViewById(R.id.lv_list);
                }
            }
            // Five rows make the first page; callers then treat row(list, 5) as the load-more
            // footer.
            return list[0] != null && rows(list[0]) == 5;
        });
        return list[0];
    }

    @Test
    public void recipesOfATagComeAPageAtATimeAndOpenTheirLink() {
        CookBookActivity.launch(app);
        CookBookActivity a = started(CookBookActivity.class);
        final ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        // The pager fills only once its tags load, so the count is polled until it reaches three.
        waitFor(() -> pager.getAdapter().getCount() == 3);
        assertEquals("早餐", pager.getAdapter().getPageTitle(1));
        final ListView[] list = {homeCooking(a)};
        // Row 5 is the footer. One tap loads page two, which adds a single recipe. The next tap on
        // the footer, now row 6, finds no more and shows no_data.
        row(list[0], 5).performClick();
        waitFor(() -> rows(list[0]) == 6);
        row(list[0], 6).performClick();
        waitFor(() -> row(list[0], 6).findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        // The list's parent is the swipe layout, and a pull takes the list back to its first page
        // of five.
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) list[0].getParent();
        pullToRefresh(swipe);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(5, rows(list[0]));

        a.findViewById(R.id.show_tags).performClick();
        GridView tags = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tags_gv);
        // View 0 is built fresh and then reused as convertView for position 2, which must rebind
        // it to 汤羹.
        View cell = tags.getAdapter().getView(0, null, tags);
        assertEquals("汤羹", text(tags.getAdapter().getView(2, cell, tags), R.id.tag_tv));
        // Clicking the third tag moves the pager to the page with the same index.
        tags.performItemClick(cell, 2, 2);
        assertEquals(2, pager.getCurrentItem());

        tapRow(list[0], 0);
        WebView web = (WebView) started(JsWebviewActivity.class).findViewById(R.id.webview);
        assertEquals(server.url() + "/page?title=番茄炒蛋", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aFailedRecipePageIsAskedForAgain() {
        CookBookActivity.launch(app);
        CookBookActivity a = started(CookBookActivity.class);
        ListView list = homeCooking(a);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        View footer = row(list, 5);
        // With the server unreachable, the footer's load fails. The footer must go back to
        // offering load_more so that the next tap, made online, can still fetch page two.
        offline();
        footer.performClick();
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(a.getString(R.string.load_more), text(footer, R.id.load_more));
        online();
        footer.performClick();
        waitFor(() -> rows(list) == 6);
    }

    @Test
    public void aRecycledEffectRowShowsItsOwnItemsDescription() {
        // Gson reads this leniently, accepting unquoted names and single quotes. The two groups
        // hold three items, and the last one is described as 补铁.
        FoodEffectEntity effects = new Gson().fromJson("{list:[{type:0,list:[{gongxiao:'能量',level:6,description:''}]},"
                + "{type:1,list:[{gongxiao:'安胎',level:5,description:'有助安胎'},{gongxiao:'补血',level:3,description:'补铁'}]}]}",
                FoodEffectEntity.class);
        FoodEffectListActivity.launch(app, effects);
        ListView list = (ListView) started(FoodEffectListActivity.class).findViewById(R.id.listview);
        View expanded = row(list, 1);
        expanded.performClick();
        assertEquals(View.VISIBLE, expanded.findViewById(R.id.content).getVisibility());
        // the row's view bound to another effect, as the list reuses it on a scroll, and back
        View other = list.getAdapter().getView(2, expanded, list);
        // Position 2 shows its own description and stays collapsed, while position 1 expands again
        // when rebound, so the expanded state follows the position and not the reused view.
        assertEquals("补铁", text(other, R.id.content));
        assertEquals(View.GONE, other.findViewById(R.id.content).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, other, list).findViewById(R.id.content).getVisibility());
    }
}
