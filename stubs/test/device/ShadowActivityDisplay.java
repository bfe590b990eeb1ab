// Stand-in for the device's window system: on a device an activity's context belongs to the screen the activity is shown on, so Context.getDisplay() answers it (GameActivity reads the screen height that way); Robolectric's activity contexts belong to no display and throw. This answers the default display, as the device's single screen.
package device;

import android.view.Display;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDisplay;

@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowActivityDisplay extends ShadowContextImpl {
    /**
     * Every ContextImpl gets the default display here, the application's context too; on Android
     * 11 and later a device throws UnsupportedOperationException for a context tied to no display.
     */
    @Implementation
    protected Display getDisplay() {
        return ShadowDisplay.getDefaultDisplay();
    }
}
