/*
 * Builds a JSON string such as {"level":..,"isCharging":..} from the static BatteryState fields.
 */
package com.cocos.game;

import org.json.JSONException;
import org.json.JSONObject;

final class ModuleRuntimeBatteryJNI {

    public ModuleRuntimeBatteryJNI() {}

    private static String _GetBatteryInfo() {
        String info = null;
        try {
            JSONObject object = new JSONObject();
            object.put("level", BatteryState.level);
            object.put("isCharging", BatteryState.charging);
            info = object.toString();
        } catch (JSONException ex) {
            // On a JSONException the method returns null instead of a partial string.
            ex.printStackTrace();
       }
       return info;
    }

    public static native void NativeInit();
}
