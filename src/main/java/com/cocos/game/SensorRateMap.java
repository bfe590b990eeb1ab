/*
 * Maps AssetJNI sensorType 0 to Android sensor type 1, and 1 to 10.
 */
package com.cocos.game;

import java.util.HashMap;

public final class SensorRateMap extends HashMap {
    public SensorRateMap() {
        put(0, 1);
        put(1, 10);
    }
}
