/*
 * Opens several small activities with the extras they read and checks that each stays open. It
 * then checks two behaviours: RearrangeActivity following a stored local order, and
 * PropaneTareChangeActivity saving a tare under a German locale. Fixture records are added to the
 * test server for the new user before sign-in, so they load with the account. intent builds an
 * explicit intent on the application context, and classOf recovers the activity class from that
 * intent's component so the loop can build each activity.
 */
package com.ralrevik.android.wink.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.core.devices.ac.activity.AcLearnMoreActivity;
import com.ralrevik.android.wink.core.devices.budget.SmartBudgetActivity;
import com.ralrevik.android.wink.core.devices.nimbus.activity.NimbusTimezoneActivity;
import com.ralrevik.android.wink.core.devices.nimbus.activity.NimbusTrafficActivity;
import com.ralrevik.android.wink.core.devices.propane.activity.PropaneTareChangeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class SmallActivitiesTest {
    @Test
    public void theSmallerActivitiesOpen() {
        String email = AppTest.newUser();
        // Looks up the new user's object_id by email, since add takes it as the owner of each
        // record.
        String uid = AppTest.server().objects("users").stream().filter(u -> email.equals(u.get("email").getAsString()))
                .findFirst().get().get("object_id").getAsString();
        // A cloud clock with one dial. The two clock activities below find it through an
        // object_key of the form type/id.
        String clock = AppTest.server().add("cloud_clocks", JsonParser.parseString("{\"name\":\"Nimbus\","
                + "\"dials\":[{\"name\":\"Time\",\"dial_index\":0}],\"last_reading\":{\"connection\":true}}")
                .getAsJsonObject(), uid).get("object_id").getAsString();
        String tank = AppTest.server().add("propane_tanks", JsonParser.parseString("{\"name\":\"Grill\",\"tare\":5.0,"
                + "\"last_reading\":{\"connection\":true,\"remaining\":0.5}}").getAsJsonObject(), uid)
                .get("object_id").getAsString();
        String ac = AppTest.server().add("air_conditioners", JsonParser.parseString("{\"name\":\"Bedroom AC\","
                + "\"last_reading\":{\"connection\":true}}").getAsJsonObject(), uid).get("object_id").getAsString();
        AppTest.signInAndLoad(email);
        // reduce((a, b) -> b) keeps the last element of the stream; get throws if there are no
        // bulbs.
        JsonObject bulb = AppTest.server().objects("light_bulbs").stream().reduce((a, b) -> b).get();
        // Each intent carries the extras its activity reads. RearrangeActivity gets the bulb as a
        // one-element JSON array.
        for (Intent intent : List.of(
                intent(RearrangeActivity.class).putExtra("object_type", "light_bulb")
                        .putExtra("device_list_json", "[" + bulb + "]"),
                intent(SmartBudgetActivity.class).putExtra("object_type", "air_conditioner").putExtra("object_id", ac),
                intent(AcLearnMoreActivity.class),
                intent(NimbusTimezoneActivity.class).putExtra("object_key", "cloud_clock/" + clock),
                intent(NimbusTrafficActivity.class).putExtra("object_key", "cloud_clock/" + clock),
                intent(PropaneTareChangeActivity.class).putExtra("object_id", tank))) {
            Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
            AppTest.settle(300);
            // If an activity finished during startup, its short class name is the failure message.
            assertFalse(intent.getComponent().getShortClassName(), activity.isFinishing());
        }
    }

    /** Navigation tiles shown in the stored order each keep their own type. */
    @Test
    public void rearrangedTilesInTheStoredOrderKeepTheirTypes() {
        AppTest.signInAndLoad(AppTest.newUser());
        JsonObject bulb = AppTest.server().objects("light_bulbs").stream().reduce((a, b) -> b).get();
        JsonObject hub = AppTest.server().objects("hubs").stream().reduce((a, b) -> b).get();
        Context app = RuntimeEnvironment.getApplication();
        // Stores the order hub then light_bulb under the key product_v1.1. The wait below lets the
        // stored list reach its two entries before the activity reads it.
        CacheableApiElement.persistLocalOrder(app, "product_v1.1", List.of("hub", "light_bulb"), null);
        assertTrue(AppTest.waitFor(() -> CacheableApiElement.retrieveLocalOrder(app, "product_v1.1").size() == 2, 10000));
        // The JSON list gives the bulb before the hub, and navigation_types gives light_bulb then
        // hub. The stored order puts the hub first, so item 0's element and its own type must both
        // be hub, showing that each type moves with its element.
        RearrangeActivity rearrange = Robolectric.buildActivity(RearrangeActivity.class, intent(RearrangeActivity.class)
                .putExtra("object_type", "product_v1.1").putExtra("device_list_json", "[" + bulb + "," + hub + "]")
                .putStringArrayListExtra("navigation_types", new ArrayList<>(List.of("light_bulb", "hub")))).setup().get();
        assertEquals("hub", rearrange.mRearrangeItems.get(0).element.getType());
        assertEquals("hub", rearrange.mRearrangeItems.get(0).type);
    }

    /** Done on the prefilled tare saves it where the locale writes a decimal comma. */
    @Test
    public void theTareIsSavedInACommaLocale() {
        String email = AppTest.newUser();
        String uid = AppTest.server().objects("users").stream().filter(u -> email.equals(u.get("email").getAsString()))
                .findFirst().get().get("object_id").getAsString();
        String tank = AppTest.server().add("propane_tanks", JsonParser.parseString("{\"name\":\"Grill\",\"tare\":5.0}")
                .getAsJsonObject(), uid).get("object_id").getAsString();
        AppTest.signInAndLoad(email);
        Locale locale = Locale.getDefault();
        // Under this locale 5.0 is written as 5,0, so Done has to accept the comma. The finally
        // block restores the previous default for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            PropaneTareChangeActivity activity = Robolectric.buildActivity(PropaneTareChangeActivity.class,
                    intent(PropaneTareChangeActivity.class).putExtra("object_id", tank)).setup().get();
            // Waits until the stored tare has filled the text field, so Done saves that value.
            assertTrue(AppTest.waitFor(() -> activity.mTareText.length() > 0, 10000));
            activity.mDoneButton.performClick();
            // The activity finishing after Done is the sign that the save went through.
            assertTrue(AppTest.waitFor(activity::isFinishing, 10000));
        } finally {
            Locale.setDefault(locale);
        }
    }

    static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    @SuppressWarnings("unchecked")
    static Class<Activity> classOf(Intent intent) {
        try {
            // The cast is unchecked. A class name that cannot be loaded becomes an
            // IllegalStateException.
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
