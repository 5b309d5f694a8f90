/*
 * Models a siren device that can only be a rule effect, never a cause. It exposes powered and mode
 * for automation, with mode listed as a powered-only field.
 */
package com.ralrevik.android.wink.api.siren;

import android.content.Context;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This class represents the Api Element found under siren_id in all objects
 * from the sirens endpoints
 */
public class Siren extends WinkDevice {
    public String siren_id;

    /**
     * Looks up the cache by the single type "siren" and returns the entries cast to Siren.
     */
    public static List<Siren> retrieveList() {
        return (List) CacheableApiElement.retrieveList(Collections.singletonList("siren"));
    }

    @Override
    public List<String> automatedDesiredStateFields(Context context) {
        // Automation can set both powered and mode on a siren.
        return Arrays.asList("powered", "mode");
    }

    @Override
    public boolean canCauseSelf() {
        return false;
    }

    @Override
    public List<String> automatedPoweredOnlyFields(Context context) {
        // mode is the only field listed as powered-only; powered itself is not in this list.
        return Arrays.asList("mode");
    }

    @Override
    public String getDeprecatedId() {
        return siren_id;
    }

    @Override
    public String getDeprecatedType() {
        return "siren";
    }

    @Override
    public String getPluralType() {
        return "sirens";
    }

    @Override
    public boolean isCause() {
        return false;
    }

    @Override
    public boolean isEffect() {
        return true;
    }
}
