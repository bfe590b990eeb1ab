/*
 * Keeps OkHttp cookies per host in the owner's cookies map, so requests get back what responses to
 * the same host stored.
 */
package com.cocos.game;

import java.util.ArrayList;
import java.util.List;

import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public final class MapCookieJar implements CookieJar {
    public final HttpDispatcher owner;

    public MapCookieJar(HttpDispatcher downloader){
        this.owner = downloader;
    }
    @Override
    public final List loadForRequest(HttpUrl url) {
        List cookies = (List) owner.cookies.get(url.host());
        // A host with no entry gets a new empty list rather than null.
        return cookies != null ? cookies : new ArrayList<>();
    }

    @Override
    public final void saveFromResponse(HttpUrl url, List list) {
        // Each response replaces the host's whole list; earlier cookies are not merged in.
        owner.cookies.put(url.host(), list);
    }
}
