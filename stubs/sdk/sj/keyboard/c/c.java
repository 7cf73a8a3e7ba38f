// Stand-in for the XhsEmoticonsKeyboard library's EmoticonFilter (sj.keyboard.c.c; the code
// only passes a subclass to EmoticonsEditText.a(..), so this name is chosen to sit with the
// library's other callbacks in sj.keyboard.c). A subclass is told of every text change of the
// EmoticonsEditText it is added to, e.g. to turn emoji text into images.
package sj.keyboard.c;

import android.widget.EditText;

public abstract class c {
    public abstract void a(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter);
}
