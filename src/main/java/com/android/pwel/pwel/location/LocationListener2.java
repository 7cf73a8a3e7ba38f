/*
 * Callback pair through which LocationManager2 hands each fix back, split by its error code.
 */
package com.android.pwel.pwel.location;

import com.amap.api.location.AMapLocation;

/**
 * 定位结果回调: 错误码为0时回调onLocationSuccess, 否则回调onLocationFailed
 */
public interface LocationListener2 {

    void onLocationSuccess(AMapLocation location);

    void onLocationFailed(AMapLocation location);
}
