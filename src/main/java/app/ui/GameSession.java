/*
 * Untyped holder with five object slots and one Serializable; readers cast each slot themselves.
 */
package app.ui;

import java.io.Serializable;

public final class GameSession {
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;
    public Object fifth;
    public Serializable serializable;
}
