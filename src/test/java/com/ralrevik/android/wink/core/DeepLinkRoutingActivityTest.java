/*
 * Checks how DeepLinkRoutingActivity handles premium-service links that the manifest routes to it.
 * Signed in, a link to an offered feature leads to the premium service flow. Signed out, the
 * router starts WinkActivity and keeps the link as a pending URI. A link naming a service the
 * server does not offer finishes the router with the invalid-link toast. open resolves each link
 * as the system would and builds the activity, and nextIsFlow drains the started intents looking
 * for the flow.
 */
package com.ralrevik.android.wink.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.gson.JsonParser;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.core.premium_services.PremiumServiceFlowFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class DeepLinkRoutingActivityTest {
    @Test
    public void aPremiumServiceLinkOpensThatServicesFlow() {
        AppTest.server().add("features", JsonParser.parseString(
                "{\"supported_feature\":\"porch_lights\",\"name\":\"Moonlight\"}").getAsJsonObject(), null);
        AppTest.signInAndLoad(AppTest.newUser());
        // The path writes porch-lights with a hyphen and the other test uses underscores; both
        // forms must reach the router, and this one must find the porch_lights feature.
        DeepLinkRoutingActivity router = open("http://www.app.example/premium-services/porch-lights");
        // (WinkActivity, which it extends, first opens home for the signed-in user)
        assertTrue(AppTest.waitFor(() -> nextIsFlow(router), 10000));
    }

    @Test
    public void aLinkOpenedSignedOutGoesToSignInAndAnUnknownServiceIsRefused() {
        // Clears the signed-in user so that the router sees no one signed in.
        User.forgetAuthUser();
        DeepLinkRoutingActivity router = open("http://www.app.example/premium_services/porch_lights");
        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals(WinkActivity.class.getName(), next.getComponent().getClassName());
        // The exact link travels with the intent as EXTRA_PENDING_URI.
        assertEquals(Uri.parse("http://www.app.example/premium_services/porch_lights"),
                next.getParcelableExtra(DeepLinkRoutingActivity.EXTRA_PENDING_URI));

        AppTest.signInAndLoad(AppTest.newUser());
        // lookout matches no feature on the server, so the router must already be finishing when
        // open returns.
        assertTrue(open("http://www.app.example/premium-services/lookout").isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_deep_link), ShadowToast.getTextOfLatestToast());
    }

    /** Whether the flow of the premium service is among the screens started since the last look. */
    static boolean nextIsFlow(DeepLinkRoutingActivity router) {
        // Robolectric's getNextStartedActivity removes each intent it returns, so repeated calls
        // during the wait each see only newer intents. The loop ends on null.
        for (Intent i; (i = shadowOf(router).getNextStartedActivity()) != null; ) {
            if (PremiumServiceFlowFragment.class.equals(i.getSerializableExtra("fragment"))) return true;
        }
        return false;
    }

    /** Opens the link as Android does: the manifest's filter picks the activity. */
    static DeepLinkRoutingActivity open(String uri) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        // Fails if the manifest's intent filters send the link to any other activity.
        assertEquals(DeepLinkRoutingActivity.class.getName(), info.activityInfo.name);
        DeepLinkRoutingActivity router = Robolectric.buildActivity(DeepLinkRoutingActivity.class,
                link.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().get();
        AppTest.settle(300);
        return router;
    }
}
