package com.android.pwel.pwel.community.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;

import com.android.pwel.pwel.HomeActivity;
import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.ServerTestCase;
import com.android.pwel.pwel.model.ResultsBean;
import com.android.pwel.pwel.server.CommunityStore;
import com.android.pwel.pwel.server.StubServer;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Community screens against the stand-in server's seed (stubs/server/data/community.json). */
public abstract class CommunityTestCase extends ServerTestCase {

    static final String MOM = "c0000000000000000000a001";      // 小米妈妈, phone 13800000101, follows LILY
    static final String DOUDOU = "c0000000000000000000a002";   // 豆豆, phone 13800000102
    static final String LILY = "c0000000000000000000a003";     // 营养师Lily
    static final String DIET_TOPIC = "t0000000000000000000000001";  // 孕期饮食
    static final String MOM_FEED = "f0000000000000000000000002";    // one comment by DOUDOU
    static final String LILY_FEED = "f0000000000000000000000001";   // no comments

    CommunityStore community() {
        return server.store().community;
    }

    /** Signs in through the app's sign-in; the home screen it opens fetches the community token. */
    void signInAs(String phone) {
        signIn(phone, SEED_PASSWORD);
        Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("login", "Yes")).setup();
        waitFor(() -> PWApplication.getApplication().getIsUmengLogin());
    }

    /** The activity that `from` started last, created and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands a finished screen's result to the screen that started it for a result. */
    static void deliver(Activity child, Activity parent) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** A post as the community lists parse it, seen by viewer. */
    ResultsBean bean(String feedId, String viewer) {
        CommunityStore c = community();
        return new Gson().fromJson(StubServer.GSON.toJson(c.feedJson(c.feeds.get(feedId), viewer)), ResultsBean.class);
    }

    /** The newest post on the server. */
    CommunityStore.Feed newestFeed() {
        return community().visibleFeeds().get(0);
    }
}
