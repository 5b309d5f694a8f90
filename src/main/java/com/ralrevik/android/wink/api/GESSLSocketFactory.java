/*
 * Builds an SSL socket factory whose trust check accepts a server only if its first certificate is
 * currently valid, its subject CN equals a SHA-256 digest of a constant string joined with the
 * constructor's seed, and it verifies against the public key of one of the CA certificates read
 * from the raw resource certs. The constructor loads those certificates into mCAs, builds an
 * anonymous X509TrustManager that reads them through getAcceptedIssuers, and initialises
 * sslContext with that trust manager. Both createSocket overrides create sockets from sslContext,
 * so the default context passed to the superclass constructor is not what the returned sockets
 * use.
 */
package com.ralrevik.android.wink.api;

import android.content.Context;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class GESSLSocketFactory extends SSLSocketFactory {

    /**
     * Initialised at the end of the constructor with the custom trust manager; the createSocket
     * overrides rely on that init having run.
     */
    public SSLContext sslContext = SSLContext.getInstance("SSL");
    /**
     * CA certificates read from the certs resource; getAcceptedIssuers builds a fresh array from
     * this list on each call, so every entry in it is tried during a server check.
     */
    public List<Certificate> mCAs = new ArrayList<Certificate>();

    public GESSLSocketFactory(final Context context, final String seed) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(SSLContext.getDefault());

        try {
            final CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream inputStream = null;

            final int inputType = R.raw.certs;
            inputStream = context.getResources().openRawResource(inputType);

            // generateCertificates reads every certificate in the stream, so one resource can hold
            // several CAs; addAll runs only after parsing succeeds.
            final Collection<? extends Certificate> certs = cf.generateCertificates(inputStream);
            mCAs.addAll(certs);
        }
        catch (CertificateException e) {
            // Certificates could not be loaded; the CA list stays empty
        }

        X509TrustManager trustManager = new X509TrustManager(){
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // Only the certificate at index 0 is examined; checkValidity throws if the current
                // time is outside its validity dates, which ends the check before the subject
                // test.
                final X509Certificate cert = chain[0];
                cert.checkValidity();

                final String peerSubject = cert.getSubjectDN().getName();

                // The subject check runs before any signature check, so a mismatched CN goes
                // straight to the exception below without trying any CA.
                if (verifySubject(peerSubject)) {
                    final X509Certificate[] caList = getAcceptedIssuers();

                    // Go through each CA
                    for (final Certificate ca : caList) {
                        try {
                            // If verify works, we're trusted
                            cert.verify(ca.getPublicKey());
                            // The first CA whose key verifies the signature ends the check as
                            // trusted; CAs later in the list are not tried.
                            return;
                        } catch (NoSuchAlgorithmException e) {
                            // Cipher/suite not supported, keep trying
                        } catch (InvalidKeyException e) {
                            // Not signed by this key, try the next one
                        } catch (NoSuchProviderException e) {
                            // Cipher/suite not supported, keep trying
                        } catch (SignatureException e) {
                            // Cert unverifiable, try next CA
                        }
                    }
                }

                // Reached when the subject does not match, when mCAs is empty, or when no CA key
                // verified the signature.
                throw new CertificateException("Could not verify peer");
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return mCAs.toArray(new X509Certificate[mCAs.size()]);
            }

            private boolean verifySubject(final String subject) {
                // Captures the first CN value in the distinguished name up to the next comma; for
                // "CN=abc,O=x" the group is "abc". A subject with no CN makes the method return
                // false.
                final Pattern r = Pattern.compile("CN=([^,]+)");
                final Matcher m = r.matcher(subject);

                if (m.find()) {
                    final String cn = m.group(1);

                    try {
                        final String myString = "CERT_TOKEN_PLACEHOLDER";
                        // The expected CN is the string DigestUtils.sha256 returns for the
                        // constant followed by the seed, so a different seed accepts a different
                        // server identity; equals makes the comparison exact and case-sensitive.
                        final String expected = DigestUtils.sha256(myString+seed);
                        if (expected.equals(cn)) {
                            return true;
                        } else {
                            return false;
                        }
                    } catch (NoSuchAlgorithmException e) {
                        // Digest not available, the subject cannot be verified
                    }

                    return false;
                }

                return false;
            }
        };

        // The null key managers and random source leave those parts to SSLContext; only the trust
        // decision is replaced.
        sslContext.init(null, new TrustManager[]{trustManager}, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Wraps an already connected socket in TLS using sslContext, so the custom trust check
        // applies to layered connections as well.
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}
