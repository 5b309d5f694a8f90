/*
 * Checks the paywall for a signed-in, loaded user. With no purchase, home opened for a light_bulb
 * must start `PaywallLoggedInActivity`, which then stays open. With a valid wink_plus purchase
 * added on the server under the user's id, the paywall must finish. Both tests go through `open`,
 * so both wait for `Cashier`'s purchase data before judging.
 */
package com.ralrevik.android.wink.core.paywall;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonParser;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Cashier;
import com.ralrevik.android.wink.core.devices.ControlScreenActivity;
import com.ralrevik.android.wink.core.devices.DeviceScreens;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class PaywallLoggedInActivityTest {
    @Test
    public void anUnpaidUserIsStoppedByThePaywall() {
        AppTest.signInAndLoad(AppTest.newUser());
        ControlScreenActivity home = Robolectric.buildActivity(ControlScreenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ControlScreenActivity.class)
                        .putExtra("object_type", "light_bulb")).setup().get();
        Intent[] next = {null};
        // Each poll takes the next started intent into `next[0]`, removing it, so earlier
        // activities are passed over until the paywall's intent comes up.
        assertTrue(AppTest.waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(PaywallLoggedInActivity.class.getName()), 15000));
        PaywallLoggedInActivity paywall = open(next[0]);
        assertFalse(paywall.isFinishing());
    }

    @Test
    public void aPurchaseMadeForTheUserLiftsIt() {
        AppTest.signInAndLoad(AppTest.newUser());
        AppTest.server().add("purchases", JsonParser.parseString(
                "{\"feature\":{\"supported_feature\":\"wink_plus\"},\"status\":\"valid\",\"purchased_at\":1}").getAsJsonObject(), User.retrieveAuthUser().getId());
        // The `isFinishing` method reference is passed, so `shown` can check it again rather than
        // reading it only once.
        assertTrue(DeviceScreens.shown(open(new Intent(RuntimeEnvironment.getApplication(), PaywallLoggedInActivity.class))::isFinishing));
    }

    /** Opens the paywall, waits for Cashier's answer and the 3 s after which the paywall acts on it. */
    static PaywallLoggedInActivity open(Intent intent) {
        PaywallLoggedInActivity paywall = Robolectric.buildActivity(PaywallLoggedInActivity.class, intent).setup().get();
        assertTrue(AppTest.waitFor(() -> Cashier.getInstance().mPurchases.getData() != null, 10000));
        // Four seconds, one more than the paywall's delay, so its delayed step has run by the time
        // the caller checks `isFinishing`.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return paywall;
    }
}
