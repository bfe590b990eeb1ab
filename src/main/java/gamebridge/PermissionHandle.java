package gamebridge;

/**
 * A game's pending permission query, kept until the user answers it.
 */
public interface PermissionHandle {
}
