package com.cocos.game;

import android.content.Context;
import android.os.Bundle;

/**
 * Adds nothing to CocosGameHandleBase; all behaviour comes from the base class.
 */
class CocosGameHandleImpl extends CocosGameHandleBase {
  /**
   * 创建游戏句柄
   *
   * @param context 上下文对象
   * @param variant 游戏句柄参数
   */
  public CocosGameHandleImpl(Context context, Bundle variant) {
    super(context, variant);
  }
}
