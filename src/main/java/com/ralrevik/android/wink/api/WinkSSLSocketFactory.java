/*
 * A socket factory for the cz.msebera HttpClient whose TLS context checks servers only through
 * WinkPubKeyManager. connectSocket opens a new TLS socket straight to the host and port, turns on
 * every protocol the device supports, and sets SNI by reflection when it can. The truststore given
 * to the constructor goes only to the superclass.
 */
package com.ralrevik.android.wink.api;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WinkSSLSocketFactory extends SSLSocketFactory {

    public static final Logger log = LoggerFactory.getLogger(WinkSSLSocketFactory.class);

    /**
     * Created during field setup, before the constructor body runs; a NoSuchAlgorithmException
     * from getInstance leaves through the constructor's throws clause.
     */
    public SSLContext sslContext = SSLContext.getInstance("TLS");

    public WinkSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        // Trust manager that checks the server against the pinned keys
        WinkPubKeyManager pinningTrustManager = new WinkPubKeyManager();

        // Null key managers mean no client certificate is offered, and the null random source
        // falls back to the default.
        sslContext.init(null, new TrustManager[]{pinningTrustManager}, null);
    }

    @Override
    public Socket createSocket() {
        // Returns null, not an unconnected socket; connectSocket ignores its socket argument and
        // makes its own.
        return null;
    }

    @Override
    public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort, HttpParams params)
            throws IOException {

        //create a new socket
        SSLSocket sslsocket = (SSLSocket) sslContext.getSocketFactory().createSocket(InetAddress.getByName(host), port);

        // Enable every protocol the device supports
        sslsocket.setEnabledProtocols(sslsocket.getSupportedProtocols());

        // For SNI
        try {
            // setHostname is looked up by reflection because the public SSLSocket type does not
            // declare it. If the lookup fails, the exception is logged and the socket is returned
            // without SNI.
            Method sni_method = sslsocket.getClass().getMethod("setHostname", String.class);
            if (sni_method != null) {
                sni_method.invoke(sslsocket, host);
            }
        } catch (Exception e) {
            log.debug("SNI not useable", e);
        }

        return sslsocket;
    }
}
