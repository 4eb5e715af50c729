// Stand-in for Baidu TTS com.baidu.tts.client.SpeechSynthesizer (not served by Maven Central). The app
// only reads its PARAM_URL key name (the tag of a link in a system message's params).
package com.baidu.tts.client;

public class SpeechSynthesizer {
    public static final String PARAM_URL = "url";

    private SpeechSynthesizer() {
    }
}
