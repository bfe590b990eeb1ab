/*
 * A plain record with public fields and no checks; a new record has gameId 0 and a null md5.
 */
package embedcache;

/** The stored record of an extracted embedded package: the game and the md5 of the copied file. */
public final class EmbedInfo {
    public long gameId;
    public String md5;
}
