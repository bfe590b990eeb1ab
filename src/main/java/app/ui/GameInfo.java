/*
 * Serializable game description, passed to the game screen as an Intent or Bundle extra.
 */
package app.ui;

import java.io.Serializable;

public final class GameInfo implements Serializable {
    public String title;
    public String version;
    public String category;
    public String packageName;
}
