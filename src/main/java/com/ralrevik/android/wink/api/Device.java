/*
 * Generic device model that can trigger automations but is never their target and can't trigger
 * itself, and that reports the fixed collection name devices.
 */
package com.ralrevik.android.wink.api;

import android.content.Context;

import java.util.List;

public class Device extends WinkDevice {

    public static final String[] MOUSER_UPC = {"dome_mouser"};

    @Override
    public boolean isCause() {
        return true;
    }

    @Override
    public boolean isEffect() {
        return false;
    }

    @Override
    public boolean canCauseSelf() {
        return false;
    }

    @Override
    public String getPluralType() {
        return "devices";
   }

    @Override
    public List<String> automatedDesiredStateFields(Context context) {
        return null;
    }

}
