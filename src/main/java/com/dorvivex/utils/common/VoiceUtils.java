/*
 * Sets up the imported speech SDK for text-to-speech and prepares intents for speech recognition.
 * getAndInitSpeechSynthesizer creates a synthesizer bound to the caller's listener and supplies
 * credentials and on-device model paths. It then checks the text model file, initializes the
 * engine, applies a fixed list of string params and selects the music stream. bindParams only
 * fills an intent with sound resources, a language tag and a flag, and does not touch the
 * synthesizer.
 */
package com.dorvivex.utils.common;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.baidu.speechsynthesizer.SpeechSynthesizerListener;
import com.baidu.speechsynthesizer.publicutility.DataInfoUtils;
import com.dorvivex.R;

public class VoiceUtils {

    public static SpeechSynthesizer getAndInitSpeechSynthesizer(Context context, SpeechSynthesizerListener listener) {
        SpeechSynthesizer speechSynthesizer = SpeechSynthesizer.newInstance(2, context, "holder",
                listener);

        speechSynthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");
        speechSynthesizer.setAppId("YOUR_APP_ID");

        // Both model files are looked up in the lib folder under the app's data directory; the
        // same text model path goes to the engine and to DataInfoUtils.
        String ttsTextModelFilePath = context.getApplicationInfo().dataDir + "/lib/libbd_etts_text.dat.so";
        String ttsSpeechModelFilePath = context.getApplicationInfo().dataDir + "/lib/libbd_etts_speech_female.dat.so";

        speechSynthesizer.setParam("tts_text_model_file", ttsTextModelFilePath);
        speechSynthesizer.setParam("tts_speech_model_file", ttsSpeechModelFilePath);

        DataInfoUtils.verifyDataFile(ttsTextModelFilePath);

        // 读取引擎数据文件信息
        DataInfoUtils.getDataFileParam(ttsTextModelFilePath, 0);
        DataInfoUtils.getDataFileParam(ttsTextModelFilePath, 1);
        DataInfoUtils.getDataFileParam(ttsTextModelFilePath, 2);
        DataInfoUtils.getDataFileParam(ttsTextModelFilePath, 3);
        DataInfoUtils.getDataFileParam(ttsTextModelFilePath, 4);

        // The model-path params are set before initEngine and all other params after it.
        speechSynthesizer.initEngine();
        speechSynthesizer.setParam("per", "0");
        speechSynthesizer.setParam("vol", "5");
        speechSynthesizer.setParam("spd", "5");
        speechSynthesizer.setParam("pit", "5");
        speechSynthesizer.setParam("aue",
                "1");
        speechSynthesizer.setParam("rate",
                "4");
        speechSynthesizer.setParam("lan",
                "ZH");
        speechSynthesizer.setParam("num", "0");
        speechSynthesizer.setParam("en", "0");
        speechSynthesizer.setParam("puc", "0");
        speechSynthesizer.setParam("bcg", "0");
        speechSynthesizer.setParam("sty", "0");
        speechSynthesizer.setParam("ter", "0");
        // Playback follows the device's media volume rather than ringer or notification volume.
        speechSynthesizer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        return speechSynthesizer;
    }

    public static void bindParams(Intent intent) {

        // Extras are added to the caller's intent in place and nothing is returned; each sound
        // extra carries a raw resource id, not audio data.
        intent.putExtra("sound_start", R.raw.bdspeech_recognition_start);
        intent.putExtra("sound_end", R.raw.bdspeech_speech_end);
        intent.putExtra("sound_success", R.raw.bdspeech_recognition_success);
        intent.putExtra("sound_error", R.raw.bdspeech_recognition_error);
        intent.putExtra("sound_cancel", R.raw.bdspeech_recognition_cancel);

        intent.putExtra("language", "cmn-Hans-CN"); //普通话

        // 开启语义理解，语音的语义理解功能
        intent.putExtra("nlu", "enable");

    }
}
