/*
 * Builds thermostat smart-away REST paths from a thermostat id and passes them to RestManager's
 * authenticated get, post, delete and put calls, with each outcome delivered to the caller's
 * handler. enable and disable hit the same "users/me" path and differ only in HTTP verb, while
 * updateEffect addresses one robot by a type string taken from the two constants.
 */
package com.ralrevik.android.wink.core.devices.thermostat.SmartAway;

import android.content.Context;

import com.ralrevik.android.wink.api.ApiElement;
import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.JsonResponseHandler;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.RestManager;
import com.ralrevik.android.wink.api.StateWrapper;

public class ThermostatSmartAwayRobot {
    /**
     * These strings serve as the robot path segment in updateEffect and as the automation types
     * the settings screen looks robots up by.
     */
    public static String DEPARTING_TYPE = "smart_away_departing";
    public static String ARRIVING_TYPE = "smart_away_arriving";

    public static void getUsers(Context c, String id,
                                JsonResponseHandler jsonResponseHandler) {
        String url = String.format("/thermostats/%s/robots/smart_away/users", id);
        RestManager.getWithAuth(c, url, jsonResponseHandler);
    }

    public static void enable(Context c, String id,
                              BaseResponseHandler baseResponseHandler) {
        String url = String.format("/thermostats/%s/robots/smart_away/users/me", id);
        // Casting null to ApiElement fixes which postWithAuth overload the null body binds to.
        RestManager.postWithAuth(c, url, (ApiElement) null, baseResponseHandler);
    }

    public static void disable(Context c, String id,
                               BaseResponseHandler baseResponseHandler) {
        String url = String.format("/thermostats/%s/robots/smart_away/users/me", id);
        RestManager.deleteWithAuth(c, url, baseResponseHandler);
    }

    public static void updateEffect(Context c, ObjectState ds, String id,
                                    String type,
                                    BaseResponseHandler baseResponseHandler) {
        // For example, id "42" with DEPARTING_TYPE gives
        // /thermostats/42/robots/smart_away_departing.
        String url = String.format("/thermostats/%s/robots/%s", id, type);
        // The desired state goes out wrapped in a StateWrapper as the request body.
        StateWrapper ew = new StateWrapper(ds);
        RestManager.putWithAuth(c, url, ew, baseResponseHandler);
    }
}
