/*
 * Drives the report screen twice for the same post as one signed-in user, and checks the toast
 * after each submission and that the store keeps a single report with the expected kind, target,
 * reporter and reason.
 */
package com.android.pwel.pwel.community.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.server.CommunityStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest extends CommunityTestCase {

    @Test
    public void reportsAPostOnceAndSaysSoTheSecondTime() {
        signInAs("13800000102");
        // Each pass expects its own toast. The first submission succeeds, and the second, for the
        // same post and user, gets the already-reported message.
        for (String answer : new String[]{"举报成功", "该孕食已经被举报"}) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            ReportActivity.launch(from, MOM_FEED, "小米妈妈", "今天散步一小时", ReportActivity.FEED_TYPE);
            ReportActivity report = next(from, ReportActivity.class);
            ((RadioButton) ((RadioGroup) report.findViewById(R.id.radio_group)).getChildAt(1)).setChecked(true);
            report.findViewById(R.id.submit).performClick();
            waitFor(report::isFinishing);
            assertEquals(answer, ShadowToast.getTextOfLatestToast());
        }
        // One stored row shows that the repeat was refused and not saved a second time.
        assertEquals(1, community().reports.size());
        CommunityStore.Report r = community().reports.get(0);
        assertEquals("feed " + MOM_FEED + " " + DOUDOU + " 色情低俗", r.kind + " " + r.targetId + " " + r.reporter + " " + r.reason);
    }
}
