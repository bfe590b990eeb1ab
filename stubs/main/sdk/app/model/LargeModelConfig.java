// Stands in for the maker's SDK (the large-model config of a game's info, named app.model.LargeModelConfig in
// this tree), which cannot be had: the fields the code reads.
package app.model;

/** A game's large-model settings from the SDK's server. */
public class LargeModelConfig {
    /** Whether the game's large-model websocket is opened. */
    public boolean enabled;
    public String modelId;
    public String modelConfig;

    @Override
    public String toString() {
        return "LargeModelConfig{enabled=" + enabled + ", modelId='" + modelId + "', modelConfig='" + modelConfig + "'}";
    }
}
