/*
 * Holds process-wide API state. init must run first: it stores the context and reads the staging
 * and integration build flags from bool resources in the app package.
 */
package com.ralrevik.android.wink.api;

import android.content.Context;

public class WinkAPI {

    public static Context sContext = null;

    public static boolean sIsIntegration = false;
    public static boolean sIsStaging = false;


    /**
     * init does not set this, so it stays false unless other code assigns the public field.
     */
    public static boolean sIsRelay = false;

    public static void init(Context context) {
        sContext = context;
        int isStagingBuildResId =
                sContext.getResources().getIdentifier("is_staging_build", "bool",
                        sContext.getPackageName());
        int isIntegrationBuildId =
                sContext.getResources().getIdentifier("is_integration_build", "bool",
                        sContext.getPackageName());

        sIsStaging = sContext.getResources().getBoolean(isStagingBuildResId);
        sIsIntegration = sContext.getResources().getBoolean(isIntegrationBuildId);
    }

    /**
     * Throws IllegalStateException until init has stored a context, so every caller depends on
     * init running first.
     */
    public static Context getContext() {
        if (sContext == null) {
            throw new IllegalStateException("WinkAPI not initialized");
        }
        return sContext;
    }

    public static boolean isStaging() {
        return sIsStaging;
    }

    public static boolean isIntegration() {
        return sIsIntegration;
    }

    public static boolean isRelay() {
        return sIsRelay;
    }
}
