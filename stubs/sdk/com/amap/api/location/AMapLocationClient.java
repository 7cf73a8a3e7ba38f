// Stand-in for the AMap location SDK's AMapLocationClient (location, a device): takes the fix
// from Android's own LocationManager (the newest getLastKnownLocation over all providers, so a
// run or a Robolectric test can set one). City and district come from the fix's extras
// ("city", "district") when it has them, else from Android's Geocoder, else they are "".
// startLocation() reports one AMapLocation to the listener on the main thread; with no fix it
// reports one whose error code is AMapLocException.ERROR_CODE_FAILURE_LOCATION (non-zero).
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private Runnable pending;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        stopLocation();
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                AMapLocation location = locate();
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        };
        handler.post(pending);
    }

    public void stopLocation() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        Location best = null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            List<String> providers = manager.getAllProviders();
            if (providers != null) {
                for (String provider : providers) {
                    try {
                        Location fix = manager.getLastKnownLocation(provider);
                        if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                            best = fix;
                        }
                    } catch (SecurityException | IllegalArgumentException e) {
                        // No permission for, or no such, provider: try the next one.
                    }
                }
            }
        }
        if (best == null) {
            return new AMapLocation("amap", AMapLocException.ERROR_CODE_FAILURE_LOCATION, "no location fix");
        }
        String city = "";
        String district = "";
        Bundle extras = best.getExtras();
        if (extras != null && (extras.getString("city") != null || extras.getString("district") != null)) {
            city = extras.getString("city", "");
            district = extras.getString("district", "");
            return new AMapLocation(best, city, district);
        }
        try {
            if (Geocoder.isPresent()) {
                List<Address> addresses = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    if (address.getLocality() != null) {
                        city = address.getLocality();
                    }
                    if (address.getSubLocality() != null) {
                        district = address.getSubLocality();
                    }
                }
            }
        } catch (Exception e) {
            // No address for this fix: the position is still reported.
        }
        return new AMapLocation(best, city, district);
    }
}
