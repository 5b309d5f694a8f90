/*
 * Reads the whole response body and parses it into an org.json JSONObject, returning null when the
 * text is not a JSON object; the unchecked cast means T must accept a JSONObject.
 */
package com.drarevel.blinkup.retrofit;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

public class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            return (T) new JSONObject(value.string());
        } catch (JSONException e) {
            return null;
        }
    }
}
