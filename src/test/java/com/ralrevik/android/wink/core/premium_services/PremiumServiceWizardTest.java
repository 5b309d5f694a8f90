/*
 * Runs premium-service screens end to end against the API server from AppTest.server(), then
 * checks what that server stored. Each test seeds a user through user(), which empties the
 * subscription, purchase and automation caches before signing in. Screens open through a deep link
 * or a GenericFragmentWrapperActivity intent. From there, started waits for a matching started
 * intent, follow builds the wrapper activity holding a given fragment class, and fragment pulls
 * that fragment out. find, click and pick walk and tap views, settling the main looper after each
 * tap. The static seen list holds started intents that no call has claimed yet, across calls and
 * tests.
 */
package com.ralrevik.android.wink.core.premium_services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Cashier;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Feature;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.Geppetto;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.model.AutomationService;
import com.ralrevik.android.wink.core.DeepLinkRoutingActivity;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.ControlScreenActivity;
import com.ralrevik.android.wink.core.devices.DeviceScreens;
import com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProductTest;
import com.ralrevik.android.wink.core.model.PremiumService;
import com.ralrevik.android.wink.core.paywall.PaywallLoggedInActivity;
import com.ralrevik.android.wink.core.premium_services.doorman.DoormanSettingsFragment;
import com.ralrevik.android.wink.core.premium_services.lookout.LookoutFragment;
import com.ralrevik.android.wink.core.premium_services.multiuser.AddPersonaFragment;
import com.ralrevik.android.wink.core.premium_services.multiuser.MultiUserManagementFragment;
import com.ralrevik.android.wink.core.premium_services.setup_flow.SetupFlowFragment;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class PremiumServiceWizardTest {
    @Test
    public void aSubscriberSetsUpHomeSitterThroughItsSlides() {
        // Subscribed, with no service bought, so the intro slides and the full setup run.
        String uid = user(true);
        Activity flow = follow(open("http://www.app.example/premium_services/vacation_lights"), PremiumServiceFlowFragment.class);
        PremiumServiceFlowFragment pager = (PremiumServiceFlowFragment) fragment(flow);
        // the intro slides: their last one starts the setup
        SplashScreenIntroSlidesFragment intro = (SplashScreenIntroSlidesFragment) pager.mFragments.get(0);
        // Jumps straight to the fourth intro slide; the settle lets it lay out, and isShown below
        // skips primary buttons on slides that are not visible.
        intro.getSparklePagerLayout().getViewPager().setCurrentItem(3);
        AppTest.settle(200);
        click(find(intro.getView(), v -> v.getId() == R.id.primary_button && v.isShown()));
        SetupFlowFragment setup = (SetupFlowFragment) pager.mFragments.get(1);
        // The intro's last button must move the outer pager from the intro (page 0) to the setup
        // fragment (page 1).
        assertEquals(1, pager.mViewPager.getCurrentItem());
        click(find(setup.mSlides.get(0), v -> v.getId() == R.id.button));          // location education
        // Home is the geofence that user() saves, so this row exists for every user it makes.
        pick(setup.mSlides.get(1).getListView(), "Home");                           // home location
        click(setup.mSubmitButton);
        // Submitting the location is a server round trip, so the test waits up to ten seconds for
        // slide 2 instead of checking at once.
        assertTrue(AppTest.waitFor(() -> setup.mViewPager.getCurrentItem() == 2, 10000));
        // reduce((a, b) -> b) keeps the last light bulb the server lists; its id is expected among
        // the service's members below.
        String light = AppTest.server().objects("light_bulbs").stream().reduce((a, b) -> b).get().get("object_id").getAsString();
        pick(setup.mSlides.get(2).getListView(), "Kitchen light");                  // lights
        click(setup.mSubmitButton);
        assertTrue(AppTest.waitFor(() -> setup.mViewPager.getCurrentItem() == 3, 10000));
        click(find(setup.mSlides.get(3), v -> v.getId() == R.id.button));           // turn it on
        // Turning the service on must open the wrapper holding PremiumServiceHomeFragment; follow
        // fails the test if it does not start.
        Activity settings = follow(flow, PremiumServiceHomeFragment.class);

        // The service id is the user id, a dash and the feature id: user u7 gives
        // "u7-vacation_lights".
        JsonObject service = AppTest.server().object("automation_services", uid + "-vacation_lights");
        assertTrue(service.get("enabled").getAsBoolean());
        // The quotes around the id keep a longer id that merely contains it from matching.
        assertTrue(service.get("members").toString().contains("\"" + light + "\""));
        // The flow must also have recorded a purchase tying this user to the feature.
        assertTrue(AppTest.server().objects("purchases").stream().anyMatch(p -> p.toString().contains("\"user_id\":\"" + uid + "\"")
                && p.toString().contains("vacation_lights")));
    }

    @Test
    public void withoutWinkPlusThePaywallShowsAndTheSlidesSetUpNothing() {
        // No wink_plus purchase, so the user is not a subscriber.
        String uid = user(false);
        DeepLinkRoutingActivity router = open("http://www.app.example/premium_services/vacation_lights");
        // The router starts both the control screen and the flow wrapper. started takes the
        // ControlScreenActivity intent and leaves the other in seen for follow below.
        Activity home = Robolectric.buildActivity(ControlScreenActivity.class,
                started(router, i -> i.getComponent().getClassName().equals(ControlScreenActivity.class.getName()))).setup().get();
        // The control screen must in turn start the logged-in paywall.
        started(home, i -> i.getComponent().getClassName().equals(PaywallLoggedInActivity.class.getName()));
        PremiumServiceFlowFragment pager = (PremiumServiceFlowFragment) fragment(follow(router, PremiumServiceFlowFragment.class));
        // next() moves the outer pager past the intro without tapping through its slides.
        pager.next();
        SetupFlowFragment setup = (SetupFlowFragment) pager.mFragments.get(1);
        click(find(setup.mSlides.get(0), v -> v.getId() == R.id.button));
        pick(setup.mSlides.get(1).getListView(), "Home");
        click(setup.mSubmitButton);
        // Nothing can be polled for a change that must not happen, so the test settles two seconds
        // and then checks that no step took effect.
        AppTest.settle(2000);
        // The pager stayed on the location slide, and neither the service nor the user's
        // home_geofence_id was written.
        assertEquals(1, setup.mViewPager.getCurrentItem());
        assertNull(AppTest.server().object("automation_services", uid + "-vacation_lights"));
        assertFalse(AppTest.server().object("users", uid).toString().contains("home_geofence_id"));
    }

    @Test
    public void doormanOpensForItsOwnerFromTheLockScreenAndIsSwitchedOn() {
        // The owner has bought doorman, so openWizardOrSettings is expected to go to its settings
        // screen.
        String uid = user(true, "doorman");
        // The flag is added after sign-in; the wait below polls until the loaded user reports it.
        AppTest.server().add("feature_flags", json("{'object_id':'doorman'}"), uid);
        ControlScreenActivity locks = DeviceScreens.open("lock"); // its side menu lists Doorman once the flags are in
        assertTrue(AppTest.waitFor(() -> User.retrieveAuthUser().hasFeatureFlag("doorman"), 10000));
        PremiumServiceWizard.openWizardOrSettings(locks, PremiumService.getPremiumServiceById(locks, "doorman"));
        Activity settings = follow(locks, DoormanSettingsFragment.class);
        ListView list = ((DoormanSettingsFragment) fragment(settings)).getListView();
        CompoundButton enable = null;
        // Builds rows position by position until one holds a CompoundButton; the loop ends only at
        // the first row with a switch.
        for (int p = 0; enable == null; p++) enable = (CompoundButton) find(list.getAdapter().getView(p, null, list), v -> v instanceof CompoundButton);
        // Flipping whatever state the switch shows, then comparing the server's enabled with the
        // new state, makes the test hold whether the service started on or off.
        enable.setChecked(!enable.isChecked());
        boolean on = enable.isChecked();
        assertTrue(AppTest.waitFor(() -> AppTest.server().object("automation_services", uid + "-doorman")
                .get("enabled").getAsBoolean() == on, 10000));
    }

    @Test
    public void lookoutOpensForItsOwnerFromTheLockScreenAndIsSwitchedOn() {
        String uid = user(true, "home_alerts");
        AppTest.server().add("feature_flags", json("{'object_id':'home_alerts'}"), uid);
        ControlScreenActivity locks = DeviceScreens.open("lock"); // as the lock screen's Lookout banner does
        assertTrue(AppTest.waitFor(() -> User.retrieveAuthUser().hasLookout(), 10000));
        PremiumServiceWizard.openWizardOrSettings(locks, PremiumService.getPremiumServiceById(locks, "home_alerts"));
        // Opening Lookout starts a control screen whose intent has object_type premium_service;
        // that intent builds the dashboard.
        ControlScreenActivity dashboard = Robolectric.buildActivity(ControlScreenActivity.class,
                started(locks, i -> "premium_service".equals(i.getStringExtra("object_type")))).setup().get();
        // A one-element array lets the lambda store the fragment it finds, since a lambda can
        // capture only effectively final locals.
        LookoutFragment[] lookout = {null};
        // Waits both for the fragment and for its automation service to load, so the tap below
        // acts on a loaded service.
        assertTrue(AppTest.waitFor(() -> (lookout[0] = (LookoutFragment) dashboard.getSupportFragmentManager().getFragments().stream()
                .filter(LookoutFragment.class::isInstance).findFirst().orElse(null)) != null && lookout[0].getAutomationService() != null, 15000));
        click(lookout[0].mOnContainer);
        assertTrue(AppTest.waitFor(() -> AppTest.server().object("automation_services", uid + "-home_alerts").get("enabled").getAsBoolean(), 10000));
        // Once the server has the service enabled, the status title must read lookout_on.
        assertEquals(dashboard.getString(R.string.lookout_on), lookout[0].mStatusTitle.getText().toString());
    }

    @Test
    public void aPersonaIsAddedFromLookoutsMultiUserScreen() {
        String uid = user(true, "home_alerts");
        // Empty arguments, as when the screen opens with nothing passed.
        Bundle args = new Bundle(); // as LookoutFragment.onMultiUserSelected opens it
        Activity people = Robolectric.buildActivity(GenericFragmentWrapperActivity.class, GenericFragmentWrapperActivity.getStartIntent(
                RuntimeEnvironment.getApplication(), MultiUserManagementFragment.class, args, null, false)).setup().get();
        AppTest.settle(1000);
        String addNew = people.getString(R.string.add_new);
        // Finds the TextView showing add_new and clicks its parent view, the tile in the grid,
        // since the click in click() is asserted to be handled.
        click((View) find(people.getWindow().getDecorView(), v -> v instanceof TextView
                && addNew.equals(((TextView) v).getText().toString())).getParent()); // the grid's add tile
        Activity add = follow(people, AddPersonaFragment.class);
        ((EditText) add.findViewById(R.id.name_edit_text)).setText("Robin");
        click(add.findViewById(R.id.add_button));
        // The add screen finishing signals that the save returned.
        assertTrue(AppTest.waitFor(add::isFinishing, 10000));
        // The new persona must carry both the typed name and this user's id.
        assertTrue(AppTest.server().objects("personas").stream().anyMatch(p -> "Robin".equals(p.get("name").getAsString())
                && uid.equals(p.get("user_id").getAsString())));
    }

    @Test
    public void backClosesAFlowThatHasNoPages() {
        user(true);
        Bundle args = new Bundle(); // as launchServiceFlow opens Doorman (no intro slides) without setup
        args.putSerializable("extra_feature", new Feature("doorman"));
        // Doorman has no intro slides, and with setup not needed the flow has no pages at all.
        args.putBoolean(PremiumServiceFlowFragment.EXTRA_NEEDS_SETUP, false);
        Activity flow = Robolectric.buildActivity(GenericFragmentWrapperActivity.class, GenericFragmentWrapperActivity.getStartIntent(
                RuntimeEnvironment.getApplication(), PremiumServiceFlowFragment.class, args, null, false)).setup().get();
        // handleBackPress must report the press as handled and finish the activity rather than
        // leave an empty pager.
        assertTrue(((PremiumServiceFlowFragment) fragment(flow)).handleBackPress());
        assertTrue(flow.isFinishing());
    }

    @Test
    public void aServiceIsOwnedOnlyThroughTheNewestUnexpiredPurchaseOfItsOwnFeature() {
        String uid = user(true); // Wink+ alone unlocks no service
        // Each string closes the feature object itself: the first becomes
        // {"feature":{"supported_feature":"vacation_lights"},"status":"expired","purchased_at":5}.
        for (String p : new String[]{"vacation_lights'},'status':'expired','purchased_at':5", "porch_lights'},'status':'valid','purchased_at':1",
                "porch_lights'},'status':'expired','purchased_at':2", "home_alerts'},'status':'cancelled','purchased_at':3"}) {
            AppTest.server().add("purchases", json("{'feature':{'supported_feature':'" + p + "}"), uid);
        }
        // Clears the cached purchase list, so hasPurchase fetches the purchases just added.
        Cashier.getInstance().resetCache(); // the purchases listed at sign-in are older
        Map<String, Boolean> owned = new HashMap<>();
        for (String f : new String[]{"wink_plus", "vacation_lights", "porch_lights", "home_alerts", "doorman"}) {
            // The failure callback does nothing, so a failed lookup leaves its key out and the
            // size wait below times out.
            ServicePurchase.hasPurchase(RuntimeEnvironment.getApplication(), f, b -> owned.put(f, b), (r, t) -> { });
        }
        // Each lookup answers asynchronously; all five must have answered before the map is
        // compared.
        assertTrue(AppTest.waitFor(() -> owned.size() == 5, 10000));
        // wink_plus has its valid purchase from user(). porch_lights' newest purchase (at 2) is
        // expired, which outweighs the valid one at 1. home_alerts' cancelled purchase still
        // counts, vacation_lights' only purchase is expired, and doorman has none.
        assertEquals(Map.of("wink_plus", true, "vacation_lights", false, "porch_lights", false, "home_alerts", true, "doorman", false), owned);
    }

    @Test
    public void aTimingThatFailsToSaveCanBeSentAgain() {
        user(true, "porch_lights");
        AutomationService[] service = {null};
        // The service is fetched asynchronously; the array holds the result for the wait below.
        Geppetto.getInstance().getAutomationService("porch_lights", s -> service[0] = s);
        assertTrue(AppTest.waitFor(() -> service[0] != null, 10000));
        Bundle args = new Bundle(); // as Moonlight's settings open
        args.putSerializable("automationService", service[0]);
        Activity settings = Robolectric.buildActivity(GenericFragmentWrapperActivity.class, GenericFragmentWrapperActivity.getStartIntent(
                RuntimeEnvironment.getApplication(), PremiumServiceHomeFragment.class, args, null, true)).setup().get();
        RecyclerView rows = ((PremiumServiceHomeFragment) fragment(settings)).mControlsRecycler;
        // The last row of the recycler is the location row.
        AddALorvonixProductTest.click(rows, rows.getAdapter().getItemCount() - 1); // location
        SetupSlideContainerFragment location = (SetupSlideContainerFragment) fragment(follow(settings, SetupSlideContainerFragment.class));
        pick(location.mInnerSlide.getListView(), "Home");
        click(location.mSubmitButton);
        // The location screen finishing shows that the location saved.
        assertTrue(AppTest.waitFor(() -> location.getActivity().isFinishing(), 10000));
        // Opens the timing slide directly, with the service fetched above.
        SetupSlideContainerFragment.startWithTimingSlide(settings, service[0]); // as the timing row does
        SetupSlideContainerFragment timing = (SetupSlideContainerFragment) fragment(follow(settings, SetupSlideContainerFragment.class));
        String port = System.getProperty("https.proxyPort");
        // No server answers on port 1, so the submit below fails.
        System.setProperty("https.proxyPort", "1"); // the network drops: nothing answers there
        // The service object is cleared here and again in finally, so a service object made under
        // one proxy setting is not used under the other.
        Geppetto.getInstance().mGeppettoService = null;
        try {
            click(timing.mSubmitButton);
            // A re-enabled submit button signals that the failed request came back.
            assertTrue(AppTest.waitFor(() -> timing.mSubmitButton.isEnabled(), 10000));
            assertEquals(settings.getString(R.string.unexpected_error), ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("https.proxyPort", port);
            Geppetto.getInstance().mGeppettoService = null;
        }
        // The timing screen stays open after the failure, so the user can submit again.
        assertFalse(timing.getActivity().isFinishing());
    }

    /** A new user, with a free Home sitter feature on sale, a saved location, Wink+ or not and these services bought; signed in. */
    static String user(boolean subscribed, String... bought) {
        // The free feature is added on every call, so each test that calls user() has it on sale.
        AppTest.server().add("features", json("{'supported_feature':'vacation_lights','name':'home_sitter_free','price':0.0}"), null);
        String email = AppTest.newUser();
        // Finds the new user's id by matching the email that newUser returned.
        String uid = AppTest.server().objects("users").stream().filter(u -> email.equals(u.get("email").getAsString()))
                .findFirst().get().get("object_id").getAsString();
        // This geofence is named Home, the row that the location slides pick.
        AppTest.server().add("geofences", json("{'name':'Home','location':'1 Main St','lat_lng':[40.7,-74.0],'radius':250.0}"), uid);
        if (subscribed) AppTest.server().add("purchases", json("{'status':'valid','purchased_at':1,'feature':{'supported_feature':'wink_plus'}}"), uid);
        for (String service : bought) {
            AppTest.server().add("purchases", json("{'status':'valid','purchased_at':1,'feature':{'supported_feature':'" + service + "'}}"), uid);
        }
        // as after a sign-out and the sign-in screen: no answers of an earlier user are kept
        Utils.resetSubscriptionStatus();
        Cashier.getInstance().resetCache();
        Geppetto.getInstance().resetCache();
        AppTest.signInAndLoad(email);
        return uid;
    }

    static JsonObject json(String s) {
        // Single quotes become double quotes, so a value in these templates cannot contain an
        // apostrophe.
        return JsonParser.parseString(s.replace('\'', '"')).getAsJsonObject();
    }

    static DeepLinkRoutingActivity open(String uri) {
        // setClass makes the view intent explicit, so Robolectric builds the router with the link
        // as its data.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(RuntimeEnvironment.getApplication(), DeepLinkRoutingActivity.class);
        return Robolectric.buildActivity(DeepLinkRoutingActivity.class, link).setup().get();
    }

    /**
     * Started intents that no started call has claimed, kept between calls and tests.
     */
    static final List<Intent> seen = new ArrayList<>();

    /** Waits until the activity has started a screen that passes the test (kept apart from the others it starts). */
    static Intent started(Activity from, Predicate<Intent> test) {
        Intent[] next = {null};
        assertTrue(AppTest.waitFor(() -> {
            // Moves every newly started intent into seen on each poll; the shadow's queue would
            // otherwise lose the ones that don't match.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) seen.add(i);
            next[0] = seen.stream().filter(test).findFirst().orElse(null);
            return next[0] != null;
        }, 15000));
        // Claiming the match removes it, so a later call waiting for the same screen needs a new
        // start.
        seen.remove(next[0]);
        return next[0];
    }

    /** Opens the screen holding this fragment that the activity starts. */
    static Activity follow(Activity from, Class<?> fragment) {
        Activity a = Robolectric.buildActivity(GenericFragmentWrapperActivity.class,
                started(from, i -> fragment.equals(i.getSerializableExtra("fragment")))).setup().get();
        AppTest.settle(300);
        return a;
    }

    static androidx.fragment.app.Fragment fragment(Activity a) {
        // The wrapper's first fragment is the one it was started with.
        return ((GenericFragmentWrapperActivity) a).getSupportFragmentManager().getFragments().get(0);
    }

    static View find(View root, Predicate<View> test) {
        // Depth-first, root before children; returns the first match or null when none is found.
        if (test.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), test);
                if (v != null) return v;
            }
        }
        return null;
    }

    static void click(View v) {
        // performClick returns false when no listener handled the click, which fails the test.
        assertTrue(v.performClick());
        AppTest.settle(300);
    }

    /** Taps the list's row that shows this text. */
    static void pick(ListView list, String text) {
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            // Rows are built fresh from the adapter, since the list is not laid out in the test.
            View row = list.getAdapter().getView(p, null, list);
            if (find(row, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())) != null) {
                // Uses the position as both the position and the row id.
                list.performItemClick(row, p, p);
                AppTest.settle(200);
                return;
            }
        }
        // Reached only when no row shows the text.
        throw new AssertionError("no row " + text);
    }
}
