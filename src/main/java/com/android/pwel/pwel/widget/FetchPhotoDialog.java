/*
 * Dialog with three buttons that reports the chosen photo source through FetchPhotoClickListener.
 * The constructor wires each button to this dialog's onClick, which closes the dialog and then
 * calls the listener method that matches the button id.
 */
package com.android.pwel.pwel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.android.pwel.pwel.R;

/**
 * 选择头像来源: 相册、拍照或取消
 */
public class FetchPhotoDialog extends Dialog implements View.OnClickListener {

    public interface FetchPhotoClickListener {
        void fetchFromAlbumClick();

        void fetchFromCameraClick();

        void cancelClick();
    }

    private FetchPhotoClickListener mListener;

    public FetchPhotoDialog(Context context) {
        super(context);
        setContentView(R.layout.fetch_photo_dialog_layout);
        findViewById(R.id.from_album).setOnClickListener(this);
        findViewById(R.id.from_camera).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    public void setFetchPhotoClickListener(FetchPhotoClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the listener check, so a tap always closes the dialog, even when no
        // listener is set.
        dismiss();
        if (mListener == null) {
            return;
        }
        if (v.getId() == R.id.from_album) {
            mListener.fetchFromAlbumClick();
        } else if (v.getId() == R.id.from_camera) {
            mListener.fetchFromCameraClick();
        } else {
            // Any id other than the album and camera buttons, including cancel, reports
            // cancelClick.
            mListener.cancelClick();
        }
    }
}
