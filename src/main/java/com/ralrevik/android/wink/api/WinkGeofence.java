/*
 * Holds a named circular area: a latitude/longitude pair, a radius that defaults to 250 and a
 * location label, stored and cached under the "geofence" type. The static methods read geofences
 * from the cache or from the API service; retrieveAllNonAuto leaves out geofences that a
 * smart-away robot uses as its cause. upsert sends this object to the server, inserting with POST
 * while geofence_id is null and updating with PUT otherwise. logEvent reports entering or leaving.
 * ResponseHandler turns a JSON reply into a WinkGeofence.
 */
package com.ralrevik.android.wink.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ralrevik.android.wink.api.robot.Robot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class WinkGeofence extends Favoriteable {

    public String geofence_id;
    public String location;
    /**
     * Index 0 is latitude and 1 is longitude; getLat, getLng and setLatLng rely on this order. The
     * constructors store the caller's array itself.
     */
    public Double[] lat_lng = new Double[2];
    public Float radius = 250.0f;

    /**
     * The name is set to a fixed placeholder, and geofence_id stays null, so upsert will insert.
     */
    public WinkGeofence(Double[] latLng, float radius, String locationName) {
        super();

        name = "New Geofence";
        this.lat_lng = latLng;
        this.radius = radius;
        this.location = locationName;
    }

    public WinkGeofence(Double[] latLng, String locationName) {
        this(latLng, 250.0f, locationName);
    }

    public WinkGeofence() {
        super();
    }

    /**
     * Reads through the CacheableApiElement cache, whereas retrieveFromProvider asks the API
     * service.
     */
    public static WinkGeofence retrieve(String objectId) {
        return (WinkGeofence) CacheableApiElement.retrieve("geofence", objectId);
    }

    /**
     * A geofence is dropped if any robot of type smart_away_arriving or smart_away_departing has a
     * cause id equal to its id. Robots are looked up only when there is at least one geofence.
     */
    public static List<WinkGeofence> retrieveAllNonAuto() {
        List<WinkGeofence> geofences = retrieveListFromProvider();
        List<WinkGeofence> normalGeofences = new ArrayList<WinkGeofence>();
        if (geofences.size() > 0) {
            List<Robot> automationRobots = Robot.retrieveAllByAutomationTypes(
                    Arrays.asList("smart_away_arriving", "smart_away_departing"));
            for (WinkGeofence currentGeofence : geofences) {
                boolean automationRobotFound = false;
                for (Robot currentRobot : automationRobots) {
                    if (currentRobot.getCauseId() != null && (currentRobot.getCauseId().equals(currentGeofence.getId()))) {
                        automationRobotFound = true;
                    }
                }
                if (!automationRobotFound) {
                    normalGeofences.add(currentGeofence);
                }
            }
        }
        return normalGeofences;
    }

    public static WinkGeofence retrieveFromProvider(String objectId) {
        return (WinkGeofence) APIService.getAPIService().retrieve(new WinkObjectReference("geofence", objectId));
    }

    /**
     * Follows the auth user's home_geofence_id display value, and returns null when there is no
     * user or no id.
     */
    public static WinkGeofence retrieveHomeGeofenceForAuthUser() {
        User authUser = User.retrieveAuthUser();
        if (authUser != null) {
            String home_geofence_id = authUser.getDisplayStringValue("home_geofence_id");
            if (home_geofence_id != null) {
                return WinkGeofence.retrieve(home_geofence_id);
            }
        }
        return null;
    }

    public static List<WinkGeofence> retrieveListFromProvider() {
        // The cast through the raw List is unchecked, and the elements are not checked.
        return (List<WinkGeofence>) (List) APIService.getAPIService().retrievePopulatedList(Collections.singletonList("geofence"));
    }

    @Override
    public String getDeprecatedId() {
        return geofence_id;
    }

    @Override
    public String getKey() {
        return CacheableApiElement.getKey("geofence", geofence_id);
    }

    @Override
    public String getDeprecatedType() {
        return "geofence";
    }

    @Override
    public String getPluralType() {
        return "geofences";
    }

    public Double getLat() {
        return lat_lng[0];
    }

    public Double getLng() {
        return lat_lng[1];
    }

    public Double[] getLatLng() {
        return this.lat_lng;
    }

    public Float getRadius() {
        return radius;
    }

    /**
     * Needs a non-empty name and non-null lat_lng, radius and location; the entries of the array
     * are not checked.
     */
    public boolean isComplete() {
        return this.name != null && this.name.length() > 0 && this.lat_lng != null && this.radius != null && this.location != null;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "WinkGeofence: " + geofence_id + ", lat:" + getLat() + ", long:" + getLng() + ", r:" + getRadius();
    }

    public static class ResponseHandler extends JsonResponseHandler {

        @Override
        public void onSuccess(JsonObject object) {
            // Converts the JSON and calls the typed overload below, which does nothing unless a
            // subclass overrides it.
            onSuccess((WinkGeofence) CacheableApiElement.fromJSON(object, WinkGeofence.class));
        }

        public void onSuccess(WinkGeofence object) {
            // Pass over for those who extend this
        }
    }

    public String getLocation() {
        return location;
    }

    /**
     * Writes into the existing array, so anyone holding that array sees the new values.
     */
    public void setLatLng(Double lat, Double lng) {
        lat_lng[0] = lat;
        lat_lng[1] = lng;
    }

    public void insert(Context c, WinkGeofence.ResponseHandler responseHandler) {
        // The path has no placeholder, so the POST always goes to the user's geofence collection,
        // whatever geofence_id holds.
        String endPoint = String.format(Locale.US, "/users/me/geofences", geofence_id);
        RestManager.postWithAuth(c, endPoint, this, responseHandler);
    }

    /**
     * @param c The context used to accomplish the request
     * @param responseHandler The response handler to use for this call
     */
    public void update(Context c, WinkGeofence.ResponseHandler responseHandler) {
        String endPoint = String.format(Locale.US, "/geofences/%s", geofence_id);
        RestManager.putWithAuth(c, endPoint, this, responseHandler);
    }

    /**
     * Saves the geofence through persist first and then runs the callback on the same thread.
     */
    public void persistNewGeofence(Context context, Runnable runCommand) {
        this.persist(context);
        if (runCommand != null) {
            runCommand.run();
        }
    }

    public void upsert(Context c, WinkGeofence.ResponseHandler responseHandler) {

        if (geofence_id == null) {
            insert(c, responseHandler);
        } else {
            update(c, responseHandler);
        }
    }

    public void logEvent(Context context, boolean enter, BaseResponseHandler responseHandler) {
        // enter picks the enter path and otherwise the exit path; the POST has no body.
        String endPoint = enter ? String.format(Locale.US, "/geofences/%s/enter", geofence_id) : String.format(Locale.US,
                "/geofences/%s/exit", geofence_id);
        RestManager.postWithAuth(context, endPoint, (ApiElement) null, responseHandler);
    }
}
