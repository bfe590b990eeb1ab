// Stands in for the maker's SDK (the large-model session of a game), which cannot be had: the fields
// ComponentHolder's loading role writes.
package app.ai;

/** The model a game's large-model session talks to. */
public final class LargeModelSession {
    public String modelId;
    public String modelConfig;
}
