/*
 * Receives deep-link intents, makes sure a user is logged in and routes premium-service links to
 * their wizard or settings. handleDeepLink runs once from onCreate and normalises the path with
 * translateUriSegments. It then passes the second segment to handlePremiumServiceLink, while
 * anything else ends in invalidDeepLink. The activity finishes whenever it is paused, so it never
 * stays behind the screen it opens.
 */
package com.ralrevik.android.wink.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.core.model.PremiumService;
import com.ralrevik.android.wink.core.premium_services.PremiumServiceWizard;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class DeepLinkRoutingActivity extends WinkActivity {

    public static String DEEP_LINK_SCHEME = "http";
    public static String DEEP_LINK_HOST = "www.app.example";
    public static String EXTRA_PENDING_URI = "pendingUri";

    /**
     * Scheme and host must both match exactly; a link with any other scheme or host is not treated
     * as a deep link.
     */
    public static boolean isDeepLink(Uri uri) {
        return DEEP_LINK_SCHEME.equals(uri.getScheme()) &&
               DEEP_LINK_HOST.equals(uri.getHost());
    }

    /**
     * Replaces every hyphen with an underscore in each segment, so "premium-services" becomes
     * "premium_services", and returns a new list.
     */
    public static List<String> translateUriSegments(List<String> inputs) {
        List<String> translated = new ArrayList<>();
        for (String input : inputs) {
            translated.add(input.replace("-", "_"));
        }
        return translated;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleDeepLink(getIntent());
    }

    @Override
    public void onPause() {
        super.onPause();
        finish();
    }

    public final void handleDeepLink(Intent intent) {
        Uri data = intent.getData();
        // Without data nothing is routed; the activity closes later through onPause.
        if (data == null) {
            return;
        }

        User user = User.retrieveAuthUser();
        if (user == null) {
            // Not logged in: hand the link over to the main activity
            Intent login = new Intent(this, WinkActivity.class);
            // The original URI is passed along under EXTRA_PENDING_URI, and this activity then
            // closes.
            login.putExtra(EXTRA_PENDING_URI, data);
            startActivity(login);
            finish();
            return;
        }

        List<String> segments = translateUriSegments(data.getPathSegments());
        // Example: the path /premium-services/some-feature yields [premium_services,
        // some_feature], and some_feature is looked up. A path with fewer than two segments or
        // another first segment is invalid.
        if (segments.size() >= 2 && "premium_services".equals(segments.get(0))) {
            handlePremiumServiceLink(segments.get(1));
        }
        else {
            invalidDeepLink();
        }
    }

    public final void handlePremiumServiceLink(String service) {
        // The service is looked up by its supported feature, and an unknown feature counts as an
        // invalid link.
        if (PremiumService.getPremiumServiceBySupportedFeature(this, service) != null) {
            PremiumServiceWizard.openWizardOrSettings(this,
                PremiumService.getPremiumServiceBySupportedFeature(this, service));
        }
        else {
            invalidDeepLink();
        }
    }

    public final void invalidDeepLink() {
        Utils.showToast(getContext(), R.string.invalid_deep_link);
        finish();
    }
}
