/*
 * Sends JSON REST requests (GET, POST, PUT, DELETE) to a backend whose base URL depends on the
 * build and the stored environment choice, and keeps the OAuth token that signs them. URLs without
 * a scheme get that base URL prefixed. The *WithAuth variants fail at once while a token refresh
 * is running; otherwise they merge token headers, caller headers and a fresh GMT Date header. Two
 * lazily built shared clients, one async and one sync, carry common headers, timeout, SSL factory
 * and JVM proxy settings, and the handler's synchronous mode picks between them. The token is
 * cached in a static field and stored encrypted in shared preferences with a key derived from the
 * user's email, and an older plain JSON entry is migrated on first read.
 */
package com.ralrevik.android.wink.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import wink.http.PostRequestRunnable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpException;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpResponseException;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles communication with the REST API through HTTP requests.
 */
public class RestManager {
    public static final Logger log = LoggerFactory.getLogger(RestManager.class);

    /**
     * Shared formatter for the Date header. SimpleDateFormat is not thread-safe, so getDateHeader
     * locks on this instance and sets GMT before each use.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    /**
     * Built once by getUserAgent and then reused for the rest of the process; resetClients does
     * not clear it.
     */
    public static String sUserAgentString;
    /**
     * In-memory token cache. Null means none is loaded yet or none exists, and getAuthToken tries
     * to fill it from preferences on each call while it is null.
     */
    public static OAuth sAuthToken;
    /**
     * True while refreshAuthToken waits for the server. The *WithAuth methods check it and report
     * failure through tokenRefreshFailure instead of sending the request. Both refresh callbacks
     * set it back to false.
     */
    public static boolean sIsTokenRefreshing = false;
    /**
     * Built on first use by getSyncClient; resetClients sets it to null so that the next call
     * builds it again.
     */
    public static SyncHttpClient sClient;
    /**
     * Built on first use by getClient(Context); resetClients sets it to null so that the next call
     * builds it again.
     */
    public static AsyncHttpClient aClient;

    /**
     * Used for every request body and for the token JSON, so the exclusion strategy and the
     * ObjectState serializer apply to all of them.
     */
    public static Gson gson = new GsonBuilder()
            .addSerializationExclusionStrategy(new RequestExclusionStrategy())
            .registerTypeAdapter(ObjectState.class, new ObjectStateSerializer())
            .create();

    /**
     * Drops the cached token and removes the plain "auth_token" entry. The two encrypted
     * preference entries written by setAuthToken are not touched here.
     */
    public static void cleanAuthToken() {
        sAuthToken = null;
        SharedPreferences pref = WinkAPI.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("auth_token");
        // apply() writes to disk asynchronously; the in-memory preference values change at once.
        editor.apply();
    }

    public static void delete(final Context context,
                              String url, Header[] headers, BaseResponseHandler winkHandler) {
        // A URL with no scheme, such as "/users/me", is treated as a path and prefixed with
        // getApiUrl's base. Full URLs are used unchanged.
        if (Uri.parse(url).getScheme() == null) {
            url = RestManager.getApiUrl(context) + url;
        }
        try {
            // A null handler is replaced with a default one, so the request is still sent with no
            // caller callback.
            final BaseResponseHandler handler = (winkHandler != null) ? winkHandler : new BaseResponseHandler();
            handler.setRequestType("DELETE");

            // The handler's synchronous mode decides whether the shared sync client or the shared
            // async client is used.
            AsyncHttpClient client = RestManager.getClient(context, handler);
            client.delete(context, url, headers, handler);
        } catch (ConcurrentModificationException err) {
            // ignored
        }
    }

    public static void deleteWithAuth(final Context context,
                                      String url, BaseResponseHandler winkHandler) {
        // While a refresh is running, the handler gets start, failure and finish at once, and
        // nothing is sent.
        if (sIsTokenRefreshing) {
            tokenRefreshFailure(winkHandler);
            return;
        }
        // Builds the same header set as getAllHeaders with no caller headers: the token headers if
        // a token exists, then the Date header.
        ArrayList<Header> headers = new ArrayList<>();
        Header[] auth = getAuthHeaders();
        if (auth != null) {
            headers.addAll(Arrays.asList(auth));
        }
        headers.add(getDateHeader());
        RestManager.delete(context, url, headers.toArray(new Header[headers.size()]), winkHandler);
    }

