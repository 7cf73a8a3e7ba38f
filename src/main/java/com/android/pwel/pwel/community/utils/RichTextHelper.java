/*
 * Turns plain post text into a SpannableStringBuilder in which mentions, #topics#, http(s) links
 * and emoji become clickable or image spans. buildRichText scans the text once with one combined
 * regex and attaches one span per match. Mention and topic clicks look the matched text up in the
 * lists passed in and open the matching profile or topic screen. Links are drawn as a web icon
 * that opens a viewer, and emoji are replaced by bundled images found through loadEmojiDrawable.
 * The target TextView is set up for span clicks before any spans are added.
 */
package com.android.pwel.pwel.community.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.community.activity.PeopleInformationActicity;
import com.android.pwel.pwel.community.activity.TopicCommonActivity;
import com.android.pwel.pwel.model.ResultsBean;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichTextHelper {
    private static final String MENTION_PATTERN = "@[\\w\\p{InCJKUnifiedIdeographs}-]{1,26}";
    /**
     * Matches text between two '#' signs made of printable or CJK characters other than '#', so
     * "#a b#" is one topic, space included.
     */
    private static final String TOPIC_PATTERN = "#[\\p{Print}\\p{InCJKUnifiedIdeographs}&&[^#]]+#";
    private static final String URL_PATTERN =
            "https?://[a-zA-Z0-9+&@#/%?=~_\\-|!:,\\.;]*[a-zA-Z0-9+&@#/%=~_|]";
    private static final String EMOJI_PATTERN = "[\\u20a0-\\u32ff\\ud83c\\udc00-\\ud83d\\udeff\\udbb9\\udce5-\\udbb9\\udcee]";
    /**
     * None of the four sub-patterns has its own capturing group, so groups 1 to 4 map to mention,
     * topic, URL and emoji in that order; adding a group inside any of them would shift the group
     * numbers read in buildRichText. At each position the alternatives are tried left to right.
     */
    private static final String ALL_PATTERN =
            String.format("(%s)|(%s)|(%s)|(%s)", MENTION_PATTERN, TOPIC_PATTERN, URL_PATTERN,EMOJI_PATTERN);
    /**
     * Returns the builder with spans attached but does not call setText, so the caller must still
     * put the result on textView; null or empty lists leave mention and topic clicks doing
     * nothing.
     */
    public static SpannableStringBuilder buildRichText(String richText, final Context context, TextView textView,
            final List<ResultsBean.TopicsBean> topics,final List<ResultsBean.RelatedUsersBean> relatedUsers) {
        SpannableStringBuilder sb = new SpannableStringBuilder(richText);
        Pattern pattern = Pattern.compile(ALL_PATTERN);
        Matcher matcher = pattern.matcher(sb);
        // Only text with at least one match gets ClickableMovementMethod, which routes touches to
        // the clickable spans; an EditText keeps its own movement method so it can still be
        // edited.
        if (matcher.find() && !(textView instanceof EditText)) {
            textView.setMovementMethod(ClickableMovementMethod.getInstance());
            textView.setFocusable(false);
            textView.setClickable(false);
            textView.setLongClickable(false);
        }
        // The probe find above consumed the first match; without reset the loop would start after
        // it and leave that match unstyled.
        matcher.reset();
        while (matcher.find()) {
            //用户名
            final String mentionName = matcher.group(1);
            //话题
            final String topicText = matcher.group(2);
            //url
            final String urlText = matcher.group(3);
            //emoji
            final String emojiText = matcher.group(4);
            // Exactly one alternative matched, so exactly one of the four group strings is
            // non-null and only one branch below runs.
            if (mentionName != null) {
                int start = matcher.start(1);
                // Same as matcher.end(1); the span includes the leading '@'.
                int end = start + mentionName.length();
                sb.setSpan(new ClickableTextSpan(context) {
                    @Override
                    public void onClick(View widget) {
                        // Compares the matched text with "@" + name for each related user; every
                        // matching entry launches a profile screen, since the loop does not stop
                        // at the first match.
                        if (relatedUsers != null && relatedUsers.size() >0){
                            for (int i = 0 ; i < relatedUsers.size() ; i ++){
                                if (mentionName.equals("@"+relatedUsers.get(i).name)){
                                    PeopleInformationActicity.launch(context,relatedUsers.get(i).id);
                                }
                            }
                        }
                    }
                }, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            //topic
            if (topicText != null) {
                int start = matcher.start(2);
                int end = start + topicText.length();
                sb.setSpan(new ClickableTextSpan(context) {
                    @Override
                    public void onClick(View widget) {
                        if (topics != null && topics.size() >0){
                            for (int i = 0 ; i < topics.size() ; i ++){
                                // Topic names are wrapped in '#' before comparing, e.g. name
                                // "food" matches "#food#".
                                if (topicText.equals("#"+topics.get(i).name+"#")){
                                    TopicCommonActivity.launch(context,topics.get(i).id,topics.get(i).name);
                                }
                            }
                        }
                    }
                }, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            //url
            if (urlText != null) {
                int start = matcher.start(3);
                int end = start + urlText.length();
                // The URL characters stay in the text but are drawn as the button_web icon at its
                // intrinsic size, and a tap on it is routed by ClickableMovementMethod.
                Drawable drawable = context.getResources().getDrawable(R.drawable.button_web);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                sb.setSpan(new ClickableImageSpan(drawable,ImageSpan.ALIGN_BOTTOM) {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlText));
                        context.startActivity(intent);
                    }

                    @Override
                    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                        Drawable image = getDrawable();
                        canvas.save();
                        // Sets the image bottom half a font descent above the line bottom, e.g.
                        // bottom 60, image bottom 40, descent 10 gives transY = 60 - 40 - 5 = 15.
                        int transY = bottom - image.getBounds().bottom - paint.getFontMetricsInt().descent / 2;
                        canvas.translate(x, transY);
                        image.draw(canvas);
                        canvas.restore();
                    }
                }, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if(emojiText != null){
                int start = matcher.start(4);
                int end = start + emojiText.length();
                // Only the first code point names the resource, in lowercase hex, e.g. code point
                // 9786 gives "emoji_0x263a".
                int codePoint = Character.codePointAt(emojiText,0);
                String hexCode = Integer.toHexString(codePoint);
                if (!TextUtils.isEmpty(hexCode)) {
                    Drawable drawable = loadEmojiDrawable(context, "emoji_0x" + hexCode);
                    // When no resource has that name, the emoji stays as plain characters.
                    if (drawable != null){
                        // Every emoji is drawn as a 17sp square whatever its own size, so it
                        // scales with the user's font size.
                        drawable.setBounds(0, 0, UiUtils.spToPx(context,17), UiUtils.spToPx(context,17));
                        sb.setSpan(new ImageSpan(drawable,ImageSpan.ALIGN_BOTTOM) {
                            @Override
                            public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                                Drawable image = getDrawable();
                                canvas.save();
                                // Same offset rule as the link icon, so emoji and icons sit on the
                                // same baseline.
                                int transY = bottom - image.getBounds().bottom - paint.getFontMetricsInt().descent / 2;
                                canvas.translate(x, transY);
                                image.draw(canvas);
                                canvas.restore();
                            }
                        }, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            }
        }
        return sb;
    }
    /**
     * Looks the name up first among mipmap resources and then among drawable resources;
     * getIdentifier returns 0 when the name is missing, getDrawable then throws, and the catch
     * makes the method return null instead.
     */
    public static Drawable loadEmojiDrawable(Context context, String emojiName) {
        int resId = context.getResources().getIdentifier(emojiName, "mipmap", context.getPackageName());
        if (resId <= 0) {
            resId = context.getResources().getIdentifier(emojiName, "drawable", context.getPackageName());
        }
        Drawable drawable = null;
        try {
            // API 21 and later use the theme-aware overload with a null theme; older versions only
            // have the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawable = context.getResources().getDrawable(resId, (Resources.Theme) null);
            } else {
                drawable = context.getResources().getDrawable(resId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }
}
