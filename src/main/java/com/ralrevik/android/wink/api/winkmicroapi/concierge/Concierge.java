/*
 * Client for the concierge service, which manages personas, the current user's feature flags and
 * trial lookups. A single shared instance lazily builds a Retrofit ConciergeService for the
 * staging or production host and runs every request asynchronously. Success hands the unwrapped
 * DataWrapper payload to the caller's Callback, and an HTTP error or network failure goes to the
 * ErrorCallback. The persona list is cached with a timestamp in mPersonas and served from memory
 * while fresh. Creating, updating or deleting a persona resets that cache. Feature flags and
 * trials are fetched fresh on every call.
 */
package com.ralrevik.android.wink.api.winkmicroapi.concierge;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ralrevik.android.wink.api.WinkAPI;
import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.base.DataWrapper;
import com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback;
import com.ralrevik.android.wink.api.winkmicroapi.base.TimeStamped;
import com.ralrevik.android.wink.api.winkmicroapi.base.WinkMicroAPI;
import com.ralrevik.android.wink.api.winkmicroapi.concierge.model.FeatureFlag;
import com.ralrevik.android.wink.api.winkmicroapi.concierge.model.Persona;
import com.ralrevik.android.wink.api.winkmicroapi.concierge.model.Trial;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class Concierge extends WinkMicroAPI {

    public static final Logger log = LoggerFactory.getLogger(Concierge.class);
    public static Concierge sInstance;

    /**
     * Picks the host from WinkAPI.isStaging(). getConciergeService reads it only when it first
     * builds the service.
     */
    public static String getBaseURL() {
        return WinkAPI.isStaging() ? "https://concierge-staging.api.example" : "https://concierge-production.api.example";
    }

    /**
     * Lazily creates the shared instance on first use and returns that same object on every later
     * call.
     */
    public static Concierge getInstance() {
        if (sInstance == null) {
            sInstance = new Concierge();
        }
        return sInstance;
    }

    /**
     * Timestamped copy of the last persona list fetched. getPersonas fills it, and each persona
     * write resets it so the next read does not serve a list from before the change.
     */
    public TimeStamped<List<Persona>> mPersonas = new TimeStamped<>();
    public ConciergeService mConciergeService;

    /**
     * Sends user_id, mobile_id and name as a JSON body. On success the callback receives the
     * created persona as returned by the server, after the cached list has been reset.
     */
    public void createPersona(final String userId,
                              final Integer mobileId,
                              final String name,
                              final Callback<Persona> callback,
                              final ErrorCallback errorCallback
    ) {
        JsonObject params = new JsonObject();
        params.addProperty("user_id", userId);
        params.addProperty("mobile_id", mobileId);
        params.addProperty("name", name);

        getConciergeService().createPersona(params).enqueue(new retrofit2.Callback<DataWrapper<Persona>>() {
            @Override
            public void onResponse(Call<DataWrapper<Persona>> call, Response<DataWrapper<Persona>> response) {
                if (response.isSuccessful()) {
                    // The cached list predates the new persona, so it is reset before the caller
                    // sees the result.
                    mPersonas.reset();
                    callback.update(response.body().data);
                } else {
                    // An HTTP error passes the response itself plus an IOException built from its
                    // status message, so the caller can inspect the status code.
                    errorCallback.error(response, new IOException(response.message()));
                }
            }

            @Override
            public void onFailure(Call<DataWrapper<Persona>> call, Throwable t) {
                // A network failure has no response, so null is passed with the thrown error.
                errorCallback.error(null, t);
            }
        });
    }

    /**
     * Convenience overload that passes a null mobile id to the full createPersona.
     */
    public void createPersona(final String userId,
                              final String name,
                              final Callback<Persona> callback,
                              final ErrorCallback errorCallback
    ) {
        createPersona(userId, null, name, callback, errorCallback);
    }

    /**
     * Issues a DELETE for the persona id. On success the cache is reset and the callback receives
     * null, because the endpoint returns no body.
     */
    public void deletePersona(final int id,
                              final Callback<Void> callback,
                              final ErrorCallback errorCallback
    ) {
        getConciergeService().deletePersona(id).enqueue(new retrofit2.Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    mPersonas.reset();
                    callback.update(null);
                } else {
                    errorCallback.error(response, new IOException(response.message()));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                errorCallback.error(null, t);
            }
        });
    }

    /**
     * Builds the Retrofit service once, using the base URL current at that moment, and reuses it
     * for every later request. A later staging switch does not change the host of an already built
     * service.
     */
    public final ConciergeService getConciergeService() {
        if (mConciergeService == null) {
            mConciergeService = getRetrofit(getBaseURL()).create(ConciergeService.class);
        }
        return mConciergeService;
    }

    /**
     * Not cached, so every call makes a network request. The callback gets the unwrapped flag
     * list.
     */
    public void getFeatureFlags(
            final Callback<List<FeatureFlag>> callback,
            final ErrorCallback errorCallback
    ) {
        getConciergeService().getFeatureFlags().enqueue(new retrofit2.Callback<DataWrapper<List<FeatureFlag>>>() {
            @Override
            public void onResponse(Call<DataWrapper<List<FeatureFlag>>> call, Response<DataWrapper<List<FeatureFlag>>> response) {
                if (response.isSuccessful()) {
                    callback.update(response.body().data);
                } else {
                    errorCallback.error(response, new IOException(response.message()));
                }
            }
            @Override
            public void onFailure(Call<DataWrapper<List<FeatureFlag>>> call, Throwable t) {
                errorCallback.error(null, t);
            }
        });
    }

    /**
     * Fetch an up to date list of personas.
     * <p>
     * If the personas have been fetched recently, a cached version is returned.
     *
     * @param callback      {@link Callback} with a {@link List} of {@link Persona}s.
     * @param errorCallback {@link ErrorCallback}
     */
    public void getPersonas(
            @NonNull final Callback<List<Persona>> callback,
            final ErrorCallback errorCallback) {

        final long STALENESS_THRESHOLD_MILLIS = 180000l; // 3 minutes
        if (!mPersonas.isStale(STALENESS_THRESHOLD_MILLIS)) {
            // A fresh cache is delivered synchronously, before getPersonas returns, with no
            // network call. On a stale cache the callback runs later, from the Retrofit response.
            callback.update(mPersonas.getData());
        } else {
            getConciergeService().getPersonas().enqueue(new retrofit2.Callback<DataWrapper<List<Persona>>>() {
                @Override
                public void onResponse(Call<DataWrapper<List<Persona>>> call, Response<DataWrapper<List<Persona>>> response) {
                    if (response.isSuccessful()) {
                        mPersonas.set(response.body().data);
                        callback.update(response.body().data);
                    } else {
                        errorCallback.error(response, new IOException(response.message()));
                    }
                }

                @Override
                public void onFailure(Call<DataWrapper<List<Persona>>> call, Throwable t) {
                    errorCallback.error(null, t);
                }
            });
        }
    }

    /**
     * Both arguments go into the URL path, giving /trials/{trial}/seed/{seed}. The callback
     * receives the server's Trial for that pair, and nothing is cached.
     */
    public void getTrial(String trial,
                         String seedValue,
                         final Callback<Trial> callback,
                         final ErrorCallback errorCallback
    ) {
        getConciergeService().getTrial(trial, seedValue).enqueue(new retrofit2.Callback<DataWrapper<Trial>>() {
            @Override
            public void onResponse(Call<DataWrapper<Trial>> call, Response<DataWrapper<Trial>> response) {
                if (response.isSuccessful()) {
                    callback.update(response.body().data);
                } else {
                    errorCallback.error(response, new IOException(response.message()));
                }
            }

            @Override
            public void onFailure(Call<DataWrapper<Trial>> call, Throwable t) {
                errorCallback.error(null, t);
            }
        });
    }

    /**
     * Sends the whole FeatureFlag as the PUT body under the flag name. It takes no callbacks:
     * success logs the returned flag as JSON, and an HTTP error logs only the status code.
     */
    public void updateFeatureFlag(String name, FeatureFlag ff) {
        getConciergeService().updateFeatureFlag(name, ff).enqueue(new retrofit2.Callback<DataWrapper<FeatureFlag>>() {
            @Override
            public void onResponse(Call<DataWrapper<FeatureFlag>> call, Response<DataWrapper<FeatureFlag>> response) {
                if (response.isSuccessful()) {
                    log.debug("FF - {} ", new Gson().toJson(response.body().data));
                } else {
                    log.debug("no dice - {}", response.code());
                }
            }

            @Override
            public void onFailure(Call<DataWrapper<FeatureFlag>> call, Throwable t) {
            }
        });
    }

    /**
     * Only mobile_id goes in the body, and the persona id travels in the URL path. On success the
     * cache is reset before the callback gets the updated persona.
     */
    public void updatePersona(int id, int mobileId,
                              final Callback<Persona> callback,
                              final ErrorCallback errorCallback
    ) {
        JsonObject params = new JsonObject();
        params.addProperty("mobile_id", mobileId);

        getConciergeService().updatePersona(id, params).enqueue(new retrofit2.Callback<DataWrapper<Persona>>() {
            @Override
            public void onResponse(Call<DataWrapper<Persona>> call, Response<DataWrapper<Persona>> response) {
                if (response.isSuccessful()) {
                    mPersonas.reset();
                    callback.update(response.body().data);
                } else {
                    errorCallback.error(response, new IOException(response.message()));
                }
            }

            @Override
            public void onFailure(Call<DataWrapper<Persona>> call, Throwable t) {
                errorCallback.error(null, t);
            }
        });
    }
}
