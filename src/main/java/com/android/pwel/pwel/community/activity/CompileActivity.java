/*
 * Lets the user write a community post, a comment on a feed, or a reply to a comment; the type
 * extra read in onCreate decides which. A TextWatcher handles every edit of the emoticon box: it
 * finds again each topic and @-mention stored in mTopicList and mPeopleList, colors them, and
 * enforces the length cap, while a key listener deletes a topic as one unit. Topics and people
 * come back from CompileOtherActivity and photos from AlbumActivity, all through onActivityResult,
 * which routes them by request code. Sending calls sendCommentEvent for the two comment types and
 * sendArticle otherwise. sendArticle uploads each photo as base64 and posts the feed once the
 * count of pending uploads in mNetworkCount reaches zero.
 */
package com.android.pwel.pwel.community.activity;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.location.LocationListener2;
import com.android.pwel.pwel.location.LocationManager2;
import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.community.picselect.activity.AlbumActivity;
import com.android.pwel.pwel.community.picselect.bean.SelectedImage;
import com.android.pwel.pwel.community.picselect.adapter.PicSelectImgAdapter;
import com.android.pwel.pwel.community.utils.EditTextListener;
import com.android.pwel.pwel.community.utils.UiUtils;
import com.android.pwel.pwel.model.CommentResultModel;
import com.android.pwel.pwel.model.CompilePeople;
import com.android.pwel.pwel.model.CompileSendModel;
import com.android.pwel.pwel.model.CompileTopic;
import com.android.pwel.pwel.model.ImgUrlModel;
import com.android.pwel.pwel.util.AndTools;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sj.keyboard.widget.EmoticonsEditText;

/**
 * 发社区
 */

public class CompileActivity extends BaseActivity implements PicSelectImgAdapter.OnFooterClickListener {

    //匹配@人的正则
    private static final String AT = "@[\\w\\p{InCJKUnifiedIdeographs}-]{1,26}";
    //匹配#话题#的正则
    private static final String TOPIC = "#[\\p{Print}\\p{InCJKUnifiedIdeographs}&&[^#]]+#";
    //最大输入的字符
    public static final int MAX_TEXT_LENGHT = 140;
    //选择话题的类型
    public static final int TOPIC_KEY = 1;
    //选择话题的请求码
    public static final int TOPIC_REQUEST_CODE = 1001;
    //选择人的类型
    public static final int PEOPLE_KEY = 0;
    //选择人的请求码
    public static final int PEOPLE_REQUEST_CODE = 1002;
    //发表评论回复
    public static final String COMMENT_RESULT_KEY = "comment_result_key";
    //发表动态的话题名字
    public static final String PULISH_TOPIC_NAME_KEY = "pulish_topic_name_key";
    //发表动态的话题id
    public static final String PULISH_TOPIC_ID_KEY = "pulish_topic_id_key";
    //发表的类型
    public static final String PULISH_TYPE_KEY = "publish__type_key";
    //发评论feed id
    public static final String PULISH_FEED_ID_KEY = "pulish_feed_id_key";
    //发评论reply id
    public static final String PULISH_REPLY_ID_KEY = "pulish_reply_id_key";
    //发评论回复别人人的uid
    public static final String PULISH_REPLY_UID_KEY = "pulish_reply_uid_key";
    //发评论
    public static final int PUBLISH_COMMENT = 1;
    //回复评论
    public static final int PUBLISH_COMMENT_DETAI = 2;
    //发表文章
    public static final int PUBLISH_ARTICLE = 0;
    //发表话题
    public static final int PUBLISH_TOPIC = 3;
    /**
     * Set to this activity in onCreate, before initEvent and initImgList use it to build the photo
     * adapter and its grid layout manager.
     */
    private Context mContext;
    // cancel and send TextView
    private TextView mBack;
    /**
     * The button is enabled only while the box has text or a photo is selected
     * (changeSendButtonBg). It is also disabled while a comment or feed request is running.
     */
    private TextView mSend;
    /**
     * The whole message lives here. Topic and person positions are never stored; each handler
     * finds them again by plain indexOf on this box's current string.
     */
    private EmoticonsEditText mEditText;
    private TextView mLocationTv;
    private ImageView mPhotoImg;
    private ImageView mPeopleImg;
    private ImageView mTopicImg;
    private ImageView mEmojiImg;
    private LinearLayout mDeleteLocationLayout;
    /**
     * Shows the selected photos in a three-column grid. It is made visible when initImgList runs
     * after the album returns.
     */
    private RecyclerView mRecyclerView;
    /**
     * 发送的动态的id
     */
    private String mFeedId;
    /**
     * 键盘弹出的高度
     */
    private int mKeyBoardHeight;
    /**
     * 发表的类型
     */
    private int mType;
    /**
     * 用于改变editText文字内容的颜色
     */
    private ArrayList<ForegroundColorSpan> mColorSpans = new ArrayList<>();
    /**
     * 发送回复的id
     */
    private String mReplyId;
    /**
     * 回复评论的uid
     */
    private String mReplyUid;
    /**
     * 过度
     */
    private final LayoutTransition transitioner = new LayoutTransition();
    private LinearLayout mBottomLayout;
    private LinearLayout mMainLayout;
    /**
     * Stays null until the emoji button is first pressed; showEmojiKeyBoard then builds it through
     * initKeyBoardPopWindow. Every other use checks for null first, so the window may never exist.
     */
    private sj.keyboard.a_2 mKeyBoardPopWindow;
    private String mTopicName;
    /**
     * Set only for PUBLISH_TOPIC. initEvent uses it with mTopicName to record the topic the screen
     * opens with.
     */
    private String mTopicId;
    /**
     * 是否附带位置信息
     */
    private boolean mHasLocation = false;
    /**
     * 转发内容
     */
    private LinearLayout mRepostLayout;
    /**
     * The shared instance from LocationManager2.getInstance. Its single listener is attached in
     * initLocationManager, and a fix is requested only when the location label is clicked.
     */
    private LocationManager2 mLocationManager;
    private RelativeLayout mLocationLayout;
    /**
     * Filled from a successful fix. The address is shown and mHasLocation set only while this
     * value is greater than 0.
     */
    private float mLatitude;
    private float mLongitude;
    /**
     * 具体位置
     */
    private String mAddress;
    /**
     * 将选择的图片放置在下面的gridView里面，并设置到帖子里
     */
    private ArrayList<SelectedImage> mSelectImgList = new ArrayList<>();
    /**
     * Gets one entry for each image upload that answers with status 0, in the order the responses
     * arrive.
     */
    private List<ImgUrlModel> mImgUrlList = new ArrayList<>();
    private PicSelectImgAdapter imgListAdapter;
    /**
     * Set to a new empty array by each sendArticle. It gets one object per successful upload, and
     * its JSON text becomes the image_urls value of the feed.
     */
    private JsonArray mJsonArray;
    /**
     * Set to a new buffer by each sendArticle. It receives the origin of each successful upload,
     * each followed by a semicolon.
     */
    private StringBuffer mStringBf;
    /**
     * Number of image uploads still pending for the current send. sendArticle sets it; after that
     * it is changed only through the synchronized decrementNetworkCount and read through
     * getNetworkCount.
     */
    private int mNetworkCount;
    private ImageView mRepostImg;
    private TextView mRepostName;
    private TextView mRepostContent;
    //存储话题的list
    private List<CompileTopic> mTopicList = new ArrayList<>();
    //存储人的list
    private List<CompilePeople> mPeopleList = new ArrayList<>();
    /**
     * A new dialog is created on each send click. The response and error handlers of both the
     * comment request and the feed request dismiss it.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Puts only the type extra. A comment, reply or topic screen started this way therefore reads
     * null for its feed, reply and topic values in initIntentValue.
     */
    public static void launch(Context context, int type) {
        Intent intent = new Intent();
        intent.setClass(context, CompileActivity.class);
        intent.putExtra(CompileActivity.PULISH_TYPE_KEY, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compile_activity);
        mContext = this;
        // The order matters. mType must be set before initView hides tools by type and before
        // initEvent seeds a topic or hint. The views must exist before listeners attach, and
        // changeSendButtonBg then sets the first enabled state from the seeded text.
        initIntentValue();
        initView();
        initEvent();
        initAnimation();
        changeSendButtonBg();
        initLocationManager();
        initEmoticonsEditText();
    }

