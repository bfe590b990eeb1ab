/*
 * Builds the SDK's failure replies as static helpers on a class that is never instantiated. Every
 * failure gets ret_code -1, and the JSON body carries that code together with the message.
 */
package sdk;

import org.json.JSONObject;

/**
 * Small helpers of the SDK's replies.
 */
public final class ZipUtils {

    private ZipUtils() {
    }

    /**
     * The ret_code of a request that got no usable reply: -1 for any failure to reach or read the
     * server.
     */
    public static int errorCode(Throwable throwable) {
        return -1;
    }

    /**
     * The failure reply {ret_code: -1, ret_msg: message}.
     */
    public static String errorJson(String message) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("ret_code", -1);
            obj.put("ret_msg", message);
            return obj.toString();
        } catch (Exception e) {
            // This fixed text is returned when building the object throws, so the caller still
            // gets a reply with ret_code -1.
            return "{\"ret_code\":-1, \"ret_msg\":\"json serialize fail\"}";
        }
    }
}
