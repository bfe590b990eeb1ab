/*
 * Mutable holder that carries the game view into a view model's state value.
 */
package app.ui;

import android.view.View;

public final class ViewWrapper {
    public View view;
}
