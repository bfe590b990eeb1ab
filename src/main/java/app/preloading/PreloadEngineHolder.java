/*
 * A mutable holder whose only field keeps an untyped engine reference.
 */
package app.preloading;

/** The engine a preload schedules its work on. */
public final class PreloadEngineHolder {
    public Object engine;
}
