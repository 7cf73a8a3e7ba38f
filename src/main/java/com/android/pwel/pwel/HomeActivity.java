/*
 * Hosts the app's four-tab main screen and runs startup work for the whole app. onCreate builds
 * the tabs, restores the previously chosen tab when launched with a "login" extra, and sets up
 * push on a background thread. It also registers a download-complete receiver, opens the
 * search-record database and fetches an access token whose kind depends on login state. Each
 * onResume recomputes the new-message dot and announces the result by local broadcast. onDestroy
 * closes the database and unregisters the receiver from onCreate. Back must be pressed twice
 * within two seconds to exit.
 */
package com.android.pwel.pwel;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.model.MoreMenuItemModel;
import com.android.pwel.pwel.model.NoticeNumModel;
import com.android.pwel.pwel.model.UmengMineToken;
import com.android.pwel.pwel.model.UmengToken;
import com.android.pwel.pwel.model.UserProfile;
import com.android.pwel.pwel.search.SearchRecordDao;
import com.android.pwel.pwel.util.AndTools;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.util.UpDate;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;
import com.iflytek.cloud.SpeechUtility;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends BaseActivity {


    /**
     * Extra key on the local "new_message_action" broadcast; its boolean tells listeners whether
     * the dot is shown.
     */
    public static final String HAS_NEW_MESSAGE = "has_new_message";
    private List<MoreMenuItemModel> mMoreMenuList = new ArrayList<>();
    /**
     * Static, so it outlives this activity: updateTab writes it on every tab switch, and a later
     * instance launched with the "login" extra reopens that tab.
     */
    public static int mSelectedIndex = 0;
    /**
     * Indexed by tab position, in step with unSelectedTabIcons and title; all three arrays must
     * keep exactly four entries, one per tab added in onCreate.
     */
    private static int[] selectedTabIcons = {R.drawable.tab_first_cur, R.drawable.tab_community_cur,
            R.drawable.tab_found_cur, R.drawable.tab_my_cur};
    /**
     * Static flag cleared by a Timer thread two seconds after the first Back press.
     */
    private static Boolean isExit = false;
    private int[] unSelectedTabIcons = {R.drawable.tab_first, R.drawable.tab_community,
            R.drawable.tab_found, R.drawable.tab_my};
    private String[] title = {"首页", "圈子", "发现", "我的"};
    private LocationManager manager;
    /**
     * Overwritten by every getTabIndicator call, so after onCreate it refers to the fourth tab's
     * indicator; checkNewMessage looks up its message dot there.
     */
    View tabIndicatorView;
    private UpDate.DownloadCompleteReceiver mReceiver;
    TabHost tabHost = null;

    private SearchRecordDao mDBHelper;

    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, HomeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        PWApplication.getApplication().setProfileTime(0); //初始化检查个人资料的系统时间
        SpeechUtility.createUtility(HomeActivity.this, "appid=YOUR_IFLYTEK_APP_ID");//讯飞
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() must run before addTab when the TabHost is found by id rather than hosted by a
        // TabActivity.
        tabHost.setup();
        // 生成4个tab的实例
        TabSpec tab1 = tabHost.newTabSpec("tab1")
                .setIndicator(getTabIndicator(0))
                .setContent(R.id.tab1);
        TabSpec tab2 = tabHost.newTabSpec("tab2")
                .setIndicator(getTabIndicator(1))
                .setContent(R.id.tab2);
        TabSpec tab3 = tabHost.newTabSpec("tab3")
                .setIndicator(getTabIndicator(2))
                .setContent(R.id.tab3);
        TabSpec tab4 = tabHost.newTabSpec("tab4")
                .setIndicator(getTabIndicator(3))
                .setContent(R.id.tab4);
        tabHost.setBackgroundResource(R.color.white);
        // 添加4个
        tabHost.addTab(tab1);
        tabHost.addTab(tab2);
        tabHost.addTab(tab3);
        tabHost.addTab(tab4);
        tabHost.getTabWidget().setDividerDrawable(R.color.white);
//        初始选中
        View view = tabHost.getTabWidget().getChildAt(0);
        ImageView  image = (ImageView) view.findViewById(R.id.image);
        TextView txt = (TextView) view.findViewById(R.id.text);
        txt.setTextColor(Color.parseColor("#fa6175"));
        image.setImageDrawable(getResources().getDrawable(selectedTabIcons[0]));

        // Push configuration runs on a separate thread so it does not block onCreate.
        new Thread(umengRun).start();//初始化友盟 开个线程
        if (null != getIntent().getStringExtra("login")) {//如过是登陆进来 根据选的tab显示
            tabHost.setCurrentTab(mSelectedIndex);
            // Only tabs below the restored index need resetting, because tab 0 was highlighted
            // above and higher tabs were never highlighted. For example, with mSelectedIndex 2,
            // tabs 0 and 1 get unselected icons and tab 2 gets the selected one.
            for (int i = 0; i < mSelectedIndex; i++) {
                View v = tabHost.getTabWidget().getChildAt(i);
                ImageView otherImage = (ImageView) v.findViewById(R.id.image);
                TextView otherText = (TextView) v.findViewById(R.id.text);
                otherImage.setImageDrawable(getResources().getDrawable(unSelectedTabIcons[i]));
                otherText.setTextColor(Color.parseColor("#333333"));
            }
            int index = tabHost.getCurrentTab();
            View currentView = tabHost.getTabWidget().getChildAt(index);
            ImageView currentImage = (ImageView) currentView.findViewById(R.id.image);
            TextView currentText = (TextView) currentView.findViewById(R.id.text);
            currentImage.setImageDrawable(getResources().getDrawable(selectedTabIcons[index]));
            currentText.setTextColor(Color.parseColor("#fa6175"));
        }
        //切换监听 选中和没选重的图片文字变化
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                updateTab(tabHost);
            }
        });
        registerReceiver();//注册下载完成广播
        initDBHelper();//初始化数据库帮助类
        UpDate.checkUpdate(HomeActivity.this, 0, 1); //检查更新
        // A logged-in user gets a user token and id, and the user-login flag goes true on success.
        // Otherwise the flag is cleared first and only an app token is fetched, so checkNewMessage
        // falls back to local counts.
        if (PWApplication.getApplication().isLogin()) {//如果登陆了 友盟的token和id
            getUmengMineToken();
        } else {//没登陆 应用的token
            PWApplication.getApplication().setUmengLogin(false);
            getUmengToken();
        }
    }

    /**
     * On status 0 it saves the access token and user id and marks the user as logged in to the
     * social service. A failed request only shows a toast and leaves the earlier flag unchanged.
     */
    private void getUmengMineToken() {//获取友盟用户的token和id
        Map<String, String> params = new HashMap<>();
        params.put("action", "get_umeng_user_access_token");
        NetworkRequest.post("http://app-server.example/social_yunshi", params, UmengMineToken.class,
            new Response.Listener() {
                @Override
                public void onResponse(Object m) {
                    saveMineToken((UmengMineToken) m);
                }

                void saveMineToken(UmengMineToken m) {
                    if (m.getStatus() == 0) {
                        PWApplication.getApplication().saveUmengToken(m.getAccess_token());
                        PWApplication.getApplication().saveUmengUid(m.getId());
                        PWApplication.getApplication().setUmengLogin(true);
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AndTools.showToast(R.string.network_error);
                }
            });


    }

    /**
     * On status 0 only the token is saved; the user-login flag stays false, as set in onCreate.
     */
    private void getUmengToken() {//获取应用的token token是调友盟的接口用的
        Map<String, String> params = new HashMap<>();
        params.put("action", "get_umeng_app_access_token");
        NetworkRequest.post("http://app-server.example/social_yunshi", params, UmengToken.class,
            new Response.Listener() {
                @Override
                public void onResponse(Object m) {
                    saveAppToken((UmengToken) m);
                }

                void saveAppToken(UmengToken m) {
                    if (m.getStatus() == 0) {
                        PWApplication.getApplication().saveUmengToken(m.getAccess_token());
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AndTools.showToast(R.string.network_error);
                }
            });

    }

    Runnable umengRun = new Runnable() {
        @Override
        public void run() {
            initUmengConfig();
        }
    };

    private void initUmengConfig() {

        // Starts the push agent, enables it, merges notifications and turns off debug and
        // push-check modes.
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        //开启推送服务
        mPushAgent.enable();
        // 设置免打扰时间，免打扰时间段内，不会接收到推送的消息。以24小时制表示
        mPushAgent.setNoDisturbMode(23, 0, 7, 0);
        mPushAgent.setMergeNotificaiton(true);
        mPushAgent.setDebugMode(false);
        mPushAgent.setPushCheck(false);
        // With a current profile, the user id becomes the push alias. Any failure is only logged,
        // so the rest of the setup is unaffected.
        UserProfile userProfile = PWApplication.getApplication().getCurrentUserProfile();
        if (userProfile != null) {
            try {
                mPushAgent.addAlias(String.valueOf(userProfile.getId()), getString(R.string.alias_type));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("alias", e.toString());

            }
        }
    }

    /***
     * 有没有新消息
     */
    private void checkNewMessage() {
        final ImageView messageDot = (ImageView) tabIndicatorView.findViewById(R.id.add);
        // Without both logins, only the local counts decide. For example, 3 read of 5 total shows
        // the dot and broadcasts true; 5 of 5 hides it and broadcasts false.
        if (!PWApplication.getApplication().isLogin() || !PWApplication.getApplication().getIsUmengLogin()) {//没有登录的情况
            int readCount=PWApplication.getApplication().getUserMsg();//取
            int totalCount=PWApplication.getApplication().getUserCount();//所有
            if (totalCount > readCount) {
                messageDot.setVisibility(View.VISIBLE);
                sendNewMessageBroadcast(true);
            } else {
                messageDot.setVisibility(View.GONE);
                sendNewMessageBroadcast(false);
            }
            return;
        }

        getUmengMessage(messageDot);
    }

    /**
     * Asks the message-box service for like, comment and notice counts using the stored token. The
     * request is asynchronous, so the dot changes only when the reply arrives.
     */
    private void getUmengMessage(final ImageView messageDot) {
        String url = "https://rest.wsq.umeng.com/0/user/message_box?ak=YOUR_UMENG_APP_KEY"
                + "&access_token=" + PWApplication.getApplication().getUmengToken();
        NetworkRequest.get(url, NoticeNumModel.class, new Response.Listener() {
                    @Override
                    public void onResponse(Object m) {
                        handleMessageCount((NoticeNumModel) m);
                    }

                    void handleMessageCount(NoticeNumModel m) {
                        int likeCount = m.getLike();
                        int commentCount = m.getComment();
                        int noticeCount = m.getNotice();
                        int readCount = PWApplication.getApplication().getUserMsg();
                        int totalCount = PWApplication.getApplication().getUserCount();
                        // Any positive server count, or local unread messages, shows the dot and
                        // records the flag on the application; otherwise both are cleared.
                        if ((likeCount > 0) || (commentCount > 0) || (noticeCount > 0) || (totalCount > readCount)) {
                            messageDot.setVisibility(View.VISIBLE);
                            PWApplication.getApplication().setHasMessage(true);
                            sendNewMessageBroadcast(true);
                        } else {
                            messageDot.setVisibility(View.GONE);
                            PWApplication.getApplication().setHasMessage(false);
                            sendNewMessageBroadcast(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    // A failed request leaves the dot and the stored flag as they were.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });


    }

    /**
     * 发送本地广播
     */
    private void sendNewMessageBroadcast(boolean hasNewMessage) {
        // Local broadcasts stay inside this app's process, so only receivers registered through
        // LocalBroadcastManager get the flag.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                .getInstance(this);
        Intent intent = new Intent("new_message_action");
        intent.putExtra(HAS_NEW_MESSAGE, hasNewMessage);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Opened once per activity instance and closed in onDestroy.
     */
    private void initDBHelper() {
        mDBHelper = new SearchRecordDao(getApplicationContext());
        mDBHelper.open();
    }

    private void updateTab(TabHost tabHost) {
        int index = tabHost.getCurrentTab();
        // Remembered statically so the next launch with the "login" extra can restore this tab.
        mSelectedIndex = index;
        View view = tabHost.getTabWidget().getChildAt(index);
        ImageView image = (ImageView) view.findViewById(R.id.image); //找到选择的设置
        image.setImageDrawable(getResources().getDrawable(selectedTabIcons[index]));
        TextView txt = (TextView) view.findViewById(R.id.text);
        txt.setTextColor(Color.parseColor("#fa6175"));
//        本来显示的
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++)
            if (i != index) {
                // Every tab except the current one is reset, since any of them may have been the
                // one highlighted before.
                View v = tabHost.getTabWidget().getChildAt(i);
                ImageView otherImage = (ImageView) v.findViewById(R.id.image);
                TextView otherText = (TextView) v.findViewById(R.id.text);
                otherImage.setImageDrawable(getResources().getDrawable(unSelectedTabIcons[i]));
                otherText.setTextColor(Color.parseColor("#333333"));
            }

    }

    /**
     * 加载带图标的TabHost
     * index:顺序
     */
    private View getTabIndicator(int index) {
        // Inflates a new indicator on each call and overwrites the shared field, which is why that
        // field ends up holding the last tab's view.
        tabIndicatorView = View.inflate(this, R.layout.tab_layout, null);
        ImageView image = (ImageView) tabIndicatorView.findViewById(R.id.image); //找到顺序图片
        image.setImageResource(unSelectedTabIcons[index]);
        TextView text = (TextView) tabIndicatorView.findViewById(R.id.text);
        text.setText(title[index]);
        return tabIndicatorView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with initDBHelper and the registerReceiver call in onCreate, and releases both
        // when the activity goes away.
        mDBHelper.close();
        unregisterReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the dot is refreshed after returning from other screens, not
        // just at launch.
        checkNewMessage();
    }

    private void unregisterReceiver() {
        // The null check lets this run safely even if registration in onCreate never happened.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }

    }

    private void registerReceiver() {
        mReceiver = new UpDate.DownloadCompleteReceiver(1);
        IntentFilter intentFilter = new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(mReceiver, intentFilter);
    }

    /**
     * 双击退出函数
     */
    private void exitBy2Click() {
        // The first press sets the flag and starts a two-second timer that clears it. A second
        // press while the flag is still set finishes the activity and ends the process with
        // System.exit.
        if (!isExit) {
            isExit = true;
            AndTools.showToast(R.string.back_out);
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);// 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            finish();
            System.exit(0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the Back key reaches the double-press exit logic; other keys pass through
        // untouched.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }
}
