/*
 * Asks the server for a diet analysis and fills five text views with the score, the nutrient names
 * grouped by intake level, and the advice. The type is sent to the server as it is; 0 picks the
 * day title and any other value picks the week title. onCreate binds the views and starts the
 * request, and show renders the response on the main thread. A non-zero status or a network
 * failure only shows a toast and leaves the views as they were laid out.
 */
package com.android.pwel.pwel.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.model.HistoryDetailModel;
import com.android.pwel.pwel.model.NutriListModel;
import com.android.pwel.pwel.util.AndTools;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * 饮食分析: type 0 分析daytime那一天, 1 分析到那天为止的最近七天. 显示得分, 摄入不足、适量、过量的营养素和建议.
 */
public class FoodAnalyseDetailActivity extends BaseActivity {

    public static final String TYPE_KEY = "type_key";
    public static final String DAYTIME_KEY = "daytime_key";

    /** score和text是调用方现有的值, 目前都传0.0和"", 分析的内容都从服务器取 */
    public static void launch(Context context, int type, int daytime, double score, String text) {
        Intent intent = new Intent(context, FoodAnalyseDetailActivity.class);
        intent.putExtra(TYPE_KEY, type);
        intent.putExtra(DAYTIME_KEY, daytime);
        context.startActivity(intent);
    }

    private TextView mScore;
    private TextView mLack;
    private TextView mRight;
    private TextView mExcess;
    private TextView mAdvice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_analyse_detail_layout);
        int type = getIntent().getIntExtra(TYPE_KEY, 0);
        setActionBarTitle(getString(type == 0 ? R.string.analyse_day : R.string.analyse_week));
        mScore = (TextView) findViewById(R.id.score);
        mLack = (TextView) findViewById(R.id.lack);
        mRight = (TextView) findViewById(R.id.just_right);
        mExcess = (TextView) findViewById(R.id.excess);
        mAdvice = (TextView) findViewById(R.id.advice);

        Map<String, String> params = new HashMap<>();
        params.put("action", "getHistoryDetail");
        params.put("type", String.valueOf(type));
        // A missing daytime extra is sent as 0.
        params.put("daytime", String.valueOf(getIntent().getIntExtra(DAYTIME_KEY, 0)));
        NetworkRequest.post("http://api.example/dietRecord", params, HistoryDetailModel.class,
                new Response.Listener<HistoryDetailModel>() {
                    @Override
                    public void onResponse(HistoryDetailModel response) {
                        // Status 0 is success; any other status is handled the same way as a
                        // network failure.
                        if (response.getStatus() == 0) {
                            show(response);
                        } else {
                            AndTools.showToast(R.string.network_error);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AndTools.showToast(R.string.network_error);
                    }
                });
    }

    private void show(HistoryDetailModel model) {
        mScore.setText(getString(R.string.analyse_score, model.getScore()));
        // Three buckets for lack, just right and excess, in the same order the views are filled
        // below.
        StringBuilder[] names = {new StringBuilder(), new StringBuilder(), new StringBuilder()};
        StringBuilder advice = new StringBuilder();
        // With no nutrient list, the three name views and the advice are all set to empty text.
        if (model.getNutriList() != null) {
            // Each flag is clamped to -1..1 and shifted by one to index the buckets, so -1 goes to
            // 0 (lack), 0 to 1 and 1 to 2. An out-of-range flag such as 3 lands in the excess
            // bucket, and -4 lands in the lack bucket.
            for (NutriListModel nutri : model.getNutriList()) {
                // nutriFlag: -1 不足, 0 适量, 1 过量
                StringBuilder sb = names[Math.max(-1, Math.min(1, nutri.getNutriFlag())) + 1];
                // The enumeration mark goes only between names, so a single nutrient is shown
                // without a separator.
                sb.append(sb.length() > 0 ? "、" : "").append(nutri.getNutriName());
                // Only nutrients outside the right range add advice, one line each; trim removes
                // the trailing newline when the text is shown.
                if (nutri.getNutriFlag() != 0 && !TextUtils.isEmpty(nutri.getWords())) {
                    advice.append(nutri.getWords()).append('\n');
                }
            }
        }
        mLack.setText(names[0]);
        mRight.setText(names[1]);
        mExcess.setText(names[2]);
        mAdvice.setText(advice.toString().trim());
    }
}
