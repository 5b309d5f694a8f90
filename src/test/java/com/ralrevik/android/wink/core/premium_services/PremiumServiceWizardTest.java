package com.ralrevik.android.wink.core.premium_services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Cashier;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.Geppetto;
import com.ralrevik.android.wink.core.DeepLinkRoutingActivity;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.premium_services.setup_flow.SetupFlowFragment;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class PremiumServiceWizardTest {
    @Test
    public void aSubscriberSetsUpHomeSitterThroughItsSlides() {
        String uid = user(true);
        Activity flow = follow(open("http://www.app.example/premium_services/vacation_lights"), PremiumServiceFlowFragment.class);
        PremiumServiceFlowFragment pager = (PremiumServiceFlowFragment) fragment(flow);
        // the intro slides: their last one starts the setup
        SplashScreenIntroSlidesFragment intro = (SplashScreenIntroSlidesFragment) pager.mFragments.get(0);
        intro.getSparklePagerLayout().getViewPager().setCurrentItem(3);
        AppTest.settle(200);
        click(find(intro.getView(), v -> v.getId() == R.id.primary_button && v.isShown()));
        SetupFlowFragment setup = (SetupFlowFragment) pager.mFragments.get(1);
        assertEquals(1, pager.mViewPager.getCurrentItem());
        click(find(setup.mSlides.get(0), v -> v.getId() == R.id.button));          // location education
        pick(setup.mSlides.get(1).getListView(), "Home");                           // home location
        click(setup.mSubmitButton);
        assertTrue(AppTest.waitFor(() -> setup.mViewPager.getCurrentItem() == 2, 10000));
        String light = AppTest.server().objects("light_bulbs").stream().reduce((a, b) -> b).get().get("object_id").getAsString();
        pick(setup.mSlides.get(2).getListView(), "Kitchen light");                  // lights
        click(setup.mSubmitButton);
        assertTrue(AppTest.waitFor(() -> setup.mViewPager.getCurrentItem() == 3, 10000));
        click(find(setup.mSlides.get(3), v -> v.getId() == R.id.button));           // turn it on
        Activity settings = follow(flow, PremiumServiceHomeFragment.class);

        JsonObject service = AppTest.server().object("automation_services", uid + "-vacation_lights");
        assertTrue(service.get("enabled").getAsBoolean());
        assertTrue(service.get("members").toString().contains("\"" + light + "\""));
        assertTrue(AppTest.server().objects("purchases").stream().anyMatch(p -> uid.equals(p.get("user_id").getAsString())
                && p.toString().contains("vacation_lights")));
    }

    /** A new user, with a free Home sitter feature on sale, a saved location, and Wink+ or not; signed in. */
    static String user(boolean subscribed) {
        AppTest.server().add("features", json("{'supported_feature':'vacation_lights','name':'home_sitter_free','price':0.0}"), null);
        String email = AppTest.newUser();
        String uid = AppTest.server().objects("users").stream().filter(u -> email.equals(u.get("email").getAsString()))
                .findFirst().get().get("object_id").getAsString();
        AppTest.server().add("geofences", json("{'name':'Home','location':'1 Main St','lat_lng':[40.7,-74.0],'radius':250.0}"), uid);
        if (subscribed) AppTest.server().add("purchases", json("{'status':'valid','purchased_at':1,'feature':{'supported_feature':'wink_plus'}}"), uid);
        // as after a sign-out and the sign-in screen: no answers of an earlier user are kept
        Utils.resetSubscriptionStatus();
        Cashier.getInstance().resetCache();
        Geppetto.getInstance().resetCache();
        AppTest.signInAndLoad(email);
        return uid;
    }

    static JsonObject json(String s) {
        return JsonParser.parseString(s.replace('\'', '"')).getAsJsonObject();
    }

    static DeepLinkRoutingActivity open(String uri) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(RuntimeEnvironment.getApplication(), DeepLinkRoutingActivity.class);
        return Robolectric.buildActivity(DeepLinkRoutingActivity.class, link).setup().get();
    }

    /** Opens the screen holding this fragment that the activity starts next. */
    static Activity follow(Activity from, Class<?> fragment) {
        Intent[] next = {null};
        assertTrue(AppTest.waitFor(() -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (fragment.equals(i.getSerializableExtra("fragment"))) next[0] = i;
            }
            return next[0] != null;
        }, 15000));
        Activity a = Robolectric.buildActivity(GenericFragmentWrapperActivity.class, next[0]).setup().get();
        AppTest.settle(300);
        return a;
    }

    static androidx.fragment.app.Fragment fragment(Activity a) {
        return ((GenericFragmentWrapperActivity) a).getSupportFragmentManager().getFragments().get(0);
    }

    static View find(View root, Predicate<View> test) {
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
        assertTrue(v.performClick());
        AppTest.settle(300);
    }

    /** Taps the list's row that shows this text. */
    static void pick(ListView list, String text) {
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            View row = list.getAdapter().getView(p, null, list);
            if (find(row, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())) != null) {
                list.performItemClick(row, p, p);
                AppTest.settle(200);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }
}
