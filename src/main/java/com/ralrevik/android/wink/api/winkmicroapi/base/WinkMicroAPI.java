/*
 * Each client adds itself to one shared static list when constructed, which lets clearCaches walk
 * every instance by reflection and reset its public TimeStamped fields. Subclasses get their
 * Retrofit from getRetrofit or getRetrofitThrottled. Both paths go through getClientBuilder, whose
 * interceptor stamps the current auth headers on every request, and then through build, which
 * attaches a Gson converter. Every call builds a new OkHttpClient, so separate Retrofit instances
 * share no dispatcher or connection pool.
 */
package com.ralrevik.android.wink.api.winkmicroapi.base;

import com.google.gson.Gson;
import com.ralrevik.android.wink.api.GsonSingle;
import com.ralrevik.android.wink.api.RestManager;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of the clients of the small cloud services (cashier, concierge, geppetto, lorvonix). Their
 * requests carry the user's auth headers, and their time-stamped caches are dropped together.
 */
public abstract class WinkMicroAPI {
    /**
     * Guarded by synchronizing on the list itself, both when adding in the constructor and when
     * iterating in clearCaches.
     */
    public static final List<WinkMicroAPI> sApis = new ArrayList<WinkMicroAPI>();

    public WinkMicroAPI() {
        // This runs before the subclass's field initializers, so an instance can be in the list
        // while its cache fields are still null.
        synchronized (sApis) {
            sApis.add(this);
        }
    }

    /**
     * Resets every TimeStamped cache of every client, so the next calls fetch again.
     */
    public static void clearCaches() {
        synchronized (sApis) {
            for (WinkMicroAPI api : sApis) {
                // getFields returns public fields only, inherited ones included, so a cache kept
                // in a private or protected field is never reset here.
                for (Field field : api.getClass().getFields()) {
                    // Matches on the declared field type: a field declared as TimeStamped or a
                    // subtype is reset, but an Object field holding one is not.
                    if (TimeStamped.class.isAssignableFrom(field.getType())) {
                        try {
                            TimeStamped<?> cache = (TimeStamped<?>) field.get(api);
                            // The field may not be assigned yet, for example when a subclass
                            // constructor has not finished.
                            if (cache != null) {
                                cache.reset();
                            }
                        } catch (IllegalAccessException e) {
                            // public fields only
                        }
                    }
                }
            }
        }
    }

    public Retrofit getRetrofit(String baseUrl) {
        return getRetrofit(baseUrl, GsonSingle.getInstance());
    }

    /**
     * A new OkHttpClient is built on each call, with the auth interceptor attached.
     */
    public Retrofit getRetrofit(String baseUrl, Gson gson) {
        return build(baseUrl, gson, getClientBuilder().build());
    }

    /**
     * Sends one request at a time.
     */
    public Retrofit getRetrofitThrottled(String baseUrl) {
        // The dispatcher belongs to this one client, so the limit applies only to calls made
        // through the returned Retrofit. OkHttp's dispatcher queues extra enqueued calls until the
        // running one finishes; synchronous execute calls are not limited by it.
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(1);
        return build(baseUrl, GsonSingle.getInstance(), getClientBuilder().dispatcher(dispatcher).build());
    }

    public final Retrofit build(String baseUrl, Gson gson, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    public final OkHttpClient.Builder getClientBuilder() {
        return new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request.Builder request = chain.request().newBuilder();
                // Headers are read when each request is sent, not when the client is built, so a
                // later sign-in or token change applies to the next call. When there are none, the
                // request goes out unchanged.
                Header[] headers = RestManager.getAuthHeaders();
                if (headers != null) {
                    for (Header header : headers) {
                        // header() replaces any existing value with the same name instead of
                        // adding a second one.
                        request.header(header.getName(), header.getValue());
                    }
                }
                return chain.proceed(request.build());
            }
        });
    }
}
