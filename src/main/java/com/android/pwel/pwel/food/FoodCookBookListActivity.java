/*
 * Lists the recipes attached to a food that another screen passes in, and opens a recipe's page
 * when its row is tapped. The caller supplies a FoodDetailEntity through launch as a serializable
 * extra. onCreate reads its recipe list, then builds the ListView adapter over it. A row tap takes
 * the recipe at that position and opens its link and image in JsWebviewActivity.
 */
package com.android.pwel.pwel.food;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.model.CookBookModel;
import com.android.pwel.pwel.model.FoodDetailEntity;
import com.android.pwel.pwel.nutritional.JsWebviewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: cookbooks related to a food
 */
public class FoodCookBookListActivity extends BaseActivity {

    /**
     * Extra key shared by launch, which writes the entity, and handleIntent, which reads it back.
     */
    private static final String FOOD_DETAIL_ENTITY_KEY = "food_detail_entity";
    private List<CookBookModel> mCookBookList = new ArrayList<>();
    private ListView mListView;
    private CookBookAdapter mCookBookAdapter;

    public static void launch(Context context, FoodDetailEntity foodDetailEntity) {
        Intent intent = new Intent();
        intent.setClass(context, FoodCookBookListActivity.class);
        intent.putExtra(FOOD_DETAIL_ENTITY_KEY, foodDetailEntity);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cookbook_list_layout);
        setActionBarTitle(getString(R.string.related_cookbook));
        // Must run before initViews, since the adapter is built from the list that handleIntent
        // sets.
        handleIntent();
        initViews();
    }

    private void handleIntent() {
        FoodDetailEntity foodDetailEntity = (FoodDetailEntity) getIntent().getSerializableExtra(FOOD_DETAIL_ENTITY_KEY);
        // Replaces the initial empty list with the entity's list; if the extra is missing, the
        // entity is null and this call throws.
        mCookBookList = foodDetailEntity.getCaipus();
    }

    private void initViews() {
        mListView = (ListView) findViewById(R.id.listview);
        mCookBookAdapter = new CookBookAdapter(mCookBookList, this);
        mListView.setAdapter(mCookBookAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);
    }

    final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Rows and mCookBookList share indices because the adapter was built from this same
            // list and the ListView has no header.
            CookBookModel cookBookModel = mCookBookList.get(position);
            JsWebviewActivity.launch(FoodCookBookListActivity.this, cookBookModel.getLink(), cookBookModel.getImg());
        }

    };
}
