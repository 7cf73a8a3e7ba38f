package com.android.pwel.pwel.community.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view of a post in the community lists; its emoji and links are the spans RichTextHelper builds.
 */
public class EmojiMainTextView extends TextView {
    public EmojiMainTextView(Context context) {
        super(context);
    }

    public EmojiMainTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
