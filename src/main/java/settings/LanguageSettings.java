/*
 * A plain holder: kind and flag are fixed at construction, while the language id, the list rows
 * and the result code and message are left mutable for callers to fill in later.
 */
package settings;

import java.util.List;

/**
 * The language screen's state (kind 1): the chosen language id (0 until it is read from the saved
 * setting) and the rows of the list.
 */
public final class LanguageSettings {
    public final int kind;
    public final boolean flag;
    public int language;
    public List items;
    /** As a result model (kind 3): the outcome code (0 = success) and its message. */
    public int code;
    public Object message;

    public LanguageSettings(int kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
    }
}
