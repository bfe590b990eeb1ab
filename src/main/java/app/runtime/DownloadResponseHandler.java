/*
 * Downloads one file over HttpURLConnection with resume support and reports the outcome to a
 * DownloadCallback. applyRangeHeaders builds Range and If-Range headers from the bytes on disk and
 * a validator kept in a sibling ".cfg" file; handleResponseHeaders records the status and stores a
 * new validator; writeResponseBody streams the body to disk; handleResponse posts success or
 * failure. Each outcome is a Message whose what code (0 success, 1 failure, 2 start, 3 finish, 4
 * progress, 5 retry) picks a case in dispatchMessage. That method runs on the main looper, or
 * inline in synchronous mode. The cancelled flag is read under this object's lock, and once it is
 * set no further messages are posted.
 */
package app.runtime;

import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import app.sysalor.DispatchTask;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.InputMismatchException;

public final class DownloadResponseHandler {
    /**
     * Delivers posted messages to the main looper; it stays null in synchronous mode, where
     * postMessage calls dispatchMessage directly.
     */
    public MessageHandler handler;
    /**
     * Every send method and the write loop copy this under this object's lock before acting on it.
     */
    public boolean cancelled;
    /**
     * Set to true just before a success or failure message is posted.
     */
    public boolean responded;
    public WeakReference contextRef;
    /**
     * Filled by handleResponseHeaders. 200, 203 and 206 count as success, and 416 makes
     * applyRangeHeaders drop the resume headers.
     */
    public int statusCode;
    public final File file;
    /**
     * The first line of this file holds the ETag or Last-Modified value that is sent back as
     * If-Range.
     */
    public final File configFile;
    /**
     * Bytes already in file: the length on disk when resuming, reset to 0 on a full 200 or 203
     * response, and increased by each chunk written.
     */
    public long downloadedBytes;
    /**
     * True only when no main looper is available.
     */
    public final boolean synchronous;
    public String responseMessage;
    public final File tempFile;
    /**
     * When non-empty, the finished file's MD5 must equal this string, or the file is deleted and a
     * failure is reported.
     */
    public final String expectedMd5;
    /**
     * Destination the finished file is moved to; null leaves it where it was downloaded.
     */
    public final String targetPath;
    public final DownloadCallback listener;
    public final String requestTag;

    public DownloadResponseHandler(File _file, DownloadCallback listener, String _tag, File tempFile, String _expectedMd5, String targetPath) {
        this.listener = listener;
        this.requestTag = _tag;
        this.tempFile = tempFile;
        this.expectedMd5 = _expectedMd5;
        this.targetPath = targetPath;
        this.cancelled = false;
        this.contextRef = new WeakReference(null);
        this.responded = false;
        
        // Only the main looper is checked, so asynchronous callbacks always run on the main
        // thread, whichever thread built this object.
        Looper looper = Looper.getMainLooper();
        boolean _synchronous = false;

        if (looper == null) {
            RuntimeUtils.postLog(4, "ATRHandler", "Current thread has not called Looper.prepare(). Forcing synchronous mode.");
            Log.w("ATRHandler", "Current thread has not called Looper.prepare(). Forcing synchronous mode.");
            _synchronous = true;
        }

        // handler starts out null, so this creates it whenever a main looper exists.
        if (!_synchronous && this.handler == null) {
            this.handler = new MessageHandler(this, looper);
        } else if (_synchronous && this.handler != null) {
            this.handler = null;
        }

        this.synchronous = _synchronous;
        this.downloadedBytes = 0L;
        this.file = _file;
        // For a download file "data.bin" this is "data.bin.cfg" in the same directory.
        this.configFile = new File(this.file.getParentFile(), this.file.getName() + ".cfg");
        this.file.getAbsolutePath();
        this.configFile.getAbsolutePath();

    }

