// Stand-in for the AMap location SDK's AMapLocException (1.x API): the error code of a fix,
// 0 when the fix is good.
package com.amap.api.location;

public class AMapLocException extends Exception {

    /** No error: the fix is good. */
    public static final int ERROR_CODE_NONE = 0;
    /** No fix could be had (the callers show this code as "location failed"). */
    public static final int ERROR_CODE_FAILURE_LOCATION = 34;

    private final int errorCode;

    public AMapLocException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
