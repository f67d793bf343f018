// Stand-in for the Baidu TTS SDK's com.baidu.speechsynthesizer.SpeechSynthesizer (no registry
// serves it). There is no speech engine: speak logs the text and keeps it in SPOKEN, so a test
// can read what would have been spoken.
package com.baidu.speechsynthesizer;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SpeechSynthesizer {

    private static final String TAG = "SpeechSynthesizer";

    /** Every text given to speak, oldest first, across all instances. */
    public static final List<String> SPOKEN = new CopyOnWriteArrayList<>();

    public static SpeechSynthesizer newInstance(int mode, Context context, String holder,
            SpeechSynthesizerListener listener) {
        return new SpeechSynthesizer();
    }

    // Engine settings: there is no engine to configure.
    public void setApiKey(String apiKey, String secretKey) {
    }

    public void setAppId(String appId) {
    }

    public int setParam(String key, String value) {
        return 0;
    }

    public int initEngine() {
        return 0;
    }

    public void setAudioStreamType(int streamType) {
    }

    /** Logs and records the text; 0 means synthesis started. */
    public int speak(String text) {
        Log.i(TAG, "speak: " + text);
        SPOKEN.add(text);
        return 0;
    }
}
