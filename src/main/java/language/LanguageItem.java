/*
 * A plain mutable row; id starts at 0, outside the 1..11 range, and selected starts false until
 * they are set.
 */
package language;

/**
 * One row of the language list: its text, its language id (1..11) and whether it is the chosen one.
 */
public final class LanguageItem {
    public String text;
    public int id;
    public boolean selected;
}
