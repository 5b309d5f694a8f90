/*
 * Client for the automation-service backend. It pages through and dismisses activity entries, and
 * reads and updates automation services. A shared instance lazily builds its Retrofit service with
 * a Gson that has custom adapters for AutomationService and ActivityElement. Automation services
 * are cached per type string with a timestamp and served for three minutes. A successful update
 * replaces any cached entry holding the same id, and refreshHomeLocation drops the whole cache.
 * The single-field updaters each build a change set from AutomationService.getChangeSetBase() and
 * funnel it into the one id-based updateAutomationService request.
 */
package com.ralrevik.android.wink.api.winkmicroapi.geppetto;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.WinkAPI;
import com.ralrevik.android.wink.api.activity.ActivityElement;
import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.base.DataWrapper;
import com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback;
import com.ralrevik.android.wink.api.winkmicroapi.base.TimeStamped;
import com.ralrevik.android.wink.api.winkmicroapi.base.WinkMicroAPI;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.model.AutomationService;
import com.ralrevik.android.wink.api.zendesk.ActivityElementSerializer;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Wrapper for the Geppetto service.  This service deals with the automation
 * services and their activity.
 */
public class Geppetto extends WinkMicroAPI {
    /**
     * Shared instance, created on first getInstance call.
     */
    public static Geppetto sInstance;

    public static String getBaseURL() {
        return WinkAPI.isStaging() ? "https://geppetto-staging.api.example" : "https://geppetto.api.example";
    }

    public static Geppetto getInstance() {
        if (sInstance == null) {
            sInstance = new Geppetto();
        }
        return sInstance;
    }

    /**
     * Cache of automation services, keyed by the type string passed to getAutomationService.
     * resetCache swaps in a new map, and updateAutomationService rewrites matching entries.
     */
    public HashMap<String, TimeStamped<AutomationService>> mCurrentStates = new HashMap<>();
    public GeppettoService mGeppettoService;

    /**
     * Overload with no cursor, which requests the first page in descending order.
     */
    public void fetchActivity(
            String memberId,
            boolean dismissed,
            Integer limit,
            final Callback<List<ActivityElement>> callback,
            final ErrorCallback errorCallback) {
        fetchActivity(memberId, null, dismissed, limit, callback, errorCallback);
    }

