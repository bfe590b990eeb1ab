/*
 * Holds the Cocos game config the package manager returned, fixed at construction.
 */
package app.config;

import com.cocos.game.CocosGameConfigV2;

/**
 * Wraps a game's config as the package manager returns it.
 */
public final class GameConfigWrapper {
    public final CocosGameConfigV2 config;

    public GameConfigWrapper(CocosGameConfigV2 config) {
        this.config = config;
    }
}
