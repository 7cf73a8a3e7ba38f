/*
 * Tests the nutrient analysis screen. Four diet records spread over six days feed its line chart,
 * and a wheel of nutrient circles picks the nutrient drawn. open() seeds those records for the
 * signed-in seed user and reaches the screen from the home tab's header button. The tests then
 * check the chart's day labels and data sets, open the words behind a circle, turn the wheel with
 * synthetic touches, and check how the screen looks when reached through its launch helper.
 * label() formats a day through the activity's own getStrTime.
 */
package com.android.pwel.pwel.newhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.pwel.pwel.HomeActivity;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.ServerTestCase;
import com.android.pwel.pwel.server.DietStore;
import com.android.pwel.pwel.server.Store;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NutriActivityTest extends ServerTestCase {

    /** Opened as the home tab's 营养分析 button opens it, with the header's nutrient list. */
    private NutriActivity open() {
        // Records land six, four, three and one days ago: x indexes 0, 2, 3 and 5 in a six-day
        // axis.
        signIn();
        Store.User u = server.store().userByPhone(SEED_PHONE);
        LocalDate today = DietStore.today();
        server.store().diet.add(u, today.minusDays(6), 1, "jidan", "个", 2);
        server.store().diet.add(u, today.minusDays(4), 1, "niurou", "两", 6);
        server.store().diet.add(u, today.minusDays(3), 1, "jidan", "个", 1);
        server.store().diet.add(u, today.minusDays(1), 1, "jidan", "个", 1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View tab = home.getSupportFragmentManager().findFragmentById(R.id.tab1).getView();
        // The header button is tapped only after the tab's custom view has a click listener, which
        // the test takes as the sign that the tab's data has loaded.
        waitFor(() -> tab.findViewById(R.id.custom_view).hasOnClickListeners());
        tab.findViewById(R.id.tv_header_02).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // visible() attaches the window, so the wheel gets a width and height for the touch
        // coordinates below.
        return Robolectric.buildActivity(NutriActivity.class, intent).setup().visible().get();
    }

    private static String label(LocalDate d) {
        // getStrTime takes epoch seconds, here the start of the day in the device's zone.
        return new NutriActivity().getStrTime(d.atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
    }

    @Test
    public void chartShowsTheChosenNutrientADayAtATimeAndAWheelCircleOpensItsWords() {
        NutriActivity activity = open();
        LineChart chart = (LineChart) activity.findViewById(R.id.chart);
        waitFor(() -> chart.getData() != null && chart.getData().getXValCount() > 0);
        LineData data = chart.getData();
        LocalDate today = DietStore.today();
        // four recorded days, the days between them filled in
        ArrayList<String> days = new ArrayList<>();
        for (int i = 6; i >= 1; i--) days.add(label(today.minusDays(i)));
        // The days without records (five and two days ago) still get labels, so there are six
        // labels, not four.
        assertEquals(days, data.getXVals());
        // dashed bridges 0-2 and 3-5 around the solid run 2-3, and the dashed baseline at 1 under
        // the first data set
        assertEquals(4, data.getDataSetCount());
        LineDataSet bridge = data.getDataSets().get(0);
        assertTrue(bridge.isDashedLineEnabled());
        assertEquals(2, data.getDataSets().get(1).getEntryCount());
        assertEquals(5, data.getDataSets().get(2).getEntries().get(1).getXIndex());
        LineDataSet baseline = data.getDataSets().get(3);
        // Values are fractions of the daily need, so the baseline at 1 marks exactly the need. The
        // first egg day is 2 × 50 g × 13.3/100 = 13.3 g, which makes 13.3/70 ≈ 0.19.
        assertEquals(1f, baseline.getEntries().get(0).getVal(), 0f);
        assertEquals(0, baseline.getEntries().get(0).getXIndex());
        assertEquals(2, baseline.getEntries().get(1).getXIndex());
        // eggs: 2 x 50 g x 13.3 g protein a 100 g, of 70 g a day
        assertEquals(13.3f / 70, bridge.getEntries().get(0).getVal(), 1e-4f);
        assertEquals("最近每日蛋白质摄入情况", ((TextView) activity.findViewById(R.id.nutri)).getText().toString());

        WheelView wheel = (WheelView) activity.findViewById(R.id.wheelview);
        // circles coloured by flag: protein is short (-1)
        Map.Entry<?, ?> first = (Map.Entry<?, ?>) wheel.getAdapter().getItem(0);
        // The first circle's entry holds the colour, and the shaoshi colour is the one for a short
        // nutrient.
        assertEquals(activity.getResources().getColor(R.color.shaoshi), first.getValue());

        // a tap on the selected circle (top of the wheel) opens its words
        float x = wheel.getWidth() / 2f;
        // The tap lands straight above the centre at 0.4 of the smaller side, the position the
        // test uses for the selected circle.
        float y = wheel.getHeight() / 2f - Math.min(wheel.getWidth(), wheel.getHeight()) * 0.4f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent words = shadowOf(activity).getNextStartedActivity();
        assertEquals(NutriDetailActivity.class.getName(), words.getComponent().getClassName());
        NutriDetailActivity detail = Robolectric.buildActivity(NutriDetailActivity.class, words).setup().get();
        assertEquals("蛋白质", ((TextView) detail.findViewById(R.id.nutriName)).getText().toString());
        assertEquals("蛋白质摄入不足，可多吃鱼、禽、蛋、瘦肉和豆制品。", ((TextView) detail.findViewById(R.id.words)).getText().toString());

        // turning the wheel a step clockwise brings the last circle up and draws its history
        float cx = wheel.getWidth() / 2f;
        float cy = wheel.getHeight() / 2f;
        float r = cy - y;
        // One step is 360/10 = 36°. Dragging from straight up (-90°) to -54° moves clockwise in
        // screen coordinates, where y grows downward.
        double a = Math.toRadians(-90 + 360.0 / 10);
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_MOVE,
                cx + r * (float) Math.cos(a), cy + r * (float) Math.sin(a), 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP,
                cx + r * (float) Math.cos(a), cy + r * (float) Math.sin(a), 0));
        TextView nutri = (TextView) activity.findViewById(R.id.nutri);
        // The chart caption is the sign the wheel turned: protein gives way to folic acid.
        waitFor(() -> nutri.getText().toString().equals("最近每日叶酸摄入情况"));

        // a fling to the left under the wheel is told apart
        View below = activity.findViewById(R.id.below_layout);
        // The finger moves 200 px leftward in 20 ms on a single row, which the screen must take as
        // a left fling and answer with a toast.
        below.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_DOWN, 300, 50, 0));
        below.dispatchTouchEvent(MotionEvent.obtain(t, t + 310, MotionEvent.ACTION_MOVE, 200, 50, 0));
        below.dispatchTouchEvent(MotionEvent.obtain(t, t + 320, MotionEvent.ACTION_UP, 100, 50, 0));
        assertEquals("向左手势", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openedThroughItsLaunchHelperItShowsWithoutAWheel() {
        android.app.Activity from = screen();
        NutriActivity.launch(from);
        // Reached through launch() rather than the home header, the screen gets no nutrient list
        // from the intent.
        NutriActivity activity = startedFrom(from, NutriActivity.class);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.wheelview).getVisibility());
        assertEquals("营养解读", ((TextView) activity.findViewById(R.id.action_bar_title)).getText().toString());
    }

    @Test
    public void dayLabelsNameTheMonthOnItsFirstDay() {
        // The month's first day shows only the month, "MM月". Every other day shows "dd/MM", so the
        // month's second day gives "02/03".
        assertEquals("03月", label(LocalDate.of(2026, 3, 1)));
        assertEquals("02/03", label(LocalDate.of(2026, 3, 2)));
        assertEquals("31/12", label(LocalDate.of(2026, 12, 31)));
    }
}
