/*
 * Wraps one engine GameLoadSubpackageHandle in a public final field set once by the constructor.
 */
package game.bridge;

import com.cocos.game.CocosGameHandleV2;

public final class SubpackageLoadHolder {
    public final CocosGameHandleV2.GameLoadSubpackageHandle loadHandle;

    public SubpackageLoadHolder(CocosGameHandleV2.GameLoadSubpackageHandle loadHandle) {
        this.loadHandle = loadHandle;
    }
}
