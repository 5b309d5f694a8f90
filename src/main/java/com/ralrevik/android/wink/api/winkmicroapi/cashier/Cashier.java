/*
 * Client for the cashier service that fetches features and purchases, keeps each list in a cache
 * for three minutes, and creates or updates purchases. Each read either answers from a TimeStamped
 * cache at once or enqueues a Retrofit call, then reports through Callback on success or
 * ErrorCallback on failure. Every purchase write resets the purchase cache so the next read goes
 * to the network. The reads build on each other: getActivePurchase calls getLastPurchase, which
 * calls getPurchases, and getFeature falls back to getFeatures.
 */
package com.ralrevik.android.wink.api.winkmicroapi.cashier;

import androidx.annotation.NonNull;

import com.ralrevik.android.wink.api.WinkAPI;
import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.base.DataWrapper;
import com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback;
import com.ralrevik.android.wink.api.winkmicroapi.base.TimeStamped;
import com.ralrevik.android.wink.api.winkmicroapi.base.WinkMicroAPI;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class Cashier extends WinkMicroAPI {

    /**
     * Created on the first getInstance call and reused afterwards, so all callers share its
     * caches.
     */
    public static Cashier sInstance;

    /**
     * The host is picked on every call, but each service keeps the Retrofit built on first use, so
     * a later staging switch is only seen once the service fields are null again.
     */
    public static String getBaseURL() {
        return WinkAPI.isStaging() ? "https://cashier-staging.example" : "https://cashier.example";
    }

    public static Cashier getInstance() {
        if (sInstance == null) {
            sInstance = new Cashier();
        }
        return sInstance;
    }

    // create a time-stamped cache for features and another for purchases
    public TimeStamped<List<Feature>> mFeatures = new TimeStamped<>();
    public TimeStamped<List<Purchase>> mPurchases = new TimeStamped<>();

    // services are created lazily on first use
    public CashierService mCashierService;
    /**
     * Built from getRetrofitThrottled; only the purchase listing in getPurchases goes through it,
     * while the other calls use mCashierService.
     */
    public CashierService mCashierServiceThrottled;

    /**
     * Sends a Purchase whose only set field is the cancelled status to PUT /purchases/{id}. On
     * success the purchase cache is reset and the callback receives null. An unsuccessful HTTP
     * reply is reported with the response and an IOException carrying its message, while a
     * transport failure passes a null response. Errors are dropped when errorCallback is null.
     */
    public void cancelPurchase(final String purchaseId, @NonNull final Callback<Void> callback, final ErrorCallback errorCallback) {
        Purchase purchase = new Purchase();
        purchase.setCancelled();
        Call<DataWrapper<Purchase>> call = getCashierService().updatePurchase(purchaseId, purchase);
        call.enqueue(new retrofit2.Callback<DataWrapper<Purchase>>() {
            @Override
            public void onResponse(Call<DataWrapper<Purchase>> call, Response<DataWrapper<Purchase>> response) {
                if (response.isSuccessful()) {
                    mPurchases.reset();
                    callback.update(null);
                } else {
                    if (errorCallback != null) {
                        errorCallback.error(response, new IOException(response.message()));
                    }
                }
            }

            @Override
            public void onFailure(Call<DataWrapper<Purchase>> call, Throwable throwable) {
                if (errorCallback != null) {
                    errorCallback.error(null, throwable);
                }
            }
        });
    }

    /**
     * Resolves to the latest purchase for the feature, or to null when there is none or its status
     * is expired; other statuses, such as cancelled, are still passed through.
     */
    public void getActivePurchase(String supportedFeature, @NonNull final Callback<Purchase> callback, ErrorCallback errorCallback) {
        getLastPurchase(supportedFeature, new Callback<Purchase>() {
            @Override
            public void update(Purchase purchase) {
                if (purchase == null || purchase.isExpired()) {
                    callback.update(null);
                } else {
                    callback.update(purchase);
                }
            }
        }, errorCallback);
    }

    public final CashierService getCashierService() {
        if (mCashierService == null) {
            mCashierService = getRetrofit(getBaseURL()).create(CashierService.class);
        }
        return mCashierService;
    }

    public final CashierService getCashierServiceThrottled() {
        if (mCashierServiceThrottled == null) {
            mCashierServiceThrottled = getRetrofitThrottled(getBaseURL()).create(CashierService.class);
        }
        return mCashierServiceThrottled;
    }

    // check the cache for the requested feature. If not present then
    // refresh the cache from the cloud and update the callback once
    // the result has been fetched
    public void getFeature(final String supportedFeature, @NonNull final Callback<Feature> callback, final ErrorCallback errorCallback) {
        // 1000 * 60 * 3 is 180000 ms, three minutes; a cache set two minutes ago (age 120000)
        // still counts. The cached list is then searched, and a hit answers at once with no
        // request.
        if (mFeatures.getData(1000 * 60 * 3) != null) {
            Feature feature = retrieveCachedFeature(mFeatures.getData(), supportedFeature);
            if (feature != null) {
                callback.update(feature);
                return;
            }
        }
        // Reached when the cache is stale or lacks the feature. When the cache is fresh but lacks
        // it, getFeatures hands back the same cached list, so the callback gets null without a
        // network call.
        getFeatures(new Callback<List<Feature>>() {
            @Override
            public void update(List<Feature> features) {
                Feature feature = retrieveCachedFeature(features, supportedFeature);
                callback.update(feature);
            }
        }, new ErrorCallback() {
            @Override
            public void error(Response response, Throwable throwable) {
                errorCallback.error(response, throwable);
            }
        });
    }

    /**
     * Answers from the feature cache while it is under three minutes old and holds a non-null
     * list; otherwise requests /features with A/B filtering turned on.
     */
    public void getFeatures(@NonNull final Callback<List<Feature>> callback, final ErrorCallback errorCallback) {
        // check the cache first and return the cached value if still fresh
        if (mFeatures.getData(1000 * 60 * 3) != null) {
            callback.update(mFeatures.getData());
        } else {
            Call<DataWrapper<List<Feature>>> call = getCashierService().getFeatures(true);
            call.enqueue(new retrofit2.Callback<DataWrapper<List<Feature>>>() {
                @Override
                public void onResponse(Call<DataWrapper<List<Feature>>> call, Response<DataWrapper<List<Feature>>> response) {
                    if (response.isSuccessful()) {
                        // Replaces the cache with a new object stamped now, so the fetched list
                        // counts as fresh for the next three minutes.
                        mFeatures = new TimeStamped<>(response.body().getData());
                        callback.update(mFeatures.getData());
                    } else {
                        if (errorCallback != null) {
                            errorCallback.error(response, new IOException(response.message()));
                        }
                    }
                }

                @Override
                public void onFailure(Call<DataWrapper<List<Feature>>> call, Throwable throwable) {
                    if (errorCallback != null) {
                        errorCallback.error(null, throwable);
                    }
                }
            });
        }
    }

    /**
     * Keeps the matching purchase with the largest purchased_at: with times 100 and 200 the second
     * wins, on equal times the one earlier in the list stays, and no match yields null.
     */
    public void getLastPurchase(final String supportedFeature, @NonNull final Callback<Purchase> callback, ErrorCallback errorCallback) {
        getPurchases(new Callback<List<Purchase>>() {
            @Override
            public void update(List<Purchase> purchases) {
                Purchase lastPurchase = null;
                for (Purchase purchase : purchases) {
                    if (purchase.getFeature().supported_feature.equals(supportedFeature)) {
                        if (lastPurchase == null) {
                            lastPurchase = purchase;
                        } else if (purchase.getPurchasedTime() > lastPurchase.getPurchasedTime()) {
                            lastPurchase = purchase;
                        }
                    }
                }
                callback.update(lastPurchase);
            }
        }, errorCallback);
    }

    /**
     * Same as the two-argument form with no error callback, so failures reach no one.
     */
    public void getPurchases(@NonNull final Callback<List<Purchase>> callback) {
        getPurchases(callback, null);
    }

    /**
     * Posts the request to /purchases; on success the returned purchase is passed on and the
     * purchase cache is reset so the new purchase appears on the next read. Unlike the other
     * writes, a null callback is allowed here.
     */
    public void makePurchase(PurchaseRequest purchaseRequest, final Callback<Purchase> callback, final ErrorCallback errorCallback) {
        Call<DataWrapper<Purchase>> call = getCashierService().makePurchase(purchaseRequest);
        call.enqueue(new retrofit2.Callback<DataWrapper<Purchase>>() {
            @Override
            public void onResponse(Call<DataWrapper<Purchase>> call, Response<DataWrapper<Purchase>> response) {
                if (response.isSuccessful()) {
                    Purchase purchase = response.body().getData();
                    mPurchases.reset();
                    if (callback != null) {
                        callback.update(purchase);
                    }
                } else {
                    if (errorCallback != null) {
                        errorCallback.error(response, new IOException(response.message()));
                    }
                }
            }

            @Override
            public void onFailure(Call<DataWrapper<Purchase>> call, Throwable throwable) {
                if (errorCallback != null) {
                    errorCallback.error(null, throwable);
                }
            }
        });
    }

    /**
     * Swaps in empty caches whose zero timestamp makes them stale, so the next feature and
     * purchase reads both go to the network.
     */
    public void resetCache() {
        mFeatures = new TimeStamped<>();
        mPurchases = new TimeStamped<>();
    }

    /**
     * Same flow as cancelPurchase, but the PUT body carries only the new feature_id instead of a
     * status.
     */
    public void updatePurchase(final String purchaseId, final String featureId, @NonNull final Callback<Void> callback, final ErrorCallback errorCallback) {
        Purchase purchase = new Purchase();
        purchase.setFeatureId(featureId);
        Call<DataWrapper<Purchase>> call = getCashierService().updatePurchase(purchaseId, purchase);
        call.enqueue(new retrofit2.Callback<DataWrapper<Purchase>>() {
            @Override
            public void onResponse(Call<DataWrapper<Purchase>> call, Response<DataWrapper<Purchase>> response) {
                if (response.isSuccessful()) {
                    mPurchases.reset();
                    callback.update(null);
                } else {
                    if (errorCallback != null) {
                        errorCallback.error(response, new IOException(response.message()));
                    }
                }
            }

            @Override
            public void onFailure(Call<DataWrapper<Purchase>> call, Throwable throwable) {
                if (errorCallback != null) {
                    errorCallback.error(null, throwable);
                }
            }
        });
    }

    /**
     * Returns the first feature whose supported_feature equals the given name, or null; calling
     * equals on the argument means a feature with a null name just doesn't match.
     */
    public static Feature retrieveCachedFeature(List<Feature> cachedFeatures, String supportedFeature) {
        for (Feature feature : cachedFeatures) {
            if (supportedFeature.equals(feature.supported_feature)) {
                return feature;
            }
        }
        return null;
    }

    public void getPurchases(@NonNull final Callback<List<Purchase>> callback, final ErrorCallback errorCallback) {
        // Freshness here rests on the timestamp alone through isStale, while getFeatures also
        // requires non-null data.
        if (!mPurchases.isStale(1000 * 60 * 3)) {
            callback.update(mPurchases.getData());
        } else {
            Call<DataWrapper<List<Purchase>>> call = getCashierServiceThrottled().getPurchases();
            call.enqueue(new retrofit2.Callback<DataWrapper<List<Purchase>>>() {
                @Override
                public void onResponse(Call<DataWrapper<List<Purchase>>> call, Response<DataWrapper<List<Purchase>>> response) {
                    if (response.isSuccessful()) {
                        // Updates the existing cache object in place, whereas getFeatures replaces
                        // its cache object.
                        mPurchases.set(response.body().getData());
                        callback.update(mPurchases.getData());
                    } else {
                        if (errorCallback != null) {
                            errorCallback.error(response, new IOException(response.message()));
                        }
                    }
                }

                @Override
                public void onFailure(Call<DataWrapper<List<Purchase>>> call, Throwable throwable) {
                    if (errorCallback != null) {
                        errorCallback.error(null, throwable);
                    }
                }
            });
        }
    }

}
