// Stand-in for the iFlytek speech SDK's ErrorCode: the success code, plus the one error code of
// this stand-in's own (no speech service).
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** Reported by SpeechRecognizer, and to RecognizerDialog's InitListener where the device has no recognizer. */
    public static final int ERROR_NO_SPEECH_SERVICE = 20999;
}
