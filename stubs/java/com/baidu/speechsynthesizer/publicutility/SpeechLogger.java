// Stand-in for the Baidu TTS SDK's com.baidu.speechsynthesizer.publicutility.SpeechLogger (no
// registry serves it): writes to android.util.Log at or above the level set (android.util.Log
// priorities; VERBOSE by default).
package com.baidu.speechsynthesizer.publicutility;

import android.util.Log;

public class SpeechLogger {

    private static final String TAG = "SpeechLogger";

    private static int sLogLevel = Log.VERBOSE;

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void logD(String msg) {
        if (sLogLevel <= Log.DEBUG) Log.d(TAG, msg);
    }

    public static void logV(String msg) {
        if (sLogLevel <= Log.VERBOSE) Log.v(TAG, msg);
    }
}
