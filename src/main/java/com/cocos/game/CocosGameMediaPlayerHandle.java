/*
 * Declares a media player handle: its instance ID, a destroyed-notification listener and an output
 * Surface.
 */
package com.cocos.game;

import android.view.Surface;

public interface CocosGameMediaPlayerHandle {
  interface MediaPlayerDestroyedListener {
    void onMediaPlayerDestroyed();
  }

  long getInstanceID();

  boolean setMediaPlayerDestroyedListener(MediaPlayerDestroyedListener listener);

  boolean setMediaSurface(Surface surface);
}
