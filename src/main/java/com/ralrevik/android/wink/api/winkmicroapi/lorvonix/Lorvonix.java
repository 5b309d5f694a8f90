/*
 * Fetches the lorvonix catalog lists (manufacturers, documents, UPCs, supported devices,
 * categories) over Retrofit and stores them in Realm, and also looks up a single document by UPC
 * code. Each bulk getter runs its call synchronously on the calling thread, takes the list out of
 * its JSON wrapper and passes it to updateIfNecessary. updateIfNecessary skips the write when
 * OkHttp served the response from its cache, unless the caller asks to ignore that. The Retrofit
 * service is built once per instance with a Gson that uses RealmPrimaryKeyTypeAdapter, and refresh
 * queues LorvonixRefresh to run the getters in the background.
 */
package com.ralrevik.android.wink.api.winkmicroapi.lorvonix;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;
import androidx.core.app.JobIntentService;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.ralrevik.android.wink.api.SupportedDevice;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkAPI;
import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.base.WinkMicroAPI;

import io.realm.Realm;
import io.realm.RealmModel;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fetches catalog lists from the lorvonix service and writes them into Realm.
 */
public class Lorvonix extends WinkMicroAPI {

    public static final Logger log = LoggerFactory.getLogger(Lorvonix.class);

    /**
     * JobIntentService job id taken from the hash of the refresh class name, so every refresh call
     * queues under the same id.
     */
    public static final int REFRESH_JOB_ID = LorvonixRefresh.class.getName().hashCode();

    /**
     * Null until getLorvonixService builds it; after that it is reused for all requests.
     */
    public LorvonixService mLorvonixService;

    /**
     * Shared instance created by getInstance; it holds the lazily built service.
     */
    public static Lorvonix sInstance;

    //retrieve a singleton instance of the api helper
    public static Lorvonix getInstance() {
        // Created on the first call; later calls return the same object.
        if (sInstance == null) {
            sInstance = new Lorvonix();
        }
        return sInstance;
    }

    public static String getBaseURL() {
        // The staging host is chosen when WinkAPI reports staging, otherwise the production host.
        // The service is built only once per instance, so later changes have no effect after the
        // first build.
        return WinkAPI.isStaging() ? "https://staging-lorvonix.norrefen.com" : "https://lorvonix.norrefen.com";
    }

    @Keep
    public static class ManufacturersWrapper {
        public List<Manufacturer> manufacturers;
    }

    @Keep
    public static class SupportedDeviceWrapper {
        @SerializedName("supported_devices")
        public List<SupportedDevice> supportedDevices;
    }

    @Keep
    public static class DocumentsWrapper {
        public List<Document> documents;
    }

    @Keep
    public static class CategoriesWrapper {
        public List<Category> categories;
    }

    @Keep
    public static class UpcsWrapper {
        public List<UPC> upcs;
    }

    public final LorvonixService getLorvonixService() {
        if (mLorvonixService == null) {
            // Registering RealmPrimaryKeyTypeAdapter lets annotated RealmList fields arrive as
            // arrays of primary key strings and be turned into Realm objects.
            Gson gson = new GsonBuilder().registerTypeAdapterFactory(new RealmPrimaryKeyTypeAdapter()).create();
            mLorvonixService = getRetrofit(getBaseURL(), gson).create(LorvonixService.class);
        }
        return mLorvonixService;
    }

    public void getDocument(String primaryUpcCode, Callback<Document> callback) throws IOException {
        // execute blocks the calling thread until the response arrives; network failures surface
        // as IOException to the caller.
        Response<DocumentsWrapper> response = getLorvonixService().getDocument(primaryUpcCode).execute();
        // Only the first matching document reaches the callback. On an error status or an empty or
        // missing list, the status code is logged and the callback is never invoked.
        if (response.isSuccessful() && response.body().documents != null && !response.body().documents.isEmpty()) {
            callback.update(response.body().documents.get(0));
        } else {
            log.debug("UPC failed code = {}", response.code());
        }
    }

    public void getDocuments(Realm realm, boolean ignoreCachedResponse) throws IOException {
        Call<DocumentsWrapper> documentsWrapperCall = getLorvonixService().getDocuments();
        Response<DocumentsWrapper> response = documentsWrapperCall.execute();
        // A list is written even when empty; a null list or an error status only logs the code.
        if (response.isSuccessful() && response.body().documents != null) {
            updateIfNecessary("documents", realm, ignoreCachedResponse, response.raw(), response.body().documents);
        } else {
            log.debug("UPC failed code = {}", response.code());
        }
    }

