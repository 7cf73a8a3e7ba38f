/*
 * Opens a topic's feed screen, checks its title and its one post, then writes a post from there.
 * It checks that the composer starts with the topic's tag, that the store files the post under
 * that topic, and that the topic list grows to two posts.
 */
package com.android.pwel.pwel.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.server.CommunityStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TopicCommonActivityTest extends CommunityTestCase {

    /**
     * The adapter count includes header and footer views. Subtracting them leaves only the posts,
     * so a feed showing just a footer counts 0.
     */
    private static int feedRows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    @Test
    public void showsTheTopicsPostsAndWritingThereAddsOne() {
        signInAs("13800000101");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TopicCommonActivity.launch(from, DIET_TOPIC, "孕期饮食");
        TopicCommonActivity topic = next(from, TopicCommonActivity.class);
        assertEquals("孕期饮食", ((TextView) topic.findViewById(R.id.title_tv)).getText().toString());
        ListView list = (ListView) topic.findViewById(R.id.list_view);
        // The adapter may still be null when polling starts, so it is checked before rows are
        // counted.
        waitFor(() -> list.getAdapter() != null && feedRows(list) == 1);

        topic.findViewById(R.id.compile).performClick();
        CompileActivity compose = next(topic, CompileActivity.class);
        EditText edit = (EditText) compose.findViewById(R.id.compile_content);
        // The composer opens with the topic's tag already typed and sending already enabled.
        assertEquals("#孕期饮食#", edit.getText().toString());
        assertTrue(compose.findViewById(R.id.send_tv).isEnabled());
        edit.getText().append("今天吃了菠菜");
        compose.findViewById(R.id.send_tv).performClick();
        waitFor(compose::isFinishing);
        CommunityStore.Feed f = newestFeed();
        assertEquals("#孕期饮食#今天吃了菠菜", f.content);
        assertEquals(Arrays.asList(DIET_TOPIC), f.topics);

        // Only after deliver has run for the composer and the topic screen does the topic's list
        // show the new post as a second row.
        deliver(compose, topic);
        waitFor(() -> feedRows(list) == 2);
    }
}
