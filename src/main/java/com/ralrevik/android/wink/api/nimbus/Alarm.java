/*
 * JSON model of a Nimbus alarm, with PUT and DELETE calls on /alarms/{alarm_id}. The recurrence
 * string and the transient CalendarEvent are kept in step. getEvent parses recurrence on first
 * use, and setEvent writes the event back as an RFC 5545 string.
 */
package com.ralrevik.android.wink.api.nimbus;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ralrevik.android.wink.api.ApiElement;
import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.GsonSingle;
import com.ralrevik.android.wink.api.JsonResponseHandler;
import com.ralrevik.android.wink.api.RestManager;
import com.ralrevik.android.wink.api.calendar.CalendarEvent;

/**
 * JSON mapping class for Nimbus alarm
 *
 */
public class Alarm extends ApiElement {
    public String alarm_id;
    public String name;
    public String recurrence;
    public boolean enabled;
    public String media_id;

    /**
     * Gson skips transient fields, so only the recurrence string is sent when update serializes
     * this object.
     */
    public transient CalendarEvent mEvent = null;

    public CalendarEvent getEvent() {
        // The event is built once and cached; changing recurrence directly afterwards does not
        // rebuild it.
        if (null == mEvent) {
            if (null != recurrence) {
                mEvent = new CalendarEvent(recurrence);
            } else mEvent = new CalendarEvent();
        }
        return mEvent;
    }

    /**
     * event must be non-null, since it is dereferenced to produce recurrence.
     */
    public void setEvent(CalendarEvent event) {
        mEvent = event;
        recurrence = event.RFC5545String();
    }

    public void delete(Context context, BaseResponseHandler handler) {
        String url = String.format("/alarms/%s", alarm_id);
        RestManager.deleteWithAuth(context, url, handler);
    }

    /**
     * The whole object is sent as the body, and the reply is parsed back into an Alarm for the
     * handler.
     */
    public void update(Context context, ResponseHandler handler) {
        String url = String.format("/alarms/%s", alarm_id);
        RestManager.putWithAuth(context, url, this, handler);
    }

    public static class ResponseHandler extends JsonResponseHandler {
        @Override
        public void onSuccess(JsonObject data) {
            Alarm apiResponse = GsonSingle.getInstance().fromJson(data, Alarm.class);
            onSuccess(apiResponse);
        }

        // Subclasses override this
        public void onSuccess(Alarm response) {
            throw null;
        }
    }
}
