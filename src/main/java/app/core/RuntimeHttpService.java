/*
 * Talks to the SDK runtime server. URLs are built from the Header's base address and the app info
 * TaskScheduler holds, and requests are signed with HMAC-SHA256 headers. Concurrent init requests
 * share one network call, and their listeners are completed together by succeedPendingListeners or
 * failPendingListeners, which act only on the group requestInit created. Game-run reports are
 * stored in preferences first and sent only once a server URL exists.
 */
package app.core;

import android.text.TextUtils;

import app.config.ConfigProvider;
import app.device.DensityUtils;
import app.model.ToastWindow;
import app.prefs.PrefsStore;
import app.util.AppUtils;
import codec.Digests;
import core.CoreExecutors;
import core.InstallTask2;
import scheduler.TaskScheduler;
import tech.sud.logger.LogUtils;

import com.cocos.game.SUDdo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Request;

import runtime.RuntimeCommandHandler;

public final class RuntimeHttpService {
    public static final String TAG = "SUD_GIP " + RuntimeHttpService.class.getSimpleName();
    /** The init API's path under the SDK server's address. */
    public static final String INIT_PATH = "/sdk/runtime/init";

    public InstallTask2 pendingListeners;
    public Header config = Header.instance;
    public String cachedUrl;

    /**
     * Reads app info under TaskScheduler's class lock; without config or app info it returns the
     * last URL built, which is null until one has been built, and reportGameRun treats an empty
     * result as not initialized.
     */
    public final String getServerUrl() {
        Header cfg = this.config;
        ToastWindow runtimeConfig;
        synchronized (TaskScheduler.class) {
            runtimeConfig = TaskScheduler.appInfo;
        }
        if (cfg == null || runtimeConfig == null) {
            return cachedUrl;
        }
        cachedUrl = cfg.baseUrl + runtimeConfig.paths.primary;
        return cachedUrl;
    }

    /**
     * Unlike getServerUrl it keeps no cache, returning null whenever config or app info is
     * missing.
     */
    public final String getFallbackUrl() {
        Header cfg = this.config;
        ToastWindow runtimeConfig;
        synchronized (TaskScheduler.class) {
            runtimeConfig = TaskScheduler.appInfo;
        }
        if (cfg == null || runtimeConfig == null) {
            return null;
        }
        return cfg.baseUrl + runtimeConfig.paths.secondary;
    }

