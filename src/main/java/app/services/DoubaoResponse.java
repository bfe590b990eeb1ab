/*
 * Plain data holder: code starts at 0 and message at null until they are set.
 */
package app.services;

/** The Doubao speech server's reply status. */
public final class DoubaoResponse {
    public int code;
    public String message;
}
