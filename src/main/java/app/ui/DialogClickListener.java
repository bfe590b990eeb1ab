package app.ui;

import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import bridge.ApiCallback;
import global.sud.hellopink.R;
import media.MediaItem;
import popup.ToastWindow;
import preview.AudioPreviewHolder;
import tasks.PackageListFailTask;
import util.ClickUtils;

/**
 * One listener class for several click actions; mode chooses how owner, target and payload are
 * cast.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final int mode;
    public final Object owner;
    public final Object target;
    public final Object payload;

    public DialogClickListener(Object owner, Object target, int mode, Object payload) {
        this.mode = mode;
        this.owner = owner;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            // Modes 0 and 1 close the popup and report false or true to the API callback before
            // finishing it.
            case 0: {
                WindowManager manager = (WindowManager) ((ToastWindow) owner).windowManager;
                PopupView target = (PopupView) this.target;
                manager.removeView(target);
                ApiCallback payload = (ApiCallback) this.payload;
                payload.result.pushResult(false);
                payload.finish();
                break;
            }
            case 1: {
                WindowManager manager = (WindowManager) ((ToastWindow) owner).windowManager;
                PopupView target = (PopupView) this.target;
                manager.removeView(target);
                ApiCallback payload = (ApiCallback) this.payload;
                payload.result.pushResult(true);
                payload.finish();
                break;
            }
            // Any other mode toggles audio preview playback: pause, resume from the seek bar
            // position, or start.
            default: {
                AudioPreviewHolder holder = (AudioPreviewHolder) this.owner;
                PackageListFailTask progressUpdater = holder.progressUpdater;
                Handler handler = holder.handler;

                try {
                    // Rapid repeat clicks are dropped so playback is not toggled twice.
                    if (ClickUtils.isFastClick()) {
                        return;
                    }

                    MediaItem media = (MediaItem) this.target;
                    holder.previewListener.onPreviewTitle(media.displayName);
                    if (holder.isPlaying()) {
                        holder.player.pause();
                        holder.paused = true;
                        holder.resetPlayerUi(false);
                        handler.removeCallbacks(progressUpdater);
                    } else if (holder.paused) {
                        holder.player.seekTo(holder.seekBar.getProgress());
                        holder.player.start();
                        // The updater is posted twice, so two progress loops may run at once.
                        handler.post(progressUpdater);
                        handler.post(progressUpdater);
                        holder.updatePlayerUi(true);
                        holder.playButton.setImageResource(R.drawable.ps_ic_audio_stop);
                    } else {
                        AudioPreviewHolder.startPlayer(holder, (String) this.payload);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
