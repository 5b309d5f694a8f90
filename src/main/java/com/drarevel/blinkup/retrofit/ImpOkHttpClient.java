/*
 * Builds one Retrofit client on OkHttp for the setup-token API and offers asynchronous calls on
 * it. Two network interceptors add build-info headers and the Basic Authorization and User-Agent
 * headers to each request, and a certificate pinner restricts the keys accepted for two hosts.
 * acquireSetupToken and getTokenStatus each create an AcquireToken proxy from the shared Retrofit
 * instance and enqueue the call, so results reach the caller's callback rather than a return
 * value.
 */
package com.drarevel.blinkup.retrofit;

import android.os.Build;

import com.drarevel.blinkup.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import okhttp3.CertificatePinner;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

public class ImpOkHttpClient {
    private final Retrofit retrofit;

    /**
     * @param baseUrl base URL of the API
     * @param apiKey  key sent as the user name of the Basic authorization header
     */
    public ImpOkHttpClient(String baseUrl, String apiKey) {
        // The build-info interceptor is added first, so it runs before the authorization
        // interceptor in the chain.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(createBuildInfoInterceptor())
                .certificatePinner(createCertificatePinner());
        // If getBytes throws, the client is built without the Authorization and User-Agent
        // interceptor.
        try {
            // Basic credentials take the form user:password; here the key is the user and the
            // password is empty, so key "abc" becomes "abc:".
            final String value = apiKey + ":";
            final String authLineFull = "Basic " + Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP);

            httpClient.addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request request = chain.request();

                    // addHeader appends, so a header of the same name already on the request stays
                    // alongside the new one.
                    Request newRequest = request.newBuilder()
                            .addHeader("Authorization", authLineFull)
                            .addHeader("User-Agent", System.getProperty("http.agent") + " v6.3.3")
                            .build();

                    return chain.proceed(newRequest);
                }
            });
        } catch (UnsupportedEncodingException e) {
        }


        // Retrofit requires a base URL whose path ends in "/", since relative paths such as
        // "setup_tokens" resolve against it.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient.build())
                .addConverterFactory(MoshiConverterFactory.create())
                .build();
    }

    /**
     * Creates an interceptor that adds platform and SDK build info headers to all HTTP requests
     */
    public static Interceptor createBuildInfoInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();

                Request newRequest = request.newBuilder()
                        .addHeader("X-EI-Mobile-Platform", "Android")
                        .addHeader("X-EI-Mobile-SDK-Version", "6.3.3")
                        .addHeader("X-EI-Mobile-SDK-Hardware-OS", Build.VERSION.RELEASE)
                        .addHeader("X-EI-Mobile-SDK-Hardware-Version", Build.MODEL)
                        .build();

                return chain.proceed(newRequest);
            }
        };
    }

    /**
     * Pins the public keys accepted for the API hosts.
     */
    public static CertificatePinner createCertificatePinner() {
        // A connection to api.drarevel.com is accepted if any one of these pins matches its
        // certificate chain.
        String[] pins = new String[]{
                "sha256/h6801m+z8v3zbgkRHpq6L29Esgfzhj89C1SyUCOQmqU=",
                "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=",
                "sha256/f0KW/FtqTjs108NpYj42SrGvOB2PpxIVM8nWxjPqJGE=",
                "sha256/NqvDJlas/GRcYbcWE8S/IceH9cq77kg0jVhZeAPXq8k=",
                "sha256/9+ze1cZgR9KO1kZrVDxA4HQ6voHRCSVNz4RdTCx4U8U=",
                "sha256/KwccWaCgrnaw6tsrrSO61FgLacNgG2MMLq8GE6+oP5I="
        };
        // Each pin added for the same host is one more accepted key for that host.
        CertificatePinner.Builder builder = new CertificatePinner.Builder();
        for (String pin: pins) {
            builder.add("api.drarevel.com", pin);
        }


        // This host has a single pin, so its connections fail unless that key appears in its
        // chain.
        builder.add("api.az.drarevel.io", "sha256/r/mIkG3eEpVdm+u/ko/cwxzOMo1bk4TyHIlByibiA5E=");

        return builder.build();
    }

    public void acquireSetupToken(String plan_id, Callback<Token> callback) {
        // A new proxy is created on every call; the Retrofit instance behind it is shared.
        AcquireToken responseRequest = retrofit.create(AcquireToken.class);
        AcquireToken.AcquireTokenRequest request = new AcquireToken.AcquireTokenRequest();
        // Moshi serializes this field by its name, so the request body carries a plan_id property.
        request.plan_id = plan_id;
        responseRequest.acquire(request).enqueue(callback);
    }

    /**
     * The status body comes back raw, leaving its parsing to the callback.
     */
    public void getTokenStatus(String setupTokenId, Callback<ResponseBody> callback) {
        AcquireToken responseRequest = retrofit.create(AcquireToken.class);
        responseRequest.status(setupTokenId).enqueue(callback);
    }
}
