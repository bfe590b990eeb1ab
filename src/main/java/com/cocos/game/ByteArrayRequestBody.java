/*
 * Adapts an HttpRequestTask's byte array and media type into an OkHttp request body, reading the
 * owner's fields on each call instead of holding its own copy.
 */
package com.cocos.game;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public final class ByteArrayRequestBody extends RequestBody {

    public final HttpRequestTask owner;

    public ByteArrayRequestBody(HttpRequestTask owner) {
        this.owner = owner;
    }

    @Override
    public long contentLength() {
        // Both this and writeTo read owner.body, so that array must be non-null and stay unchanged
        // until writing ends.
        return owner.body.length;
    }

    @Override
    public MediaType contentType() {
        return owner.mediaType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        sink.write(owner.body);
    }
}
