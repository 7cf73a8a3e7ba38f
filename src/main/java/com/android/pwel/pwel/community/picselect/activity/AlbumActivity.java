/*
 * Image picker. It takes the starting selection from the intent, lists device images from
 * MediaStore in a grid with the newest first, and toggles an image's selection when it is tapped.
 * The right title text shows the count and returns the selection as RESULT_OK. Images are matched
 * by File equality, which compares paths, so images passed in by the caller show as checked even
 * though they are different objects.
 */
package com.android.pwel.pwel.community.picselect.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.adapter.CommonAdapter;
import com.android.pwel.pwel.adapter.ViewHolder;
import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.community.picselect.bean.SelectedImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册: 列出手机里的图片(MediaStore), 点选图片, 完成后把选中的列表交回(键同传入的SELECTED_IMG_LIST)
 */
public class AlbumActivity extends BaseActivity {

    public static final String SELECTED_IMG_LIST = "selectedImglist";

    private ArrayList<SelectedImage> mSelectImgList;
    private List<SelectedImage> mAlbumList = new ArrayList<>();
    private CommonAdapter<SelectedImage> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_layout);
        mSelectImgList = getIntent().getParcelableArrayListExtra(SELECTED_IMG_LIST);
        // Callers may pass no list; an empty one lets all later code assume a non-null selection.
        if (mSelectImgList == null) {
            mSelectImgList = new ArrayList<>();
        }
        setActionBarTitle(getString(R.string.album_title));
        // Only this text returns data; the back view just calls finish, so the caller gets
        // RESULT_CANCELED and no list.
        setRightTextOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra(SELECTED_IMG_LIST, mSelectImgList);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        GridView gridView = (GridView) findViewById(R.id.album_grid);
        mAdapter = new CommonAdapter<SelectedImage>(this, mAlbumList, R.layout.album_item_layout) {
            @Override
            public void convert(ViewHolder holder, SelectedImage item) {
                ImageLoader.getInstance().displayImage("file://" + item.getFile().getAbsolutePath(), (ImageView) holder.getView(R.id.img));
                // Rows are recycled, so the check mark is set to visible or gone on every bind.
                holder.getView(R.id.check).setVisibility(indexOfSelected(item) >= 0 ? View.VISIBLE : View.GONE);
            }
        };
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggle: a selected image is removed by its index; otherwise it is appended, so
                // the list keeps tap order.
                int index = indexOfSelected(mAlbumList.get(position));
                if (index >= 0) {
                    mSelectImgList.remove(index);
                } else {
                    mSelectImgList.add(mAlbumList.get(position));
                }
                showSelectedCount();
                mAdapter.notifyDataSetChanged();
            }
        });
        // Must come after mAdapter is created, because loadImages calls notifyDataSetChanged on
        // it.
        loadImages();
        // Shows the count of the initial selection before any tap.
        showSelectedCount();
    }

    /**
     * 手机里的图片, 新的在前
     */
    private void loadImages() {
        // Reads only the DATA column, the file path, from all external images, with no filter.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the grid empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mAlbumList.add(new SelectedImage(cursor.getString(0)));
            }
            cursor.close();
        }
        mAdapter.notifyDataSetChanged();
    }

    private int indexOfSelected(SelectedImage image) {
        for (int i = 0; i < mSelectImgList.size(); i++) {
            // Linear search; for example, with the selection [a.jpg, b.jpg], tapping b.jpg returns
            // 1 and the click handler removes that entry. -1 means the image is not selected.
            if (mSelectImgList.get(i).getFile().equals(image.getFile())) {
                return i;
            }
        }
        return -1;
    }

    private void showSelectedCount() {
        // album_done is a format string; the current count is inserted into it, e.g. 3 after three
        // taps on different images.
        setRightText(getString(R.string.album_done, mSelectImgList.size()));
    }
}
