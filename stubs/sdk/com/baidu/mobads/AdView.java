// Stand-in for the Baidu Mobads SDK's AdView (ads): a plain, empty view; no ad is fetched.
// Once a listener is set it is told, on the main thread, that no ad could be loaded, so the
// caller's own "no ad" path runs.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {

    private final String adPlaceId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdViewListener listener;
    private Runnable pendingFailure;

    public AdView(Context context, String adPlaceId) {
        super(context);
        this.adPlaceId = adPlaceId;
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
        if (pendingFailure != null) {
            handler.removeCallbacks(pendingFailure);
            pendingFailure = null;
        }
        if (listener == null) {
            return;
        }
        pendingFailure = new Runnable() {
            @Override
            public void run() {
                pendingFailure = null;
                if (AdView.this.listener != null) {
                    AdView.this.listener.onAdFailed("no ad service: " + adPlaceId);
                }
            }
        };
        handler.post(pendingFailure);
    }

    public void destroy() {
        if (pendingFailure != null) {
            handler.removeCallbacks(pendingFailure);
            pendingFailure = null;
        }
        listener = null;
    }
}
