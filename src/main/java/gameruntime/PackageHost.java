package gameruntime;

/**
 * A manager of the game runtime as getManager returns it for "rt_manager_game_package".
 */
public interface PackageHost {
}
