/*
 * Lets the user pick a unit from a list and returns it to the caller. The list holds three unit
 * strings repeated six times, 18 rows in all. Tapping a row returns that row's string; back
 * returns the first entry, "g". Both cases put the string in a "unit" extra, set RESULT_OK and
 * finish.
 */
package com.android.pwel.pwel.food;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pwel.pwel.R;

import java.util.ArrayList;

public class FoodNumActivity extends Activity {
	/**
	 * Shared by reference with UnitAdapter, so both read the same 18 entries by position.
	 */
	ArrayList<String> mList = new ArrayList<String>();
	ListView mListview;
	UnitAdapter unitAdapter;
	
	public static void launch(Context context) {
		Intent i = new Intent();
		i.setClass(context, FoodNumActivity.class);
		// Started for a result, so the unit picked reaches the calling activity.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(i, 0);
		} else {
			context.startActivity(i);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_unit_layout);
		
		initViews();
	}
	
	private void initViews() {
		mList.add("g");
		mList.add("ml");
		mList.add("根");
		mList.add("g");
		mList.add("ml");
		mList.add("根");
		mList.add("g");
		mList.add("ml");
		mList.add("根");
		mList.add("g");
		mList.add("ml");
		mList.add("根");
		mList.add("g");
		mList.add("ml");
		mList.add("根");
		mList.add("g");
		mList.add("ml");
		mList.add("根");
		
		// Touching outside the window does not close it, so it closes only through a row tap or
		// back.
		setFinishOnTouchOutside(false);
		
		unitAdapter = new UnitAdapter(this, mList);
		mListview = (ListView) findViewById(R.id.food_used_unit);
		mListview.setAdapter(unitAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The launching Intent is reused as the result, so its existing extras go back
				// along with "unit".
				Intent i = FoodNumActivity.this.getIntent();
				Bundle b = new Bundle();
				b.putString("unit", mList.get(position));
				i.putExtras(b);
				FoodNumActivity.this.setResult(RESULT_OK, i);
				FoodNumActivity.this.finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back also returns RESULT_OK, here with mList.get(0), so the caller cannot tell back from
		// a tap on a "g" row. finish runs before super.onBackPressed, so the result is already set
		// when the activity closes.
		Intent i = FoodNumActivity.this.getIntent();
		Bundle b = new Bundle();
		b.putString("unit", mList.get(0));
		i.putExtras(b);
		FoodNumActivity.this.setResult(RESULT_OK, i);
		FoodNumActivity.this.finish();
		super.onBackPressed();
	}
	
	class UnitAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<String> units;

		
		public UnitAdapter(Context context, ArrayList<String> units) {
			inflater = LayoutInflater.from(context);
			this.units = units;
		}

		@Override
		public int getCount() {
			return units.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses a recycled row's holder from its tag and binds only the unit text, so a row
		 * changes in nothing else when it is recycled.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UnitViewHolder vh = null;
			if(convertView == null) {
				vh = new UnitViewHolder();
				convertView = inflater.inflate(R.layout.food_unit_list, null);
				vh.nameView = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(vh);
			} else {
				vh = (UnitViewHolder) convertView.getTag();
			}
			vh.nameView.setText(units.get(position));
			return convertView;
		}
		
	}
	
	class UnitViewHolder {
		TextView nameView;
	}
	
}
