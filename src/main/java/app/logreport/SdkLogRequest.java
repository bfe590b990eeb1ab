/*
 * uploadType defaults to 0 and fullLogcat to false, so an unfilled request is a plain log report.
 */
package app.logreport;

/**
 * A request to upload the SDK's logs (logcat plus the SDK log files) once: uploadType 0 is a plain
 * log report, 1 an ANR report; each type remembers the last requestId it uploaded.
 */
public final class SdkLogRequest {
    public String appId;
    public long mgId;
    public String requestId;
    public int uploadType;
    public boolean fullLogcat;
}
