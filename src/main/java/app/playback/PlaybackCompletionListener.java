/*
 * When playback ends, resets the player and notifies the target of each listener in the
 * controller's list in order. It then flips the video surface's pixel format.
 */
package app.playback;

import android.graphics.PixelFormat;
import android.media.MediaPlayer;

import player.PlaybackListener;

import video.VideoPanel;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final ComponentHolder controller;
    public final VideoPanel videoPanel;

    public PlaybackCompletionListener(ComponentHolder controller, VideoPanel videoPanel) {
        this.controller = controller;
        this.videoPanel = videoPanel;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // reset returns the player to its idle state, so it must be given a data source and
        // prepared again before it can replay.
        mp.reset();
        for (int i = 0; i < controller.listeners.size(); i++) {
            controller.listeners.get(i).target.onPlaybackCompleted();
        }
        // Switching the pixel format forces the surface to be recreated.
        videoPanel.surfaceView.getHolder().setFormat(PixelFormat.OPAQUE);
        videoPanel.surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
    }
}
