/*
 * Shows the detail screen for one food named by the launching intent. It fetches a
 * FoodDetailEntity over the network and fills the screen with an image, an HTML summary, up to
 * four reason grids, a suitability badge, a harmful-ingredient summary and a horizontal recipe
 * list. onCreate reads the food name, builds the views with initViews, attaches an ad banner and
 * calls getFoodDetails, and pull-to-refresh calls getFoodDetails again. The success callback
 * stores the entity in mFoodDetailEntity and passes it to updateView. The element and effect
 * panels later read that stored entity to build what they pass to FoodComponmentActivity, and
 * tapping a reason, scene or recipe item opens a further screen for that entry.
 */
package com.android.pwel.pwel.food;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.model.CheckEffectModel;
import com.android.pwel.pwel.model.CheckElementModel;
import com.android.pwel.pwel.model.CheckModel;
import com.android.pwel.pwel.model.CookBookModel;
import com.android.pwel.pwel.model.EatReasonModel;
import com.android.pwel.pwel.model.EatReasonWithTag;
import com.android.pwel.pwel.model.FoodDetailEntity;
import com.android.pwel.pwel.model.FoodEffectEntity;
import com.android.pwel.pwel.model.FoodEffectModel;
import com.android.pwel.pwel.model.FoodElementEntity;
import com.android.pwel.pwel.model.FoodElementModel;
import com.android.pwel.pwel.nutritional.FoodComponmentActivity;
import com.android.pwel.pwel.nutritional.JsWebviewActivity;
import com.android.pwel.pwel.util.AndTools;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;
import com.android.pwel.pwel.widget.ClickableList;
import com.android.pwel.pwel.widget.HListView;
import com.android.pwel.pwel.widget.SubGridView;
import android.support.v4.widget.SwipeRefreshLayout;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.AppActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements OnClickListener for the element and effect panels and OnRefreshListener for the swipe
 * container; initViews registers both.
 */
public class FoodDetailActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener{

	/**
	 * Intent extra names written by launch; FOOD_KEY carries the food name that onCreate requires.
	 */
	private static final String FOOD_KEY = "food_key";
	private static final String FOOD_URL_KEY="food_url_key";
	/**
	 * Food name from the intent; it is used in the request URL, the action bar title and every
	 * FoodReasonActivity and FoodComponmentActivity launch.
	 */
	private String mFood;
    /**
     * Last successfully loaded detail; it is null until the first response arrives and is read by
     * initFoodElementEntity and initFoodEffectEntity.
     */
    private FoodDetailEntity mFoodDetailEntity;
	private ScrollView mScrollView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ImageView mFoodImage;
	private ImageView mCanEatIcon;
	private TextView mCanEatText;
	/**
	 * Harmful-scan summary views: an icon, a headline, up to two highlighted description lines,
	 * and the bullet shown beside the second line.
	 */
	private ImageView shaomiao_icon;
	private TextView shaomiao_text;
	private TextView shaomiao_1;
	private TextView shaomiao_2;
	private ImageView dot2;

	private  TextView mEatableReason;
	private  ImageView changjing_img;
	private  ImageView gongxiao_img;
	private TextView mEatableScene;
	private ImageView lei_img;

	private TextView lei_or_not;
	private SubGridView lei_or_not_Grid;
	private ReasonGridAdapter lei_or_not_Adapter;


	private TextView more;
	private SubGridView more_Grid;
	private ReasonGridAdapter more_Adapter;
	private ImageView more_img;


	private SubGridView mEatableReasonGrid;
	private SubGridView mEatableSceneGrid;
	private RelativeLayout mAdLayout;
    private AdView mAdView;

	/**
	 * Initial backing lists for the four reason adapters; setReasons later points each adapter at
	 * the list from the response, so these lists stay empty.
	 */
	private List<EatReasonModel> mEatableReasonList = new ArrayList<EatReasonModel>();
	private List<EatReasonModel> mEatableSceneList = new ArrayList<EatReasonModel>();
private List<EatReasonModel> lei_or_notList = new ArrayList<EatReasonModel>();
	private List<EatReasonModel> moreList = new ArrayList<EatReasonModel>();
	private ReasonGridAdapter mEatableReasonAdapter;
	private ReasonGridAdapter mEatableSceneAdapter;