    private void initAnimation() {
        // This is only a starting value: showEmojiKeyBoard reads the height again through UiUtils
        // each time it opens the emoji panel.
        mKeyBoardHeight = sj.keyboard.d.a_2.b(this);

        // Targets are null because LayoutTransition assigns each animated child itself. Children
        // slide in from the screen bottom to their own place, and out from it.
        ObjectAnimator animIn = ObjectAnimator.ofFloat(null, "translationY", AndTools.getScreenHeight(this), 0).
                setDuration(transitioner.getDuration(LayoutTransition.APPEARING));
        transitioner.setAnimator(LayoutTransition.APPEARING, animIn);

        ObjectAnimator animOut = ObjectAnimator.ofFloat(null, "translationY", 0, AndTools.getScreenHeight(this)).
                setDuration(transitioner.getDuration(LayoutTransition.DISAPPEARING));
        transitioner.setAnimator(LayoutTransition.DISAPPEARING, animOut);

        // The slide animations apply only to children added to, removed from, shown in or hidden
        // in mMainLayout.
        mMainLayout.setLayoutTransition(transitioner);
    }

    private void initIntentValue() {
        // A missing extra means PUBLISH_ARTICLE. Both comment types need the feed id. Only a reply
        // also needs the reply id and the uid of the person replied to, which sendCommentEvent
        // then adds as reply_id and reply_uid.
        mType = getIntent().getIntExtra(CompileActivity.PULISH_TYPE_KEY, PUBLISH_ARTICLE);
        if (mType == PUBLISH_COMMENT || mType == PUBLISH_COMMENT_DETAI) {
            mFeedId = getIntent().getStringExtra(CompileActivity.PULISH_FEED_ID_KEY);
            if (mType == PUBLISH_COMMENT_DETAI) {
                mReplyId = getIntent().getStringExtra(CompileActivity.PULISH_REPLY_ID_KEY);
                mReplyUid = getIntent().getStringExtra(CompileActivity.PULISH_REPLY_UID_KEY);
            }
        } else if (mType == PUBLISH_TOPIC) {
            // The topic name arrives without # marks; initEvent wraps it in them before storing
            // it.
            mTopicName = getIntent().getStringExtra(CompileActivity.PULISH_TOPIC_NAME_KEY);
            mTopicId = getIntent().getStringExtra(CompileActivity.PULISH_TOPIC_ID_KEY);
        }
    }


    private void initEmoticonsEditText() {
        // Focus is requested at start so the caret is already in the box when the screen opens.
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        //为editText设置监听事件
        mEditText.a(new EditTextListener());

    }

