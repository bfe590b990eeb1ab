package fragments;

/**
 * Marks a helper that a fragment may hold.
 */
public interface FragmentListener {
}
