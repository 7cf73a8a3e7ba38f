/*
 * Shows a health page with a horizontal symptom list and two line charts, one for weight and one
 * for fuwei. All three are loaded by POST requests to one profile endpoint, chosen by an "action"
 * parameter. onCreate finds the views first. It then configures each chart and starts its list
 * request; a successful response replaces the held list and rebuilds that chart. Tapping the
 * symptom area or an add button opens another activity for a result. onActivityResult then submits
 * the new value or reloads the symptoms, and each submit callback refetches its list so the chart
 * redraws. Both chart builders place one x label per calendar day between records. They draw solid
 * runs for consecutive days and dashed links across other gaps.
 */
package com.android.pwel.pwel.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.food.TextListAdapter;
import com.android.pwel.pwel.model.FuweiEntity;
import com.android.pwel.pwel.model.OneFuweiEntity;
import com.android.pwel.pwel.model.OneTizhongEntity;
import com.android.pwel.pwel.model.TizhongEntity;
import com.android.pwel.pwel.model.ZhengZhuangListModel;
import com.android.pwel.pwel.model.ZhengZhuangModel;
import com.android.pwel.pwel.nutritional.JsWebviewActivity;
import com.android.pwel.pwel.util.AndTools;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;
import com.android.pwel.pwel.widget.ClickableList;
import com.android.pwel.pwel.widget.HListView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Description:人体健康页面
 */

public class PeoPleHeathActivity extends BaseActivity implements View.OnClickListener {
    /**证状页面返回值**/
    public static final int REQUST_ZHENGZHAUNG_LIST = 10031;
    /**体重**/
    public static final int REQUST_WEIGHT = 10032;
    /**腹围**/
    public static final int REQUST_FUWEI = 10033;

    private HListView mListView;
    private TextListAdapter mMyAdapter;

    private RelativeLayout mPeopleZhengzhuangLayout;

    private LineChart mWeightChart;
    /**
     * Weight records drawn in the weight chart. Each status-0 get_tizhong_list response replaces
     * its contents.
     */
    private ArrayList<OneTizhongEntity> mMytizhong = null;

    private LineChart mFuweiChart;
    /**
     * Fuwei records drawn in the fuwei chart. Each status-0 get_fuwei_list response replaces its
     * contents.
     */
    private ArrayList<OneFuweiEntity> mMyFuwei = null;
    /**添加腹围**/
    private TextView mAddFuweiTv;
    /**添加体重**/
    private TextView mAddWeightTv;

