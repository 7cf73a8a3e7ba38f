// Stand-in for the XhsEmoticonsKeyboard library's emoticon display listener, under the obfuscated
// name the code uses (sj.keyboard.c.b): binds one grid cell; the emoticon is null for an empty
// cell and for the delete button.
package sj.keyboard.c;

import android.view.ViewGroup;

public interface b {
    void a(int position, ViewGroup parent, sj.keyboard.a.a_2.a_3 viewHolder, Object emoticon, boolean isDelBtn);
}
