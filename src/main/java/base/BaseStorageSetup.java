package base;

import android.os.Bundle;

/**
 * Storage options of the game runtime, as the Bundle that CocosGameV2.createRuntime takes.
 */
public class BaseStorageSetup extends Bundle {
}
