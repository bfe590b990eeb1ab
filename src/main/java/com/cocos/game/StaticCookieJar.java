/*
 * Shares cookies per host across clients through the static HttpClientImpl.activeTasks map,
 * locking that map for each read and write.
 */
package com.cocos.game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public final class StaticCookieJar implements CookieJar {

    @Override
    public final List loadForRequest(HttpUrl url) {
        HashMap store = HttpClientImpl.activeTasks;
        List cookies;
        synchronized (store) {
            cookies = (List) store.get(url.host());
        }
        // An unknown host yields a fresh empty list; saving replaces the host's list whole.
        return cookies != null ? cookies : new ArrayList<>();
    }

    @Override
    public final void saveFromResponse(HttpUrl url, List list) {
        HashMap store = HttpClientImpl.activeTasks;
        synchronized (store) {
            store.put(url.host(), list);
        }
    }
}
