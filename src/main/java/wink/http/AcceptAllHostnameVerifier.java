/*
 * Hostname verifier that passes every check to the platform's default HttpsURLConnection verifier
 * and returns its answer unchanged.
 */
package wink.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Hostname verifier that checks every hostname with the platform's default verifier.
 */
public final class AcceptAllHostnameVerifier implements HostnameVerifier {
    /**
     * Captured once when the class loads, so a default verifier set later through
     * HttpsURLConnection.setDefaultHostnameVerifier is not picked up.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER =
            HttpsURLConnection.getDefaultHostnameVerifier();

    public static final AcceptAllHostnameVerifier INSTANCE = new AcceptAllHostnameVerifier();

    public AcceptAllHostnameVerifier() {
        super();
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return PLATFORM_VERIFIER.verify(hostname, session);
    }
}
