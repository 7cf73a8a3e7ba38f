/*
 * Activity that decodes the picture named in the intent, shows it, and on save crops the largest
 * centred region of the requested ratio. The crop is written as a PNG into the cache directory and
 * its file URI is returned as the result. Cancel, or a failed save, finishes without setting a
 * result, so the caller gets RESULT_CANCELED.
 */
package com.android.pwel.pwel.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.pwel.pwel.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁剪图片: 显示"image_uri"的图片, 确定后按aspect_x:aspect_y从中间裁剪,
 * 存为缓存目录里的PNG, 以"image_uri"返回
 */
public class CropImage extends Activity implements View.OnClickListener {

    /**
     * The decoded full picture that crop reads from. It is null only when onCreate has already
     * finished the activity.
     */
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image_layout);
        Uri uri = getIntent().getParcelableExtra("image_uri");
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            mBitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException | RuntimeException e) {
            mBitmap = null;
        }
        if (mBitmap == null) {
            Toast.makeText(this, R.string.crop_fail, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.image)).setImageBitmap(mBitmap);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save) {
            try {
                Intent data = new Intent();
                data.putExtra("image_uri", Uri.fromFile(save(crop())));
                setResult(RESULT_OK, data);
            } catch (IOException e) {
                Toast.makeText(this, R.string.crop_fail, Toast.LENGTH_SHORT).show();
            }
        }
        // Reached for a save, a failed save and a cancel alike. setResult runs before this, so the
        // data reaches the caller.
        finish();
    }

    private Bitmap crop() {
        int ax = getIntent().getIntExtra("aspect_x", 1);
        int ay = getIntent().getIntExtra("aspect_y", 1);
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();
        // Width is the largest that fits both sides at ax:ay. For a 4000x3000 picture at 1:1, cw =
        // min(4000, 3000) = 3000 and ch = 3000, giving offsets (500, 0). Missing extras default to
        // 1 and 1.
        int cw = Math.min(w, h * ax / ay);
        int ch = cw * ay / ax;
        return Bitmap.createBitmap(mBitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }

    private File save(Bitmap bitmap) throws IOException {
        // The millisecond timestamp gives each save its own file name.
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".png");
        OutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
