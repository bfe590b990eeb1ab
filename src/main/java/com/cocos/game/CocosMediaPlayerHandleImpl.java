/*
 * Java side of one media player: it stores the game handle and instance ID, creates a native
 * counterpart when built, and forwards listener and surface calls to it. When native code reports
 * destruction, it drops the instance ID from the system's mediaPlayerHandles, notifies the
 * listener, then frees the native object.
 */
package com.cocos.game;

import android.view.Surface;

final class CocosMediaPlayerHandleImpl extends CocosMediaPlayerHandleJNI
    implements CocosGameMediaPlayerHandle {

  public final long instanceId;
  public final long gameHandle;
  public MediaPlayerDestroyedListener destroyedListener = null;

  public CocosMediaPlayerHandleImpl(long gameHandle, long instanceId) {
    this.instanceId = instanceId;
    this.gameHandle = gameHandle;
    nativeHandle = nativeConstruct(gameHandle, instanceId);
  }

  @Override
  public long getInstanceID() {
    return instanceId;
  }

  @Override
  public void onMediaPlayerDestroyed(GameSystemJNI systemJNI, long instanceID) {
    systemJNI.mediaPlayerHandles.remove(instanceID);
    // The field is read once into a local, so a change after the null check cannot lead to calling
    // a null listener.
    MediaPlayerDestroyedListener listener = destroyedListener;
    if (listener != null) {
      listener.onMediaPlayerDestroyed();
    }
    // This runs after the listener, so the native object still exists while the listener runs.
    nativeDestruct(nativeHandle);
  }

  @Override
  public boolean setMediaPlayerDestroyedListener(MediaPlayerDestroyedListener listener) {
    destroyedListener = listener;
    // Native code learns only whether a listener is set; passing null clears the field and sends
    // false.
    if (listener != null) {
      return nativeSetMediaPlayerDestroyedListener(nativeHandle, true);
    }
    return nativeSetMediaPlayerDestroyedListener(nativeHandle, false);
  }

  @Override
  public boolean setMediaSurface(Surface surface) {
    return nativeSetMediaSurface(gameHandle, nativeHandle, surface);
  }
}
