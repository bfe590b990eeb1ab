/*
 * On success the core handle is passed on; createGameHandle later needs it.
 */
package gameruntime;

/**
 * Told how loading the game runtime's core ended.
 */
public interface CoreLoadCallback {
    void onCoreLoaded(core.CoreHandle coreHandle);

    void onFailure(Throwable error);
}
