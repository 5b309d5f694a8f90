/*
 * Decides whether to trust a TLS server chain by three checks, tried in order. First, the chain
 * must validate against a key store holding one certificate loaded from the raw resource
 * "internal". Second, the leaf's encoded public key may match a fixed RSA key. Third, the SHA-256
 * of the leaf certificate may match a known local hub's key hash. If all three fail, it throws
 * CertificateException. Client chains are accepted without checks, and the constructor needs
 * WinkAPI's context.
 */
package com.ralrevik.android.wink.api;

import com.ralrevik.android.wink.api.local.LocalHub;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class WinkPubKeyManager implements X509TrustManager {

    public KeyStore mCharlesKeyStore;
    /**
     * getAcceptedIssuers returns this one-element array as it is, so its only element is null if
     * loading failed.
     */
    public X509Certificate mCAs[] = new X509Certificate[1];

    public WinkPubKeyManager() {
        try {
            // Load the bundled certificate from the raw resources
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // The resource id is looked up by name at run time.
            int rawId = WinkAPI.getContext().getResources().getIdentifier("internal", "raw", WinkAPI.getContext().getPackageName());
            InputStream caInput = WinkAPI.getContext().getResources().openRawResource(rawId);
            mCAs[0] = (X509Certificate) cf.generateCertificate(caInput);

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            mCharlesKeyStore = KeyStore.getInstance(keyStoreType);
            // Loading from a null stream creates an empty store, which setCertificateEntry needs.
            mCharlesKeyStore.load(null, null);
            mCharlesKeyStore.setCertificateEntry("ca", mCAs[0]);
        } catch (CertificateException e) {
        } catch (NoSuchAlgorithmException e) {
        } catch (KeyStoreException e) {
        } catch (IOException e) {
        }
    }

    public X509Certificate[] getAcceptedIssuers() {
        return this.mCAs;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Okay
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        // A null or empty chain throws IllegalArgumentException, not CertificateException.
        if (chain == null) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
        }
        if (chain.length <= 0) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
        }

        // First check to see if the chain is signed by the proxy's certificate
        // If it is, then it's likely the proxy and we shouldn't worry about doing SPKI
        if (mCharlesKeyStore != null) {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
                tmf.init(mCharlesKeyStore);

                // Only the first X509TrustManager is used. If it accepts the chain the method
                // returns; if it throws, the catch below drops the exception and the pinned checks
                // run.
                for (TrustManager trustManager : tmf.getTrustManagers()) {
                    if (trustManager instanceof X509TrustManager) {
                        ((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
                        return;
                    }
                }
            } catch (Exception e) {
            }
        }

        String pubKeyHash;
        boolean KPChecked = false;
        // The cast expects an RSA leaf key; any other key type throws ClassCastException.
        RSAPublicKey pubkey = (RSAPublicKey) chain[0].getPublicKey();

        // BigInteger with signum 1 reads the DER-encoded key as a positive number, and
        // toString(16) gives hex without leading zeros, compared here ignoring case.
        if ((new BigInteger(1, pubkey.getEncoded())).toString(16).equalsIgnoreCase(
                "30820122300" + "D06092A864886F70D01010105000382010F003082010A02820101" + "00E9A3B814D4DD0A1D61DB001F5135637CAC" + "306E78B35AF5C57A6CFF6" + "D7FF5B7C"
                        + "7B738EF6FA41C4D7D4BA07D" + "294A2A20A690D4981B313" + "76A9BF1A05E58F5" + "3F7274D27F696F312805A0EB" + "1FCAE1CA2B169559B0FC43"
                        + "129F2CA684728E" + "92F12D314D0CCDF2EA" + "2E29673D6F6C4C0" + "39BBF226C055FE407" + "FB0272C29C3474CE3" + "EBE5F21EAF02AFD937B61F" + "B7A0BAE992A12" + "CD1AC4C4EA069175D"
                        + "72B9F0F6CE54DD7" + "9075DA930BAA450EC28" + "7CDE868870D81ACC4" + "A3FD4109FBFD3EFA8D60F53" + "2A0C03C23E80B25BE7E" + "F362C79B33F2F9BBF"
                        + "1C3463F55E2416F2" + "96B613D21E1D9E45E" + "E2F61FAB30F991BE2" + "5668E13B59043D21" + "4792421F1000EFBD28797" + "E9C593D2A17DF50203010001")) {
            KPChecked = true;
        }

        try {
            if (!KPChecked) {
                // The whole leaf certificate is hashed, not just its key. The hash is compared
                // with each LocalWinkHub's key hash with colons removed and case ignored, so
                // "AB:CD" matches "abcd".
                pubKeyHash = DigestUtils.sha256(chain[0].getEncoded());
                for (LocalHub localHub : APIService.getAPIService().getLocalHubs()) {
                    if (localHub instanceof LocalWinkHub) {
                        LocalWinkHub localWinkHub = (LocalWinkHub) localHub;
                        String pinnedKey = localWinkHub.getKeyHash();
                        if (pinnedKey != null && pubKeyHash.equalsIgnoreCase(pinnedKey.replace(":", ""))) {
                            KPChecked = true;
                            break;
                        }
                    }
                }

                if (!KPChecked) {
                    throw new CertificateException("could not verify peer");
                }
            }
        } catch (NoSuchAlgorithmException e) {
            // A missing digest algorithm is reported as a failure to verify the peer.
            throw new CertificateException("could not verify peer");
        }

        return;
    }
}
