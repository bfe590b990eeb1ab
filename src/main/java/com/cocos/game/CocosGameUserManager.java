/*
 * Declares per-user game records: listing them all, reading, writing and deleting one by user ID
 * and game ID, looking up its data paths, and removing a user's game through a listener with a
 * cancel call. The KEY_USER_* strings name Bundle keys for those records, and the scope.* strings
 * name permission scopes.
 */
package com.cocos.game;

import android.os.Bundle;

public interface CocosGameUserManager {

  /**
   * 游戏 ID
   */
  String KEY_USER_GAME_ID = "rt_user_game_id";
  /**
   * 用户 ID
   */
  String KEY_USER_ID = "rt_user_id";
  /**
   * 用户游戏上次游玩时间
   */
  String KEY_USER_GAME_LAST_PLAY_TIME = "rt_user_game_last_play_time";
  /**
   * 用户游戏是否已删除
   */
  String KEY_USER_GAME_REMOVED = "rt_user_game_removed";
  /**
   * 用户游戏是否已游玩
   */
  String KEY_USER_GAME_PLAYED = "rt_user_game_played";
  /**
   * 用户保留字段
   */
  String KEY_USER_GAME_RESERVE = "rt_user_game_reserve";
  /**
   * 用户额外数据
   */
  String KEY_USER_GAME_EXTRA_INFO = "rt_user_game_extra_info";
  /**
   * 用户游戏临时目录路径
   */
  String KEY_USER_GAME_TEMP_PATH = "rt_user_game_temp_path";
  /**
   * 用户游戏数据目录路径
   */
  String KEY_USER_GAME_DATA_PATH = "rt_user_game_data_path";
  /**
   * 用户游戏 LocalStorage 目录路径
   */
  String KEY_USER_GAME_LOCAL_STORAGE_PATH = "rt_user_game_local_storage_path";

  /**
   * Deprecated scope string, still declared beside the four current ones.
   */
  @Deprecated
  String KEY_PERMISSION_USER_INFO = "scope.userInfo";
  String KEY_PERMISSION_RECORD = "scope.record";
  String KEY_PERMISSION_CAMERA = "scope.camera";
  String KEY_PERMISSION_LOCATION = "scope.userLocation";
  String KEY_PERMISSION_SAVE_TO_ALBUM = "scope.writePhotosAlbum";

  /**
   * Granted and denied are 1 and 2, the same numbers as CocosGameHandleV2's PERMISSION_AUTH_STATUS
   * constants.
   */
  int KEY_USER_GAME_AUTH_GRANTED = 1;
  int KEY_USER_GAME_AUTH_DENIED = 2;

  Bundle[] listGameInfo();

  Bundle getGameInfo(String userID, String gameID);

  /**
   * Returns a boolean, so a write's outcome is known at once, with no listener.
   */
  boolean setGameInfo(String userID, String gameID, Bundle info);

  /**
   * 删除游戏信息
   *
   * @param userID 用户 ID
   * @param gameID 游戏 ID
   * @return 为 true 则删除成功
   */
  boolean removeGameInfo(String userID, String gameID);

  Bundle getGameDataPaths(String userID, String gameID);

  /**
   * Unlike removeGameInfo, which returns a boolean, removeGame reports through
   * UserRemoveGameListener and can be stopped with cancelRemoveGameRequest.
   */
  void removeGame(String userID, String gameID, UserRemoveGameListener listener);

  void cancelRemoveGameRequest();

  interface UserRemoveGameListener {
    void onSuccess();

    void onFailure(Throwable throwable);
  }
}
