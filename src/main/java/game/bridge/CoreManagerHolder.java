/*
 * Wraps the engine core manager so that RuntimeProxy.getManager can return it under an app type.
 */
package game.bridge;

import com.cocos.game.CocosGameCoreManager;

public class CoreManagerHolder {
    public final CocosGameCoreManager coreManager;

    public CoreManagerHolder(CocosGameCoreManager coreManager) {
        this.coreManager = coreManager;
    }
}
