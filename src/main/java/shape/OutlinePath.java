package shape;

import android.graphics.Path;

/**
 * The outline a sheet's edge is drawn along.
 */
public class OutlinePath extends Path {
}
