package com.cocos.game;

import android.os.Bundle;

/**
 * The configuration of an installed game package (its game.config.json).
 */
public interface CocosGameConfigV2 {

  /**
   * The plugins the game uses, one Bundle each with "provider" and "version".
   */
  Bundle[] plugins();

  /**
   * The permission texts the game declares: scope name to its description.
   */
  Bundle permissions();
}
