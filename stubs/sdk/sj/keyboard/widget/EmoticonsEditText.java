// Stand-in for the XhsEmoticonsKeyboard library's EmoticonsEditText: an EditText that tells the
// emoticon filters added with a(..) (EmoticonFilter, sj.keyboard.c.c) of every text change.
package sj.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class EmoticonsEditText extends EditText {

    private List<sj.keyboard.c.c> filters;

    public EmoticonsEditText(Context context) {
        super(context);
    }

    public EmoticonsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmoticonsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Adds an emoticon filter. */
    public void a(sj.keyboard.c.c filter) {
        if (filters == null) {
            filters = new ArrayList<sj.keyboard.c.c>();
        }
        if (filter != null && !filters.contains(filter)) {
            filters.add(filter);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Called from the constructor too, before the list exists.
        if (filters != null) {
            for (sj.keyboard.c.c filter : filters) {
                filter.a(this, text, start, lengthBefore, lengthAfter);
            }
        }
    }
}
