/*
 * Collects string options into one Bundle; a repeated key keeps its last value.
 */
package base;

import android.os.Bundle;

/**
 * Storage options of the game runtime; options is the Bundle that CocosGameV2.createRuntime takes.
 */
public class BaseStorageSetup {
    public final Bundle options = new Bundle();

    public final void putString(String key, String value) {
        options.putString(key, value);
    }
}
