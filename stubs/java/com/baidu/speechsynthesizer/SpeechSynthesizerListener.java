// Stand-in for the Baidu TTS SDK's com.baidu.speechsynthesizer.SpeechSynthesizerListener (no
// registry serves it). The app passes only null, so it declares no callbacks.
package com.baidu.speechsynthesizer;

public interface SpeechSynthesizerListener {
}
