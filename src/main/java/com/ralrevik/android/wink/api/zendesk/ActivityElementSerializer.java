/*
 * Turns JSON into an ActivityElement using a new Gson built on every call. Its only custom adapter
 * is ObjectStateSerializer, for ObjectState values. The passed context is ignored, so adapters
 * registered on the calling Gson do not apply inside the element.
 */
package com.ralrevik.android.wink.api.zendesk;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.ObjectStateSerializer;
import com.ralrevik.android.wink.api.activity.ActivityElement;

import java.lang.reflect.Type;

public class ActivityElementSerializer implements JsonDeserializer<ActivityElement> {

    @Override
    public ActivityElement deserialize(JsonElement json, Type typeOfT,
            JsonDeserializationContext context) throws JsonParseException {
    	GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(ObjectState.class, new ObjectStateSerializer());
    	Gson gson = gsonBuilder.create();
        return gson.fromJson(json, ActivityElement.class);
    }

}
