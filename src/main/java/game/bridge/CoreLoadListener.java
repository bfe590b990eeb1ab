/*
 * Adapts the runtime's core-load result to the app's CoreLoadCallback, wrapping a successful
 * engine core handle in core.CoreHandle.
 */
package game.bridge;

import com.cocos.game.CocosGameCoreHandle;
import com.cocos.game.CocosGameRuntimeV2;

public class CoreLoadListener implements CocosGameRuntimeV2.CoreLoadListener {
    public final gameruntime.CoreLoadCallback loadCallback;

    public CoreLoadListener(gameruntime.CoreLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onFailure(Throwable error) {
        loadCallback.onFailure(error);
    }

    @Override
    public void onSuccess(CocosGameCoreHandle coreHandle) {
        // RuntimeProxy.createGameHandle later casts this wrapper's handle back to the engine type.
        loadCallback.onCoreLoaded(new core.CoreHandle(coreHandle));
    }

}
