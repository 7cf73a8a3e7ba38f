// Stand-in for the XhsEmoticonsKeyboard library's EmoticonsKeyBoardPopWindow, under the
// obfuscated name the code uses (sj.keyboard.a_2): a PopupWindow at the bottom of the activity,
// as tall as the remembered keyboard height, showing the pages of the page-set adapter given to
// a(adapter) side by side in a horizontal scroller; a() shows it or, if showing, dismisses it.
package sj.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class a_2 extends PopupWindow {

    private final Context context;
    private final LinearLayout pagesLayout;

    public a_2(Context context) {
        super(context);
        this.context = context;
        HorizontalScrollView scroller = new HorizontalScrollView(context);
        pagesLayout = new LinearLayout(context);
        pagesLayout.setOrientation(LinearLayout.HORIZONTAL);
        scroller.addView(pagesLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(scroller);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(sj.keyboard.d.a_2.b(context));
        setOutsideTouchable(false);
        setFocusable(false);
    }

    /** Shows the pages of this adapter. */
    public void a(sj.keyboard.a.b adapter) {
        pagesLayout.removeAllViews();
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int position = 0;
        for (sj.keyboard.b.c pageSet : adapter.getPageSetEntityList()) {
            for (sj.keyboard.b.b page : pageSet.getPageEntityList()) {
                View view = page.instantiateItem(pagesLayout, position++);
                if (view == null) {
                    continue;
                }
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                pagesLayout.addView(view, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /** Shows the keyboard at the bottom of the activity, or dismisses it if it is showing. */
    public void a() {
        if (isShowing()) {
            dismiss();
            return;
        }
        if (!(context instanceof Activity)) {
            return;
        }
        View anchor = ((Activity) context).getWindow().getDecorView();
        if (anchor.getWindowToken() == null) {
            return;
        }
        setHeight(sj.keyboard.d.a_2.b(context));
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