    public static void get(Context context,
                           String url,
                           Header[] headers,
                           BaseResponseHandler winkHandler) {
        // Always uses the shared async client and ignores the handler's synchronous mode, unlike
        // delete, put and post.
        AsyncHttpClient client = RestManager.getClient(context);
        RestManager.get(client, context, url, headers, winkHandler);
    }

    /**
     * The merged order is token headers, then caller headers, then one Date header; null parts are
     * skipped. A token giving one header plus two caller headers produces four headers.
     */
    public static Header[] getAllHeaders(Header[] headers) {
        Header[] authHeaders = getAuthHeaders();
        List<Header> allHeaders = new ArrayList<>();
        if (authHeaders != null) {
            allHeaders.addAll(Arrays.asList(authHeaders));
        }
        if (headers != null) {
            allHeaders.addAll(Arrays.asList(headers));
        }
        allHeaders.add(getDateHeader());
        return allHeaders.toArray(new Header[allHeaders.size()]);
    }

    public static String getApiUrl(Context context) {
        // With no Context the stored environment can't be read, so the production URL is returned.
        if (context == null) {
            return getServerUrl();
        }

        // "integration" and "staging" pick their own servers; "production" or any other stored
        // value falls back to the primary server.
        String env = RestManager.getEnvironment(context);
        if (env.equals("integration")) {
            return getIntegrationServerUrl();
        } else if (env.equals("staging")) {
            return getStagingServerUrl();
        } else {
            return getServerUrl();
        }
    }

    /**
     * Each server getter returns a fixed base URL with no trailing slash, and relative paths are
     * appended to it directly.
     */
    public static String getServerUrl() {
        return "https://primary.backend.example";
    }

    public static String getLegacyServerUrl() {
        return "https://old.backend.example";
    }

    public static String getIntegrationServerUrl() {
        return "https://test-a.backend.example";
    }

    public static String getLegacyStagingServerUrl() {
        return "https://old-test.backend.example";
    }

    public static String getStagingServerUrl() {
        return "https://test-b.backend.example";
    }

    public static String getServerWinkappUrl() {
        return "https://site.backend.example";
    }

    // This method by default uses Async HTTP Client normally and defaults to Sync HTTP Client when required
    public static AsyncHttpClient getClient(final Context context, BaseResponseHandler winkHandler) {
        // A null handler, or one not in synchronous mode, gets the shared async client.
        if (winkHandler != null && winkHandler.getUseSynchronousMode()) {
            return getSyncClient(context);
        } else {
            return getClient(context);
        }
    }

    public static Header getDateHeader() {
        String date;
        // SimpleDateformat is not thread-safe
        synchronized (DATE_FORMAT) {
            // The zone is set again inside the lock on every call because the formatter is a
            // public field and could have been changed elsewhere.
            DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
            date = DATE_FORMAT.format(Calendar.getInstance().getTime());
        }
        return new BasicHeader("Date", date);
    }

    public static String getEnvironment(Context context) {
        String env;
        // Only integration builds read the environment stored in preferences. For example, an
        // integration build with "staging" stored returns "staging", while staging and production
        // builds return fixed values.
        if (WinkAPI.isIntegration()) {
            env = retrieveEnvironment(context);
        } else if (WinkAPI.isStaging()) {
            env = "staging";
        } else {
            env = "production";
        }

        return env;
    }

    /**
     * Shares the class lock with getClient and resetClients, so creating and clearing clients
     * can't interleave.
     */
    public static synchronized SyncHttpClient getSyncClient(final Context context) {
        if (sClient == null) {
            sClient = new SyncHttpClient();
            setClientHeaders(context, sClient);
        }
        // The proxy is reapplied on every call, so a change to the JVM proxy properties takes
        // effect on the next request. A non-numeric port makes parseInt throw
        // NumberFormatException.
        String javaHost = System.getProperty("http.proxyHost");
        String javaPort = System.getProperty("http.proxyPort");

        if (javaHost != null && !javaHost.isEmpty() && javaPort != null){
            sClient.setProxy(javaHost, Integer.parseInt(javaPort));
        }
        return sClient;
    }