    public void getManufacturers(Realm realm, boolean ignoreCachedResponse) throws IOException {
        Call<ManufacturersWrapper> manufacturersWrapperCall = getLorvonixService().getManufacturers();
        Response<ManufacturersWrapper> response = manufacturersWrapperCall.execute();
        if (response.isSuccessful() && response.body().manufacturers != null) {
            updateIfNecessary("manufacturers", realm, ignoreCachedResponse, response.raw(), response.body().manufacturers);
        } else {
            log.debug("categories failed code = {}", response.code());
        }
    }

    public void getCategories(Realm realm, boolean ignoreCachedResponse) throws IOException {
        // Without a subscription the method returns with no request and no log.
        if (User.isSubscribed) {
            Call<CategoriesWrapper> categoriesWrapperCall = getLorvonixService().getCategories();
            Response<CategoriesWrapper> response = categoriesWrapperCall.execute();
            if (response.isSuccessful() && response.body().categories != null) {
                updateIfNecessary("categories", realm, ignoreCachedResponse, response.raw(), response.body().categories);
            } else {
                log.debug("categories failed code = {}", response.code());
            }
        }
    }

    public void getSupportedDevices(Realm realm, boolean ignoreCachedResponse) throws IOException {
        Call<SupportedDeviceWrapper> supportedDevicesWrapperCall = getLorvonixService().getSupportedDevices();
        Response<SupportedDeviceWrapper> response = supportedDevicesWrapperCall.execute();
        if (response.isSuccessful() && response.body().supportedDevices != null) {
            updateIfNecessary("supportedDevices", realm, ignoreCachedResponse, response.raw(), response.body().supportedDevices);
        } else {
            log.debug("Supported devices failed code = {}", response.code());
        }
    }

    public void getUpcs(Realm realm, boolean ignoreCachedResponse) throws IOException {
        Call<UpcsWrapper> upcsWrapperCall = getLorvonixService().getUpcs();
        Response<UpcsWrapper> response = upcsWrapperCall.execute();
        if (response.isSuccessful() && response.body().upcs != null) {
            updateIfNecessary("UPCs", realm, ignoreCachedResponse, response.raw(), response.body().upcs);
        } else {
            log.debug("UPC failed code = {}", response.code());
        }
    }

    /**
     * Writes the whole list in one Realm transaction with insertOrUpdate, so a row with an
     * existing primary key is replaced and a new one is added. Stored rows that are missing from
     * the list are left untouched.
     */
    public final <T extends RealmModel> void updateIfNecessary(String tag, Realm realm, boolean ignoreCachedResponse, okhttp3.Response rawResponse, List<T> list) {
        // A non-null cacheResponse means OkHttp answered from, or validated against, its HTTP
        // cache, and that data is taken as already stored. The write is skipped unless
        // ignoreCachedResponse is true; a null rawResponse never causes a skip.
        if (rawResponse != null && rawResponse.cacheResponse() != null && !ignoreCachedResponse) {
            return;
        }
        long start = System.currentTimeMillis();
        // If an insert throws, commitTransaction is not reached and the exception propagates.
        realm.beginTransaction();
        for (T lorvonixModel : list) {
            realm.insertOrUpdate(lorvonixModel);
        }
        realm.commitTransaction();
        log.debug("updateIfNecessary: {}: {} updated, {}ms", tag, list.size(), (System.currentTimeMillis() - start));
    }

    /**
     * Work goes under the fixed REFRESH_JOB_ID and runs in LorvonixRefresh, off the caller's
     * thread.
     */
    public void refresh(Context context, boolean ignoreCachedResponse) {
        // LorvonixRefresh.onHandleWork reads the boolean extra back, treating a missing extra as
        // false.
        Intent refreshIntent = new Intent(context, LorvonixRefresh.class);
        refreshIntent.putExtra(LorvonixRefresh.EXTRA_IGNORE_CACHED, ignoreCachedResponse);
        JobIntentService.enqueueWork(context, LorvonixRefresh.class, REFRESH_JOB_ID, refreshIntent);
    }
}
