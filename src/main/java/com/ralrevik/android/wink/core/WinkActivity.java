/*
 * Acts as the app's launch screen and routes the user on from there. On create, a logged-in user
 * triggers an internet check whose result goes to NetworkCheckFinishedHandler. A logged-out user
 * goes either straight to the email-first sign-up fragment or through a Concierge "signup" trial,
 * where TrialGroupCallback picks the onboarding flow. The sign-up fragment reports back through
 * userLoggedIn, which saves the email, persists the auth user and then opens either the pending
 * deep link or the control screen through openMainActivity. Fragments are swapped into
 * R.id.container with slide animations by showFragment.
 */
package com.ralrevik.android.wink.core;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import wink.onboarding.NetworkCheckFinishedHandler;
import wink.onboarding.TrialGroupCallback;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.MLData;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Cashier;
import com.ralrevik.android.wink.api.winkmicroapi.concierge.Concierge;
import com.ralrevik.android.wink.core.devices.ControlScreenActivity;
import com.ralrevik.android.wink.core.login.EmailFirstSignUpFragment;
import com.ralrevik.android.wink.core.paywall.PaywallSlidePagerActivity;
import com.ralrevik.android.wink.core.util.internetavailabilitychecker.CheckInternetTask;

import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

/**
 * Entry point and/or splash screen of the Wink app.
 */
public class WinkActivity extends BaseActivity implements EmailFirstSignUpFragment.LoginCallback {
    public static final Logger log = LoggerFactory.getLogger(WinkActivity.class);

    public static boolean _isConnectedToInternet = true;
    /**
     * Set only in the logged-out branch of onCreate, from the deep-link extra. When it is
     * non-null, userLoggedIn opens this URI instead of the main activity.
     */
    public Uri mPendingUri;

    @Override
    public boolean hasActionBar() {
        return false;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // With no back-stack entries the activity closes. The sign-up fragment is shown without
        // being added to the back stack, so pressing back from it finishes the activity.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            finish();
        } else {
            fragmentManager.popBackStackImmediate();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.debug("onCreate()");
        mShowTos = false;
        setContentView(R.layout.wink_core_activity_main);

        // Logged-in users skip onboarding entirely. The handler receives the result of the
        // asynchronous connectivity check.
        if (User.isLoggedIn()) {
            NetworkCheckFinishedHandler handler = new NetworkCheckFinishedHandler(this);
            new CheckInternetTask(handler).execute();
        } else {
            final Bundle extras = getIntent().getExtras();
            boolean isTransitioningToPaywall = false;
            if (extras != null) {
                if (extras.get(DeepLinkRoutingActivity.EXTRA_PENDING_URI) != null) {
                    mPendingUri = (Uri) extras.get(DeepLinkRoutingActivity.EXTRA_PENDING_URI);
                }
                // The extra is cast to boolean. Returning from the paywall slides goes straight to
                // sign-up, without asking Concierge for the trial again.
                if (extras.get("FROM_PAYWALL_SLIDES") != null) {
                    isTransitioningToPaywall = (boolean) extras.get("FROM_PAYWALL_SLIDES");
                }
            }
            if (isTransitioningToPaywall) {
                showEmailFirstLoginSignup(extras);
            } else {
                // The Cashier cache is reset before a fresh trial request. A new random tracking
                // id is generated on every launch, so repeated launches ask for the trial under
                // different ids.
                Cashier.getInstance().resetCache();
                String trackingId = UUID.randomUUID().toString();
                // Ask Concierge for the signup trial to pick the onboarding flow.
                Concierge.getInstance()
                        .getTrial("signup",
                                  trackingId,
                                  new TrialGroupCallback(this, extras),
                                  new ErrorCallback() {
                                      @Override
                                      public void error(Response response, Throwable err) {
                                          log.error(err.getMessage());

                                          // On error, show the email sign up screen anyway.
                                          showEmailFirstLoginSignup(extras);
                                      }
                                  });
            }
        }
    }

