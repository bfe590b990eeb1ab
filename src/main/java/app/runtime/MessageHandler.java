package app.runtime;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.blankj.utilcode.util.MessengerUtils$ServerService;

import app.images.BitmapCache;
import app.images.BitmapEntry;
import app.images.BitmapSizer;
import app.images.CacheEntry;
import app.images.CacheRequest;
import app.images.CacheStore;
import app.images.CacheTask;
import app.images.ImageLoader;
import app.images.LogMessage;
import app.images.NetworkTask;
import app.images.RemoteCallback;
import app.images.RetryChecker;
import app.images.StatsCounter;
import app.messaging.ClientRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * One Handler whose behaviour is chosen by kind. The target is cast to the type that kind expects,
 * so a target of the wrong type fails with ClassCastException on the first message it handles.
 */
public final class MessageHandler extends Handler {
    // Selects how the target is treated: 0 result dispatcher, 1 stats counter, 2 cache store,
    // 3 messenger service, 4 wrapped handler for dispatching, anything else a delegate handler.
    public final int kind;
    public Object target;

    /**
     * Kind 4 hands the whole dispatch to the wrapped handler, so this handler's own callback and
     * handleMessage never run; anything it throws is printed and swallowed so the looper keeps
     * going. Every other kind uses normal Handler dispatch, which ends in handleMessage below.
     */
    @Override
    public void dispatchMessage(Message msg) {
        switch (this.kind) {
            case 4: {
                try {
                    ((Handler) this.target).dispatchMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default: {
                super.dispatchMessage(msg);
                break;
            }
        }
    }

    @Override  // android.os.Handler
    public final void handleMessage(Message msg) {

        boolean releaseTask;
        switch (this.kind) {
            case 0: {
                ((DownloadResponseHandler) this.target).dispatchMessage(msg);
                break;
            }
            case 1: {

                // Stats messages: what 0 counts a hit, 1 a miss, 2 a decode whose size is in arg1,
                // 3 a transform with size in arg1, 4 a download whose size is a Long in obj. Any
                // other what is logged through the main handler.
                StatsCounter statsManager = (StatsCounter) this.target;
                switch (msg.what) {
                    case 0: {
                        statsManager.cacheHits += 1L;
                        return;
                    }
                    case 1: {
                        statsManager.cacheMisses += 1L;
                        return;
                    }
                    case 2: {
                        // The count is raised before dividing, so the divisor is at least 1.
                        // Integer division truncates: 3001 bytes over 3 decodes gives 1000.
                        ++statsManager.decodedCount;
                        statsManager.totalDecodedSize += (long) msg.arg1;
                        statsManager.averageDecodedSize = statsManager.totalDecodedSize / (long) statsManager.decodedCount;
                        return;
                    }
                    case 3: {
                        ++statsManager.transformedCount;
                        statsManager.totalTransformedSize += (long) msg.arg1;
                        statsManager.averageTransformedSize = statsManager.totalTransformedSize / (long) statsManager.decodedCount;
                        return;
                    }
                    case 4: {
                        ++statsManager.downloadCount;
                        // obj must be a Long; a null obj throws NullPointerException when unboxed.
                        statsManager.totalDownloadSize += ((long) ((Long) msg.obj));
                        statsManager.averageDownloadSize = statsManager.totalDownloadSize / (long) statsManager.downloadCount;
                        return;
                    }
                    default: {
                        ImageLoader.mainHandler.post(new LogMessage(msg, 1));
                        return;
                    }
                }
            }
            case 2: {
                switch (msg.what) {
                    case 1: {
                        // What 1 submits an entry; the stored entry itself is not checked for
                        // duplicates here.
                        CacheEntry requestState1 = (CacheEntry) msg.obj;
                        CacheStore cacheStore = (CacheStore) this.target;
                        cacheStore.submit(requestState1, true);
                        break;
                    }
                    case 2: {
                        // What 2 cancels one entry: it is detached from its shared request, then
                        // removed from the paused and retry maps so a later resume or reconnect
                        // does not resubmit it.
                        CacheEntry request1 = (CacheEntry) msg.obj;
                        CacheStore cacheStore = (CacheStore) this.target;
                        cacheStore.getClass();
                        LinkedHashMap map = cacheStore.requests;
                        String str = request1.key;
                        CacheRequest req = (CacheRequest) map.get(str);
                        if (req != null) {
                            req.detach(request1);
                            if (req.primaryEntry == null) {
                                ArrayList pendingTasks = req.childEntries;
                                // The request leaves the map only when no entries remain and its
                                // future exists and cancel(false) succeeds. A task that is already
                                // running or finished refuses the cancel, so its request stays
                                // mapped.
                                if (pendingTasks != null && !pendingTasks.isEmpty() || (req.future == null || !req.future.cancel(false))) {
                                    releaseTask = false;
                                } else {
                                    releaseTask = true;
                                }
                            } else {
                                releaseTask = false;
                            }
                            if (releaseTask) {
                                map.remove(str);
                            }
                        }
                        Set pausedTags = cacheStore.pausedTags;
                        if (pausedTags.contains(request1.tag)) {
                            cacheStore.pausedEntries.remove(request1.getTarget());
                        }
                        CacheEntry removedEntry = (CacheEntry) cacheStore.retryEntries.remove(request1.getTarget());
                        break;
                    }
                    case 4: {
                        // What 4 completes a request. The bitmap goes to the memory cache unless
                        // bit 2 of memoryFlags is set.
                        CacheRequest request = (CacheRequest) msg.obj;
                        CacheStore cacheStore = (CacheStore) this.target;
                        cacheStore.getClass();
                        int memoryFlags = request.memoryFlags;
                        String key = request.key;
                        if ((memoryFlags & 2) == 0) {
                            BitmapCache bitmapCache = (BitmapCache) cacheStore.memoryCache.target;
                            Bitmap bitmap = request.result;
                            // When caching is enabled, both the key and the decoded result must be
                            // present.
                            if (key == null || bitmap == null) {
                                throw new NullPointerException("key == null || bitmap == null");
                            }
                            int bitmapSize = BitmapSizer.sizeOf(bitmap);
                            // A bitmap larger than the whole cache is not stored, and any older
                            // bitmap under the same key is dropped so a stale image is not served.
                            if (bitmapSize > bitmapCache.maxSize()) {
                                bitmapCache.remove(key);
                            } else {
                                bitmapCache.put(key, new BitmapEntry(bitmap, bitmapSize));
                            }
                        }
                        // The request is unmapped before finish, so a new request for the same key
                        // starts fresh.
                        cacheStore.requests.remove(key);
                        cacheStore.finish(request);
                        request.loader.getClass();
                        break;
                    }

                    case 5: {
                        // What 5 handles a failed attempt: it either resubmits the request or
                        // finishes it as failed.
                        CacheRequest cacheRequest = (CacheRequest) msg.obj;
                        CacheStore cacheStore = (CacheStore) this.target;
                        cacheStore.getClass();
                        WeakHashMap<Object, CacheEntry> registeredEntries = cacheStore.retryEntries;
                        boolean enableRetryBackoff = cacheStore.scanNetwork;
                        Map<String, CacheRequest> activeRequests = cacheStore.requests;
                        ThreadPoolExecutor threadPoolExecutor = cacheStore.executor;

                        FutureTask future = cacheRequest.future;
                        RetryChecker retryChecker = cacheRequest.retryChecker;
                        String tag = cacheRequest.key;
                        ImageLoader imLoader = cacheRequest.loader;

                        NetworkInfo networkInfo;
                        // A cancelled request is left alone here; the cancel path already decided
                        // whether to unmap it.
                        if (future != null && future.isCancelled()) {
                            break;
                        }

                        // A shut-down executor cannot take a resubmitted task, so the request is
                        // finished as failed.
                        if (threadPoolExecutor.isShutdown()) {
                            imLoader.getClass();

                            activeRequests.remove(tag);
                            cacheStore.finish(cacheRequest);
                            break;
                        }

                        boolean shouldRetry = false;
                        // Network state is read only when scanNetwork is set; otherwise the retry
                        // checker receives null.
                        if (enableRetryBackoff) {
                            Context context = cacheStore.context.getApplicationContext();
                            NetworkInfo activeNetwork = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
                            networkInfo = activeNetwork;
                        } else {
                            networkInfo = null;
                        }

                        int retryCount = cacheRequest.retryCount;
                        // retryCount only counts down from a positive value, so a request is
                        // resubmitted at most as many times as its starting count. A count of 2
                        // allows two resubmits; at 0, shouldRetry stays false.
                        if (retryCount > 0) {
                            cacheRequest.retryCount = retryCount - 1;
                            shouldRetry = retryChecker.canRetry(networkInfo);
                        }

                        int useRawCache = 0;
                        if (shouldRetry) {
                            imLoader.getClass();

                            Object failure = cacheRequest.failure;
                            if (failure instanceof RemoteCallback) {
                                cacheRequest.networkFlags |= 1;
                            }

                            CacheTask task = new CacheTask(cacheRequest);
                            threadPoolExecutor.execute(task);
                            // The future is replaced so that a later cancel reaches the new task,
                            // not the one that failed.
                            cacheRequest.future = task;
                        } else {
                            // Entries are parked for a reconnect only when scanNetwork is set and
                            // the checker is a NetworkTask.
                            if (enableRetryBackoff) {
                                if (retryChecker instanceof NetworkTask) {
                                    useRawCache = 1;
                                }
                            }

                            boolean useRawCache2 = useRawCache != 0;
                            imLoader.getClass();

                            activeRequests.remove(tag);
                            cacheStore.finish(cacheRequest);

                            // Keep the entries so they can be resubmitted once the network is back.
                            if (useRawCache2) {
                                CacheEntry resultEntry = cacheRequest.primaryEntry;
                                if (resultEntry != null) {
                                    Object token = resultEntry.getTarget();
                                    // Entries with no target are not parked. retryEntries is a
                                    // WeakHashMap, so a parked entry disappears when its target is
                                    // collected.
                                    if (token != null) {
                                        resultEntry.pendingRetry = true;
                                        registeredEntries.put(token, resultEntry);
                                    }
                                }

                                ArrayList<CacheEntry> childEntries = cacheRequest.childEntries;
                                if (childEntries != null) {
                                    int count = childEntries.size();
                                    for (int i = 0; i < count; ++i) {
                                        CacheEntry childEntry = (CacheEntry) childEntries.get(i);
                                        Object childToken = childEntry.getTarget();
                                        if (childToken != null) {
                                            childEntry.pendingRetry = true;
                                            registeredEntries.put(childToken, childEntry);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }

                    case 6: {
                        // What 6 finishes a request as failed, with no retry.
                        CacheRequest cacheRequest = (CacheRequest) msg.obj;
                        CacheStore cacheStore = (CacheStore) this.target;
                        cacheStore.getClass();

                        ImageLoader imLoader = cacheRequest.loader;
                        imLoader.getClass();

                        Map<String, CacheRequest> activeRequests = cacheStore.requests;
                        String tag = cacheRequest.key;

                        activeRequests.remove(tag);
                        cacheStore.finish(cacheRequest);
                        break;
                    }

                    case 7: {
                        CacheStore cacheStore = (CacheStore) this.target;
                        cacheStore.getClass();

                        ArrayList<CacheRequest> pendingRequests = cacheStore.batch;
                        // Copying and then clearing means items added after this point go into the
                        // next batch. The copy is sent as what 8 even when it is empty.
                        ArrayList<CacheRequest> copiedRequests = new ArrayList<>(pendingRequests);

                        pendingRequests.clear();

                        Handler dispatchHandler = cacheStore.callbackHandler;
                        Message dispatchMessage = dispatchHandler.obtainMessage(8, copiedRequests);
                        dispatchHandler.sendMessage(dispatchMessage);

                        if (copiedRequests.isEmpty()) {
                            break;
                        }

                        CacheRequest firstRequest = (CacheRequest) copiedRequests.get(0);

                        ImageLoader imLoader = firstRequest.loader;
                        imLoader.getClass();
                        break;
                    }

                    case 9: {
                        // What 9 reacts to a network change. It sizes the pool to 1 for GPRS/EDGE,
                        // 2 for UMTS/CDMA/EVDO, 3 for other mobile subtypes, for unlisted types,
                        // or when not connected, and 4 for types 1, 6 and 9.
                        NetworkInfo networkInfo = (NetworkInfo) msg.obj;
                        CacheStore cacheStore = (CacheStore) this.target;

                        ThreadPoolExecutor threadPoolExecutor = cacheStore.executor;
                        WeakHashMap<Object, CacheEntry> registeredEntries = cacheStore.retryEntries;

                        if (threadPoolExecutor != null) {
                            int corePoolSize = 3;

                            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                                int networkType = networkInfo.getType();

                                switch (networkType) {
                                    case 0: {
                                        int networkSubtype = networkInfo.getSubtype();

                                        switch (networkSubtype) {
                                            case TelephonyManager.NETWORK_TYPE_GPRS:
                                            case TelephonyManager.NETWORK_TYPE_EDGE:
                                                corePoolSize = 1;
                                                break;
                                            case TelephonyManager.NETWORK_TYPE_UMTS:
                                            case TelephonyManager.NETWORK_TYPE_CDMA:
                                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                                corePoolSize = 2;
                                                break;
                                            case TelephonyManager.NETWORK_TYPE_LTE:
                                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                                corePoolSize = 3;
                                                break;
                                            default:
                                                corePoolSize = 3;
                                                break;
                                        }
                                        break;
                                    }
                                    case 1:
                                    case 6:
                                    case 9:
                                        corePoolSize = 4;
                                        break;
                                }
                            }

                            // Core and maximum pool size are set equal, so the pool keeps a fixed
                            // thread count.
                            threadPoolExecutor.setCorePoolSize(corePoolSize);
                            threadPoolExecutor.setMaximumPoolSize(corePoolSize);
                        }

                        // Parked retry entries are resubmitted only on a full connection; merely
                        // connecting is not enough. Each entry is removed through the iterator,
                        // the only way to remove during iteration without
                        // ConcurrentModificationException.
                        if (networkInfo != null) {
                            boolean connected = networkInfo.isConnected();
                            if (connected) {
                                boolean empty = registeredEntries.isEmpty();
                                if (!empty) {
                                    Iterator<CacheEntry> entryIterator = registeredEntries.values().iterator();
                                    while (true) {
                                        boolean hasNext = entryIterator.hasNext();
                                        if (!hasNext) {
                                            break;
                                        }

                                        CacheEntry entry = entryIterator.next();
                                        entryIterator.remove();

                                        ImageLoader imLoader = entry.loader;
                                        cacheStore.submit(entry, false);
                                    }
                                }
                            }
                        }
                        break;
                    }

                    case 10: {
                        CacheStore cacheStore = (CacheStore) this.target;
                        cacheStore.getClass();
                        break;
                    }

                    case 11: {
                        // What 11 pauses a tag. Pausing a tag that is already paused does nothing.
                        // Matching entries are detached and moved to pausedEntries, keyed by their
                        // target.
                        Object tag = msg.obj;
                        CacheStore cacheStore = (CacheStore) this.target;

                        Set<Object> tagSet = cacheStore.pausedTags;
                        boolean added = tagSet.add(tag);
                        if (!added) {
                            break;
                        }

                        WeakHashMap<Object, CacheEntry> weakEntryMap = cacheStore.pausedEntries;
                        Map<String, CacheRequest> requestMap = cacheStore.requests;

                        Collection<CacheRequest> requests = requestMap.values();
                        Iterator<CacheRequest> iterator = requests.iterator();

                        while (iterator.hasNext()) {
                            CacheRequest request = iterator.next();

                            ImageLoader imLoader = request.loader;
                            imLoader.getClass();

                            CacheEntry mainEntry = request.primaryEntry;
                            ArrayList<CacheEntry> childEntries = request.childEntries;

                            boolean hasChildren = false;
                            if (childEntries != null && !childEntries.isEmpty()) {
                                hasChildren = true;
                            }

                            if (mainEntry != null || hasChildren) {

                                if (mainEntry != null) {
                                    Object entryTag = mainEntry.tag;
                                    // equals is called on the entry's tag, so every entry must
                                    // carry a non-null tag.
                                    boolean sameTag = entryTag.equals(tag);

                                    if (sameTag) {
                                        request.detach(mainEntry);
                                        Object weakKey = mainEntry.getTarget();
                                        weakEntryMap.put(weakKey, mainEntry);
                                    }
                                }

                                if (hasChildren) {
                                    // Walking from the end keeps the indices of unvisited children
                                    // valid if detach removes a child from this list.
                                    for (int i = childEntries.size() - 1; i >= 0; --i) {
                                        CacheEntry childEntry = (CacheEntry) childEntries.get(i);

                                        Object childTag = childEntry.tag;
                                        boolean sameTag = childTag.equals(tag);
                                        if (sameTag) {
                                            request.detach(childEntry);
                                            Object childWeakKey = childEntry.getTarget();
                                            weakEntryMap.put(childWeakKey, childEntry);
                                        }
                                    }
                                }

                                CacheEntry checkMainEntry = request.primaryEntry;
                                if (checkMainEntry == null) {
                                    ArrayList<CacheEntry> checkChildren = request.childEntries;
                                    boolean hasNoChildren = false;
                                    if (checkChildren == null || checkChildren.isEmpty()) {
                                        hasNoChildren = true;
                                    }

                                    // A request left with no entries is dropped from requests only
                                    // if its future accepts cancel(false); a running task keeps it
                                    // mapped.
                                    if (hasNoChildren) {
                                        FutureTask futureTask = request.future;
                                        if (futureTask != null) {
                                            boolean cancelled = futureTask.cancel(false);
                                            if (cancelled) {
                                                iterator.remove();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }

                    case 12: {
                        // What 12 resumes a tag; an unpaused tag does nothing. Matching paused
                        // entries are removed and sent together as what 13, and nothing is sent
                        // when none match.
                        Object tagToRemove = msg.obj;
                        CacheStore cacheStore = (CacheStore) this.target;
                        Set<Object> tagSet = cacheStore.pausedTags;
                        boolean removed = tagSet.remove(tagToRemove);
                        if (!removed) {
                            break;
                        }

                        ArrayList<CacheEntry> resultEntries = null;
                        WeakHashMap<Object, CacheEntry> weakEntryMap = cacheStore.pausedEntries;
                        Collection<CacheEntry> values = weakEntryMap.values();
                        Iterator<CacheEntry> iterator = values.iterator();

                        while (iterator.hasNext()) {
                            CacheEntry cachedEntry = iterator.next();
                            Object entryTag = cachedEntry.tag;
                            boolean sameTag = entryTag.equals(tagToRemove);

                            if (sameTag) {
                                if (resultEntries == null) {
                                    resultEntries = new ArrayList<>();
                                }

                                resultEntries.add(cachedEntry);
                                iterator.remove();
                            }
                        }

                        if (resultEntries != null) {
                            Handler dispatchHandler = cacheStore.callbackHandler;
                            Message dispatchMessage = dispatchHandler.obtainMessage(13, resultEntries);
                            dispatchHandler.sendMessage(dispatchMessage);
                        }
                        break;
                    }

                    default: {
                        ImageLoader.mainHandler.post(new LogMessage(msg, 0));
                        break;
                    }
                }
                break;
            }

            case 3: {
                // Messenger service: what 0 stores replyTo under the id in arg1, what 1 removes
                // it, and what 2 goes to the service. ConcurrentHashMap rejects null values, so a
                // what-0 message without replyTo throws NullPointerException.
                MessengerUtils$ServerService service = (MessengerUtils$ServerService) this.target;
                ConcurrentHashMap clientMap = service.a;
                switch (msg.what) {
                    case 0: {
                        clientMap.put(msg.arg1, msg.replyTo);
                        break;
                    }
                    case 1: {
                        clientMap.remove(msg.arg1);
                        break;
                    }
                    case 2: {
                        int serviceFlag = MessengerUtils$ServerService.d;
                        service.a(msg);
                        BaseBundle data = msg.getData();
                        if (data != null) {
                            String key = data.getString("MESSENGER_UTILS");
                            if (key != null) {
                                if (ClientRegistry.clients.get(key) != null) {
                                    throw new ClassCastException();
                                }
                            }
                        }
                        break;
                    }
                    
                    default: {
                        // Handler's own handleMessage does nothing, so an unknown what is ignored.
                        super.handleMessage(msg);
                        break;
                    }
                }
                break;
            }
            default: {
                // Calls the delegate's handleMessage directly, so the delegate's callback is
                // skipped.
                Handler delegate = (Handler) this.target;
                delegate.handleMessage(msg);
                break;
            }
        }
    }

    /**
     * Binds to the calling thread's Looper, and Handler throws if that thread has none. target
     * stays null until it is assigned, and it must be assigned before the first message arrives.
     */
    public MessageHandler() {
        super();
        this.kind = 4;
    }

    /**
     * kind selects how target is cast; see the kind field.
     */
    public MessageHandler(Looper looper, Object target, int kind) {
        super(looper);
        this.kind = kind;
        this.target = target;
    }

    public MessageHandler(DownloadResponseHandler dispatcher, Looper looper) {
        super(looper);
        this.kind = 0;
        this.target = dispatcher;
    }


    /**
     * Binds to the calling thread's Looper.
     */
    public MessageHandler(MessengerUtils$ServerService messengerUtils) {
        super();
        this.kind = 3;
        this.target = messengerUtils;
    }
}
