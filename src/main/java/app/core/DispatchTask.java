/*
 * Packs one of several unrelated deferred actions into a single Runnable. The int type picks a
 * branch in run(), and target and argument carry that branch's inputs, cast to whatever that
 * branch expects. Branch 0 posts a chat message as JSON over a blocking HTTP call and hands the
 * result code and message to a UI-thread task. Other branches forward failures to AI or Doubao
 * callbacks, deliver a typeface or WebSocket bytes, write an install profile, rebuild the activity
 * stack around MainActivity, append a network detection detail, or turn a barcode scan into a
 * result intent. A type paired with the wrong object types fails with ClassCastException only when
 * run() executes.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.profileinstaller.ProfileInstaller;

import ai.AiCallback;
import ai.AiRequestCallback;
import ai.AiResultListener;
import app.config.ConfigProvider;
import codec.Digests;
import sdk.ZipUtils;
import locale.LanguageCallback;
import app.doubao.DoubaoClient;
import app.doubao.DoubaoTask;
import logging.RequestExtras;
import app.image.ImageUtils;
import app.media.MediaHelper;
import app.sysalor.NetworkDetectionListener;
import app.playback.ComponentHolder;
import app.capture.CaptureManager;
import app.server.ServerConfig;
import app.settings.SdkConfig;
import app.util.AppUtils;
import app.socket.GipWebSocket;

import com.blankj.utilcode.util.ActivityUtils;
import com.bumptech.glide.Glide;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.journeyapps.barcodescanner.BarcodeResult;

import global.sud.hellopink.LanguageActivity;
import global.sud.hellopink.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import net.HttpClients;

import org.json.JSONObject;

import runtime.ChatMessage;

import tech.sud.gip.base.ThreadUtils;
import tech.sud.gip.core.network.detection.NetworkDetectionDetail;
import tech.sud.gip.core.network.detection.NetworkDetectionDetailType;
import tech.sud.gip.core.network.detection.NetworkDetectionStep;
import tech.sud.gip.logger.SudLogger;
import tech.sud.logger.LogUtils;

public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run(): values 0 to 12 have their own cases, and every other value,
     * negative or above 12, falls to the default barcode branch.
     */
    public final int type;
    /**
     * First input of the chosen branch; its runtime type depends on type, for example a
     * ChatMessage for 0, a font callback for 2, or a ComponentHolder for 11 and the default
     * branch.
     */
    public final Object target;
    /**
     * Second input of the chosen branch: the MediaHelper that receives the send result for 0, the
     * IOException for 5 and 6, and the WebSocket frame bytes for 9.
     */
    public final Object argument;

    /**
     * Stores the three values exactly as given without checking them, so a mismatched pairing
     * surfaces only when run() casts them.
     */
    public DispatchTask(int type, Object target, Object argument) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }
    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                ChatMessage data = (ChatMessage) this.target;
                MediaHelper helper = (MediaHelper) this.argument;
                // These start as success and are replaced by the server's ret_code and ret_msg, or
                // by the catch block when anything fails first.
                int retCode = 0;
                String message = "success";
                try {
                    JSONObject params = new JSONObject();
                    // Each send gets a fresh message_id, the digest of a random UUID, so sending
                    // the same content twice still yields two distinct ids.
                    params.put("message_id", Digests.digest(UUID.randomUUID().toString()));
                    params.put("mg_id", data.mgId);
                    params.put("room_id", data.roomId);
                    params.put("message_type", 1);

                    JSONObject sender = new JSONObject();
                    sender.put("uid", data.uid);
                    sender.put("nickname", data.nickname);
                    params.put("sender", sender);
                    params.put("content", data.content);
                    params.put("timestamp", System.currentTimeMillis());
                    // Metrics are optional; when absent the payload has no metrics key at all
                    // rather than an empty object.
                    if (data.metrics != null) {
                        JSONObject record = new JSONObject();
                        record.put("asr_duration", data.metrics.asrDuration);
                        record.put("end_time", data.metrics.endTime);
                        record.put("log_id", data.metrics.logId);
                        record.put("start_time", data.metrics.startTime);
                        record.put("audio_start_time", data.metrics.audioStartTime);
                        record.put("audio_end_time", data.metrics.audioEndTime);
                        params.put("metrics", record);
                    }
                    String payload = params.toString();

                    SdkConfig cfg = ConfigProvider.sdkConfig;
                    // Resolves the chat endpoint from the shared SDK config; a missing config,
                    // server or chatRoute leaves baseUrl null, and OkHttp's url(null) then throws
                    // into the catch block.
                    String baseUrl = cfg != null && cfg.server != null && ((ServerConfig) cfg.server).chatRoute != null
                            ? (String) ((ServerConfig) cfg.server).chatRoute.url : null;
                    // A second random digest that identifies this HTTP request in the logs below;
                    // it is distinct from the message_id in the payload.
                    String requestId = Digests.digest(UUID.randomUUID().toString());
                    RequestExtras builder = new RequestExtras();
                    RequestBody requestBody = RequestBody.create(MediaType.get("application/json; charset=utf-8"), payload);
                    Request.Builder request = Header.newRequest(requestId, builder, null).url(baseUrl).post(requestBody);
                    HttpClients.addCommonHeaders(request);
                    Response response = HttpClients.client.newCall(request.build()).execute();
                    // Reads the whole body as a string; a null body throws NullPointerException
                    // here, which the catch block reports as an error result.
                    String json = Objects.requireNonNull(response.body()).string();

                    LogUtils.file("HttpService", "url=" + baseUrl + " request-id=" + requestId);
                    SudLogger.d(Header.LOG_TAG, "url=" + baseUrl + " request-id=" + requestId);
                    JSONObject result = new JSONObject(json);
                    // getInt throws when ret_code is missing or not numeric, so a malformed reply
                    // becomes a failure, whereas a missing ret_msg just yields an empty string.
                    retCode = result.getInt("ret_code");
                    message = result.optString("ret_msg");
                } catch (Exception e) {
                    String log = "fqs " + "error :" + LogUtils.getErrorInfo(e);
                    SudLogger.e(Header.LOG_TAG, log);
                    LogUtils.file("HttpService", log);
                    // Replaces the result only if no nonzero code is held yet; ZipUtils.errorCode
                    // derives the code from the exception and the message becomes the exception's
                    // text.
                    if (retCode == 0) {
                        retCode = ZipUtils.errorCode(e);
                        message = e.toString();
                    }
                }
                // The outcome is posted to the UI thread after both the success and the failure
                // path, so the helper hears about every attempt.
                ThreadUtils.postUITask(new ChatSendResultTask(retCode, helper, message));
                break;
            }
            case 1: {
                // ViewTransition's tag-setting lambda reads its private fields; it has no public
                // form, and nothing creates type 1.
                break;
            }
            case 2: {
                ((ResourcesCompat.FontCallback) this.target).onFontRetrieved((Typeface) this.argument);
                break;
            }
            case 3: {
                // lifecycle-runtime-ktx's DispatchQueue (its enqueue lambda) is not served, and
                // nothing creates type 3.
                break;
            }
            case 4: {
                // Writes the app's install profile using the Context carried in argument; target
                // plays no part in this branch.
                ProfileInstaller.writeProfile((Context) this.argument);
                break;
            }
            case 5: {
                AiCallback callback = (AiCallback) this.target;
                IOException e = (IOException) this.argument;
                // A null callback drops the error; otherwise the IOException becomes a code from
                // ZipUtils.errorCode plus a message prefixed with "request error:".
                if (callback != null) {
                    int code = ZipUtils.errorCode(e);
                    callback.onFailure(code, "request error:" + e.toString());
                }
                break;
            }
            case 6: {
                AiRequestCallback action = (AiRequestCallback) this.target;
                IOException e = (IOException) this.argument;
                if (action != null) {
                    int code = ZipUtils.errorCode(e);
                    String msg = "request error:" + e.toString();
                    // The result is delivered only if listenerRef currently yields an
                    // AiResultListener, as a JSON string built from the code, the request id and
                    // the message.
                    Object h = action.listenerRef.get();
                    if (h instanceof AiResultListener) {
                        ((AiResultListener) h).onResult(AppUtils.buildResultJson(code, action.requestId, msg));
                    }
                }
                break;
            }
            case 7: {
                DoubaoTask action = (DoubaoTask) this.target;
                Exception e = (Exception) this.argument;
                // The failure goes to the client owning the task: its callback gets a
                // RuntimeException whose text carries code -1 and the cause, and only then is the
                // session finished.
                DoubaoClient k = (DoubaoClient) action.owner;
                k.callback.onFailure(new RuntimeException("doubao error code:-1  msg:"+e));
                k.session.finish();
                break;
            }
            case 8: {
                DoubaoClient k = (DoubaoClient) this.target;
                Throwable t = (Throwable) this.argument;
                // Same shutdown order as case 7, but the throwable is passed on as it is, without
                // wrapping.
                k.callback.onFailure(t);
                k.session.finish();
                break;
            }
            case 9: {
                // Any exception from the handler is caught and logged, so a frame that fails to
                // parse does not escape the thread running this task.
                try {
                    ((GipWebSocket) this.target).handler.onMessage((byte[]) this.argument);
                } catch (Exception e) {
                    AppUtils.appendAndLog(new StringBuilder("WebSocket解析数据发生了异常："), LogUtils.getErrorInfo(e), "SudGIPWebSocket");
                }
                break;
            }
            case 10: {
                final LanguageCallback e2 = (LanguageCallback) this.target;
                final Glide b2 = (Glide) this.argument;
                char[] hexChars = ImageUtils.hexChars;
                // This guard must come before clearMemory, which Glide allows only on the main
                // thread.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    throw new IllegalArgumentException("You must call this method on the main thread");
                }
                // Drops Glide's in-memory image cache before the activity stack is rebuilt.
                b2.clearMemory();
                LanguageActivity activity = (LanguageActivity) e2.activity;
                Locale locale;
                // Reads the current locale, taking the first entry of the locale list on API 24
                // and later and the single locale field before that; any exception leaves it null.
                try {
                    if (Build.VERSION.SDK_INT >= 24) {
                        locale = activity.getResources().getConfiguration().getLocales().get(0);
                    } else {
                        locale = activity.getResources().getConfiguration().locale;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    locale = null;
                }
                if (locale != null) {
                    String lang = locale.getLanguage();
                    if (lang.length() > 0) {
                        "in".equals(lang);
                    }
                    TextUtils.isEmpty(locale.getCountry());
                }
                List<Activity> stack = ActivityUtils.getActivityList();
                // Starts at index 1, so the first activity in ActivityUtils' list stays alive and
                // each later one is finished with no transition animation.
                for (int i = 1; i < stack.size(); i++) {
                    Activity activity2 = stack.get(i);
                    activity2.finish();
                    activity2.overridePendingTransition(0, 0);
                }
                // Relaunches MainActivity with CLEAR_TOP and REORDER_TO_FRONT from the language
                // activity, which then finishes itself.
                Intent intent = new Intent(activity, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(intent);
                activity.finish();
                break;
            }
            case 11: {
                ComponentHolder h = (ComponentHolder) this.target;
                BarcodeResult event = (BarcodeResult) this.argument;
                Result result = event.getResult();
                // The capture manager is reached through the holder's target; its activity is the
                // one that receives the scan result.
                CaptureManager cap = (CaptureManager) h.target;
                Activity activity = cap.activity;
                String barcodeScaledPath = null;
                // When an image path is requested, the scan bitmap is saved as a quality-100 JPEG
                // in a new temp file in the cache directory; on IOException only a warning is
                // logged and the result goes out without an image path.
                if (cap.returnImagePath) {
                    Bitmap source = event.getBitmap();
                    try {
                        File f = File.createTempFile("barcodeimage", ".jpg", activity.getCacheDir());
                        FileOutputStream fos = new FileOutputStream(f);
                        source.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                        barcodeScaledPath = f.getAbsolutePath();
                    } catch (IOException ex) {
                        Log.w("f", "Unable to create temporary file and store bitmap! " + ex);
                    }
                }
                // Builds the result intent with the scan action; text and format are always set,
                // raw bytes only when present and non-empty.
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                intent.putExtra("SCAN_RESULT", result.getText());
                intent.putExtra("SCAN_RESULT_FORMAT", result.getBarcodeFormat().toString());
                byte[] rawBytes = result.getRawBytes();
                if (rawBytes != null && rawBytes.length > 0) {
                    intent.putExtra("SCAN_RESULT_BYTES", rawBytes);
                }
                // Each optional metadata entry is copied into its own extra only when it is
                // present in the map.
                Map<ResultMetadataType, Object> metadata = result.getResultMetadata();
                if (metadata != null) {
                    if (metadata.containsKey(ResultMetadataType.UPC_EAN_EXTENSION)) {
                        String extension = metadata.get(ResultMetadataType.UPC_EAN_EXTENSION).toString();
                        intent.putExtra("SCAN_RESULT_UPC_EAN_EXTENSION", extension);
                    }
                    Number orientation = (Number) metadata.get(ResultMetadataType.ORIENTATION);
                    if (orientation != null) {
                        intent.putExtra("SCAN_RESULT_ORIENTATION", orientation.intValue());
                    }
                    String error = (String) metadata.get(ResultMetadataType.ERROR_CORRECTION_LEVEL);
                    if (error != null) {
                        intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", error);
                    }
                    Iterable<byte[]> segments = (Iterable<byte[]>) metadata.get(ResultMetadataType.BYTE_SEGMENTS);
                    if (segments != null) {
                        // Segments are numbered from 0 in iteration order, so two segments become
                        // SCAN_RESULT_BYTE_SEGMENTS_0 and SCAN_RESULT_BYTE_SEGMENTS_1.
                        int i = 0;
                        for (byte[] segment : segments) {
                            intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_" + i, segment);
                            i++;
                        }
                    }
                }
                if (barcodeScaledPath != null) {
                    intent.putExtra("SCAN_RESULT_IMAGE_PATH", barcodeScaledPath);
                }
                // The result is set before closeAndFinish so that it is in place when the activity
                // finishes and returns to its caller.
                activity.setResult(Activity.RESULT_OK, intent);
                cap.closeAndFinish();
                break;
            }
            case 12: {
                NetworkDetectionListener e3 = (NetworkDetectionListener) this.target;
                NetworkDetectionDetailType type = (NetworkDetectionDetailType) this.argument;
                NetworkDetectionStep step = e3.step;
                if (step != null) {
                    NetworkDetectionDetail detail = new NetworkDetectionDetail();
                    detail.timestamp = System.currentTimeMillis();
                    detail.type = type;
                    step.detailList.add(detail);
                }
                break;
            }
            default: {
                // Every type without its own case runs this same barcode flow as case 11, so
                // target must be a ComponentHolder and argument a BarcodeResult.
                final ComponentHolder holder = (ComponentHolder) this.target;
                final BarcodeResult undecodeResult = (BarcodeResult) this.argument;
                final Result result = undecodeResult.getResult();
                final CaptureManager capture = (CaptureManager) holder.target;
                Activity activity = capture.activity;
                String barcodeScaledPath = null;
                if (capture.returnImagePath) {
                    final Bitmap source = undecodeResult.getBitmap();
                    try {
                        final File f = File.createTempFile("barcodeimage", ".jpg", activity.getCacheDir());
                        final FileOutputStream fos = new FileOutputStream(f);
                        source.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                        barcodeScaledPath = f.getAbsolutePath();
                    }
                    catch (IOException ex) {
                        Log.w("h", "Unable to create temporary file and store bitmap! " + ex);
                    }
                }
                final Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                intent.putExtra("SCAN_RESULT", result.getText());
                intent.putExtra("SCAN_RESULT_FORMAT", result.getBarcodeFormat().toString());
                final byte[] rawBytes = result.getRawBytes();
                if (rawBytes != null && rawBytes.length > 0) {
                    intent.putExtra("SCAN_RESULT_BYTES", rawBytes);
                }
                final Map<ResultMetadataType, Object> metadata = result.getResultMetadata();
                if (metadata != null) {
                    if (metadata.containsKey(ResultMetadataType.UPC_EAN_EXTENSION)) {
                        final String extension = metadata.get(ResultMetadataType.UPC_EAN_EXTENSION).toString();
                        intent.putExtra("SCAN_RESULT_UPC_EAN_EXTENSION", extension);
                    }
                    final Number orientation = (Number)metadata.get(ResultMetadataType.ORIENTATION);
                    if (orientation != null) {
                        intent.putExtra("SCAN_RESULT_ORIENTATION", orientation.intValue());
                    }
                    final String error = (String)metadata.get(ResultMetadataType.ERROR_CORRECTION_LEVEL);
                    if (error != null) {
                        intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", error);
                    }
                    final Iterable<byte[]> segments = (Iterable<byte[]>)metadata.get(ResultMetadataType.BYTE_SEGMENTS);
                    if (segments != null) {
                        int i = 0;
                        final Iterator<byte[]> iterator = segments.iterator();
                        while (iterator.hasNext()) {
                            final byte[] segment = iterator.next();
                            intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_" + i, segment);
                            ++i;
                        }
                    }
                }
                if (barcodeScaledPath != null) {
                    intent.putExtra("SCAN_RESULT_IMAGE_PATH", barcodeScaledPath);
                }
                // -1 is the value of Activity.RESULT_OK, the same result code case 11 uses.
                activity.setResult(-1, intent);
                capture.closeAndFinish();
                break;
            }
        }
    }

    /**
     * Constructor for the chat-send branch: type is fixed at 0, the message and helper are stored,
     * and the header parameter is not kept.
     */
    public DispatchTask(Header header, ChatMessage target, MediaHelper argument) {
        this.type = 0;
        this.target = target;
        this.argument = argument;
    }
}
