package com.ralrevik.android.wink.api.winkmicroapi.base;

import com.ralrevik.android.wink.api.ApiElement;

/**
 * All microservices' data are wrapped in
 *       "data": [],
 *       "errors": []
 * This class will wrap around the result returned by the service calls
 */

public class DataWrapper<T> extends ApiElement {
    /**
     * Holds the "data" member; Cashier reads it through getData and never reads errors.
     */
    public T data;
    public String[] errors;

    public T getData() {
        return data;
    }
}
