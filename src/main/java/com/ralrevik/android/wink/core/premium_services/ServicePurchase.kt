/*
 * Tracks which premium features the user has bought, keeping a set of feature strings under the
 * "purchased_services" preference key as a local cache in front of the Cashier. Both public
 * methods route successful Cashier results through addPurchaseToCache, so a feature once seen as
 * purchased is answered from preferences on later checks. Results reach the caller only through
 * the supplied callbacks, and Cashier errors are forwarded unchanged to the caller's error
 * callback.
 */
package com.ralrevik.android.wink.core.premium_services

import android.content.Context
import com.ralrevik.android.wink.api.CacheableApiElement
import com.ralrevik.android.wink.api.winkmicroapi.base.Callback
import com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Cashier
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Purchase
import com.ralrevik.android.wink.api.winkmicroapi.cashier.PurchaseRequest
import retrofit2.Response
import java.util.HashSet

class ServicePurchase{


    companion object {

        /**
         * Add a purchase to the user's cached purchases
         */
        fun addPurchaseToCache(
            context: Context,
            supported_feature: String
        ) {

            // Uses the same preferences object that hasPurchase reads from, so entries written
            // here are what the cache check finds.
            val sharedPreferences = CacheableApiElement.getUserSpecificPrefs(context)
            // Copy the stored set; the instance returned by getStringSet must not be modified
            val purchasedServices = HashSet<String>(sharedPreferences.getStringSet("purchased_services", java.util.HashSet<String>())!!)
            // Adding a feature already in the set leaves the set unchanged, so repeated purchases
            // of one feature store a single entry.
            purchasedServices.add(supported_feature)
            val editor = sharedPreferences.edit()
            editor.putStringSet("purchased_services", purchasedServices)
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a later hasPurchase in this process already sees the new entry.
            editor.apply()
        }

        /**
         * Makes a purchase and passes it to the callback; a successful purchase is cached
         */
        @JvmStatic
        fun createPurchase(
            context: Context,
            purchaseRequest: PurchaseRequest,
            callback: Callback<Purchase>,
            errorCallback: ErrorCallback
        ) {
            Cashier.getInstance().makePurchase(purchaseRequest,
                object: Callback<Purchase?> {
                    override fun update(data: Purchase?) {
                        if (data != null) {
                            // The cache key comes from the feature on the returned purchase, not
                            // from the request that was sent.
                            val supportedFeature = data.feature.supported_feature
                            addPurchaseToCache(
                                context,
                                supportedFeature
                            )
                        }
                        // The caller is notified even when the Cashier returns null; only the
                        // caching step is skipped.
                        callback.update(data)
                    }
                },
                object: ErrorCallback {
                    override fun error(response: Response<Any?>?, th: Throwable?) {
                        errorCallback.error(response,th)
                    }

                })
        }

        /**
         * Check if a Purchase exists, first in the cache and then with the Cashier
         *
         * @param supportedFeature the feature type
         */
        @JvmStatic
        fun hasPurchase(
            context: Context,
            supportedFeature: String,
            callback: Callback<Boolean>,
            errorCallback: ErrorCallback
        ) {

            val prefs = CacheableApiElement.getUserSpecificPrefs(context)
            val purchasedServices = prefs.getStringSet("purchased_services", java.util.HashSet<String>())

            // The cache only records positives. A hit answers true synchronously with no Cashier
            // call, while a miss always asks the Cashier, so a feature is never reported as not
            // purchased from the cache alone.
            if (purchasedServices != null && purchasedServices.contains(supportedFeature)) {
                callback.update(true)
            } else {
                Cashier.getInstance().getActivePurchase(
                    supportedFeature,
                    object: Callback<Purchase?> {
                        override fun update(data: Purchase?) {
                            if (data != null) {
                                addPurchaseToCache(
                                    context,
                                    supportedFeature
                                )
                            }
                            // A null active purchase becomes false. A non-null one is cached
                            // first, so the next check for this feature takes the cache branch.
                            callback.update(data != null)
                        }
                    },
                    object: ErrorCallback {
                        override fun error(response: Response<Any?>?, t: Throwable?) {
                            errorCallback.error(response,t)
                        }
                    })
            }
        }

    }

}
