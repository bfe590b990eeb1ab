/*
 * Every createSocket overload forwards to the wrapped factory, casts the result to SSLSocket and
 * routes it through the single configureSocket hook, so one override shapes sockets from all
 * overloads alike. Cipher-suite queries pass straight through without going through the hook.
 */
package com.cocos.game.websocket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * This SSLSocketFactory delegates all of its calls to an underlying factory.
 * Subclasses can configure sockets after creation by overriding
 * configureSocket().
 */
class DelegatingSSLSocketFactory extends SSLSocketFactory {
    /**
     * Supplies every socket and cipher list; its sockets are cast to SSLSocket, so it must return
     * SSLSocket instances or createSocket throws ClassCastException.
     */
    protected final SSLSocketFactory delegate;

    public DelegatingSSLSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    /**
     * The base hook returns the socket unchanged; a SocketException thrown by an override
     * propagates out of whichever createSocket called it.
     */
    public SSLSocket configureSocket(SSLSocket socket) throws SocketException {
        return socket;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket, passing autoClose to the delegate, which
        // decides whether closing the result also closes the underlying socket.
        return configureSocket((SSLSocket) delegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return configureSocket((SSLSocket) delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return configureSocket((SSLSocket) delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return configureSocket((SSLSocket) delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort) throws IOException {
        return configureSocket((SSLSocket) delegate.createSocket(host, port, localHost, localPort));
    }
}
