package com.android.pwel.pwel.community.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view of a post or comment; its emoji and links are the spans RichTextHelper builds.
 */
public class EmojiTextView extends TextView {
    public EmojiTextView(Context context) {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
