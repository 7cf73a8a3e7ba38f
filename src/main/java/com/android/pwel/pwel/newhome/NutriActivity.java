/*
 * Shows the nutrients passed in through the intent as a wheel of coloured circles and draws a
 * history line chart for the selected one. Selecting a wheel item posts a request for that
 * nutrient's records; a successful response refills nutri_list, and initChart turns it into solid
 * segments for runs of consecutive days and dashed links across gaps. Clicking an item opens
 * NutriDetailActivity with that nutrient's name and words. selectedIndex, MynutriList and
 * nutriNameLength are shared by the listeners, the response callback and initChart. initView must
 * run before any request, because it creates the chart and nutri_list.
 */
package com.android.pwel.pwel.newhome;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.model.NutriListModel;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;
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

public class NutriActivity extends BaseActivity implements
         GestureDetector.OnGestureListener, View.OnTouchListener {
	
	/**
	 * Intent extra key under which the caller passes the ArrayList of NutriListModel.
	 */
	private static String nutri = "Key";
	/**
	 * Extra keys for the detail page; they must equal the keys NutriDetailActivity reads.
	 */
	private static String Name= "Name";
	private static String Words= "words";
	private LineChart chart;
	GestureDetector mGestureDetector;
	

	/**
	 * Records from the latest successful history response, in the order the server sent them;
	 * created in initView and refilled on each response.
	 */
	private ArrayList<OneNutriNumEntity> nutri_list = null;

	
	/**
	 * 当前选中项的index
	 */
	private int selectedIndex = 0;

	private ArrayList<NutriListModel> MynutriList = null;

	/**
	 * 启动营养解读页面
	 */
	public static void launch(Context ctx) {
		Intent intent = new Intent();
		intent.setClass(ctx, NutriActivity.class);
		ctx.startActivity(intent);
	}
	
	/**
	 * Length of the nutrient name now shown in the R.id.nutri text, so initChart can find and
	 * replace it; it starts at 2 for the text in the layout.
	 */
	int nutriNameLength=2;

	MaterialColorAdapter myAdapter;
	/**
	 * Fling thresholds: at least 20 px of horizontal travel, and any nonzero horizontal speed.
	 */
	int horizontalMinDistance = 20;
	int minVelocity = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wheel_layout);
		initTitle();
		initView();
		
		// The activity itself is the listener, so onFling and the other callbacks below receive
		// the gestures.
		mGestureDetector = new GestureDetector(this);
		
		// The list of nutrients is passed in by the caller under the key in nutri (launch() passes
		// none, and then no wheel shows). Every wheel position indexes into this list.
		MynutriList = (ArrayList<NutriListModel>) getIntent()
				.getSerializableExtra(nutri);

		final WheelView wheelView = (WheelView) findViewById(R.id.wheelview);

		RelativeLayout below_layout = (RelativeLayout) findViewById(R.id.below_layout);
		below_layout.setOnTouchListener(this);
		below_layout.setLongClickable(true);
		// 如果数据长度为0，不显示选择轮
		if (MynutriList != null && MynutriList.size() > 0){
			// Loads the chart for the first item, which matches the wheel's starting selection.
			requestHistory(0);
			List<Map.Entry<String, Integer>> items = new ArrayList<Map.Entry<String, Integer>>(
					MynutriList.size());
			// One colour entry per nutrient, so wheel positions line up with MynutriList indexes;
			// getDrawable later replaces the colour for flags 0, 1 and -1.
			for (int i = 0; i < MynutriList.size(); ++i) {
				items.add(MaterialColor.random(this, "\\D*_500$"));
			}
			
			myAdapter = new MaterialColorAdapter(
					items);
			wheelView.setAdapter(myAdapter);
			wheelView.setVisibility(View.VISIBLE);
		}
		wheelView
				.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectListener() {
					@Override
					public void onWheelItemSelected(WheelView parent,
							Drawable itemDrawable, int position) {
						// Each change of selection triggers a new request, and the chart is
						// redrawn when the response arrives.
						selectedIndex = position;
						requestHistory(selectedIndex);
					}
				});
		wheelView
				.setOnWheelItemClickListener(new WheelView.OnWheelItemClickListener() {
					@Override
					public void onWheelItemClick(WheelView parent,
							int position, boolean isSelected) {
						selectedIndex = position;
						Intent intent = new Intent();
						// Only the name and words are passed, under the Name and Words keys.
						intent.putExtra(Name, MynutriList.get(selectedIndex)
								.getNutriName());
						intent.putExtra(Words, MynutriList.get(selectedIndex).getWords());
						intent.setClass(NutriActivity.this,
								NutriDetailActivity.class);
						startActivity(intent);
					}
				});
	}
	
	private void initTitle() {
		this.setActionBarTitle("营养解读");
		findViewById(R.id.right_layout).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Sets up a chart with touch, drag and zoom off, a hidden left axis fixed at 0 to 2 (so the
	 * baseline at 1 sits midway) and empty data until the first response.
	 */
	public void initView(){
		
		chart = (LineChart)findViewById(R.id.chart);
		chart.setNoDataTextDescription("正在加载");
		chart.setDescription("");
		chart.setTouchEnabled(false);
		chart.setDragEnabled(false);
		chart.setScaleEnabled(false);
		
		chart.setBackgroundColor(getResources().getColor(R.color.white));
		chart.setGridBackgroundColor(getResources().getColor(R.color.white));
		chart.setDrawBorders(false);
		chart.setPinchZoom(false);
		
		XAxis xAxis = chart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);    
		xAxis.setAxisLineColor(getResources().getColor(R.color.normal_gray));
		xAxis.setGridColor(getResources().getColor(R.color.normal_gray));
		xAxis.setLabelsToSkip(0);
		xAxis.setAvoidFirstLastClipping(false);
		
		
		YAxis leftAxis = chart.getAxisLeft();
		YAxis rightAxis = chart.getAxisRight();
		leftAxis.setDrawLabels(false);
		leftAxis.setAxisMinValue(0);
		leftAxis.setAxisMaxValue(2);
		leftAxis.setTextColor(getResources().getColor(R.color.white));
		leftAxis.setDrawGridLines(false);
		rightAxis.setDrawGridLines(false);
		rightAxis.setEnabled(false);
		chart.setBorderWidth(0);
		chart.setData(new LineData());
		nutri_list = new ArrayList<OneNutriNumEntity>();
	}
	
	/**
	 * Builds one x label per calendar day from the first record to the last, including days with
	 * no record. Times are in seconds. Example with records on days D, D+1 and D+3: labels D, D+1,
	 * D+2, D+3; D and D+1 form a solid red segment; a dashed set joins D+1 to D+3; and D+3 starts
	 * a new segment. The records must be in ascending time order.
	 */
	public void initChart(ArrayList<OneNutriNumEntity> nutri_list){
		TextView nutri=(TextView)findViewById(R.id.nutri);
		// Assumes the text has four characters before the name; the old name, nutriNameLength
		// characters long, is swapped for the selected one.
		nutri.setText(nutri.getText().toString().replace(nutri.getText().toString().substring(4, nutriNameLength+4), MynutriList.get(selectedIndex).getNutriName()));
		nutriNameLength=MynutriList.get(selectedIndex).getNutriName().toString().length();
		chart.clear();
        // Works on a copy so the loop does not depend on the shared list.
        ArrayList<OneNutriNumEntity> TempList=new ArrayList<>();
        TempList.addAll(nutri_list);
        ArrayList<Entry> TempSubEntries=new ArrayList<Entry>();
        ArrayList<String> xVals =new ArrayList<String>();
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        // xLabel is the index of the last label added; -1 means no record has been handled yet, so
        // the first record always gets exactly one label.
        int xLabel=-1;
        float time =0;
        for( int i=0; i<TempList.size(); i++){
            int duringDate=1;
            if(xLabel>-1){
            	// Whole days since the previous record, truncated; a record the next day gives 1,
            	// and two days later gives 2.
            	duringDate=(int)((TempList.get(i).getTime()-time)/24/3600);
            }
            // 为两次记录之间的每一天补上x轴标签
            for(int j=duringDate-1;j>=0;j--){
            	xVals.add(getStrTime((long)TempList.get(i).getTime()-j*3600*24));
                xLabel++;
            }
            // A gap of one day extends the current solid segment; any other gap closes it.
            if(duringDate==1){
            	TempSubEntries.add(new Entry(TempList.get(i).getNutriNum(), xLabel));
            }else{
               // A segment with only one point is not drawn on its own; it appears only as the
               // start of the dashed link.
               if(TempSubEntries.size()>1){
            	   LineDataSet TempLDS=new LineDataSet(TempSubEntries, "");
                   TempLDS.setCircleColor(this.getResources().getColor(R.color.red));
                   TempLDS.setColor(this.getResources().getColor(R.color.red));
                   TempLDS.setFillColor(this.getResources().getColor(R.color.red));
                   TempLDS.setDrawFilled(true);
                   dataSets.add(TempLDS);
               }
               // 不连续的日期之间用虚线连接
               ArrayList<Entry> dashedEntries=new ArrayList<Entry>();
               dashedEntries.add(TempSubEntries.get(TempSubEntries.size()-1));
               dashedEntries.add(new Entry(TempList.get(i).getNutriNum(), xLabel));
               LineDataSet dashedLDS=new LineDataSet(dashedEntries, "");
               dashedLDS.enableDashedLine(10, 10, 0);
               dashedLDS.setCircleColor(this.getResources().getColor(R.color.red));
               dashedLDS.setColor(this.getResources().getColor(R.color.black));
               dashedLDS.setFillColor(this.getResources().getColor(R.color.normal_gray));
               dashedLDS.setDrawFilled(true);
               dataSets.add(dashedLDS);
               TempSubEntries=new ArrayList<Entry>();
               TempSubEntries.add(new Entry(TempList.get(i).getNutriNum(), xLabel));
           }
           // Saved for the next record's day difference.
           time = TempList.get(i).getTime();
        }
        
        // The last open segment is added here with a white fill, unlike earlier segments, which
        // are filled red.
        if(TempSubEntries.size()>1){
     	   LineDataSet TempLDS=new LineDataSet(TempSubEntries, "");
            TempLDS.setCircleColor(this.getResources().getColor(R.color.red));
            TempLDS.setColor(this.getResources().getColor(R.color.red));
            TempLDS.setFillColor(this.getResources().getColor(R.color.white));
            TempLDS.setDrawFilled(true);
            dataSets.add(TempLDS);
        }
        
        ArrayList<Entry> baselineEntries=new ArrayList<Entry>();
        // The red dashed line at y=1 spans only the x positions of the first data set; with no
        // data sets there is no baseline.
        for(int i=0;!dataSets.isEmpty() && i<dataSets.get(0).getEntryCount();i++){
      	  baselineEntries.add(new Entry(1, dataSets.get(0).getEntryForIndex(i).getXIndex()));
        }

        if(baselineEntries.size()>0){
           LineDataSet baselineLDS=new LineDataSet(baselineEntries,"");
           baselineLDS.setColor(this.getResources().getColor(R.color.red));
           baselineLDS.enableDashedLine(10,10,0);
           baselineLDS.setCircleColor(Color.TRANSPARENT);
           baselineLDS.setFillColor(this.getResources().getColor(R.color.white));
           baselineLDS.setDrawFilled(true);
           dataSets.add(baselineLDS);
        }
          LineData data = new LineData(xVals, dataSets);
          chart.setData(data);
          chart.getLegend().setEnabled(false);
          // Scaling by label count over 7 makes one screen show 7 days; for example, 21 labels
          // give a scale of 3.
          float scale=data.getXValCount()/7f;
          chart.setScaleMinima(scale, 1f);
          // Scrolls so the most recent week is in view: centring on the 4th newest label puts
          // the newest at the right edge of the 7 shown.
          chart.centerViewTo(data.getXValCount()-4, 0f, YAxis.AxisDependency.LEFT);
          chart.setScaleXEnabled(true);
          chart.setScaleYEnabled(true);
          chart.animateY(500);
          chart.getData().setValueTextColor(Color.TRANSPARENT);
          chart.invalidate();
	}
	 /**
	  * Turns epoch seconds into a day/month label, showing the month alone on the first day of
	  * each month, for example 01/03 becomes 03月. It uses the default locale and time zone.
	  */
	 public String getStrTime(long seconds) {  
		    String strTime;
		    SimpleDateFormat dayFormat = new SimpleDateFormat("dd/MM");
		    SimpleDateFormat monthFormat = new SimpleDateFormat("MM月"); 
		    strTime = dayFormat.format(new Date(seconds * 1000L));
		    if(strTime.startsWith("01"))
		    {
		    	  strTime = monthFormat.format(new Date(seconds * 1000L));
		    }
		    return strTime;  
	    }
    
    /**
     * Posts the action and nutrient name. Only a status of 0 with a non-null list redraws the
     * chart; a status of 0 with a null list empties nutri_list but keeps the old chart. Errors are
     * ignored, and index must be a valid position in MynutriList.
     */
    public void requestHistory(int index){
		if (MynutriList != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("action", "getHistoryNutriDetail");

			params.put("nutriName", MynutriList.get(index).getNutriName());


			NetworkRequest.post("http://diet.example/dietRecord", params,NutriNumEntity.class,
					new Response.Listener<NutriNumEntity>() {

						@Override
						public void onResponse(NutriNumEntity nutriNumEntity) {
							if (nutriNumEntity.getStatus() == 0) {
								nutri_list.clear();
								if (nutriNumEntity.getNutriNumList() != null) {
									nutri_list.addAll(nutriNumEntity.getNutriNumList());
									initChart(nutri_list);
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

						}
					});
		}
	}
    
	private int getContrastColor(
			Map.Entry<String, Integer> entry) {
		return MaterialColor.getContrastColor(MaterialColor
				.getColorName(entry));
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Only horizontal travel is checked; left and right each show a toast, and false is
		// returned either way.
		if(e1.getX()-e2.getX() > horizontalMinDistance && Math.abs(velocityX) > minVelocity) {
			Toast.makeText(this, "向左手势", Toast.LENGTH_SHORT).show();
        }else if(e2.getX()-e1.getX() > horizontalMinDistance && Math.abs(velocityX) > minVelocity) {
            Toast.makeText(this, "向右手势", Toast.LENGTH_SHORT).show();
        }
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Passes every touch on below_layout to the gesture detector; its result tells the view
		// whether the event was consumed.
		return mGestureDetector.onTouchEvent(event);
	}
	
	class MaterialColorAdapter extends
			WheelArrayAdapter<Map.Entry<String, Integer>> {
		MaterialColorAdapter(
				List<Map.Entry<String, Integer>> items) {
			super(items);
		}

		/**
		 * Each wheel item is a circle layered under the nutrient's name. For flags 0, 1 and -1 the
		 * circle colour is written back into the item entry; any other flag keeps the colour it
		 * was given in onCreate.
		 */
		@Override
		public Drawable getDrawable(int index) {
			// 根据营养状态设置圆形颜色
			if(MynutriList.get(index).getNutriFlag()==0){
				getItem(index).setValue(getResources().getColor(R.color.jinshi_text_color));
			}
			
			if(MynutriList.get(index).getNutriFlag()==1){
				getItem(index).setValue(getResources().getColor(R.color.yishi_color));
			}
			
			if(MynutriList.get(index).getNutriFlag()==-1){
				getItem(index).setValue(getResources().getColor(R.color.shaoshi));
			}
			
			Drawable[] drawables = new Drawable[]{createOvalDrawable(getItem(index).getValue()),new TextDrawable(MynutriList.get(index).getNutriName())};
			
			return new LayerDrawable(drawables);
		}

		private Drawable createOvalDrawable(int color) {
			ShapeDrawable circle = new ShapeDrawable(new OvalShape());
			circle.getPaint().setColor(color);
			return circle;
		}
	}
	
	/**
	 * Response body parsed by NetworkRequest; a status of 0 is the only value treated as success.
	 */
	private class NutriNumEntity {
	
		private ArrayList<OneNutriNumEntity> nutriNumList;     //营养数据列表
		
		private int status;       // 请求是否成功

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
		
	
		public ArrayList<OneNutriNumEntity> getNutriNumList() {
			return nutriNumList;
		}

		public void setNutriNumList(ArrayList<OneNutriNumEntity> nutriNumList) {
			this.nutriNumList = nutriNumList;
		}
	}
	
	/**
	 * One history point: the nutrient value and its time in epoch seconds, as getStrTime and the
	 * day arithmetic in initChart expect.
	 */
	private class OneNutriNumEntity {
		private float nutriNum;
		private float time; 

		public float getNutriNum() {
			return nutriNum;
		}

		public void setNutriNum(float nutriNum) {
			this.nutriNum = nutriNum;
		}
		
		public float getTime() {
			return time;
		}

		public void setTime(float time) {
			this.time = time;
		}
	}
    
}
