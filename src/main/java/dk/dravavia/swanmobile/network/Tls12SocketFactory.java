/*
 * Wraps another SSLSocketFactory and limits each SSL socket it creates to TLS 1.2. Cipher-suite
 * queries go directly to the delegate. Each createSocket overload asks the delegate for the
 * socket, then passes it through enableTls12 before returning it.
 */
package dk.dravavia.swanmobile.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Allows to have 'TLSv1.2' set always as enabled protocol.
 */
public class Tls12SocketFactory extends SSLSocketFactory {

    /**
     * Setting the enabled list to this single entry turns off every other protocol version on the
     * socket.
     */
    private static final String[] TLS_PROTOCOLS = {"TLSv1.2"};

    /**
     * Every socket comes from this factory, so cipher suites and connection behavior are the
     * delegate's.
     */
    final SSLSocketFactory delegate;

    public Tls12SocketFactory(final SSLSocketFactory base) {
        this.delegate = base;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    /**
     * This layered overload wraps a socket that is already connected; autoClose decides whether
     * closing the SSL socket also closes s.
     */
    @Override
    public Socket createSocket(final Socket s,
                               final String host,
                               final int port,
                               final boolean autoClose)
            throws IOException {
        return enableTls12(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(final String host, final int port)
            throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(final String host,
                               final int port,
                               final InetAddress localHost,
                               final int localPort) throws IOException {
        return enableTls12(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(final InetAddress host, final int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(final InetAddress address,
                               final int port,
                               final InetAddress localAddress,
                               final int localPort)
            throws IOException {
        return enableTls12(delegate.createSocket(address, port, localAddress, localPort));
    }

    private static Socket enableTls12(final Socket socket) {
        // Sockets that are not SSLSocket instances are returned unchanged, with no protocol
        // restriction.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(TLS_PROTOCOLS);
        }
        return socket;
    }
}
