/*
 * Checks the account screen and the date screens it opens, under Robolectric with the stub server
 * from ServerTestCase. A screen started for a result is built from its queued intent by
 * startedForResult and driven through its widgets. returnResult then hands that screen's result
 * code and intent back to the parent, because nothing in these tests delivers results on its own.
 * Effects on the server are read back through server.store().
 */
package com.android.pwel.pwel.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.ServerTestCase;
import com.android.pwel.pwel.server.Store;
import com.android.pwel.pwel.util.AndTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountManagementActivityTest extends ServerTestCase {

    /**
     * Signs in first, then launches with a QQ value set and no Weibo value; the tests expect these
     * to show as bound and unbound.
     */
    private AccountManagementActivity open() {
        signIn();
        Activity screen = screen();
        AccountManagementActivity.launch(screen, null, "qq1", null, SEED_PHONE, 0, "北京-北京-海淀");
        return startedFrom(screen, AccountManagementActivity.class);
    }

    /** Hands the result of `child` (started for a result by `parent`) back to `parent`. */
    private static void returnResult(Activity parent, Activity child) {
        // getNextStartedActivityForResult takes the queued request off the queue, unlike the peek
        // in startedForResult. That is why the request stays queued until this call.
        ShadowActivity.IntentForResult asked = shadowOf(parent).getNextStartedActivityForResult();
        shadowOf(parent).receiveResult(asked.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsWhatItIsGivenAndResetsThePhone() {
        AccountManagementActivity account = open();
        assertEquals(SEED_PHONE, text(account, R.id.phone));
        assertEquals("北京-北京-海淀", text(account, R.id.address));
        assertEquals(account.getString(R.string.bound), text(account, R.id.qq));
        assertEquals(account.getString(R.string.unbound), text(account, R.id.weibo));

        // Tapping the phone row starts RegisterActivity for a result, in its reset-phone mode.
        account.findViewById(R.id.phone_layout).performClick();
        Intent asked = shadowOf(account).peekNextStartedActivityForResult().intent;
        RegisterActivity reset = org.robolectric.Robolectric.buildActivity(RegisterActivity.class, asked).setup().get();
        assertEquals(account.getString(R.string.reset_phone), text(reset, R.id.register_text));
        // The SMS code is put in the stub store first, so the verification the screen sends is
        // accepted.
        server.store().smsCodes.put("13700000002", "135790");
        ((EditText) reset.findViewById(R.id.phone_edittext)).setText("13700000002");
        ((EditText) reset.findViewById(R.id.verification)).setText("135790");
        ((EditText) reset.findViewById(R.id.password_edittext)).setText(SEED_PASSWORD);
        reset.findViewById(R.id.register).performClick();
        waitFor(reset::isFinishing);
        // Once the reset screen finishes, its result updates the shown phone, and the store holds
        // the new phone for user 1.
        returnResult(account, reset);
        assertEquals("13700000002", text(account, R.id.phone));
        assertEquals("13700000002", server.store().userById(1).phone);
    }

    @Test
    public void birthdayIsSentWithoutTouchingTheDueDate() {
        AccountManagementActivity account = open();
        // The due date is read before the change, so the check at the end can show the birthday
        // update left it alone.
        double due = PWApplication.getApplication().getCurrentUserProfile().getPre_production();
        account.findViewById(R.id.birthday_layout).performClick();
        DatePickerActivity picker = startedForResult(account, DatePickerActivity.class);
        assertEquals(account.getString(R.string.setting_birthday_title), text(picker, R.id.textView9));
        ((DatePicker) picker.findViewById(R.id.date)).updateDate(1990, 4, 1);
        picker.findViewById(R.id.save).performClick();
        returnResult(account, picker);
        // DatePicker months count from 0, so month 4 in updateDate is May, shown as 1990-05-01.
        assertEquals("1990-05-01", text(account, R.id.birthday));
        Store.User me = server.store().userById(1);
        // The birthday reaches the server without blocking the screen, so the test waits for the
        // store to record it.
        waitFor(() -> me.birthday > 0);
        assertEquals(due, PWApplication.getApplication().getCurrentUserProfile().getPre_production(), 0);
    }

    @Test
    public void calculatorGivesTheDueDate280DaysAfterTheLastPeriod() {
        Activity screen = screen();
        DatePickerActivity.launchForResult(screen, 10022, "");
        DatePickerActivity picker = startedForResult(screen, DatePickerActivity.class);
        DatePicker date = (DatePicker) picker.findViewById(R.id.date);
        Calendar day = Calendar.getInstance();
        // Setting the 1st of the same month a year back does not stick. The assert below expects
        // the picker to show tomorrow, formatted from seconds, which is why the millis are divided
        // by 1000.
        date.updateDate(day.get(Calendar.YEAR) - 1, day.get(Calendar.MONTH), 1);
        day.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(AndTools.getStrTime(day.getTimeInMillis() / 1000.0), shown(date));
        picker.findViewById(R.id.production_calculator_tv).performClick();
        CalculatorActivity calculator = startedForResult(picker, CalculatorActivity.class);
        day = Calendar.getInstance();
        // The last period is set 30 days before today. The due date is that day plus 280 days; a
        // period on March 1 gives December 6.
        day.add(Calendar.DAY_OF_MONTH, -30);
        ((DatePicker) calculator.findViewById(R.id.date)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH));
        calculator.findViewById(R.id.calculate).performClick();
        day.add(Calendar.DAY_OF_MONTH, 280);
        String due = AndTools.getStrTime(day.getTimeInMillis() / 1000.0);
        // The calculator returns the formatted due date in its result intent, and after
        // returnResult the picker shows the same date.
        assertEquals(due, shadowOf(calculator).getResultIntent().getStringExtra(CalculatorActivity.RESULT_VALUE_KEY));
        returnResult(picker, calculator);
        assertEquals(due, shown(date));
    }

    private static String shown(DatePicker date) {
        // getMonth is 0-based, hence the +1 to match the yyyy-MM-dd text.
        return String.format("%04d-%02d-%02d", date.getYear(), date.getMonth() + 1, date.getDayOfMonth());
    }

    /** The screen that `from` just started for a result, created and resumed (the request stays queued). */
    private static <T extends Activity> T startedForResult(Activity from, Class<T> cls) {
        // Peeking leaves the request queued, so returnResult can take it later.
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return org.robolectric.Robolectric.buildActivity(cls, intent).setup().get();
    }
}
