/*
 * A mutable switch, on by default, kept separately for each instance.
 */
package policy;

/** Whether the package manager compares an embedded package's version with the requested one. */
public final class VersionPolicy {
    public boolean checkVersion = true;
}
