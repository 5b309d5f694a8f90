/*
 * Gson adapter that maps ObjectState to and from a plain JSON object. serialize emits the state's
 * own serializeValues output, or an empty object for null; deserialize always returns a new
 * ObjectState and fills it only when the element is a JSON object, so arrays, primitives and JSON
 * null yield an empty state rather than an error.
 */
package com.ralrevik.android.wink.api;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ObjectStateSerializer implements JsonSerializer<ObjectState>,
	JsonDeserializer<ObjectState> {

    public JsonElement serialize(ObjectState object,
	    Type type, JsonSerializationContext context) {
	JsonObject j = new JsonObject();

	if (object != null) {
	    j = object.serializeValues();
	}

	return j;
    }

    public ObjectState deserialize(JsonElement jElem, Type type,
	    JsonDeserializationContext context) throws JsonParseException {
	ObjectState object = new ObjectState();

	if (jElem instanceof JsonObject) {
	    object.setValues((JsonObject)jElem);
	}

	return object;

    }
}
