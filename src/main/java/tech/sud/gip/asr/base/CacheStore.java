/*
 * download runs on the caller's thread. It makes sure the http folder exists, builds a handler for
 * the cache file and wraps fetch in a FutureTask. The task is registered under its tag before it
 * is queued, and it removes itself when it ends. On a pool thread, fetch loops over attempts: it
 * applies the range headers, opens the connection, lets the handler read the status, writes the
 * body only for 200, 203 or 206, and then hands the connection over. Only IOExceptions lead to
 * another attempt.
 */
package tech.sud.gip.asr.base;

import android.os.Message;

import app.runtime.ClonableList;
import app.runtime.CoreDownloadState;
import app.runtime.DownloadCallback;
import app.runtime.DownloadResponseHandler;
import app.runtime.Header;
import app.runtime.RetryPolicy;
import app.runtime.RuntimeUtils;
import app.sysalor.DispatchTask;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * The runtime's downloader. Each request runs on its own pool thread: it fetches the url into a
 * file under cacheDir/http named by the url's md5, resumes a partial file through the saved ETag
 * (If-Range and Range), retries as RetryPolicy allows, and reports through a
 * DownloadResponseHandler on the main thread. Requests are kept by tag in state, where a tag's
 * requests are cancelled.
 */
public final class CacheStore {
    public final File cacheDir;
    public final ExecutorService executor;
    public final CoreDownloadState state;

    public CacheStore(String cacheDir, int threadCount) {
        this.cacheDir = new File(cacheDir, "http");
        // The pool has at least one thread, so a zero or negative count still gives a working
        // pool.
        this.executor = Executors.newFixedThreadPool(Math.max(1, threadCount));
        this.state = new CoreDownloadState(1);
    }

    /**
     * Downloads url. With md5 set, a file of another md5 fails; with targetPath set, the file is
     * moved there, otherwise the callback gets the cache file's path.
     */
    public final void download(final String tag, final String url, String md5, String targetPath, DownloadCallback callback) {
        // A folder that can't be made is reported at once on the calling thread, and nothing is
        // queued.
        if (!this.cacheDir.exists() && !this.cacheDir.mkdirs()) {
            callback.onDownloadFailure(tag, new IOException("no permission to make dirs at " + this.cacheDir.getAbsolutePath()));
            return;
        }
        // The same url always maps to the same file name, so a later download of it finds the
        // earlier partial file.
        File file = new File(this.cacheDir, RuntimeUtils.md5OfString(url));
        final DownloadResponseHandler responseHandler = new DownloadResponseHandler(file, callback, tag, file, md5, targetPath);
        FutureTask task = new FutureTask(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(url, responseHandler);
                } finally {
                    // Removal runs in finally, so it happens even if fetch throws; after that the
                    // request no longer answers to its tag.
                    state.remove(tag, responseHandler);
                }
            }
        }, null);
        // The task is registered before execute, so a cancel by tag that comes right away still
        // finds it.
        this.state.add(tag, responseHandler, task);
        this.executor.execute(task);
    }

    public static void fetch(String url, DownloadResponseHandler responseHandler) {
        // Sent once per download, before the first attempt, not once per retry.
        responseHandler.postMessage(Message.obtain(responseHandler.handler, 2, null));
        DispatchTask request = new DispatchTask(url);
        int attempt = 0;
        boolean rangeReset = false;
        // Each pass is one attempt. The loop also ends when the handler is cancelled or the pool
        // thread is interrupted.
        while (!responseHandler.isCancelled() && !Thread.currentThread().isInterrupted()) {
            HttpURLConnection connection = null;
            try {
                responseHandler.applyRangeHeaders(request);
                connection = (HttpURLConnection) ((URI) request.primary).toURL().openConnection();
                for (Header header : ((ClonableList) request.secondary).items) {
                    connection.setRequestProperty(header.name, header.value);
                }
                responseHandler.handleResponseHeaders(connection);
                int status = responseHandler.statusCode;
                // A range the server cannot satisfy is asked again once without range headers.
                if (status == 416 && !rangeReset) {
                    rangeReset = true;
                    continue;
                }
                // Any other status skips writing the body and goes straight to handleResponse.
                if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_NOT_AUTHORITATIVE || status == HttpURLConnection.HTTP_PARTIAL) {
                    responseHandler.writeResponseBody(connection);
                }
                responseHandler.handleResponse(connection);
                // Any response, whatever its status, ends the loop.
                break;
            } catch (IOException e) {
                // A cancel that arrives during an attempt ends the loop quietly, without a failure
                // message.
                if (responseHandler.isCancelled()) {
                    break;
                }
                // Failures are counted from 1, so the first shouldRetry call sees 1.
                attempt++;
                if (!RetryPolicy.shouldRetry(e, attempt)) {
                    responseHandler.sendFailureMessage(0, null, e);
                    break;
                }
                responseHandler.sendRetryMessage(attempt);
            } finally {
                if (connection != null) {
                    // Disconnected after every pass, including the 416 pass and failed attempts.
                    connection.disconnect();
                }
            }
        }
        // Sent whichever way the loop ended: success, failure, cancel or interrupt.
        responseHandler.sendFinishMessage();
    }
}
