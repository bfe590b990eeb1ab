/*
 * Turns a raw game-list reply into one listener call, checking the code before parsing.
 */
package app.core;

import org.json.JSONObject;

import tech.sud.gip.core.ISUDListenerGetMGList;

/**
 * The game-list reply (CoreNotifyTask 0) on the main thread: the reply's data goes to the listener
 * the task carries in extra, or the failure code and message.
 */
public final class ResponseTask implements Runnable {
    public final CoreNotifyTask task;
    public final int retCode;
    public final String response;
    public final String retMsg;

    public ResponseTask(CoreNotifyTask task, int retCode, String response, String retMsg) {
        this.task = task;
        this.retCode = retCode;
        this.response = response;
        this.retMsg = retMsg;
    }

    @Override
    public void run() {
        // extra must hold an ISUDListenerGetMGList, or the cast throws.
        ISUDListenerGetMGList listener = (ISUDListenerGetMGList) task.extra;
        // A non-zero code skips parsing and passes the server's message on.
        if (retCode != 0) {
            listener.onFailure(retCode, retMsg);
            return;
        }
        JSONObject data;
        try {
            // Unparseable JSON or a missing data object fails with -1 and the exception text.
            data = new JSONObject(response).getJSONObject("data");
        } catch (Exception e) {
            listener.onFailure(-1, e.toString());
            return;
        }
        // Only the data object is re-serialized for the listener; for example,
        // {"ret_code":0,"data":{"a":1}} gives {"a":1}.
        listener.onSuccess(data.toString());
    }
}