    /**
     * Sends {"dismissed": time} for the activity id. The callback receives null on success, and
     * neither callback is null-checked.
     */
    public void dismissActivity(String activityId, double time,
                                final Callback callback,
                                final ErrorCallback errorCallback) {
        JsonObject params = new JsonObject();
        params.addProperty("dismissed", time);
        getGeppettoService().dismissActivity(activityId, params).enqueue(new retrofit2.Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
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
     * Defaults the sort order to "desc".
     */
    public void fetchActivity(
            String memberId,
            Long cursor,
            boolean dismissed,
            Integer limit,
            final Callback<List<ActivityElement>> callback,
            final ErrorCallback errorCallback
    ) {
        fetchActivity(memberId, cursor, dismissed, limit, "desc", callback, errorCallback);
    }

    public void fetchActivity(
            String memberId,
            Long cursor,
            boolean dismissed,
            Integer limit,
            String order,
            final Callback<List<ActivityElement>> callback,
            final ErrorCallback errorCallback) {

        // A null or zero cursor both mean "no cursor" and are sent as null, so cursor 0L and null
        // fetch the same first page. dismissed=true sends the string "dismissed", and false sends
        // null.
        getGeppettoService().getActivities(memberId, cursor != null && cursor != 0 ? cursor : null,
                dismissed ? "dismissed" : null, limit, order).enqueue(new retrofit2.Callback<DataWrapper<List<ActivityElement>>>() {
            @Override
            public void onResponse(Call<DataWrapper<List<ActivityElement>>> call, Response<DataWrapper<List<ActivityElement>>> response) {
                if (response.isSuccessful()) {
                    // Both callbacks are optional here and are skipped when null.
                    if (callback != null) {
                        callback.update(response.body().getData());
                    }
                } else {
                    if (errorCallback != null) {
                        errorCallback.error(response, new IOException(response.message()));
                    }
                }
            }

            @Override
            public void onFailure(Call<DataWrapper<List<ActivityElement>>> call, Throwable t) {
                if (errorCallback != null) {
                    errorCallback.error(null, t);
                }
            }
        });
    }

    /**
     * Overload without an error callback. Failures are then dropped, because the full method
     * checks errorCallback for null.
     */
    public void getAutomationService(String automationServiceType,
                                     @NonNull final Callback<AutomationService> callback) {
        getAutomationService(automationServiceType, callback, null);
    }

    public void getAutomationService(final String automationServiceType,
                                     @NonNull final Callback<AutomationService> callback,
                                     final ErrorCallback errorCallback) {

        // A type never fetched, or removed by resetCache, gives null here and so always triggers a
        // network fetch.
        TimeStamped<AutomationService> current = mCurrentStates.get(automationServiceType);

        final long STALENESS_THRESHOLD_MILLIS = 180000l; // 3 minutes
        if (current == null || current.isStale(STALENESS_THRESHOLD_MILLIS)) {
            getGeppettoService().getAutomationService(automationServiceType).enqueue(new retrofit2.Callback<DataWrapper<AutomationService>>() {
                @Override
                public void onResponse(Call<DataWrapper<AutomationService>> call, Response<DataWrapper<AutomationService>> response) {
                    if (response.isSuccessful()) {
                        AutomationService as = response.body().getData();
                        // Caches under the type string the caller asked for, not any value read
                        // from the response, with a fresh timestamp.
                        mCurrentStates.put(automationServiceType, new TimeStamped<>(as));
                        callback.update(as);
                    } else {
                        if (errorCallback != null) {
                            errorCallback.error(response, new IOException(response.message()));
                        }
                    }
                }

                @Override
                public void onFailure(Call<DataWrapper<AutomationService>> call, Throwable t) {
                    if (errorCallback != null) {
                        errorCallback.error(null, t);
                    }
                }
            });
        } else {
            // A fresh cached value is delivered synchronously, with no network call.
            callback.update(current.getData());
        }
    }

    /**
     * Built once. The custom adapters must be registered before create(), because the Gson
     * instance is immutable afterwards.
     */
    public final GeppettoService getGeppettoService() {
        if (mGeppettoService == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(AutomationService.class, new AutomationService.AutomationServiceSerializer());
            gsonBuilder.registerTypeAdapter(ActivityElement.class, new ActivityElementSerializer());
            Gson gson = gsonBuilder.create();

            mGeppettoService = getRetrofit(getBaseURL(), gson).create(GeppettoService.class);
        }
        return mGeppettoService;
    }

    public void refreshHomeLocation() {
        refreshHomeLocation(null, null);
    }

    /**
     * Hits the refresh endpoint. Both callbacks are optional, and the callback receives null on
     * success.
     */
    public void refreshHomeLocation(final Callback callback, final ErrorCallback errorCallback) {
        getGeppettoService().refreshAutomationService().enqueue(new retrofit2.Callback<DataWrapper<Void>>() {
            @Override
            public void onResponse(Call<DataWrapper<Void>> call, Response<DataWrapper<Void>> response) {
                if (response.isSuccessful()) {
                    // Drop all cached automation service states
                    resetCache();
                    if (callback != null) {
                        callback.update(null);
                    }
                } else {
                    if (errorCallback != null) {
                        errorCallback.error(response, new IOException(response.message()));
                    }
                }
            }

            @Override
            public void onFailure(Call<DataWrapper<Void>> call, Throwable t) {
                if (errorCallback != null) {
                    errorCallback.error(null, t);
                }
            }
        });
    }

    /**
     * Replaces the map rather than clearing it, so every type is refetched on its next
     * getAutomationService call.
     */
    public void resetCache() {
        mCurrentStates = new HashMap<>();
    }

    public void updateAutomationService(final AutomationService as, final Callback<AutomationService> callback) {
        updateAutomationService(as, callback, null);
    }

    public void updateAutomationService(final AutomationService as, final Callback<AutomationService> callback,
                                        final ErrorCallback errorCallback) {
        // Sends the caller's whole object as the body, under its own id.
        updateAutomationService(as.getId(), as, callback, errorCallback);
    }

    public void updateEnabled(final AutomationService as,
                              final Callback<AutomationService> callback,
                              final ErrorCallback errorCallback
    ) {
        // Reads the flag from the object and sends it as a one-field change.
        updateEnabled(as.getId(), as.enabled, callback, errorCallback);
    }

    public void updateEnabled(final String automationServiceId,
                              final boolean enabled,
                              final Callback<AutomationService> callback,
                              final ErrorCallback errorCallback
    ) {
        // Starts from a change-set base and sets only enabled, so the request carries this new
        // delta object and not the caller's full service.
        AutomationService delta = AutomationService.getChangeSetBase();
        delta.enabled = enabled;

        updateAutomationService(automationServiceId, delta, callback, errorCallback);
    }

    public void updateFavorite(AutomationService as, Callback<AutomationService> callback, ErrorCallback errorCallback) {
        // Sends the object's current favorite_id as the new favorite.
        updateFavorite(as.getId(), as.favorite_id, callback, errorCallback);
    }

    public void updateFavorite(String automationServiceId,
                               String channelId,
                               Callback<AutomationService> callback,
                               ErrorCallback errorCallback) {
        // Change set carrying only the favorite channel id.
        AutomationService delta = AutomationService.getChangeSetBase();
        delta.favorite_id = channelId;
        updateAutomationService(automationServiceId, delta, callback, errorCallback);
    }

    public void updateMembers(AutomationService as, Callback<AutomationService> callback, ErrorCallback errorCallback) {
        // Sends the object's current member list.
        updateMembers(as.getId(), as.getMembers(), callback, errorCallback);
    }

    public void updateMembers(String asId, List<Member> members,
                                 Callback<AutomationService> callback,
                                 ErrorCallback errorCallback) {
        AutomationService delta = AutomationService.getChangeSetBase();
        // Change set carrying only the member list, set through setMembers.
        delta.setMembers(members);
        updateAutomationService(asId, delta, callback, errorCallback);
    }

    public void updateRecurrence(AutomationService as, Callback<AutomationService> callback, ErrorCallback errorCallback) {
        // Sends the object's current recurrence string.
        updateRecurrence(as.getId(), as.recurrence, callback, errorCallback);
    }

    public void updateRecurrence(String asId, String recurrence,
                              Callback<AutomationService> callback,
                              ErrorCallback errorCallback) {
        AutomationService delta = AutomationService.getChangeSetBase();
        // Change set carrying only the recurrence string.
        delta.recurrence = recurrence;
        updateAutomationService(asId, delta, callback, errorCallback);
    }

    public void updateVolume(AutomationService as, Callback<AutomationService> callback, ErrorCallback errorCallback) {
        // Sends the object's current group_volume.
        updateVolume(as.getId(), as.group_volume, callback, errorCallback);
    }

    public void updateVolume(String asId, int group_volume,
                                 Callback<AutomationService> callback,
                                 ErrorCallback errorCallback) {
        AutomationService delta = AutomationService.getChangeSetBase();
        // Change set carrying only group_volume.
        delta.group_volume = group_volume;
        updateAutomationService(asId, delta, callback, errorCallback);
    }

    /**
     * The single PUT-style request behind every update overload. The body is whatever
     * AutomationService the caller built, full or delta.
     */
    public void updateAutomationService(final String id,
                                        final AutomationService as,
                                        final Callback<AutomationService> callback,
                                        final ErrorCallback errorCallback) {

        getGeppettoService().updateAutomationService(id, as).enqueue(new retrofit2.Callback<DataWrapper<AutomationService>>() {
            @Override
            public void onResponse(Call<DataWrapper<AutomationService>> call, Response<DataWrapper<AutomationService>> response) {
                if (response.isSuccessful()) {
                    AutomationService updatedAs = response.body().data;
                    // Replaces the cached entry, keyed by type, holding the service with the
                    // same id, with a fresh timestamp.
                    for (Map.Entry<String, TimeStamped<AutomationService>> entry : mCurrentStates.entrySet()) {
                        AutomationService cached = entry.getValue().getData();
                        // Null cached values are skipped. A service cached under more than one
                        // type key is refreshed under each of them.
                        if (cached != null && updatedAs.getId().equals(cached.getId())) {
                            // setValue does not structurally modify the HashMap, so changing
                            // entries during this iteration is permitted.
                            entry.setValue(new TimeStamped<>(updatedAs));
                        }
                    }
                    // The callback is optional, because the two-argument update overloads may pass
                    // a null error callback.
                    if (callback != null) {
                        callback.update(updatedAs);
                    }
                } else {
                    if (errorCallback != null) {
                        errorCallback.error(response, new IOException(response.message()));
                    }
                }
            }

            @Override
            public void onFailure(Call<DataWrapper<AutomationService>> call, Throwable t) {
                if (errorCallback != null) {
                    errorCallback.error(null, t);
                }
            }
        });
    }
}
