/*
 * A hub status report whose public fields are filled from JSON. ResponseHandler converts the JSON
 * object with the shared Gson instance and passes the typed result to onSuccess(HubStatus), which
 * subclasses override. needsFirmwareUpdate decides from the first three characters of fw_version.
 */
package com.ralrevik.android.wink.api;

import android.util.Log;

import com.google.gson.JsonObject;

public class HubStatus extends ApiElement {

    public String wink;
    public String wifi;
    public String fw_version;
    public String product;
    public String MAC;
    public Integer wink_auth_fail;
    public Integer wifi_auth_fail;
    public Integer wifi_fail;
    public Integer wink_fail;

    public static class ResponseHandler extends JsonResponseHandler
    {
        @Override
        public void onSuccess(JsonObject jsonObject)
        {
            try
            {
                // Any exception thrown by the conversion or by the overriding callback is
                // swallowed, so no failure callback fires.
                onSuccess(GsonSingle.getInstance().fromJson(jsonObject, HubStatus.class));
            }
            catch (Exception exception)
            {}
        }

        public void onSuccess(HubStatus status) {
            throw null;
        }
    }

    public boolean needsFirmwareUpdate() {
        if(fw_version==null || fw_version.length() < 3) {
            return true;
        } else {
            // Only the first three characters are parsed: "1.3.5" gives 1.3 and returns false,
            // while "1.2.9" gives 1.2 and returns true. A null or too-short version, or an
            // unparsable prefix, also returns true.
            String versionPrefix = fw_version.substring(0, 3);
            try {
                double version = Double.valueOf(versionPrefix);
                if (version >= 1.3)
                    return false;
            } catch (NumberFormatException e) {
                Log.i("HubStatus", "couldn't parse number from fw_version: " + fw_version);
            }
        }
        return true;
    }
}
