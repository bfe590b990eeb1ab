/*
 * OkHttp cookie jar that keeps one cookie list per host in the upload manager's tasksById map.
 */
package com.cocos.game;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public final class UploadCookieJar implements CookieJar {
    public final UploadManager owner;

    public UploadCookieJar(UploadManager owner) {
        this.owner = owner;
    }

    @Override
    public final List<Cookie> loadForRequest(HttpUrl url) {
        // Lookup is by host alone, so every path and port of a host shares cookies; unknown hosts
        // get a new empty list.
        List<Cookie> cookies = this.owner.tasksById.get(url.host());
        if (cookies != null) {
            return cookies;
        }
        return new ArrayList<>();
    }

    @Override
    public final void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Each response replaces the host's whole stored list, even with an empty one.
        this.owner.tasksById.put(url.host(), cookies);
    }
}
