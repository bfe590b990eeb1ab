/*
 * RelativeLayout with only the Context constructor, so it can be created in code but not inflated
 * from XML.
 */
package app.ui;

import android.content.Context;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

public final class OverlayLayout extends RelativeLayout {

    public OverlayLayout(@NonNull Context context) {
        super(context);
    }
}
