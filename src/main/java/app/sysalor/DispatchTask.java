/*
 * Bundles several unrelated roles into one class, chosen by which constructor built the instance;
 * `primary` and `secondary` hold that role's objects, and each method casts them to what it needs.
 * The roles are: forwarding game-runtime calls to a wrapped `GameResult`; adding request
 * signatures and checking headers; Glide decode and stream callbacks; a key-grouped linked map of
 * pooled values; a slot table searched by nearest index; zxing module-size scans over a
 * `BitMatrix`; and network-detection and OkHttp callbacks that post results to the UI thread or a
 * handler. No method checks `type`, so the caller must use the constructor that matches the
 * methods it will call. `type` only changes how `toString` renders the instance.
 */
package app.sysalor;

import core.CoreExecutors;
import core.DownloadCallback;
import app.core.PackageListFailTask;
import core.PendingRequest;
import core.RequestClient;
import app.core.ResultRunnable;
import app.core.RuntimeHttpService;
import scheduler.TaskScheduler;
import app.model.ToastWindow;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import cache.Key;
import cache.LinkedNode;
import slots.Slot;
import slots.SlotRange;
import app.config.ConfigProvider;
import com.google.zxing.common.detector.MathUtils;
import app.preload.DownloadTask;
import plugin.PluginExtractTask;
import app.callback.ProgressCallback;
import core.CoreHandle;
import gameruntime.CoreLoadCallback;
import gameruntime.GameCallback;
import engine.GameResult;
import image.SizeResult;
import image.SizeState;
import app.net.events.RequestDecorator;
import events.ResultListener;
import app.playback.ComponentHolder;
import app.runtime.ClonableList;
import app.runtime.DispatchRunnable;
import app.runtime.Header;
import app.runtime.PackageListResultTask;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.detector.AlignmentPattern;
import com.google.zxing.qrcode.detector.Detector;
import app.ui.SessionIdHolder;
import app.runtime.RuntimeUtils;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.util.ExceptionPassthroughInputStream;
import com.bumptech.glide.util.MultiClassKey;
import sizing.SizeListener;
import sysalor.CheckerConfig;
import app.detection.DetectionStepHolder;
import app.detection.DetectionCompletion;
import app.detection.DetectionCollector;
import app.detection.DetectionTask;
import app.sysalor.NetworkDetectionListener;
import media.picker.PictureSelectorConfig;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.collection.ArrayMap;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import tech.sud.gip.asr.base.CallbackWrapper;
import tech.sud.gip.base.ThreadUtils;
import tech.sud.gip.core.network.detection.NetworkDetectionStatus;
import tech.sud.gip.core.network.detection.NetworkDetectionStep;
import tech.sud.gip.core.network.detection.NetworkDetectionStepResult;
import tech.sud.gip.logger.SudLogger;
import tech.sud.logger.LogUtils;

/**
 * Each interface method reads `primary` and `secondary` through casts. Calling a method on an
 * instance built for another role throws ClassCastException, or NullPointerException where that
 * field was left null.
 */
public class DispatchTask implements GameResult, RequestDecorator, SizeListener, Downsampler.DecodeCallbacks, Callback, ResultListener {

    /**
     * Set once by the constructor. Only `toString` reads it, to choose between the grouped-map
     * dump (4), the slot table (15) and the default text.
     */
    public final int type;
    public Object primary;
    public Object secondary;

