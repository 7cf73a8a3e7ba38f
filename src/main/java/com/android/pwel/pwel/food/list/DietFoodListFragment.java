/*
 * Shows a paged, scrollable list of food entries loaded from a server, with a footer that shows
 * the paging status. initViews adds the footer and the scroll listener, attaches an adapter over
 * the shared resultList, then asks for the first page. Each loadPage call moves pageIndex on and
 * posts the action and page number; the reply either adds rows or switches the footer to its
 * no-data views. The value of getAction picks the URL and decides whether rows get an edit button
 * and long-press delete. A confirmed delete shows a progress dialog, posts the delete request and
 * removes the row from resultList.
 */
package com.android.pwel.pwel.food.list;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseFragment;
import com.android.pwel.pwel.food.userdefFoodActivity;
import com.android.pwel.pwel.model.AllResultModel;
import com.android.pwel.pwel.model.ResultListEntity;
import com.android.pwel.pwel.model.ResultListModel;
import com.android.pwel.pwel.profile.EatHistoryFoodDetailActivity;
import com.android.pwel.pwel.util.AndTools;
import com.android.pwel.pwel.util.CommonViewHolder;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 饮食记录，我的，收藏，常吃界面
 * 
 *
 */
public class DietFoodListFragment extends BaseFragment implements View.OnClickListener {
	private ListView listView;

	private FoodListAdapter adapter;

	private View emptyView;

	/**
	 * Its text also works as the loading flag: loadPage sets it to the loading string, and the
	 * scroll and footer handlers start a request only while it reads the load-more string, so two
	 * pages never load at once. After an empty page it keeps the loading text, so no further page
	 * is asked for.
	 */
	private TextView loadMoreText;

	private TextView headerText;

	private TextView tipsText;

	private ProgressBar loadProgress;

	private TextView leftNoDataText;

	private TextView rightNoDataText;

	private TextView noDataText;

	/**
	 * Shown by removeFood while a delete is posted, and dismissed by both delete callbacks.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Last page requested. loadPage increments it before sending, so the first request asks for
	 * page 1; a request that fails gives its number back.
	 */
	private int pageIndex = 0;

	/**
	 * Rows on screen. The adapter holds this same list object, so changing it here and then
	 * calling notifyDataSetChanged updates the list.
	 */
	private List<ResultListModel> resultList = new ArrayList<ResultListModel>();

	/**
	 * Asks for the next page when scrolling stops with the footer visible. The footer comes after
	 * the data rows, so its position equals the row count: with 10 rows the footer is at position
	 * 10, and getLastVisiblePosition returns 10 once it shows.
	 */
	final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				if (loadMoreText.getText().equals(getString(R.string.load_more))) {
					if (listView.getLastVisiblePosition() == adapter.getCount()) {
						loadPage();
					}
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_nutriltional_category_layout;
	}

