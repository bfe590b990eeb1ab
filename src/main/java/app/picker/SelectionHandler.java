/*
 * parse takes the entry's uri as a string, and handle gets a retry flag along with its state and
 * returns an int result.
 */
package app.picker;

import app.entry.ZipEntryState;

/**
 * A chooser flow: the chosen entry is parsed into a state, handled, then the flow finishes or is
 * cancelled.
 */
public interface SelectionHandler {
    ZipEntryState parse(String uri);

    int handle(ZipEntryState state, boolean retry);

    void finish();

    void cancel();
}
