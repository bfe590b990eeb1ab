/*
 * Native bridge for media player handles: it holds the native pointer, declares the native calls,
 * and re-posts native destroy notifications to the main thread.
 */
package com.cocos.game;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

abstract class CocosMediaPlayerHandleJNI {

  static {
    // Runs once at class initialization, before any instance exists, and passes the class loader
    // to native code.
    NativeInit(CocosMediaPlayerHandleJNI.class.getClassLoader());
  }

  /**
   * Set from nativeConstruct in CocosMediaPlayerHandleImpl's constructor and passed back to the
   * native calls.
   */
  public long nativeHandle;

  public CocosMediaPlayerHandleJNI() {}

  public abstract void onMediaPlayerDestroyed(GameSystemJNI systemJNI, long instanceID);

  // Called from native code; dispatches the destroy notification to the main thread
  private static void _onMediaPlayerDestroyedNative(GameSystemJNI systemJNI, long instanceID) {
    (new Handler(Looper.getMainLooper())).post(new MediaPlayerDestroyTask(systemJNI, instanceID));
  }

  public native long nativeConstruct(long gameHandle, long instanceId);

  public native void nativeDestruct(long nativeHandle);

  public native boolean nativeSetMediaPlayerDestroyedListener(long nativeHandle, boolean set);

  public native boolean nativeSetMediaSurface(long gameHandle, long nativeHandle, Surface surface);

  private static native void NativeInit(ClassLoader loader);
}
