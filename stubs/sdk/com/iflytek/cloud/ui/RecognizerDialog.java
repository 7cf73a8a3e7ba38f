// Stand-in for the iFlytek speech SDK's RecognizerDialog (dictation dialog): it hands on to
// Android's own recognizer (android.speech.SpeechRecognizer). show() starts a free-form Chinese
// dictation; the recognizer's best text reaches the listener as the last RecognizerResult, in the
// dictation JSON that the app parses ({"sn":1,"ls":true,"ws":[{"cw":[{"w":TEXT}]}]}), and its
// errors reach onError as a SpeechError with the recognizer's error code. The InitListener is told
// whether the device has a recognizer.
package com.iflytek.cloud.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class RecognizerDialog {

    private final Context context;
    private RecognizerDialogListener listener;
    private SpeechRecognizer recognizer;

    public RecognizerDialog(Context context, InitListener initListener) {
        this.context = context;
        if (initListener != null) {
            initListener.onInit(SpeechRecognizer.isRecognitionAvailable(context)
                    ? ErrorCode.SUCCESS : ErrorCode.ERROR_NO_SPEECH_SERVICE);
        }
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (recognizer != null) {
            recognizer.destroy();
        }
        recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        recognizer.setRecognitionListener(new Dictation());
        recognizer.startListening(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN"));
    }

    /** The platform recognizer's callbacks, handed on to the dialog's listener. */
    private class Dictation implements RecognitionListener {

        @Override
        public void onResults(Bundle results) {
            ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            String text = texts == null || texts.isEmpty() ? "" : texts.get(0);
            String json;
            try {
                JSONArray words = new JSONArray().put(new JSONObject().put("w", text));
                json = new JSONObject().put("sn", 1).put("ls", true)
                        .put("ws", new JSONArray().put(new JSONObject().put("cw", words))).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            if (listener != null) {
                listener.onResult(new RecognizerResult(json), true);
            }
        }

        @Override
        public void onError(int error) {
            if (listener != null) {
                listener.onError(new SpeechError(error, "speech recognizer error " + error));
            }
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }
}
