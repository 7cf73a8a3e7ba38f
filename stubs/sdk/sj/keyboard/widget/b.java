// Stand-in for the XhsEmoticonsKeyboard library's EmoticonPageView, under the obfuscated name the
// code uses (sj.keyboard.widget.b): one page of the emoticon keyboard, a grid of cells.
package sj.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.GridView;

public class b extends FrameLayout {

    private final GridView gridView;

    public b(Context context) {
        this(context, null);
    }

    public b(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridView = new GridView(context);
        gridView.setGravity(Gravity.CENTER);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setSelector(new android.graphics.drawable.ColorDrawable(0));
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public GridView getEmoticonsGridView() {
        return gridView;
    }

    public void setNumColumns(int columns) {
        gridView.setNumColumns(columns);
    }
}
