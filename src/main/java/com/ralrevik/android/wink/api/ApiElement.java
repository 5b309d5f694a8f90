package com.ralrevik.android.wink.api;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Base of the model objects that gson builds from the server's JSON.
 */
public abstract class ApiElement implements Serializable {

    /**
     * A deep copy made through the shared gson, so transient fields start out fresh.
     */
    public ApiElement copy() {
        Gson gson = GsonSingle.getInstance();
        return gson.fromJson(gson.toJson(this), getClass());
    }
}
