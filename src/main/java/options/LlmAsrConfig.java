/*
 * Plain holder for one switch, which is false until set.
 */
package options;

/**
 * The game's large model speech request: whether the results are to reach it.
 */
public class LlmAsrConfig {

    public boolean open;
}
