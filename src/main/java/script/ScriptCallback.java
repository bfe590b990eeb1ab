package script;

/**
 * Hears the result of a script or setup step that was handed over with it.
 */
public interface ScriptCallback {
}
