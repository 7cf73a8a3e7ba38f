// Stand-in for the XhsEmoticonsKeyboard library's EmoticonsAdapter, under the obfuscated name the
// code uses (sj.keyboard.a.a_2): the grid adapter of one emoticon page. Each cell is a root view
// (a_3.a) holding a frame (a_3.b) holding an ImageView (a_3.c); the display listener set with
// a(..) binds it. Without one, a tap goes to the click listener given to the constructor.
package sj.keyboard.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

public class a_2<T> extends BaseAdapter {

    /** One cell's views. */
    public static class a_3 {
        public View a;
        public ViewGroup b;
        public ImageView c;
    }

    private final Context context;
    private final sj.keyboard.b.b pageEntity;
    private final sj.keyboard.c.a_2 clickListener;
    private sj.keyboard.c.b displayListener;

    public a_2(Context context, sj.keyboard.b.b pageEntity, sj.keyboard.c.a_2 clickListener) {
        this.context = context;
        this.pageEntity = pageEntity;
        this.clickListener = clickListener;
    }

    public void a(sj.keyboard.c.b listener) {
        this.displayListener = listener;
    }

    private boolean hasDelBtn() {
        return pageEntity.getDelBtnStatus() == sj.keyboard.b.b.a_2.LAST;
    }

    @Override
    public int getCount() {
        if (hasDelBtn()) {
            return pageEntity.getLine() * pageEntity.c();
        }
        return pageEntity.getEmoticonList().size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getItem(int position) {
        List<?> list = pageEntity.getEmoticonList();
        return position < list.size() ? (T) list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean isDelBtn(int position) {
        return hasDelBtn() && position == getCount() - 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        a_3 holder;
        // Each new cell is built in code here: a FrameLayout holding a padded FrameLayout that
        // holds the image, with a 48dp height when the grid has no height yet. The library's
        // adapter inflates its cell from a layout resource instead.
        if (convertView == null) {
            holder = new a_3();
            float density = context.getResources().getDisplayMetrics().density;
            int height = parent.getHeight() > 0 ? parent.getHeight() / pageEntity.getLine() : (int) (48 * density);
            FrameLayout root = new FrameLayout(context);
            root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            FrameLayout frame = new FrameLayout(context);
            int pad = (int) (6 * density);
            frame.setPadding(pad, pad, pad, pad);
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            frame.addView(image, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            root.addView(frame, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            holder.a = root;
            holder.b = frame;
            holder.c = image;
            root.setTag(holder);
        } else {
            holder = (a_3) convertView.getTag();
        }
        final T item = isDelBtn(position) ? null : getItem(position);
        final boolean del = isDelBtn(position);
        holder.c.setImageDrawable(null);
        holder.a.setOnClickListener(null);
        if (displayListener != null) {
            displayListener.a(position, parent, holder, item, del);
        } else if (clickListener != null && (item != null || del)) {
            holder.a.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.a(item, 0, del);
                }
            });
        }
        return holder.a;
    }
}
