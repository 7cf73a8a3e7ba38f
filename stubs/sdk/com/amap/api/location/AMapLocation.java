// Stand-in for the AMap location SDK's AMapLocation: an android.location.Location plus the
// city, district and error (getAMapException().getErrorCode(), 0 for a good fix).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private final String city;
    private final String district;
    private final AMapLocException exception;

    /** A good fix. */
    public AMapLocation(Location fix, String city, String district) {
        super(fix);
        this.city = city;
        this.district = district;
        this.exception = new AMapLocException(AMapLocException.ERROR_CODE_NONE, "success");
    }

    /** A failed fix: no position, and the given non-zero error code. */
    public AMapLocation(String provider, int errorCode, String message) {
        super(provider);
        this.city = "";
        this.district = "";
        this.exception = new AMapLocException(errorCode, message);
    }

    public AMapLocException getAMapException() {
        return exception;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
