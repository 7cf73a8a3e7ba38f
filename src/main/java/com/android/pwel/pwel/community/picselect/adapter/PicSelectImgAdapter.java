/*
 * RecyclerView adapter over the caller's list of selected images. Once a footer listener is set,
 * it adds one extra cell that shows the add view in place of an image and forwards taps to that
 * listener. Images and the footer share one layout and one view type; onBindViewHolder decides by
 * position. The list is kept by reference, so the caller must notify the adapter after changing
 * it.
 */
package com.android.pwel.pwel.community.picselect.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.community.picselect.bean.SelectedImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 发帖页选中图片的列表; 设置了OnFooterClickListener时最后一格是"+", 点它重新选图
 */
public class PicSelectImgAdapter extends RecyclerView.Adapter<PicSelectImgAdapter.ImgHolder> {

    public interface OnFooterClickListener {
        void onFooterViewClick();
    }

    private final ArrayList<SelectedImage> mList;
    private final Context mContext;
    private OnFooterClickListener mOnFooterClickListener;

    public PicSelectImgAdapter(ArrayList<SelectedImage> list, Context context) {
        mList = list;
        mContext = context;
    }

    public void setOnFooterClickListener(OnFooterClickListener listener) {
        mOnFooterClickListener = listener;
        // The item count depends on the listener, so a refresh is needed to add or remove the
        // footer cell.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // For example, 3 images and a listener give 4 cells, with the footer at position 3.
        return mList.size() + (mOnFooterClickListener != null ? 1 : 0);
    }

    @Override
    public ImgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImgHolder(LayoutInflater.from(mContext).inflate(R.layout.pic_select_img_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ImgHolder holder, int position) {
        // Only position mList.size() is the footer, and that position exists only while a listener
        // is set.
        boolean footer = position == mList.size();
        holder.img.setVisibility(footer ? View.GONE : View.VISIBLE);
        holder.add.setVisibility(footer ? View.VISIBLE : View.GONE);
        if (footer) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so this calls the listener set most
                    // recently.
                    mOnFooterClickListener.onFooterViewClick();
                }
            });
        } else {
            // Cleared because a holder recycled from the footer would otherwise keep the footer's
            // click action.
            holder.itemView.setOnClickListener(null);
            ImageLoader.getInstance().displayImage("file://" + mList.get(position).getFile().getAbsolutePath(), holder.img);
        }
    }

    static class ImgHolder extends RecyclerView.ViewHolder {
        final ImageView img;
        final TextView add;

        ImgHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.img);
            add = (TextView) itemView.findViewById(R.id.add_tv);
        }
    }
}
