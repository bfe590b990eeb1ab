/*
 * A mutable record with public fields and no checks. totalSize is an int while downloadSize is a
 * long, so only downloadSize can hold sizes above about 2 GB.
 */
package game;

/**
 * A downloaded game package as the SDK's package cache records it (stored as JSON under the game's
 * id).
 */
public class GamePackage {
    public long mgId;
    public String mgIdText;
    public String version;
    public String url;
    public String fileNameMd5;
    public int totalSize;
    public long lastUseTimestamp;
    public int engine;
    /** The downloaded size, set when the download's md5 matched (ComponentHolder.onMd5Checked). */
    public long downloadSize;
}
