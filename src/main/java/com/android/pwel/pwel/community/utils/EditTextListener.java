/*
 * Edit-text listener that, after a change, walks the entries of com.c.a.b.a and covers each
 * occurrence of an entry's string b that begins inside the changed range with an ImageSpan of
 * drawable a. The drawable is scaled to the field's text size.
 */
package com.android.pwel.pwel.community.utils;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;

/**
 * 输入框的表情过滤: 新输入的emoji字符显示成表情图片(表情列表里的图标, 没有图标的保持文字)
 */
public class EditTextListener extends sj.keyboard.c.c {

    @Override
    public void a(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter) {
        Editable editable = editText.getText();
        String content = editable.toString();
        // lengthAfter counts the inserted characters; end is clamped so it never passes the text
        // length.
        int end = Math.min(start + lengthAfter, content.length());
        int size = (int) editText.getTextSize();
        for (com.c.a.c emoji : com.c.a.b.a) {
            // Entries with a equal to 0 have no drawable and stay as plain text.
            if (emoji.a == 0) {
                continue;
            }
            // Matches are searched only from start onward, and a match counts only if it begins
            // before end. For example, with start=3 and lengthAfter=2, end is 5: a match at 4 gets
            // a span even if it runs past 5, and a match at 2 is never found. Each search resumes
            // after the previous match.
            for (int i = content.indexOf(emoji.b, start); i >= 0 && i < end; i = content.indexOf(emoji.b, i + emoji.b.length())) {
                // A separate drawable is fetched for each match, and its bounds are set to the
                // text size.
                Drawable drawable = editText.getResources().getDrawable(emoji.a);
                drawable.setBounds(0, 0, size, size);
                editable.setSpan(new ImageSpan(drawable), i, i + emoji.b.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
