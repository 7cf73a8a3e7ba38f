/*
 * Turns a list of ingredient models into rows that show an image and the ingredient name, using
 * the same row layout as the recipe adapter. getView inflates a row only when none is recycled and
 * keeps its views in a holder stored in the tag. It then sets the name from getShicai and passes
 * the image URL to the shared ImageLoader, which fills the view asynchronously and stretches it to
 * fit once loaded. getItem returns the model, ids are the positions, and the list is read as the
 * caller passed it.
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
import com.android.pwel.pwel.model.CompleteShiCaiModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 食材适配器
 */
public class IngredientAdapter extends BaseAdapter {

    private List<CompleteShiCaiModel> items; //数据
    private Context context;


    public IngredientAdapter(List<CompleteShiCaiModel> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        IngredientViewHolder holder = null;
        if (convertView == null) {
            holder = new IngredientViewHolder();
            // This is the same layout as the recipe rows, so the holder finds the imageview and
            // name ids there.
            convertView = View.inflate(context, R.layout.food_detail_cookbook_item_layout, null);
            holder.image = (ImageView) convertView.findViewById(R.id.imageview);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (IngredientViewHolder) convertView.getTag();
        }
        CompleteShiCaiModel model = items.get(position);
        holder.name.setText(model.getShicai());
        loadImage(model.getImg(), holder.image);
        return convertView;
    }

    /**
     * 下载图片
     */
    private void loadImage(String url, final ImageView image) {
        // Null options means the loader's default display options. The scale type changes to
        // FIT_XY only once the bitmap arrives, so a recycled row keeps it from earlier loads.
        ImageLoader.getInstance().displayImage(url, image, null, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }
            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }
            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                image.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }

    class IngredientViewHolder {
        ImageView image;
        TextView name;
    }
}
