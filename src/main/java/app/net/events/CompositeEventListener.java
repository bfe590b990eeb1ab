/*
 * Fans OkHttp call events out to a list of child listeners. Each override first runs the base
 * EventListener handler, then passes the same arguments to every registered child in the order the
 * children were added. Children are themselves CompositeEventListeners, so events and tags flow
 * down a tree. A tag set on any node is pushed recursively to all of its descendants. A child
 * added later is given the parent's current tag when it joins.
 */
package app.net.events;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class CompositeEventListener extends EventListener {

    /**
     * Children in insertion order. addListener keeps nulls out of this list and rejects any
     * listener that contains() already finds, so through that path each child gets each event once
     * per dispatch.
     */
    public final ArrayList listeners = new ArrayList();

    /**
     * Label shared down the tree. It stays null until setTag is called, and it is copied into each
     * child as that child is added.
     */
    public String tag;

    /**
     * Adding the same child twice does nothing, and its tag is not reassigned. Example: with this
     * tag set to "a", addListener(c) sets c's tag, and the tags of all of c's children, to "a".
     */
    public final void addListener(CompositeEventListener listener) {
        if (listener != null) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
                listener.setTag(tag);
            }
        }
    }

    /**
     * Walks depth-first through the children, so every descendant ends up with the same tag as
     * this node, including a null tag.
     */
    public final void setTag(String tag) {
        this.tag = tag;
        Iterator iterator = this.listeners.iterator();
        while(iterator.hasNext()) {
            ((CompositeEventListener)iterator.next()).setTag(tag);
        }
    }

    /**
     * Base handler first, then each child in turn. An exception thrown by one child stops delivery
     * to the children after it.
     */
    public void callEnd(Call call) {
        super.callEnd(call);
        Iterator iterator = this.listeners.iterator();
        while(iterator.hasNext()) {
            ((EventListener)iterator.next()).callEnd(call);
        }
    }

    /**
     * The same IOException instance is handed to every child.
     */
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        Iterator iterator = this.listeners.iterator();
        while(iterator.hasNext()) {
            ((EventListener)iterator.next()).callFailed(call, ioe);
        }
    }

    /**
     * Children see the start of a call only after the base handler has run, and in the same order
     * as every other event.
     */
    public void callStart(Call call) {
        super.callStart(call);
        Iterator iterator = this.listeners.iterator();
        while(iterator.hasNext()) {
            ((EventListener)iterator.next()).callStart(call);
        }
    }

    /**
     * All four arguments are passed on unchanged, whatever their values.
     */
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        Iterator iterator = this.listeners.iterator();
        while(iterator.hasNext()) {
            ((EventListener)iterator.next()).connectEnd(call, inetSocketAddress, proxy, protocol);
        }
    }

    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        Iterator iterator = this.listeners.iterator();
        while(iterator.hasNext()) {
            ((EventListener)iterator.next()).connectStart(call, inetSocketAddress, proxy);
        }
    }

    /**
     * The same list object reaches every child; no copy is made here.
     */
    public void dnsEnd(Call call, String domainName, List inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        Iterator iterator = this.listeners.iterator();
        while(iterator.hasNext()) {
            ((EventListener)iterator.next()).dnsEnd(call, domainName, inetAddressList);
        }
    }

    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        Iterator iterator = this.listeners.iterator();
        while(iterator.hasNext()) {
            ((EventListener)iterator.next()).dnsStart(call, domainName);
        }
    }

    /**
     * byteCount is passed through as received, so every child sees the same total.
     */
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        Iterator iterator = this.listeners.iterator();
        while(iterator.hasNext()) {
            ((EventListener)iterator.next()).requestBodyEnd(call, byteCount);
        }
    }

    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        Iterator iterator = this.listeners.iterator();
        while(iterator.hasNext()) {
            ((EventListener)iterator.next()).requestBodyStart(call);
        }
    }

    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        Iterator iterator = this.listeners.iterator();
        while(iterator.hasNext()) {
            ((EventListener)iterator.next()).requestHeadersEnd(call, request);
        }
    }

    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        Iterator iterator = this.listeners.iterator();
        while(iterator.hasNext()) {
            ((EventListener)iterator.next()).requestHeadersStart(call);
        }
    }

    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        Iterator iterator = this.listeners.iterator();
        while(iterator.hasNext()) {
            ((EventListener)iterator.next()).responseBodyEnd(call, byteCount);
        }
    }

    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        Iterator iterator = this.listeners.iterator();
        while(iterator.hasNext()) {
            ((EventListener)iterator.next()).responseBodyStart(call);
        }
    }

    /**
     * The Response object is shared by the base handler and all children.
     */
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        Iterator iterator = this.listeners.iterator();
        while(iterator.hasNext()) {
            ((EventListener)iterator.next()).responseHeadersEnd(call, response);
        }
    }

    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        Iterator iterator = this.listeners.iterator();
        while(iterator.hasNext()) {
            ((EventListener)iterator.next()).responseHeadersStart(call);
        }
    }

    /**
     * The handshake is forwarded as the same object to each child.
     */
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        Iterator iterator = this.listeners.iterator();
        while(iterator.hasNext()) {
            ((EventListener)iterator.next()).secureConnectEnd(call, handshake);
        }
    }

    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        Iterator iterator = this.listeners.iterator();
        while(iterator.hasNext()) {
            ((EventListener)iterator.next()).secureConnectStart(call);
        }
    }

}
