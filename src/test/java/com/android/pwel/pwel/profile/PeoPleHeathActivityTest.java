/*
 * Robolectric tests for the health screen, run against the test server's in-memory store. The
 * shared open helper seeds the first user with one weight record from a day earlier and one
 * symptom, signs in, and launches the screen from a base activity. Child screens are built from
 * the intent the health screen asked to start for a result, driven through their own views, and
 * their result is then fed back to the parent. The tests cover the weight and waist charts,
 * picking and opening symptoms, and a progress dialog that must close when the symptom list is
 * refused. Going offline or online mid-test makes saving or loading fail, and the tests check that
 * the failure leaves state unchanged.
 */
package com.android.pwel.pwel.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.ServerTestCase;
import com.android.pwel.pwel.nutritional.JsWebviewActivity;
import com.android.pwel.pwel.server.Store;
import com.android.pwel.pwel.wheel.WheelView;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PeoPleHeathActivityTest extends ServerTestCase {

    /**
     * The records must be added before the screen is launched, because the screen loads them from
     * the server when it opens. The caller passes the user so it can later check what the server
     * stored.
     */
    private PeoPleHeathActivity open(Store.User me) {
        Store.Record yesterday = new Store.Record();
        // Store times are in seconds, so this places the record 86400 seconds before now, on the
        // previous day in most cases.
        yesterday.time = System.currentTimeMillis() / 1000 - 24 * 3600;
        yesterday.value = 60;
        me.tizhong.add(yesterday);
        me.zhengzhuang.add("贫血");
        signIn();
        Activity screen = screen();
        PeoPleHeathActivity.launch(screen);
        return startedFrom(screen, PeoPleHeathActivity.class);
    }

    /**
     * Peeks and does not remove, so the same request stays queued and returnResult can later take
     * it and answer it.
     */
    private static <T extends Activity> T startedForResult(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Removes the pending request and delivers the child's own result code and intent to the
     * parent, as the system would when the child finishes.
     */
    private static void returnResult(Activity parent, Activity child) {
        ShadowActivity.IntentForResult asked = shadowOf(parent).getNextStartedActivityForResult();
        shadowOf(parent).receiveResult(asked.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void weighingAddsTodaysPointToTheChart() {
        Store.User me = server.store().userById(1);
        PeoPleHeathActivity health = open(me);
        LineChart chart = (LineChart) health.findViewById(R.id.chart_weight);
        // The seeded record from a day earlier gives the chart exactly one x value before any
        // weighing.
        waitFor(() -> chart.getData().getXValCount() == 1);

        health.findViewById(R.id.add_weight_tv).performClick();
        ChangePeopleHealthNumActivity wheels = startedForResult(health, ChangePeopleHealthNumActivity.class);
        ((WheelView) wheels.findViewById(R.id.integer)).setCurrentItem(25);
        ((WheelView) wheels.findViewById(R.id.decimals)).setCurrentItem(5);
        // Integer item 25 and decimal item 5 must give the 65.5 asserted next. The application
        // keeps "65" as the default for the next weighing, which is only the integer part.
        wheels.findViewById(R.id.btn_confirm).performClick();
        assertEquals(65.5, shadowOf(wheels).getResultIntent().getDoubleExtra("result_weight", 0), 0);
        assertEquals("65", PWApplication.getApplication().getTizhongDefaultValue());
        returnResult(health, wheels);
        // The new record is added after the seeded one, so index 1 holds the 65.5 reading and the
        // chart grows to two x values.
        waitFor(() -> me.tizhong.size() == 2);
        assertEquals(65.5, me.tizhong.get(1).value, 0);
        waitFor(() -> chart.getData().getXValCount() == 2);
    }

    /**
     * Asks the adapter for a fresh cell each time, so the name can be read whether or not the grid
     * has laid the cell out.
     */
    private static String name(GridView grid, int i) {
        return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void symptomsArePickedFromTheCatalogueAndOpenTheirPage() {
        Store.User me = server.store().userById(1);
        PeoPleHeathActivity health = open(me);
        // The symptom rows sit inside the container's first child. The seeded symptom makes one
        // row.
        ViewGroup list = (ViewGroup) ((ViewGroup) health.findViewById(R.id.zhengzhuang_list)).getChildAt(0);
        waitFor(() -> list.getChildCount() == 1);
        // Tapping a symptom row opens its page in the web view screen.
        list.getChildAt(0).performClick();
        Intent page = shadowOf(health).getNextStartedActivity();
        assertEquals(JsWebviewActivity.class.getName(), page.getComponent().getClassName());

        health.findViewById(R.id.zhengzhuang_layout).performClick();
        ZhengZhuangActivity picker = startedForResult(health, ZhengZhuangActivity.class);
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter().getCount() > 1);
        // Skips the entry equal to the seeded symptom, so the pick is always a new one. With the
        // seeded one first, other ends at 1.
        int other = 0;
        while ("贫血".equals(name(grid, other))) other++;
        String picked = name(grid, other);
        grid.performItemClick(grid.getAdapter().getView(other, null, grid), other, other);
        picker.findViewById(R.id.add_record).performClick();
        waitFor(picker::isFinishing);
        // The server keeps the earlier symptom first and adds the new pick after it.
        assertEquals(Arrays.asList("贫血", picked), me.zhengzhuang);
        returnResult(health, picker);
        waitFor(() -> list.getChildCount() == 2);
    }

    @Test
    public void waistRecordsOnNextDaysHoursApartGetADayEach() {
        Store.User me = server.store().userById(1);
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        // Gives one record at 23:00 the previous day (value 79) and one at 01:00 today (value 81).
        // They are only two hours apart, but they fall on different days.
        for (int hours : new int[] {-1, 1}) {
            Store.Record r = new Store.Record();
            r.time = midnight.getTimeInMillis() / 1000 + hours * 3600;
            r.value = 80 + hours;
            me.fuwei.add(r);
        }
        PeoPleHeathActivity health = open(me);
        LineChart chart = (LineChart) health.findViewById(R.id.chart_fuwei);
        waitFor(() -> chart.getData().getXValCount() > 0);
        // Two x values in one data set show that the records were grouped by calendar day and not
        // merged because they were close in time.
        assertEquals(2, chart.getData().getXValCount());
        assertEquals(1, chart.getData().getDataSetCount());
    }

    @Test
    public void aLoneWeightAndWaistRecordAreEachDrawnAsTheirPoint() {
        Store.User me = server.store().userById(1);
        Store.Record waist = new Store.Record();
        // The waist record is stamped now, and open adds the 60 weight record, so each chart gets
        // a single point.
        waist.time = System.currentTimeMillis() / 1000;
        waist.value = 88.6;
        me.fuwei.add(waist);
        PeoPleHeathActivity health = open(me);
        LineChart weight = (LineChart) health.findViewById(R.id.chart_weight);
        LineChart girth = (LineChart) health.findViewById(R.id.chart_fuwei);
        // The null checks come first because the charts have no data until their responses arrive.
        waitFor(() -> weight.getData() != null && girth.getData() != null
                && weight.getData().getXValCount() == 1 && girth.getData().getXValCount() == 1);
        assertEquals(60, weight.getData().getDataSets().get(0).getEntryForXIndex(0).getVal(), 0.01);
        assertEquals(88.6, girth.getData().getDataSets().get(0).getEntryForXIndex(0).getVal(), 0.01);
    }

    @Test
    public void refusedSymptomListStillClosesTheProgress() {
        // No sign-in here, so the symptom request has no session. The dialog shown while it loads
        // must still go away.
        Activity screen = screen();
        PeoPleHeathActivity.launch(screen);
        startedFrom(screen, PeoPleHeathActivity.class);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void symptomPickerCanBeLeftBeforeItsListAndStaysWithAToastWhenSavingFails() {
        Store.User me = server.store().userById(1);
        PeoPleHeathActivity health = open(me);
        // Going offline before the picker opens keeps its catalogue from loading. The user must
        // still be able to clear it and leave.
        offline();
        health.findViewById(R.id.zhengzhuang_layout).performClick();
        ZhengZhuangActivity unloaded = startedForResult(health, ZhengZhuangActivity.class);
        unloaded.findViewById(R.id.cancel_all).performClick();
        // With nothing to save, confirming just finishes the picker, even offline.
        unloaded.findViewById(R.id.add_record).performClick();
        assertTrue(unloaded.isFinishing());
        returnResult(health, unloaded);
        online();

        health.findViewById(R.id.zhengzhuang_layout).performClick();
        ZhengZhuangActivity picker = startedForResult(health, ZhengZhuangActivity.class);
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter().getCount() > 1);
        // The catalogue is taken online. The first entry that is not the seeded symptom is index 1
        // if index 0 is the seeded one, otherwise index 0.
        int other = "贫血".equals(name(grid, 0)) ? 1 : 0;
        grid.performItemClick(grid.getAdapter().getView(other, null, grid), other, other);
        // The connection is cut only after picking, so it is the save request that fails.
        offline();
        picker.findViewById(R.id.add_record).performClick();
        waitFor(() -> "修改失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // After a failed save the picker stays open and the server's list is unchanged.
        assertFalse(picker.isFinishing());
        assertEquals(Arrays.asList("贫血"), me.zhengzhuang);
    }
}
