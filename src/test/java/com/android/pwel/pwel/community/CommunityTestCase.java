package com.android.pwel.pwel.community;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.android.pwel.pwel.HomeActivity;
import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.ServerTestCase;
import com.android.pwel.pwel.server.CommunityStore;

import org.robolectric.Robolectric;

/** The community tab's tests: the app started as the launcher starts it, signed in or out. */
public abstract class CommunityTestCase extends ServerTestCase {
    /** Seed users of stubs/server/data/community.json. */
    static final String MIMI = "c0000000000000000000a001", DOUDOU = "c0000000000000000000a002", LILY = "c0000000000000000000a003";

    protected CommunityStore community() {
        return server.store().community;
    }

    /** HomeActivity once it holds a community token (the user's when signed in, else the app's). */
    protected HomeActivity startHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        PWApplication app = PWApplication.getApplication();
        waitFor(() -> app.isLogin() ? app.getIsUmengLogin() : app.getUmengToken() != null && !app.getUmengToken().isEmpty());
        return home;
    }

    /** Signs the seed user in; returns her community uid. */
    protected String signInCommunity() {
        signIn();
        startHome();
        return PWApplication.getApplication().getUmengUid();
    }

    /** HomeActivity on its 圈子 tab. */
    protected HomeActivity startCommunityTab() {
        HomeActivity home = startHome();
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        waitFor(() -> fragment(home, MyCommunityFragment.class) != null);
        return home;
    }

    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    /** The fragment once the screen shows it (transactions run on the main looper). */
    static <T extends Fragment> T shown(FragmentActivity a, Class<T> type) {
        waitFor(() -> fragment(a, type) != null);
        return fragment(a, type);
    }

    /** The list of a feed or people fragment once its first answer is shown. */
    static ListView loadedList(Fragment f, int listId, int rows) {
        ListView list = (ListView) f.getView().findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() >= rows);
        return list;
    }

    static ListView feedList(Fragment f, int rows) {
        return loadedList(f, R.id.list_view, rows);
    }

    /** Row i as the list's adapter draws it (listeners bound to that row). */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    static String text(View v, int id) {
        return ((android.widget.TextView) v.findViewById(id)).getText().toString();
    }
}