    /**
     * Opens the Main activity and finishes this activity.
     */
    public final void openMainActivity() {
        Intent i = new Intent(this, ControlScreenActivity.class);
        // If ControlScreenActivity is already in the task, the activities above it are cleared
        // rather than a second copy being stacked.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // push notification parameters
        Bundle bundle = new Bundle();
        // Push-notification keys are copied only when the launch intent carries extras. Any key
        // that is absent is stored as a null string.
        if (getIntent().getExtras() != null && getIntent().getExtras().size() > 0) {
            Bundle extras = getIntent().getExtras();
            bundle.putString("effect_id", extras.getString("effect_id"));
            bundle.putString("robot_id", extras.getString("robot_id"));
            bundle.putString("from", extras.getString("from"));
            bundle.putString("name", extras.getString("name"));
            bundle.putString("message", extras.getString("message"));
            bundle.putString("collapse_key", extras.getString("collapse_key"));
            String objectType = extras.getString("object_type");
            String automationMode = extras.getString("automation_mode");

            // Home-alert pushes log a service action and force object_type to "premium_service",
            // which getDeviceFragmentClass maps to LookoutFragment. desired_layout is passed
            // through as a Serializable.
            if ("home_alert".equals(automationMode)) {
                bundle.putSerializable("desired_layout", extras.getSerializable("desired_layout"));
                MLData.logServiceAction(this, "home_alerts", "push_notification", extras.getString("action_value"), null);
                objectType = "premium_service";
            }
            bundle.putString("object_type", objectType);
            bundle.putString("object_id", extras.getString("object_id"));
            bundle.putString("object_key", extras.getString("object_key"));
            bundle.putString("upc", extras.getString("upc"));
            bundle.putString("reference_object_type", extras.getString("reference_object_type"));
            bundle.putString("reference_object_id", extras.getString("reference_object_id"));
            bundle.putString("action", extras.getString("action"));
            bundle.putString("google.message_id", extras.getString("google.message_id"));
            bundle.putString("title", extras.getString("title"));
            bundle.putString("category", extras.getString("category"));
            bundle.putString("message", extras.getString("message"));
            bundle.putString("url", extras.getString("url"));
            bundle.putString("type", extras.getString("type"));
            bundle.putString("nav_title", extras.getString("nav_title"));
        }

        // uri intent parameters
        Uri data = getIntent().getData();
        // URIs that DeepLinkRoutingActivity treats as deep links are skipped here. For any other
        // URI, the host is the object type and the first path segment is the object id. For
        // example, host "lock" with path "/123" sets object_key to
        // CacheableApiElement.getKey("lock", "123").
        if (data != null && !DeepLinkRoutingActivity.isDeepLink(data)) {
            // Parses the URL and set the values we're interested in.
            String objectType = data.getHost();
            if (objectType != null) {
                log.debug("found an object_type " + objectType);
                List results = CacheableApiElement.retrieveList(objectType);

                // The object_type from a push is overwritten only when the cache holds at least
                // one element of the URI's type.
                if (results.size() > 0) {
                    bundle.putString("object_type", objectType);
                }
                String source = data.getQueryParameter("src");
                // The optional src query parameter is forwarded as "source".
                if (source != null) {
                    bundle.putString("source", source);
                }
            }

            List<String> pathSegments = data.getPathSegments();

            if (pathSegments.size() > 0) {
                String objectId = pathSegments.get(0);
                if (objectId != null) {
                    log.debug("found a object_id " + objectId);
                    String objectKey = CacheableApiElement.getKey(objectType, objectId);
                    bundle.putString("object_key", objectKey);
                }
            }
        }
        i.putExtras(bundle);
        startActivity(i);
        // Finishing removes this launch screen, so back from the control screen does not return to
        // it.
        finish();
    }

    public final void showEmailFirstLoginSignup(Bundle extras) {
        Fragment emailFirstSignUpFragment = new EmailFirstSignUpFragment();
        // Extras become fragment arguments only when present, so the fragment sees null arguments
        // otherwise.
        if (extras != null) emailFirstSignUpFragment.setArguments(extras);
        showFragment(emailFirstSignUpFragment, false);
    }

    public final void showFragment(Fragment fragment, boolean addToBackStack) {
        // Nothing is committed unless isPresent() is true, in which case the fragment is simply
        // not shown.
        if(isPresent()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // The four animations are enter, exit, pop-enter and pop-exit, so back navigation
            // slides in the opposite direction.
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            if (addToBackStack) fragmentTransaction.addToBackStack(null);
            fragmentTransaction.replace(R.id.container, fragment);
            // commitAllowingStateLoss lets the commit happen after the state has been saved
            // without throwing, for example from the asynchronous trial callbacks. The cost is
            // that the transaction may be lost on restore.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    public final void showPaywallSlides(Bundle extras) {
        Intent intent = new Intent(this, PaywallSlidePagerActivity.class);
        // NEW_TASK combined with CLEAR_TASK discards the current task, including this activity, so
        // the paywall becomes the root activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (extras != null) intent.putExtras(extras);
        startActivity(intent);
    }

    @Override
    public void userLoggedIn(User user, boolean newUser) {
        //Store Email:
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(WinkActivity.this).edit();
        // This is the same key that logout keeps after clearing preferences, so the email stays
        // prefilled on the sign-in screen.
        editor.putString("com.ralrevik.android.wink.core.login.pref.EMAIL", user.getEmail());
        editor.apply();

        user.persistAsAuthUser();
        // A pending deep link takes priority over the main control screen.
        if(mPendingUri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, mPendingUri);
            startActivity(intent);
            finish();
        } else {
            openMainActivity();
        }
        // Push registration runs after the user has been persisted as the auth user.
        WinkCoreApplication.enablePush(getApplicationContext());
    }
}
