/*
 * Full-screen image viewer: launch puts the image address under IMAGE_URL_KEY, onCreate hands it
 * to the shared ImageLoader for the image view, and a tap on the image closes the screen.
 */
package com.android.pwel.pwel.photoview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.pwel.pwel.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 看大图: 全屏显示地址里的图片, 点一下关闭
 */
public class SimpleSampleActivity extends Activity {

    /**
     * Public, so code outside this class can set or read the extra under the same key.
     */
    public static final String IMAGE_URL_KEY = "image_url_key";

    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, SimpleSampleActivity.class);
        intent.putExtra(IMAGE_URL_KEY, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_sample_layout);
        ImageView image = (ImageView) findViewById(R.id.image);
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra(IMAGE_URL_KEY), image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
