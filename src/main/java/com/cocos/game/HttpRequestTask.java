/*
 * Runs one HTTP request synchronously on whatever thread runs it, and reports each stage through
 * tasks posted to the owner's main-thread handler. The stages are request start, response start
 * with status and headers, progress chunks of up to 2048 bytes, and then either content completion
 * or a failure. The shared OkHttpClient is copied for each request so that its connect, read and
 * write timeouts all equal timeoutMillis. Headers arrive as a flat name/value array, and any
 * Content-Type among them replaces the default mediaType before the body is built.
 */
package com.cocos.game;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class HttpRequestTask implements Runnable {

    /**
     * Set true as the very first step of run, before the URL or method is checked.
     */
    public boolean started;
    public final String url;
    public final String method;
    public final byte[] body;
    /**
     * Must hold name/value pairs of even length, because both loops in run read headers[i + 1].
     */
    public final String[] headers;
    public final long timeoutMillis;
    public final long tag;
    public final OkHttpClient okHttpClient;
    public final HttpClientImpl owner;
    /**
     * Starts as text/plain UTF-8 and is overwritten in run by the last Content-Type header;
     * MediaType.parse returns null for a value it cannot parse.
     */
    public MediaType mediaType;


    public HttpRequestTask(
            HttpClientImpl owner,
            OkHttpClient okHttpClient,
            long tag,
            String method,
            String url,
            long timeoutMillis,
            String[] headers,
            byte[] body) {
        this.owner = owner;
        started = false;
        this.mediaType = MediaType.parse("text/plain; charset=utf-8");
        this.okHttpClient = okHttpClient;
        this.tag = tag;
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.timeoutMillis = timeoutMillis;
        this.body = body;
    }


    /**
     * Flattens the response headers into an array sized twice the number of names, alternating
     * name and value, with repeated values joined by ", ". For example, a name with the values a=1
     * and b=2 yields the pair name, "a=1, b=2".
     */
    public static String[] extractHeaders(Response response) {
        Map<String, List<String>> multimap = response.headers().toMultimap();
        Set<String> keys = multimap.keySet();
        String[] array = new String[keys.size() * 2];
        int index = 0;


        for (String key : keys) {
            // A null header name is stored as an empty string, so the array never holds a null
            // name.
            if (null == key) {
                array[index++] = "";
            } else {
                array[index++] = key;
            }

            List<String> values = multimap.get(key);

            if (null == values) {
                continue;
            }

            {
                boolean isAppend = false;
                StringBuilder sb = new StringBuilder();
                for (String item : values) {
                    if (isAppend) {
                        sb.append(", ");
                    }

                    isAppend = true;
                    sb.append(item);
                }


                array[index++] = sb.toString();
            }
        }

        return array;
    }


    @Override
    public final void run() {
        this.started = true;


        // newBuilder keeps the base client's connection pool and dispatcher and overrides only the
        // timeouts, for this call alone.
        OkHttpClient httpClient = this.okHttpClient.newBuilder()
                .connectTimeout(this.timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(this.timeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(this.timeoutMillis, TimeUnit.MILLISECONDS)
                .build();


        Request.Builder b = new Request.Builder();

        b.tag(this.tag);

        // An invalid URL is reported as error code 1 with status 0, before any request-start
        // notification is posted.
        try {
            b.url(this.url);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            this.notifyFailure(0, 1, e.toString());
            return;
        }

        RequestBody reqBody = null;
        if (null != this.body) { //优先二进制请求体
            reqBody = new ByteArrayRequestBody(this);
        } else if (this.method.equals("POST") || this.method.equals("PUT")) {
            reqBody = RequestBody.create(null, "");
        }

        // Request.Builder.method throws for invalid method and body combinations, such as a body
        // on GET; these are reported as code 1 and the request is never sent.
        try {
            b.method(this.method, reqBody);
        } catch (Exception e) {
            e.printStackTrace();
            String message = e.getLocalizedMessage();
            if (null == message) {
                this.notifyFailure(0, 1, "unknown error");
            } else {
                this.notifyFailure(0, 1, message);
            }
            return;
        }


        if (null != this.headers) {
            for (int i = 0; i < this.headers.length; i += 2) {
                // Content-Type is found in a separate pass so mediaType is settled before any
                // header is applied; if several are present, the last one wins.
                if ("Content-Type".equalsIgnoreCase(this.headers[i])) {
                    this.mediaType = MediaType.parse(this.headers[i + 1]);
                }
            }

            for (int i = 0; i < this.headers.length; i += 2) {
                // header() replaces earlier values of the same name, so a name given twice keeps
                // only its last value.
                b.header(this.headers[i], this.headers[i + 1]);
            }
        }

        // Every notification goes through the same main-thread handler, so native code receives
        // start, response start, progress and the final outcome in the order they were posted.
        this.owner.mainHandler.post(new RequestStartTask(this));


        //发起请求
        Request nativeRequest = b.build();
        // Try-with-resources closes the response and its body on every exit path, including the
        // early returns below.
        try (Response response = httpClient.newCall(nativeRequest).execute()) {
            try (ResponseBody responseBody = response.body()) {

                //status code
                int statusCode = response.code();

                //reason
                String reason = response.message();

                // The URL after any redirects, which can differ from the requested url.
                String effectedURL = response.request().url().toString();

                //解析response headers
                String[] headers = extractHeaders(response);


                this.owner.mainHandler.post(new ResponseStartTask(this, effectedURL, statusCode, reason, headers));


                //解析body progress
                if (null == responseBody) {
                    // This failure comes after response start has already been posted, so it
                    // carries the real status code.
                    this.notifyFailure(statusCode, 1, "content is empty");
                    return;
                }


                try (InputStream inputStream = responseBody.byteStream()) {

                    Thread currentThread = Thread.currentThread();

                    // OkHttp returns -1 when the length is unknown, such as for chunked responses.
                    long totalLength = responseBody.contentLength();
                    int bufSize = 2048; //强制块大小
                    byte[] buf = null;
                    int len = 0;

                    long offset = 0;
                    while (!currentThread.isInterrupted()) {
                        // reports the previously read chunk; the first report carries no data
                        this.owner.mainHandler.post(new ResponseProgressTask(this, offset, totalLength, buf, len));
                        // A new buffer is allocated for each read because the previous one has
                        // been handed to a posted task that reads it later on the main thread.
                        buf = new byte[bufSize];
                        len = inputStream.read(buf);
                        offset += len;
                        if (len == -1) {
                            break;
                        }
                    }

                    // An interrupt ends the loop early, and it is reported as code 4 with the real
                    // status instead of content completion.
                    if (currentThread.isInterrupted()) {
                        this.notifyFailure(statusCode, 4, "interrupted");
                    } else {
                        this.owner.mainHandler.post(new ResponseContentTask(this));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    String message = e.getLocalizedMessage();
                    if (null == message) {
                        this.notifyFailure(statusCode, 1, "unknown error");
                    } else {
                        this.notifyFailure(statusCode, 1, message);
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            String message = e.getLocalizedMessage();
            if (null == message) {
                this.notifyFailure(0, 1, "unknown error");
            } else if (e instanceof SocketTimeoutException) {
                this.notifyFailure(0, 3, message);
            } else {
                this.notifyFailure(0, 1, message);
            }

        }
    }

    /**
     * @param statusCode         状态码
     * @param errorCode          错误码 1-请求失败，3-超时时间达到，4-被打断。
     * @param reason             错误文本信息
     */
    public final void notifyFailure(int statusCode, int errorCode, String reason) {
        // Failures are delivered asynchronously on the main thread, just like every other stage.
        this.owner.mainHandler.post(new ResponseFailureTask(this, statusCode, reason, errorCode));
    }


}
