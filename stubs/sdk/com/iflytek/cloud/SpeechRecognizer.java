// Stand-in for the iFlytek speech SDK's SpeechRecognizer (cloud dictation): there is no
// recogniser here. It keeps the parameters it is given, tells the InitListener the setup failed,
// and answers startListening with "no speech service" through the listener's onError.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    private final Map<String, String> parameters = new HashMap<String, String>();

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            listener.onInit(ErrorCode.ERROR_NO_SPEECH_SERVICE);
        }
        return recognizer;
    }

    /** Setting PARAMS to null clears every parameter; any other null value removes that key. */
    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            parameters.clear();
        } else if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public int startListening(RecognizerListener listener) {
        if (listener != null) {
            listener.onError(SpeechError.noService());
        }
        return ErrorCode.ERROR_NO_SPEECH_SERVICE;
    }

    public void cancel() {
    }

    public boolean destroy() {
        parameters.clear();
        return true;
    }
}
