/*
 * Performs one multipart upload on an executor thread and posts every outcome back to the
 * manager's main-looper handler. It builds the form from flat name, value pairs plus the file
 * part, and derives a client whose connect, read and write timeouts all equal timeoutMillis. It
 * then runs the call synchronously and posts the response headers, followed by either a success
 * runnable with the body text or an UploadFailureTask.
 */
package com.cocos.game;

import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class UploadTask implements Runnable {
    public final String identifier;
    public final String url;
    public final String filePath;
    public final String formFieldName;
    public final long timeoutMillis;
    public final String[] headers;
    public final String[] formData;
    public final PathRecord callback;
    public final UploadManager manager;
    /**
     * Set true as soon as run starts; the cancel tasks use it to decide whether they report the
     * failure themselves or leave it to this task's interruption handling.
     */
    public boolean running;

    public UploadTask(UploadManager manager, Bundle item, PathRecord callback) {
        this.manager = manager;
        running = false;
        this.identifier = item.getString("identifier");
        this.url = item.getString("url");
        this.filePath = item.getString("filePath");
        this.formFieldName = item.getString("name");
        this.headers = item.getStringArray("header");
        this.formData = item.getStringArray("formData");
        this.timeoutMillis = item.getLong("timeout");
        this.callback = callback;
    }

    @Override
    public void run() {
        running = true;
        MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder();
        requestBodyBuilder.setType(MultipartBody.FORM);
        // formData holds name, value pairs, so an odd length throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < formData.length; i += 2) {
            requestBodyBuilder.addFormDataPart(formData[i], formData[i + 1]);
        }
        File file = new File(filePath);
        requestBodyBuilder.addFormDataPart(formFieldName, file.getName(), new FileRequestBody(this,file));
        MultipartBody requestBody = requestBodyBuilder.build();
        // newBuilder shares the base client's connection pool and cookie jar while overriding the
        // three timeouts.
        OkHttpClient client = manager.httpClient.newBuilder()
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS).build();
        Request.Builder builder = new Request.Builder();
        try {
            // A URL that cannot be parsed is reported as code 404 before any network work.
            builder.url(url);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            notifyFailure(404, e.toString());
            return;
        }
        builder.tag(identifier);
        builder.post(requestBody);
        for (int i = 0; i < headers.length; i += 2) {
            builder.header(headers[i], headers[i + 1]);
        }
        Request request = builder.build();
        // Kept so that interruption from Future.cancel(true) can be checked after the blocking
        // call returns or throws.
        Thread currentThread = Thread.currentThread();
        try (Response response = client.newCall(request).execute()) {
            try (ResponseBody body = response.body()) {
                String[] responseHeadersArray = extractHeaders(response);
                // Headers are posted before the outcome, so native code receives them even for
                // error statuses.
                manager.mainHandler.post(new UploadHeadersRunnable(this,responseHeadersArray));
                int code = response.code();
                if (body == null) {
                    notifyFailure(code, "content is empty");
                    return;
                }
                if (response.isSuccessful()) {
                    // An interruption that arrives after a successful response still ends as an
                    // "interrupted" failure, and the body is not read.
                    if (currentThread.isInterrupted()) {
                        notifyFailure(code, "interrupted");
                    } else {
                        String responseBodyString = body.string();
                        manager.mainHandler.post(new UploadSuccessRunnable(this,responseBodyString,code,responseHeadersArray));
                    }
                } else {
                    notifyFailure(code, response.message());
                }
            }
        } catch (IOException e) {
            // Interruption takes priority over the exception type; otherwise a timeout maps to
            // -1001 and other I/O errors to 0. For example, with timeoutMillis 5000 a server that
            // sends nothing for five seconds causes a SocketTimeoutException and code -1001.
            if (currentThread.isInterrupted()) {
                notifyFailure(0, "interrupted");
            } else if (e instanceof SocketTimeoutException) {
                notifyFailure(-1001, e.getMessage());
            } else {
                e.printStackTrace();
                notifyFailure(0, e.getMessage());
            }
        }
    }

    /**
     * Failures go through the main handler, so the bookkeeping in UploadFailureTask happens on the
     * main looper.
     */
    public void notifyFailure(int errorCode, String errorMessage) {
        manager.mainHandler.post(new UploadFailureTask(this,errorCode, errorMessage));
    }

    /**
     * Flattens response headers into name, value pairs with repeated values joined by ", ". A name
     * with values a and b becomes the two entries name and "a, b", and the array length is twice
     * the number of names.
     */
    public static String[] extractHeaders(Response response) {
        Map<String, List<String>> headersMap = response.headers().toMultimap();
        Set<String> keys = headersMap.keySet();
        String[] headersArray = new String[keys.size() * 2];
        int index = 0;
        for (String key : keys) {
            headersArray[index++] = key != null ? key : "";
            List<String> values = headersMap.get(key);
            if (values == null) {
                continue;
            }
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (String value : values) {
                if (!first) {
                    sb.append(", ");
                }
                sb.append(value);
                first = false;
            }
            headersArray[index++] = sb.toString();
        }
        return headersArray;
    }
}