    /**
     * The result is cached after the first call, so later changes to the Context or the build
     * flags don't change it.
     */
    public static String getUserAgent(final Context context) {
        if (sUserAgentString != null) {
            return sUserAgentString;
        }

        // A LinkedHashMap keeps insertion order, so the parts always come out as Manufacturer,
        // Android, WinkAndroid.
        Map<String, String> userAgentMap = new LinkedHashMap<>();
        String manufacturer = Build.MANUFACTURER + "-" + Build.MODEL;

        // Spaces become underscores so the value stays one token. Manufacturer "M" with model "X
        // 2" gives Manufacturer/M-X_2.
        userAgentMap.put("Manufacturer", manufacturer.replace(" ", "_"));
        userAgentMap.put("Android", Build.VERSION.RELEASE);

        String appVersion = null;
        try {
            // If the package isn't found, appVersion stays null and String.format writes it as
            // "null".
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // don't care if it isn't found
        }
        // The label depends only on isStaging, so integration builds report "production". The last
        // segment is always "debug".
        userAgentMap.put("WinkAndroid", String.format("%s-%s-%s", appVersion, WinkAPI.isStaging() ? "staging" : "production", "debug"));

        // Joins the parts with single spaces as key/value, for example "Manufacturer/M-X_2
        // Android/R WinkAndroid/V-production-debug".
        StringBuilder userAgent = new StringBuilder();
        for (String key : userAgentMap.keySet()) {
            if (userAgent.length() > 0) {
                userAgent.append(" ");
            }
            userAgent.append(key + "/" + userAgentMap.get(key));
        }
        sUserAgentString = userAgent.toString();
        log.debug("getUserAgent: {}", sUserAgentString);
        return sUserAgentString;
    }

    public static void getWithAuth(final Context context, String url, BaseResponseHandler winkHandler) {
        getWithAuth(context, url, winkHandler, null);
    }

