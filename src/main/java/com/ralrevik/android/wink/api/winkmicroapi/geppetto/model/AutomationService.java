/*
 * Models an automation service as a cacheable API element that holds a list of members, a
 * recurrence string, a favorite id, a group volume and an enabled flag. The member queries all
 * filter the shared members list, either by exact type string or by a "connection" reading that is
 * false. Recurrence works in both directions: getRecurrenceOption parses the stored string and
 * matches its end time against MOONLIGHT_RECURRENCES, and getRecurrenceStringFromRecurrenceOption
 * builds a sunset-to-option string. getChangeSetBase and the serializer together produce update
 * JSON, and the "doorman" id drops its members.
 */
package com.ralrevik.android.wink.api.winkmicroapi.geppetto.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.ObjectWithReading;
import com.ralrevik.android.wink.api.WinkGeofence;
import com.ralrevik.android.wink.api.calendar.CalendarDay;
import com.ralrevik.android.wink.api.calendar.CalendarEvent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AutomationService extends CacheableApiElement {

    /**
     * Starts empty from the public constructor and becomes null only in getChangeSetBase;
     * putMember and setMembers recreate the list before adding to it.
     */
    private List<Member> members;

    public String recurrence;
    public String favorite_id;
    public Integer group_volume;

    /**
     * Defaults to false, so a new service serializes enabled=false; getChangeSetBase sets it to
     * null so that Gson's default null skipping leaves it out.
     */
    public Boolean enabled = false;

    /**
     * Each option pairs a label with the end-time type and, for Time options, the hour used both
     * for matching and for building; SUNRISE has no hour because its time comes from the geofence
     * location.
     */
    public enum RecurrenceOption {
        MIDNIGHT("Midnight", CalendarEvent.TimeType.Time, 0),
        TWO_AM("2:00 AM", CalendarEvent.TimeType.Time, 2),
        SUNRISE("Sunrise", CalendarEvent.TimeType.Sunrise, null);

        public final String displayString;
        public final CalendarEvent.TimeType timeType;
        public final Integer hourOfDay;

        RecurrenceOption(String displayString, CalendarEvent.TimeType timeType, Integer hourOfDay) {
            this.displayString = displayString;
            this.timeType = timeType;
            this.hourOfDay = hourOfDay;
        }
    }

    /**
     * The order matters, because getRecurrenceOption returns the first option that matches.
     */
    public static final List<RecurrenceOption> MOONLIGHT_RECURRENCES =
            new ArrayList<>(Arrays.asList(RecurrenceOption.MIDNIGHT, RecurrenceOption.TWO_AM, RecurrenceOption.SUNRISE));

    public AutomationService(String objectId) {
        this.object_id = objectId;
        members = new ArrayList<>();
    }

    /**
     * A null members list, as in a change-set base, counts as zero.
     */
    public int getMemberCount() {
        List<Member> members = getMembers();
        return members == null ? 0 : members.size();
    }

    /**
     * Filters by type first, then keeps only the retrieved objects that are instances of
     * valueClass; a null object or one of another class is dropped, because isInstance returns
     * false for it.
     */
    public <T> List<T> getMemberObjectsOfType(Class<T> valueClass, String ... types) {
        List<T> memberObjects = new ArrayList<>();
        for (Member member : getMembersOfType(types)) {
            Object object = member.retrieveObject();
            if (valueClass.isInstance(object)) {
                T typedObject = valueClass.cast(object);
                memberObjects.add(typedObject);
            }
        }
        return memberObjects;
    }

    public List<Member> getLightMembers() {
        return getMembersOfType("light_bulb", "binary_switch");
    }

    /**
     * A member is offline only when its last reading has a "connection" field that is false; a
     * missing object, reading or field leaves the member out.
     */
    public List<Member> getOfflineMembers() {
        List<Member> offlineMembers = new ArrayList<>();
        for (Member member : getMembers()) {
            ObjectWithReading obj = member.retrieveObject();
            if (obj != null) {
                ObjectState state = obj.getLastReading();
                if(state != null && state.hasField("connection")) {
                    if(!state.getBooleanValue("connection")) {
                        offlineMembers.add(member);
                    }
                }
            }
        }

        return offlineMembers;
    }

    public List<Member> getMembers() {
        return members;
    }

    /**
     * Matching is exact and case-sensitive against any of the given types, and the break stops a
     * member from being added twice when types repeat; passing no types returns an empty list.
     */
    public List<Member> getMembersOfType(String ... types) {
        List<Member> submembers = new ArrayList<>();
        for (Member member : getMembers()) {
            String objectType = member.getType();
            for (String type : types) {
                if (type.equals(objectType)) {
                    submembers.add(member);
                    break;
                }
            }
        }
        return submembers;
    }

    public List<Member> getSonosMembers() {
        return getMembersOfType("speaker");
    }

    /**
     * True when there is at least one "speaker" member or a favorite_id is set.
     */
    public boolean isSonosEnabled() {
        return (getSonosMembers().size() != 0) || (favorite_id != null);
    }

    public String getRecurrence() {
        return recurrence;
    }

    public CalendarEvent getRecurrenceCalendarEvent() {
        return new CalendarEvent(recurrence);
    }

    /**
     * Sets the end calendar to the event's own time zone so that HOUR_OF_DAY is read locally. For
     * example, a Time end at 02:00 fails MIDNIGHT (0 ≠ 2) and returns TWO_AM, any Sunrise end
     * returns SUNRISE, and no match returns null.
     */
    public RecurrenceOption getRecurrenceOption() {
        CalendarEvent calendarEvent = getRecurrenceCalendarEvent();
        Calendar endCalendar = calendarEvent.getEndCalendar();
        endCalendar.setTimeZone(TimeZone.getTimeZone(calendarEvent.getTimezoneID()));
        for (RecurrenceOption recurrenceOption : MOONLIGHT_RECURRENCES) {
            if (recurrenceOption.timeType == calendarEvent.getEndTimeType()) {
                if ((recurrenceOption.timeType != CalendarEvent.TimeType.Time)
                        || (recurrenceOption.hourOfDay == endCalendar.get(Calendar.HOUR_OF_DAY))) {
                    return recurrenceOption;
                }
            }
        }
        return null;
    }

    public void putMember(String type, String id) {
        if(this.members == null) {
            this.members = new ArrayList<>();
        }
        // The new member has no retrieved object attached (the third argument is null).
        members.add(new Member(type, id, null));
    }

    /**
     * Appends members to current list
     */
    public void setMembers(List<Member> members) {
        if(this.members == null) {
            this.members = new ArrayList<>();
        }
        if (members != null) {
            this.members.addAll(members);
        }
    }

    @Override
    public String getId() {
        // A null object_id, as in getChangeSetBase, falls back to the id "vacation_lights".
        if (object_id == null) {
            return "vacation_lights";
        }
        return super.getId();
    }

    @Override
    public String getPluralType() {
        // The char 's' is appended as a character, so for example "robot" becomes "robots".
        return getType() + 's';
    }

    public static class AutomationServiceSerializer implements JsonSerializer<AutomationService> {
        @Override
        public JsonElement serialize(AutomationService src, Type typeOfSrc, JsonSerializationContext context) {
            // A fresh Gson has no custom adapters, so this serializer is not applied again to the
            // same object.
            Gson gson = new Gson();
            JsonObject jsonObject = (JsonObject) gson.toJsonTree(src);          //Convert the jobject manually using Gson
            // For the "doorman" service the "members" key is removed from the output JSON.
            if ("doorman".equals(src.getId())) {
                jsonObject.remove("members");
            }
            return jsonObject;
        }
    }

    /**
     * Nulls every field that has a default value, so Gson writes only the fields a caller sets
     * afterwards; the null id makes getId return "vacation_lights".
     */
    public static AutomationService getChangeSetBase() {
        AutomationService changeSet =  new AutomationService(null);
        changeSet.members = null;
        changeSet.enabled = null;
        changeSet.favorite_id = null;
        changeSet.group_volume = null;
        return changeSet;
    }

    /**
     * The geofence must be non-null because its location is read for the sunset start.
     */
    public static String getRecurrenceStringFromRecurrenceOption(RecurrenceOption recurrenceOption, WinkGeofence geofence) {
        Calendar calendar = Calendar.getInstance();
        // Seconds and milliseconds are zeroed so that the start and end fall on whole minutes of
        // the current time.
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        Date startDay = calendar.getTime();
        // The end is the same wall time one day later, so the window runs from today to tomorrow.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        Date endDay = calendar.getTime();

        CalendarEvent calendarEvent = new CalendarEvent(startDay, endDay, CalendarDay.RFC5545KeyedDays());
        calendarEvent.setStartTimeType(CalendarEvent.TimeType.Sunset, geofence.getLatLng());

        // Sunrise needs the location; a Time option ends at hourOfDay:00 instead, for example
        // TWO_AM ends at 2:00.
        if (recurrenceOption.timeType == CalendarEvent.TimeType.Sunrise) {
            calendarEvent.setEndTimeType(recurrenceOption.timeType, geofence.getLatLng());
        } else {
            calendarEvent.setEndTimeType(recurrenceOption.timeType, null);
            calendarEvent.setEndTime(recurrenceOption.hourOfDay, 0);
        }

        calendarEvent.setStartTimeType(CalendarEvent.TimeType.Sunset, geofence.getLatLng());
        // Every day is selected, so the event recurs daily.
        calendarEvent.selectDays(CalendarDay.allDays());

        return calendarEvent.RFC5545String();
    }
}
