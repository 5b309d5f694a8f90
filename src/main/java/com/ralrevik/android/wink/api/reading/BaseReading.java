package com.ralrevik.android.wink.api.reading;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.ralrevik.android.wink.api.ApiElement;
import com.ralrevik.android.wink.api.GsonSingle;
import com.ralrevik.android.wink.api.JsonResponseHandler;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Represents a single timestamped reading under a key with an untyped value. It provides numeric
 * helpers and a handler that decodes a JSON array of readings.
 */
public class BaseReading extends ApiElement {
    public String key;
    public Long created_at;
    public Object value;

    /**
     * Non-numeric or missing values each contribute 0, so summing an empty list returns 0.0.
     */
    public static double sum(List<BaseReading> readings) {
        double sum = 0;
        for (BaseReading reading : readings) {
            sum += reading.getDoubleValue();
        }
        return sum;
    }

    public Double getDouble() {
        // Gson decodes a JSON number into a Double when the target field is Object, so numeric
        // readings take this path. Strings and booleans give null.
        return value instanceof Double ? (Double)value : null;
    }

    public double getDoubleValue() {
        Double d = getDouble();
        return d != null ? d.doubleValue() : 0;
    }

    public Calendar getCreatedAtCalendar() {
        Calendar createdAt = Calendar.getInstance();
        createdAt.setTime(getDate());
        return createdAt;
    }

    /**
     * The key must be non-null, because equals is called on it.
     */
    public boolean isCost() {
        return this.key.equals("cost");
    }

    public boolean isExternalTemperature() {
        return this.key.equals("external_temperature");
    }

    public Date getDate() {
        // created_at is in seconds and Date expects milliseconds, so 1500 becomes 1,500,000 ms.
        return new Date(created_at * 1000);
    }

    public static abstract class ResponseHandler extends JsonResponseHandler {
        public ResponseHandler() {
        }

        public ResponseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void onSuccess(JsonArray response) {
            // An anonymous TypeToken captures the generic List<BaseReading> type, which a plain
            // class literal cannot express.
            Type listReading = new TypeToken<List<BaseReading>>(){}.getType();
            List<BaseReading> readings = GsonSingle.getInstance().fromJson(response, listReading);
            onSuccess(readings);
        }
        public abstract void onSuccess(List<BaseReading> readings);
    }
}
