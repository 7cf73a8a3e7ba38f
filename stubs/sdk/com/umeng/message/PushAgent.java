// Stand-in for the Umeng push SDK's PushAgent (push service): accepts the calls; no push
// service is reached and no message ever arrives.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
    }

    public void enable() {
    }

    public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
    }

    public void setMergeNotificaiton(boolean merge) {
    }

    public void setDebugMode(boolean debug) {
    }

    public void setPushCheck(boolean check) {
    }

    public boolean addAlias(String alias, String type) throws Exception {
        return true;
    }
}
