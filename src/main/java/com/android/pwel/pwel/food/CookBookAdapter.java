/*
 * Turns a list of recipe models into list rows that each show a thumbnail and the recipe name.
 * getView inflates a row only when none is recycled and keeps its image and text views in a holder
 * stored in the row's tag. On every bind it sets the name from getCaipu and passes the image URL
 * to the shared ImageLoader, which fills the view asynchronously. The list is kept as the caller
 * passed it and read on every call, so changes the caller makes to it show once the list view
 * refreshes.
 */
package com.android.pwel.pwel.food;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.model.CookBookModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class CookBookAdapter extends BaseAdapter {

    private List<CookBookModel> items; //食谱数据
    private Context context;


    public CookBookAdapter(List<CookBookModel> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CookBookViewHolder holder = null;
        // A new row is inflated only when the ListView has no recycled one; its child views are
        // looked up once here and kept in the tag.
        if (convertView == null) {
            holder = new CookBookViewHolder();
            convertView = View.inflate(context, R.layout.food_detail_cookbook_item_layout, null);
            holder.image = (ImageView) convertView.findViewById(R.id.imageview);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            // A recycled row was inflated by the branch above, so its tag holds the holder set
            // there.
            holder = (CookBookViewHolder) convertView.getTag();
        }
        CookBookModel model = items.get(position);
        holder.name.setText(model.getCaipu());
        loadImage(model.getImg(), holder.image);
        return convertView;
    }

    /**
     * 下载食谱缩略图
     */
    private void loadImage(String url, final ImageView image) {
        ImageLoader.getInstance().displayImage(url, image, null, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // The scale type changes only once a bitmap has arrived. While loading or after a
                // failure the view keeps its current scale type, and a recycled row keeps FIT_XY
                // from earlier loads.
                image.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }

    class CookBookViewHolder {
        ImageView image;
        TextView name;
    }
}