    private List<ZhengZhuangListModel> mZhengZhuangListModels = new ArrayList<>();
    /**
     * Index i of this list and of mZhengZhuangUrlList describe the same symptom. The adapter shows
     * this list, and an item click uses its position to pick the url.
     */
    private ArrayList<String> mZhengZhuangList = new ArrayList<>();
    private ArrayList<String> mZhengZhuangUrlList = new ArrayList<>();


    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, PeoPleHeathActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_health_layout);
        // initView must run before the three loaders. The chart setups use the chart fields it
        // assigns, and the symptom callback uses mMyAdapter.
        initIntenValue();
        initTitle();
        initView();
        getWeight();
        getFuwei();
        getZhengZhuangListData();
    }

    private void getFuwei() {
        // The chart is styled and the list created before the request is sent, because the success
        // callback clears and fills mMyFuwei.
        setChartData(mFuweiChart);
        mMyFuwei = new ArrayList<>();
        /*接口获取我的腹围*/
        getFuweiData();
    }

    /**
     * 获取腹围
     */
    private void getFuweiData() {
        final Map<String, String> params = new HashMap<>();
        params.put("action", "get_fuwei_list");
        // On success the whole list is replaced and the chart redrawn; refusals and errors are ignored.
        NetworkRequest.post("https://health-app.example/account/profile/", params, FuweiEntity.class,
                new Response.Listener<FuweiEntity>() {
                    @Override
                    public void onResponse(FuweiEntity response) {
                        if (response.getStatus() != 0) {
                            return; // 被拒绝时没有列表, 图表保持原样
                        }
                        mMyFuwei.clear();
                        mMyFuwei.addAll(response.getFuwei_list());
                        initFuweiChart(mMyFuwei, mFuweiChart);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    private void getWeight() {
        // Same order as getFuwei, applied to the weight chart and mMytizhong.
        setChartData(mWeightChart);
        mMytizhong = new ArrayList<>();
        /*接口获取我的体重*/
        getWeightData();
    }


    private void initTitle() {
        setActionBarTitle(getString(R.string.profile_people_health));
    }

    private void getZhengZhuangListData() {
        // The dialog is dismissed in both the success and the error callback. A failure to dismiss
        // it is only logged.
        final ProgressDialog progressDialog = AndTools.showProgress(this, "",
                getString(R.string.loading), true, true);
        Map<String, String> params = new HashMap<>();
        params.put("action", "get_zhengzhuang_list");
        NetworkRequest.post("https://health-app.example/account/profile/", params, ZhengZhuangModel.class, new Response.Listener<ZhengZhuangModel>() {
            @Override
            public void onResponse(ZhengZhuangModel response) {
                try {
                    AndTools.dismissDialog(progressDialog);
                } catch (Exception e) {
                    Log.e("ghj", "progressDialogeeeeeee");
                }
                // Only status 0 changes the lists. All three are cleared first. The adapter
                // receives the name list even when the response has none, so an empty response
                // empties the shown list.
                if (response.getStatus() == 0) {
                    mZhengZhuangList.clear();
                    mZhengZhuangUrlList.clear();
                    mZhengZhuangListModels.clear();
                    List<ZhengZhuangListModel> zhengzhaunglist = response.getZhengzhuang_list();
                    if (zhengzhaunglist != null && zhengzhaunglist.size() > 0) {
                        mZhengZhuangListModels.addAll(zhengzhaunglist);
                        upDateList(mZhengZhuangListModels);
                    }
                    mMyAdapter.setData(mZhengZhuangList);
                    mMyAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    AndTools.dismissDialog(progressDialog);
                } catch (Exception e) {
                    Log.e("ghj", "progressDialogeeeeeee");
                }
            }
        });
    }


    /**
     * 更新证状列表
     */
    private void upDateList(List<ZhengZhuangListModel> zhengZhuangListModels) {
        // Writes each model's name and url at the same index. After the clears in
        // getZhengZhuangListData, add(i, ...) appends, so both lists stay aligned with the models.
        for (int i = 0; i < zhengZhuangListModels.size(); i++) {
            ZhengZhuangListModel zhengZhuangListModel = zhengZhuangListModels.get(i);
            String zhengzhuang = zhengZhuangListModel.getZhengzhuang();
            String urlString = zhengZhuangListModel.getUrl();
            mZhengZhuangList.add(i, zhengzhuang);
            mZhengZhuangUrlList.add(i, urlString);
        }
    }


    private void initIntenValue() {
    }

    private void initView() {

        mPeopleZhengzhuangLayout = (RelativeLayout) findViewById(R.id.zhengzhuang_layout);

        mListView = (HListView) findViewById(R.id.zhengzhuang_list);
        mMyAdapter = new TextListAdapter<>(this);
        mListView.setAdapter(mMyAdapter);

        mPeopleZhengzhuangLayout.setOnClickListener(this);

        mListView.setOnItemClickListener(new ClickableList.OnItemClickListener() {
            @Override
            public void onItemClick(ClickableList<?> parent, View view, int position, long id) {
                // position indexes mZhengZhuangUrlList, which holds the url for the name shown at
                // the same adapter position.
                JsWebviewActivity.launch(PeoPleHeathActivity.this, mZhengZhuangUrlList.get
                        (position), null);

            }
        });
        /*体重图*/
        mWeightChart = (LineChart) findViewById(R.id.chart_weight);
        /*腹围图*/
        mFuweiChart = (LineChart) findViewById(R.id.chart_fuwei);
        /*添加体重*/
        mAddWeightTv = (TextView) findViewById(R.id.add_weight_tv);
        /*添加腹围*/
        mAddFuweiTv = (TextView) findViewById(R.id.add_fuwei_tv);

        mAddFuweiTv.setOnClickListener(this);
        mAddWeightTv.setOnClickListener(this);
    }

    private void getWeightData() {
        final Map<String, String> params = new HashMap<>();
        params.put("action", "get_tizhong_list");
        // Same flow as the fuwei request: status 0 replaces mMytizhong and rebuilds the weight
        // chart. Any other status, or an error, leaves the chart as it was.
        NetworkRequest.post("https://health-app.example/account/profile/", params, TizhongEntity.class,
                new Response.Listener<TizhongEntity>() {
                    @Override
                    public void onResponse(TizhongEntity response) {
                        if (response.getStatus() != 0) {
                            return; // 被拒绝时没有列表, 图表保持原样
                        }
                        mMytizhong.clear();
                        mMytizhong.addAll(response.getTizhong_list());
                        initWeightChart(mMytizhong, mWeightChart);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }


    /**
     * Applies shared styling to either chart. X labels sit at the bottom and every label is drawn;
     * both y axes and their grid lines are hidden; borders and pinch zoom are off. The chart
     * starts with an empty LineData until a list response rebuilds it.
     */
    private void setChartData(LineChart lineChart) {
        /************************图表设置**********************/
        lineChart.setNoDataTextDescription("正在加载");
        lineChart.setDescription("");
        lineChart.setBackgroundColor(getResources().getColor(R.color.white));
        lineChart.setGridBackgroundColor(getResources().getColor(R.color.white));
        lineChart.setHighlightIndicatorEnabled(false);
        // 不绘制边框
        lineChart.setDrawBorders(false);
        lineChart.setPinchZoom(false);
        /**************************X坐标轴*********************/
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineColor(getResources().getColor(R.color.normal_gray));
        xAxis.setGridColor(getResources().getColor(R.color.normal_gray));
        xAxis.setTextSize(8f);
        xAxis.setLabelsToSkip(0);
        xAxis.setAvoidFirstLastClipping(false);
        /**************************左坐标轴*********************/
        YAxis leftAxis = lineChart.getAxisLeft();
        //不绘制网格线
        leftAxis.setDrawGridLines(false);
        //设置为false，表示不显示y轴
        leftAxis.setEnabled(false);
        /************************右坐标轴**********************/
        YAxis rightAxis = lineChart.getAxisRight();
        //不绘制网格线
        rightAxis.setDrawGridLines(false);
        //设置为false，表示不显示y轴
        rightAxis.setEnabled(false);
        lineChart.setBorderWidth(0f);

        lineChart.setData(new LineData());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. The request code tells which launch answered, since both add
        // buttons open the same activity.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                /*更新证状列表*/
                case REQUST_ZHENGZHAUNG_LIST:
                    upDateZhengZhuangList(data);
                    break;
                /*修改体重*/
                case REQUST_WEIGHT:
                    // The double becomes text by string concatenation, so 52.5 is sent as "52.5"
                    // and a missing extra as "0.0".
                    String resultWeight = data.getDoubleExtra("result_weight", 0) + "";
                    setWeightData(resultWeight);
                    break;
                /*修改腹围*/
                case REQUST_FUWEI:
                    // Reads the same "result_weight" extra key as the weight case, and submits
                    // that value as fuwei.
                    String resultFuwei = data.getDoubleExtra("result_weight", 0) + "";
                    setFuweiData(resultFuwei);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 提交腹围
     */
    private void setFuweiData(String resultFuwei) {
        // Sends the value with action set_fuwei. After any response, whatever its status, the
        // fuwei list is refetched so the chart shows what the server returns. A toast appears only
        // on status 0. An error response shows nothing and triggers no refetch.
        final Map<String, String> params = new HashMap<>();
        params.put("action", "set_fuwei");
        params.put("fuwei", resultFuwei);
        NetworkRequest.post("https://health-app.example/account/profile/", params, FuweiEntity.class,
                new Response.Listener<FuweiEntity>() {
                    @Override
                    public void onResponse(FuweiEntity response) {
                        if (response.getStatus() == 0) {
                            AndTools.showToast(R.string.add_food_yes);
                        }
                        getFuweiData();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * 提交体重
     */
    private void setWeightData(String resultWeight) {
        // Same as setFuweiData but for weight: action set_tizhong, a toast on status 0, then a
        // refetch through getWeightData.
        final Map<String, String> params = new HashMap<>();
        params.put("action", "set_tizhong");
        params.put("tizhong", resultWeight);
        NetworkRequest.post("https://health-app.example/account/profile/", params, TizhongEntity.class,
                new Response.Listener<TizhongEntity>() {
                    @Override
                    public void onResponse(TizhongEntity response) {
                        if (response.getStatus() == 0) {
                            AndTools.showToast(R.string.add_food_yes);
                        }
                        getWeightData();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * 更新证状列表
     */
    private void upDateZhengZhuangList(Intent data) {
        // Reloads the symptoms only when result_key equals ZhengZhuangActivity.RESULT_NUM; a
        // missing key reads as 0, which triggers no reload.
        int resultCode = data.getIntExtra("result_key", 0);
        if (resultCode == ZhengZhuangActivity.RESULT_NUM) {
            getZhengZhuangListData();
        }
    }

    /**
     * 页面跳转
     */
    @Override
    public void onClick(View v) {
        // The base class sees the click first; then the view id picks the target.
        // ZhengZhuangActivity receives the current symptom names. Both add buttons open
        // ChangePeopleHealthNumActivity and differ only by request code.
        super.onClick(v);
        switch (v.getId()) {
            /*证状*/
            case R.id.zhengzhuang_layout:
                ZhengZhuangActivity.launchForResult(this, REQUST_ZHENGZHAUNG_LIST, mZhengZhuangList);
                break;
            /*添加体重*/
            case R.id.add_weight_tv:
                ChangePeopleHealthNumActivity.launchForResult(this, REQUST_WEIGHT);
                break;
            /*添加腹围*/
            case R.id.add_fuwei_tv:
                ChangePeopleHealthNumActivity.launchForResult(this, REQUST_FUWEI);
                break;
            default:
                break;
        }
    }

    /**
     * 设置体重
     */
    public void initWeightChart(ArrayList<OneTizhongEntity> tizhongList, LineChart lineChart) {


        // Rebuilds the chart from scratch. It clears the old data, then takes records in list
        // order. The day arithmetic expects each record to be no earlier than the one before it.
        lineChart.clear();
        ArrayList<OneTizhongEntity> oneEntities = new ArrayList<>();
        oneEntities.addAll(tizhongList);
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        ArrayList<String> xVals = new ArrayList<String>();

        float weight = 0;
        // The x position of the latest label; -1 means no record has been placed yet. That makes
        // the first record take tmpday 1 and get one label at x 0.
        int index = -1;
        long time = 0;
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        for (int i = 0; i < oneEntities.size(); i++) {
            weight = tizhongList.get(i).getTizhong();
            int tmpday = 0;
            if (index > -1) {
                // Calendar days since the previous record. Records on days 0, 1 and 4 give
                // tmpday 1, 1 and 3. That yields labels d0, d1, then d2 d3 d4, and index ends at
                // 0, 1 and 4, the x position of each record.
                tmpday = dayOf(oneEntities.get(i).getTime()) - dayOf((long) time);
            } else {
                tmpday++;
            }
            // Adds one label per day, from tmpday-1 days before the record up to the record's own
            // day. The offset is in seconds, matching getStrTime. With tmpday 0 (same calendar day
            // as the previous record), no label is added and index stays on that day.
            for (int j = tmpday - 1; j >= 0; j--) {
                xVals.add(getStrTime((long) oneEntities.get(i).getTime() - j * 3600 * 24));
                index++;
            }

            // A record exactly one calendar day after the previous one extends the current solid
            // run.
            if (tmpday == 1) {
                yVals1.add(new Entry(weight, index));
            } else {
                // Any other gap, more than one day or the same day, closes the current run. A run
                // of two or more points becomes a solid set. A dashed set then joins the run's
                // last point to the new point, and the new point starts the next run. For records
                // on days 0, 1 and 4, this gives a solid set over x 0 to 1, a dashed set from x 1
                // to x 4, and a run holding only x 4.
                if (yVals1.size() > 1) {
                    LineDataSet lineDataSet = new LineDataSet(yVals1, "");
                    lineDataSet.setCircleColor(getResources().getColor(R.color.weight_bg));
                    lineDataSet.setColor(getResources().getColor(R.color.weight_bg));
                    lineDataSet.setFillColor(getResources().getColor(R.color.white));
                    lineDataSet.setDrawFilled(true);
                    dataSets.add(lineDataSet);
                }
                ArrayList<Entry> lineEntries = new ArrayList<Entry>();
                // yVals1 is never empty here. The first record always takes the tmpday 1 branch,
                // and every later pass leaves a point in yVals1.
                lineEntries.add(yVals1.get(yVals1.size() - 1));
                lineEntries.add(new Entry(weight, index));
                LineDataSet lineDataSet = new LineDataSet(lineEntries, "");
                lineDataSet.enableDashedLine(10f, 10f, 0f);
                lineDataSet.setCircleColor(getResources().getColor(R.color.weight_bg));
                lineDataSet.setColor(getResources().getColor(R.color.black));
                lineDataSet.setFillColor(getResources().getColor(R.color.white));
                lineDataSet.setDrawFilled(true);
                dataSets.add(lineDataSet);
                yVals1 = new ArrayList<Entry>();
                yVals1.add(new Entry(weight, index));
            }
            // Previous record's time in seconds, used for the next day difference.
            time = oneEntities.get(i).getTime();
        }
        // Flushes the last solid run. A run of one point is drawn as that point, so a user's only
        // record shows.
        if (yVals1.size() > 0) {
            LineDataSet lineDataSet = new LineDataSet(yVals1, "");
            lineDataSet.setCircleColor(getResources().getColor(R.color.weight_bg));
            lineDataSet.setColor(getResources().getColor(R.color.weight_bg));
            lineDataSet.setFillColor(getResources().getColor(R.color.white));
            lineDataSet.setDrawFilled(true);
            dataSets.add(lineDataSet);
        }
        LineData data = new LineData(xVals, dataSets);
        lineChart.setData(data);
        lineChart.getLegend().setEnabled(false);
        // A minimum x scale of labels / 10 keeps about ten days across the visible width; for
        // example, 30 labels give scale 3. Scaling is then locked, and centerViewTo moves the view
        // toward the newest label.
        lineChart.setScaleMinima(data.getXValCount() / 10f, 1f);
        lineChart.setScaleXEnabled(false);
        lineChart.setScaleYEnabled(false);
        lineChart.animateY(500);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.centerViewTo(data.getXValCount(), 0.0f, YAxis.AxisDependency.LEFT);
        lineChart.invalidate();
    }

    /**
     * 初始化腹围图
     */
    public void initFuweiChart(ArrayList<OneFuweiEntity> fuweiList, LineChart lineChart) {
        // Builds the fuwei chart with the same day-gap rules as initWeightChart, using the fuwei
        // color for points and solid lines.
        lineChart.removeAllViews();
        ArrayList<OneFuweiEntity> oneEntities = new ArrayList<OneFuweiEntity>();

        oneEntities.clear();
        oneEntities.addAll(fuweiList);
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        ArrayList<String> xVals = new ArrayList<String>();

        yVals1.clear();
        float fuwei = 0;
        int index = -1;
        long time = 0;
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();

        dataSets.clear();
        for (int i = 0; i < oneEntities.size(); i++) {

            fuwei = oneEntities.get(i).getFuwei();

            int tmpday = 0;
            if (index > -1) {
                tmpday = dayOf(oneEntities.get(i).getTime()) - dayOf((long) time);
            } else {
                tmpday++;
            }
            for (int j = tmpday - 1; j >= 0; j--) {

                xVals.add(getStrTime((long) oneEntities.get(i).getTime() - j * 3600 * 24));
                index++;
            }

            if (tmpday == 1) {
                yVals1.add(new Entry(fuwei, index));
            } else {
                // As in the weight chart, only a run of two or more points becomes its own solid
                // set before the dashed link is added.
                if (yVals1.size() > 1) {

                    LineDataSet lineDataSet = new LineDataSet(yVals1, "");
                    lineDataSet.setCircleColor(getResources().getColor(R.color.fuwei_bg));
                    lineDataSet.setColor(getResources().getColor(R.color.fuwei_bg));
                    lineDataSet.setFillColor(getResources().getColor(R.color.white));
                    lineDataSet.setDrawFilled(true);
                    dataSets.add(lineDataSet);
                }
                ArrayList<Entry> lineEntries = new ArrayList<Entry>();
                lineEntries.add(yVals1.get(yVals1.size() - 1));
                lineEntries.add(new Entry(fuwei, index));
                LineDataSet lineDataSet = new LineDataSet(lineEntries, "");
                lineDataSet.enableDashedLine(10f, 10f, 0f);

                lineDataSet.setCircleColor(getResources().getColor(R.color.fuwei_bg));
                lineDataSet.setColor(getResources().getColor(R.color.black));
                lineDataSet.setFillColor(getResources().getColor(R.color.white));
                lineDataSet.setDrawFilled(true);
                dataSets.add(lineDataSet);
                yVals1 = new ArrayList<Entry>();
                yVals1.add(new Entry(fuwei, index));
            }
            time = oneEntities.get(i).getTime();
        }

        // Flushes the final run, including a run of a single point.
        if (yVals1.size() > 0) {
            LineDataSet lineDataSet = new LineDataSet(yVals1, "");
            lineDataSet.setCircleColor(getResources().getColor(R.color.fuwei_bg));
            lineDataSet.setColor(getResources().getColor(R.color.fuwei_bg));
            lineDataSet.setFillColor(getResources().getColor(R.color.white));
            lineDataSet.setDrawFilled(true);
            dataSets.add(lineDataSet);
        }

        LineData data = new LineData(xVals, dataSets);
        lineChart.setData(data);
        lineChart.getLegend().setEnabled(false);
        lineChart.setScaleMinima(data.getXValCount() / 10f, 1f);
        lineChart.setScaleXEnabled(false);
        lineChart.setScaleYEnabled(false);
        lineChart.animateY(500);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.centerViewTo(data.getXValCount(), 0.0f, YAxis.AxisDependency.LEFT);
        lineChart.invalidate();
    }

    /** 秒数所在的本地日历日: 相邻两天相差1, 不论相隔几小时 */
    private static int dayOf(long seconds) {
        // Adds the default zone's offset at that instant before dividing by one day in
        // milliseconds, so each day starts at local midnight. With an offset of +8 hours, 57600
        // seconds (16:00 UTC on day 0) becomes 86400000 ms, which is day 1.
        return (int) ((seconds * 1000 + TimeZone.getDefault().getOffset(seconds * 1000)) / (24 * 3600 * 1000L));
    }

    /**
     * Takes seconds and formats them as day/month in the default time zone. The first day of a
     * month is labelled with its month instead: 1 March gives "03月" and 2 March gives "02/03".
     */
    public String getStrTime(long time) {
        SimpleDateFormat formatter_day = new SimpleDateFormat("dd/MM");
        SimpleDateFormat formatter_month = new SimpleDateFormat("MM月");
        String hms = formatter_day.format(new Date(time * 1000));

        if (hms.startsWith("01")) {
            hms = formatter_month.format(new Date(time * 1000));
        }

        return hms;
    }
}
