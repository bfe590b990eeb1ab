/*
 * Maps layout tag strings to layout resource ids for the three layouts listed, filled once when
 * the class is initialised.
 */
package app.ui;

import global.sud.hellopink.R;

import java.util.HashMap;

public abstract class LayoutIds {
    public static final HashMap layoutIds = new HashMap<>(3);

    static {
        layoutIds.put("layout/game_loading_layout_0", R.layout.game_loading_layout);
        layoutIds.put("layout/game_loading_test_layout_0", R.layout.game_loading_test_layout);
        layoutIds.put("layout/open_setting_dialog_layout_0", R.layout.open_setting_dialog_layout);
    }
}
