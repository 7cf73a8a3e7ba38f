// Stand-in for the XhsEmoticonsKeyboard library's EmoticonPageEntity, under the obfuscated name
// the code uses (sj.keyboard.b.b): one page of emoticons, its grid size (line rows of row
// columns), where its delete button goes (a_2), and its view once built (e() / a(View)).
package sj.keyboard.b;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class b {

    /** Where the delete button goes: none, or the last cell of the page. */
    public enum a_2 {
        GONE, LAST
    }

    private final List<?> emoticons;
    private final int line;
    private final int row;
    private final a_2 delBtnStatus;
    private final sj.keyboard.c.d<? super b> instantiateListener;
    private View rootView;

    public b(List<?> emoticons, int line, int row, a_2 delBtnStatus, sj.keyboard.c.d<? super b> instantiateListener) {
        this.emoticons = emoticons;
        this.line = line;
        this.row = row;
        this.delBtnStatus = delBtnStatus;
        this.instantiateListener = instantiateListener;
    }

    /** The page's view, null until built. */
    public View e() {
        return rootView;
    }

    public void a(View view) {
        this.rootView = view;
    }

    /** Columns of the grid. */
    public int c() {
        return row;
    }

    public int getLine() {
        return line;
    }

    public List<?> getEmoticonList() {
        return emoticons;
    }

    public a_2 getDelBtnStatus() {
        return delBtnStatus;
    }

    /** The page's view, built by the instantiate listener (or the view already set). */
    public View instantiateItem(ViewGroup container, int position) {
        if (instantiateListener != null) {
            return instantiateListener.a(container, position, this);
        }
        return rootView;
    }
}
