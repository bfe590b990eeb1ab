/*
 * Serves four roles, one per constructor and recorded in kind, and each role gives the same
 * untyped public fields its own meaning. As a custom command receiver (kind 1), it decodes the
 * argument bundle and pushes typed values back through the command handle. It also notifies weakly
 * held GameViewModel listeners and dispatches named commands for user info, album saving, image
 * preview and picking, toasts, modals, loading indicators and the permission settings dialog,
 * answering through the callback sink. Kind 2 runs a FIFO of TaskRecords one at a time, and the
 * caller must call dequeue to finish the head and start the next. Kind 0 builds a JSON event
 * payload, and kind 3 holds a barcode scan result that toString prints.
 */
package runtime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.cocos.game.CocosGameHandleV2;
import com.cocos.game.CocosGameUserManager;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.basic.PictureSelectorTransparentActivity;

import global.sud.hellopink.GameActivity;
import global.sud.hellopink.R;

import app.ui.ToastView;
import app.ui.TaskRecord;
import app.ui.PermissionUtils;
import app.ui.GameSession;
import app.ui.PermissionDialog;
import app.ui.CoreDownloader;
import app.ui.GameEnv;
import app.ui.SettingsViewModel;
import app.ui.DialogDismissCallback;
import app.ui.DismissListener;
import app.ui.GameViewModel;
import app.ui.CameraCallback;
import app.ui.LocationPermissionCallback;
import app.ui.RecordPermissionCallback;
import app.ui.UserInfoPermissionCallback;
import app.ui.WritePhotosAlbumCallback;

import app.databinding.BaseDebugOptionsBinding;
import app.playback.ComponentHolder;