    /**
     * Close errors are printed and swallowed, so cleanup in finally blocks cannot replace an
     * exception that is already in flight.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Posts what 5 with the retry number, which dispatchMessage hands to onDownloadRetry; nothing
     * is posted once cancelled.
     */
    public final void sendRetryMessage(int retryNo) {
        boolean wasCancelled;
        synchronized (this) {
            wasCancelled = this.cancelled;
        }
        if (!wasCancelled) {
            this.postMessage(Message.obtain(this.handler, 5, new Object[]{retryNo}));
        }
    }

    /**
     * Posts what 4 with the current and total byte counts, both already narrowed to int.
     */
    public final void sendProgressMessage(int current, int total) {
        boolean wasCancelled;
        synchronized (this) {
            wasCancelled = this.cancelled;
        }
        if (!wasCancelled) {
            this.postMessage(Message.obtain(this.handler, 4, new Object[]{current, total}));
        }
    }

    /**
     * Posts what 1 with the status, the headers, a null body and the exception, and marks the
     * handler as responded.
     */
    public final void sendFailureMessage(int statusCode, Header[] headers, Exception e) {
        boolean wasCancelled;
        synchronized (this) {
            wasCancelled = this.cancelled;
        }
        if (!wasCancelled) {
            this.responded = true;
            this.postMessage(Message.obtain(this.handler, 1, new Object[]{statusCode, headers, null, e}));
        }
    }

    /**
     * Turns each what code into a callback on the listener. A payload that is missing or too short
     * is logged and dropped, with no callback.
     */
    public final void dispatchMessage(Message message) {
        int what = message.what;
        String tag = this.requestTag;
        DownloadCallback callback = this.listener;
        Throwable throwable;
        byte[] bytes;
        Header[] headers;

        switch (what) {
            case 0:
                Object[] successArgs = (Object[]) message.obj;
                if (successArgs != null && successArgs.length >= 3) {
                    int code = ((Integer) successArgs[0]);
                    headers = (Header[]) successArgs[1];
                    bytes = (byte[]) successArgs[2];
                    int headerCount = headers.length;
                    File file = this.file;

                    for (int i = 0; i < headerCount; ++i) {
                        Header header = headers[i];
                        // Only the first Content-Range header is examined; the break ends the scan
                        // whether or not its value could be parsed.
                        if ("Content-Range".equalsIgnoreCase(header.name)) {
                            String range = header.value;
                            if (range != null) {
                                int slash = range.indexOf("/");
                                // A value such as "bytes 100-199/5000" gives a total of 5000,
                                // reported alongside the current file length; a value ending in
                                // "*", meaning the total is unknown, is skipped.
                                if (slash >= 0 && !range.trim().endsWith("*")) {
                                    long total = Long.parseLong(range.substring(slash + 1));
                                    long current = file.length();
                                    callback.onProgress(tag, current, total);
                                }
                            }
                            break;
                        }
                    }

                    String md5Expected = this.expectedMd5;
                    // A null or empty expected MD5 skips verification entirely.
                    if (!TextUtils.isEmpty(md5Expected)) {
                        String path = file.getAbsolutePath();
                        String md5 = RuntimeUtils.md5OfFile(new File(path));
                        if (!md5Expected.equals(md5)) {
                            // Deleting the file means a later applyRangeHeaders finds no partial
                            // file and adds no resume headers.
                            file.delete();
                            callback.onDownloadFailure(tag, new InputMismatchException("MD5 don't match!"));
                            return;
                        }
                    }

                    String target = this.targetPath;
                    if (target == null) {
                        callback.onFileDone(tag, file.getAbsolutePath());
                        return;
                    }

                    // A rename is tried first. It can fail, for example across file systems, so a
                    // copy followed by deleting the source serves as the fallback.
                    boolean moved = file.renameTo(new File(target));
                    if (moved) {
                        callback.onFileDone(tag, target);
                        return;
                    }

                    moved = RuntimeUtils.copyPath(file.getAbsolutePath(), target);
                    if (moved) {
                        RuntimeUtils.deleteRecursive(file);
                        callback.onFileDone(tag, target);
                    } else {
                        callback.onDownloadFailure(tag, new IOException("io exception"));
                    }
                    return;
                }

                // Reached when the success payload is null or has fewer than three elements.
                RuntimeUtils.postLog(5, "ATRHandler", "SUCCESS_MESSAGE didn't got enough params");
                Log.e("ATRHandler", "SUCCESS_MESSAGE didn't got enough params");


                return;
            case 1:
                Object[] failureArgs = (Object[]) message.obj;
                if (failureArgs != null && failureArgs.length >= 4) {
                    int code = (Integer) failureArgs[0];
                    headers = (Header[]) failureArgs[1];
                    byte[] body = (byte[]) failureArgs[2];
                    throwable = (Throwable) failureArgs[3];
                    // Only the throwable reaches the callback.
                    callback.onDownloadFailure(tag, throwable);
                    return;
                }

                RuntimeUtils.postLog(5, "ATRHandler", "FAILURE_MESSAGE didn't got enough params");
                Log.e("ATRHandler", "FAILURE_MESSAGE didn't got enough params");
                return;
            case 2:
                callback.onDownloadStart(tag);
                return;
            // The finish message triggers no callback.
            case 3:
                return;
            case 4:
                Object[] progressArgs = (Object[]) message.obj;
                if (progressArgs != null && progressArgs.length >= 2) {
                    // A throwing onProgress is caught and logged, so the exception cannot
                    // propagate out of dispatchMessage.
                    try {
                        int current = (Integer) progressArgs[0];
                        int total = (Integer) progressArgs[1];
                        callback.onProgress(tag, current, total);
                    } catch (Throwable e) {
                        RuntimeUtils.postLog(5, "ATRHandler", "custom onProgress contains an error\n" + Log.getStackTraceString(e));
                        Log.e("ATRHandler", "custom onProgress contains an error", e);
                    }
                    return;
                }
                RuntimeUtils.postLog(5, "ATRHandler", "PROGRESS_MESSAGE didn't got enough params");
                Log.e("ATRHandler", "PROGRESS_MESSAGE didn't got enough params");
                return;
            case 5:
                Object[] retryArgs = (Object[]) message.obj;
                // This case needs exactly one element, whereas the other cases accept longer
                // arrays.
                if (retryArgs != null && retryArgs.length == 1) {
                    int retryNo = (Integer) retryArgs[0];
                    callback.onDownloadRetry(retryNo, tag);
                } else {
                    RuntimeUtils.postLog(5, "ATRHandler", "RETRY_MESSAGE didn't get enough params");
                    Log.e("ATRHandler", "RETRY_MESSAGE didn't get enough params");
                }
        }
    }