    /**
     * Stores both objects without checking them, so any combination is possible; the methods later
     * called decide which casts must hold.
     */
    public DispatchTask(int type, Object primary, Object secondary) {
        this.type = type;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * `secondary` must be the `ExceptionPassthroughInputStream` the bitmap was decoded from. A
     * decode that succeeded on a stream that recorded an IOException is treated as failed.
     */
    @Override
    public void onDecodeComplete(BitmapPool target, Bitmap bitmap) {
        try {
            IOException error = ((ExceptionPassthroughInputStream) this.secondary).getException();
            if (error != null) {
                // The already decoded bitmap goes back to the pool before the error is raised,
                // because the caller gets no bitmap to release once the exception propagates.
                if (bitmap != null) {
                    target.put(bitmap);
                }
                throw error;
            }
        } catch (Throwable th) {
            // `rethrow` lets the checked IOException leave this callback, whose signature declares
            // no checked exceptions, as the same exception object.
            throw rethrow(th);
        }
    }

    /**
     * Pure delegation to the `GameResult` stored by the single-argument constructor.
     */
    @Override
    public void loadCore(CoreLoadCallback packageLoadCallback) {
        ((GameResult) this.primary).loadCore(packageLoadCallback);
    }

    /**
     * Reads the SDK info under the `TaskScheduler` class lock. When it is still null the callback
     * fails and nothing is delegated. Otherwise a `PackageListFailTask` is queued on the task
     * executor, and the wrapped runtime receives a `CallbackWrapper` that carries the SDK info.
     */
    @Override
    public void createGameHandle(Activity activity, Bundle bundle, CoreHandle coreHandle, GameCallback gameCallback) {
        ToastWindow sdk;
        synchronized (TaskScheduler.class) {
            String tag = TaskScheduler.tag;
            sdk = TaskScheduler.appInfo;
        }
        if (sdk == null) {
            // `secondary` here is the log tag built by the `GameResult` constructor, for example
            // "SUD_GIP DispatchTask".
            SudLogger.e((String) this.secondary, "Please successfully initialize the sdk first");
            LogUtils.file("SudCrGameRuntimeImpl", "Please successfully initialize the sdk first");
            gameCallback.onFailure(new RuntimeException("Please successfully initialize the sdk first"));
            return;
        }
        RuntimeHttpService runtimeHttpService = TaskScheduler.service;
        // `getClass()` serves as a null check: a null service throws here, before any task is
        // queued or delegation happens.
        runtimeHttpService.getClass();
        CoreExecutors.taskExecutor.execute(new PackageListFailTask(0, runtimeHttpService));
        ((GameResult) this.primary).createGameHandle(activity, bundle, coreHandle, new CallbackWrapper(gameCallback, sdk, 10, false));
    }

    /**
     * `primary` is the HTTP service and `secondary` the string handed to the static signer, which
     * adds its headers to the builder in place.
     */
    @Override
    public void decorate(Request.Builder builder) {
        RuntimeHttpService runtimeHttpService = (RuntimeHttpService) this.primary;
        String str = (String) this.secondary;
        runtimeHttpService.getClass();
        RuntimeHttpService.addSignatureHeaders(str, builder);
    }

    /**
     * Forwards only the four listed manager names. Any other name, including null (the literal's
     * `equals` returns false for it), yields null without touching the wrapped runtime.
     */
    @Override
    public Object getManager(String str) {
        if ("rt_manager_core".equals(str) || "rt_manager_plugin".equals(str) || "rt_manager_game_package".equals(str) || "rt_manager_user".equals(str)) {
            return ((GameResult) this.primary).getManager(str);
        }
        return null;
    }

    /**
     * Glide decode hook for the stream stored in `primary`; `secondary` is not read.
     */
    @Override
    public void onObtainBounds() {
        // Sets the mark limit to the buffer length while holding the stream's own monitor.
        RecyclableBufferedInputStream rewindableStream = (RecyclableBufferedInputStream) this.primary;
        rewindableStream.fixMarkLimit();
    }

    /**
     * `primary` must be a `ComponentHolder` whose `target` is a `DownloadTask`, which is used only
     * for the log line. The result handling itself is posted to the UI thread as a
     * `PackageListResultTask` of kind 15.
     */
    public void notifyCompleted(Object obj) {
        LogUtils.file("SudDownloadTask", "processor onCompleted mgId:" + ((DownloadTask) ((ComponentHolder) this.primary).target).mgId);
        ThreadUtils.postUITask(new PackageListResultTask(15, this, obj));
    }

    /**
     * Sets up the `GameResult` forwarding role used by `loadCore`, `createGameHandle` and
     * `getManager`, with the log tag in `secondary`.
     */
    public DispatchTask(GameResult gameResult) {
        this.type = 0;
        this.secondary = "SUD_GIP ".concat(DispatchTask.class.getSimpleName());
        this.primary = gameResult;
    }

    /**
     * Linear, case-insensitive scan of the header list created by the `String` constructor.
     * "content-type" matches a stored "Content-Type", and an empty list returns false.
     */
    public boolean containsHeader(String str) {
        ClonableList clonableList = (ClonableList) this.secondary;
        for (int i = 0; i < clonableList.items.size(); i++) {
            if (clonableList.items.get(i).name.equalsIgnoreCase(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs a scan from each point toward the other and combines the two results. If one run is
     * NaN, the other alone is divided by 7. Otherwise the sum is divided by 14, so 70 and 84 give
     * 154 / 14 = 11. If both are NaN, the result is NaN.
     */
    public float sizeEstimate(ResultPoint resultPoint, ResultPoint resultPoint2) {
        int i = (int) resultPoint.getX();
        int i2 = (int) resultPoint.getY();
        int i3 = (int) resultPoint2.getX();
        int i4 = (int) resultPoint2.getY();
        float sizeEstimateAverage = sizeEstimateAverage(i, i2, i3, i4);
        // The second scan starts at the other point, so the pattern is measured from both ends.
        float sizeEstimateAverage2 = sizeEstimateAverage((int) resultPoint2.getX(), i4, (int) resultPoint.getX(), i2);
        if (java.lang.Float.isNaN(sizeEstimateAverage)) {
            return sizeEstimateAverage2 / 7.0f;
        }
        if (java.lang.Float.isNaN(sizeEstimateAverage2)) {
            return sizeEstimateAverage / 7.0f;
        }
        return (sizeEstimateAverage + sizeEstimateAverage2) / 14.0f;
    }

    /**
     * The library method is protected, which is why an anonymous `Detector` subclass is used. `f`
     * is the module size, `i` and `i2` the estimated x and y, and `f2` the allowance factor, so
     * this method's argument order differs from the library call. NotFoundException propagates
     * when no pattern is found.
     */
    public AlignmentPattern findAlignmentPattern(final float f, final float f2, final int i, final int i2) throws NotFoundException {
        // The search itself is the library's (zxing's Detector.findAlignmentInRegion).
        return new Detector((BitMatrix) this.primary) {
            // Runs on the `BitMatrix` stored in `primary` by the `BitMatrix` constructor.
            AlignmentPattern find() throws NotFoundException {
                return findAlignmentInRegion(f, i, i2, f2);
            }
        }.find();
    }

    /**
     * Returns the most recently added value for `key`, or null, and moves that key's node to just
     * before the sentinel head in `primary`. A key not yet in the map gets a new, empty node, so a
     * miss still leaves a node behind.
     */
    public Object pollFromBucket(Key key) {
        HashMap hashMap = (HashMap) this.secondary;
        LinkedNode linkedNode = (LinkedNode) hashMap.get(key);
        if (linkedNode == null) {
            linkedNode = new LinkedNode(key);
            hashMap.put(key, linkedNode);
        } else {
            // The node already holds an equal key, so the passed-in key is handed to `offer()` and
            // not stored.
            key.offer();
        }
        // Unlinks the node from its current neighbours before it is relinked next to the head, so
        // it never appears twice in the ring.
        LinkedNode linkedNode2 = linkedNode.next;
        linkedNode2.prev = linkedNode.prev;
        linkedNode.prev.next = linkedNode2;
        LinkedNode linkedNode3 = (LinkedNode) this.primary;
        linkedNode.next = linkedNode3;
        linkedNode.prev = linkedNode3.prev;
        linkedNode3.prev.next = linkedNode;
        linkedNode.next.prev = linkedNode;
        ArrayList arrayList = linkedNode.values;
        // Values come off the end of the list (last in, first out). The node stays in the ring and
        // the map even after its list becomes empty.
        if ((arrayList != null ? arrayList.size() : 0) > 0) {
            ArrayList arrayList2 = linkedNode.values;
            return arrayList2.remove(arrayList2.size() - 1);
        }
        return null;
    }

    /**
     * Tries the exact offset first, then widens by one step at a time up to four, checking the
     * lower index before the higher one. With min 10 and i = 15 the order is 5, 4, 6, 3, 7, 2, 8,
     * 1, 9. `i` must lie within the range, or the first array access throws.
     */
    public Slot findNearestSlot(int i) {
        Slot[] slotArr = (Slot[]) this.secondary;
        Slot slot = slotArr[toSlotOffset(i)];
        if (slot != null) {
            return slot;
        }
        for (int i2 = 1; i2 < 5; i2++) {
            // Bounds checks skip only the side that runs off the array; the other side is still
            // searched at that distance.
            if (toSlotOffset(i) - i2 >= 0) {
                slot = slotArr[toSlotOffset(i) - i2];
                if (slot != null) {
                    return slot;
                }
            }
            if (toSlotOffset(i) + i2 < slotArr.length) {
                slot = slotArr[toSlotOffset(i) + i2];
                if (slot != null) {
                    return slot;
                }
            }
        }
        // No filled slot lies within four positions of the requested one.
        return null;
    }

    /**
     * Maps a value to its array index relative to the range minimum; with min 10, value 12 gives
     * index 2.
     */
    public int toSlotOffset(int i) {
        return i - ((SlotRange) this.primary).min;
    }

    /**
     * A width or height of zero or less keeps the previous value. A stored 100x200 and a result of
     * 0x300 become 100x300, which is forwarded as an `int[]` when `secondary` holds a listener.
     */
    @Override
    public void onSizeChanged(Object obj) {
        SizeResult sizeResult = (SizeResult) obj;
        SizeState sizeState = (SizeState) this.primary;
        int i = sizeResult.width;
        if (i > 0) {
            sizeState.width = i;
        }
        int i2 = sizeResult.height;
        if (i2 > 0) {
            sizeState.height = i2;
        }
        SizeListener sizeListener = (SizeListener) this.secondary;
        if (sizeListener != null) {
            sizeListener.onSizeChanged(new int[]{sizeState.width, sizeState.height});
        }
    }

    /**
     * A new key's node goes right after the sentinel head and is added to the map. An existing
     * key's node keeps its place in the ring, and only its value list grows.
     */
    public void addToBucket(Key key, Object obj) {
        HashMap hashMap = (HashMap) this.secondary;
        LinkedNode linkedNode = (LinkedNode) hashMap.get(key);
        if (linkedNode == null) {
            linkedNode = new LinkedNode(key);
            linkedNode.next = linkedNode;
            LinkedNode linkedNode2 = (LinkedNode) this.primary;
            linkedNode.next = linkedNode2.next;
            linkedNode.prev = linkedNode2;
            linkedNode2.next = linkedNode;
            linkedNode.next.prev = linkedNode;
            hashMap.put(key, linkedNode);
        } else {
            // As in `pollFromBucket`, the duplicate key is handed to `offer()` because the node
            // keeps its own key.
            key.offer();
        }
        // The value list is created on the first insert, which is why readers treat a null list as
        // size 0.
        if (linkedNode.values == null) {
            linkedNode.values = new ArrayList();
        }
        linkedNode.values.add(obj);
    }

    /**
     * Records the initialization failure on the step held in `primary` and marks that step
     * completed. It then posts the code and message to the UI thread through the collector in
     * `secondary`.
     */
    @Override
    public void onFailure(int i, String str) {
        LogUtils.file("NetworkDetectionTask", "initSDK failure:" + i + " retMsg:" + str);
        NetworkDetectionStepResult networkDetectionStepResult = new NetworkDetectionStepResult();
        networkDetectionStepResult.code = i;
        networkDetectionStepResult.msg = str;
        NetworkDetectionStep networkDetectionStep = ((DetectionStepHolder) this.primary).step;
        networkDetectionStep.status = NetworkDetectionStatus.COMPLETED;
        networkDetectionStep.result = networkDetectionStepResult;
        DetectionCollector detectionState = (DetectionCollector) this.secondary;
        ThreadUtils.postUITask(new ResultRunnable(detectionState, i, str, 2));
    }

    /**
     * The body must be JSON with an integer "ret_code" and a "data" object containing
     * "runtime_code". Both values go to the holder's handler even when the code is non-zero.
     */
    @Override
    public void onResponse(Call call, Response response) {
        SessionIdHolder sessionIdHolder = (SessionIdHolder) this.secondary;
        try {
            ResponseBody responseBody = response.body();
            // A null body throws here and takes the same error path as a read or parse failure.
            Objects.requireNonNull(responseBody);
            String string = responseBody.string();
            JSONObject jSONObject = new JSONObject(string);
            int i = jSONObject.getInt("ret_code");
            ((Handler) sessionIdHolder.handler).post(new DispatchRunnable(this, i, jSONObject.getJSONObject("data").getString("runtime_code")));
        } catch (Exception e) {
            // A missing body, a read error and a missing field all end here. They reach the
            // handler as a kind-14 `PackageListResultTask`, while the OkHttp transport failure
            // uses kind 13.
            e.printStackTrace();
            ((Handler) sessionIdHolder.handler).post(new PackageListResultTask(14, this, e));
        }
    }

    /**
     * Marks the initialization step successful, then turns the returned checker list into one
     * detection request per usable entry. A collector already marked finished stops here, after
     * the step update.
     */
    @Override
    public void onSuccess(String str) {
        NetworkDetectionStepResult networkDetectionStepResult = new NetworkDetectionStepResult();
        networkDetectionStepResult.code = 0;
        networkDetectionStepResult.msg = "success";
        NetworkDetectionStep networkDetectionStep = ((DetectionStepHolder) this.primary).step;
        networkDetectionStep.status = NetworkDetectionStatus.COMPLETED;
        networkDetectionStep.result = networkDetectionStepResult;
        DetectionCollector detectionState = (DetectionCollector) this.secondary;
        if (detectionState.finished) {
            return;
        }
        ArrayList arrayList = detectionState.pendingItems;
        int i;
        String str2;
        // Stays null when "data" is absent or empty, which later sends the run straight to
        // completion.
        ArrayList arrayList2 = null;
        try {
            JSONObject jSONObject = new JSONObject(str);
            // A missing "ret_code" throws and falls into the catch block. A missing "ret_msg"
            // becomes an empty string through `optString`.
            i = jSONObject.getInt("ret_code");
            str2 = jSONObject.optString("ret_msg");
            JSONArray optJSONArray = jSONObject.optJSONArray("data");
            if (optJSONArray != null && optJSONArray.length() > 0) {
                arrayList2 = new ArrayList();
                for (int i2 = 0; i2 < optJSONArray.length(); i2++) {
                    JSONObject jSONObject2 = optJSONArray.getJSONObject(i2);
                    CheckerConfig checkerConfig = new CheckerConfig();
                    checkerConfig.name = jSONObject2.optString("name");
                    checkerConfig.protocol = jSONObject2.optString("protocol");
                    checkerConfig.method = jSONObject2.optString("method");
                    checkerConfig.url = jSONObject2.optString("url");
                    arrayList2.add(checkerConfig);
                }
            }
        } catch (Exception e) {
            LogUtils.file("NetworkDetectionTask", "parseCheckerUrlConfig error:" + LogUtils.getErrorInfo(e));
            str2 = e.toString();
            // A parse failure is reported like a server error, with code -1 and the exception text
            // as the message.
            i = -1;
        }
        if (i != 0) {
            ThreadUtils.postUITask(new ResultRunnable(detectionState, i, str2, 2));
            return;
        }
        if (arrayList2 != null && arrayList2.size() != 0) {
            ArrayList arrayList3 = new ArrayList();
            Iterator it = arrayList2.iterator();
            while (it.hasNext()) {
                CheckerConfig checkerConfig2 = (CheckerConfig) it.next();
                // Entries without a URL are dropped. http and https entries are kept only for GET
                // or POST, and ws and wss entries for any method. So https/PUT is dropped and wss
                // with an empty method is kept.
                if (!TextUtils.isEmpty(checkerConfig2.url)) {
                    if ("http".equalsIgnoreCase(checkerConfig2.protocol) || "https".equalsIgnoreCase(checkerConfig2.protocol)) {
                        if ("get".equalsIgnoreCase(checkerConfig2.method) || "post".equalsIgnoreCase(checkerConfig2.method)) {
                            arrayList3.add(checkerConfig2);
                        }
                    } else if ("ws".equalsIgnoreCase(checkerConfig2.protocol) || "wss".equalsIgnoreCase(checkerConfig2.protocol)) {
                        arrayList3.add(checkerConfig2);
                    }
                }
            }
            // When every entry was filtered out, this is handled the same as receiving no entries
            // at all.
            if (arrayList3.size() == 0) {
                ThreadUtils.postUITask(new DetectionCompletion(detectionState, 1));
            } else {
                // The expected count is stored before any request starts.
                detectionState.total = arrayList3.size();
                RequestClient requestClient = ConfigProvider.requestClient;
                Iterator it2 = arrayList3.iterator();
                while (it2.hasNext()) {
                    CheckerConfig checkerConfig3 = (CheckerConfig) it2.next();
                    DetectionStepHolder detectionItem = new DetectionStepHolder();
                    detectionItem.name = checkerConfig3.name;
                    detectionItem.url = checkerConfig3.url;
                    // Identifiers continue from the collector's counter, so with `nextId` at 0,
                    // three kept entries get ids 1, 2 and 3.
                    int i3 = detectionState.nextId + 1;
                    detectionState.nextId = i3;
                    NetworkDetectionStep networkDetectionStep2 = detectionItem.step;
                    networkDetectionStep2.identifier = i3;
                    networkDetectionStep2.protocol = checkerConfig3.protocol;
                    networkDetectionStep2.method = checkerConfig3.method;
                    detectionState.steps.add(detectionItem);
                    NetworkDetectionListener stepTask = new NetworkDetectionListener(networkDetectionStep2);
                    PluginExtractTask pluginExtractTask = new PluginExtractTask(10, detectionState, detectionItem);
                    if ("http".equalsIgnoreCase(checkerConfig3.protocol) || "https".equalsIgnoreCase(checkerConfig3.protocol)) {
                        if ("get".equalsIgnoreCase(checkerConfig3.method)) {
                            String str4 = checkerConfig3.url;
                            PendingRequest pendingRequest = new PendingRequest();
                            // GET and POST requests are recorded in the collector's pending list
                            // through this alias. WebSocket checks below are not recorded there.
                            arrayList.add(pendingRequest);
                            requestClient.getClass();
                            // Each GET download receives a fresh MD5 of a random UUID as its
                            // second argument.
                            String hash = RuntimeUtils.md5OfString(UUID.randomUUID().toString());
                            CoreExecutors.ioExecutor.execute(new DownloadCallback(requestClient, str4, hash, new ProgressCallback(), stepTask, pendingRequest, pluginExtractTask));
                        } else if ("post".equalsIgnoreCase(checkerConfig3.method)) {
                            String str5 = checkerConfig3.url;
                            PendingRequest pendingRequest2 = new PendingRequest();
                            arrayList.add(pendingRequest2);
                            // POST checks send an empty string as the body.
                            requestClient.post(str5, "", stepTask, pluginExtractTask, pendingRequest2);
                        }
                    } else if ("ws".equalsIgnoreCase(checkerConfig3.protocol) || "wss".equalsIgnoreCase(checkerConfig3.protocol)) {
                        String str6 = checkerConfig3.url;
                        // WebSocket checks open directly on the shared OkHttp client, and the
                        // `DetectionTask` listener receives the socket events.
                        CoreExecutors.okHttpClient.newWebSocket(new Request.Builder().url(str6).build(), new DetectionTask(detectionState, str6, detectionItem));
                    }
                }
            }
        } else {
            ThreadUtils.postUITask(new DetectionCompletion(detectionState, 1));
        }
    }

    /**
     * `ArrayMap` is not thread-safe, so writes lock on the map itself. The key combines all three
     * classes, so the same three classes replace an earlier list.
     */
    public void putCachedList(Class cls, Class cls2, Class cls3, List list) {
        synchronized (((ArrayMap) this.secondary)) {
            ((ArrayMap) this.secondary).put(new MultiClassKey(cls, cls2, cls3), list);
        }
    }

    /**
     * Walks forward from the node after the head, where `addToBucket` places new keys, and returns
     * the last value of the first node that has one. Empty nodes met on the way are removed from
     * the ring and the map, and their keys are handed to `offer()`. The result is null once only
     * the head remains.
     */
    public Object removeLeastRecent() {
        LinkedNode linkedNode = (LinkedNode) this.primary;
        LinkedNode linkedNode2 = linkedNode.next;
        while (!linkedNode2.equals(linkedNode)) {
            Object remove = null;
            Object obj = linkedNode2.key;
            ArrayList arrayList = linkedNode2.values;
            int size = arrayList != null ? arrayList.size() : 0;
            if (size > 0) {
                ArrayList arrayList2 = linkedNode2.values;
                remove = arrayList2.remove(arrayList2.size() - 1);
            }
            if (remove != null) {
                return remove;
            }
            LinkedNode linkedNode3 = linkedNode2.next;
            linkedNode3.prev = linkedNode2.prev;
            linkedNode2.prev.next = linkedNode3;
            ((HashMap) this.secondary).remove(obj);
            ((Key) obj).offer();
            // The unlinked node still holds its own `next` pointer, so advancing through it
            // reaches the following node.
            linkedNode2 = linkedNode2.next;
        }
        return null;
    }

    /**
     * Walks a Bresenham line from (i, i2) toward (i3, i4) across a black, white, black run. It
     * returns the distance from the start to the pixel where the run turns white again, or NaN if
     * the run is not complete.
     */
    public float sizeAlongLine(int i, int i2, int i3, int i4) {
        boolean z = Math.abs(i4 - i2) > Math.abs(i3 - i);
        // When the line is steep, walk along y instead of x
        int i5;
        int i6;
        int i7;
        int i8;
        if (z) {
            i6 = i2;
            i7 = i;
            i8 = i4;
            i5 = i3;
        } else {
            i6 = i;
            i7 = i2;
            i8 = i3;
            i5 = i4;
        }
        // `abs` is the step count on the major axis and `abs2` on the minor axis. The error term
        // starts at minus half the major span, so the minor coordinate moves at the midpoint.
        int abs = Math.abs(i8 - i6);
        int abs2 = Math.abs(i5 - i7);
        int i11 = (-abs) / 2;
        int i12 = i6 < i8 ? 1 : -1;
        int i13 = i7 < i5 ? 1 : -1;
        // The loop bound is one past the end point, so the end pixel itself is tested.
        int i14 = i8 + i12;
        int i15 = 0;
        int i16 = i7;
        for (int i17 = i6; i17 != i14; i17 += i12) {
            int i18 = z ? i16 : i17;
            int i19 = z ? i17 : i16;
            // State 0 waits for a white pixel, state 1 for black and state 2 for white again. The
            // test is written as a comparison of two booleans, so one line covers all three
            // states.
            if (i15 == 1 == ((BitMatrix) this.primary).get(i18, i19)) {
                if (i15 == 2) {
                    return MathUtils.distance(i17, i16, i6, i7);
                }
                i15++;
            }
            i11 += abs2;
            if (i11 > 0) {
                // Stops once the minor coordinate has reached its end value, even if the major
                // axis has not.
                if (i16 == i5) {
                    break;
                }
                i16 += i13;
                i11 -= abs;
            }
        }
        // The run ended in its second black part when the line ran out, so the distance to one
        // step past the end point is used.
        if (i15 == 2) {
            return MathUtils.distance(i14, i5, i6, i7);
        }
        return Float.NaN;
    }

    /**
     * Scans from the start toward the other point, then the same distance the opposite way, with
     * the mirrored end clamped to the image. The axis that is not clamped is scaled by the same
     * fraction. From (10,20) toward (30,40), the mirror x of -10 is clamped to 0 with f = 0.5, y
     * becomes 10, and the second scan goes to (0,10).
     */
    public float sizeEstimateAverage(int i, int i2, int i3, int i4) {
        BitMatrix bitMatrix = (BitMatrix) this.primary;
        float sizeAlongLine = sizeAlongLine(i, i2, i3, i4);
        int i5 = i - (i3 - i);
        float f = 1.0f;
        if (i5 < 0) {
            f = (float) i / (i - i5);
            i5 = 0;
        } else {
            int i6 = bitMatrix.getWidth();
            if (i5 >= i6) {
                int i7 = i6 - 1;
                f = (float) (i7 - i) / (i5 - i);
                i5 = i7;
            }
        }
        int i8 = (int) (i2 - ((i4 - i2) * f));
        float f2 = 1.0f;
        if (i8 < 0) {
            f2 = (float) i2 / (i2 - i8);
            i8 = 0;
        } else {
            int i9 = bitMatrix.getHeight();
            if (i8 >= i9) {
                int i10 = i9 - 1;
                f2 = (float) (i10 - i2) / (i8 - i2);
                i8 = i10;
            }
        }
        // Both scans start on the same pixel, which is counted twice, so 1 is subtracted from the
        // sum.
        return (sizeAlongLine(i, i2, (int) ((i5 - i) * f2 + i), i8) + sizeAlongLine) - 1.0f;
    }

    /**
     * Kind 4 lists the grouped map from the node before the head backwards, for example
     * "GroupedLinkedMap( {a:2}, {b:0} )". An empty map gives "GroupedLinkedMap(  )". Kind 15
     * prints one row per array index with count and limit.
     */
    @Override
    public String toString() {
        switch (this.type) {
            case 4:
                StringBuilder sb = new StringBuilder("GroupedLinkedMap( ");
                LinkedNode linkedNode = (LinkedNode) this.primary;
                LinkedNode linkedNode2 = linkedNode.prev;
                boolean z = false;
                while (!linkedNode2.equals(linkedNode)) {
                    z = true;
                    sb.append('{');
                    sb.append(linkedNode2.key);
                    sb.append(':');
                    ArrayList arrayList = linkedNode2.values;
                    sb.append(arrayList != null ? arrayList.size() : 0);
                    sb.append("}, ");
                    linkedNode2 = linkedNode2.prev;
                }
                if (z) {
                    // Removes the ", " left after the last entry, which exists only if at least
                    // one node was printed.
                    sb.delete(sb.length() - 2, sb.length());
                }
                sb.append(" )");
                return sb.toString();
            case 15:
                try (Formatter formatter = new Formatter()) {
                    Slot[] slotArr = (Slot[]) this.secondary;
                    int length = slotArr.length;
                    int i = 0;
                    int i2 = 0;
                    while (i2 < length) {
                        Slot slot = slotArr[i2];
                        if (slot == null) {
                            // Row numbers start at 0 for the first array slot, not at the range
                            // minimum.
                            formatter.format("%3d:    |   %n", Integer.valueOf(i));
                            i++;
                        } else {
                            formatter.format("%3d: %3d|%3d%n", Integer.valueOf(i), Integer.valueOf(slot.count), Integer.valueOf(slot.limit));
                            i++;
                        }
                        i2++;
                    }
                    return formatter.toString();
                }
            default:
                return super.toString();
        }
    }

    /**
     * Kind 13 prepares the cache used by `putCachedList`, and kind 14 creates a map paired with a
     * sparse array. Every other value sets up a grouped linked map with a sentinel node whose key
     * is null.
     */
    public DispatchTask(int i) {
        this.type = i;
        switch (i) {
            case 13:
                this.primary = new AtomicReference();
                this.secondary = new ArrayMap();
                return;
            case 14:
                HashMap hashMap = new HashMap();
                SparseArray sparseArray = new SparseArray();
                this.primary = hashMap;
                this.secondary = sparseArray;
                return;
            default:
                this.primary = new LinkedNode(null);
                this.secondary = new HashMap();
                return;
        }
    }

    /**
     * Keeps its own copy of the range and sizes the array to cover min through max inclusive, so
     * min 3 and max 7 give 5 slots.
     */
    public DispatchTask(SlotRange slotRange) {
        this.type = 15;
        this.primary = new SlotRange(slotRange);
        this.secondary = new Slot[(slotRange.max - slotRange.min) + 1];
    }

    /**
     * Leaves `primary` and `secondary` null, so every cast-based method fails on such an instance.
     */
    public DispatchTask(int i, boolean b) {
        this.type = i;
    }

    /**
     * Used for the module-size scans and the alignment search; `secondary` stays null.
     */
    public DispatchTask(BitMatrix bitMatrix) {
        this.type = 17;
        this.primary = bitMatrix;
    }

    /**
     * `secondary` keeps the holder, and `primary` receives a new picker config with preview on and
     * camera sound, recording and camera-first off.
     */
    public DispatchTask(ComponentHolder componentHolder) {
        this.type = 5;
        this.secondary = componentHolder;
        PictureSelectorConfig pictureSelectorConfig = new PictureSelectorConfig();
        this.primary = pictureSelectorConfig;
        pictureSelectorConfig.selectionMode = 1;
        pictureSelectorConfig.isPreview = true;
        pictureSelectorConfig.isCameraSound = false;
        pictureSelectorConfig.isRecording = false;
        pictureSelectorConfig.isCameraFirst = false;
    }

    /**
     * The first object goes to `secondary` and the second to `primary`, which is the reverse of
     * the three-argument constructor.
     */
    public DispatchTask(Object obj, Object obj2, int i, boolean b) {
        this.type = i;
        this.secondary = obj;
        this.primary = obj2;
    }

    /**
     * Transport failures reach the same handler as responses, as a kind-13 `PackageListResultTask`
     * carrying the IOException.
     */
    @Override
    public void onFailure(Call call, IOException iOException) {
        ((Handler) ((SessionIdHolder) this.secondary).handler).post(new PackageListResultTask(13, this, iOException));
    }

    /**
     * `URI.create` throws IllegalArgumentException for a malformed string, so construction fails
     * before the header list is used.
     */
    public DispatchTask(String str) {
        this.type = 2;
        this.secondary = new ClonableList();
        this.primary = URI.create(str);
    }

    /**
     * Stores the first string in `secondary` and the array in `primary`.
     */
    public DispatchTask(String str, String str2, String[] strArr) {
        this.type = 16;
        this.secondary = str;
        this.primary = strArr;
    }

    // Throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to a type variable is erased, so the original throwable, checked or not, is
        // thrown unchanged. The declared return type lets callers write `throw rethrow(t)`,
        // although no value is ever returned.
        throw (T) thrown;
    }
}
