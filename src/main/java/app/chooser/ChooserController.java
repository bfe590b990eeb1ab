package app.chooser;

import app.picker.SelectionHandler;

/**
 * The chooser flow that an activity-result callback reports its Uri to.
 */
public abstract class ChooserController implements SelectionHandler {
}
