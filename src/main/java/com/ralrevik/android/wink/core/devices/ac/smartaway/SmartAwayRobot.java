/*
 * Wraps the server calls for an air conditioner's smart away robots. Each method formats a path
 * from the device id and sends an authenticated request through RestManager, handing the reply to
 * the caller's handler. enable POSTs with no body and disable DELETEs on the same users/me path.
 * getUsers reads the users list, and updateEffect PUTs a desired state wrapped in StateWrapper to
 * the robot named by presenceType.
 */
package com.ralrevik.android.wink.core.devices.ac.smartaway;

import android.content.Context;

import com.ralrevik.android.wink.api.ApiElement;
import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.JsonResponseHandler;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.RestManager;
import com.ralrevik.android.wink.api.StateWrapper;

public class SmartAwayRobot {

    /**
     * These automation modes pick out the arriving and departing robots, and are passed as
     * presenceType to updateEffect.
     */
    public static String ARRIVING_TYPE = "smart_away_arriving";
    public static String DEPARTING_TYPE = "smart_away_departing";

    public static void enable(Context context, String airConditionerId, BaseResponseHandler responseHandler) {
        String endpoint = String.format("/air_conditioners/%s/robots/smart_away/users/me", airConditionerId);
        RestManager.postWithAuth(context, endpoint, (ApiElement) null, responseHandler);
    }

    public static void disable(Context context, String airConditionerId, BaseResponseHandler responseHandler) {
        String endpoint = String.format("/air_conditioners/%s/robots/smart_away/users/me", airConditionerId);
        RestManager.deleteWithAuth(context, endpoint, responseHandler);
    }

    public static void updateEffect(Context context, ObjectState desiredState, String airConditionerId, String presenceType, BaseResponseHandler responseHandler) {
        String endpoint = String.format("/air_conditioners/%s/robots/%s", airConditionerId, presenceType);
        RestManager.putWithAuth(context, endpoint, new StateWrapper(desiredState), responseHandler);
    }

    public static void getUsers(Context context, String airConditionerId, JsonResponseHandler responseHandler) {
        String endpoint = String.format("/air_conditioners/%s/robots/smart_away/users", airConditionerId);
        RestManager.getWithAuth(context, endpoint, responseHandler);
    }
}
