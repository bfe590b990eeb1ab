// Stands in for the maker's SDK (the engine slot of its preloader), which cannot be had: the field ComponentHolder's
// preload role reads.
package app.preloading;

/** The engine a preload schedules its work on. */
public final class PreloadEngineHolder {
    public Object engine;
}
