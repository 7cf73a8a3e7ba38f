/*
 * Shows one food's elements as a single flat list and lets rows from one group expand to show
 * their description. launch puts the food name and a FoodElementEntity into the Intent, and
 * onCreate reads them back. initViews flattens the entity's groups into mElementList and records
 * each element's group index in goodornot. The inner adapter reads both of those fields on every
 * bind. The group index picks the row's icon and bar style, and the bar width is scaled against
 * the first row after sorting.
 */
package com.android.pwel.pwel.food;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.model.CheckElementModel;
import com.android.pwel.pwel.model.FoodElementEntity;
import com.android.pwel.pwel.model.FoodElementModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoodElementActivity extends BaseActivity{
	private static final String FOOD_ELEMENT_ENTITY_KEY = "food_element_entity_key";
	private static final String FOOD_KEY = "food_key"; 
	/**
	 * Holds the entity's groups once initViews runs; the empty list assigned here is replaced, not
	 * filled.
	 */
	private List<FoodElementModel> mListData=new ArrayList<FoodElementModel> ();
	/**
	 * Flattened rows from every group and the adapter's only data source; the adapter's row count
	 * is this list's size.
	 */
	private List<CheckElementModel> mElementList=new ArrayList<CheckElementModel> ();
	// element name -> index of the group it belongs to
	private Map<String,Integer> goodornot = new HashMap<String,Integer>();
	ElementListAdapter expandAdapter;
	
	/**
	 * The entity travels as a Serializable extra, because onCreate reads it back with
	 * getSerializableExtra and casts it.
	 */
	public static void launch(Context context,String foodname,FoodElementEntity foodElementEntity) {
		Intent i = new Intent();
		i.putExtra(FOOD_ELEMENT_ENTITY_KEY, foodElementEntity);
		i.putExtra(FOOD_KEY, foodname);
		i.setClass(context, FoodElementActivity.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_element_layout);
		String foodname=getIntent().getStringExtra(FOOD_KEY);
		setActionBarTitle(foodname);
		// Both extras come from launch; started any other way, the name is null and so is the
		// entity that initViews reads.
		FoodElementEntity foodElementEntity=(FoodElementEntity)getIntent().getSerializableExtra(FOOD_ELEMENT_ENTITY_KEY);
		initViews(foodElementEntity);
	}
	
	private void initViews(FoodElementEntity foodElementEntity){	
		mListData = foodElementEntity.getList();
		// Each element goes into mElementList and maps its name to its group index i. A name that
		// occurs in two groups keeps the later group's index, since put overwrites.
		for(int i=0;i<mListData.size();i++){
			for(int j=0;j<mListData.get(i).getList().size();j++){
				goodornot.put(mListData.get(i).getList().get(j).getElements(), i);
				mElementList.add(mListData.get(i).getList().get(j));
			}
		}
		// Sorts in reverse of CheckElementModel's natural ordering, so the element type must be
		// Comparable. Row 0 after this sort is the reference for every bar width in getView.
		Collections.sort(mElementList, Collections.reverseOrder());
		
		ListView listView = (ListView)findViewById(R.id.listview);  
		expandAdapter = new ElementListAdapter(FoodElementActivity.this);
		listView.setAdapter(expandAdapter);
	}
	class ElementListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public ElementListAdapter(Context context) {
	
			this.context = context;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return mElementList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ElementViewHolder mElementViewHolder;
			if (view == null) {
				view = View.inflate(FoodElementActivity.this, R.layout.food_expandlistview_child_item_layout,
						null);
				mElementViewHolder = new ElementViewHolder();
				mElementViewHolder.nameView = (TextView) view.findViewById(R.id.element_name);
				mElementViewHolder.progressView = (TextView) view.findViewById(R.id.progress);
				mElementViewHolder.descriptionView = (TextView) view.findViewById(R.id.content);
				mElementViewHolder.levelIcon = (ImageView) view.findViewById(R.id.element_level_icon);
				view.setTag(mElementViewHolder);
			} else {
				mElementViewHolder = (ElementViewHolder) view.getTag();
			}
			mElementViewHolder.nameView.setText(mElementList.get(position).getElements()+"");
			mElementViewHolder.nameView.setBackgroundResource(R.color.normal_gray);
			ViewGroup.LayoutParams params = mElementViewHolder.progressView.getLayoutParams();
			// Bar width is the row's level scaled to 300 against row 0's level, plus a 100 base.
			// For example, with row 0 at level 10, a level-5 row gets 5*300/10+100 = 250 and row 0
			// itself gets 400.
			params.width = (int) (mElementList.get(position).getLevel()*300.0/mElementList.get(0).getLevel()+100.0);
			mElementViewHolder.progressView.setLayoutParams(params);
			mElementViewHolder.descriptionView.setText(mElementList.get(position).getDescription());
			// Group index 1 gets the can-not-eat icon and a red bar.
			if(goodornot.get(mElementList.get(position).getElements()).intValue()==1){
				mElementViewHolder.levelIcon.setImageResource(R.drawable.can_not_eat_food_icon);
				mElementViewHolder.progressView.setBackgroundResource(R.drawable.corner_red);
			}
			// Group index 0 gets a gray icon and the round bar; any other index sets neither here,
			// so the view keeps whatever icon and background it already had.
			if(goodornot.get(mElementList.get(position).getElements()).intValue()==0){
				mElementViewHolder.levelIcon.setImageResource(R.color.normal_gray);
				mElementViewHolder.progressView.setBackgroundResource(R.drawable.corner_circle);
			}
			// A new listener is set on each bind, replacing the one from the view's previous row.
			// It reads the holder from the clicked row's tag and toggles the description only for
			// group-1 rows whose description is not empty.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ElementViewHolder holder = (ElementViewHolder) view.getTag();
					if(goodornot.get(holder.nameView.getText()).intValue()==1&&holder.descriptionView.getText()!=""){
						if(holder.descriptionView.getVisibility() == View.VISIBLE){
							holder.descriptionView.setVisibility(View.GONE);
						}else{
							holder.descriptionView.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			return view;
		}
		class ElementViewHolder {
			TextView nameView;
			TextView progressView;
			TextView descriptionView;
			ImageView levelIcon;
		}
	}
}
