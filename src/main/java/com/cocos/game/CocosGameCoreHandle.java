/*
 * Exposes a loaded core's root path, assets path and version as strings.
 */
package com.cocos.game;

/**
 * A loaded runtime core; the runtime reads its paths when it builds a game handle.
 */
public interface CocosGameCoreHandle {

  String getCoreRootPath();

  String getCoreAssetsPath();

  String getCoreVersion();
}
