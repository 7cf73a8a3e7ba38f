/*
 * Checks the diet history screens against the diet stub from DietTestCase. Meals are seeded with
 * eat before sign-in. The calendar, food detail and analysis screens are then opened, and their
 * text, chart and touch behaviour are compared with what the store holds or computes. Days travel
 * as yyyymmdd integers and months as the same integer with the day set to 00; dayInt builds these,
 * and the last test checks the calendar arithmetic on them.
 */
package com.android.pwel.pwel.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pwel.pwel.DietTestCase;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.server.DietStore;
import com.android.pwel.pwel.widget.TuneWheel;
import com.android.pwel.pwel.widget.calendar.CalendarGridView;
import com.android.pwel.pwel.widget.calendar.CalendarUtils;
import com.android.pwel.pwel.widget.calendar.CalendarViewPager;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;

@RunWith(RobolectricTestRunner.class)
public class EatHistoryTest extends DietTestCase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int dayInt(LocalDate d) {
        // For example, 31 December 2016 becomes 20161231.
        return d.getYear() * 10000 + d.getMonthValue() * 100 + d.getDayOfMonth();
    }

    @Test
    public void calendarShowsTheTappedDayWithItsMealsBarsAndSuggestions() {
        LocalDate today = today();
        // The other day is yesterday unless today is the 1st, when tomorrow is used, so both days
        // fall on the month grid shown.
        LocalDate other = today.getDayOfMonth() > 1 ? today.minusDays(1) : today.plusDays(1);
        eat(today, 1, "jidan", "个", 2);
        eat(other, 2, "niunai", "杯", 1);
        signIn();
        Activity s = screen();
        EatHistoryActivity.launch(s, 0);
        EatHistoryActivity a = startedFrom(s, EatHistoryActivity.class);

        waitFor(() -> shows(root(a), "鸡蛋"));
        assertTrue(shows(root(a), "早餐"));
        assertEquals(today.getYear() + "年" + today.getMonthValue() + "月", text(a, R.id.action_bar_title));
        BarData bars = ((BarChart) a.findViewById(R.id.bar_chart)).getData();
        // The chart's x labels are categories; the bar for the meat-and-egg category is looked up
        // by its label.
        int meat = bars.getXVals().indexOf("肉蛋类");
        // 2 eggs of 50 g against 150 g of meat and eggs a day
        assertEquals(67f, bars.getDataSets().get(0).getEntryForXIndex(meat).getVal(), 0.01);
        // The suggestion text is expected to name the vegetable category.
        assertTrue(text(a, R.id.propose_text).contains("蔬菜类"));

        CalendarViewPager pager = (CalendarViewPager) a.findViewById(R.id.calendar_body);
        CalendarGridView grid = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Dividing by 100 and multiplying back zeroes the day (20161231 becomes 20161200), the
            // month key getMonth returns. The pager holds several month pages, so the current
            // month's page is picked by it.
            if (page instanceof CalendarGridView && ((CalendarGridView) page).getMonth() == dayInt(today) / 100 * 100) {
                grid = (CalendarGridView) page;
            }
        }
        Point p = CalendarGridView.getDayPosition(dayInt(other), dayInt(today));
        // getDayPosition gives column x and row y in a seven-column grid, so (4, 0) is child 4 and
        // (6, 4) is child 34.
        grid.getChildAt(p.y * 7 + p.x).performClick();
        waitFor(() -> shows(root(a), "牛奶"));
        // Tapping the other day swaps in that day's meals and drops today's.
        assertFalse(shows(root(a), "鸡蛋"));

        // The bottom bar opens a dialog of suggested foods; spinach's position in it is found by
        // name.
        a.findViewById(R.id.bottom_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && shows(dialog.getWindow().getDecorView(), "菠菜"));
        ListView suggestions = (ListView) dialog.findViewById(R.id.listview);
        int spinach = -1;
        for (int i = 0; i < suggestions.getCount(); i++) {
            if ("菠菜".equals(((com.android.pwel.pwel.model.AddListModel) suggestions.getItemAtPosition(i)).getName())) {
                spinach = i;
            }
        }
        suggestions.performItemClick(null, spinach, spinach);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals("bocai", detail.getStringExtra(EatHistoryFoodDetailActivity.FOOD_ID_KEY));
        // The detail screen receives meal id 1 and the tapped day's local midnight in epoch
        // seconds.
        assertEquals(1, detail.getIntExtra(EatHistoryFoodDetailActivity.MID_KEY, 0));
        assertEquals(other.atStartOfDay(ZoneId.systemDefault()).toEpochSecond(),
                detail.getIntExtra(EatHistoryFoodDetailActivity.TIME_KEY, 0));
    }

    @Test
    public void calendarOpensOnYesterdayCollapsedToItsWeekADragOpensTheMonthASwipeTurnsIt() {
        LocalDate yesterday = today().minusDays(1);
        eat(yesterday, 3, "pingguo", "个", 1);
        signIn();
        Activity s = screen();
        // Mode 1 opens on yesterday with the calendar collapsed to that day's week.
        EatHistoryActivity.launch(s, 1);
        EatHistoryActivity a = startedFrom(s, EatHistoryActivity.class);
        waitFor(() -> shows(root(a), "苹果"));
        assertEquals(yesterday.getYear() + "年" + yesterday.getMonthValue() + "月", text(a, R.id.action_bar_title));

        // collapsed to the week of the day; dragging the day down opens the whole month
        View detail = a.findViewById(R.id.attendance_detail);
        View pager = a.findViewById(R.id.calendar_body);
        // While collapsed, the detail panel is in place and the pager is shifted up.
        assertEquals(0f, detail.getTranslationY(), 0);
        assertTrue(pager.getTranslationY() <= 0);
        View container = a.findViewById(R.id.calendar_touch_container);
        long t = SystemClock.uptimeMillis();
        // The drag moves down 300 px in ten 30 px steps over 1.1 s; the looper is then idled for 2
        // s so the settling finishes.
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int i = 1; i <= 10; i++) {
            container.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 100, 300 + i * 30, 0));
        }
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, 600, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0f, pager.getTranslationY(), 0);
        // Opened, the pager is back in place and the detail panel sits below the whole month,
        // moved down by the pager height less its top.
        assertEquals(pager.getHeight() - detail.getTop(), detail.getTranslationY(), 0);

        // swiped to the month before: its 1st is shown
        LocalDate first = yesterday.minusMonths(1).withDayOfMonth(1);
        // The meal is seeded before the swipe so the month loaded after it already contains that
        // meal.
        eat(first, 2, "chengzi", "个", 1);
        ((CalendarViewPager) pager).setCurrentPage(((CalendarViewPager) pager).getCurrentItem() - 1, false);
        waitFor(() -> shows(root(a), "橙子"));
        // After the swipe the title is expected with a zero-padded month, such as 2016年03月.
        assertEquals(String.format("%d年%02d月", first.getYear(), first.getMonthValue()), text(a, R.id.action_bar_title));
    }

    @Test
    public void foodDetailCollectsConvertsUnitsAddsAndDeletes() {
        signIn();
        Activity s = screen();
        EatHistoryActivity.launch(s, 0);
        EatHistoryActivity calendar = startedFrom(s, EatHistoryActivity.class);
        waitFor(() -> shows(root(calendar), "早餐"));
        EatHistoryFoodDetailActivity.launch(calendar, "jidan", now(), 1, false, 0, null);
        EatHistoryFoodDetailActivity a = startedFrom(calendar, EatHistoryFoodDetailActivity.class);
        waitFor(() -> "鸡蛋".equals(text(a, R.id.name)));

        ListView list = (ListView) a.findViewById(R.id.listview);
        // The list has a header, so the count comes from the wrapped adapter: five nutrient rows
        // before expanding, and after expanding one per need in the store.
        assertEquals(5, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        a.findViewById(R.id.zhangkai_tv).performClick();
        assertEquals(server.store().diet.needs.size(),
                ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());

        // Collecting is sent to the server; the label changes once it answers, and the store lists
        // the food for this user.
        a.findViewById(R.id.collect).performClick();
        waitFor(() -> "已收藏".equals(text(a, R.id.collect_text)));
        assertTrue(server.store().collections.get(user().id).contains("jidan"));

        // one egg is 50 g: the gram tab keeps the amount
        assertEquals("1.0", text(a, R.id.food_height));
        assertEquals("个", text(a, R.id.food_unit_name));
        assertEquals("约50克", text(a, R.id.food_name_right));
        ((LinearLayout) a.findViewById(R.id.bottom_linear_layout)).getChildAt(0).performClick();
        // The gram tab converts one egg to 50.0 grams.
        assertEquals("50.0", text(a, R.id.food_height));
        assertEquals("克", text(a, R.id.food_unit_name));

        // the ruler dragged ten ticks of 1 g to the left
        TuneWheel ruler = (TuneWheel) a.findViewById(R.id.ruler);
        // One tick is 10 dp in pixels. Moving left by ten ticks adds ten grams, so 50 becomes 60.
        float tick = 10 * ruler.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        ruler.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
        ruler.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300 - 10 * tick, 10, 0));
        assertEquals("60.0", text(a, R.id.food_height));

        // Saving finishes the screen and stores one record for today, in grams, with 60.0 as the
        // count.
        a.findViewById(R.id.right_image).performClick();
        waitFor(a::isFinishing);
        DietStore.Record rec = server.store().diet.records(user(), today()).get(0);
        assertEquals("jidan 1 克 60.0", rec.foodKey + " " + rec.mid + " " + rec.unitName + " " + rec.count);
        waitFor(() -> shows(root(calendar), "鸡蛋"));

        // Reopening the same food, meal and time loads the saved record, so the amount is 60.0 and
        // delete is offered. Deleting empties today's records.
        EatHistoryFoodDetailActivity.launch(s, "jidan", now(), 1, false, 0, null);
        EatHistoryFoodDetailActivity again = startedFrom(s, EatHistoryFoodDetailActivity.class);
        waitFor(() -> again.findViewById(R.id.delete_img).getVisibility() == View.VISIBLE);
        assertEquals("60.0", text(again, R.id.food_height));
        again.findViewById(R.id.delete_img).performClick();
        waitFor(again::isFinishing);
        assertTrue(server.store().diet.records(user(), today()).isEmpty());
    }

    @Test
    public void analysisShowsTheDayOrTheLastSevenDays() {
        LocalDate today = today();
        eat(today, 1, "jidan", "个", 2);
        eat(today, 2, "niunai", "杯", 1);
        eat(today.minusDays(3), 3, "niurou", "两", 4);
        signIn();
        Activity s = screen();
        FoodAnalyseDetailActivity.launch(s, 0, now(), 0.0, "");
        FoodAnalyseDetailActivity day = startedFrom(s, FoodAnalyseDetailActivity.class);
        // The expected analysis comes from the store's own calculation over the same single day.
        DietStore.Analysis expected = server.store().diet.analyse(user(), today, today);
        waitFor(() -> text(day, R.id.score).equals(expected.score + "分"));
        assertEquals("当日饮食分析", text(day, R.id.action_bar_title));
        for (DietStore.NutrientResult n : expected.nutrients) {
            // A negative flag lists the nutrient under lack, a positive one under excess, and zero
            // under just right. The advice contains a nutrient's words only when its flag is
            // non-zero.
            int id = n.flag < 0 ? R.id.lack : n.flag > 0 ? R.id.excess : R.id.just_right;
            assertTrue(n.need.name, text(day, id).contains(n.need.name));
            assertEquals(n.flag != 0, text(day, R.id.advice).contains(n.words()));
        }

        FoodAnalyseDetailActivity.launch(s, 1, now(), 0.0, "");
        FoodAnalyseDetailActivity week = startedFrom(s, FoodAnalyseDetailActivity.class);
        // Seven days run from six days back through today inclusive, so the meal three days ago
        // counts.
        int weekScore = server.store().diet.analyse(user(), today.minusDays(6), today).score;
        waitFor(() -> text(week, R.id.score).equals(weekScore + "分"));
        assertEquals("最近七日饮食分析", text(week, R.id.action_bar_title));
    }

    @Test
    public void calendarDayArithmetic() {
        // Going back from 1 January crosses into the previous year.
        assertEquals(20161231, CalendarUtils.addDays(20170101, -1));
        // 2016 is a leap year, so 28 February is followed by the 29th.
        assertEquals(20160229, CalendarUtils.addDays(20160228, 1));
        assertEquals(20161200, CalendarUtils.normalizeToMonth(20161231));
        // December 2016 starts on a Thursday: the grid's first row begins with Sunday 27 November
        assertEquals(20161127, CalendarGridView.getDayAt(20161200, 0, 0));
        // The grid's first column is Sunday, so Thursday 1 December is column 4 of row 0.
        assertEquals(new Point(4, 0), CalendarGridView.getDayPosition(20161201, 20161215));
        // Saturday 31 December is column 6 of the fifth row, row 4.
        assertEquals(new Point(6, 4), CalendarGridView.getDayPosition(20161231, 20161201));
        // A November day has no position on December's grid, so null comes back.
        assertNull(CalendarGridView.getDayPosition(20161101, 20161201));
        int position = CalendarViewPager.getPositionOfDate(20170115);
        assertEquals(20170100, CalendarViewPager.getMonthOfPosition(position));
        // Pager positions run one per month, so the day before 1 January 2017 is on the position
        // just before it.
        assertEquals(position - 1, CalendarViewPager.getPositionOfDate(CalendarUtils.addDays(20170101, -1)));
    }
}
