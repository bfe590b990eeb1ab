/*
 * All fields start unset: appId and requestId are null, mgId is 0 and fullLogcat is false until
 * the requester fills them.
 */
package app.logreport;

/**
 * A request to capture the game's console log (logcat) and upload it: the app and game it is for,
 * the id the stored file and its upload go by, and whether the whole logcat is taken or only this
 * process's lines.
 */
public final class ClogRequest {
    public String appId;
    public long mgId;
    public String requestId;
    public boolean fullLogcat;
}
