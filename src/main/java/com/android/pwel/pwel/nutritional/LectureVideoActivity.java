/*
 * Hosts LectureVideoFragment inside fragment_content.
 */
package com.android.pwel.pwel.nutritional;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseActivity;

/**
 * 营养课堂: 装着LectureVideoFragment的页面
 */
public class LectureVideoActivity extends BaseActivity {

    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LectureVideoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecture_video_layout);
        // After recreation the fragment manager restores the fragment itself, so adding it only on
        // a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new LectureVideoFragment()).commit();
        }
    }
}
