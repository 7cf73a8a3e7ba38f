// Stand-in for the iFlytek speech SDK's SpeechError: an error code and its description.
package com.iflytek.cloud;

public class SpeechError extends Exception {

    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    static SpeechError noService() {
        return new SpeechError(ErrorCode.ERROR_NO_SPEECH_SERVICE, "no speech service");
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
