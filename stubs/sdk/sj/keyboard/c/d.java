// Stand-in for the XhsEmoticonsKeyboard library's page view instantiate listener, under the
// obfuscated name the code uses (sj.keyboard.c.d): builds (or returns) the view of one page.
package sj.keyboard.c;

import android.view.View;
import android.view.ViewGroup;

public interface d<T> {
    View a(ViewGroup container, int position, T pageEntity);
}