    /**
     * Signs a request: appId, configId, deviceId, timestamp and nonce joined by '&' are passed
     * with '&' and the body to SUDdo to form the signed text, which is HMAC-SHA256'd with the SDK
     * key and hex-encoded into sud-sdk-signature.
     */
    public static void addSignatureHeaders(String body, Request.Builder request) {
        String appId = ConfigProvider.appId;
        String appKey = ConfigProvider.sdkKey;
        String configId = ConfigProvider.configId;
        String deviceId = DensityUtils.getDeviceId();
        long currentTime = System.currentTimeMillis();
        String result = "";
        String timestamp = currentTime + "";
        // Masking to an unsigned 32-bit value keeps the nonce non-negative, for example -1 becomes
        // 4294967295.
        String nonce = (new Random().nextInt() & 0xFFFFFFFFL) + "";
        ToastWindow current = TaskScheduler.getAppInfo();
        String token = current != null ? current.token : null;
        // The bearer token header is sent only once app info holding a token exists.
        if (token != null) {
            request.addHeader("Authorization", "Bearer " + token);
        }
        String sign = SUDdo.SUDdo(new StringBuilder().append(appId).append("&")
                .append(configId).append("&")
                .append(deviceId).append("&")
                .append(timestamp).append("&")
                .append(nonce), "&", body);
        try {
            Mac hmacSha256 = Mac.getInstance("HmacSHA256");
            hmacSha256.init(new SecretKeySpec(appKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] hmac = hmacSha256.doFinal(sign.getBytes(StandardCharsets.UTF_8));
            // Each byte becomes two lowercase hex digits, high nibble first, so 0xAB gives "ab"
            // and a 32-byte HMAC yields 64 characters.
            char[] hexArray = "0123456789abcdef".toCharArray();
            char[] hexChars = new char[hmac.length * 2];
            for (int i = 0; i < hmac.length; i++) {
                int v = hmac[i] & 0xFF;
                hexChars[i * 2] = hexArray[v >>> 4];
                hexChars[i * 2 + 1] = hexArray[v & 0x0F];
            }
            result = new String(hexChars);
        } catch (Exception e) {
            AppUtils.appendAndLog(new StringBuilder("异常:"), LogUtils.getErrorInfo(e), "HamcUtils");
        }
        request.addHeader("sud-sdk-device-id", deviceId);
        request.addHeader("sud-sdk-timestamp", timestamp);
        request.addHeader("sud-sdk-nonce", nonce);
        request.addHeader("sud-sdk-signature", result);
    }

    /**
     * Detaches the group before notifying, so a requestInit made from a listener starts a fresh
     * group and request rather than joining this finished one; each listener is removed as it is
     * notified.
     */
    public final synchronized void succeedPendingListeners() {
        InstallTask2 pending = this.pendingListeners;
        if (pending == null) {
            return;
        }
        ((RuntimeHttpService) pending.owner).pendingListeners = null;
        if (pending.listeners == null || pending.listeners.size() <= 0) {
            return;
        }
        for (final ListIterator<InstallTask2> it = pending.listeners.listIterator(); it.hasNext(); ) {
            it.next().onSuccess();
            it.remove();
        }
    }

    /**
     * Same detach-then-notify order as succeedPendingListeners, passing code and msg to each
     * listener's onFailure.
     */
    public final synchronized void failPendingListeners(int code, String msg) {
        InstallTask2 pending = this.pendingListeners;
        if (pending == null) {
            return;
        }
        ((RuntimeHttpService) pending.owner).pendingListeners = null;
        if (pending.listeners == null || pending.listeners.size() <= 0) {
            return;
        }
        for (final ListIterator<InstallTask2> it = pending.listeners.listIterator(); it.hasNext(); ) {
            it.next().onFailure(code, msg);
            it.remove();
        }
    }

    /**
     * The first call with no pending group creates it and starts the init request on the task
     * executor; calls while a group is pending only join it, ignoring their url and code, and a
     * listener already present is not added twice.
     */
    public final synchronized void requestInit(String init_url, String code, InstallTask2 listener) {
        if (this.pendingListeners == null) {
            this.pendingListeners = new InstallTask2(0, this);
            if (this.pendingListeners.listeners == null) {
                this.pendingListeners.listeners = new ArrayList<>();
            }
            if (!pendingListeners.listeners.contains(listener)) {
                this.pendingListeners.listeners.add(listener);
            }
            CoreExecutors.taskExecutor.execute(new CallbackRunnable(this, code, 0, init_url));
        } else {
            if (this.pendingListeners.listeners == null) {
                this.pendingListeners.listeners = new ArrayList<>();
            }
            if (!pendingListeners.listeners.contains(listener)) {
                this.pendingListeners.listeners.add(listener);
            }
        }
    }

    /**
     * Inits the SDK's runtime side: the app id and code are kept for a later re-init, and the init
     * request goes to the init API under the SDK server's address.
     */
    public final void initSdk(String appId, String code, InstallTask2 listener) {
        synchronized (TaskScheduler.class) {
            TaskScheduler.appId = appId;
            TaskScheduler.code = code;
        }
        requestInit(this.config.baseUrl + INIT_PATH, code, listener);
    }

    /**
     * The payload is saved to the sudCrReportEvent.sp store under a fresh random key before the
     * URL check, so reports made before init are kept; sending starts only once getServerUrl
     * returns a non-empty address.
     */
    public final void reportGameRun(RuntimeCommandHandler data) {
        final String json;
        try {
            json = data.buildPayload();
        } catch (Exception e) {
            AppUtils.appendAndLog(new StringBuilder("reportGameRun json error:"), LogUtils.getErrorInfo(e), "RuntimeHttpService");
            return;
        }
        PrefsStore store = PrefsStore.of("sudCrReportEvent.sp");
        String key = Digests.digest(UUID.randomUUID().toString());
        store.putString(key, json, true);
        if (TextUtils.isEmpty(this.getServerUrl())) {
            AppUtils.logMessage("还未初始化sdk成功，等待上报的数据为：", json, "RuntimeHttpService");
            return;
        }

        final PackageListFailTask task = new PackageListFailTask(0, this);
        // Runs on CoreExecutors.taskExecutor, the executor the SDK-init gate runs this report task on too, off the calling thread.
        CoreExecutors.taskExecutor.execute(task);
    }
}
