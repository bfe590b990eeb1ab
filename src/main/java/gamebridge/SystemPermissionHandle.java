package gamebridge;

/**
 * A game's pending system permission query, kept until the system answers it.
 */
public interface SystemPermissionHandle {
}
