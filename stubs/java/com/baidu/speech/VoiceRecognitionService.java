// Stand-in for the Baidu speech recognition SDK's com.baidu.speech.VoiceRecognitionService (no
// registry serves it). There is no recognizer: it never reports results; a test hands results to
// the app's RecognitionListener as the host would.
package com.baidu.speech;

import android.content.Intent;
import android.speech.RecognitionService;

public class VoiceRecognitionService extends RecognitionService {

    @Override
    protected void onStartListening(Intent recognizerIntent, Callback listener) {
    }

    @Override
    protected void onCancel(Callback listener) {
    }

    @Override
    protected void onStopListening(Callback listener) {
    }
}