import toast.ToastWindow;
import media.picker.DownloadCallback;
import handlers.ActivityResultHandler;
import app.media.MediaHelper;
import com.luck.picture.lib.entity.LocalMedia;
import compress.ImageEngineImpl;
import callback.ResultCallbackAdapter;
import com.luck.picture.lib.basic.PictureSelectionCameraModel;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.basic.PictureSelectionModel;
import codec.Digests;
import engine.CustomCommandReceiver;
import app.cocos.bridge.CustomCommandCallback;
import game.bridge.UserManagerHolder;
import util.PathFormatter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class RuntimeCommandHandler implements CustomCommandReceiver {
    /**
     * Role selector fixed at construction: 0 event payload, 1 command receiver, 2 task queue, 3
     * barcode result. toString switches on it, and every other method simply casts the fields as
     * its own role expects, so calling a method meant for another role fails with a
     * ClassCastException or NullPointerException.
     */
    public final int kind;

    /**
     * Kind 1: the host AppCompatActivity. Kind 2: an ActivityResultHandler bound to this handler.
     * Kind 0: the session id. Kind 3: the EC level string.
     */
    public Object activity;
    /**
     * Kind 1: an ArrayList of CoreDownloader saves parked until storage access returns, created on
     * first need. Kind 2: a ComponentHolder bound to this handler. Kind 0: the run id. Kind 3: the
     * barcode image.
     */
    public Object pendingSaves;
    /**
     * Kind 1: the list of listener references walked by onCustomCommand. Kind 2: a
     * DownloadCallback bound to this handler. Kind 0: the timing counter read by buildPayload.
     * Kind 3: the originating Intent.
     */
    public Object listeners;
    /**
     * Game id used by command handling, album saves, toasts and payloads; kind 3 stores the scan
     * contents here instead.
     */
    public String gameId;
    /**
     * Kinds 0 and 1: the user id, which ensureToastWindow casts to String. Kind 2: the
     * GameActivity. Kind 3: the barcode format.
     */
    public Object userId;
    /**
     * Kind 1: the ToastWindow, created lazily by ensureToastWindow. Kind 2: the ArrayList of
     * TaskRecord whose head is the running task. Kind 0: the event. Kind 3: the raw bytes.
     */
    public Object queue;
    /**
     * Kind 1: the permission settings dialog, built on the first rt-open-setting. Kind 2: the
     * ComponentHolder that processQueue dispatches through. Kind 0: the request id. Kind 3: the
     * orientation.
     */
    public Object state;

    /**
     * Kind 0 constructor. Only kind and the request id are set here, so the other payload fields
     * stay null unless assigned, and buildPayload then leaves them out.
     */
    public RuntimeCommandHandler() {
        this.kind = 0;
        // A digest of a fresh random UUID gives each instance its own request id for buildPayload.
        this.state = Digests.digest(UUID.randomUUID().toString());
    }

    /**
     * Appends a task built from the four arguments to the kind 2 queue. The task is started only
     * if it is now the sole entry; otherwise it waits its turn behind the running head.
     */
    public static void enqueue(RuntimeCommandHandler handler, int type, String name, String argument, Object payload) {
        TaskRecord record = new TaskRecord();
        record.type = type;
        record.key = name;
        record.payload = payload;
        record.value = argument;
        ArrayList tasks = (ArrayList) handler.queue;
        tasks.add(record);
        // Example: enqueue A gives size 1 and starts A at once; enqueue B gives size 2, so B waits
        // until dequeue removes A and starts B.
        if (tasks.size() == 1) {
            handler.processQueue();
        }
    }

    /**
     * Returns the running head without removing it, or null when the queue is empty. Kind 2 only,
     * since queue must be an ArrayList.
     */
    public static TaskRecord peek(RuntimeCommandHandler handler) {
        ArrayList tasks = (ArrayList) handler.queue;
        if (tasks.size() < 1) {
            return null;
        }
        return (TaskRecord) tasks.get(0);
    }

    /**
     * Finishes the running task by removing the head, if any, and then starts the next one.
     * Calling it on an empty queue only reaches processQueue's size check.
     */
    public static void dequeue(RuntimeCommandHandler handler) {
        ArrayList tasks = (ArrayList) handler.queue;
        if (tasks.size() > 0) {
            tasks.remove(0);
        }
        handler.processQueue();
    }

    /**
     * Replies with the game's stored scope permissions wrapped as {"authSetting": {...}}. Any
     * exception while reading or building the JSON, including a null map from getScopePermissions,
     * ends in a single failure report instead.
     */
    public static void sendAuthSettings(CustomCommandCallback customCommandCallback, String gameId) {
        JSONObject result = new JSONObject();
        JSONObject authSettingJson = new JSONObject();
        try {
            HashMap authSetting = PermissionUtils.getScopePermissions(gameId);
            // Each scope name becomes a key with its stored value.
            for (Map.Entry entry : (Set<Map.Entry>) authSetting.entrySet()) {
                authSettingJson.put((String) entry.getKey(), entry.getValue());
            }
            result.put("authSetting", authSettingJson);
        } catch (Exception e) {
            e.printStackTrace();
            customCommandCallback.reportFailure("get authSettings data fail");
            return;
        }
        String json = result.toString();
        CustomCommandCallback sink = customCommandCallback;
        // The JSON goes out as the result before success is signalled, for example
        // {"authSetting":{"scope.camera":true}}.
        sink.reportResult(json);
        sink.reportSuccess();
    }

    /**
     * Kind 3 constructor: copies a barcode scan result into the generic fields so that toString
     * can read them back.
     */
    public RuntimeCommandHandler(String contents, String format, byte[] rawBytes, Integer orientation, String ecLevel, String barcodeImage, Intent intent) {
        this.kind = 3;
        this.gameId = contents;
        this.userId = format;
        this.queue = rawBytes;
        this.state = orientation;
        this.activity = ecLevel;
        this.pendingSaves = barcodeImage;
        this.listeners = intent;
    }

    /**
     * Role 1: a custom command receiver; listeners holds weak references to GameViewModel so
     * registered listeners can still be collected. The layout argument is not stored.
     */
    public RuntimeCommandHandler(GameActivity gameActivity, FrameLayout layout) {
        this.kind = 1;
        this.listeners = new ArrayList<>();
        this.activity = gameActivity;
    }

    /**
     * Kind 2 constructor. The caller's ComponentHolder becomes the dispatch target for queued
     * tasks, and the GameActivity is kept in userId.
     */
    public RuntimeCommandHandler(ComponentHolder componentHolder, GameActivity gameActivity) {
        this.kind = 2;
        // Each of the three helpers is given this handler and its own integer code; what a code
        // selects is decided inside the helper class.
        this.activity = new ActivityResultHandler(17, this);
        this.pendingSaves = new ComponentHolder(16, this);
        this.listeners = new DownloadCallback(19, this);
        this.userId = gameActivity;
        this.state = componentHolder;
        // Starts with an empty task list, which enqueue, peek, dequeue and processQueue all cast
        // from queue.
        this.queue = new ArrayList<>();
    }

    @Override
    public void onCustomCommand(CustomCommandCallback responseSink, Bundle bundle) {
        CocosGameHandleV2.CustomCommandHandle customCommandHandle = responseSink.handle;
        ArrayList listenerRefs = (ArrayList) this.listeners;
        AppCompatActivity hostActivity = (AppCompatActivity) this.activity;
        Log.v("rt_custom_command_demo", "Enter onCallCustomCommand()");
        // An argc of 0 runs no iterations, so the sink simply reports success.
        int argc = bundle.getInt("argc");
        // Holds the last argument error. The loop keeps going after an error, so a later failing
        // argument overwrites an earlier one.
        String error = null;
        for (int index = 0; index < argc; index++) {
            String type = bundle.getString("type" + index);
            // A missing type ends the loop at once with a generic failure; arguments after it are
            // never read.
            if (type == null) {
                error = "unknown error";
                break;
            }
            switch (type) {
                case "Float64Array":
                case "[number]": {
                    double[] doubleArray = bundle.getDoubleArray(String.valueOf(index));
                    // Unlike the other array types, a missing Float64Array sets the error itself
                    // and continues, skipping the shared error line after the switch; the message
                    // it produces is the same.
                    if (doubleArray == null) {
                        error = PathFormatter.concat(PathFormatter.formatIntKey(index, "argc "), " error");
                        continue;
                    }
                    customCommandHandle.pushResult(doubleArray);
                    continue;
                }
                case "double":
                    customCommandHandle.pushResult(bundle.getDouble(String.valueOf(index)));
                    continue;
                case "string": {
                    String value = bundle.getString(String.valueOf(index), "");
                    // Only the first string argument is treated as a function name. String
                    // arguments at later indexes fall through to reportResult below.
                    if (index == 0) {
                        Log.d("rt_custom_command_demo", "functionName: " + value);
                        // Every live listener sees the whole bundle before any command is
                        // dispatched. References whose GameViewModel has been collected are
                        // removed as they are met.
                        Iterator iterator = listenerRefs.iterator();
                        while (iterator.hasNext()) {
                            GameViewModel listener = (GameViewModel) ((WeakReference) iterator.next()).get();
                            if (listener == null) {
                                iterator.remove();
                            } else {
                                listener.handleCommand(bundle);
                            }
                        }
                        // Matched case-insensitively, unlike the other names. It answers with
                        // fixed placeholder fields and returns, so later arguments are ignored.
                        if ("getUserInfo".equalsIgnoreCase(value)) {
                            JSONObject userInfo = new JSONObject();
                            try {
                                userInfo.put("avatarUrl", "avatarUrl");
                                userInfo.put("userID", "USER_ID");
                                userInfo.put("nickName", "NICKNAME");
                                userInfo.put("province", "PROVINCE");
                                userInfo.put("city", "CITY");
                                userInfo.put("gender", 1);
                                userInfo.put("country", "COUNTRY");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            responseSink.reportResult(userInfo.toString());
                            responseSink.reportSuccess();
                            return;
                        }
                        if ("rt-media-image-save-image-to-photos-album".equals(value)) {
                            String filePath = bundle.getString("1", "");
                            // Below API 23, storage permission is granted at install time, so only
                            // newer systems need the runtime check before saving directly.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(hostActivity, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                                saveImageToAlbum(this.gameId, filePath, responseSink);
                                return;
                            }
                            // keep the request until storage access is granted
                            CoreDownloader pendingSave = new CoreDownloader();
                            pendingSave.filePath = filePath;
                            pendingSave.callback = responseSink;
                            pendingSave.gameId = this.gameId;
                            // Created on first need, so pendingSaves stays null until the first
                            // save is parked.
                            if (this.pendingSaves == null) {
                                this.pendingSaves = new ArrayList();
                            }
                            ((ArrayList) this.pendingSaves).add(pendingSave);
                            // After an earlier refusal the app settings screen opens under request
                            // code 65503, and onPermissionResult replays the parked saves when it
                            // returns. Otherwise the system permission prompt is shown, under the
                            // same code, so its answer replays them too.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(hostActivity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                                hostActivity.startActivityForResult(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS").setData(Uri.fromParts("package", hostActivity.getPackageName(), (String) null)), 65503);
                                return;
                            }
                            ActivityCompat.requestPermissions(hostActivity, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 65503);
                            return;
                        }
                        boolean equals = "rt-media-image-preview-image".equals(value);
                        MediaHelper cameraEngine = PermissionUtils.threadPool;
                        if (equals) {
                            // Argument 1 names the image to show first. Argument 2 is the full
                            // list, and a missing list fails the call.
                            String selectedPath = bundle.getString("1", "");
                            String[] paths = bundle.getStringArray("2");
                            if (paths == null) {
                                responseSink.reportFailure("unknown");
                                return;
                            }
                            Log.v("rt_media_image", "Enter PreviewImage()");
                            GameEnv instance = GameEnv.getInstance();
                            Bundle gameDataPaths = ((UserManagerHolder) instance.runtime.getManager("rt_manager_user")).userManager.getGameDataPaths(instance.getUserId(), this.gameId);
                            ArrayList<LocalMedia> mediaItems = new ArrayList<>();
                            int position = -1;
                            for (int pathIndex = 0; pathIndex < paths.length; pathIndex++) {
                                String path = paths[pathIndex];
                                // Only the first match sets the start position: paths {a, b, b}
                                // with selected b gives 1. No match leaves -1, which becomes 0
                                // below.
                                if (position == -1 && path.equals(selectedPath)) {
                                    position = pathIndex;
                                }
                                // A resolvable game path replaces the array entry with its
                                // absolute path, and the library infers the media details. An
                                // unresolved entry is used as given and has its mime type forced
                                // to image/jpeg.
                                String VerifyAndReplacePath = PermissionUtils.resolveGamePath(gameDataPaths, path);
                                LocalMedia mediaItem;
                                if (VerifyAndReplacePath != null) {
                                    paths[pathIndex] = VerifyAndReplacePath;
                                    mediaItem = LocalMedia.generateLocalMedia(hostActivity, VerifyAndReplacePath);
                                } else {
                                    mediaItem = LocalMedia.generateLocalMedia(hostActivity, paths[pathIndex]);
                                    mediaItem.setMimeType("image/jpeg");
                                }
                                mediaItems.add(mediaItem);
                                Log.d("rt_media_image", "image" + pathIndex + ": " + paths[pathIndex]);
                            }
                            int previewPosition = position >= 0 ? position : 0;
                            Log.d("rt_media_image", "position: " + previewPosition);
                            // The picker library's own preview screen: a rapid repeat tap skips the
                            // launch, but the call still completes successfully; the preview needs an
                            // image engine and at least one item, otherwise an exception is thrown
                            // out of the command instead of failing through the sink.
                            PictureSelector.create(hostActivity).openPreview().setImageEngine(cameraEngine).startActivityPreview(previewPosition, false, mediaItems);
                            Log.v("rt_media_image", "Leave PreviewImage()");
                            responseSink.reportSuccess();
                            return;
                        } else if ("rt-media-image-choose-image".equals(value)) {
                            // Defaults to 9 when argument 1 is absent. The (int) cast below keeps
                            // only the low 32 bits of larger values.
                            long maxCount = bundle.getLong("1", 9);
                            String[] sizeTypes = bundle.getStringArray("2");
                            String[] sourceTypes = bundle.getStringArray("3");
                            // Both the size list and the source list are required; if either is
                            // missing, the call fails before any picker UI opens.
                            if (sourceTypes == null || sizeTypes == null) {
                                responseSink.reportFailure("unknown");
                                return;
                            }
                            String gameId = this.gameId;
                            ComponentHolder resultHolder = new ComponentHolder(13, responseSink);
                            boolean original = false;
                            boolean compressed = false;
                            // Unknown entries are ignored, so an empty or unrecognised list counts
                            // as neither original nor compressed.
                            for (String sizeType : sizeTypes) {
                                if ("original".equals(sizeType)) {
                                    original = true;
                                } else if ("compressed".equals(sizeType)) {
                                    compressed = true;
                                }
                            }
                            boolean camera = false;
                            boolean album = false;
                            // A list naming neither camera nor album leaves album false, so it
                            // also takes the camera path below.
                            for (String sourceType : sourceTypes) {
                                if ("camera".equals(sourceType)) {
                                    camera = true;
                                } else if ("album".equals(sourceType)) {
                                    album = true;
                                }
                            }
                            ImageEngineImpl imageEngine = new ImageEngineImpl();
                            PictureSelectionModel extractTask;
                            PictureSelectionCameraModel selectorLauncher;
                            // An album source uses the full picker activity; camera only uses the
                            // library's camera fragment. Either way exactly one of extractTask and
                            // selectorLauncher is non-null.
                            if (album) {
                                extractTask = PictureSelector.create(hostActivity).openGallery(SelectMimeType.ofImage());
                                extractTask.setSelectionMode(2);
                                // When both sources are requested, the gallery also shows a camera
                                // entry.
                                extractTask.isDisplayCamera(camera);
                                extractTask.setMaxSelectNum((int) maxCount);
                                extractTask.setImageEngine(cameraEngine);
                                selectorLauncher = null;
                            } else {
                                selectorLauncher = PictureSelector.create(hostActivity).openCamera(SelectMimeType.ofImage());
                                extractTask = null;
                            }
                            // Original plus compressed, or neither, lets the user pick the original
                            // size. Only compressed attaches the compression engine. Only original
                            // skips compression.
                            if (original) {
                                if (compressed) {
                                    if (extractTask != null) {
                                        extractTask.isOriginalControl(true);
                                    } else if (selectorLauncher != null) {
                                        selectorLauncher.isOriginalControl(true);
                                    }
                                } else if (extractTask != null) {
                                    extractTask.isOriginalSkipCompress(!false);
                                } else if (selectorLauncher != null) {
                                    selectorLauncher.isOriginalSkipCompress(!false);
                                }
                            } else if (compressed) {
                                if (extractTask != null) {
                                    extractTask.isOriginalSkipCompress(!true);
                                    extractTask.setCompressEngine(imageEngine);
                                } else if (selectorLauncher != null) {
                                    selectorLauncher.isOriginalSkipCompress(!true);
                                    selectorLauncher.setCompressEngine(imageEngine);
                                }
                            } else if (extractTask != null) {
                                extractTask.isOriginalControl(true);
                            } else if (selectorLauncher != null) {
                                selectorLauncher.isOriginalControl(true);
                            }
                            // Picker results go through this adapter to resultHolder, which
                            // answers the sink, so these branches return without completing the
                            // sink themselves. A rapid repeat tap skips the launch; a missing
                            // activity or image engine throws, as the library does.
                            ResultCallbackAdapter callbackAdapter = new ResultCallbackAdapter(hostActivity, gameId, 14, resultHolder);
                            if (extractTask != null) {
                                extractTask.forResult(callbackAdapter);
                                return;
                            } else if (selectorLauncher != null) {
                                selectorLauncher.forResult(callbackAdapter);
                                return;
                            }
                            return;
                        } else if ("rt-show-toast".equals(value)) {
                            // The toast options must arrive as a string in argument 1; any other
                            // type fails with data error.
                            if ("string".equals(bundle.getString("type1"))) {
                                try {
                                    // Created inside the try, so an exception while building the
                                    // window is also reported as data error.
                                    ensureToastWindow();
                                    ((ToastWindow) this.queue).showToast(bundle.getString(String.valueOf(1)));
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    responseSink.reportFailure("data error!");
                                    return;
                                }
                            } else {
                                responseSink.reportFailure("data error!");
                                return;
                            }
                        } else if ("rt-hide-toast".equals(value)) {
                            // queue is null until the first show command, so hiding before any
                            // toast does nothing.
                            ToastWindow toastWindow = (ToastWindow) this.queue;
                            if (toastWindow != null) {
                                ToastView handle = toastWindow.toastView;
                                // Dismisses only a window still tagged 1, the plain-toast value
                                // set at creation; after show-loading the tag is 2 and only
                                // rt-hide-loading acts. Clearing toastView makes a repeated hide a
                                // no-op.
                                if (handle != null && toastWindow.state == 1) {
                                    handle.dismiss();
                                    toastWindow.toastView = null;
                                    return;
                                }
                            }
                            return;
                        } else if ("rt-show-modal".equals(value)) {
                            if ("string".equals(bundle.getString("type1"))) {
                                // Called before the try, so an exception while building the window
                                // leaves the command rather than becoming data error; the same
                                // holds for the action sheet branch.
                                ensureToastWindow();
                                try {
                                    ((ToastWindow) this.queue).showModal(responseSink, bundle.getString(String.valueOf(1)));
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    responseSink.reportFailure("data error!");
                                    return;
                                }
                            } else {
                                responseSink.reportFailure("data error!");
                                return;
                            }
                        } else if ("rt-show-action-sheet".equals(value)) {
                            if ("string".equals(bundle.getString("type1"))) {
                                ensureToastWindow();
                                try {
                                    ((ToastWindow) this.queue).showActionSheet(responseSink, bundle.getString(String.valueOf(1)));
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    responseSink.reportFailure("data error!");
                                    return;
                                }
                            } else {
                                responseSink.reportFailure("data error!");
                                return;
                            }
                        } else if ("rt-show-loading".equals(value)) {
                            if ("string".equals(bundle.getString("type1"))) {
                                ensureToastWindow();
                                try {
                                    ToastWindow toastWindow = (ToastWindow) this.queue;
                                    // The options must be JSON object text. Invalid text throws
                                    // JSONException, which is reported as data error.
                                    String options = bundle.getString(String.valueOf(1));
                                    JSONObject loadingOptions = new JSONObject(options);
                                    // put replaces any icon, image or duration the caller sent, so
                                    // these three fixed values always win.
                                    loadingOptions.put("icon", "interface_interaction_loading");
                                    loadingOptions.put("image", "null");
                                    loadingOptions.put("duration", 1073741823);
                                    toastWindow.showToast(loadingOptions.toString());
                                    // Tags the window so that rt-hide-loading, and not
                                    // rt-hide-toast, can dismiss this indicator.
                                    toastWindow.state = 2;
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    responseSink.reportFailure("data error!");
                                    return;
                                }
                            } else {
                                responseSink.reportFailure("data error!");
                                return;
                            }
                        } else if ("rt-hide-loading".equals(value)) {
                            ToastWindow toastWindow = (ToastWindow) this.queue;
                            if (toastWindow != null) {
                                ToastView handle = toastWindow.toastView;
                                // Mirrors rt-hide-toast, but acts only on a window tagged 2 by
                                // rt-show-loading.
                                if (handle != null && toastWindow.state == 2) {
                                    handle.dismiss();
                                    toastWindow.toastView = null;
                                    return;
                                }
                            }
                            return;
                        } else if ("rt-open-setting".equals(value)) {
                            // The dialog, its binding and its view-model callbacks are built once
                            // per handler and then reused. A dialog already on screen is dismissed
                            // first, so it can be refreshed and shown again below.
                            if (this.state == null) {
                                PermissionDialog dialog = new PermissionDialog(hostActivity, R.style.open_setting_view);
                                BaseDebugOptionsBinding binding = (BaseDebugOptionsBinding) DataBindingUtil.inflate(LayoutInflater.from(hostActivity), R.layout.open_setting_dialog_layout, null, false);
                                // The view model is scoped to the host activity, so
                                // ViewModelProvider returns the same instance for every request on
                                // that activity.
                                SettingsViewModel viewModel = new ViewModelProvider(hostActivity).get(SettingsViewModel.class);
                                dialog.permissionModel = viewModel;
                                binding.setViewModel(viewModel);
                                dialog.setContentView(binding.getRoot());
                                // Registered only while the dialog is first built, so each
                                // callback is attached once, however often the settings are
                                // opened.
                                viewModel.changeNotifier.addOnPropertyChangedCallback(new DialogDismissCallback(dialog));
                                // Each scope's tick is saved for the game as soon as it changes.
                                viewModel.userLocationValue.addOnPropertyChangedCallback(new LocationPermissionCallback(viewModel));
                                viewModel.cameraValue.addOnPropertyChangedCallback(new CameraCallback(viewModel));
                                viewModel.recordValue.addOnPropertyChangedCallback(new RecordPermissionCallback(viewModel));
                                viewModel.userInfoValue.addOnPropertyChangedCallback(new UserInfoPermissionCallback(viewModel));
                                viewModel.writePhotosValue.addOnPropertyChangedCallback(new WritePhotosAlbumCallback(viewModel));
                                this.state = dialog;
                            } else if (((PermissionDialog) this.state).isShowing()) {
                                ((PermissionDialog) this.state).dismiss();
                            }
                            // Stored scopes for the current game. A null map leaves the view
                            // model's values as they were.
                            HashMap authSettings = PermissionUtils.getScopePermissions(this.gameId);
                            PermissionDialog settingDialog = (PermissionDialog) this.state;
                            String gameId = this.gameId;
                            SettingsViewModel settingsViewModel = settingDialog.permissionModel;
                            // Set before the values below, so any change callback fired by those
                            // sets already sees the current game.
                            settingsViewModel.gameId = gameId;
                            if (authSettings != null) {
                                for (Map.Entry entry : (Set<Map.Entry>) authSettings.entrySet()) {
                                    // Each value must be a Boolean; a null or a value of another
                                    // type throws here and leaves the command.
                                    boolean booleanValue = (Boolean) entry.getValue();
                                    String scope = (String) entry.getKey();
                                    // A scope present in the map shows its row and sets its tick.
                                    // Scopes absent from the map keep whatever flags the view
                                    // model already held, and unknown scope names are skipped.
                                    switch (scope) {
                                        case "scope.userLocation":
                                            settingsViewModel.userLocationScope.set(true);
                                            settingsViewModel.userLocationValue.set(booleanValue);
                                            break;
                                        case "scope.camera":
                                            settingsViewModel.cameraScope.set(true);
                                            settingsViewModel.cameraValue.set(booleanValue);
                                            break;
                                        case "scope.record":
                                            settingsViewModel.recordScope.set(true);
                                            settingsViewModel.recordValue.set(booleanValue);
                                            break;
                                        case "scope.userInfo":
                                            settingsViewModel.userInfoScope.set(true);
                                            settingsViewModel.userInfoValue.set(booleanValue);
                                            break;
                                        case "scope.writePhotosAlbum":
                                            settingsViewModel.writePhotosScope.set(true);
                                            settingsViewModel.writePhotosValue.set(booleanValue);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                            PermissionDialog shownDialog = (PermissionDialog) this.state;
                            String dismissGameId = this.gameId;
                            // A new listener replaces the previous one on every open. It holds
                            // this command's sink weakly, together with the game id.
                            DismissListener dismissListener = new DismissListener();
                            dismissListener.ownerRef = new WeakReference<>(responseSink);
                            dismissListener.key = dismissGameId;
                            shownDialog.setOnDismissListener(dismissListener);
                            ((PermissionDialog) this.state).show();
                            return;
                        } else if ("rt-get-setting".equals(value)) {
                            // Replies with the stored scopes as JSON through sendAuthSettings,
                            // which completes the sink itself.
                            sendAuthSettings(responseSink, this.gameId);
                            return;
                        } else if ("rt-get-menu-bounding-client-rect".equals(value)) {
                            return;
                        }
                    }
                    // Any other function name, and every string argument after the first, is sent
                    // as a result string and the loop continues; success or failure is decided
                    // after the loop.
                    responseSink.reportResult(value);
                    continue;
                }
                case "Int16Array": {
                    short[] shortArray = bundle.getShortArray(String.valueOf(index));
                    if (shortArray == null) {
                        // A missing array breaks out of the switch to the shared error line below;
                        // the other typed-array cases do the same.
                        break;
                    }
                    customCommandHandle.pushResult(shortArray);
                    continue;
                }
                case "Float32Array": {
                    float[] floatArray = bundle.getFloatArray(String.valueOf(index));
                    if (floatArray == null) {
                        break;
                    }
                    customCommandHandle.pushResult(floatArray);
                    continue;
                }
                case "long":
                    customCommandHandle.pushResult(bundle.getLong(String.valueOf(index)));
                    continue;
                // A null argument also notifies live listeners with the whole bundle, pruning
                // collected references, and then pushes a null result.
                case "null": {
                    Iterator iterator = listenerRefs.iterator();
                    while (iterator.hasNext()) {
                        GameViewModel listener = (GameViewModel) ((WeakReference) iterator.next()).get();
                        if (listener == null) {
                            iterator.remove();
                        } else {
                            listener.handleCommand(bundle);
                        }
                    }
                    customCommandHandle.pushResultNull();
                    continue;
                }
                case "boolean":
                    customCommandHandle.pushResult(bundle.getBoolean(String.valueOf(index)));
                    continue;
                case "[boolean]": {
                    boolean[] booleanArray = bundle.getBooleanArray(String.valueOf(index));
                    if (booleanArray == null) {
                        break;
                    }
                    customCommandHandle.pushResult(booleanArray);
                    continue;
                }
                case "Int8Array": {
                    byte[] byteArray = bundle.getByteArray(String.valueOf(index));
                    if (byteArray == null) {
                        break;
                    }
                    customCommandHandle.pushResult(byteArray);
                    continue;
                }
                case "Int32Array": {
                    int[] intArray = bundle.getIntArray(String.valueOf(index));
                    if (intArray == null) {
                        break;
                    }
                    customCommandHandle.pushResult(intArray);
                    continue;
                }
                case "[string]": {
                    String[] stringArray = bundle.getStringArray(String.valueOf(index));
                    if (stringArray == null) {
                        break;
                    }
                    customCommandHandle.pushResult(stringArray);
                    continue;
                }
                default:
                    // The type is read again only to build the message. An unknown type fails at
                    // once, so values already pushed stay pushed and the leave log is skipped.
                    String unknownType = bundle.getString("type" + index);
                    responseSink.reportFailure("error type " + unknownType);
                    return;
            }
            // a typed array argument was missing
            error = PathFormatter.concat(PathFormatter.formatIntKey(index, "argc "), " error");
        }
        // Reached when every argument was handled or only array errors occurred; the last recorded
        // error becomes the failure message.
        if (error == null) {
            responseSink.reportSuccess();
        } else {
            responseSink.reportFailure(error);
        }
        Log.v("rt_custom_command_demo", "Leave onCallCustomCommand()");
    }

    /**
     * Payload for the role 0 layout. listeners must hold a SequenceCounter or null, or the cast
     * fails.
     */
    public String buildPayload() throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("game_id", this.gameId);
        // JSONObject.put with a null value removes the key, so unset fields are left out of the
        // output rather than written as null.
        payload.put("user_id", this.userId);
        payload.put("session_id", this.activity);
        payload.put("run_id", this.pendingSaves);
        payload.put("event", this.queue);
        SequenceCounter timingPayload = (SequenceCounter) this.listeners;
        // The payload key appears only when a counter is present, holding {"duration": elapsedMs}.
        if (timingPayload != null) {
            JSONObject timing = new JSONObject();
            timing.put("duration", timingPayload.elapsedMs);
            payload.put("payload", timing);
        }
        // request_id is the digest made in the kind 0 constructor unless state was reassigned.
        payload.put("request_id", this.state);
        return payload.toString();
    }

    /**
     * Creates the ToastWindow once and caches it in queue; later calls reuse it. It needs activity
     * to be an AppCompatActivity and userId a String, as in kind 1.
     */
    public void ensureToastWindow() {
        if (this.queue == null) {
            Context context = (AppCompatActivity) this.activity;
            String gameId = this.gameId;
            String userId = (String) this.userId;
            ToastWindow toastWindow = new ToastWindow();
            // Starts tagged as a plain toast, which is the tag rt-hide-toast checks.
            toastWindow.state = 1;
            File filesDir = context.getFilesDir();
            toastWindow.context = context;
            toastWindow.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // The builder holds <filesDir>/app/<gameId>/, and PathFormatter.appendParts receives
            // it together with the user id and "/" to form basePath.
            toastWindow.basePath = PathFormatter.appendParts(new StringBuilder().append(filesDir.getAbsolutePath()).append("/app/").append(gameId).append("/"), userId, "/");
            // The window type given to this constructor is overwritten just below, so only the
            // API-level branch decides it.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, 0, 0, 3);
            toastWindow.layoutParams = params;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.type = 1000;
            } else {
                params.type = 2;
            }
            // Cached last, so the window is stored only once it is fully set up.
            this.queue = toastWindow;
        }
    }

    /**
     * Replays every parked save in the order it was parked when the request code matches. It does
     * not check whether access was granted, so each save reports its own outcome to its own sink.
     */
    public void onPermissionResult(int requestCode) {
        // 65503 is the request code used when opening the app settings screen
        if (65503 == requestCode && this.pendingSaves != null) {
            for (Object item : (ArrayList) this.pendingSaves) {
                CoreDownloader pendingSave = (CoreDownloader) item;
                saveImageToAlbum(pendingSave.gameId, pendingSave.filePath, pendingSave.callback);
            }
            ((ArrayList) this.pendingSaves).clear();
        }
    }

    @Override
    public String toString() {
        // Only kind 3 has a custom text; every other kind uses Object's default.
        switch (this.kind) {
            case 3: {
                byte[] rawBytes = (byte[]) this.queue;
                // Raw bytes are printed as a count, with null counted as 0.
                return "Format: " + this.userId + "\nContents: " + this.gameId + "\nRaw bytes: (" + (rawBytes == null ? 0 : rawBytes.length) + " bytes)\nOrientation: " + this.state + "\nEC level: " + this.activity + "\nBarcode image: " + this.pendingSaves + "\nOriginal intent: " + this.listeners + "\n";
            }
            default:
                return super.toString();
        }
    }

    /**
     * Starts the head task without removing it; dequeue removes it later. Type 1 asks for one
     * runtime permission, type 2 dispatches key and value through the ComponentHolder, and any
     * other type starts nothing and stays at the head until dequeue.
     */
    public void processQueue() {
        ComponentHolder holder = (ComponentHolder) this.state;
        ArrayList tasks = (ArrayList) this.queue;
        if (tasks.size() > 0) {
            TaskRecord record = (TaskRecord) tasks.get(0);
            if (record.type == 1) {
                String[] permissions = {record.key};
                GameSession session = (GameSession) holder.target;
                // Stores the requested permission name on the session, then asks for it under
                // request code 65501, which differs from the 65503 used for album saves.
                session.serializable = permissions[0];
                ActivityCompat.requestPermissions((GameActivity) session.first, permissions, 65501);
            } else if (record.type == 2) {
                holder.dispatchAction(record.key, record.value);
            }
        }
    }

    /**
     * Copies one game image into the public DCIM folder and answers the given sink once. It takes
     * its own game id and sink so that saves replayed by onPermissionResult use the values
     * captured when they were parked.
     */
    public void saveImageToAlbum(String gameId, String filePath, CustomCommandCallback responseSink) {
        String result;
        Activity hostActivity = (AppCompatActivity) this.activity;
        Log.v("rt_media_image", "Enter SaveImageToAlbum()");
        Log.d("rt_media_image", "filePath: " + filePath);
        GameEnv instance = GameEnv.getInstance();
        // Resolves the game-relative path against the data paths of the current user and the given
        // game id; an unresolvable path ends as "fail file not found".
        String resolvePath = PermissionUtils.resolveGamePath(((UserManagerHolder) instance.runtime.getManager("rt_manager_user")).userManager.getGameDataPaths(instance.getUserId(), gameId), filePath);
        if (resolvePath == null) {
            result = "fail file not found";
        } else {
            Log.d("rt_media_image", "absolutePath: " + resolvePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode reads the image header without allocating pixels; outWidth
            // stays -1 when the file is not a decodable image.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(resolvePath, options);
            if (options.outWidth == -1) {
                result = "invalid image";
            } else {
                File file = new File(resolvePath);
                File publicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                // The nanoTime prefix keeps repeated exports of the same file from colliding, for
                // example rt_export123456789cat.png.
                File exportFile = new File(publicDirectory, "rt_export" + System.nanoTime() + file.getName());
                try {
                    // A DCIM folder that can't be created leaves result as "unknown". The copy is
                    // still tried, and the call reports that failure either way.
                    if (!publicDirectory.exists() && !publicDirectory.mkdirs()) {
                        result = "unknown";
                    } else {
                        result = null;
                    }
                    try (FileInputStream fileInputStream = new FileInputStream(file);
                         BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
                         FileOutputStream fileOutputStream = new FileOutputStream(exportFile);
                         BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream)) {
                        // Copies in 5120-byte chunks until read returns -1, writing only the bytes
                        // actually read each time.
                        byte[] buffer = new byte[5120];
                        while (true) {
                            int read = bufferedInputStream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            bufferedOutputStream.write(buffer, 0, read);
                        }
                        // Flushed before the scan broadcast so the scanner sees the whole file;
                        // the streams close in reverse order when the block ends.
                        bufferedOutputStream.flush();
                        // Asks the media scanner to index the exported file so that it appears in
                        // the gallery.
                        hostActivity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(exportFile)));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Any failure to open, read or write, including a refused write to shared
                    // storage, ends as "unknown".
                    result = "unknown";
                }
            }
        }
        Log.v("rt_media_image", "Leave SaveImageToAlbum()");
        // The sink is answered exactly once, after the leave log, with success only when result
        // stayed null.
        if (result == null) {
            responseSink.reportSuccess();
        } else {
            responseSink.reportFailure(result);
        }
    }
}
