/*
 * Runs the search screen: an input box, a fragment area that swaps between the history list and
 * results, and voice dictation that writes into the box. Pressing Enter, tapping the search
 * button, tapping a history row or receiving the last dictation result all end in searchKey, which
 * hides the keyboard, shows results for the key and stores the key with the current time in the
 * record database. Emptying or tapping the box brings back a new history fragment wired to this
 * activity as its callback. The database helper is opened before the views are set up and is
 * closed in onDestroy, together with the recognizer.
 */
package com.android.pwel.pwel.search;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.android.pwel.pwel.util.AndTools;
import com.android.pwel.pwel.util.JsonParser;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements LocalSearchFragment.SearchCallback {

    private ImageView mBack;
    private ImageView mSearchDelete;
    private ImageView mSearchSpeech;
    private EditText mEditText;
    private TextView mSearch;

    private SpeechRecognizer mIat;
    private RecognizerDialog mIatDialog;
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();//用于存储语音识别结果

    private SearchRecordDao mSearchDBHelper;
    /**
     * Holds the latest delayed keyboard show so that hideInputMethod can cancel it; null until
     * up() first runs.
     */
    private Timer mKeyboardTimer;

    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_search_layout);
        // The database must be open before initViews, because initViews may search a preset name
        // at once and that inserts a record.
        initDBHelper();
        initSpeech();
        initViews();
    }

    private void initViews(){
        mBack = (ImageView) findViewById(R.id.mBack);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mSearchDelete = (ImageView) findViewById(R.id.image_delete);
        mSearchDelete.setOnClickListener(this);
        mSearchSpeech = (ImageView) findViewById(R.id.image_speech);
        mSearchSpeech.setOnClickListener(this);//这两个和语音写字的那一块有关
        mEditText = (EditText) findViewById(R.id.editext_content);
        mEditText.setOnClickListener(this);
        mEditText.setOnKeyListener(mOnKeyListener);
        mEditText.addTextChangedListener(mTextWatcher);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearch = (TextView)findViewById(R.id.search);
        mSearch.setOnClickListener(this);
        //若已有预设的菜谱名称，直接填入并搜索
        if(!PWApplication.getApplication().getCaipu().equals("") ){
            // Setting the text fires mTextWatcher, which swaps the speech icon for the delete
            // icon.
            mEditText.setText(PWApplication.getApplication().getCaipu());
            onSearchClick();

        }
    }

    private void initSpeech(){
        // Both the recognizer and the dialog report to mInitListener, which ignores the init code.
        mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
        mIatDialog = new RecognizerDialog(this, mInitListener);//初始化听写对话框
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDBHelper();
        // Cancelling before destroying stops any dictation that is still running.
        mIat.cancel();
        mIat.destroy();
    }

    /**
     *  点击语音搜索的按钮，然后触发弹出框
     */
    private void onSearchSpeechClick(){
        setparam();//设置讯飞语音听写界面中各参数，比如语言等
        // Clearing first keeps texts from an earlier dictation out of the box, since printResult
        // rejoins every entry in the map.
        mIatResults.clear();
        mIatDialog.setListener(mRecognizerDialogListener);//监听语音识别结果的变化，然后在回调函数
        mIatDialog.show();
    }

    /**
     * 设置语音类型
     */
    private void setparam(){
        // 清空参数
        mIat.setParameter("params", null);
        // 设置听写领域
        mIat.setParameter("domain", "iat");
        // 设置听写引擎
        mIat.setParameter("engine_type", "cloud");
        // 设置返回结果格式
        mIat.setParameter("result_type", "json");
        //设置听写语言
        mIat.setParameter("language", "zh_cn");
        // 设置语言区域方言
        mIat.setParameter("accent", "mandarin ");
        // 设置语音前端点
        mIat.setParameter("vad_bos", "4000");
        // 设置语音后端点
        mIat.setParameter("vad_eos", "1000");
        // 设置标点符号
        mIat.setParameter("asr_ptt", "0");
        // 设置音频保存路径，如果不需要保存音频，请注释该行代码
        mIat.setParameter("audio_format","wav");
        // Every dictation writes to the same file under external storage, so each run overwrites
        // the previous audio.
        mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory()+"/msc/iat.wav");
        // 设置听写结果是否动态修正
        mIat.setParameter("asr_dwa", "0");
    }

    /**
     * Each result carries an "sn" field, and texts are kept by sn in arrival order; the whole map
     * is then rejoined into the box. For example, sn 1 then sn 2 gives text1 followed by text2,
     * and a repeated sn 1 replaces its text in place. The map is cleared when a dictation starts.
     * If the JSON cannot be parsed, sn stays null and the text is kept under the null key.
     */
    private void printResult(RecognizerResult results) {
        // The same result string is parsed twice: once here for the text and once below for its
        // sn.
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }
        mEditText.setText(resultBuffer.toString());
        mEditText.setSelection(mEditText.length());//将光标设置到文本框的末尾
    }
    private void initDBHelper() {
        mSearchDBHelper = new SearchRecordDao(getApplicationContext());
        // Opened once here and used by getLocalValue, clearTable and insertRecordToDataBase until
        // onDestroy closes it.
        mSearchDBHelper.open();//打开搜索记录数据库
    }

    private void closeDBHelper() {
        if (mSearchDBHelper != null) {
            mSearchDBHelper.close();
        }
    }

    /**
     * Handles the search button, the box, the delete icon and the speech icon, which were all
     * registered with this activity in initViews.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                onSearchClick();
                break;
            case R.id.editext_content:
                onEditTextClick();
                break;
            case R.id.image_delete:
                onSearchDeleteClick();
                break;
            case R.id.image_speech:
                onSearchSpeechClick();
                break;
        }
    }

    private void onSearchDeleteClick(){
        // Emptying the box fires mTextWatcher, which restores the speech icon and switches back to
        // the history list.
        mEditText.setText("");
    }

    private void onEditTextClick(){
        // Each tap replaces the fragment with a new history fragment, even when history is already
        // shown.
        change2LocalFragment();
    }

    /**
     * 搜索按钮的点击事件
     */
    private void onSearchClick(){
        String key = mEditText.getText().toString();
        // Goes through search(), the callback method, so searches from the box and from history
        // rows share one path.
        search(key);
    }

    /**
     * 开始进行搜索
     */
    private void searchKey(String key){
        // An empty key shows a toast and stores nothing; a key made only of spaces has nonzero
        // length, so it is searched and stored.
        if (TextUtils.isEmpty(key)) {
            AndTools.showToast(R.string.please_input_search_key);
        } else {
            hideInputMethod();//隐藏键盘
            // Results are shown before the key is inserted; the history list reads records again
            // only when a new history fragment resumes.
            change2SearchResultFragment(key);
            insertRecordToDataBase(key);
        }
    }

    /**
     * keyListener，手机上的输入框的事件监听器
     */
    final View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean consumed = false;
            // Only ACTION_DOWN is handled, so one Enter press searches once instead of on both key
            // down and key up.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                onSearchClick();
                consumed = true;
            }
            return consumed;
        }
    };

    /**
     * 讯飞语音的监听回调函数
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {

        }
    };

    /**
     * 输入框字符变化的监听器
     */
    final TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Example: after the delete icon empties the box, or backspace removes the last
            // character, the length is 0, so the speech icon returns and history is shown; typing
            // one character reverses the icons.
            if (s.length() > 0) {
                mSearchDelete.setVisibility(View.VISIBLE);
                mSearchSpeech.setVisibility(View.GONE);
            } else {
                mSearchDelete.setVisibility(View.GONE);
                mSearchSpeech.setVisibility(View.VISIBLE);
                change2LocalFragment();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 语音监听器的回调函数
     */
    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {

        // Every result fills the box; only the last one runs the search.
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            printResult(results);
            if (isLast) {
                onSearchClick();//搜索事件的方法方法
            }
        }

        @Override
        public void onError(SpeechError error) {
        }
    };

    private RecognizerListener mRecoListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
        }

        @Override
        public void onError(SpeechError error) {
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {
        }
    };

    /**
     * 清除搜索历史记录
     */
    public void clearDBValue() {
        mSearchDBHelper.clearRecords();
    }

    /**
     * 得到当前的记录列表
     * @return
     */
    public Cursor getLocalValue() {
        // The history fragment passes the returned cursor to this activity's startManagingCursor.
        return mSearchDBHelper.getRecords();
    }

    @Override
    public void search(String content) {
        // Shared entry point for history rows, the search button, the Enter key and the final
        // dictation result.
        searchKey(content);
    }

    @Override
    public void up(String content) {
        // Setting the text fires mTextWatcher, so a non-empty name shows the delete icon.
        mEditText.setText(content);
        Editable text = mEditText.getText();
        Selection.setSelection(text,text.length());//将光标移动到文本框的末端
        // The keyboard appears 500 ms later unless a search hides it first.
        displayInputMethod();//显示键盘
    }

    @Override
    public void clearTable() {
        if(mSearchDBHelper != null)
            mSearchDBHelper.clearRecords();
    }

    /**
     * 隐藏键盘
     */
    private void hideInputMethod(){
        // A keyboard that up() is still about to show stays hidden as well.
        if (mKeyboardTimer != null) {
            mKeyboardTimer.cancel();
        }
        ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

    }

    /**
     * 显示键盘
     */
    private void displayInputMethod(){
        // A new Timer is made on each call, because a cancelled Timer cannot schedule tasks again;
        // the previous reference is dropped.
        mKeyboardTimer = new Timer();
        mKeyboardTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's thread, 500 ms after scheduling.
                InputMethodManager inputManager = (InputMethodManager)mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
            }

        }, 500);
    }

    /**
     * 切换到搜索历史记录界面
     */
    private void change2LocalFragment(){
        LocalSearchFragment localFragment = (LocalSearchFragment)LocalSearchFragment.newInstance();
        localFragment.setSearchCallback(this);
        // A new instance on every switch means its onResume reloads the records.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, localFragment).commit();

    }

    /**
     * 切换到搜索结果的界面
     * @param searchKey 搜索的关键字
     */
    private void change2SearchResultFragment(String searchKey){
        // The results fragment for this key replaces whatever occupies fragment_content.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, SearchResultFragment.newInstance(this, searchKey)).commit();

    }

    /**
     * 插入数据库记录
     * @param searchKey
     */
    private void insertRecordToDataBase(String searchKey){
        SearchRecord record = new SearchRecord();
        // Stored as local time text, to the second, in the pattern set in getSysNowTime.
        record.setCreateTime(getSysNowTime());
        record.setName(searchKey);
        // The record type is left unset here, so it stays 0.
        mSearchDBHelper.insertRecord(record);
    }

    private String getSysNowTime(){
        // A new formatter is built on each call, using the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(System.currentTimeMillis());
    }
}