    /**
     * Called after the body has been written. A non-success status becomes a failure carrying an
     * HttpErrorException; success removes the saved validator and posts what 0.
     */
    public final void handleResponse(HttpURLConnection connection) {
        if (!Thread.currentThread().isInterrupted()) {
            int status = this.statusCode;
            if (status != 200 && status != 203 && status != 206) {
                Header[] errorHeaders = Header.fromConnection(connection);
                HttpErrorException error = new HttpErrorException();
                this.sendFailureMessage(this.statusCode, errorHeaders, error);
            } else {
                // On success the .cfg file is removed, so a later applyRangeHeaders adds no resume
                // headers for this file.
                boolean isDeleted = this.configFile.delete();
                if (!isDeleted) {
                    RuntimeUtils.postLog(4, "rt_file_http_response", "download config file delete failed");
                    Log.w("rt_file_http_response", "download config file delete failed");
                }

                int status1 = this.statusCode;
                Header[] headers = Header.fromConnection(connection);
                Exception exception = null;
                boolean wasCancelled;
                synchronized (this) {
                    wasCancelled = this.cancelled;
                }

                if (!wasCancelled) {
                    this.responded = true;
                    // The payload is the status, the headers and a null third slot, which meets
                    // the three-element minimum that case 0 checks.
                    this.postMessage(Message.obtain(this.handler, 0, new Object[]{status1, headers, exception}));
                }

            }
        }
    }

