/*
 * Wraps one AMap location client per instance and routes its results to a single
 * LocationListener2. getInstance builds a new manager and client on every call, so a screen should
 * keep the instance it started in order to stop it later. Results that arrive before a listener is
 * set are dropped.
 */
package com.android.pwel.pwel.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

/**
 * 定位管理: 每个调用页面一个, 用高德定位客户端取一次位置, 结果交给该页面设置的LocationListener2
 */
public class LocationManager2 implements AMapLocationListener {

    private final AMapLocationClient mLocationClient;
    private LocationListener2 mListener;

    private LocationManager2(Context context) {
        mLocationClient = new AMapLocationClient(context);
        mLocationClient.setLocationListener(this);
    }

    public static LocationManager2 getInstance(Context context) {
        return new LocationManager2(context);
    }

    public void setLocationListener(LocationListener2 listener) {
        mListener = listener;
    }

    public void startLocation() {
        mLocationClient.startLocation();
    }

    public void stopLocation() {
        mLocationClient.stopLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Null locations, and updates that arrive with no listener, are ignored rather than
        // reported as failures.
        if (mListener == null || location == null) {
            return;
        }
        if (location.getAMapException().getErrorCode() == 0) {
            mListener.onLocationSuccess(location);
        } else {
            mListener.onLocationFailed(location);
        }
    }
}
