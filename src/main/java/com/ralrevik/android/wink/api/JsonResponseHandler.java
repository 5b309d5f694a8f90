/*
 * Turns raw string responses from BaseResponseHandler into parsed JSON callbacks. Parsing runs on
 * the AsyncTask thread pool, and results are delivered from onPostExecute. Success bodies are
 * unwrapped from "data", with any "subscription" object extracted, and routed to the JsonArray or
 * JsonObject overloads. Failure bodies are scanned for an "errors" string array, which is passed
 * to onFailure(Throwable, String[]). Subclasses override the overloads they need; the defaults do
 * nothing.
 */
package com.ralrevik.android.wink.api;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonResponseHandler extends BaseResponseHandler {
    public static final Logger log = LoggerFactory.getLogger(JsonResponseHandler.class);

    public JsonResponseHandler()
    {}

    public JsonResponseHandler(Looper loop) {
        super(loop);
    }

    @Override
    public void onFailure(Throwable throwable, String error)
    {
        new AsyncTask<String, Void, String[]>() {
            @Override
            protected String[] doInBackground(String... strings) {

                // Returns an empty array for a null body, JSON that is not an object, a missing
                // "errors" key or a parse error. If an entry is not a string, the slots after it
                // stay null.
                final String string = strings[0];
                String[] errorArray = new String[0];
                if(string == null)
                    return errorArray;
                try {
                    JsonElement jElement = new JsonParser().parse(string);
                    if (jElement == null) return errorArray;
                    if (!jElement.isJsonObject()) return errorArray;
                    JsonObject jobject = (JsonObject) jElement;
                    if (!jobject.has("errors")) return errorArray;
                    JsonArray jarray = jobject.getAsJsonArray("errors");
                    errorArray = new String[jarray.size()];
                    try {
                        for (int i = 0; i < jarray.size(); i++) {
                            String e = jarray.get(i).getAsString();
                            errorArray[i] = e;
                        }
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                }
                return errorArray;
            }

            @Override
            protected void onPostExecute(String[] o) {
                // onPostExecute runs on the main thread, so the array overload is called there.
                JsonResponseHandler.this.onFailure(throwable, o);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, error);
    }

    public void onFailure(Throwable throwable, String[] errorArray)
    {}

    @Override
    public void onSuccess(String string)
    {
        // new Handler() binds to the calling thread's Looper, so onSuccess(String) must be called
        // on a thread that has one. Parse failures are posted back to it.
        final Handler mainHandler = new Handler();
        new AsyncTask<String, Void, JsonElement>() {
            private Subscription subscription=null;
            protected JsonElement doInBackground(String... strings) {
                try {
                    JsonElement jElement = new JsonParser().parse(string);
                    // A top-level JSON array fails this cast and falls into the catch below, so
                    // arrays reach the array overload only when nested under "data".
                    JsonObject jobject = (JsonObject) jElement;
                    JsonElement result = jobject;
                    if (jobject != null) {
                        // Stored in a field so that onPostExecute can pass it along with the
                        // result.
                        JsonObject subscriptionElement = (JsonObject) jobject.get("subscription");
                        if (subscriptionElement!=null) {
                            subscription = GsonSingle.getInstance().fromJson(subscriptionElement, Subscription.class);
                        }
                        if (jobject.has("data"))
                            result = jobject.get("data");
                    } else {
                        log.debug("jObj==null");
                    }
                    return result;
                } catch(final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            JsonResponseHandler.this.onFailure(e, string);
                        }
                    });
                    // Returning null also makes onPostExecute report "Not processable" through
                    // onFailure.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JsonElement jsonElement) {
                if(jsonElement instanceof JsonArray) {
                    JsonResponseHandler.this.onSuccess((JsonArray)jsonElement, subscription);
                }
                else if(jsonElement instanceof  JsonObject) {
                    JsonResponseHandler.this.onSuccess((JsonObject)jsonElement, subscription);
                }
                else {
                    // Reached for null, or for a JSON null or primitive "data" value.
                    JsonResponseHandler.this.onFailure(new Exception("not processable"), "Not processable");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, string);
    }

    public void onSuccess(JsonObject jsonObject)
    {}

    /**
     * The two-argument overloads drop the subscription and call the one-argument versions;
     * override them to receive the subscription.
     */
    public void onSuccess(JsonObject jsonObject, Subscription subsciption)
    {
        onSuccess(jsonObject);
    }

    public void onSuccess(JsonArray jsonArray, Subscription subscription)
    {
        onSuccess(jsonArray);
    }

    public void onSuccess(JsonArray jsonArray)
    {}
}