    // Resumes a partial download: sends the saved validator as If-Range and the bytes on disk as Range.
    public final void applyRangeHeaders(DispatchTask request) {
        File file;
        // A 416 from the previous response means the requested range could not be served, so the
        // else branch strips both resume headers instead of adding them.
        if (this.statusCode != 416) {
            file = this.file;
            if (file.exists()) {
                File configFile = this.configFile;
                // Unless both the partial file and its .cfg validator exist, nothing is added and
                // the request fetches the whole file.
                if (configFile.exists()) {
                    BufferedReader br = null;
                    FileReader reader = null;
                    BufferedReader reader2 = null;
                    FileReader reader3 = null;

                    try {
                        reader3 = new FileReader(configFile);
                        reader = reader3;
                        br = new BufferedReader(reader3);
                        reader2 = br;

                        // Only the first line of .cfg is read; an empty file yields null, and then
                        // no headers are added.
                        String eTag = br.readLine();
                        if (eTag != null) {
                            Header ifRangeHeader = new Header("If-Range", eTag);

                            int ifRangeIndex;
                            // An existing If-Range in request.secondary is replaced in place; if
                            // the loop runs past the end, a new one is appended.
                            for (ifRangeIndex = 0; ifRangeIndex < ((ClonableList) request.secondary).items.size(); ++ifRangeIndex) {
                                if (((ClonableList) request.secondary).items.get(ifRangeIndex).name.equalsIgnoreCase(ifRangeHeader.name)) {
                                    ((ClonableList) request.secondary).items.set(ifRangeIndex, ifRangeHeader);
                                    break;
                                }
                            }

                            if (ifRangeIndex >= ((ClonableList) request.secondary).items.size()) {
                                ((ClonableList) request.secondary).items.add(ifRangeHeader);
                            }

                            // A 1500-byte partial file gives "bytes=1500-", which asks for
                            // everything from offset 1500 to the end.
                            this.downloadedBytes = file.length();
                            String value = "bytes=" + this.downloadedBytes + "-";
                            Header rangeHeader = new Header("Range", value);

                            int rangeIndex;
                            // The Range header is replaced or appended by the same scan as
                            // If-Range.
                            for (rangeIndex = 0; rangeIndex < ((ClonableList) request.secondary).items.size(); ++rangeIndex) {
                                if (((ClonableList) request.secondary).items.get(rangeIndex).name.equalsIgnoreCase(rangeHeader.name)) {
                                    ((ClonableList) request.secondary).items.set(rangeIndex, rangeHeader);
                                    break;
                                }
                            }

                            if (rangeIndex >= ((ClonableList) request.secondary).items.size()) {
                                ((ClonableList) request.secondary).items.add(rangeHeader);
                            }
                        }
                    } catch (IOException ex) {
                        // A read failure is printed and the method returns, so no Range header is
                        // added for this request.
                        ex.printStackTrace();
                        return;
                    } finally {
                        closeQuietly(reader2);
                        closeQuietly(reader);
                    }
                }
            }
            return;
        } else {
            // Each removal shifts later items left, so the index steps back to recheck the item
            // now at the same position; this removes every duplicate.
            for (int ifRangeIndex = 0; ifRangeIndex < ((ClonableList) request.secondary).items.size(); ++ifRangeIndex) {
                if ("If-Range".equalsIgnoreCase(((ClonableList) request.secondary).items.get(ifRangeIndex).name)) {
                    ((ClonableList) request.secondary).items.remove(ifRangeIndex);
                    --ifRangeIndex;
                }
            }

            // All Range headers are removed by the same step-back scan.
            for (int rangeIndex = 0; rangeIndex < ((ClonableList) request.secondary).items.size(); ++rangeIndex) {
                if ("Range".equalsIgnoreCase(((ClonableList) request.secondary).items.get(rangeIndex).name)) {
                    ((ClonableList) request.secondary).items.remove(rangeIndex);
                    --rangeIndex;
                }
            }

            return;
        }
    }

