/*
 * Shows one food's details for a diet-record entry and lets the user save a portion, delete the
 * entry or toggle it as a favourite, all through POST requests to the same dietRecord endpoint.
 * launch passes the food key, record time, mid and an optional earlier count and unit as intent
 * extras; onCreate reads them, builds the list with its header and footer, and then calls
 * getDatas. The getFoodInfo response fills the header, the nutrient rows and the unit tabs, and
 * sets the ruler's starting value. Moving the ruler or switching unit tabs updates the shared
 * fields mCount, mEndCount and mCurrentUnitIndex. The confirm button sends the shown amount and
 * unit. A successful add or delete sends local broadcasts and closes the screen.
 */
package com.android.pwel.pwel.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.model.AddFoodModel;
import com.android.pwel.pwel.model.CancelCollectModel;
import com.android.pwel.pwel.model.CollectModel;
import com.android.pwel.pwel.model.FoodDeleteModel;
import com.android.pwel.pwel.model.FoodInfoModel;
import com.android.pwel.pwel.model.FoodInfoNutriListModel;
import com.android.pwel.pwel.model.FoodInfoUnitListModel;
import com.android.pwel.pwel.util.AndTools;
import com.android.pwel.pwel.util.CommonViewHolder;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;
import com.android.pwel.pwel.widget.HListView;
import android.support.v4.widget.SwipeRefreshLayout;
import com.android.pwel.pwel.widget.TuneWheel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EatHistoryFoodDetailActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {

	private LinearLayout mHeaderLayout, mFooterLayout, mBottomLayout;
	private TextView mName, mNum, mContent, mTxtCollect;
	private ImageView mImg, mImgCollect;

	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ProgressDialog progressDialog;
	/**
	 * Shows only the first mListItemCount entries of foodInfoNutriListModels, not the whole list.
	 */
	private NutritionAdapter mAdapter = new NutritionAdapter();
	private List<FoodInfoNutriListModel> foodInfoNutriListModels = new ArrayList<FoodInfoNutriListModel>();

	private List<FoodInfoUnitListModel> mUnitList = new ArrayList<FoodInfoUnitListModel>();
	/**
	 * Index into mUnitList of the selected unit tab; onUnitClick reads it as the previous unit
	 * before it overwrites it.
	 */
	private int mCurrentUnitIndex;
	private String mUnitName;

	private ListView mListview;

	private HListView mHListView;

	private String mFoodId;

	/**
	 * Number of nutrient rows the adapter reports. getDatas and the expand toggle keep it between
	 * 0 and the list size, so getView never reads past the end.
	 */
	private int mListItemCount = 0;

	public static final String FOOD_ID_KEY = "food_id_key";
	public static final String TIME_KEY = "time_key";
	public static final String MID_KEY = "mid_key";
	public static final String HISTORY_DEFAULE_VALUE_KEY = "history_defaule_value_key";
	public static final String COUNT_KEY = "count_key";
	public static final String UNITNAME_KEY = "unitname_key";
	public static final String NOW_COUNT_KEY = "now_count_key";
	public static final String NOW_UNITNAME_KEY = "now_unitname_key";
	public static final String FOOD_NAME = "food_name";

	private static final String VIEW_TAG = "view_tag";
	private int time;
	private int mid;
	private String txt;
	/**
	 * Amount currently on the ruler, in the selected unit.
	 */
	private double mCount;
	/**
	 * mCount times the selected unit's perg. onUnitClick converts it into the next unit, and the
	 * right-hand label shows it when perg is not 1.
	 */
	private double mEndCount;
	private boolean mIsEditor;

	/**
	 * Count and unit name from the intent; they replace the server defaults only when mIsEditor is
	 * true.
	 */
	private double mCountValue;
	/**
	 * Starting ruler value, set by getDatas from either the intent count or the server default.
	 */
	private double mUnitValue;
	private String mUnitNameValue;
	/**
	 * Favourite state for the header button: 0 until the first successful load, 1 when favourited,
	 * 2 when not.
	 */
	private int imgCollectSet = 0;

	private int orHaveTxt;

	private String unitName;

	/**
	 * 初始值
	 */
	private int mInitPerg;

	private TuneWheel mRulerView;

	private TextView mZhangKai;

	private TextView mChooseFoodUnitName, mChooseFoodValue,
			mChooseFoodValueRight;

	private View mEmptyView;

	private List<View> mBottomChildViewList;

	private String mUnitTxt;
	private String mNumTxt;

	private TextView mTextHint;

	private static final int DEFAULT_DISPLAY_ITEM_COUNT = 5;

	/**
	 * Every argument goes into an extra that initIntentValues reads back. isEditor is stored under
	 * HISTORY_DEFAULE_VALUE_KEY and decides whether count and unitName become the starting values.
	 */
	public static void launch(Context context, String foodId, int time,
			int mid, boolean isEditor, double count, String unitName) {
		Intent intent = new Intent();
		intent.setClass(context, EatHistoryFoodDetailActivity.class);
		intent.putExtra(FOOD_ID_KEY, foodId);
		intent.putExtra(TIME_KEY, time);
		intent.putExtra(MID_KEY, mid);
		intent.putExtra(HISTORY_DEFAULE_VALUE_KEY, isEditor);
		intent.putExtra(COUNT_KEY, count);
		intent.putExtra(UNITNAME_KEY, unitName);

		context.startActivity(intent);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eat_history_food_detail_layout);
		// Must run before getDatas, which sends mFoodId, time and mid. initViews must also run
		// first, since getDatas starts the refresh spinner.
		initIntentValues();
		initViews();
		getDatas();

	}

	/**
	 * Used for both the first load and pull-to-refresh. Each successful response rewrites the
	 * header, clears and refills both lists, and rebuilds the unit tabs, so repeated loads do not
	 * pile up rows.
	 */
	private void getDatas() {
		mSwipeRefreshLayout.setRefreshing(true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "getFoodInfo");
		params.put("foodKey", "" + mFoodId);
		params.put("timestamp", time + "");
		params.put("mid", mid + "");
		params.put("version", PWApplication.getApplication().getAppVersion());
		NetworkRequest.post("http://api.example/dietRecord", params,
				FoodInfoModel.class, new Response.Listener<FoodInfoModel>() {

					@Override
					public void onResponse(FoodInfoModel model) {
						mListview.setEmptyView(mEmptyView);
						mSwipeRefreshLayout.setRefreshing(false);
						// Only status 0 fills the screen. The empty view is attached and the
						// spinner stopped on any response.
						if (model.getStatus() == 0) {

							initTitle();
							if (model.getIsEat() == 1) {
								initDeleteImg();
							}
							// 设置标题内容
							setActionBarTitle(model.getName());
							setImgCollect(model.getIsColl());
							updateListViewHeader(model);
							mHeaderLayout.setVisibility(View.VISIBLE);
							// 营养成分列表
							final List<FoodInfoNutriListModel> nutriList = model
									.getNutriList();
							if (nutriList != null) {
								// With more than DEFAULT_DISPLAY_ITEM_COUNT nutrients the list
								// starts collapsed with the toggle shown. For example, 8 nutrients
								// show 5 rows, and 3 nutrients show all 3 with no toggle.
								if (nutriList.size() > DEFAULT_DISPLAY_ITEM_COUNT) {
									mZhangKai.setVisibility(View.VISIBLE);
									mListItemCount = DEFAULT_DISPLAY_ITEM_COUNT;
								} else {
									mZhangKai.setVisibility(View.GONE);
									mListItemCount = nutriList.size();
								}
								foodInfoNutriListModels.clear();
								foodInfoNutriListModels.addAll(nutriList);
								mAdapter.notifyDataSetChanged();

							}

							final List<FoodInfoUnitListModel> unitList = model
									.getUnitList();
							if (unitList != null && unitList.size() > 0) {
								mUnitList.clear();
								mUnitList.addAll(unitList);

								// In edit mode the ruler starts from the earlier record, such as
								// 2.0 of its unit. Otherwise it starts from the server's default
								// value and unit.
								if (mIsEditor == true) {
									mUnitValue = mCountValue;

									unitName = mUnitNameValue;
								} else {
									mUnitValue = model.getDefaultValue();

									unitName = model.getDefaultUnit();
								}

								// The ruler listener is attached before updateBottomLayout sets
								// the range and the starting tab.
								initUnitName();
								updateBottomLayout(model);
								mFooterLayout.setVisibility(View.VISIBLE);

							} else {
								// With no units there is nothing to weigh, so the whole ruler and
								// tab footer is hidden.
								mFooterLayout.setVisibility(View.GONE);
							}

						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mSwipeRefreshLayout.setRefreshing(false);
						// A failed request hides the header but leaves earlier rows in the
						// adapter.
						mHeaderLayout.setVisibility(View.GONE);
					}
				});

	}

	/**
	 * Only 1 counts as favourited; any other value shows the not-favourited state and stores 2.
	 */
	private void setImgCollect(int isCollect) {

		if (isCollect == 1) {
			setCollectRedImg();
			imgCollectSet = 1;

		} else {
			setCollectBadImg();
			imgCollectSet = 2;
		}

	}

	private void setCollectRedImg() {
		mImgCollect.setImageResource(R.drawable.like_icon_bg);
		mTxtCollect
				.setText(getString(R.string.collect_name_true));
		mTxtCollect.setTextColor(getResources().getColor(
				R.color.yishi_color));
	}

	private void setCollectBadImg() {
		mImgCollect.setImageResource(R.drawable.like_icon);
		mTxtCollect
				.setText(getString(R.string.collect_name));
		mTxtCollect.setTextColor(getResources().getColor(
				R.color.jinchi_color));
	}

	private void updateListViewHeader(FoodInfoModel model) {
		String name = model.getName();
		mName.setText(name);
		mContent.setText(model.getSummary());
		mNum.setText(model.getRemark());

		displayImage(model.getImg(), mImg);

	}

	/**
	 * The int and double extras fall back to 0 when missing. The string extras come back null.
	 */
	private void initIntentValues() {
		mFoodId = getIntent().getStringExtra(FOOD_ID_KEY);
		time = getIntent().getIntExtra(TIME_KEY, 0);
		mid = getIntent().getIntExtra(MID_KEY, 0);
		mIsEditor = getIntent().getBooleanExtra(HISTORY_DEFAULE_VALUE_KEY,
				false);
		mCountValue = getIntent().getDoubleExtra(COUNT_KEY, 0);
		mUnitNameValue = getIntent().getStringExtra(UNITNAME_KEY);

	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
	}

	private void initViews() {
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(android.R.color.white,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		mListview = (ListView) findViewById(R.id.listview);

		// Header and footer are added before setAdapter, which ListView requires on older platform
		// versions. The views they contain are captured into fields as they are inflated.
		mListview.addHeaderView(initHeaderView());
		mListview.addFooterView(initFooterView());

		mListview.setAdapter(mAdapter);
		mEmptyView = findViewById(R.id.empty);

	}

	/**
	 * Called only after a successful load, so the confirm button does not appear before the unit
	 * data exists.
	 */
	private void initTitle() {

		setRightImageResId(R.drawable.ture_button);

		setRightImageOnclickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is read from the labels the ruler writes, so the saved amount is
				// exactly what the user sees. The two fields are kept for
				// sendHistoryAddFoodBroadcast after the request returns.
				mUnitTxt = mChooseFoodUnitName.getText().toString();
				mNumTxt = mChooseFoodValue.getText().toString();
				// Any amount below 0.1, including 0, is refused with a toast and no request is
				// sent.
				if (Double.parseDouble(mNumTxt) < 0.1) {
					AndTools.showToast(R.string.please_write);

				} else {
					addFood(mNumTxt, mUnitTxt);

				}
			}
		});

	}

	/**
	 * Added only when the response reports isEat == 1, so the delete button appears only for food
	 * that is already recorded.
	 */
	private void initDeleteImg() {

		setDeleteImg(R.drawable.delete_icon);

		setDeleteImgOnclickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteFood();

			}
		});

	}

	private void deleteFood() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "delFood");
		params.put("timestamp", time + "");
		params.put("mid", mid + "");
		params.put("foodKey", mFoodId);

		NetworkRequest.post("http://api.example/dietRecord", params,
				FoodDeleteModel.class, new Response.Listener<FoodDeleteModel>() {

					@Override
					public void onResponse(FoodDeleteModel model) {
						// Any nonzero status keeps the screen open and shows a failure toast.
						// Network errors do nothing.
						if (model.getStatus() == 0) {
							PWApplication.getApplication().setRefresh(true);
							AndTools.showToast(R.string.food_delete_true);
							saveFoodNum();
							sendAddFoodBroadcast();
							sendDeleteFoodCountBroadcast();
							sendHistoryDeleteFoodBroadcast();
							finish();

						} else {
							AndTools.showToast(R.string.food_dele_false);
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});

	}

	/**
	 * The dialog shown here is closed in both callbacks, so the user cannot resubmit while a
	 * request is pending.
	 */
	private void addFood(String count, String unitName) {
		progressDialog = AndTools.showProgress(
				EatHistoryFoodDetailActivity.this, "",
				getString(R.string.food_adding), true, true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "addFood");
		params.put("timestamp", time + "");
		params.put("mid", mid + "");
		params.put("foodKey", mFoodId);
		params.put("unitName", unitName);
		params.put("count", count);
		params.put("lati", PWApplication.getApplication().getLati());
		params.put("longi", PWApplication.getApplication().getLongi());
		params.put("district", PWApplication.getApplication().getAddress());
		NetworkRequest.post("http://api.example/dietRecord", params,
				AddFoodModel.class, new Response.Listener<AddFoodModel>() {

					@Override
					public void onResponse(AddFoodModel medel) {
						// Dismissal is wrapped because the activity or dialog may already be gone
						// when the response arrives.
						try {
							AndTools.dismissDialog(progressDialog);
						} catch (Exception e) {
							Log.e("ghj", "progressDialogeeeeeee");
						}
						// On success the refresh flag and broadcasts tell other screens to reload
						// before this one finishes.
						if (medel.getStatus() == 0) {
							PWApplication.getApplication().setRefresh(true);
							AndTools.showToast(R.string.add_food_yes);
							saveFoodNum();
							sendAddFoodBroadcast();
							sendFoodTitleBroadcast();
							sendHistoryAddFoodBroadcast();
							finish();

						} else {
							AndTools.showToast(R.string.add_food_no);
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							AndTools.dismissDialog(progressDialog);
						} catch (Exception e) {
						}
						AndTools.showToast("重新添加");

					}
				});
	}

	private void sendFoodTitleBroadcast() {
		Intent intent = new Intent("FOOD_TITLE");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void sendHistoryAddFoodBroadcast() {
		Intent intent = new Intent("history_addfood_action");
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
				.getInstance(this);
		// Relies on mNumTxt and mUnitTxt set by the confirm click that started addFood; mNumTxt
		// has already passed parseDouble there.
		intent.putExtra(NOW_COUNT_KEY, Double.valueOf(mNumTxt));
		intent.putExtra(NOW_UNITNAME_KEY, mUnitTxt);
		localBroadcastManager.sendBroadcast(intent);

	}

	private void sendHistoryDeleteFoodBroadcast() {
		Intent intent = new Intent("history_deletefood_action");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void sendDeleteFoodCountBroadcast() {
		Intent intent = new Intent("deleteFoodCount_key");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void sendCollectBroadcast() {
		Intent intent = new Intent("colect_key");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Replaces the application's stored food key with mFoodId unless the stored value is the empty
	 * string.
	 */
	private void saveFoodNum() {
		String foodname = PWApplication.getApplication().getFoodNum();
		if (foodname.equals(FOOD_NAME) || !foodname.equals("")) {
			PWApplication.getApplication().saveFoodNum(mFoodId);

		}

	}

	private void sendAddFoodBroadcast() {
		Intent intent = new Intent("ADD_FOOD_ACTION");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * True while the toggle shows the all_food_element label, which is the collapsed state, so a
	 * click then expands.
	 */
	private boolean isAll() {
		return TextUtils.equals(getString(R.string.all_food_element),
				mZhangKai.getText().toString());
	}

	private View initHeaderView() {
		View headerView = View.inflate(this,
				R.layout.activity_eat_history_food_detail_headerview_layout,
				null);
		
		mName = (TextView) headerView.findViewById(R.id.name);
		mNum = (TextView) headerView.findViewById(R.id.num);
		mContent = (TextView) headerView.findViewById(R.id.content);
		
		mImg = (ImageView) headerView.findViewById(R.id.imageview);
		mTxtCollect = (TextView) headerView.findViewById(R.id.collect_text);
		mHeaderLayout = (LinearLayout) headerView
				.findViewById(R.id.header_layout);

		mImgCollect = (ImageView) headerView.findViewById(R.id.collect);

		// The click sends a cancel when the state is favourited (1) and an add when it is not (2).
		mImgCollect.setOnClickListener(new OnClickListener() {

			// imgCollectSet is 0 until the first successful load, so clicks before that do nothing.
			// It changes only in the async callbacks, so at most one of the two requests starts
			// per click.
			@Override
			public void onClick(View v) {
				if (imgCollectSet == 1) {
					cancelCollection();

				}

				if (imgCollectSet == 2) {
					addCollection();

				}

			}
		});

		return headerView;
	}

	private void cancelCollection() {
		AndTools.showToast(R.string.cancel_loading);
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "cancelCollection");

		params.put("foodKey", mFoodId);

		NetworkRequest.post("http://api.example/dietRecord", params,
				CancelCollectModel.class,
				new Response.Listener<CancelCollectModel>() {

					@Override
					public void onResponse(CancelCollectModel model) {
						// The icon and state change only after the server confirms. Errors leave
						// the current state, so the next click retries the same action.
						if (model.getStatus() == 0) {
							setCollectBadImg();
							imgCollectSet = 2;
							// After the change, so the favourites list reloads with it.
							sendCollectBroadcast();
							AndTools.showToast(R.string.cancelCollectyes);

						} else {
							AndTools.showToast(R.string.cancelCollectno);
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});

	}

	private void addCollection() {
		AndTools.showToast(R.string.collect_loading);
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "addCollection");

		params.put("foodKey", mFoodId);

		NetworkRequest.post("http://api.example/dietRecord", params,
				CollectModel.class, new Response.Listener<CollectModel>() {

					@Override
					public void onResponse(CollectModel model) {
						// Same pattern as cancelCollection, in the opposite direction.
						if (model.getStatus() == 0) {
							setCollectRedImg();
							imgCollectSet = 1;
							// After the change, so the favourites list reloads with it.
							sendCollectBroadcast();
							AndTools.showToast(R.string.collectyes);

						} else {
							AndTools.showToast(R.string.collectno);
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});

	}

	/**
	 * Returns the index of the last unit whose name matches the starting unit (the intent's in
	 * edit mode, else the server default). If none match it returns 0, so the first tab is
	 * selected.
	 */
	private int getPositionUnit(FoodInfoModel foodInfoModel) {// 当前单位按钮在底部布局里的第几个
		int ret = 0;
		int size = foodInfoModel.getUnitList().size();
		for (int i = 0; i < size; i++) {
			String unitName = mIsEditor ? mUnitNameValue : foodInfoModel
					.getDefaultUnit();
			if (unitName.equals(foodInfoModel.getUnitList().get(i)
					.getUnitName())) {
				ret = i;
			}
		}
		return ret;
	}

	private View initFooterView() {
		View footerView = View.inflate(this,
				R.layout.activity_eat_history_food_detail_footerview_layout,
				null);

		mZhangKai = (TextView) footerView.findViewById(R.id.zhangkai_tv);
		// 食物量
		mChooseFoodValue = (TextView) footerView.findViewById(R.id.food_height);
		mChooseFoodValueRight = (TextView) footerView
				.findViewById(R.id.food_name_right);
		// 单位
		mChooseFoodUnitName = (TextView) footerView
				.findViewById(R.id.food_unit_name);
		mFooterLayout = (LinearLayout) footerView
				.findViewById(R.id.footer_layout);
		mRulerView = (TuneWheel) footerView.findViewById(R.id.ruler);
		if(0==PWApplication.getApplication().getShare()){
			
		}

		mBottomLayout = (LinearLayout) footerView
				.findViewById(R.id.bottom_linear_layout);

		// Switches between showing every nutrient and the first DEFAULT_DISPLAY_ITEM_COUNT. It
		// flips the label so that isAll gives the opposite answer on the next click.
		mZhangKai.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isAll()) {
					mZhangKai.setText(R.string.out_all);
					mListItemCount = foodInfoNutriListModels.size();
				} else {
					mZhangKai.setText(R.string.all_food_element);
					mListItemCount = DEFAULT_DISPLAY_ITEM_COUNT;
				}

				mAdapter.notifyDataSetChanged();
			}
		});

		return footerView;

	}

	/**
	 * The listener reads mCurrentUnitIndex on each change, so after a tab switch it uses the new
	 * unit without being re-registered.
	 */
	private void initUnitName() {

		mRulerView.setValueChangeListener(new TuneWheel.ValueChangeListener() {

			@Override
			public void onValueChange(float value) {
				unitName = mUnitList.get(mCurrentUnitIndex).getUnitName();
				mInitPerg = mUnitList.get(mCurrentUnitIndex).getPerg();
				mChooseFoodValue.setText(String.valueOf(value));// 文字标识
				mChooseFoodUnitName.setText(unitName);

				mCount = value;
				// Example: value 1.5 with perg 100 gives mEndCount 150, shown through num_ke as
				// the whole number 150. When perg is 1 the right-hand label is cleared.
				mEndCount = mCount * mInitPerg;
				if (mInitPerg != 1) {
					setmChooseFoodValueRightText((int) mEndCount);

				} else {
					mChooseFoodValueRight.setText("");
				}

			}
		});

	}

	private void setmChooseFoodValueRightText(int values) {
		mChooseFoodValueRight.setText(getString(R.string.num_ke, values));

	}

	/**
	 * With firstClick the ruler starts at mUnitValue in the unit at mCurrentUnitIndex. Otherwise
	 * the current amount is converted into the tapped unit, and tapping the tab already selected
	 * returns early.
	 */
	private void onUnitClick(int position, boolean firstClick) {

		if (!firstClick && mCurrentUnitIndex == position) {
			return;
		}

		FoodInfoUnitListModel unit = mUnitList.get(position);
		double unitMax = unit.getMaxUnit();
		double unitMin = unit.getMinUnit();
		int accuracy = 2;
		// Sets the ruler's accuracy from the unit's minimum step: 1 gives 10, 0.25 gives 4, and
		// 0.5 or any other value gives 2.
		if (unitMin == 1) {
			accuracy = 10;
		}

		else if (unitMin == 0.5) {
			accuracy = 2;
		} else if (unitMin == 0.25) {
			accuracy = 4;
		}

		// Read before mCurrentUnitIndex changes at the end, so on the first call it is the perg of
		// the starting unit.
		int oldPerg = mUnitList.get(mCurrentUnitIndex).getPerg();
		double unitHalf = unitMax / 2.0;
		int perg = unit.getPerg();
		// 得到当前份量除以下一个单位份量的次数
		double count = Math.floor(mEndCount / perg * 10) / 10;
		String unitName = unit.getUnitName();
		if (firstClick) {
			// The first call uses the starting value as the range's lower argument, just as the
			// switch branch uses the converted count.
			mRulerView.setRange(mUnitValue, unitMax, accuracy);
			mChooseFoodValue.setText(String.valueOf(mUnitValue));// 文字标识
			mChooseFoodUnitName.setText(unitName);

			mCount = mUnitValue;
			mEndCount = mCount * oldPerg;
			if (oldPerg != 1) {
				setmChooseFoodValueRightText((int) mEndCount);

			} else {
				mChooseFoodValueRight.setText("");
			}

		} else {

			mRulerView.setRange(count, unitMax, accuracy);
			mChooseFoodValue.setText(String.valueOf(count));// 文字标识
			mChooseFoodUnitName.setText(unitName);

			mCount = count;
			// mEndCount is recomputed from the rounded count, so switching units can lose the part
			// below one decimal. For example, 100 becomes 3.3 × 30 = 99.
			mEndCount = mCount * perg;
			if (perg != 1) {
				setmChooseFoodValueRightText((int) mEndCount);

			} else {
				mChooseFoodValueRight.setText("");
			}

		}

		mCurrentUnitIndex = position;
	}

	/**
	 * Picks the starting tab and primes the ruler before building tabs. Each pass removes the old
	 * tabs and adds one equal-weight tab per unit, highlighting the tab at mCurrentUnitIndex.
	 */
	private void updateBottomLayout(FoodInfoModel foodInfoModel) {
		mCurrentUnitIndex = getPositionUnit(foodInfoModel);
		// 设置默认按钮
		onUnitClick(mCurrentUnitIndex, true);

		int size = mUnitList.size();

		mBottomLayout.removeAllViews();

		for (int i = 0; i < size; i++) {
			View view = View.inflate(this, R.layout.food_detail_unit_item_layout, null);
			final TextView unit_name = (TextView) view
					.findViewById(R.id.unit_name);
			final TextView bottom_line_view = (TextView) view
					.findViewById(R.id.bottom_line_view);

			LinearLayout layout = (LinearLayout) view
					.findViewById(R.id.unit_layout);

			unit_name.setText(mUnitList.get(i).getUnitName());
			unit_name.setTextColor(getResources().getColor(
					R.color.text_black_new));
			bottom_line_view.setVisibility(View.GONE);
			layout.setBackgroundColor(getResources().getColor(R.color.white));
			if (i == mCurrentUnitIndex) {
				unit_name.setTextColor(getResources().getColor(
						R.color.yishi_color));

				bottom_line_view.setVisibility(View.VISIBLE);
			}
			final int position = i;
			layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clears the highlight from every tab before marking the tapped one, so
					// exactly one tab is highlighted after a click.
					for (int i = 0; i < mBottomLayout.getChildCount(); i++) {

						((TextView) mBottomLayout.getChildAt(i).findViewById(
								R.id.unit_name)).setTextColor(getResources()
								.getColor(R.color.text_black_new));
						mBottomLayout.getChildAt(i).findViewById(
								R.id.bottom_line_view)
								.setVisibility(View.GONE);
					}

					unit_name.setTextColor(getResources().getColor(
							R.color.yishi_color));
					bottom_line_view.setVisibility(View.VISIBLE);
					// Converts the amount only after the highlight changes. onUnitClick returns
					// early for the tab already selected, which leaves the ruler unchanged.
					onUnitClick(position, false);

				}
			});

			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			llp.weight = 1;

			mBottomLayout.addView(view, llp);

			if (mBottomChildViewList == null) {
				mBottomChildViewList = new ArrayList<View>();
			}
			mBottomChildViewList.add(view);

		}

	}

	@Override
	public void onRefresh() {
		// Resets the toggle to its collapsed label to match the row count that getDatas sets on
		// reload.
		mZhangKai.setText(getString(R.string.all_food_element));
		getDatas();

	}

	/**
	 * Shows the null_bg drawable while loading and for an empty URI, and caches images in memory
	 * and on disk.
	 */
	private final DisplayImageOptions mPosterImageOption = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.null_bg)
			.showImageForEmptyUri(R.drawable.null_bg).cacheInMemory()
			.cacheOnDisc().build();

	private void displayImage(String url, ImageView view) {
		ImageLoader.getInstance().displayImage(url, view, mPosterImageOption,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});

	}

	class NutritionAdapter extends BaseAdapter {

		public NutritionAdapter() {

		}

		@Override
		public int getCount() {
			// Reports the visible row count rather than the list size; this is how collapse and
			// expand work.
			return mListItemCount;
		}

		@Override
		public Object getItem(int position) {
			return foodInfoNutriListModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(
						EatHistoryFoodDetailActivity.this,
						R.layout.eat_history_food_nutrition_item_layout, null);
			}

			TextView elementText = CommonViewHolder.get(convertView,
					R.id.element_name);
			TextView progressText = CommonViewHolder.get(convertView,
					R.id.progress_text);

			FoodInfoNutriListModel model = foodInfoNutriListModels.get(position);
			elementText.setText(model.getNutriName());
			// A zero width with weight getNutriPort makes each bar's width a share of the row set
			// by that value.
			progressText.setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, model
							.getNutriPort()));

			return convertView;
		}

	}

}
