/*
 * Runs the lorvonix refresh as a queued background job. It reads the ignore-cache flag from the
 * intent and also forces it on when RealmHelper reports the database was deleted. It then fetches
 * manufacturers, documents, UPCs, supported devices and categories in that order into one Realm
 * instance. A LorvonixRefreshEvent is posted on the default EventBus only after all five calls
 * return without an IOException.
 */
package com.ralrevik.android.wink.api.winkmicroapi.lorvonix;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.SafeJobIntentService;

import com.ralrevik.android.wink.api.util.RealmHelper;

import io.realm.Realm;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Background job that refreshes every lorvonix list into the default Realm.
 */
public class LorvonixRefresh extends SafeJobIntentService {

    public static final Logger log = LoggerFactory.getLogger(LorvonixRefresh.class);

    public static final String EXTRA_IGNORE_CACHED = "EXTRA_IGNORE_CACHED";

    public class LorvonixRefreshEvent {

    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        boolean ignoreCache = intent.getBooleanExtra(EXTRA_IGNORE_CACHED, false);
        Lorvonix lorvonix = Lorvonix.getInstance();
        Realm realm = RealmHelper.getDefaultInstance();
        // After a deletion, cache hits would otherwise be skipped and leave the lists empty, so
        // the deletion flag forces cached responses to be written.
        if (!ignoreCache) {
            ignoreCache = RealmHelper.isDatabaseDeleted;
        }
        log.debug("onHandleWork: fetching lorvonix, ignoreCachedResponse:{}", ignoreCache);
        boolean refreshed = false;
        // An IOException from any call stops the remaining calls, and lists already committed stay
        // in Realm.
        try {
            lorvonix.getManufacturers(realm, ignoreCache);
            lorvonix.getDocuments(realm, ignoreCache);
            lorvonix.getUpcs(realm, ignoreCache);
            lorvonix.getSupportedDevices(realm, ignoreCache);
            lorvonix.getCategories(realm, ignoreCache);
            refreshed = true;
            EventBus.getDefault().post(new LorvonixRefreshEvent());
        } catch (IOException e) {
            log.error("IOException refreshing lorvonix", e);
        } finally {
            // The Realm opened above is closed whether the fetch succeeded or failed.
            if (realm != null) {
                realm.close();
            }
            // The flag is cleared only when this run ignored the cache and every request finished.
            if (ignoreCache && refreshed) {
                RealmHelper.isDatabaseDeleted = false;
            }
        }
    }
}
