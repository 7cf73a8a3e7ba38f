/*
 * Tests RichTextHelper.buildRichText, which turns a post's text into a SpannableStringBuilder,
 * given the topics and users the post names. The tests take the spans back out by type and click
 * them on a plain activity, then check which screen or URL each one starts. Mentions and topics
 * come back as ClickableSpan, a web link as ClickableImageSpan, and an emoji with a picture as
 * ImageSpan.
 */
package com.android.pwel.pwel.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.android.pwel.pwel.community.activity.PeopleInformationActicity;
import com.android.pwel.pwel.community.activity.TopicCommonActivity;
import com.android.pwel.pwel.community.utils.ClickableImageSpan;
import com.android.pwel.pwel.community.utils.RichTextHelper;
import com.android.pwel.pwel.model.ResultsBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The rich text of a post: @name, #topic#, web links and emoji. */
@RunWith(RobolectricTestRunner.class)
public class RichTextHelperTest {

    @Test
    public void mentionsTopicsLinksAndEmojiBecomeSpans() {
        // A created activity serves as the context the helper starts screens from, and its shadow
        // records those intents.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ResultsBean.RelatedUsersBean user = new ResultsBean.RelatedUsersBean();
        user.id = "u1";
        user.name = "豆豆";
        ResultsBean.TopicsBean topic = new ResultsBean.TopicsBean();
        topic.id = "t1";
        topic.name = "孕期饮食";
        // The text holds one known mention, one known topic, one http link, two emoji, and a
        // mention of a user who is not in the list.
        String text = "@豆豆 看#孕期饮食# http://www.example/a \ud83c\udf39\ud83d\ude00 @路人";
        TextView view = new TextView(a);
        SpannableStringBuilder sb = RichTextHelper.buildRichText(text, a, view, Arrays.asList(topic), Arrays.asList(user));

        ClickableSpan[] links = sb.getSpans(0, sb.length(), ClickableSpan.class);
        // Exactly three clickable spans are expected: @豆豆, the topic and @路人, indexed in that
        // order by the checks below.
        assertEquals(3, links.length);
        assertEquals("@豆豆", sb.subSequence(sb.getSpanStart(links[0]), sb.getSpanEnd(links[0])).toString());
        // A known mention opens PeopleInformationActicity with the user's id, u1.
        links[0].onClick(view);
        Intent person = shadowOf(a).getNextStartedActivity();
        assertEquals(PeopleInformationActicity.class.getName(), person.getComponent().getClassName());
        assertEquals("u1", person.getStringExtra("people_id_key"));
        // The topic opens TopicCommonActivity with the topic's id, t1, matched by its name between
        // the # signs.
        links[1].onClick(view);
        Intent topicScreen = shadowOf(a).getNextStartedActivity();
        assertEquals(TopicCommonActivity.class.getName(), topicScreen.getComponent().getClassName());
        assertEquals("t1", topicScreen.getStringExtra("topic_id_key"));
        links[2].onClick(view);  // @路人 is not among the post's users: nothing opens
        assertNull(shadowOf(a).getNextStartedActivity());

        // The link becomes one ClickableImageSpan, and its click starts an intent whose data is
        // the URL.
        ClickableImageSpan[] web = sb.getSpans(0, sb.length(), ClickableImageSpan.class);
        assertEquals(1, web.length);
        web[0].onClick(view);
        assertEquals("http://www.example/a", shadowOf(a).getNextStartedActivity().getDataString());

        // Emoji with a picture (emoji_0x1f339) become an image; others stay text.
        int rose = text.indexOf("\ud83c\udf39");
        // Each emoji takes two chars, so rose to rose + 2 covers the first one and rose + 2 to
        // rose + 4 the next.
        assertEquals(1, sb.getSpans(rose, rose + 2, ImageSpan.class).length);
        assertEquals(0, sb.getSpans(rose + 2, rose + 4, ImageSpan.class).length);
    }

    @Test
    public void aSecureLinkBecomesALinkToo() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        TextView view = new TextView(a);
        // Null topic and user lists are passed for a text with no mention or topic, and an https
        // link is matched as well as http.
        SpannableStringBuilder sb = RichTextHelper.buildRichText("详见 https://www.example/b", a, view, null, null);
        ClickableImageSpan[] web = sb.getSpans(0, sb.length(), ClickableImageSpan.class);
        assertEquals(1, web.length);
        web[0].onClick(view);
        assertEquals("https://www.example/b", shadowOf(a).getNextStartedActivity().getDataString());
    }
}
