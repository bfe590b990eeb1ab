/*
 * Holds a session callback with a title and a URL.
 */
package app.ui;

import app.cocos.bridge.CustomCommandCallback;

public final class GameInfoHolder {
    public CustomCommandCallback session;

    public String title;
    public String url;
}
