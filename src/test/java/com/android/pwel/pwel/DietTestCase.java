package com.android.pwel.pwel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.pwel.pwel.server.DietStore;
import com.android.pwel.pwel.server.Store;

import org.robolectric.annotation.Config;

import java.time.Duration;
import java.time.LocalDate;

/** The diet record's tests: signed in as the seed user, screens opened the way the app opens them. */
@Config(qualifiers = "h900dp")
public abstract class DietTestCase extends ServerTestCase {

    protected Store.User user() {
        return server.store().users.get(1);
    }

    protected static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    protected static LocalDate today() {
        return DietStore.today();
    }

    /** A record made on the server, as the app's addFood makes it. */
    protected void eat(LocalDate day, int mid, String foodKey, String unit, double count) {
        server.store().diet.add(user(), day, mid, foodKey, unit, count);
    }

    /** True when a shown TextView under root reads text (after a layout pass). */
    protected static boolean shows(View root, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return find(root, text) != null;
    }

    protected static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static View root(Activity a) {
        return a.getWindow().getDecorView();
    }
}
