/*
 * A plain holder filled field by field by its user; no field is checked or given a default.
 */
package sysalor;

/** One entry of the network-detection checker list the server sends. */
public final class CheckerConfig {
    public String name;
    public String protocol;
    public String method;
    public String url;
}
