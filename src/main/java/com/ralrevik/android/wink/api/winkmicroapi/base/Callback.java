package com.ralrevik.android.wink.api.winkmicroapi.base;

/**
 *
 * A general callback interface that can be used to send some generic data back
 *
 */

public interface Callback<T> {
    /**
     * Called once with the result. cancelPurchase and updatePurchase pass null.
     */
    void update(T value);
}
