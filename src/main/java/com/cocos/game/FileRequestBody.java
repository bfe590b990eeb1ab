/*
 * OkHttp request body that streams a file for its owning upload task and reports progress on the
 * manager's main handler. Length is the file size, the content type is the manager's multipart
 * form-data constant, and writeTo copies the file in chunks while posting progress.
 */
package com.cocos.game;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public final class FileRequestBody extends RequestBody {
    public final UploadTask owner;
    public final File file;

    public FileRequestBody(UploadTask owner, File file) {
        this.owner = owner;
        this.file = file;
    }

    @Override
    public final long contentLength() {
        return this.file.length();
    }

    @Override
    public final MediaType contentType() {
        return UploadManager.MULTIPART_FORM_DATA;
    }

    @Override
    public final void writeTo(BufferedSink sink) throws IOException {
        Source source = Okio.source(this.file);
        Buffer buf = new Buffer();
        long totalBytes = this.file.length();
        long uploadedBytes = 0;
        // A starting event of 0 of the total is posted before any bytes are written.
        this.owner.manager.mainHandler.post(new UploadProgressTask(this.owner, 0, totalBytes));
        try {
            for (Thread thread = Thread.currentThread(); ; ) {
                // At most 2048 bytes are read per pass, and -1 marks end of file.
                long readCount = source.read(buf, 2048);
                if (readCount == -1) {
                    break;
                }
                sink.write(buf, readCount);
                uploadedBytes += readCount;
                // One progress event is posted per chunk, so a 5000-byte file reports 2048, 4096
                // and 5000.
                this.owner.manager.mainHandler.post(new UploadProgressTask(this.owner, uploadedBytes, totalBytes));
                // Interruption is checked only after a chunk is written; it ends the copy without
                // reporting failure.
                if (thread.isInterrupted()) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.owner.notifyFailure(200, e.getMessage());
        } finally {
            Util.closeQuietly(source);
        }
    }
}