    private void initKeyBoardPopWindow() {
        // Built lazily on the first emoji press and then reused for every later show and hide.
        mKeyBoardPopWindow = new sj.keyboard.a_2(this);

        final sj.keyboard.c.a_2 clickListener = new sj.keyboard.c.a_2() {
            @Override
            public void a(Object o, int actionType, boolean isDelBtn) {

                if (isDelBtn) {
                    // Dispatched like a key press, so the OnKeyListener set in initEvent deletes a
                    // topic as one unit here too.
                    KeyEvent eventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                    mEditText.dispatchKeyEvent(eventDown);
                } else {
                    // A null object does nothing. For an ordinary emoticon cell, its text is
                    // inserted at the current caret position rather than appended, so it lands
                    // where the user is typing.
                    if (o == null) {
                        return;
                    } else {
                        String content = null;
                        if (o instanceof com.c.a.c) {
                            content = ((com.c.a.c) o).b;
                        }
                        int index = mEditText.getSelectionStart();
                        Editable editable = mEditText.getText();
                        editable.insert(index, content);
                    }
                }
            }

        };

        sj.keyboard.a.b emoticons = new sj.keyboard.a.b();
        // currentEmojiList holds every entry of the static emoticon array, in order, and all of
        // them go into one page set below.
        ArrayList<com.c.a.c> currentEmojiList = new ArrayList<com.c.a.c>();
        Collections.addAll(currentEmojiList, com.c.a.b.a);
        final sj.keyboard.c.b emoticonBinder = new sj.keyboard.c.b() {
            @Override
            public void a(int position, ViewGroup viewGroup, sj.keyboard.a.a_2.a_3 emoticonViewHolder, Object o, boolean isDelBtn) {
                final com.c.a.c emoji = (com.c.a.c) o;
                // Called once per grid cell. A cell with no emoticon that is not the delete cell
                // gets no background, icon or click handler. The delete cell shows icon_del and
                // the other cells show the emoticon's image resource.
                if (emoji != null || isDelBtn) {
                    emoticonViewHolder.b.setBackgroundResource(R.drawable.bg_emoticon);

                    if (isDelBtn) {
                        emoticonViewHolder.c.setImageResource(R.drawable.icon_del);
                    } else {
                        emoticonViewHolder.c.setImageResource(emoji.a);
                    }

                    // Every cell forwards its emoticon and its delete flag to clickListener, so
                    // insertion and deletion each go through one shared routine.
                    emoticonViewHolder.a.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.a(emoji, 0, isDelBtn);
                        }
                    });
                }
            }
        };


        // Each page view is created once and stored on its page entity, so going back to a page
        // returns the same grid instead of building a new view and adapter. If adapter setup
        // throws, the trace is printed and the page is still returned, without an adapter.
        sj.keyboard.c.d pageViewListener = new sj.keyboard.c.d<sj.keyboard.b.b>() {

            @Override
            public View a(ViewGroup container, int position, sj.keyboard.b.b pageEntity) {
                //页面还没有创建时才创建表情页
                if (pageEntity.e() == null) {
                    sj.keyboard.widget.b emoticonsPageView = new sj.keyboard.widget.b(container.getContext());
                    emoticonsPageView.setNumColumns(pageEntity.c());
                    pageEntity.a(emoticonsPageView);
                    try {
                        sj.keyboard.a.a_2 emoticonAdapter = new sj.keyboard.a.a_2<>(container.getContext(), pageEntity, null);
                        emoticonAdapter.a(emoticonBinder);
                        emoticonsPageView.getEmoticonsGridView().setAdapter(emoticonAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return pageEntity.e();
            }
        };
        // The page set is built from the full emoticon list and the lazy page listener above, then
        // handed to the popup window.
        emoticons.b(new sj.keyboard.b.c.a_2().a(3).b(7).a(currentEmojiList)
                .a(pageViewListener).a(sj.keyboard.b.b.a_2.LAST)
                .a(sj.keyboard.d.a.a_2.a_3.DRAWABLE.b("compile_emoji")).a());
        mKeyBoardPopWindow.a(emoticons);
    }


    private void initEvent() {
        // On a topic screen, the starting topic is recorded and inserted at the caret. mTopicList
        // is still empty here, so isNewTopic returns true. The TextWatcher is only added further
        // down, so this first insert does not run the coloring.
        if (mType == PUBLISH_TOPIC) {
            String initTopic = "#" + mTopicName + "#";
            if (isNewTopic(initTopic)) {
                mTopicList.add(new CompileTopic(mTopicId, initTopic));
                mEditText.getText().insert(mEditText.getSelectionStart(), initTopic);
            }
        } else if (mType == PUBLISH_COMMENT || mType == PUBLISH_COMMENT_DETAI) {
            mEditText.setHint(R.string.compile_comment);
        }
        mBack.setOnClickListener(this);
        mLocationTv.setOnClickListener(this);
        mSend.setOnClickListener(this);
        mPhotoImg.setOnClickListener(this);
        mPeopleImg.setOnClickListener(this);
        mTopicImg.setOnClickListener(this);
        mEmojiImg.setOnClickListener(this);
        mDeleteLocationLayout.setOnClickListener(this);
        // This adapter has no footer listener; initImgList later replaces it with one that has,
        // once the album returns.
        imgListAdapter = new PicSelectImgAdapter(mSelectImgList, mContext);
        GridLayoutManager manager = new GridLayoutManager(mContext, 3);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(imgListAdapter);
        //点击edittext
        mEditText.setOnClickListener(this);

        //按删除搜键

        mEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // On a delete key-down, each recorded topic is searched for starting from where
                // the last search stopped. If the caret is after the topic's first character and
                // not past its end, the whole topic is cut out and removed from mTopicList. The
                // event is then consumed, so the usual single-character delete does not also run.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //光标位置
                    int editEnd = mEditText.getSelectionStart();
                    final int size = mTopicList.size();
                    int start = 0;
                    for (int i = 0; i < size; i++) {
                        //匹配到相同字符
                        start = mEditText.getText().toString().indexOf(mTopicList.get(i).getTopicName(), start);
                        if (start != -1) {
                            // Example: in "hi #cat# x" the topic "#cat#" is found at 3 with length
                            // 5. With the caret at 8, 8 > 3 and 8 <= 8 both hold, so characters 3
                            // to 8 are removed, leaving "hi  x" with the caret at 3. Returning
                            // false lets normal deletion happen.
                            if (editEnd > start && editEnd <= start + mTopicList.get(i).getTopicName().length()) {
                                String content = mEditText.getText().toString();
                                //去掉匹配的字符
                                mEditText.setText(content.substring(0, start) + content.substring(start + mTopicList.get(i).getTopicName().length()));
                                mTopicList.remove(i);
                                //将光标定位到起始位置
                                mEditText.setSelection(start);

                                return true;
                            }
                        } else {
                            //继续循环
                            start += mTopicList.get(i).getTopicName().length();
                        }
                    }

                    return false;
                }
                return false;
            }

        });
        //动态监听editext变化
        mEditText.addTextChangedListener(new TextWatcher() {
            // The text as it was just before the change; afterTextChanged measures this value
            // against MAX_TEXT_LENGHT.
            CharSequence lastText;
            int selectionStart;
            int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                lastText = charSequence;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Runs on every change, so the send button stays enabled only while there is text
                // or a picked photo.
                changeSendButtonBg();
                // All coloring is rebuilt from scratch on each change: people who are still
                // present are kept, old spans are dropped, then topics and names are found again
                // and colored.
                if (!TextUtils.isEmpty(charSequence)) {
                    int initStart = 0;
                    int endIndex;
                    String editContent = charSequence.toString();
                    //循环次数
                    int size;
                    //匹配到的字符的长度
                    int tSize;
                    //匹配的字符
                    String tName;
                    //匹配到的人名list集合
                    List<String> peopleList = new ArrayList<>();
                    //之前加入的人的list集合
                    List<CompilePeople> difList = new ArrayList<>();
                    if (editContent.length() == 0) {
                        mEditText.setHint(R.string.share_something);
                    }
                    // A person is matched by exact string. mPeopleList stores "@" plus the name,
                    // which is the form findPeople returns. For example, editing "@Tom hi" to "@To
                    // hi" yields the group "@To", which no longer equals "@Tom", so Tom is dropped
                    // from mPeopleList.
                    peopleList.addAll(findPeople(editContent));
                    difList.addAll(mPeopleList);
                    mPeopleList.clear();
                    //只保留文本中仍然存在的人
                    for (int i = 0; i < difList.size(); i++) {
                        for (int j = 0; j < peopleList.size(); j++) {
                            if (peopleList.get(j).equals(difList.get(i).getPeopleName())) {
                                mPeopleList.add(difList.get(i));
                            }
                        }
                    }
                    Editable editable = mEditText.getText();
                    //移除之前的颜色
                    for (int i = 0; i < mColorSpans.size(); i++) {
                        editable.removeSpan(mColorSpans.get(i));
                    }
                    mColorSpans.clear();
                    //给话题改变字体颜色
                    size = mTopicList.size();
                    // Each topic is searched from the end of the previous match. Example: with
                    // topics "#a#" then "#b#" in "#a# #b#", the first is found at 0 and ends at 3,
                    // and the second is searched from 3 and found at 4. A topic that is not found
                    // sets the start to -1, which indexOf treats as 0.
                    for (int i = 0; i < size; i++) {
                        //匹配到的字符
                        tName = mTopicList.get(i).getTopicName();
                        //开始的地方
                        initStart = editContent.indexOf(tName, initStart);
                        if (initStart != -1) {
                            //匹配到的字符的长度
                            tSize = tName.length();
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#fa6175"));
                            //匹配到的字符的结束的位置
                            endIndex = initStart + tSize;
                            // SPAN_EXCLUSIVE_EXCLUSIVE stops text typed at either edge from taking
                            // the color before the next rebuild.
                            editable.setSpan(colorSpan, initStart, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mColorSpans.add(colorSpan);
                            initStart = endIndex;
                        }
                    }
                    //给人名改变字体颜色
                    initStart = 0;
                    size = mPeopleList.size();
                    for (int i = 0; i < size; i++) {
                        //匹配到的字符
                        tName = mPeopleList.get(i).getPeopleName();
                        //开始的地方
                        initStart = editContent.indexOf(tName, initStart);
                        if (initStart != -1) {
                            //匹配到的字符的长度
                            tSize = tName.length();
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#fa6175"));
                            //匹配到的字符的结束的位置
                            endIndex = initStart + tSize;
                            editable.setSpan(colorSpan, initStart, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mColorSpans.add(colorSpan);
                            initStart = endIndex;
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // If the measured length of the text is over MAX_TEXT_LENGHT, the character just
                // before the caret is deleted, or the range from there to the selection end. The
                // text is then set again and the caret put back at its old index.
                selectionStart = mEditText.getSelectionStart();
                selectionEnd = mEditText.getSelectionEnd();
                if (AndTools.calculateTextLength(lastText) > MAX_TEXT_LENGHT) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    mEditText.setText(s);
                    mEditText.setSelection(tempSelection);
                }
            }

        });
    }

    /**
     * 找出字符串中的话题
     */
    public static ArrayList<String> findTopic(String str) {
        // Returns every #…# run in text order. The part between the marks must be one or more
        // printable or CJK ideograph characters and no #. Example: "a #cat# b #dog#" gives
        // ["#cat#", "#dog#"], and "##" gives nothing. The pattern is compiled on every call.
        Pattern pattern = Pattern.compile(TOPIC);
        Matcher matcher = pattern.matcher(str);
        ArrayList<String> list = new ArrayList<>();
        String group;
        while (matcher.find()) {
            group = matcher.group();
            list.add(group);
        }
        return list;
    }

    public static ArrayList<String> findPeople(String str) {
        Pattern pattern = Pattern.compile(AT);
        Matcher matcher = pattern.matcher(str);
        ArrayList<String> list = new ArrayList<>();
        String group;
        while (matcher.find()) {
            group = matcher.group();
            list.add(group);
        }
        return list;
    }

    private void initView() {
        mBack = (TextView) findViewById(R.id.cancel_tv);
        mSend = (TextView) findViewById(R.id.send_tv);
        mEditText = (EmoticonsEditText) findViewById(R.id.compile_content);
        mLocationTv = (TextView) findViewById(R.id.compile_location);
        mPhotoImg = (ImageView) findViewById(R.id.photo_img);
        mPeopleImg = (ImageView) findViewById(R.id.people_img);
        mTopicImg = (ImageView) findViewById(R.id.topic_img);
        mEmojiImg = (ImageView) findViewById(R.id.emoji_img);
        mDeleteLocationLayout = (LinearLayout) findViewById(R.id.delete_location_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.ImgList);
        mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        mMainLayout = (LinearLayout) findViewById(R.id.main_layout);
        mRepostLayout = (LinearLayout) findViewById(R.id.repost_layout);
        mRepostImg = (ImageView) findViewById(R.id.repost_img);
        mRepostName = (TextView) findViewById(R.id.repost_name);
        mRepostContent = (TextView) findViewById(R.id.repost_content);
        mLocationLayout = (RelativeLayout) findViewById(R.id.location_layout);
        // Only a plain article keeps the photo, people, topic and location tools. INVISIBLE hides
        // them but keeps their space in the layout.
        if (mType != PUBLISH_ARTICLE) {
            mPhotoImg.setVisibility(View.INVISIBLE);
            mPeopleImg.setVisibility(View.INVISIBLE);
            mTopicImg.setVisibility(View.INVISIBLE);
            mLocationLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's click handling runs before the cases below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.compile_content:
                //点击文字编辑框
                if (mKeyBoardPopWindow != null && mKeyBoardPopWindow.isShowing()) {
                    hideEmojiKeyBoard();
                }
                // Tapping inside a topic moves the caret to the topic's end, so it can't sit
                // inside the topic. Example: topic "#cat#" at 3 with the caret tapped at 5 moves
                // the caret to 8. Each topic is searched from the end of the one before.
                int firstSelection = mEditText.getSelectionStart();
                int topicSize = mTopicList.size();
                int topicIndexStart = 0;
                for (int i = 0; i < topicSize; i++) {
                    String topicName = mTopicList.get(i).getTopicName();
                    int firstIndex = mEditText.getText().toString().indexOf(topicName, topicIndexStart);
                    if (firstIndex != -1 && firstSelection >= firstIndex && firstSelection <= firstIndex + topicName.length()) {
                        mEditText.setSelection(firstIndex + topicName.length());
                    }
                    topicIndexStart = firstIndex + topicName.length();
                }
                break;
            case R.id.compile_location:
                //显示位置信息
                getPosition();
                break;
            case R.id.delete_location_layout:
                //删除位置信息
                deleteLocation();
                break;
            case R.id.photo_img:
                //开启相册的功能
                Intent albumIntent = new Intent(CompileActivity.this, AlbumActivity.class);
                // The current picks are passed so the album can show them. Its result replaces the
                // whole list in onActivityResult under request code 0.
                albumIntent.putParcelableArrayListExtra("selectedImglist", mSelectImgList);
                albumIntent.putExtra("type", mType);
                startActivityForResult(albumIntent, 0);
                break;
            case R.id.people_img:
                //加入相关有人
                openCompileOther(CompileActivity.PEOPLE_KEY, CompileActivity.PEOPLE_REQUEST_CODE);
                break;
            case R.id.topic_img:
                //加入话题
                openCompileOther(CompileActivity.TOPIC_KEY, CompileActivity.TOPIC_REQUEST_CODE);
                break;
            case R.id.emoji_img:
                //显示或隐藏表情键盘
                if (mKeyBoardPopWindow != null && mKeyBoardPopWindow.isShowing()) {
                    hideEmojiKeyBoard();
                } else {
                    showEmojiKeyBoard();
                }
                break;
            case R.id.cancel_tv:
                //返回
                onBackPressed();
                break;
            case R.id.send_tv:
                //发送
                mProgressDialog = AndTools.showProgress(CompileActivity.this,
                        "", "发送中...", true, true);
                // A request is sent only while the new progress dialog is showing. The comment
                // types post a comment; every other type goes through the photo-upload path.
                if (mProgressDialog.isShowing()) {
                    if (mType == PUBLISH_COMMENT || mType == PUBLISH_COMMENT_DETAI) {
                        sendCommentEvent();
                    } else {
                        sendArticle();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void showEmojiKeyBoard() {
        // The keyboard height is read again on each open. The bottom bar's margin is applied only
        // when the main layout already fills more than two thirds of the screen. Example: screen
        // 1920, main layout 1800, so 1920 - 1800 = 120, which is less than 640, and the bar is
        // lifted.
        mKeyBoardHeight = UiUtils.getKeyboardHeight(this);
        sj.keyboard.d.a_2.a(this, mKeyBoardHeight);
        if (mKeyBoardPopWindow == null) {
            initKeyBoardPopWindow();
        }
        // Shortens the slide animations while the emoji panel is shown.
        transitioner.setDuration(200);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBottomLayout.getLayoutParams();
        params.bottomMargin = mKeyBoardHeight;
        int mainHeight = mMainLayout.getMeasuredHeight();
        int mainLayoutHeight = AndTools.getScreenHeight(CompileActivity.this);
        if (mainLayoutHeight - mainHeight < mainLayoutHeight / 3) {
            mBottomLayout.setLayoutParams(params);
        }
        mKeyBoardPopWindow.a();
    }

    private void hideEmojiKeyBoard() {
        sj.keyboard.d.a_2.a(mEditText);
        // Called only after the popup has been checked to be showing. Its bottom margin is set
        // back to 0 on the bar's existing params object.
        mKeyBoardPopWindow.dismiss();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBottomLayout.getLayoutParams();
        params.bottomMargin = 0;
    }

    private void sendCommentEvent() {
        // Disabled before the request so a second tap cannot start another post. On failure,
        // changeSendButtonBg enables it again if text remains.
        disableSendButton();

        String accessCommentTokenPart = "&access_token=" + PWApplication.getApplication().getUmengToken();
        String urlComment = "https://rest.wsq.umeng.com/0/comment/pub?ak=YOUR_UMENG_APP_KEY" + accessCommentTokenPart;
        Map<String, String> params = new HashMap<>();
        params.put("feed_id", mFeedId);
        if (mType == PUBLISH_COMMENT_DETAI) {
            params.put("reply_id", mReplyId);
            params.put("reply_uid", mReplyUid);
        }
        // The box's plain string is sent as is, so topic and mention text goes out exactly as
        // typed.
        params.put("content", mEditText.getText().toString());

        NetworkRequest.post(urlComment, params, CommentResultModel.class,
                new Response.Listener<CommentResultModel>() {
                    @Override
                    public void onResponse(CommentResultModel model) {
                        handleCommentResult(model);
                    }

                    private void handleCommentResult(CommentResultModel model) {
                        // On status 0 the caller receives RESULT_OK with mType under
                        // COMMENT_RESULT_KEY, so it can tell a comment from a reply. Any other
                        // status keeps the screen and its text, so the comment can be sent again.
                        if (model.getStatus()==0){
                            Intent intent = new Intent();
                            intent.putExtra(CompileActivity.COMMENT_RESULT_KEY,
                                    mType);
                            setResult(Activity.RESULT_OK, intent);
                            try {
                                if (mProgressDialog != null) {
                                    AndTools.dismissDialog(mProgressDialog);
                                }
                            } catch (Exception e) {
                                Log.e("ghj", "progressDialogeeeeeee");
                            }
                            AndTools.showToast(R.string.critic_yes);
                            onBackPressed();
                        }else {
                            AndTools.showToast(R.string.critic_false);
                            try {
                                if (mProgressDialog != null) {
                                    AndTools.dismissDialog(mProgressDialog);
                                }
                            } catch (Exception e) {
                                Log.e("ghj", "progressDialogeeeeeee");
                            }
                            changeSendButtonBg();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AndTools.showToast(R.string.network_error);
                        AndTools.dismissDialog(mProgressDialog);
                        changeSendButtonBg();
                    }
                });
    }

    private void deleteLocation() {
        // Clearing the flag keeps the location out of the next feed post, even though mLatitude,
        // mLongitude and mAddress still hold the last fix.
        mHasLocation = false;
        mLocationTv.setText(R.string.show_lacation);
        mDeleteLocationLayout.setVisibility(View.GONE);
    }

    /**
     * onActivityResult switches on requestCode.
     */
    private void openCompileOther(int typeKey, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, CompileOtherActivity.class);
        // typeKey (PEOPLE_KEY or TOPIC_KEY) tells CompileOtherActivity which list to offer. The
        // picked id and name come back as result_id_key and result_key.
        intent.putExtra("type_key", typeKey);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result other than RESULT_OK is ignored, so the photo, topic and people lists stay as
        // they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    if (intent != null) {
                        // The returned list replaces the field entirely, so initImgList builds a
                        // new adapter around it instead of notifying the old one.
                        mSelectImgList = intent.getParcelableArrayListExtra("selectedImglist");
                        initImgList();
                    }
                    break;
                case CompileActivity.TOPIC_REQUEST_CODE:
                    // The topic comes back without # marks and is wrapped so it matches what
                    // findTopic and the key listener work with. A topic already recorded is
                    // neither stored nor inserted again.
                    String topicIdKey = intent.getStringExtra("result_id_key");
                    String topicName = "#" + intent.getStringExtra("result_key") + "#";
                    if (isNewTopic(topicName)) {
                        mTopicList.add(new CompileTopic(topicIdKey, topicName));
                        mEditText.getText().insert(mEditText.getSelectionStart(), topicName);
                    }
                    break;
                case CompileActivity.PEOPLE_REQUEST_CODE:
                    String peopleIdKey = intent.getStringExtra("result_id_key");

                    String peopleName = intent.getStringExtra("result_key");
                    // People are not checked for duplicates. The stored name gets "@" so it
                    // matches findPeople's groups in the TextWatcher, while the inserted text
                    // comes from the at_people string resource.
                    mPeopleList.add(new CompilePeople(peopleIdKey, "@" + peopleName));
                    mEditText.getText().insert(mEditText.getSelectionStart(), getString(R.string.at_people, peopleName));
                    break;
                default:
                    break;
            }
        }
    }

    private boolean isNewTopic(String topicName) {
        // Returns false when any recorded topic equals the name exactly (case-sensitive), and true
        // for an empty list.
        boolean isNoSame = true;
        if (mTopicList.size() > 0) {
            isNoSame = true;
            for (int i = 0; i < mTopicList.size(); i++) {
                if (mTopicList.get(i).getTopicName().equals(topicName)) {
                    isNoSame = false;
                }
            }
        } else {
            isNoSame = true;
        }
        return isNoSame;
    }

    public void initImgList() {
        // Runs after each album return: shows the grid, attaches a new adapter whose footer click
        // reopens the album, and updates the send button because photos alone allow sending.
        mRecyclerView.setVisibility(View.VISIBLE);
        GridLayoutManager manager = new GridLayoutManager(mContext, 3);
        imgListAdapter = new PicSelectImgAdapter(mSelectImgList, mContext);
        imgListAdapter.setOnFooterClickListener(this);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(imgListAdapter);
        changeSendButtonBg();
    }

    /**
     * Each image is its own request. Both the success path and the error path end in
     * imgUploadFinished, so every image lowers mNetworkCount once whatever the outcome.
     */
    private void uploadImg(String imgContent) {
        Map<String, String> data = new HashMap<>();
        data.put("action", "upload_img");
        data.put("img_type", "png");
        data.put("img_content", imgContent);
        NetworkRequest.post("http://api.example/social", data, ImgUrlModel.class, new Response.Listener<ImgUrlModel>() {
            @Override
            public void onResponse(ImgUrlModel result) {
                handleImgUploadResult(result);
            }

            private void handleImgUploadResult(ImgUrlModel result) {
                // Every finished upload lowers the count; only status 0 adds the image. Entries are
                // appended in the order the responses arrive, which can differ from the selection
                // order.
                if (result.getStatus() == 0) {
                    mImgUrlList.add(result);

                    JsonObject jsonObject = new JsonObject();
                    // Each uploaded image becomes an object with the keys "360", "750" and
                    // "origin", filled from getValue240, getValue640 and getOrigin in that order.
                    jsonObject.addProperty("360", result.getValue240());
                    jsonObject.addProperty("750", result.getValue640());
                    jsonObject.addProperty("origin", result.getOrigin());
                    mJsonArray.add(jsonObject);

                    mStringBf.append(result.getOrigin() + ";");
                }
                imgUploadFinished();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AndTools.showToast(R.string.network_error);
                imgUploadFinished();
            }
        });
    }

    private void imgUploadFinished() {
        // When the last pending image is accounted for, the feed is posted. If every image fails,
        // the feed is still posted, with "[]" as its image_urls value.
        decrementNetworkCount();
        //所有图片上传完成后再发送
        if (getNetworkCount() == 0) {
            sendFeedEvent(mJsonArray.toString());
        }
    }

    private void sendArticle() {
        // A send with no text and no photos only shows a toast.
        if (mEditText.getText().toString().length() == 0 && mSelectImgList.size() == 0) {
            AndTools.showToast(R.string.alert_send_no_content);
        } else {
            disableSendButton();
            // mNetworkCount starts at the number of selected images and drops by one per finished
            // or skipped upload. The feed is posted once it reaches 0, and with no images it is
            // posted immediately.
            mNetworkCount = mSelectImgList.size();
            mStringBf = new StringBuffer();
            mJsonArray = new JsonArray();
            if (mSelectImgList.size() > 0) {
                for (int i = 0; i < mSelectImgList.size(); i++) {
                    // Example: three photos with the second unreadable. The count starts at 3; the
                    // skip lowers it to 2 at once, and the two uploads bring it to 0, which posts
                    // the feed.
                    Bitmap bitmap = getBitmap(getImageContentUri(this, mSelectImgList.get(i).getFile()));
                    if (bitmap != null) {
                        uploadImg(bitmaptoString(bitmap, 100));
                    } else {
                        imgUploadFinished();
                    }
                }
            } else {
                sendFeedEvent(null);
            }
        }
    }

    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        // Finds the media-store row whose DATA column equals the file's absolute path and builds a
        // content URI from its _ID. If there is no row and the file exists, a new row is inserted
        // and its URI returned; otherwise the result is null.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{
                        filePath
                }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    // 将bitmap转为string
    public String bitmaptoString(Bitmap bitmap, int bitmapQuality) {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Compresses to JPEG at quality 90. Base64.DEFAULT then encodes the bytes, inserting line
        // breaks, and the size in kilobytes is logged.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);

        Log.e("ghj", stream.toByteArray().length / 1024 + "//");


        byte[] bitmapByte = stream.toByteArray();

        String bitmapString = Base64.encodeToString(bitmapByte, Base64.DEFAULT);
        return bitmapString;

    }

    /**
     * The longest side, in pixels, that getBitmap aims for when it picks a power-of-two sample
     * size.
     */
    final int IMAGE_MAX_SIZE = 1024;

    private Bitmap getBitmap(Uri uri) {
        InputStream in = null;
        int scale = 1;
        // Every failure path, including a null uri or a null stream from getInputStream, ends in a
        // null bitmap, and sendArticle skips the upload for that image and counts it as finished.
        try {
            in = getInputStream(uri);
            final BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            // First pass reads only the width and height into boundsOptions and allocates no
            // pixels. The stream is used up by this pass, so it is closed here and a new one is
            // opened for the real decode.
            boundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, boundsOptions);
            in.close();
            // Example: 3000x2000. 1024 / 3000 = 0.341, log(0.341) / log(0.5) = 1.55, which rounds
            // to 2, so scale = 2^2 = 4 and the decode is about 750x500. An image 1024 or less on
            // both sides keeps scale 1.
            if (boundsOptions.outHeight > IMAGE_MAX_SIZE || boundsOptions.outWidth > IMAGE_MAX_SIZE) {
                scale = (int) Math.pow(
                        2,
                        Math.round(Math.log(IMAGE_MAX_SIZE /
                                (double) Math.max(boundsOptions.outHeight, boundsOptions.outWidth)) / Math.log(0.5)));
            }

            //Decode bitmap with inSampleSize set
            final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = scale;
            in = getContentResolver().openInputStream(uri);
            final Bitmap bitmap = BitmapFactory.decodeStream(in, null, decodeOptions);
            in.close();
            return bitmap;
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A file URI is read straight from its path and any other scheme goes through the content
     * resolver. A FileNotFoundException is swallowed, and null is returned.
     */
    private InputStream getInputStream(Uri uri) throws IOException {
        InputStream inputStream = null;
        try {
            if (uri.getScheme().equals("file")) {
                String path = uri.getPath();
                inputStream = new FileInputStream(path);
            } else {
                inputStream = getContentResolver().openInputStream(uri);
            }
        } catch (FileNotFoundException e) {

        }
        return inputStream;
    }


    private void sendFeedEvent(String imageUrls) {
        String content = mEditText.getText().toString();
        String location = mLocationTv.getText().toString();
        StringBuffer topicIds = new StringBuffer();
        StringBuffer peopleIds = new StringBuffer();
        // Topic and people ids are each joined with commas and no trailing comma. Example: topic
        // ids 12 and 34 give "12,34".
        int topicSize = mTopicList.size();
        int peopleSize = mPeopleList.size();
        for (int i = 0; i < topicSize; i++) {
            if (i == topicSize - 1) {
                topicIds.append(mTopicList.get(i).getTopicId());
            } else {
                topicIds.append(mTopicList.get(i).getTopicId() + ",");
            }
        }
        for (int i = 0; i < peopleSize; i++) {
            if (i == peopleSize - 1) {
                peopleIds.append(mPeopleList.get(i).getPeopleId());
            } else {
                peopleIds.append(mPeopleList.get(i).getPeopleId() + ",");
            }
        }
        String tokenPart = "&access_token=" + PWApplication.getApplication().getUmengToken();
        String url = "https://rest.wsq.umeng.com/0/feed/update?ak=YOUR_UMENG_APP_KEY" + tokenPart;
        Map<String, String> data = new HashMap<>();
        data.put("content", content);
        // Location is sent only after a successful fix has set mHasLocation; deleteLocation
        // clears it.
        if (mHasLocation) {
            data.put("location", location);
        }
        // image_urls is sent only when photos were selected; on the no-photo path imageUrls is
        // null and the key is left out.
        if (mSelectImgList.size() > 0) {
            data.put("image_urls", imageUrls);
        }
        if (topicSize > 0) {
            data.put("topic_ids", topicIds.toString());
            Log.e("ghj", "topic//" + topicIds);
        }
        if (peopleSize > 0) {
            data.put("related_uids", peopleIds.toString());
            Log.e("ghj", "people//" + peopleIds);
        }
        NetworkRequest.post(url, data, CompileSendModel.class, new Response.Listener<CompileSendModel>() {
            @Override
            public void onResponse(CompileSendModel result) {
                handleSendResult(result);
            }

            private void handleSendResult(CompileSendModel result) {
                // The activity finishes only when seq is greater than 0, with RESULT_OK for a caller
                // that shows the new post. The progress dialog is dismissed in every outcome.
                if (result.getSeq() > 0) {
                    AndTools.showToast(R.string.push_succeed);
                    setResult(Activity.RESULT_OK);
                    CompileActivity.this.finish();

                } else {
                    AndTools.showToast(R.string.push_false);
                    changeSendButtonBg();
                }
                try {
                    if (mProgressDialog != null) {
                        AndTools.dismissDialog(mProgressDialog);
                    }
                } catch (Exception e) {
                    Log.e("ghj", "progressDialogeeeeeee");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the screen and its text stay, so the user can send again once the
                // button is enabled.
                AndTools.showToast(R.string.network_error);
                changeSendButtonBg();
                try {
                    if (mProgressDialog != null) {
                        AndTools.dismissDialog(mProgressDialog);
                    }
                } catch (Exception e) {
                    Log.e("ghj", "progressDialogeeeeeee");
                }
            }
        });
    }

    /**
     * Counts the uploads still outstanding for the current send. sendArticle resets it.
     */
    private synchronized void decrementNetworkCount() {
        // Called once per selected image, from an upload response, an upload error or a skipped
        // bitmap.
        mNetworkCount--;
    }

    private synchronized int getNetworkCount() {
        return mNetworkCount;
    }

    private void getPosition() {
        // The label shows a loading text until a listener callback replaces it with an address or
        // with the default label.
        mLocationTv.setText(R.string.loading_potion);
        startLocate();
    }

    private void changeSendButtonBg() {
        // Whitespace counts as text, so a box holding only spaces still enables the button.
        if (mEditText.getText().toString().length() > 0 || mSelectImgList.size() > 0) {
            highlightSendButton();
        } else {
            disableSendButton();
        }
    }

    private void disableSendButton() {
        // Gray text and setEnabled(false) together mark the button inactive.
        mSend.setTextColor(Color.parseColor("#999999"));
        mSend.setEnabled(false);
    }

    private void highlightSendButton() {
        // Uses the same color string as the topic and name highlights.
        mSend.setTextColor(Color.parseColor("#fa6175"));
        mSend.setEnabled(true);
    }

    private void initLocationManager() {
        mLocationManager = LocationManager2.getInstance(this);
        mLocationManager.setLocationListener(new LocationListener2() {
            @Override
            public void onLocationSuccess(AMapLocation amapLocation) {
                // An error code of 0 counts as success. The address is the city and district
                // joined with no separator.
                if (amapLocation.getAMapException().getErrorCode() == 0) {
                    mLatitude = (float) amapLocation.getLatitude();//获取纬度
                    mLongitude = (float) amapLocation.getLongitude();//获取经度
                    mAddress = amapLocation.getCity() + amapLocation.getDistrict(); //城市信息
                    //给予判断，如果判断成功
                    if (mLatitude > 0) {
                        mLocationTv.setText(mAddress);
                        //显示位置和删除
                        mHasLocation = true;
                        mDeleteLocationLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onLocationFailed(AMapLocation amapLocation) {
                // The label always goes back to its default. The listed error codes each show
                // their own toast, and any other code shows none.
                mLocationTv.setText(R.string.show_lacation);
                switch (amapLocation.getAMapException().getErrorCode()) {
                    case 23:
                        AndTools.showToast(R.string.line_long_time);
                        break;
                    case 30:
                        AndTools.showToast("请打开网络连接！");
                        break;
                    case 31:
                        AndTools.showToast("未知错");
                        break;
                    case 34:
                        AndTools.showToast(R.string.location_false);
                        break;
                    case 33:
                        AndTools.showToast(R.string.location_auth_false);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void startLocate() {
        // The manager is created in onCreate, so this check only matters if that creation returned
        // null.
        if (mLocationManager != null) {
            mLocationManager.startLocation();
        }
    }

    private void stopLocate() {
        // Same null check as startLocate.
        if (mLocationManager != null) {
            mLocationManager.stopLocation();
        }
    }

    @Override
    public void onFooterViewClick() {
        // Like the photo button, but sends no type extra to the album.
        Intent albumIntent = new Intent(CompileActivity.this, AlbumActivity.class);
        albumIntent.putParcelableArrayListExtra("selectedImglist", mSelectImgList);
        startActivityForResult(albumIntent, 0);
    }

    @Override
    public void onBackPressed() {
        // Hides the emoji popup before the default back handling, which finishes the screen. A
        // successful comment also ends through this method, after its result has been set.
        if (mKeyBoardPopWindow != null && mKeyBoardPopWindow.isShowing()) {

            hideEmojiKeyBoard();
        }
        super.onBackPressed();
    }

    /**
     * Shows null_bg while loading and for an empty URI, and caches loaded images in memory and on
     * disk.
     */
    private final DisplayImageOptions mPosterImageOption = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.null_bg).showImageForEmptyUri(R.drawable.null_bg)
            .cacheInMemory().cacheOnDisc().build();

    private void displayImage(String url, ImageView imageView) {
        // All four listener callbacks are empty, so loading results are handled only by the
        // display options above.
        ImageLoader.getInstance().displayImage(url, imageView, mPosterImageOption, new ImageLoadingListener() {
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
}
