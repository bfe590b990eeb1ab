/*
 * Wraps one recognition engine built from the init parameters and offers the supported language
 * lists as JSON.
 */
package asr;

import org.json.JSONArray;

import tech.sud.gip.asr.base.a_2;
import tech.sud.gip.asr.base.model.InitASRParamModel;

/**
 * A game's speech recognition session and the languages it recognizes.
 */
public class AsrSession {

    private static final String[] TEXT_LANGUAGES = {"zh-CN", "en-US"};
    private static final String[] NUMBER_LANGUAGES = {"zh-CN", "en-US"};

    public final a_2 engine;

    public AsrSession(InitASRParamModel param) {
        this.engine = new a_2(param);
    }

    public static JSONArray textLanguages() {
        // Builds a new JSONArray on each call, so callers can change it without touching the
        // constant arrays.
        return new JSONArray(java.util.Arrays.asList(TEXT_LANGUAGES));
    }

    public static JSONArray numberLanguages() {
        return new JSONArray(java.util.Arrays.asList(NUMBER_LANGUAGES));
    }
}
