/*
 * Runs a food search screen that swaps one fragment container between recommendations, local
 * search history and search results. The switches come from the search box, its delete, microphone
 * and Search/Cancel controls, the Enter key, voice dictation and local broadcasts. Broadcasts also
 * add or remove picked food numbers in a set whose size is shown as the left title text. onCreate
 * registers the receiver, reads time and mid and opens the history database before any view work.
 * onBackPressed clears the picks and broadcasts ADD_FOOD_ACTION, and onDestroy unregisters the
 * receivers, closes the database and tears down the recognizer.
 */
package com.android.pwel.pwel.food;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.food.list.FoodRecommendFragment;
import com.android.pwel.pwel.food.list.HistoryFoodFragment;
import com.android.pwel.pwel.food.list.LocalFoodSearchFragment;
import com.android.pwel.pwel.food.list.SearchFoodFragment;
import com.android.pwel.pwel.search.LocalSearchFragment;
import com.android.pwel.pwel.search.SearchRecord;
import com.android.pwel.pwel.search.SearchRecordDao;
import com.android.pwel.pwel.util.AndTools;
import com.android.pwel.pwel.util.JsonParser;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodFindActivity extends BaseActivity implements LocalSearchFragment.SearchCallback {
	private static final String FOOD_NAME = "food_name";
	
	public static final String TIME_KEY = "time_key";
	public static final String MID_KEY = "mid_key";
	private int time;
	private int mid;
	/**
	 * A set, so the same food number broadcast twice counts once in the left title text.
	 */
	private HashSet<String> pickedFoodNums = new HashSet<String>();
	private int selectedIndex = 0;
	private ArrayList<Fragment> fragment_list = new ArrayList<Fragment>();
	
	private ImageView mSearchDelete;
	private ImageView mSearchSpeech;
	private ImageView mSearchRedIcon;
	private EditText mEditText;
	private TextView mSearch;
	
	private SearchRecordDao mSearchDBHelper;
	
	public LocalBroadcastManager mLocalBroadcastManager;
	public BroadcastReceiver mBroadcastReceiver;
	
	private SpeechRecognizer mIat;// 语音识别对象
	private RecognizerDialog mIatDialog;// 语音识别Dialog
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();//使用LinkedHashMap按序存储识别结果
	
	/**
	 * Reacts only to ACTION_DOWN of Enter, so one key press runs one search, not two (down and
	 * up); returning true consumes the event.
	 */
	final View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean result = false;
			if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
				onSearchClick();
				result = true;
			}
			return result;
		}
	};
	
	/**
	 * Non-empty text shows the delete icon and a Search button wired to mSearchListener. Empty
	 * text restores the microphone and a Cancel button wired to this activity's onClick, and shows
	 * recommendation mode 0. Both labels sit on the same R.id.search view, so the listener set
	 * here decides what a tap does. Text set in code, as in up and printResult, also passes
	 * through here.
	 */
	final TextWatcher mTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(s.toString().length() > 0) {
				mSearchDelete.setVisibility(View.VISIBLE);
				mSearchSpeech.setVisibility(View.GONE);
				mSearch.setText(getString(R.string.search));
				mSearch.setOnClickListener(mSearchListener);
			} else {
				mSearchDelete.setVisibility(View.GONE);
				mSearchSpeech.setVisibility(View.VISIBLE);
				mSearch.setText(getString(R.string.cancel));
				mSearch.setOnClickListener(FoodFindActivity.this);
				changeRecommondFragment(0);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	/**
	 * Active only while the box holds text; runs the search on the current text.
	 */
	View.OnClickListener mSearchListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search:
				onSearchClick();
				break;
			default:
				break;
			}
		}
	} ;

	int ret = 0;
	
	/**
	 * Both ints are read back in initIntentValues, defaulting to 0 when missing.
	 */
	public static void launch(Context context, int time, int mid) {
		Intent intent = new Intent();
		intent.setClass(context, FoodFindActivity.class);
		intent.putExtra(TIME_KEY, time);
		intent.putExtra(MID_KEY, mid);
		context.startActivity(intent);
	}
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_find_layout);
		
		 // Order matters: initViews must run before changeRecommondFragment, because it calls
		 // hideInputMethod, which reads mEditText. The database must be open before any history
		 // search or insert.
		 mRegisterReceiver();
		initIntentValues();
		initDBHelper();
		initSpeech();
		initTitle();
		initViews();
		fragment_list.add(null);
		fragment_list.add(null);
		
		saveFindFoodTimeMid();
		changeRecommondFragment(0);
		
	}

	private void initSpeech() {
		mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
		mIatDialog = new RecognizerDialog(this, mInitListener);
	}
	
	/**
	 * Maps local broadcasts to screen changes: "colect_key" shows recommendation mode 1 and
	 * "user_defined_food" mode 2. "FOOD_TITLE" adds the current food number to the count and
	 * "deleteFoodCount_key" removes it. Actions not in the filter never reach onReceive.
	 */
	private void mRegisterReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("FOOD_TITLE");
		filter.addAction("colect_key");
		filter.addAction("deleteFoodCount_key");
		filter.addAction("user_defined_food");
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("colect_key")) {
					changeRecommondFragment(1);
				}
				else if(intent.getAction().equals("FOOD_TITLE")) {
					setLeftTv();
				}
				else if(intent.getAction().equals("deleteFoodCount_key")){
					deleteFoodCount();
				}
				else if(intent.getAction().equals("user_defined_food")) {
					changeRecommondFragment(2);
				}
			}
		}; 
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, filter);
	}

	/**
	 * Removes the food number currently stored in the application; removing one not in the set
	 * leaves the count unchanged.
	 */
	private void deleteFoodCount() {
		String foodNum = PWApplication.getApplication().getFoodNum();
		pickedFoodNums.remove(foodNum);
		setLeftText(String.valueOf(pickedFoodNums.size()));
	}
	
	private void saveFindFoodTimeMid () {
		// Stored in the application object so that time and mid are kept beyond this activity's
		// fields.
		PWApplication.getApplication().saveFindFoodTime(time);
		PWApplication.getApplication().saveFindFoodMid(mid);
	}
	
	private void initIntentValues() {
		time = getIntent().getIntExtra(TIME_KEY, 0);
		mid = getIntent().getIntExtra(MID_KEY, 0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters this activity's receiver and the static receiver of HistoryFoodFragment,
		// then closes the database. cancel stops any running dictation before destroy releases the
		// recognizer.
		unRegisterReceiver();
		unHistoryRegisterReceiver();
		
		closeDBHelper();
		
		
		mIat.cancel();
		 mIat.destroy();
	}
	
	private void unHistoryRegisterReceiver() {
		// The static fields are null until HistoryFoodFragment sets them, so this screen can close
		// without that fragment ever having run.
		if (HistoryFoodFragment.localBroadcastManager != null) {
			HistoryFoodFragment.localBroadcastManager.unregisterReceiver(HistoryFoodFragment.receiver);
		}
	}
	
	private void unRegisterReceiver() {
		if (mLocalBroadcastManager != null) {
			mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
		}
	}

	private void initTitle() {
		setActionBarTitle(getString(R.string.find_food));
	}
	
	/**
	 * Empties the picks and resets the stored food number to an empty string, which setLeftTv
	 * treats as nothing picked.
	 */
	private void removeFoodSize() {
		pickedFoodNums.clear();
		PWApplication.getApplication().saveFoodNum("");
	}
	/**
	 * Ignores an empty number and the literal "food_name". Otherwise it adds the number and
	 * updates the count, so broadcasts for 12, 12 and 15 show 2. It also turns the right title
	 * text into a done button that goes back.
	 */
	private void setLeftTv() {
		String foodNum = PWApplication.getApplication().getFoodNum();
		if(!foodNum.equals("") && !foodNum.equals("food_name")) {
			pickedFoodNums.add(foodNum);
			setLeftText(String.valueOf(pickedFoodNums.size()));
			
			setRightText(getString(R.string.food_done));
			setRightTextOnclickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}
	
	@Override
	public void onBackPressed() {
		// The done button ends here too: after the normal back handling, the picks are cleared and
		// ADD_FOOD_ACTION is sent on the local broadcast manager.
		super.onBackPressed();
		removeFoodSize();
		sendAddFoodBroadcast();
	}
	
	private void sendAddFoodBroadcast() {
		Intent local = new Intent("ADD_FOOD_ACTION");
		LocalBroadcastManager.getInstance(this).sendBroadcast(local);
	}
	/**
	 * The delete icon, microphone, text box and Search/Cancel button all route clicks to this
	 * activity's onClick. The button starts hidden and labelled Cancel until the box is tapped.
	 */
	private void initViews() {
		mSearchDelete = (ImageView) findViewById(R.id.image_delete);
		mSearchDelete.setOnClickListener(this);
		mSearchSpeech = (ImageView) findViewById(R.id.image_speech);
		mSearchSpeech.setOnClickListener(this);
		mEditText = (EditText) findViewById(R.id.editext_content);
		mEditText.setHint(R.string.search_food_hint);
		mEditText.setOnClickListener(this);
		mEditText.setOnKeyListener(mOnKeyListener);
		mEditText.addTextChangedListener(mTextWatcher);
		mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mSearchRedIcon = (ImageView) findViewById(R.id.search_red_icon);
		
		mSearch = (TextView) findViewById(R.id.search);
		mSearch.setText(R.string.cancel);
		mSearch.setVisibility(View.GONE);
		mSearch.setOnClickListener(this);
		
		// Starts with the red search icon shown and the wider left padding that makes room for it.
		setSearchRedIconShow();
		findViewById(R.id.mBack).setVisibility(View.GONE);
	}
	
	private void initDBHelper() {
		mSearchDBHelper = new SearchRecordDao(getApplicationContext());
		mSearchDBHelper.open();
	}
	
	private void closeDBHelper() {
		if(mSearchDBHelper != null) {
			mSearchDBHelper.close();
		}
	}
	
	/**
	 * replace leaves exactly one fragment in the container. intentKey is 0 by default, 1 after
	 * "colect_key" and 2 after "user_defined_food". Every switch here also hides the keyboard.
	 */
	private void changeRecommondFragment(int intentKey) {
		Fragment recommondFragment = FoodRecommendFragment.newInstance(intentKey);
		getSupportFragmentManager().beginTransaction()
									.replace(R.id.fragment_content, recommondFragment)
									.commit();
		hideInputMethod();
	}
	
	private void change2LocalFragment() {
		LocalFoodSearchFragment localFragment = (LocalFoodSearchFragment) LocalFoodSearchFragment.newInstance();
		// The callback lets the history fragment call back into search, up and clearTable below.
		localFragment.setSearchCallback(this);
		getSupportFragmentManager().beginTransaction()
									.replace(R.id.fragment_content, localFragment)
									.commit();
	}
	
	private void change2SearchResultFragment(String key) {
		// Passes time and mid so the result list works for the meal slot this screen was launched
		// with.
		Fragment searchResultFragment = SearchFoodFragment.newInstance(this, key, time, mid);
		getSupportFragmentManager().beginTransaction()
								   .replace(R.id.fragment_content, searchResultFragment)
								   .commit();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()) {
		case R.id.image_delete:
			onSearchDeleteClick();
			break;
		case R.id.image_speech:
			onSearchSpeechClick();
			break;
		case R.id.editext_content:
			// Tapping the box shows the Search/Cancel button and swaps the red icon for narrower
			// padding before showing the history list.
			mSearch.setVisibility(View.VISIBLE);
			setSearchRedIconHide();
			onEditTextClick();
			break;
		// Reached only while this activity is the button's listener, that is while the box is
		// empty and the button reads Cancel. It hides the button, restores the icon and goes back
		// to recommendation mode 0.
		case R.id.search:
			mSearch.setVisibility(View.GONE);
			setSearchRedIconShow();
			changeRecommondFragment(0);
			break;
		default:
			break;
		}
	}
	
	private void onSearchSpeechClick() {
		setparam();
		// A new dictation starts from no pieces.
		mIatResults.clear();
		mIatDialog.setListener(mRecognizerDialogListener);
		mIatDialog.show();
	}
	
	/**
	 * PARAMS set to null first clears earlier settings, so each dictation starts from only the
	 * values below.
	 */
	private void setparam() {
		mIat.setParameter(SpeechConstant.PARAMS, null);
		// 应用领域
		mIat.setParameter(SpeechConstant.DOMAIN, "iat");
		// 接收语言
		mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
		// 接收语言口音
		mIat.setParameter(SpeechConstant.ACCENT, "mandarin ");
		mIat.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
		// Results must be JSON, because printResult parses each result string as a JSONObject and
		// reads its "sn".
		mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");
		
		// Start-of-speech silence timeout in milliseconds.
		mIat.setParameter(SpeechConstant.VAD_BOS, "4000");
		// 设置语音后端点静音检测时间
		mIat.setParameter(SpeechConstant.VAD_EOS, "1000");
		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter(SpeechConstant.ASR_PTT, "0");
		// 设置音频格式和保存路径
		mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
		// The recording is written under the external storage root.
		mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory() + "/msc/iat.wav");
		// 设置听写结果是否结果动态修正，为“1”则在听写过程中动态递增地返回结果，否则只在听写结束之后返回最终结果
		mIat.setParameter(SpeechConstant.ASR_DWA, "0");
	}
	
	/**
	 * Each piece is keyed by its "sn" in insertion order, and the whole joined text replaces the
	 * box. For example, pieces "apple" then " pie" give "apple pie". If the JSON fails to parse,
	 * sn stays null, and later failures overwrite that same null-keyed entry. Setting the text
	 * fires mTextWatcher, so the Search button appears.
	 */
	private void printResult(RecognizerResult results) {
		String text = JsonParser.parseIatResult(results.getResultString());
		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mIatResults.put(sn, text);// 保存前缀识别结果

		StringBuffer resultBuffer = new StringBuffer();
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));// 将最终识别结果递增式拼写起来
		}
		Log.e("ghj", resultBuffer.toString());
		mEditText.setText(resultBuffer.toString());
		// Puts the cursor after the last character of the dictated text.
		mEditText.setSelection(mEditText.length());
	}
	
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			// Only a failed initialisation is reported, and only to the log; nothing else reacts
			// to it.
			if (code != ErrorCode.SUCCESS) {
				Log.e("ghj", code+"22");
			}
		}
	};
	
	/**
	 * Wider left padding so the text starts clear of the red icon; the hide method narrows it to
	 * 50.
	 */
	private void setSearchRedIconShow() {
		mSearchRedIcon.setVisibility(View.VISIBLE);
		mEditText.setPadding(100, 0, 0, 0);
	}
	
	private void setSearchRedIconHide() {
		mSearchRedIcon.setVisibility(View.GONE);
		mEditText.setPadding(50, 0, 0, 0);
	}
	
	private void onSearchDeleteClick() {
		// Clearing the text also fires mTextWatcher, which shows mode 0 as well.
		mEditText.setText("");
		changeRecommondFragment(0);
	}
	
	private void onEditTextClick() {
		change2LocalFragment();
	}
	
	private void onSearchClick() {
		String key = mEditText.getText().toString();
		search(key);
	}
	
	private void searchKey(String key) {
		// Null or zero-length text shows a toast and changes nothing. Any other text, even a
		// single space, is searched as it is and saved to history with the current time.
		if (TextUtils.isEmpty(key)) {
			AndTools.showToast(R.string.please_input_search_key);
		} else {
			hideInputMethod();
			change2SearchResultFragment(key);
			insertRecordToDataBase(key);
		}
	}
	
	/*********************** Local Search Interface ****************************/
	public Cursor getLocalValue() {
		// Reads the find-food history from mSearchDBHelper, which is open only between
		// initDBHelper in onCreate and closeDBHelper in onDestroy.
		return mSearchDBHelper.getFindFoodRecords();
	}
	
	
	@Override
	public void search(String key) {
		// Reached from the history fragment, the Enter key, the Search button and the final
		// dictation result.
		searchKey(key);
	}
	
	@Override
	public void up(String value) {
		// Fills the box with a value picked from history, which also fires mTextWatcher, then
		// moves the cursor to the end and brings up the keyboard.
		mEditText.setText(value);
		Editable text = mEditText.getText();
		Selection.setSelection(text, text.length());
		displayInputMethod();
	}
	
	@Override
	public void clearTable() {
		// Clears the find-food history only when the database helper exists.
		if(mSearchDBHelper !=null) {
			mSearchDBHelper.clearFindFoodRecords();
			
		}
	}
	/*******************************************************************************/
	
	private void hideInputMethod() {
		// The search box's window token: onCreate runs this before any view has focus.
		InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}
	
	private void displayInputMethod() {
		// Creates a new Timer on each call and asks for the keyboard 500 ms later on that timer's
		// thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 500);
	}
	
	private void insertRecordToDataBase(String name) {
		
		String time = getSysNowTime();
		// Each search adds a new record, so repeating a key adds another row with a newer time.
		SearchRecord record = new SearchRecord();
		record.setCreateTime(time);
		record.setName(name);
		mSearchDBHelper.insertFindFoodRecord(record);
		
	}
	
	 private String getSysNowTime(){  
		 // A new formatter per call; the time is formatted in the device's default time zone.
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");     
		 return sdf.format(System.currentTimeMillis());
	}
	 
	 private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
			// Every result fills the box; only the last one runs the search and adds a history record.
			@Override
			public void onResult(RecognizerResult result, boolean isLast) {
				printResult(result);
				if (isLast) {
					onSearchClick();
				}
			}
			// A dictation error leaves the box and the current fragment as they were.
			@Override
			public void onError(SpeechError error) {
				
			}
	 }; 
	 
	 private RecognizerListener mRecoListener = new RecognizerListener() {
			
			@Override
			public void onVolumeChanged(int volume, byte[] data) {
				
			}
			
			@Override
			public void onResult(RecognizerResult result, boolean isLast) {
				
			}
			
			@Override
			public void onEvent(int eventType, int param1, int param2, Bundle obj) {
				
			}
			
			@Override
			public void onError(SpeechError error) {
				
			}
			
			@Override
			public void onEndOfSpeech() {
				
			}
			
			@Override
			public void onBeginOfSpeech() {
				
			}
		};

}
