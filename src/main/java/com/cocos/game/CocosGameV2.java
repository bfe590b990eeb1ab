/*
 * A static factory that builds the runtime and hands it to a listener instead of returning it.
 */
package com.cocos.game;

import app.runtime.GameRuntimeImpl;

import android.content.Context;
import android.os.Bundle;

public class CocosGameV2 {

  /**
   * 创建游戏运行时对象
   *
   * @param context  应用上下文对象
   * @param variant  用于创建游戏运行时的参数
   * @param listener 游戏运行时创建监听器
   */
  public static void createRuntime(Context context, Bundle variant,
                                   CocosGameRuntimeV2.RuntimeCreateListener listener) {
    // An Exception thrown by the constructor or by onSuccess itself is caught and passed to
    // onFailure; Errors are not caught.
    try {
      listener.onSuccess(new GameRuntimeImpl(context, variant));
    } catch (Exception e) {
      listener.onFailure(e);
    }
  }
}
