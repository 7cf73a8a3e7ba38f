// Stand-in for the iFlytek speech SDK's RecognizerDialog (dictation dialog): there is no
// recogniser here, so no dialog opens. The InitListener is told the setup failed, and show()
// reports "no speech service" through the listener's onError.
package com.iflytek.cloud.ui;

import android.content.Context;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;

public class RecognizerDialog {

    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, InitListener initListener) {
        if (initListener != null) {
            initListener.onInit(ErrorCode.ERROR_NO_SPEECH_SERVICE);
        }
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (listener != null) {
            listener.onError(new SpeechError(ErrorCode.ERROR_NO_SPEECH_SERVICE, "no speech service"));
        }
    }
}
