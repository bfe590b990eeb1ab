// Stands in for the maker's SDK (the error of a load report), which cannot be had: the fields ComponentHolder's
// loading role writes.
package app.error;

/** Code and message of a failed game load. */
public final class LoadError {
    public int code;
    public String message;
}
