/*
 * Looks up theme attributes on a Context. resolveThemeAttr returns null when the theme lacks the
 * attribute. getThemeBoolean turns a missing or non-boolean value into the caller's default.
 * requireThemeAttr turns a missing value into an IllegalArgumentException that names the caller
 * and the attribute.
 */
package app.typography;

import android.content.Context;
import android.util.TypedValue;

public abstract class ThemeAttrs {
  public static TypedValue resolveThemeAttr(int i, Context context) {
    TypedValue typedValue = new TypedValue();
    // Passing true follows references, so an attribute that points to another resource is returned
    // as its final value.
    if (context.getTheme().resolveAttribute(i, typedValue, true)) {
      return typedValue;
    }
    return null;
  }

  public static boolean getThemeBoolean(Context context, int i, boolean defaultValue) {
    TypedValue typedValue = resolveThemeAttr(i, context);
    // Type 18 is TypedValue.TYPE_INT_BOOLEAN; any other type, such as an integer, gives the
    // default.
    if (typedValue == null || typedValue.type != 18) {
      return defaultValue;
    }
    return typedValue.data != 0;
  }

  public static TypedValue requireThemeAttr(Context context, String str, int i) {
    TypedValue typedValue = resolveThemeAttr(i, context);
    if (typedValue != null) {
      return typedValue;
    }
    // The message names the caller given in str and the attribute's resource name.
    throw new IllegalArgumentException(
        String.format(
            "%1$s requires a value for the %2$s attribute to be set in your app theme."
                + " You can either set the attribute in your theme or update your theme to inherit"
                + " from Theme.MaterialComponents (or a descendant).",
            str, context.getResources().getResourceName(i)));
  }
}
