/*
 * Holds four public fields with no checks, all unset until they are filled.
 */
package app.logreport;

/** A captured console log kept for upload: its request, app, game and encrypted file. */
public final class ClogResult {
    public String requestId;
    public long mgId;
    public String appId;
    public String filePath;
}