    public static boolean isConnected(final Context context) {
        boolean isConnected = false;
        // A null Context is reported as not connected.
        if (context != null) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // An active network whose extra info is "0x" counts as disconnected; otherwise the
            // network's own isConnected flag decides.
            if (activeNetwork != null && !"0x".equals(activeNetwork.getExtraInfo())) {
                isConnected = activeNetwork.isConnected();
            }
        }
        return isConnected;
    }

    public static void post(final Context context, String url, Header[] headers, ApiElement element, String nonce,
                            BaseResponseHandler winkHandler) {
        // A null element gives an empty body with no nonce. The client is chosen with WinkAPI's
        // Context, not the one passed in. The element must serialize to a JSON object, or the cast
        // fails.
        post(context, url, headers, element != null ? (JsonObject) gson.toJsonTree(element) : null, nonce,
                getClient(WinkAPI.getContext(), winkHandler), winkHandler);
    }

    /**
     * Submits feedback as a form POST and reports whether the server answered 200.
     */
    public static boolean postFeedback(final Context context, String url, String pageName, String message,
                                       String userEmail, String revealJSObject, String entitlements) {
        // Creates a new client on each call, so the shared headers, timeout and SSL factory from
        // setClientHeaders are not applied. Only the proxy rule is copied.
        AsyncHttpClient aClient = new AsyncHttpClient();
        // Same proxy rule as in getClient.
        String javaHost = System.getProperty("http.proxyHost");
        String javaPort = System.getProperty("http.proxyPort");
        if (javaHost != null && !javaHost.isEmpty() && javaPort != null) {
            aClient.setProxy(javaHost, Integer.parseInt(javaPort));
        }
        HttpPost mHttpPost;
        mHttpPost = new HttpPost(url);
        mHttpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

        boolean isSubmitSuccess = false;

        // Each value goes to a fixed form field id. The ids must match the receiving form exactly,
        // or the value is dropped.
        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("entry.569446457", pageName));  // Page Name
        nameValuePairs.add(new BasicNameValuePair("entry.1801214352", message)); // Message
        nameValuePairs.add(new BasicNameValuePair("entry.873298865", userEmail)); // user email
        nameValuePairs.add(new BasicNameValuePair("entry.1697598771", revealJSObject)); // revealjsObject
        nameValuePairs.add(new BasicNameValuePair("entry.1054231925", entitlements)); // entitlements

        // A signed-in user is required: the result is dereferenced without a null check, so with
        // no user this throws before anything is sent.
        CacheableApiElement mUser = User.retrieveAuthUser();
        nameValuePairs.add(new BasicNameValuePair("entry.2134467077", mUser.getId())); // userId
        nameValuePairs.add(new BasicNameValuePair("entry.1342537804", getUserAgent(context))); // user agent


        try {
            mHttpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            // Runs on the calling thread through the underlying HTTP client and blocks until the
            // response arrives. Android forbids network calls on the main thread, so callers must
            // use a worker thread.
            HttpResponse mHttpResponse = ((CloseableHttpClient) aClient.getHttpClient()).execute(mHttpPost);

            // Only 200 counts as success; any other status, such as 201 or a redirect left
            // unfollowed, returns false.
            if (mHttpResponse.getStatusLine().getStatusCode() == 200){ // OK status
                isSubmitSuccess = true;
            }

        } catch (UnsupportedEncodingException e) {
            // Failures are logged and not rethrown, so the caller sees only a false result.
            log.debug("UnsupportedEncodingException " +e.getMessage());

        } catch (ClientProtocolException cpe) {
            log.debug("ClientProtocolException " +cpe.getMessage());

        } catch (IOException ioe) {
            log.debug("IOException " +ioe.getMessage());

        }
        return isSubmitSuccess;
    }
    public static void postWithAuth(final Context context,
                                    String url,
                                    ApiElement element,
                                    BaseResponseHandler winkHandler) {
        // Passing a null nonce makes post generate a fresh one from Nonce.
        postWithAuth(context, url, element, null, winkHandler, null);
    }

    public static void put(final Context context,
                           String url, Header[] headers, Object payload, String nonce, BaseResponseHandler winkHandler) {
        // A null client makes put pick the shared client from the handler's mode.
        RestManager.put(null, context, url, headers, payload, nonce, winkHandler);
    }

    public static void putWithAuth(final Context context,
                                   String url, Object payload, String nonce, BaseResponseHandler winkHandler) {
        // The nonce is passed through unchanged; if it is null, put generates one.
        putWithAuth(context, url, payload, nonce, winkHandler, null);
    }

    public static void refreshAuthToken(final OAuth.ResponseHandler responseHandler) {
        // Does nothing when there is no token or a refresh is already running. In that case
        // responseHandler is never called, so callers must not wait on it.
        OAuth authToken = getAuthToken();
        if (authToken != null) {
            if (!sIsTokenRefreshing) {
                sIsTokenRefreshing = true;
                authToken.refresh(WinkAPI.getContext(), new OAuth.ResponseHandler() {
                    @Override
                    public void onSuccess(OAuth authToken) {
                        // The new token is saved under the current user's email. With no signed-in
                        // user, it is neither stored nor cached, and the old sAuthToken stays.
                        User user = User.retrieveAuthUser();
                        if (user != null) {
                            RestManager.setAuthToken(user.getEmail(), authToken);
                        }
                        // The flag is cleared before the caller's handler runs, so the handler can
                        // send *WithAuth requests straight away.
                        sIsTokenRefreshing = false;
                        if (responseHandler != null) {
                            responseHandler.onSuccess(authToken);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String response) {
                        // Cleared first so that a failed refresh doesn't block every later
                        // authorized request.
                        sIsTokenRefreshing = false;
                        if (error instanceof HttpResponseException) {
                            HttpResponseException httpException = (HttpResponseException) error;
                            // Any 400 skips responseHandler. Only a 400 whose body contains
                            // invalid_grant sends the local TOKEN_REVOKED broadcast; other 400s
                            // are only recorded by clearing the flag.
                            if (httpException.getStatusCode() == 400) {
                                // a 400 with invalid_grant means the token was revoked
                                if (response.contains("invalid_grant")) {
                                    // Delivered through LocalBroadcastManager, so only receivers
                                    // inside this app see it.
                                    Intent intent = new Intent("com.ralrevik.wink.api.TOKEN_REVOKED");
                                    LocalBroadcastManager.getInstance(WinkAPI.getContext()).sendBroadcast(intent);
                                }
                            } else if (responseHandler != null) {
                                responseHandler.onFailure(error, response);
                            }
                        } else if (responseHandler != null) {
                            responseHandler.onFailure(error, response);
                        }
                    }
                });
            }
        }
    }

    /**
     * The next getClient or getSyncClient call builds a new client and applies headers, timeout,
     * SSL factory and environment again. The cached User-Agent string is kept.
     */
    public static synchronized void resetClients() {
        sClient = null;
        aClient = null;
    }

    public static String retrieveEnvironment(Context context) {
        SharedPreferences prefMgr = context.getSharedPreferences("server_pref_file", Context.MODE_PRIVATE);
        // Returns "production" when no environment has been stored.
        return prefMgr.getString("environment", "production");
    }

    public static void setAuthToken(String email, OAuth oAuth) {
        SharedPreferences pref = WinkAPI.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // pad email to at least 8 characters before it is used as the encryption key
        while (email.length() < 8) {
            email = email + email;
        }
        // The key is lowercased after padding. Element 0 is stored as the encrypted token and
        // element 1 is the value getAuthToken passes back to decrypt.
        String[] encryptedToken = BaseEncryption.encrypt(email.toLowerCase(), gson.toJson(oAuth));
        editor.putString("00b8cf9f2700508f158cfcdd572b478f", encryptedToken[0]);
        editor.putString("2e4af5373f018c22856e7c92b9889a05", encryptedToken[1]);
        editor.apply();
        // The cache is updated after the write is queued, so later calls see the new token without
        // reading preferences again.
        sAuthToken = oAuth;
    }

    public static void setClientHeaders(final Context context, AsyncHttpClient client) {
        // Added once when the client is built. Headers from later calls are combined with these
        // per request.
        client.addHeader("Accept", "application/json");
        client.addHeader("User-Agent", getUserAgent(context));
        // Uses the platform ANDROID_ID as the per-device header value.
        client.addHeader("X-DEVICE-IDENTIFIER", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        // 25000 ms is used as the connect and response timeout for every request on this client.
        client.setTimeout(25000);

        String winkEnv = getEnvironment(context);
        // Integration builds use the library's default socket factory; all other environments
        // install WinkSSLSocketFactory.
        if (!"integration".equals(winkEnv)) {
            try {
                client.setSSLSocketFactory(new WinkSSLSocketFactory(null));
            } catch (Exception ex) {
                // A failure to build the factory becomes an unchecked exception, so the client is
                // never returned half set up.
                throw new IllegalStateException("could not initialize ssl certs");
            }
        }
    }

    public static void tokenRefreshFailure(BaseResponseHandler winkHandler) {
        // Runs the handler's start, failure and finish callbacks at once on the calling thread, as
        // a real failed request would. A null handler makes this a no-op.
        if (winkHandler != null) {
            winkHandler.onStart();
            winkHandler.onFailure(new HttpException(), "token refreshing");
            winkHandler.onFinish();
        }
    }

    public static void getWithAuth(final Context context, String url, BaseResponseHandler winkHandler, Header[] headers) {
        // Refuses to send while a refresh is running rather than send a token that may be about to
        // be replaced.
        if (sIsTokenRefreshing) {
            tokenRefreshFailure(winkHandler);
            return;
        }

        RestManager.get(context, url, getAllHeaders(headers), winkHandler);
    }

    public static void postWithAuth(final Context context, String url,
                                    ApiElement element, String nonce,
                                    BaseResponseHandler winkHandler) {
        // A null header array is accepted; getAllHeaders skips it.
        postWithAuth(context, url, element, nonce, winkHandler, null);
    }

    public static void put(AsyncHttpClient client, final Context context,
                           String url, Header[] headers, Object payload, String nonce, BaseResponseHandler winkHandler) {
        String reqString = "";
        if (payload != null) {
            // The payload must serialize to a JSON object or the cast fails. The caller's nonce is
            // used if given, otherwise a new one is generated. A null payload sends an empty body
            // with no nonce.
            JsonObject requestJson = (JsonObject) gson.toJsonTree(payload);
            requestJson.addProperty("nonce", nonce != null ? nonce : Nonce.getInstance().getNonce());
            reqString = gson.toJson(requestJson);
        }

        // With a null Context the method returns after building the body, and the handler gets no
        // callback.
        if (context == null) return;

        if (Uri.parse(url).getScheme() == null) {
            url = RestManager.getApiUrl(context) + url;
        }

        StringEntity jsonEntity = new StringEntity(reqString, "UTF-8");
        jsonEntity.setContentType("application/json");
        try {
            BaseResponseHandler handler = (winkHandler != null) ? winkHandler : new BaseResponseHandler();
            // The type and body are recorded on the handler so its callbacks can report which
            // request they belong to.
            handler.setRequestType("PUT");
            handler.setRequestPayload(reqString);
            AsyncHttpClient mClient = (client == null) ?
                    RestManager.getClient(context, handler) : client;
            mClient.put(context, url, headers, jsonEntity, "application/json", handler);

        } catch (ConcurrentModificationException e) {
            log.warn("put: ConcurrentModificationException", e);
        }
    }

    public static void putWithAuth(final Context context,
                                   String url, Object payload, BaseResponseHandler winkHandler) {
        // Generates the nonce here instead of leaving it to put.
        putWithAuth(context, url, payload, Nonce.getInstance().getNonce(), winkHandler, null);
    }

    /**
     * The client must be non-null: this method doesn't fall back to a shared client.
     */
    public static void get(AsyncHttpClient client, final Context context,
                           String url, Header[] headers, BaseResponseHandler winkHandler) {
        if (Uri.parse(url).getScheme() == null) {
            url = RestManager.getApiUrl(context) + url;
        }

        try {
            final BaseResponseHandler handler = (winkHandler != null) ? winkHandler : new BaseResponseHandler();
            handler.setRequestType("GET");
            // Null is passed for request parameters, so any query must already be part of the URL.
            client.get(context, url, headers, null, handler);
        } catch (final ConcurrentModificationException err) {
            // ignored
        }
    }

    public static void post(final Context context, String url, Header[] headers, JsonObject payload, BaseResponseHandler winkHandler) {
        // A null nonce means post generates one when the payload is non-null.
        post(context, url, headers, payload, null, winkHandler);
    }

    public static void postWithAuth(final Context context, String url,
                                    ApiElement element,
                                    BaseResponseHandler winkHandler,
                                    Header[] headers) {
        // Same path as the six-argument postWithAuth with a null nonce.
        postWithAuth(context, url, element, null, winkHandler, headers);
    }

    public static void putWithAuth(final Context context,
                                   String url, Object payload, BaseResponseHandler winkHandler,
                                   Header[] headers, String nonce) {
        // Reorders the arguments into the canonical putWithAuth signature.
        putWithAuth(context, url, payload, nonce, winkHandler, headers);
    }

    // This method by default uses Async HTTP Client
    public static synchronized AsyncHttpClient getClient(final Context context) {
        // Built once with the application's headers; only the proxy below is reapplied on every
        // call.
        if (aClient == null) {
            aClient = new WinkAsyncHttpClient(context);
            setClientHeaders(context, aClient);
        }
        String javaHost = System.getProperty("http.proxyHost");
        String javaPort = System.getProperty("http.proxyPort");

        if (javaHost != null && !javaHost.isEmpty() && javaPort != null){
            aClient.setProxy(javaHost, Integer.parseInt(javaPort));
        }
        return aClient;
    }

    public static void post(final Context context, String url, Header[] headers, JsonObject payload,
                            AsyncHttpClient client, BaseResponseHandler winkHandler) {
        // A null client falls back to the shared one chosen from the handler's mode, looked up
        // with WinkAPI's Context.
        post(context, url, headers, payload, null, client == null ? getClient(WinkAPI.getContext(), winkHandler) : client, winkHandler);
    }

    public static void postWithAuth(final Context context, String url,
                                    ApiElement element, String nonce,
                                    BaseResponseHandler winkHandler,
                                    Header[] headers) {
        // Fails at once while a refresh is running, like the other authorized entry points.
        if (sIsTokenRefreshing) {
            tokenRefreshFailure(winkHandler);
            return;
        }
        RestManager.post(context, url, getAllHeaders(headers), element, nonce, winkHandler);
    }

    public static void putWithAuth(final Context context,
                                   String url,
                                   Object payload, String nonce, BaseResponseHandler winkHandler,
                                   Header[] headers) {
        // Fails at once while a refresh is running, like the other authorized entry points.
        if (sIsTokenRefreshing) {
            tokenRefreshFailure(winkHandler);
            return;
        }
        RestManager.put(context, url, getAllHeaders(headers), payload, nonce, winkHandler);
    }

    /**
     * POST request with a JSON payload, sent from a new thread.
     */
    public static void post(final Context context, String url, Header[] headers, JsonObject payload, String nonce,
                            AsyncHttpClient client, BaseResponseHandler winkHandler) {

        // The relative URL is resolved before the handler records it, so the recorded URI is
        // always absolute.
        if (Uri.parse(url).getScheme() == null) {
            url = RestManager.getApiUrl(context) + url;
        }

        String reqString = "";
        if (payload != null) {
            // The nonce is added to the caller's own JsonObject, so the caller sees the change. A
            // null payload sends an empty body.
            payload.addProperty("nonce", nonce != null ? nonce : Nonce.getInstance().getNonce());
            reqString = gson.toJson(payload);
        }
        try {
            StringEntity jsonEntity = new StringEntity(reqString, "UTF-8");
            jsonEntity.setContentType("application/json");
            BaseResponseHandler handler = winkHandler != null ? winkHandler : new BaseResponseHandler();
            // URI.create throws IllegalArgumentException for a malformed URL. That exception is
            // not caught here, so it reaches the caller before any thread starts.
            handler.setRequestURI(URI.create(url));
            handler.setRequestType("POST");
            handler.setRequestPayload(reqString);
            AsyncHttpClient mClient = (client == null) ? RestManager.getClient(context, handler) : client;
            // Each POST runs on its own new thread, so the call returns at once even when the
            // client is the sync one.
            new Thread(new PostRequestRunnable(mClient, context, url, headers, jsonEntity, handler)).start();

        } catch (final ConcurrentModificationException err) {
            log.debug("Modification exception: " + err.getMessage());
        }
    }

    public static void postWithAuth(final Context context,
                                    String url,
                                    JsonObject payload,
                                    BaseResponseHandler winkHandler) {
        // Fails at once while a refresh is running, like the other authorized entry points.
        if (sIsTokenRefreshing) {
            tokenRefreshFailure(winkHandler);
            return;
        }
        // Sends only the token headers, with no Date header, unlike the other authorized methods
        // that use getAllHeaders.
        RestManager.post(context, url, getAuthHeaders(), payload, winkHandler);
    }

    public static void post(final Context context,
                            String url, JsonObject payload, BaseResponseHandler winkHandler) {
        // Sends no caller headers and lets post generate the nonce.
        RestManager.post(context, url, null, payload, winkHandler);
    }

    public static Header[] getAuthHeaders() {
        OAuth oAuth = RestManager.getAuthToken();
        // Returns null, not an empty array, when there is no token; callers must check for this.
        Header[] headers = null;
        if (oAuth != null) {
            headers = oAuth.getHeaders();
        }
        return headers;
    }

    public static OAuth getAuthToken() {
        // Preferences are read only while the cache is empty. Once a token loads, later calls
        // return the cached object.
        if (sAuthToken == null) {
            SharedPreferences pref = WinkAPI.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
            String encryptedToken = pref.getString("00b8cf9f2700508f158cfcdd572b478f", null);
            String json = null;
            // With no encrypted entry, an older plain JSON token is looked for.
            if (encryptedToken == null) {
                String oldToken = pref.getString("auth_token", null);
                if (oldToken == null) {
                    return null; // no token stored
                } else {
                    // migrate existing tokens to new storage mechanism
                    OAuth oAuth = gson.fromJson(oldToken, OAuth.class);
                    // Migration decodes the old JSON, removes it, and saves it encrypted under the
                    // current user's email. setAuthToken also fills the cache. With no signed-in
                    // user, the old token is deleted and null is returned.
                    User user = User.retrieveAuthUser();
                    cleanAuthToken();
                    if (user != null) {
                        setAuthToken(user.getEmail(), oAuth);
                    }

                }
            } else {
                // Element 1 stored by setAuthToken; it is passed back to decrypt together with the
                // ciphertext.
                String salt = pref.getString("2e4af5373f018c22856e7c92b9889a05", null);
                User user = User.retrieveAuthUser();
                // With no signed-in user there is no key, so no token is returned even though the
                // encrypted entry stays.
                if (user == null) {
                    sAuthToken = null;
                } else {
                    try {
                        String email = user.getEmail();
                        // same padding as setAuthToken applies before encrypting
                        while (email.length() < 8) {
                            email = email + email;
                        }
                        // Decrypts with the same padded, lowercased email that setAuthToken used
                        // to encrypt.
                        json = BaseEncryption.decrypt(email.toLowerCase(), encryptedToken, salt);
                        sAuthToken = gson.fromJson(json, OAuth.class);
                    } catch (Exception error) {
                        // token contents are left out of the message
                        String errorMessage = "Failed to restore stored auth token";
                        // The error is recorded in Crashlytics only when an instance is available,
                        // then also logged locally.
                        if (FirebaseCrashlytics.getInstance() != null) {
                            FirebaseCrashlytics.getInstance().log(errorMessage);
                            FirebaseCrashlytics.getInstance().recordException(error);
                        }
                        log.error(errorMessage);
                    }
                }
            }

            if (sAuthToken != null) {
                log.trace("getAuthToken: token loaded");
            }
        }
        return sAuthToken;
    }
}