	@Override
	protected void initViews() {
		super.initViews();

		listView = (ListView) mFragmentView.findViewById(R.id.category_detail_listview);
		// The footer is added before setAdapter, since older ListView versions accept footers only
		// before an adapter is set.
		listView.addFooterView(createFooterView());
		listView.setOnScrollListener(scrollListener);

		adapter = new FoodListAdapter(resultList, getActivity());
		listView.setAdapter(adapter);

		RelativeLayout selfDefinedFood = (RelativeLayout) mFragmentView.findViewById(R.id.self_defined_food);
		mFragmentView.findViewById(R.id.self_defined_food).setVisibility(View.VISIBLE);
		selfDefinedFood.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Passes two empty strings, where a row's edit button passes the food key as the
				// first argument.
				userdefFoodActivity.launch(getActivity(), "", "");
			}
		});
		// First request: pageIndex goes from 0 to 1, which makes showResult clear the list before
		// filling it.
		loadPage();
	}

	/**
	 * Inflates the paging footer and keeps its status views. A tap anywhere on the footer requests
	 * the next page, while the footer offers it: not while a page loads, nor after the last one.
	 */
	private View createFooterView() {
		View footerView = View.inflate(getActivity(), R.layout.listview_load_more_layout, null);
		this.tipsText = (TextView) footerView.findViewById(R.id.tips);
		this.loadMoreText = (TextView) footerView.findViewById(R.id.load_more);
		loadMoreText.setText(R.string.load_more);
		loadProgress = (ProgressBar) footerView.findViewById(R.id.progressbar);
		noDataText = (TextView) footerView.findViewById(R.id.no_data);
		rightNoDataText = (TextView) footerView.findViewById(R.id.right_nodata);
		leftNoDataText = (TextView) footerView.findViewById(R.id.left_nodata);
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (loadMoreText.getText().equals(getString(R.string.load_more))) {
					loadPage();
				}
			}
		});
		return footerView;
	}

	/**
	 * Action name sent with every page request. loadPage and getView compare it with the DIY list
	 * action to choose the endpoint and the row controls.
	 */
	protected String getAction() {

		return "";
	}

	/**
	 * Puts the footer into its loading state, moves to the next page and posts the action and page
	 * number. The reply goes to showResult and a network failure to onErrorResponse; both take the
	 * footer out of its loading state.
	 */
	private void loadPage() {
		this.tipsText.setVisibility(View.GONE);
		loadMoreText.setText(R.string.loading);
		loadProgress.setVisibility(View.VISIBLE);

		pageIndex++;
		Map<String, String> params = new HashMap<String, String>();

		params.put("action", getAction());
		String url;
		// The DIY action goes to the DIY food endpoint, and every other action goes to the diet
		// record endpoint.
		if(getAction() == "get_diy_food_list"){
			url =  "http://api.example/diyFood";
		}else {
			url =  "http://api.example/dietRecord";
		}
		
		params.put("page", String.valueOf(pageIndex));

		NetworkRequest.post(url, params, ResultListEntity.class, new Response.Listener() {
			@Override
			public void onResponse(Object response) {
				showResult((ResultListEntity) response);
			}

			public void showResult(ResultListEntity response) {
				List<ResultListModel> resultLists = response.getResultList();
				if (resultLists != null) {
					// Page 1 replaces the rows, so a first load never adds to old rows; later
					// pages append.
					if (pageIndex <= 1)
						resultList.clear();
					if (resultLists.size() != 0) {
						resultList.addAll(resultLists);
						adapter.notifyDataSetChanged();
						loadMoreText.setVisibility(View.VISIBLE);
						loadMoreText.setText(R.string.load_more);
						tipsText.setVisibility(View.VISIBLE);
						loadProgress.setVisibility(View.GONE);
					} else {
						// An empty page marks the end of the data: the footer hides its load-more
						// text and shows the no-data views.
						loadMoreText.setVisibility(View.GONE);
						tipsText.setVisibility(View.GONE);
						loadProgress.setVisibility(View.GONE);
						noDataText.setVisibility(View.VISIBLE);
						rightNoDataText.setVisibility(View.VISIBLE);
						leftNoDataText.setVisibility(View.VISIBLE);
					}
				} else {
					// A failed answer has no list: the footer offers the same page again.
					pageIndex--;
					loadMoreText.setText(R.string.load_more);
					tipsText.setVisibility(View.VISIBLE);
					loadProgress.setVisibility(View.GONE);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Shows the footer again so it can be tapped to retry the same page.
				pageIndex--;
				loadMoreText.setVisibility(View.VISIBLE);
				loadMoreText.setText(R.string.load_more);
				tipsText.setVisibility(View.VISIBLE);
				loadProgress.setVisibility(View.GONE);
				AndTools.showToast(R.string.network_error);
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.load_more:
			onLoadMore();
			break;
		case R.id.create_food:
			onCreateFood();
			break;
		default:
			break;

		}
	}

	private void onLoadMore() {

	}

	private void onCreateFood() {
	}

	/**
	 * Asks before deleting the row at position; only the confirm button goes on to removeFood.
	 */
	private void confirmDelete(final int position) {
		showConfirmDialog(null, getString(R.string.sure_to_delete), getString(R.string.ok),
				getString(R.string.cancel_message), new ConfirmDialogListener() {

					@Override
					public void onConfirm() {
						removeFood(position);
					}

					@Override
					public void onCancel() {

					}
				});
	}

	/**
	 * Posts delete_food with the row's food key to the DIY food endpoint. Both callbacks close the
	 * progress dialog and show a toast; status 0 counts as success.
	 */
	private void deleteFood(final int position) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "delete_food");
		// Reads the key from resultList, so this must run while the row is still at position.
		params.put("food_id", resultList.get(position).getFoodKey());

		NetworkRequest.post("http://api.example/diyFood", params, AllResultModel.class,
				new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						showDeleteResult((AllResultModel) response);
					}

					public void showDeleteResult(AllResultModel response) {
						AndTools.dismissDialog(progressDialog);
						if (response.getStatus() == 0) {
							AndTools.showToast(R.string.food_delete_true);

						} else {
							AndTools.showToast(R.string.food_dele_false);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AndTools.dismissDialog(progressDialog);
						AndTools.showToast(R.string.network_error);
					}
				});

	}

	/**
	 * Shows a progress dialog and sends the delete, then drops the row locally at once, before any
	 * reply arrives.
	 */
	private void removeFood(final int position) {
		progressDialog = AndTools.showProgress(getActivity(), null, getString(R.string.deleting), true, true);

		// 自定义food
		deleteFood(position);

		resultList.remove(position);
		adapter.notifyDataSetChanged();
	}

	/**
	 * The confirm text goes on the negative button, which calls listener.onConfirm and then
	 * dismisses the dialog; the cancel text goes on the positive button, which only dismisses it.
	 */
	private void showConfirmDialog(String title, String content, String confirmText, String cancelText,
			final ConfirmDialogListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(content);
		builder.setNegativeButton(confirmText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onConfirm();
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(cancelText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public interface ConfirmDialogListener {
		void onConfirm();

		void onCancel();
	}

	/**
	 * Shows the fragment's rows; item ids are simply list positions.
	 */
	class FoodListAdapter extends BaseAdapter {

		private List<ResultListModel> items = new ArrayList<ResultListModel>();

		private Context context;

		public FoodListAdapter(List<ResultListModel> items, Context context) {
			// Keeps the caller's list object, not a copy, so changes to resultList appear after
			// notifyDataSetChanged.
			this.items = items;
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a row only when the ListView has no recycled view to pass in.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.new_item_list, null);
			}

			ImageView imageView = CommonViewHolder.get(convertView, R.id.imageview);

			ImageView good_eat = CommonViewHolder.get(convertView, R.id.good_eat);

			ImageView image_nengbuneng = CommonViewHolder.get(convertView, R.id.image_nengbuneng);

			TextView name = CommonViewHolder.get(convertView, R.id.name);

			TextView gongxiaoText = CommonViewHolder.get(convertView, R.id.gongxiao);

			TextView contentText = CommonViewHolder.get(convertView, R.id.content);

			TextView text_nengbuneng = CommonViewHolder.get(convertView, R.id.text_nengbuneng);

			final LinearLayout edit_definedfood = CommonViewHolder.get(convertView, R.id.edit_definedfood);

			// DIY rows show an edit button that opens userdefFoodActivity with that row's food
			// key.
			if(getAction() == "get_diy_food_list"){
				edit_definedfood.setVisibility(View.VISIBLE);
				edit_definedfood.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						userdefFoodActivity.launch(getActivity(), resultList.get(position).getFoodKey(), "");
					}
				});
			}

			ResultListModel foodItem = items.get(position);

			loadImage(foodItem.getImg(), imageView);

			// The good_eat image is always hidden; the favourite badge uses image_nengbuneng
			// instead.
			good_eat.setVisibility(View.GONE);

			// An isEat value of 2 shows the badge. Other values make it INVISIBLE rather than
			// GONE, so the row keeps its layout.
			if (foodItem.getIsEat() == 2) {// 最爱吃的食物
				image_nengbuneng.setImageResource(R.drawable.can_eat_last);
				text_nengbuneng.setText(R.string.good_eat);
				text_nengbuneng.setTextColor(getResources().getColor(R.color.jinshi_text_color));
				image_nengbuneng.setVisibility(View.VISIBLE);
				text_nengbuneng.setVisibility(View.VISIBLE);

			} else {
				image_nengbuneng.setVisibility(View.INVISIBLE);
				text_nengbuneng.setVisibility(View.INVISIBLE);
			}

			name.setText(foodItem.getName());

			gongxiaoText.setText(foodItem.getRecom());
			gongxiaoText.setTextColor(getResources().getColor(R.color.jinshi_text_color));

			contentText.setText(foodItem.getSummary());

			// Only DIY rows get long-press delete.
			if(getAction() == "get_diy_food_list"){
				convertView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
						// A 50 ms vibration. Returning true consumes the long press, so the row's
						// click listener does not also open the food on release.
						vibrator.vibrate(50);
						confirmDelete(position);
						return true;
					}
				});
			}
			

			// Opens the detail screen for this food, with the find-food time and mid that
			// PWApplication currently holds.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int time = PWApplication.getApplication().getFindFoodTime();
					int mid = PWApplication.getApplication().getFindFoodMid();
					EatHistoryFoodDetailActivity.launch(getActivity(), resultList.get(position).getFoodKey(), time,
							mid, false, 0, null);
				}
			});
			return convertView;
		}
	}

	/**
	 * Loads the image for imageKey into imageView using imageOptions. None of the listener
	 * callbacks does anything.
	 */
	private void loadImage(String imageKey, ImageView imageView) {
		ImageLoader.getInstance().displayImage(imageKey, imageView, imageOptions, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {

			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
			}

			@Override
			public void onLoadingCancelled(String s, View view) {
			}
		});
	}

	/**
	 * Shows null_bg while loading and for an empty URI, and caches images in memory and on disc.
	 * Field initializers run when the fragment is built, so this is set before getView can call
	 * loadImage.
	 */
	private final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.null_bg).showImageForEmptyUri(R.drawable.null_bg).cacheInMemory()
			.cacheOnDisc().build();
}
