/*
 * Turns the picker's chosen images into files the game can open. It looks up the game's temp
 * folder for the current user and copies each image there under a new name. It then answers the
 * waiting command with their paths. Content URIs are read through the content resolver, and any
 * other path as a plain file. The whole result succeeds or fails as one: any copy error stops the
 * loop and fails the command.
 */
package callback;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import app.cocos.bridge.CustomCommandCallback;
import app.playback.ComponentHolder;
import app.ui.GameEnv;
import game.bridge.UserManagerHolder;

/**
 * The choose-image command's picker result (id 14): each chosen image (its compressed copy when
 * there is one) is copied into the game's temp folder and the game gets the list of their
 * "rt-temp:/" paths through the command held by holder (a ComponentHolder kind 13); a cancelled
 * picker fails the command with "cancel".
 */
public final class ResultCallbackAdapter implements OnResultCallbackListener<LocalMedia> {
    public final Activity activity;
    public final String gameId;
    public final int id;
    public final ComponentHolder holder;

    public ResultCallbackAdapter(Activity activity, String gameId, int id, ComponentHolder holder) {
        this.activity = activity;
        this.gameId = gameId;
        this.id = id;
        this.holder = holder;
    }

    @Override
    public void onResult(ArrayList<LocalMedia> result) {
        CustomCommandCallback command = (CustomCommandCallback) holder.target;
        GameEnv env = GameEnv.getInstance();
        Bundle paths = ((UserManagerHolder) env.runtime.getManager("rt_manager_user")).userManager.getGameDataPaths(env.getUserId(), gameId);
        // The temp folder for this user and game, taken from the user manager's data paths.
        File tempDir = new File(paths.getString("rt_user_game_temp_path", ""));
        // Creates the folder if missing. The result of mkdirs is not checked, so a failure here
        // shows up as a copy error below.
        tempDir.mkdirs();
        String[] tempFilePaths = new String[result.size()];
        try {
            for (int i = 0; i < result.size(); i++) {
                String source = result.get(i).getAvailablePath();
                // Nanotime plus the index keeps names apart within one batch; for example, the
                // second image becomes rt_choose_<time>_1.jpg. Every copy ends in .jpg.
                String name = "rt_choose_" + System.nanoTime() + "_" + i + ".jpg";
                try (InputStream in = source.startsWith("content://") ? activity.getContentResolver().openInputStream(Uri.parse(source)) : new FileInputStream(source);
                     OutputStream out = new FileOutputStream(new File(tempDir, name))) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, read);
                    }
                }
                // The game-facing path is "rt-temp:/" plus the file name, for example
                // rt-temp:/rt_choose_<time>_1.jpg.
                tempFilePaths[i] = "rt-temp:/" + name;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Files copied before the error stay in the temp folder.
            command.reportFailure("fail to copy the image");
            return;
        }
        // Paths are pushed before success is reported. An empty selection pushes an empty array
        // and still succeeds.
        command.handle.pushResult(tempFilePaths);
        command.reportSuccess();
    }

    @Override
    public void onCancel() {
        ((CustomCommandCallback) holder.target).reportFailure("cancel");
    }
}
