/*
 * Application object that, in onCreate, stores itself in a static field, opens the private
 * preferences file "pwel", sets up the global ImageLoader and starts tracking live activities
 * through lifecycle callbacks. Every other method reads or writes one key of that preferences
 * file. onCreate must have run before any of them, because both sApplication and mPrefs are set
 * there. The signed-in user is kept as Gson JSON under "user_profile", and isLogin only checks
 * whether that key exists. Getters supply a default when a key is absent, and setters use apply(),
 * so a getter on this same object sees the new value at once while the disk write finishes in the
 * background.
 */
package com.android.pwel.pwel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.pwel.pwel.model.UserProfile;
import com.android.pwel.pwel.util.NetworkRequest;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用类: 保存登录状态、用户资料、友盟token和其它本地设置(SharedPreferences), 初始化图片加载
 */
public class PWApplication extends Application {

    /**
     * Null until onCreate runs, so getApplication() returns null if it is called before the
     * application is created.
     */
    private static PWApplication sApplication;
    /**
     * Holds every value this class stores; it is only valid after onCreate.
     */
    private SharedPreferences mPrefs;
    /**
     * Activities in creation order: each is added when created and removed when destroyed, so the
     * last entry is the newest activity still alive.
     */
    private final List<Activity> mActivities = new ArrayList<>();

