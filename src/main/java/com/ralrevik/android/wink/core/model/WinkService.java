/*
 * Describes a service that can appear in a what's-new listing: string and icon resource ids, an
 * optional feature flag, required devices and a preferences key. getAllServices builds one shared
 * static list from PremiumService on first use, and allWinkServicesForUser filters that list for
 * one user by the show flag and the feature flag.
 */
package com.ralrevik.android.wink.core.model;

import android.content.Context;
import android.view.View;

import com.ralrevik.android.wink.api.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WinkService implements Serializable {

    public boolean shouldShowWhatsNew = true;
    public View mWhatsNewIconView = null;
    public int mWhatsNewTitleRes;
    public int mWhatsNewDescriptionRes;
    public int mTitleRes;
    public int mIconRes;

    public String mFeatureFlag;
    public List<String> mNecessaryDevices;
    public String mPreferencesKey;

    public WinkService(String feature_flag, List<String> necessary_devices, String preferencesKey, int titleRes, int iconRes, int whatsNewTitleRes, int whatsNewDescriptionRes) {
        mFeatureFlag = feature_flag;
        mNecessaryDevices = necessary_devices;
        mPreferencesKey = preferencesKey;
        mTitleRes = titleRes;
        mIconRes = iconRes;
        mWhatsNewTitleRes = whatsNewTitleRes;
        mWhatsNewDescriptionRes = whatsNewDescriptionRes;
    }

    /**
     * Shared cache, filled on the first getAllServices call and not rebuilt while it is non-null.
     */
    public static List<WinkService> sAllServices = null;

    /**
     * Keeps a service only if its what's-new flag is set and it either has no feature flag or the
     * user has that flag. The user is dereferenced only for flagged services, so a null user works
     * as long as no shown service carries a flag.
     */
    public static List<WinkService> allWinkServicesForUser(Context activity, User userObject) {
        List<WinkService> result = new ArrayList<>();
        List<WinkService> allServices = getAllServices(activity);
        for(WinkService service : allServices) {
            if(service.shouldShowWhatsNew() && (service.getFeatureFlag() == null || userObject.hasFeatureFlag(service.getFeatureFlag()))) {
                result.add(service);
            }
        }
        return result;
    }

    /**
     * Returns the cached list itself, not a copy, so a caller that changes it changes the list for
     * every later caller.
     */
    public static List<WinkService> getAllServices(Context context) {
        if(sAllServices == null) {
            sAllServices = new ArrayList<WinkService>();
            sAllServices.addAll(PremiumService.getAllPremiumServices(context));
        }
        return sAllServices;
    }

    public String getFeatureFlag() {
        return mFeatureFlag;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public String getPrefencesKey() {
        return mPreferencesKey;
    }

    public int getTitleRes() {
        return mTitleRes;
    }

    public int getWhatsNewDescriptionRes() {
        return mWhatsNewDescriptionRes;
    }

    public int getWhatsNewTitleRes() {
        return mWhatsNewTitleRes;
    }

    public void setShouldShowWhatsNew(boolean shouldShowWhatsNew) {
        this.shouldShowWhatsNew = shouldShowWhatsNew;
    }

    public boolean shouldShowWhatsNew() {
        return shouldShowWhatsNew;
    }

    /**
     * Returns null for any context.
     */
    public View getWhatsNewIconView(Context context) {
        return null;
    }

}
