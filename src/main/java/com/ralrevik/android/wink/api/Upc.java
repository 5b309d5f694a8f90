/*
 * Represents a UPC record from the REST API. fetch loads one record by id through the shared fetch
 * under the type "upcs", and fetchByCode sends an authenticated GET to /upcs filtered by a code
 * query parameter.
 */
package com.ralrevik.android.wink.api;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Keep;

public class Upc extends CacheableApiElement {

    public static void fetch(Context context, String upcId, ResponseHandler responseHandler){
        fetch("upcs", upcId, context, responseHandler);
    }

    public static void fetchByCode(Context context, String code, ResponseHandler responseHandler){
        RestManager.getWithAuth(
                context,
                Uri.parse("/upcs").buildUpon().appendQueryParameter("code", code).build().toString(),
                responseHandler);
    }

    private String upc_id;
    private String code;
    private SupportedDevice supported_device;

    public @Override
    String getDeprecatedType() {
        return "upc";
    }

    public @Override
    String getDeprecatedId() {
        return upc_id;
    }

    @Override
    public String getPluralType() {
        return "upcs";
    }

    public SupportedDevice getSupportedDevice() {
        return supported_device;
    }

    @Keep
    public class SupportedDevice {
        private String[] upc_codes;
        public String[] getUpcCodes(){
            return upc_codes;
        }
    }
}
