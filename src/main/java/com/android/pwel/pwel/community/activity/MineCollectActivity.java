/*
 * Activity that sets the shared title bar and fills fragment_content with a new
 * FavouritesFragment; launch starts it with an explicit intent.
 */
package com.android.pwel.pwel.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.community.fragment.FavouritesFragment;

/**
 * 我的收藏: the signed-in user's collected posts (FavouritesFragment).
 */
public class MineCollectActivity extends BaseActivity {

    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MineCollectActivity.class);
        // Starting from a non-Activity context would need FLAG_ACTIVITY_NEW_TASK, which is not set
        // here, so callers pass an Activity.
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_collect_layout);
        setActionBarTitle(getString(R.string.community_collect_title));
        // Runs on every onCreate, including recreation after a configuration change; there the
        // restored fragment is replaced by a fresh instance.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_content, FavouritesFragment.newInstance()).commit();
    }
}
