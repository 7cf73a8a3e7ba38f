package com.android.pwel.pwel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Helpers of the food-facts and 发现 tests: screens the app starts, list rows, pull to refresh. */
public abstract class DiscoveryTestCase extends ServerTestCase {

    /** The intent of the screen the app asked to start last; checks its class. */
    protected static Intent nextStarted(Class<? extends Activity> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Creates and shows the screen the app asked to start last. */
    protected static <T extends Activity> T started(Class<T> cls) {
        return Robolectric.buildActivity(cls, nextStarted(cls)).setup().get();
    }

    /** Data rows of a list (its footers left out). */
    protected static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** The view the list's adapter makes for a position (the footer at rows(list)). */
    protected static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a row as the list reports it to its item-click listener. */
    protected static void tapRow(AdapterView<?> list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A pull to refresh: the spinner shows and the layout's listener runs; waits until it stops. */
    protected static void pullToRefresh(SwipeRefreshLayout swipe) {
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }
}