    /**
     * Reads cancelled under the same lock that the send methods and the write loop use.
     */
    public final synchronized boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * Streams the response body into file on the calling thread, appending for a 206 partial
     * response and overwriting otherwise. Progress is posted after each read of up to 4096 bytes.
     */
    public final void writeResponseBody(HttpURLConnection connection) throws IOException {
        if (!Thread.currentThread().isInterrupted()) {
            this.responseMessage = connection.getResponseMessage();
            int status = this.statusCode;
            if (status != 200 && status != 203 && status != 206) {
                // Any non-success status is raised as an UnknownHostException that carries the
                // server's response message.
                throw new UnknownHostException(this.responseMessage);
            } else {
                InputStream inputStream = null;
                FileOutputStream fos = null;

                try {
                    inputStream = connection.getInputStream();
                    // The expected total is the bytes already on disk plus this response's length;
                    // for example, 1500 resumed bytes and a Content-Length of 3500 give 5000.
                    long contentLength = this.downloadedBytes + (long) connection.getContentLength();
                    // The append flag is true only for 206, so a full response overwrites any
                    // stale partial data.
                    fos = new FileOutputStream(this.file, statusCode == 206);
                    byte[] data = new byte[4096];

                    int count;
                    while ((count = inputStream.read(data)) != -1) {
                        boolean wasCancelled;
                        synchronized (this) {
                            wasCancelled = this.cancelled;
                        }

                        // Cancellation or interruption stops the loop before the current chunk is
                        // written; bytes already written stay in file.
                        if (wasCancelled || Thread.currentThread().isInterrupted()) {
                            break;
                        }

                        fos.write(data, 0, count);
                        this.downloadedBytes += (long) count;
                        this.sendProgressMessage((int) this.downloadedBytes, (int) contentLength);
                    }

                    fos.flush();
                    // After a cancel, the method throws, so the caller gets an IOException instead
                    // of a normal return on a partial file.
                    if (isCancelled()) {
                        throw new IOException("Abort FileAsyncHttpResponseHandler");
                    }
                } finally {
                    closeQuietly(fos);
                    closeQuietly(inputStream);
                }

            }
        }
    }

    /**
     * Posts what 3, which dispatchMessage accepts without calling back.
     */
    public final void sendFinishMessage() {
        boolean wasCancelled;
        synchronized (this) {
            wasCancelled = this.cancelled;
        }

        if (!wasCancelled) {
            this.postMessage(Message.obtain(this.handler, 3, null));
        }
    }

    /**
     * In asynchronous mode the message goes to the handler and is dropped if the current thread is
     * interrupted. In synchronous mode, or without a handler, dispatchMessage runs directly on the
     * calling thread.
     */
    public final void postMessage(Message msg) {
        if (!this.synchronous && this.handler != null) {
            if (!Thread.currentThread().isInterrupted()) {
                boolean hasHandler;
                if (handler != null) {
                    hasHandler = true;
                } else {
                    hasHandler = false;
                }
                if (hasHandler) {
                    this.handler.sendMessage(msg);
                } else {
                    AssertionError error = new AssertionError("handler should not be null!");
                    throw error;
                }
            }
        } else {
            this.dispatchMessage(msg);
        }
    }

    // Stores the ETag (or Last-Modified) of a full response so a later download can resume.
    public final void handleResponseHeaders(HttpURLConnection connection) {
        // If getResponseCode throws, statusCode keeps its previous value.
        try {
            this.statusCode = connection.getResponseCode();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Only a full 200 or 203 response resets the byte count to zero and saves a new validator;
        // a 206 keeps the resumed count set by applyRangeHeaders.
        if (this.statusCode == 200 || this.statusCode == 203) {
            this.downloadedBytes = 0L;
            String eTag = connection.getHeaderField("ETag");
            if (eTag == null) {
                // Last-Modified is used as the validator when no ETag is sent; either form is
                // accepted as an If-Range value.
                eTag = connection.getHeaderField("Last-Modified");
            }

            if (eTag != null) {
                Writer writer = null;
                try {
                    // FileWriter replaces any earlier contents, so .cfg holds only the newest
                    // validator.
                    writer = new FileWriter(this.configFile);
                    writer.write(eTag);
                    writer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly(writer);
                }
            }
        }

    }
}
