/*
 * The pending action is null until one is stored here.
 */
package app.holder;

import app.chooser.PendingAction;

/**
 * Holds the action to run once loading can go on.
 */
public final class LoaderHolder {
    public PendingAction pendingAction;
}
