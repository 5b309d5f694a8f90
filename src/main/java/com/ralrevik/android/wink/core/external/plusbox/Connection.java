/*
 * Talks HTTPS to a local commissioning device to give it Wi-Fi credentials and a token. Every
 * request goes through one shared client that carries the custom SSL socket factory and basic auth
 * set at construction. Provisioning by SSID first fetches the device's network list and fills in
 * the passphrase on each matching entry. It then posts that network and, only after that succeeds,
 * posts the token; a failure at either request goes straight to the caller's handler.
 */
package com.ralrevik.android.wink.core.external.plusbox;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.GESSLSocketFactory;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.entity.AbstractHttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class Connection {
    /** The device's address; the plusbox.url system property points it elsewhere. */
    public static String url() { return System.getProperty("plusbox.url", "https://192.168.1.1"); }

    /**
     * Shared by every request below, so the auth and SSL setup from the constructor apply to all
     * of them.
     */
    public final GEAsyncHttpClient geAsyncHttpClient;

    public Connection(Context context, String password) {
        geAsyncHttpClient = new GEAsyncHttpClient(context, password);
        // Basic auth uses a fixed user name with the given password on every later request made
        // through this client.
        geAsyncHttpClient.setBasicAuth("battlecat", password);
    }

    public void getNetworks(Context context, Network.ListResponseHandler responseHandler) {
        geAsyncHttpClient.get(context, url() + "/services/wifiCommissioning/networks", responseHandler);
    }

    public void post(Context context, String url, String body, BaseResponseHandler responseHandler) {
        AbstractHttpEntity e = null;
        try {
            // Encodes the body as UTF-8; setContentType then overwrites the entity's content type
            // with bare text/xml, without the charset part.
            e = new StringEntity(body, "text/xml", "UTF-8");
            ((StringEntity) e).setContentType("text/xml");
        } catch (UnsupportedEncodingException exception) {
        }

        geAsyncHttpClient.post(context, url, null, e, "application/x-www-form-urlencoded", responseHandler);
    }

    public void provisionDevice(Context context, final String ssid, final String password, final String token, final BaseResponseHandler responseHandler) {
        getNetworks(context, new Network.ListResponseHandler() {
            @Override
            public void onSuccess(List<Network> response) {
                // Every network whose SSID matches is provisioned, so a list with the same SSID
                // twice starts two provisioning runs, each reporting to the same handler.
                for (Network n : response) {
                    if (ssid.equals(n.getSSID())) {
                        n.setPassphrase(password);
                        provisionDevice(context, n, token, responseHandler);

                    }
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                responseHandler.onFailure(error, content);
            }
        });
    }

    public void setApt(Context context, String token, BaseResponseHandler responseHandler) {
        post(context, url() + "/services/wifiCommissioning/apt", Apt.getApt(token), responseHandler);
    }

    public void setNetwork(Context context, Network network, BaseResponseHandler responseHandler) {
        post(context, url() + "/services/wifiCommissioning/networks", network.toString(), responseHandler);
    }

    public void provisionDevice(final Context context, final Network network, final String token, final BaseResponseHandler responseHandler) {
        // The token is posted only after the network post succeeds, so the handler's success
        // reflects both steps, while a failure from either step is passed on unchanged.
        setNetwork(context, network, new BaseResponseHandler() {
            @Override
            public void onSuccess(String response) {
                setApt(context, token, responseHandler);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                responseHandler.onFailure(error, content);
            }

        });
    }

    public class GEAsyncHttpClient extends AsyncHttpClient {
        public GEAsyncHttpClient(Context context, String serial) {
            try {
                // The factory is built from the context and the password Connection passes in, and
                // replaces the client's default SSL setup.
                SSLSocketFactory factory = new GESSLSocketFactory(context, serial);
                this.setSSLSocketFactory(factory);
            } catch (Exception e) {
            }
        }
    }

}
