/*
 * Robolectric tests of the home tab of HomeActivity, driven by meals and profile data placed on
 * the server. Each test seeds the store, optionally signs in and sets a due date through the
 * application object, then starts HomeActivity and takes the view of the fragment in R.id.tab1. It
 * polls until the content text is filled before asserting anything. Assertions read visible text,
 * the next activity the screen asked to start, and private fields of the score view and fragment
 * through ReflectionHelpers, so renaming mValue, mText, mTotalProgress or updateHeaderBackground
 * breaks these tests.
 */
package com.android.pwel.pwel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pwel.pwel.food.CookBookActivity;
import com.android.pwel.pwel.food.PregnancyKnowledgeActivity;
import com.android.pwel.pwel.model.UserProfile;
import com.android.pwel.pwel.newhome.TodayEatActivity;
import com.android.pwel.pwel.nutritional.LectureVideoActivity;
import com.android.pwel.pwel.nutritional.NutriltionalCategoryActivity;
import com.android.pwel.pwel.nutritional.NutritionalSupplementsActivity;
import com.android.pwel.pwel.nutritional.SymptomActivity;
import com.android.pwel.pwel.profile.ChangePeopleHealthNumActivity;
import com.android.pwel.pwel.profile.EatHistoryActivity;
import com.android.pwel.pwel.profile.EatHistoryFoodDetailActivity;
import com.android.pwel.pwel.profile.FoodAnalyseDetailActivity;
import com.android.pwel.pwel.profile.LoginActivity;
import com.android.pwel.pwel.search.SearchActivity;
import com.android.pwel.pwel.server.DietStore;
import com.android.pwel.pwel.server.Store;
import com.android.pwel.pwel.util.CustomView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends ServerTestCase {

    /**
     * Set by startHome, or directly by a test, and read by text and click; both must be set before
     * those helpers run.
     */
    private HomeActivity home;
    private View tab;

    /**
     * Looked up on every call, so assertions see the store's current values, such as a weight just
     * added.
     */
    private Store.User user() {
        return server.store().userByPhone(SEED_PHONE);
    }

    private void eat(LocalDate day, int mid, String foodKey, String unit, double count) {
        server.store().diet.add(user(), day, mid, foodKey, unit, count);
    }

    /** Signs in through the app; the due date makes today day 1 of week 12 (85 days). */
    private void signInDueIn(int daysPregnant) {
        signIn();
        UserProfile p = PWApplication.getApplication().getCurrentUserProfile();
        // For 85 days, the due date lands 195 days after today (280 minus 85). The profile is
        // saved back so the home tab reads it when it starts.
        p.setPre_production(DietStore.start(DietStore.today().plusDays(280 - daysPregnant)));
        PWApplication.getApplication().saveUserProfile(p);
    }

    /** HomeActivity as the launcher starts it; its first tab is the home fragment. */
    private void startHome() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The fragment's view exists only after setup has taken the activity through create, start
        // and resume.
        tab = home.getSupportFragmentManager().findFragmentById(R.id.tab1).getView();
        // The content line is filled both signed in and signed out, so waiting for it serves as a
        // common ready signal.
        waitFor(() -> text(R.id.content).length() > 0);
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    private Intent click(int id) {
        tab.findViewById(id).performClick();
        // Returns null when the click starts no activity, in which case className throws
        // NullPointerException.
        return shadowOf(home).getNextStartedActivity();
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** The rows the list has laid out, each with a height, once the window has drawn. */
    private static int laidOutRows(ListView list) {
        // Idling the main looper runs pending layout so child heights are current; a child whose
        // height is zero is not counted.
        shadowOf(Looper.getMainLooper()).idle();
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            rows += list.getChildAt(i).getHeight() > 0 ? 1 : 0;
        }
        return rows;
    }

    private CustomView score() {
        return (CustomView) tab.findViewById(R.id.custom_view);
    }

    @Test
    public void signedInHomeShowsTheWeekTheScoreAndTodaysFoods() {
        LocalDate today = DietStore.today();
        eat(today.minusDays(1), 1, "jidan", "个", 2);
        eat(today.minusDays(1), 2, "mifan", "碗", 2);
        eat(today, 1, "niunai", "杯", 1);
        eat(today, 1, "jidan", "个", 1);
        eat(today, 2, "mifan", "碗", 1);
        eat(today, 3, "bocai", "克", 200);
        signInDueIn(85);
        startHome();
        ListView foods = (ListView) tab.findViewById(R.id.header_list_view);
        // The food list and the score caption load separately, so the test polls until the list
        // has rows and the score view's mValue holds the seven-day caption.
        waitFor(() -> foods.getAdapter().getCount() > 0 && "最近七日分析结果".equals(ReflectionHelpers.getField(score(), "mValue")));

        // week card: week and day in red, the week's summary, the server's date
        Spanned title = (Spanned) ((TextView) tab.findViewById(R.id.title)).getText();
        assertEquals("怀孕第12周1日", title.toString());
        StringBuilder red = new StringBuilder();
        // Every coloured span must be red. Their texts are collected with a trailing space each,
        // so spans over 12 and 1 give the string "12 1 ".
        for (ForegroundColorSpan span : title.getSpans(0, title.length(), ForegroundColorSpan.class)) {
            assertEquals(Color.RED, span.getForegroundColor());
            red.append(title.subSequence(title.getSpanStart(span), title.getSpanEnd(span))).append(' ');
        }
        assertEquals("12 1 ", red.toString());
        assertEquals("流产风险下降，孕吐开始减轻。", text(R.id.content));
        Date now = new Date();
        // Day, month and Chinese weekday are compared with the local clock, formatted at the time
        // of the assertion.
        assertEquals(new SimpleDateFormat("dd").format(now), text(R.id.date));
        assertEquals(new SimpleDateFormat("MM").format(now), text(R.id.yuefen));
        assertEquals(new SimpleDateFormat("EEEE", java.util.Locale.CHINA).format(now), text(R.id.xingqi));

        // score of yesterday's eggs and rice: 1-20, the lowest band
        assertEquals(server.store().diet.lastSevenDays(user()).score, (int) ReflectionHelpers.getField(home.getSupportFragmentManager().findFragmentById(R.id.tab1), "mTotalProgress"));
        assertEquals(home.getString(R.string.scoreValue01), ReflectionHelpers.getField(score(), "mText"));

        // today's four foods: three rows, then the expand control; each row is laid out in the tab
        assertEquals(3, foods.getAdapter().getCount());
        assertEquals(3, laidOutRows(foods));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.open_item_layout).getVisibility());
        assertEquals("展开全部", text(R.id.tv_open_item));
        tab.findViewById(R.id.open_item_layout).performClick();
        assertEquals(4, foods.getAdapter().getCount());
        assertEquals(4, laidOutRows(foods));
        assertEquals("收起", text(R.id.tv_open_item));
        tab.findViewById(R.id.open_item_layout).performClick();
        assertEquals(3, foods.getAdapter().getCount());

        // pull to refresh loads again: an apple eaten since shows on expanding
        eat(today, 4, "pingguo", "个", 1);
        ((SwipeRefreshLayout.OnRefreshListener) home.getSupportFragmentManager().findFragmentById(R.id.tab1)).onRefresh();
        tab.findViewById(R.id.open_item_layout).performClick();
        // After the refresh and one toggle, the test waits for the list to be back at three rows.
        // A second toggle then expands it to five, including the apple.
        waitFor(() -> foods.getAdapter().getCount() == 3);
        tab.findViewById(R.id.open_item_layout).performClick();
        assertEquals(5, foods.getAdapter().getCount());
        assertEquals(5, laidOutRows(foods));

        // Row 0 must be milk. The weight text joins the double count with the unit, so 1 and 杯
        // read 1.0杯.
        View row = foods.getAdapter().getView(0, null, foods);
        assertEquals("牛奶", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("1.0杯", ((TextView) row.findViewById(R.id.tv_weight)).getText().toString());
        // Clicking the row must start the food detail screen with niunai in the food_id_key extra.
        foods.performItemClick(row, 0, 0);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(EatHistoryFoodDetailActivity.class.getName(), className(detail));
        assertEquals("niunai", detail.getStringExtra("food_id_key"));
    }

    @Test
    public void signedOutHomeAsksToSignInAndSavesNoPosition() {
        startHome();
        // Signed out, the title is gone, the sign-in prompt is visible, and the score view shows
        // the empty-score string.
        assertEquals("设置预产期后可查看孕周", text(R.id.content));
        assertEquals(View.GONE, tab.findViewById(R.id.title).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.food_list_Login_tv).getVisibility());
        assertEquals(home.getString(R.string.scoreValue_null), ReflectionHelpers.getField(score(), "mText"));
        // The test waits for the refresh spinner to stop before trying the clicks.
        waitFor(() -> !((SwipeRefreshLayout) tab.findViewById(R.id.swipe_container)).isRefreshing());
        // While signed out, each of these four controls must lead to LoginActivity; signed in,
        // action_c opens EatHistoryActivity instead.
        for (int id : new int[]{R.id.food_list_Login_tv, R.id.tv_header_02, R.id.action_a, R.id.action_c}) {
            assertEquals(LoginActivity.class.getName(), className(click(id)));
        }
        // the location stand-in has no fix: nothing is saved
        assertEquals("", PWApplication.getApplication().getLati());
    }

    @Test
    public void tilesAndHeaderButtonsOpenTheirScreens() {
        signInDueIn(85);
        startHome();
        // Each pair is a clickable id and the activity its click must start. The ids are clicked
        // in order, and each click's started intent is read right after it.
        Object[][] targets = {
                {R.id.food_element_layout, NutriltionalCategoryActivity.class},
                {R.id.food_nutrition_layout, NutritionalSupplementsActivity.class},
                {R.id.food_symptom_layout, SymptomActivity.class},
                {R.id.food_list_layout, CookBookActivity.class},
                {R.id.video_layout, LectureVideoActivity.class},
                {R.id.img_search, SearchActivity.class},
                {R.id.header_bottom_tv_look, FoodAnalyseDetailActivity.class},
                {R.id.tv_header_01, FoodAnalyseDetailActivity.class},
                {R.id.tv_header_03, TodayEatActivity.class},
                {R.id.action_c, EatHistoryActivity.class},
                {R.id.custom_view, EatHistoryActivity.class},
        };
        // The score view may have no click listener at first, so the loop starts only once it has
        // one.
        waitFor(() -> tab.findViewById(R.id.custom_view).hasOnClickListeners());
        for (Object[] t : targets) {
            assertEquals(((Class<?>) t[1]).getName(), className(click((Integer) t[0])));
        }
    }

    @Test
    public void weightFromTheFloatingMenuGoesToTheServer() {
        signInDueIn(85);
        startHome();
        // Opening the floating menu must show the dimmed background, button_bg.
        tab.findViewById(R.id.fab_expand_menu_button).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.button_bg).getVisibility());
        Intent edit = click(R.id.action_a);
        assertEquals(ChangePeopleHealthNumActivity.class.getName(), className(edit));
        // The request-code extra is checked here, and the result below is delivered for this same
        // intent.
        assertEquals(10032, edit.getIntExtra("result_code_key", 0));
        // receiveResult hands the screen RESULT_OK with a weight of 58.5, as if the edit screen
        // had returned. This must hide the menu background, show the success toast and append 58.5
        // to the user's tizhong list on the server.
        shadowOf(home).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("result_weight", 58.5));
        assertEquals(View.GONE, tab.findViewById(R.id.button_bg).getVisibility());
        waitFor(() -> home.getString(R.string.add_food_yes).equals(ShadowToast.getTextOfLatestToast()));
        // The last tizhong entry is the newest, and a delta of 0 requires the exact double.
        assertEquals(58.5, user().tizhong.get(user().tizhong.size() - 1).value, 0);
    }

    @Test
    public void aDueDateSetLaterShowsTheWeekOnReturn() {
        // The user is signed in but has no due date yet, so the card first shows the prompt and
        // hides the title.
        signIn();
        org.robolectric.android.controller.ActivityController<HomeActivity> controller =
                Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        tab = home.getSupportFragmentManager().findFragmentById(R.id.tab1).getView();
        waitFor(() -> "设置预产期后可查看孕周".equals(text(R.id.content)));
        assertEquals(View.GONE, tab.findViewById(R.id.title).getVisibility());
        // The due date is saved while the activity is paused; on resume the tab must reread the
        // profile and show both the title and baby_week.
        controller.pause();
        UserProfile p = PWApplication.getApplication().getCurrentUserProfile();
        p.setPre_production(DietStore.start(DietStore.today().plusDays(280 - 85)));
        PWApplication.getApplication().saveUserProfile(p);
        controller.resume();
        waitFor(() -> text(R.id.title).length() > 0);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.title).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.baby_week).getVisibility());
    }

    @Test
    public void weekCardOpensThatWeeksKnowledge() {
        signInDueIn(85);
        startHome();
        // launch_pk must start PregnancyKnowledgeActivity. Building that activity from the same
        // intent checks that it loads the week-12 page.
        Intent intent = click(R.id.launch_pk);
        assertEquals(PregnancyKnowledgeActivity.class.getName(), className(intent));
        PregnancyKnowledgeActivity knowledge = Robolectric.buildActivity(PregnancyKnowledgeActivity.class, intent).setup().get();
        TextView title = (TextView) knowledge.findViewById(R.id.title);
        waitFor(() -> title.length() > 0);
        assertEquals("怀孕第12周：孕早期结束", title.getText().toString());
        assertTrue(((TextView) knowledge.findViewById(R.id.content)).getText().toString().startsWith("胎儿约6厘米"));
    }

    @Test
    public void positionFromTheLocationStandInIsSaved() {
        // A GPS location with city and district in its extras is fed to the shadow LocationManager
        // before the screen starts. The app must store latitude and longitude as strings and join
        // city and district into the address.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        Bundle extras = new Bundle();
        extras.putString("city", "上海市");
        extras.putString("district", "黄浦区");
        fix.setExtras(extras);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        startHome();
        assertEquals("31.23", PWApplication.getApplication().getLati());
        assertEquals("121.47", PWApplication.getApplication().getLongi());
        assertEquals("上海市黄浦区", PWApplication.getApplication().getAddress());
    }

    @Test
    public void scoreBandsFollowTheScore() {
        // Runs signed out and drives the band logic directly, by setting mTotalProgress and
        // calling the private updateHeaderBackground.
        startHome();
        Object fragment = home.getSupportFragmentManager().findFragmentById(R.id.tab1);
        // Pairs of score and expected string: 0 has its own string, 1 and 20 share the lowest
        // band, 21 starts the next band, and 60, 80 and 100 each map to the string listed with
        // them.
        int[][] bands = {{0, R.string.scoreValue_null}, {1, R.string.scoreValue01}, {20, R.string.scoreValue01},
                {21, R.string.scoreValue02}, {60, R.string.scoreValue03}, {80, R.string.scoreValue04}, {100, R.string.scoreValue05}};
        for (int[] band : bands) {
            ReflectionHelpers.setField(fragment, "mTotalProgress", band[0]);
            ReflectionHelpers.callInstanceMethod(fragment, "updateHeaderBackground");
            assertEquals("score " + band[0], home.getString(band[1]), ReflectionHelpers.getField(score(), "mText"));
        }
    }
}