    public static PWApplication getApplication() {
        return sApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        mPrefs = getSharedPreferences("pwel", Context.MODE_PRIVATE);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new BaseImageDownloader(this) {
                    @Override
                    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                        return super.getStreamFromNetwork(NetworkRequest.serverUrl(imageUri), extra);
                    }
                }).build();
        // ImageLoader.getInstance().displayImage elsewhere depends on this init having happened
        // first.
        ImageLoader.getInstance().init(config);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { mActivities.add(a); }
            public void onActivityDestroyed(Activity a) { mActivities.remove(a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        });
    }

    /** 关闭除最后打开的页面以外的所有页面 */
    public void clearActivity() {
        // Starting at size-2 keeps the newest activity open. For example, with 4 entries, indexes
        // 2, 1 and 0 are finished. With 0 or 1 entries the loop does not run. finish() only
        // schedules destruction, so the list shrinks later in onActivityDestroyed and the downward
        // index walk is not disturbed.
        for (int i = mActivities.size() - 2; i >= 0; i--) {
            mActivities.get(i).finish();
        }
    }

    public String getAppVersion() {
        try {
            // versionName from the installed package; if the lookup fails, the empty string is
            // returned instead.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // ---------- 用户 ----------
    public boolean isLogin() {
        // Parses the stored JSON on every call just to test for null.
        return getCurrentUserProfile() != null;
    }

    public UserProfile getCurrentUserProfile() {
        String json = mPrefs.getString("user_profile", null);
        // Each call builds a fresh object, so edits to the returned profile are lost until they
        // are passed to saveUserProfile.
        return json == null ? null : new Gson().fromJson(json, UserProfile.class);
    }

    public void saveUserProfile(UserProfile profile) {
        // Replaces the whole stored profile with this one.
        mPrefs.edit().putString("user_profile", new Gson().toJson(profile)).apply();
    }

    public void clearUserProfile() {
        // Logout: one edit removes the profile and umeng_uid and sets umeng_login to false;
        // umeng_token, profile_time and all other keys are kept.
        mPrefs.edit().remove("user_profile").remove("umeng_uid").putBoolean("umeng_login", false).apply();
    }

    public long getProfileTime() {
        // 0 when never set.
        return mPrefs.getLong("profile_time", 0);
    }

    public void setProfileTime(long time) {
        mPrefs.edit().putLong("profile_time", time).apply();
    }

    public boolean getProChanged() {
        return mPrefs.getBoolean("pro_changed", false);
    }

    public void setProChanged(boolean changed) {
        mPrefs.edit().putBoolean("pro_changed", changed).apply();
    }

    // ---------- 友盟 ----------
    public String getUmengToken() {
        // String getters in this class return "" for a missing key, never null.
        return mPrefs.getString("umeng_token", "");
    }

    public void saveUmengToken(String token) {
        mPrefs.edit().putString("umeng_token", token).apply();
    }

    public String getUmengUid() {
        return mPrefs.getString("umeng_uid", "");
    }

    public void saveUmengUid(String uid) {
        mPrefs.edit().putString("umeng_uid", uid).apply();
    }

    public boolean getIsUmengLogin() {
        return mPrefs.getBoolean("umeng_login", false);
    }

    public void setUmengLogin(boolean login) {
        mPrefs.edit().putBoolean("umeng_login", login).apply();
    }

    // ---------- 消息 ----------
    public boolean hasMessage() {
        return mPrefs.getBoolean("has_message", false);
    }

    public void setHasMessage(boolean has) {
        mPrefs.edit().putBoolean("has_message", has).apply();
    }

    /** 已读的系统消息数 */
    public int getUserMsg() {
        // 0 until saveUserMsg is called.
        return mPrefs.getInt("user_msg", 0);
    }

    public void saveUserMsg(int count) {
        mPrefs.edit().putInt("user_msg", count).apply();
    }

    /** 收到的系统消息数 */
    public int getUserCount() {
        return mPrefs.getInt("user_count", 0);
    }

    // ---------- 其它 ----------
    public boolean getRefresh() {
        return mPrefs.getBoolean("refresh", false);
    }

    public void setRefresh(boolean refresh) {
        mPrefs.edit().putBoolean("refresh", refresh).apply();
    }

    public boolean getIsFirst() {
        // Defaults to true, so a fresh install reads as first run until setFirst(false) is called.
        return mPrefs.getBoolean("is_first", true);
    }

    public void setFirst(boolean first) {
        mPrefs.edit().putBoolean("is_first", first).apply();
    }

    public void setCheckedAlert(boolean checked) {
        mPrefs.edit().putBoolean("checked_alert", checked).apply();
    }

    public int getShare() {
        return mPrefs.getInt("share", 0);
    }

    public String getCaipu() {
        return mPrefs.getString("caipu", "");
    }

    public void saveCaipu(String caipu) {
        mPrefs.edit().putString("caipu", caipu).apply();
    }

    // ---------- 饮食记录 ----------
    public String getFoodNum() {
        return mPrefs.getString("food_num", "");
    }

    public void saveFoodNum(String num) {
        mPrefs.edit().putString("food_num", num).apply();
    }

    public int getFindFoodTime() {
        // Int getters here return 0 for a missing key, so a stored 0 and "never set" look the
        // same.
        return mPrefs.getInt("find_food_time", 0);
    }

    public void saveFindFoodTime(int time) {
        mPrefs.edit().putInt("find_food_time", time).apply();
    }

    public int getFindFoodMid() {
        return mPrefs.getInt("find_food_mid", 0);
    }

    public void saveFindFoodMid(int mid) {
        mPrefs.edit().putInt("find_food_mid", mid).apply();
    }

    public String getTizhongDefaultValue() {
        return mPrefs.getString("tizhong_default", "");
    }

    public void saveTizhongDefaultValue(String value) {
        mPrefs.edit().putString("tizhong_default", value).apply();
    }

    public String getFuweiDefaultValue() {
        return mPrefs.getString("fuwei_default", "");
    }

    public void saveFuweiDefaultValue(String value) {
        mPrefs.edit().putString("fuwei_default", value).apply();
    }

    // ---------- 位置 ----------
    public String getLati() {
        return mPrefs.getString("lati", "");
    }

    public void saveLati(String lati) {
        mPrefs.edit().putString("lati", lati).apply();
    }

    public String getLongi() {
        return mPrefs.getString("longi", "");
    }

    public void saveLongi(String longi) {
        mPrefs.edit().putString("longi", longi).apply();
    }

    public String getAddress() {
        return mPrefs.getString("address", "");
    }

    public void saveAddress(String address) {
        mPrefs.edit().putString("address", address).apply();
    }

    public void saveMyProvince(String province) {
        mPrefs.edit().putString("province", province).apply();
    }

    public void saveMyCity(String city) {
        mPrefs.edit().putString("city", city).apply();
    }

    public void saveMyDistrict(String district) {
        mPrefs.edit().putString("district", district).apply();
    }
}