	private HListView mListView; // 食谱
	private CookBookAdapter mCookBookAdapter;
	/**
	 * Backing list for mCookBookAdapter; updateView refills it in place so the adapter keeps the
	 * same reference.
	 */
	private List<CookBookModel> mCookBookList=new ArrayList<CookBookModel>();
	private WebView mIntroduction;

	/**
	 * Settings of mIntroduction, fetched again in updateView each time a summary is loaded.
	 */
	WebSettings settings;
	/**
	 * Opens the tapped recipe with its link and image; position indexes mCookBookList, the list
	 * the adapter displays.
	 */
	final ClickableList.OnItemClickListener mOnItemClickListener= new ClickableList.OnItemClickListener() {
		@Override
		public void onItemClick(ClickableList<?> parent, View view, int position, long id) {
			CookBookModel cookBookModel = mCookBookList.get(position);
			JsWebviewActivity.launch(FoodDetailActivity.this, cookBookModel.getLink(), cookBookModel.getImg());

		}
	};

	/**
	 * Starts this screen with the food name and a URL as extras; an empty or null food makes
	 * onCreate show a toast and finish.
	 */
	public static void launch(Context context, String food,String url){
		Intent intent = new Intent();
		intent.setClass(context, FoodDetailActivity.class);
		intent.putExtra(FOOD_KEY, food);
		intent.putExtra(FOOD_URL_KEY,url);
		context.startActivity(intent);
	}

