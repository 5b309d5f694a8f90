/*
 * Models one outlet of a power strip as a device that reports itself as both a cause and an
 * effect, with "powered" as its single automated desired-state field. It finds its parent strip by
 * scanning the cached strips, and it sends its own fields to the server with an authenticated PUT.
 * The server's JSON reply is decoded into a new Outlet and passed to the handler's typed
 * onSuccess.
 */
package com.ralrevik.android.wink.api.pivotpower;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ralrevik.android.wink.api.GsonSingle;
import com.ralrevik.android.wink.api.JsonResponseHandler;
import com.ralrevik.android.wink.api.RestManager;
import com.ralrevik.android.wink.api.WinkDevice;

import java.util.Arrays;
import java.util.List;

public class Outlet extends WinkDevice {
    public String outlet_id;
    public int outlet_index;

    @Override
    public String getDeprecatedId() {
        return outlet_id;
    }

    @Override
    public String getDeprecatedType() {
        return "outlet";
    }

    @Override
    public String getPluralType() {
        return "outlets";
    }

    @Override
    public boolean isCause() {
        return true;
    }

    @Override
    public boolean isEffect() {
        return true;
    }

    @Override
    public boolean canCauseSelf() {
        return false;
    }

    @Override
    public List<String> automatedDesiredStateFields(Context context) {
        return Arrays.asList("powered");
    }

    @Override
    public String getNavigationType() {
        return PowerStrip.POWER_STRIP;
    }

    /**
     * Walks every cached strip and each of its outlets, and returns the first strip holding an
     * outlet whose id equals this one. It returns null when no cached strip contains this outlet.
     */
    public PowerStrip getPowerStrip() {
        for (PowerStrip powerStrip : PowerStrip.retrieveDevices()) {
            for (Outlet outlet : powerStrip.outlets) {
                if (outlet.getId().equals(getId())) {
                    return powerStrip;
                }
            }
        }
        return null;
    }

    /**
     * The whole object is the request body, so the server receives every field currently set on
     * this instance.
     */
    public void update(Context context, ResponseHandler handler) {
        RestManager.putWithAuth(context, String.format("/outlets/%s", outlet_id), this, handler);
    }

    public static class ResponseHandler extends JsonResponseHandler {
        @Override
        public void onSuccess(JsonObject response) {
            // The reply becomes a separate Outlet instance, and this object is not updated from
            // it.
            Outlet outlet = GsonSingle.getInstance().fromJson(response, Outlet.class);
            onSuccess(outlet);
        }

        // Subclasses are expected to override this.
        public void onSuccess(Outlet outlet) {
            // If a subclass does not override this method, calling it throws a
            // NullPointerException, because throw null does that.
            throw null;
        }
    }
}
