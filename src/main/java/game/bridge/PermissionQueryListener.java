/*
 * Decides whether a system permission is already held before the engine goes on. The permission
 * counts as held below Android M, when its name is empty, when a test microphone recording starts
 * for RECORD_AUDIO, or when ContextCompat reports it granted. A held permission lets the engine
 * continue at once. Otherwise the query is queued on the RuntimeCommandHandler.
 */
package game.bridge;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.cocos.game.CocosGameHandleV2;

import global.sud.hellopink.GameActivity;

import app.playback.ComponentHolder;
import runtime.RuntimeCommandHandler;
import app.cocos.bridge.SystemPermissionQueryCallback;

public final class PermissionQueryListener implements
    CocosGameHandleV2.GameQuerySystemPermissionListener {

    public final ComponentHolder activityHolder;

    public PermissionQueryListener(ComponentHolder activityHolder) {
        this.activityHolder = activityHolder;
    }

    @Override
    public void beforeQuerySystemPermission(CocosGameHandleV2.GameQuerySystemPermissionHandle handle, final String gameRoundID,
                                            final String permission, final String userID, final int type, final boolean allowToRequest) {

        final SystemPermissionQueryCallback permissionHandle = new SystemPermissionQueryCallback(handle);

        // The holder's target must be a RuntimeCommandHandler whose userId field holds the
        // GameActivity, or these casts throw ClassCastException.
        RuntimeCommandHandler commandHandler = (RuntimeCommandHandler) activityHolder.target;
        GameActivity gameActivity = (GameActivity) commandHandler.userId;
        
        boolean hasPermission = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.w("rt_permission_demo", "_hasPermissions: API version < M, returning true by default");

            hasPermission = true;
        }
        else {
            if (!TextUtils.isEmpty(permission)) {
                // The microphone is probed by actually starting a 44100 Hz stereo 16-bit recording
                // with the minimum buffer size instead of asking ContextCompat.
                if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
                    int minBuffSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                    AudioRecord recorder = new AudioRecord(AudioSource.MIC, 44100,  AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, minBuffSize);
                    try {
                        recorder.startRecording();
                    }
                    catch (IllegalStateException e) {
                        Log.w("rt_permission_demo", "_hasRecordPermission startRecording e:" + e);
                        recorder.release();
                        recorder = null;
                    }
                    if (recorder != null) {
                        // Counts as granted only if the recorder really entered the recording
                        // state; the recorder is stopped and released either way.
                        hasPermission = (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING);
                        recorder.stop();
                        recorder.release();
                        recorder = null;
                    }
                }
                else {
                    if (ContextCompat.checkSelfPermission(gameActivity, permission)
                        == PackageManager.PERMISSION_GRANTED) {
                        hasPermission = true;
                    }
                }
            }
            else {
                // 空时按照已授权处理
                hasPermission = true;
            }
        }

        if (hasPermission) {
            // 已经授权过了，不需要再询问，直接返回权限的授权的状态
            permissionHandle.systemPermissionHandle.continueQuerySystemPermission(permission);
        }
        else {
            // Queues command code 1 with the permission, the user ID and the handle wrapper
            // instead of continuing here. gameRoundID, type and allowToRequest are not used on
            // either path.
            RuntimeCommandHandler.enqueue(commandHandler, 1, permission, userID, permissionHandle);
        }
    }
}
