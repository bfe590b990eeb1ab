/*
 * Runs one file download on a pool thread. It derives an OkHttp client with the task's timeout,
 * sends the request with the given headers, posts the flattened response headers, then streams the
 * body into a temp file in the cache directory named from the URL's MD5. Progress, success and
 * failure are reported by posting runnables to the dispatcher's main-looper handler, which update
 * the dispatcher's maps and the callback there. The pool thread's interrupt flag is checked during
 * the copy and on IO errors to report interruption.
 */
package com.cocos.game;

import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;

public final class HttpRequestTask2 implements Runnable {

    public final HttpDispatcher dispatcher;
    public final String identifier;
    public final String url;
    public final String[] headers;
    public final long timeout;
    public final DownloadFailureNotifier callback;

    /**
     * Set when a pool thread enters run; stays false while the task only waits in the queue.
     */
    public boolean started;

    public HttpRequestTask2(HttpDispatcher dispatcher, Bundle bundle, DownloadFailureNotifier callback) {
        this.dispatcher = dispatcher;
        started = false;
        identifier = bundle.getString("identifier");
        url = bundle.getString("url");
        headers = bundle.getStringArray("header");
        timeout = bundle.getLong("timeout");
        this.callback = callback;
    }

    /**
     * Flattens response headers into name and value pairs, joining repeated values with ", "; e.g.
     * two Set-Cookie values a and b become "Set-Cookie", "a, b". The array holds two slots per
     * header name.
     */
    public static String[] extractHeaders(Response response) {
        Map<String, List<String>> map = response.headers().toMultimap();
        var keys = map.keySet();
        var array = new String[keys.size() * 2];
        int i = 0;
        boolean isFirstElement;
        for (var key : keys) {
            if (null == key) {
                array[i++] = "";
            } else {
                array[i++] = key;
            }
            var values = map.get(key);
            if (null == values) {
                continue;
            }
            var sb = new StringBuilder();
            isFirstElement = true;
            for (var value : values) {
                if (!isFirstElement) {
                    sb.append(", ");
                }
                sb.append(value);
                isFirstElement = false;
            }
            array[i++] = sb.toString();
        }
        return array;
    }

    @Override
    public void run() {
        started = true;
        // Shares the dispatcher client's cache and cookie jar while setting connect, read and
        // write timeouts all to timeout milliseconds.
        var client = dispatcher.client.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
        var requestBuilder = new Request.Builder();
        // An unparsable URL is reported as code 404 with the exception text, with no network call
        // made.
        try {
            requestBuilder.url(url);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            notifyError(404, e.toString());
            return;
        }
        requestBuilder.tag(identifier);
        // Names sit at even indexes and values at the next one, so the array must have even
        // length.
        for (int i = 0; i < headers.length; i += 2) {
            requestBuilder.header(headers[i], headers[i + 1]);
        }
        var request = requestBuilder.build();
        // Kept so the copy loop and the IO catch can test this pool thread's interrupt flag, which
        // Future.cancel(true) sets.
        var thread = Thread.currentThread();
        try (var response = client.newCall(request).execute()) {
            try (var body = response.body()) {
                // Headers are posted before the status check, so even a 404 response delivers its
                // headers first.
                var headers = extractHeaders(response);
                dispatcher.handler.post(new DownloadHeadersTask(this, headers));
                var responseCode = response.code();
                // Only 404 fails here; other codes such as 500 still have their body saved and are
                // reported as success with that code.
                if (responseCode == 404) {
                    notifyError(responseCode, "Not Found");
                    return;
                }
                if (null == body) {
                    notifyError(responseCode, "content is empty");
                    return;
                }
                {
                    var buffer = new byte[2048];
                    String filename;
                    {
                        // 临时文件名取 URL 的 MD5
                        String s = null;
                        var sb = new StringBuilder();
                        var url = this.url;
                        try {
                            var md5 = MessageDigest.getInstance("MD5");
                            md5.update(url.getBytes("UTF-8"));
                            // If hashing throws, s stays null and StringBuilder.append makes the
                            // name "null.tmp".
                            s = app.runtime.RuntimeUtils.toHex(md5.digest());
                        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
                            var msg = e.toString();
                            CocosRuntimeLogJNI.Log(5, "rt_md5_util", msg);
                            Log.e("rt_md5_util", msg);
                        }
                        filename = sb.append(s).append(".tmp").toString();
                    }
                    // The same URL always maps to the same temp file, so downloading it again
                    // overwrites that file.
                    var file = new File(dispatcher.cacheDir, filename);
                    try {
                        var stream = body.byteStream();
                        try (stream; var tempFile = new FileOutputStream(file)) {
                            long total, current = 0;
                            // Rejects when the declared length is at or above maxFileSize; OkHttp
                            // reports -1 for an unknown length, which passes and is then sent as
                            // total. The empty temp file already exists by this point.
                            if ((total = body.contentLength()) >= dispatcher.maxFileSize) {
                                notifyError(responseCode, "exceed max file size");
                                return;
                            }
                            // A first report at zero bytes gives the caller the total before any
                            // data arrives.
                            dispatcher.handler.post(new DownloadProgressTask(this, current, total));
                            while (true) {
                                int readLength;
                                if ((readLength = stream.read(buffer)) == -1) {
                                    break;
                                }
                                tempFile.write(buffer, 0, readLength);
                                current += readLength;
                                // One progress post per read of up to 2048 bytes; e.g. a
                                // 10240-byte body gives at least six posts counting the zero one.
                                dispatcher.handler.post(new DownloadProgressTask(this, current, total));
                                // Checked after each chunk so a cancelled download stops within
                                // one read.
                                if (thread.isInterrupted()) {
                                    break;
                                }
                            }
                            tempFile.flush();
                            // An interrupted download leaves its partial temp file but reports
                            // failure, not success.
                            if (thread.isInterrupted()) {
                                notifyError(responseCode, "interrupted");
                                return;
                            }
                            // headers here is the local response-header array, not the request
                            // headers field.
                            dispatcher.handler.post(new DownloadSuccessTask(this, file, responseCode, headers));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyError(responseCode, e.toString());
                        return;
                    }
                }
            }
        } catch (IOException e) {
            // Interruption is tested first so a cancelled call reports code 0 "interrupted"
            // instead of its IO error.
            if (thread.isInterrupted()) {
                notifyError(0, "interrupted");
                return;
            }
            // Timeouts use code -1001, which sets them apart from other IO failures, which use 0.
            if (e instanceof java.net.SocketTimeoutException) {
                notifyError(-1001, e.getMessage());
                return;
            }
            e.printStackTrace();
            notifyError(0, e.getMessage());
        }
    }

    /**
     * Failures go through the handler so the map cleanup and callback run on the main looper.
     */
    public void notifyError(int code, String message) {
        dispatcher.handler.post(new RequestFailureTask(this, code, message));
    }
}
