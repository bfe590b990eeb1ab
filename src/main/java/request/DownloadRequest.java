/*
 * Plain mutable request record with no validation; any field left unset stays null or zero.
 */
package request;

/**
 * One request of the SDK's package manager: the game, the engine, what is loaded, where from
 * (url, with the md5 the file must have when one is given) and where to (dir); tag carries the
 * package record or the file name.
 */
public final class DownloadRequest {
    public long mgId;
    public int engineType;
    public String gameId;
    public PackageLoadType loadType;
    public String url;
    public String version;
    public String md5;
    public String dir;
    /**
     * The field is untyped, so readers must cast it to whatever the producer stored.
     */
    public Object tag;
}
