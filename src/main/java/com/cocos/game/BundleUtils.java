/*
 * Stores a string under the prefix joined to the index; prefix "type" and index 2 give the key
 * "type2".
 */
package com.cocos.game;

import android.os.Bundle;

public abstract class BundleUtils {

    public static void putIndexedString(String prefix, int index, Bundle bundle, String value) {
        bundle.putString(prefix + index, value);
    }
}
