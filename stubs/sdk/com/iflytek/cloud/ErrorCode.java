// Stand-in for the iFlytek speech SDK's ErrorCode: the success code, plus the one error this
// stand-in reports (no speech service here).
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** Reported by every recogniser and dialog of this stand-in. */
    public static final int ERROR_NO_SPEECH_SERVICE = 20999;
}
