/*
 * Holds one Gson instance, built on the first getInstance call with ObjectStateSerializer
 * registered for ObjectState and returned unchanged on every later call.
 */
package com.ralrevik.android.wink.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Singleton for the shared gson
 */
public class GsonSingle {
    static public Gson mGson;
    static public Gson getInstance() {
        if (mGson == null) {
            mGson = new GsonBuilder()
                    .registerTypeAdapter(ObjectState.class, new ObjectStateSerializer())
                    .create();
        }
        return mGson;
    }
}
