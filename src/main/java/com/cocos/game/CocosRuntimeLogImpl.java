/*
 * Passes the handler and listener unchanged to CocosRuntimeLogJNI.
 */
package com.cocos.game;

import android.os.Handler;

public class CocosRuntimeLogImpl {

    public static void SetLogListener(Handler handler, CocosGameRuntimeV2.RuntimeLogListener listener) {
        CocosRuntimeLogJNI.SetLogListener(handler, listener);
    }
}