	/**
	 * Created during activity construction on the main thread, so posted runnables run on the UI
	 * thread after any pending layout.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_detail_layout);
		mFood = getIntent().getStringExtra(FOOD_KEY);
		// With no food name nothing is built or requested, and finish closes the screen at once.
		if(TextUtils.isEmpty(mFood)){
			AndTools.showToast(R.string.food_null);
			finish();
		}else{
			setActionBarTitle(mFood);
			// Order matters: initViews must run before setAd, whose failure callback hides
			// mAdLayout, and before getFoodDetails, whose callbacks touch the views.
			initViews();
			setAd();
			getFoodDetails();
		}
	}

	/**
	 * Finds every view once and binds each grid to its own ReasonGridAdapter; element_layout and
	 * effect_layout send their clicks to onClick.
	 */
	private void initViews(){
		mScrollView = (ScrollView) findViewById(R.id.scrollview);
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mFoodImage = (ImageView) findViewById(R.id.food_imageview);
		mCanEatIcon = (ImageView) findViewById(R.id.can_eat_icon);
		mCanEatText = (TextView) findViewById(R.id.can_eat);
		shaomiao_icon=(ImageView)findViewById(R.id.shaomiao_icon);
		shaomiao_text=(TextView)findViewById(R.id.shaomiao_text);
		shaomiao_1=(TextView)findViewById(R.id.shaomiao_1);
		shaomiao_2=(TextView)findViewById(R.id.shaomiao_2);
		dot2 =(ImageView)findViewById(R.id.dot_2);

		mEatableReason = (TextView) findViewById(R.id.can_or_not_eat_reason);
		mEatableScene = (TextView) findViewById(R.id.can_or_not_eat_scene);


		mEatableReasonGrid = (SubGridView) findViewById(R.id.can_or_not_eat_grid);
		mEatableReasonAdapter = new ReasonGridAdapter(mEatableReasonList);
		mEatableReasonGrid.setAdapter(mEatableReasonAdapter);

		mEatableSceneGrid = (SubGridView) findViewById(R.id.can_or_not_eat_scene_grid);
		mEatableSceneAdapter = new ReasonGridAdapter(mEatableSceneList);
		mEatableSceneGrid.setAdapter(mEatableSceneAdapter);

		lei_or_not = (TextView) findViewById(R.id.lei_or_not);

		lei_or_not_Grid =(SubGridView)findViewById(R.id.lei_or_not_grid);
		lei_or_not_Adapter = new ReasonGridAdapter(lei_or_notList);
		lei_or_not_Grid.setAdapter(lei_or_not_Adapter);





		more = (TextView) findViewById(R.id.more_or_not);
		more_Grid=(SubGridView)findViewById(R.id.more_or_not_grid);
		more_Adapter=new ReasonGridAdapter(moreList );
		more_Grid.setAdapter(more_Adapter);




		mAdLayout = (RelativeLayout) findViewById(R.id.ad_layout);

		findViewById(R.id.element_layout).setOnClickListener(this);
		findViewById(R.id.effect_layout).setOnClickListener(this);
		mIntroduction = (WebView) findViewById(R.id.nutrition_introduction);
		mListView = (HListView) findViewById(R.id.cookbook_listview);
		mCookBookAdapter = new CookBookAdapter(mCookBookList,this);
		mListView.setAdapter(mCookBookAdapter);
		mListView.setOnItemClickListener(mOnItemClickListener);

	}
	/**
	 * Loads url asynchronously through the shared ImageLoader; the scale type switches to FIT_XY
	 * only on success, so a failed or cancelled load leaves the view's existing scale type.
	 */
	private void displayImage(String url, final ImageView imageView) {
		ImageLoader.getInstance().displayImage(url,imageView,null,new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}

	/**
	 * Pull-to-refresh repeats the request; both the success and the error callbacks clear the
	 * spinner.
	 */
	@Override
public void onRefresh(){
	getFoodDetails();
}
	/**
	 * Requests the detail for mFood; the one-argument URLEncoder.encode uses the platform default
	 * charset and turns a space into '+'.
	 */
	private void getFoodDetails(){
		String url = "http://api.food-assistant.example/v1shicai/" + URLEncoder.encode(mFood);
		NetworkRequest.get(url, FoodDetailEntity.class, new Response.Listener<FoodDetailEntity>() {

			@Override
			public void onResponse(FoodDetailEntity foodDetailEntity) {

				showFoodDetails(foodDetailEntity);
			}
			
			// Stops the refresh spinner, keeps the entity for later panel clicks, reveals the
			// scroll view and fills it.
			public void showFoodDetails(FoodDetailEntity foodDetailEntity){
				mSwipeRefreshLayout.setRefreshing(false);
				mFoodDetailEntity = foodDetailEntity;
				mScrollView.setVisibility(View.VISIBLE);
				updateView(foodDetailEntity);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On any error the spinner stops and a short toast reports no data; content from
				// an earlier load stays on screen.
				mSwipeRefreshLayout.setRefreshing(false);
				Toast.makeText(FoodDetailActivity.this, "无数据", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Applies the ad library's white action-bar theme, creates a banner and adds it to mAdLayout.
	 */
	private void setAd(){
        //使用白色主题
        AppActivity.setActionBarColorTheme(AppActivity.ActionBarColorTheme.ACTION_BAR_WHITE_THEME);
        mAdView = new AdView(this, "YOUR_AD_PLACE_ID");
        mAdView.setListener(new AdViewListener() {
            @Override
            public void onAdReady(AdView adView) {
            }

            @Override
            public void onAdShow(JSONObject info) {
            }

            @Override
            public void onAdClick(JSONObject info) {
            }

            @Override
            public void onAdFailed(String reason) {
                // Hides the whole ad container so no empty band remains where the banner would be.
                mAdLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdSwitch() {
            }

            @Override
            public void onAdClose(JSONObject info) {
            }
        });

        //组装广告条
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The banner fills the container's width and takes its own content height.
        mAdLayout.addView(mAdView, params);
	}
	/**
	 * Detaches the banner from its parent and destroys it before the activity goes away; a banner
	 * that has no parent is left as is.
	 */
	@Override
	protected void onDestroy() {
		//移除广告界面
		if (mAdView != null) {
			ViewGroup parent = (ViewGroup) mAdView.getParent();
			if (parent != null) {
				parent.removeView(mAdView);
				mAdView.destroy();
			}
		}
		super.onDestroy();
}

	/**
	 * Renders one FoodDetailEntity into every section; each optional section is hidden when its
	 * data is null or empty.
	 */
	private void updateView(FoodDetailEntity foodDetailEntity){
		displayImage(foodDetailEntity.getImg(), mFoodImage);
		// Wraps the summary HTML in a body with a style block for small grey text; !important lets
		// these rules win over normal inline styles in the summary.
		String data = "<head><style>body {font-size: 4sp !important; color: #a1a1a1 ;}</style></head>" +
				"<body>"+foodDetailEntity.getZhaiyao()+"</body>";
			// Empty base and history URLs; the string is loaded as UTF-8 HTML.
			mIntroduction.loadDataWithBaseURL("",data,"text/html", "UTF-8", "");

			settings = mIntroduction.getSettings();
			// Renders the summary text at 80% of its normal size.
			settings.setTextZoom(80);
			settings.setSupportZoom(true);





		// Groups are positional: index 0 fills the reason section, 1 the scene section, 2
		// lei_layout and 3 more_layout. A group with no reasons hides its section just as a
		// missing group does, so a list of three groups fails the fourth check and hides
		// more_layout.
		final List<EatReasonWithTag> reasonGroups = foodDetailEntity.getDescription();
		if(reasonGroups!=null && reasonGroups.size()>=1 && reasonGroups.get(0).getReasons().size()>0){
			mEatableReason.setText(reasonGroups.get(0).getTag());
			gongxiao_img=(ImageView)findViewById(R.id.gongxiao_icon);

			displayImage(reasonGroups.get(0).getImg(),gongxiao_img);
			mEatableReasonAdapter.setReasons(reasonGroups.get(0).getReasons());
			// The listener reads from the captured reasonGroups, not from the adapter, because
			// getItem returns null; position maps straight into the group's reasons.
			mEatableReasonGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					FoodReasonActivity.launch(FoodDetailActivity.this, reasonGroups.get(0).getReasons().get(position), mFood);
				}
			});
		}else{
			RelativeLayout reason = (RelativeLayout)findViewById(R.id.reason_layout);
			reason.setVisibility(View.GONE);
		}

		if(reasonGroups!=null && reasonGroups.size()>=2&&reasonGroups.get(1).getReasons().size()>0){
			mEatableScene.setText(reasonGroups.get(1).getTag());
			changjing_img=(ImageView)findViewById(R.id.changjing_icon);
			displayImage(reasonGroups.get(1).getImg(),changjing_img);
			mEatableSceneAdapter.setReasons(reasonGroups.get(1).getReasons());

			mEatableSceneGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					FoodReasonActivity.launch(FoodDetailActivity.this, reasonGroups.get(1).getReasons().get(position), mFood);
				}
			});
		}else{
			RelativeLayout scene = (RelativeLayout)findViewById(R.id.scene_layout);
			scene.setVisibility(View.GONE);
		}

		if(reasonGroups!=null && reasonGroups.size()>=3 && reasonGroups.get(2).getReasons().size()>0){
			lei_or_not.setText(reasonGroups.get(2).getTag());
			lei_img=(ImageView)findViewById(R.id.lei_icon);
			displayImage(reasonGroups.get(2).getImg(), lei_img);
			lei_or_not_Adapter.setReasons(reasonGroups.get(2).getReasons());

			lei_or_not_Grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					FoodReasonActivity.launch(FoodDetailActivity.this, reasonGroups.get(2).getReasons().get(position), mFood);
				}
			});

		}else
		{
			RelativeLayout scene = (RelativeLayout)findViewById(R.id.lei_layout);
			scene.setVisibility(View.GONE);
		}

		if(reasonGroups!=null && reasonGroups.size()>=4 && reasonGroups.get(3).getReasons().size()>0){ //更多
			more_img=(ImageView)findViewById(R.id.more_icon);
		displayImage(reasonGroups.get(3).getImg(),more_img);
			more.setText(reasonGroups.get(3).getTag());

			more_Adapter.setReasons(reasonGroups.get(3).getReasons());

			more_Grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					FoodReasonActivity.launch(FoodDetailActivity.this, reasonGroups.get(3).getReasons().get(position), mFood);
				}
			});


		}else
		{
			RelativeLayout scene = (RelativeLayout)findViewById(R.id.more_layout);
			scene.setVisibility(View.GONE);
		}
		// 判断食物是否适合吃
		switch (foodDetailEntity.getSuitable()){
			// Suitable values 0 and -1 both show the can-not-eat badge, 1 shows eat-a-little and 2
			// shows can-eat; any other value keeps whatever the layout already shows.
			case 0:
				mCanEatIcon.setImageResource(R.drawable.can_not_eat_last);
				mCanEatText.setText(getString(R.string.can_not_eat));
				mCanEatText.setTextColor(getResources().getColor(R.color.yishi_color));
				break;
			case 1:
				mCanEatIcon.setImageResource(R.drawable.little_eat);
				mCanEatText.setText(getString(R.string.small_eat));
				mCanEatText.setTextColor(getResources().getColor(R.color.shaoshi));
				break;
			case 2:
				mCanEatIcon.setImageResource(R.drawable.can_eat_last);
				mCanEatText.setText(getString(R.string.can_eat));
				mCanEatText.setTextColor(getResources().getColor(R.color.jinshi_text_color));
				break;
			case -1:
				mCanEatIcon.setImageResource(R.drawable.can_not_eat_last);
				mCanEatText.setText(getString(R.string.can_not_eat));
				mCanEatText.setTextColor(getResources().getColor(R.color.yishi_color));
				break;
			default:
				break;
		}
		//扫描出有害成分的处理表述
        int index = 0;
        // mList merges both harmful lists into CheckModel entries. index adds 2 when bad elements
        // are present and 1 when they are absent, then adds 1 when bad effects are present. So
        // index is 1 only when both lists are null or empty; with elements only it is 2, with
        // effects only 2, with both 3.
        List<CheckModel> mList =new ArrayList<CheckModel>();
        List<CheckElementModel> check_bad_elements_list = foodDetailEntity.getCheck_bad_elements_list();
		if (check_bad_elements_list!= null && check_bad_elements_list.size() > 0) {
                index +=2;
                for(int i =0;i <check_bad_elements_list.size();i++){
                    CheckModel mCheckModel  = new CheckModel();
                    mCheckModel.setLevel(check_bad_elements_list.get(i).getLevel());
                    mCheckModel.setGongxiao(check_bad_elements_list.get(i).getElements());
                    mCheckModel.setDescription(check_bad_elements_list.get(i).getDescription());
                    mList.add(mCheckModel);
                }
		}else{
                index++;
		}
        List<CheckEffectModel> check_bad_gongxiao_list = foodDetailEntity.getCheck_bad_gongxiao_list();
		if (check_bad_gongxiao_list != null) {
            if (check_bad_gongxiao_list.size() > 0) {
                index++;
                for (int i = 0;i <check_bad_gongxiao_list.size();i++){
                    CheckModel mCheckModel  = new CheckModel();
                    mCheckModel.setLevel(check_bad_gongxiao_list.get(i).getLevel());
                    mCheckModel.setGongxiao(check_bad_gongxiao_list.get(i).getGongxiao());
                    mCheckModel.setDescription(check_bad_gongxiao_list.get(i).getDescription());
                    mList.add(mCheckModel);
                }
            }
        }
        // CheckModel's compareTo sets the order; the entries shown below are the first two after
        // sorting.
        Collections.sort(mList);

		// Nothing harmful found: shows the good icon, the no-harm headline and the server's
		// find-nothing sentence.
		if(index == 1){
			shaomiao_icon.setImageResource(R.drawable.good_food_icon);
			shaomiao_text.setText(R.string.shaomiao_no);
			shaomiao_1.setText(foodDetailEntity.getFind_nothing_sentence());


		}else{

            // With two or more entries only the first two are shown, and the headline names two
            // kinds.
            if(mList.size()>=2){
                String  description = mList.get(0).getDescription();
                String name = mList.get(0).getGongxiao();

                // 在描述中高亮显示有害成分名称
                for (int j = 0; j < description.length() - name.length() + 1; j++) {
                    if (description.substring(j, j + name.length()).equals(name)) {
                        Spannable word = new SpannableString(description);
                        word.setSpan(new ForegroundColorSpan(Color.rgb(31, 223, 197)),j, j+ name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        shaomiao_1.setText(word);
                        break;
                    } else if (j == description.length() - name.length()){
                        shaomiao_1.setText(description);
                    }
                }
                String description1 = mList.get(1).getDescription();
                String name1 = mList.get(1).getGongxiao();

                for (int j = 0; j < description1.length() - name1.length() + 1; j++) {
                    if (description1.substring(j, j + name1.length()).equals(name1)) {
                        Spannable word = new SpannableString(description1);
                        word.setSpan(new ForegroundColorSpan(Color.rgb(31, 223, 197)),j, j+ name1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        shaomiao_2.setText(word);
                        break;
                    } else if (j == description1.length() - name1.length()){
                        shaomiao_2.setText(description1);
                    }
                }
                // The second line and its bullet are revealed only when that line's text is
                // non-empty.
                if(shaomiao_2.getText().length()!=0){
                    shaomiao_2.setVisibility(View.VISIBLE);
                dot2.setVisibility(View.VISIBLE);
                }
                shaomiao_icon.setImageResource(R.drawable.can_not_eat_food_icon);

                Spannable word = new SpannableString("扫描出食物有害成分2种");
                // Characters 9 to 11 of the headline are the count digit and the character after
                // it, so only the count is coloured.
                word.setSpan(new ForegroundColorSpan(Color.rgb(31, 223, 197)),9, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                shaomiao_text.setText(word);
            }
            // A single entry fills only the first line and leaves the second line and its bullet
            // as they were.
            if(mList.size() == 1){
                String description = mList.get(0).getDescription();
                String name = mList.get(0).getGongxiao();

                for (int j = 0; j < description.length() - name.length() + 1; j++) {
                    if (description.substring(j, j + name.length()).equals(name)) {
                        Spannable word = new SpannableString(description);
                        word.setSpan(new ForegroundColorSpan(Color.rgb(31, 223, 197)),j, j+ name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        shaomiao_1.setText(word);
                        break;
                    } else if (j == description.length() - name.length()){
                        shaomiao_1.setText(description);
                    }
                }
                Spannable word = new SpannableString("扫描出食物有害成分1种");
                word.setSpan(new ForegroundColorSpan(Color.rgb(31, 223, 197)),9, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                shaomiao_text.setText(word);
            }


		}
		//给出菜谱
		List<CookBookModel> caipus = foodDetailEntity.getCaipus();
		// Replaces the recipe list in place and notifies the adapter so the horizontal list
		// redraws.
		if(caipus!=null && caipus.size()>0){
			mCookBookList.clear();
			mCookBookList.addAll(caipus);
			mCookBookAdapter.notifyDataSetChanged();
			// Posted so the scroll to the top runs after the layout pass caused by the data
			// change, returning the screen to its start.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mScrollView.smoothScrollTo(0, 0);
				}
			});
		}else{
			RelativeLayout cookbook = (RelativeLayout) findViewById(R.id.cookbook_layout);
			cookbook.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Passes the click to BaseActivity first, then routes the two panels; any other id does
		// nothing here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.effect_layout:
			onEffectLayoutClick();
			break;
		case R.id.element_layout:
			onElementLayoutClick();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Both panel handlers build the same two entities and differ only in the title string they
	 * pass on.
	 */
	private void onEffectLayoutClick(){
		FoodEffectEntity foodEffectEntity = initFoodEffectEntity();
		FoodElementEntity foodElementEntity = initFoodElementEntity();
		FoodComponmentActivity.launch(FoodDetailActivity.this, mFood, getString(R.string.effect), foodEffectEntity, foodElementEntity);
	}
	
	private void onElementLayoutClick(){
		FoodElementEntity foodElementEntity = initFoodElementEntity();
		FoodEffectEntity foodEffectEntity = initFoodEffectEntity();
		FoodComponmentActivity.launch(FoodDetailActivity.this, mFood, getString(R.string.element), foodEffectEntity, foodElementEntity);
	}
	
	/**
	 * Builds a two-entry list from mFoodDetailEntity, with good elements first as type 1 and bad
	 * elements second as type 0. It needs a completed load, and null lists are passed through
	 * unchanged.
	 */
	private FoodElementEntity initFoodElementEntity(){
		FoodElementEntity fee = new FoodElementEntity();
		List<FoodElementModel> foodElementModels = new ArrayList<FoodElementModel>();
		List<CheckElementModel> check_good_elements_list = mFoodDetailEntity.getCheck_good_elements_list();
		FoodElementModel goodModel = new FoodElementModel();
		goodModel.setType(1);
		goodModel.setList(check_good_elements_list);
		foodElementModels.add(goodModel);
		
		List<CheckElementModel> check_bad_elements_list = mFoodDetailEntity.getCheck_bad_elements_list();
		FoodElementModel badModel = new FoodElementModel();
		badModel.setType(0);
		badModel.setList(check_bad_elements_list);
		foodElementModels.add(badModel);
		fee.setList(foodElementModels);
		return fee;
	}
	
	/**
	 * Same shape as initFoodElementEntity, built from the good and bad effect lists.
	 */
	private FoodEffectEntity initFoodEffectEntity(){
		FoodEffectEntity fee = new FoodEffectEntity();
		List<FoodEffectModel> foodEffectModels = new ArrayList<FoodEffectModel>();
		List<CheckEffectModel> check_good_gongxiao_list = mFoodDetailEntity.getCheck_good_gongxiao_list();
		FoodEffectModel goodModel = new FoodEffectModel();
		goodModel.setType(1);
		goodModel.setList(check_good_gongxiao_list);
		foodEffectModels.add(goodModel);
		
		List<CheckEffectModel> check_bad_gongxiao_list = mFoodDetailEntity.getCheck_bad_gongxiao_list();
		FoodEffectModel badModel = new FoodEffectModel();
		badModel.setType(0);
		badModel.setList(check_bad_gongxiao_list);
		foodEffectModels.add(badModel);
		fee.setList(foodEffectModels);
		return fee;
	}

	 /**
	  * Grid adapter over EatReasonModel items that shows each situation text beside a colour
	  * swatch.
	  */
	 class ReasonGridAdapter extends BaseAdapter{
 		 private List<EatReasonModel> reasons;
		
		public ReasonGridAdapter(List<EatReasonModel> reasons){
			this.reasons = reasons;
		}
		
		/**
		 * Replaces the list reference rather than copying it, then redraws.
		 */
		public void setReasons(List<EatReasonModel> reasons){
			this.reasons = reasons;
			notifyDataSetChanged();
		}
		
		
		@Override
		public int getCount() {
			return reasons.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses a recycled cell when one is given, so the text and the swatch must be set on
			// every call.
			if (convertView == null) {
				convertView = View.inflate(FoodDetailActivity.this, R.layout.food_grid_item_layout, null);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.text);
			TextView color_view = (TextView)convertView.findViewById(R.id.color_text);
			// Swatch colours cycle every six items; position 7 gives 7 % 6 = 1, the red swatch.
			int mod = position%6;
			int[] colorsDrawables = new int[]{R.color.green,R.color.red,R.color.blue,R.color.pink,R.color.lightblue,R.color.greenyellow};
			color_view.setBackgroundResource(colorsDrawables[mod]);

			textView.setText(reasons.get(position).getSituation());
			return convertView;
		}
	  }
}
