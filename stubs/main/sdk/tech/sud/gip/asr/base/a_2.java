// Stand-in for the maker's SDK (tech.sud.gip.asr.base.a_2): the speech recognition engine of a game.
// The recognizer itself is a device/service; here it is whatever Recognizer is set, which takes the
// audio bytes of one utterance and gives its text.
package tech.sud.gip.asr.base;

import org.json.JSONObject;

import tech.sud.gip.asr.base.model.InitASRParamModel;
import tech.sud.gip.core.ISudFSTAPP;

import java.io.ByteArrayOutputStream;

public class a_2 {

    /** The state the recognized text is sent to the game with. */
    public static final String STATE_RESULT = "app_common_game_asr_result";

    public interface Recognizer {
        String recognize(byte[] audio);
    }

    public static volatile Recognizer recognizer;

    public final InitASRParamModel param;
    private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    private boolean open;

    public a_2(InitASRParamModel param) {
        this.param = param;
    }

    /**
     * The game's request {is_open}: opening starts a new utterance; closing recognizes the audio
     * pushed since and sends the text to the game.
     */
    public synchronized void handleGameASR(String dataJson) {
        boolean isOpen;
        try {
            isOpen = new JSONObject(dataJson).getBoolean("is_open");
        } catch (Exception e) {
            return;
        }
        if (isOpen) {
            audio.reset();
            open = true;
            return;
        }
        if (!open) {
            return;
        }
        open = false;
        byte[] bytes = audio.toByteArray();
        audio.reset();
        Recognizer current = recognizer;
        ISudFSTAPP app = param.iSudFSTAPP == null ? null : param.iSudFSTAPP.get();
        if (current == null || app == null || bytes.length == 0) {
            return;
        }
        String text = current.recognize(bytes);
        try {
            JSONObject result = new JSONObject();
            result.put("uid", param.userId);
            result.put("text", text == null ? "" : text);
            app.notifyStateChange(STATE_RESULT, result.toString(), null);
        } catch (Exception ignored) {
        }
    }

    public synchronized void pushAudio(byte[] data) {
        if (open) {
            audio.write(data, 0, data.length);
        }
    }
}
