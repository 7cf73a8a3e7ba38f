/*
 * Adapter for a grid of post pictures. Each cell is an ImageView built in code and filled from the
 * thumbnail list through Universal Image Loader. A tap opens the image viewer activity with the
 * original URL at the same index. The two lists are matched by position, so originUrls needs at
 * least as many entries as thumbUrls.
 */
package com.android.pwel.pwel.community.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.photoview.SimpleSampleActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The picture grid of a post: one square cell per thumbnail; a tap opens the original picture.
 */
public class ImageGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> thumbUrls;
    private final List<String> originUrls;
    /**
     * Options shared by every cell: a placeholder shows while loading or for an empty URL, and
     * loaded images are cached in memory and on disk.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.null_bg).showImageForEmptyUri(R.drawable.null_bg)
            .cacheInMemory(true).cacheOnDisk(true).build();

    public ImageGridAdapter(Context context, List<String> thumbUrls, List<String> originUrls) {
        this.context = context;
        this.thumbUrls = thumbUrls;
        this.originUrls = originUrls;
    }

    @Override
    public int getCount() {
        // The cell count follows the thumbnail list only.
        return thumbUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return thumbUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled cells are the ImageViews this method built, so the cast holds. Only new cells
        // need the scale type and fixed height.
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int size = context.getResources().getDimensionPixelSize(R.dimen.community_grid_image);
            // The cells sit in an AbsListView, so its LayoutParams type is used. Width fills the
            // column and height comes from the dimension resource.
            image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        }
        ImageLoader.getInstance().displayImage(thumbUrls.get(position), image, options);
        // The listener is replaced on every bind so that a recycled cell opens the picture for its
        // current position, not the one it first showed.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleSampleActivity.launch(context, originUrls.get(position));
            }
        });
        return image;
    }
}
