/*
 * Drives the "take action" part of the Lookout alert screen and records what the user did during
 * one alert as a per-user shared-preferences string set under "take_action_session_events". Static
 * helpers open, add to, read and clear that set; opening seeds it with "open_session", so any
 * second distinct event counts as an action. setupView binds the view fields and click handlers
 * and must run before refreshUI, which writes to those fields. refreshUI reads the siren members
 * of the fragment's automation service to set siren visibility, button text, tint and icon, and
 * reads the session set to choose between the cancel and dismiss controls. Button handlers switch
 * sirens, open contacts or the dialer, add events, and call back into the fragment.
 */
package com.ralrevik.android.wink.core.premium_services.lookout;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.MLData;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.events.RequestListUpdateEvent;
import com.ralrevik.android.wink.api.siren.Siren;
import com.ralrevik.android.wink.core.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encapsulates all of the logic of the bottom "take action" section of lookout
 */
public class LookoutActionView {
    public static final Logger log = LoggerFactory.getLogger(LookoutActionView.class);

    public final Context mContext;
    /**
     * Supplies the automation service, isPresent, refreshUI, dismissNotifications and is called
     * back by the cancel and dismiss buttons.
     */
    public final LookoutFragment mLookoutFragment;

    public View mBackground;

    public ViewGroup mDeviceActionsContainer;

    public ViewGroup mLightsContainer;

    public ViewGroup mSirenContainer;
    public ViewGroup mSirenButtonContainer;
    public ViewGroup mSirenOfflineContainer;
    public ImageView mSirenIcon;
    public Button mSirenButton;
    public TextView mSirenSubtitle;

    public ViewGroup mCancelButton;
    public Button mDismissButton;
    public TextView mDismissSubtitle;

    /**
     * True when any siren reported "powered" at the last refreshUI; the siren button uses it to
     * pick the direction of the toggle.
     */
    public boolean mSirensOn;

    public LookoutActionView(Context context, LookoutFragment lookoutFragment) {
        mContext = context;
        mLookoutFragment = lookoutFragment;
    }

    /**
     * Adding the event creates the set when the prefs hold none, so hasOpenActionSession becomes
     * true afterwards.
     */
    public static void openTakeActionSession(Context context) {
        final SharedPreferences userSpecificPrefs = CacheableApiElement.getUserSpecificPrefs(context);
        // explicitly note the start of this session, since the prefs may be completely empty if the user opens the
        // tool home alerts on a clean app state
        addTakeActionEvent(context, "open_session");
    }

    public static void closeTakeActionSession(Context context) {
        final SharedPreferences userSpecificPrefs = CacheableApiElement.getUserSpecificPrefs(context);
        // Removing the key ends the session: the getters then return the empty default set and
        // hasTakenAction is false.
        userSpecificPrefs.edit().remove("take_action_session_events").apply();
    }

    public static void addTakeActionEvent(Context context, String event) {
        final SharedPreferences userSpecificPrefs = CacheableApiElement.getUserSpecificPrefs(context);
        // copy, since the set returned by the prefs must not be modified
        final Set<String> stateSet = new HashSet<>(getTakeActionSessionState(context));
        // Being a set, repeated events do not grow it; tapping contacts twice still stores
        // "action_taken" only once.
        stateSet.add(event);

        userSpecificPrefs.edit().putStringSet("take_action_session_events", stateSet).apply();
    }

    public static Set<String> getTakeActionSessionState(Context context) {
        final SharedPreferences userSpecificPrefs = CacheableApiElement.getUserSpecificPrefs(context);
        // An absent key yields an empty set, meaning no session.
        return userSpecificPrefs.getStringSet("take_action_session_events", new HashSet<>());
    }

    public static boolean takeActionSessionHasEvent(Context context, String event) {
        final Set<String> events = CacheableApiElement.getUserSpecificPrefs(context).getStringSet("take_action_session_events", new HashSet<>());
        return events.contains(event);
    }

    public static boolean hasOpenActionSession(Context context) {
        return takeActionSessionHasEvent(context, "open_session");
    }

    /**
     * We only care to check whether the user has taken action (siren, police, contacts) on this particular alert,
     * so we only count events >= 2, since 1 is open_session
     */
    public static boolean hasTakenAction(Context context) {
        // Example: {open_session, action_taken} has size 2, so true; {open_session} gives false; a
        // lone {siren_activated} without open_session also gives false.
        return getTakeActionSessionState(context).size() > 1;
    }

    public void refreshUI() {
        // Without a service none of the views are updated.
        if(mLookoutFragment.getAutomationService() == null) {
            log.warn("refreshUI: no automation service!");
            return;
        }

        final List<Siren> allMembers = mLookoutFragment.getAutomationService().getMemberObjectsOfType(Siren.class, "siren");

        // The loop stops at the first powered siren, so only sirens up to and including that one
        // are checked for a connection.
        if(allMembers.size() > 0) {
            mSirensOn = false;
            boolean somethingOnline = false;
            for(Siren siren : allMembers) {
                somethingOnline = somethingOnline || siren.hasConnection(mContext);
                if(siren.getDisplayBooleanValue("powered")) {
                    mSirensOn = true;
                    break;
                }
            }

            // The button and the offline notice are mutually exclusive: the button shows if at
            // least one checked siren is connected.
            mSirenButtonContainer.setVisibility(somethingOnline ? View.VISIBLE : View.GONE);
            mSirenOfflineContainer.setVisibility(somethingOnline ? View.GONE : View.VISIBLE);
            // The subtitle shows only when some siren is online and none is on.
            mSirenSubtitle.setVisibility(!somethingOnline || allMembers.size() <= 0 || mSirensOn ? View.GONE : View.VISIBLE);

            // The button offers the opposite of the current state: "off" while mSirensOn is true,
            // "on" otherwise.
            final String buttonText = mContext.getString(R.string.turn_siren_x, mContext.getString(mSirensOn ? R.string.off : R.string.on));
            mSirenButton.setText(buttonText);
            DrawableCompat.setTint(mSirenButton.getBackground(), mContext.getResources().getColor(mSirensOn ? R.color.wink_red : R.color.wink_blue));
            mSirenIcon.setImageResource(mSirensOn ? R.drawable.lookout_siren_on : R.drawable.lookout_siren_off);

        } else {
            // siren not in this model, hide this container entirely
            mDeviceActionsContainer.setVisibility(View.GONE);
        }

        final boolean hasTakenAction = hasTakenAction(mContext);
        if (hasTakenAction) {
            // After any action the background is dimmed and the cancel control is swapped for the
            // dismiss button.
            mBackground.setAlpha(0.7f);
            mCancelButton.setVisibility(View.GONE);
            mDismissButton.setVisibility(View.VISIBLE);
            // The dismiss explanation text appears only while a siren is on, because dismissing
            // also turns sirens off.
            if (mSirensOn) {
                mDismissSubtitle.setText(R.string.dismiss_alerts_siren_explanation);
            } else {
                mDismissSubtitle.setText("");
            }
            mDismissSubtitle.setVisibility(View.VISIBLE);

        } else {
            mBackground.setAlpha(1f);
            mCancelButton.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the space these views take in the layout.
            mDismissButton.setVisibility(View.INVISIBLE);
            mDismissSubtitle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets "powered" on every siren member locally, marks it user-changed, persists it and then
     * sends it, so the UI can reflect the new state before the server answers.
     */
    public final void setSirensOn(boolean b) {
        if(mLookoutFragment.getAutomationService() == null) {
            log.warn("setSirensOn: no automation service!");
            return;
        }

        final List<Siren> allMembers = mLookoutFragment.getAutomationService().getMemberObjectsOfType(Siren.class, "siren");
        for(final Siren siren: allMembers) {
            siren.setState("powered", b);
            siren.setUserChangedState(true);
            siren.persist(mContext);

            siren.updateState(mContext, new WinkDevice.ResponseHandler() {
                @Override
                public void onFailure(Throwable error, String message) {
                    if (mLookoutFragment.isPresent()) {
                        Toast.makeText(mContext, R.string.error_communicating_with_siren, Toast.LENGTH_LONG).show();
                        // Reverts by inverting the siren's current value rather than using b, then
                        // redraws; the toast and revert only run while the fragment is present.
                        siren.setState("powered", !siren.getDisplayBooleanValue("powered"));
                        refreshUI();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }

    }

    public void setupView(View v) {
        mBackground = v.findViewById(R.id.background);
        // Two-colour vertical gradient from lookout_red at the top to lookout_red_orange at the
        // bottom.
        GradientDrawable bgGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {
                        mContext.getResources().getColor(R.color.lookout_red),
                        mContext.getResources().getColor(R.color.lookout_red_orange) });
        mBackground.setBackgroundDrawable(bgGradient);

        mDeviceActionsContainer = (ViewGroup) v.findViewById(R.id.device_actions_container);
        mLightsContainer = (ViewGroup) v.findViewById(R.id.lights_container);

        final ImageView lightsIcon = (ImageView) v.findViewById(R.id.lights_icon);
        final Button lightsButton = (Button) v.findViewById(R.id.lights_button);
        final TextView lightsSubtitle = (TextView) v.findViewById(R.id.lights_subtitle);

        mSirenContainer = (ViewGroup) v.findViewById(R.id.siren_container);
        mSirenButtonContainer = (ViewGroup) v.findViewById(R.id.siren_button_container);
        mSirenOfflineContainer = (ViewGroup) v.findViewById(R.id.siren_offline_container);
        mSirenIcon = (ImageView) v.findViewById(R.id.siren_icon);

        mSirenButton = (Button) v.findViewById(R.id.siren_button);
        mSirenSubtitle = (TextView) v.findViewById(R.id.siren_subtitle);
        final ViewGroup contactsContainer = (ViewGroup) v.findViewById(R.id.contacts_container);
        final ViewGroup call911Container = (ViewGroup) v.findViewById(R.id.call_911_container);

        mCancelButton = (ViewGroup) v.findViewById(R.id.cancel_button);

        mDismissButton = (Button) v.findViewById(R.id.dismiss_button);
        mDismissSubtitle = (TextView) v.findViewById(R.id.dismiss_subtitle);

        lightsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        mSirenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setSirensOn does not change mSirensOn, so on the next line it still holds the
                // old state; old false means sirens are being turned on, which records
                // "siren_activated". refreshUI then recomputes mSirensOn from the sirens' new
                // local state.
                setSirensOn(!mSirensOn);
                if(!mSirensOn) {
                    addTakeActionEvent(mContext, "siren_activated");
                    MLData.logServiceAction(mContext, "home_alerts", "siren", null);
                }
                refreshUI();
            }
        });

        contactsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recording the event makes hasTakenAction true, so the next refreshUI shows the
                // dismiss button.
                addTakeActionEvent(mContext, "action_taken");
                // open contacts
                MLData.logServiceAction(mContext, "home_alerts", "contacts", null);

                // Opens the system contacts list for the user to pick someone to call.
                Intent intent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
                mContext.startActivity(intent);
            }
        });

        call911Container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                PackageManager pm = mContext.getPackageManager();
                addTakeActionEvent(mContext, "action_taken");
                // open call screen
                MLData.logServiceAction(mContext, "home_alerts", "police", null);

                // ACTION_DIAL only fills in the number and leaves the call to the user; the
                // resolveActivity check skips starting it when no app can handle the intent.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:911"));
                if (callIntent.resolveActivity(pm) != null) {
                    mContext.startActivity(callIntent);
                }
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel clears the whole session, then the fragment redraws its own state.
                closeTakeActionSession(mContext);
                mLookoutFragment.refreshUI();
            }
        });

        mDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // get out of take action
                closeTakeActionSession(mContext);
                // Dismiss ends the session, turns every siren off and clears the alert
                // notifications through the fragment.
                setSirensOn(false);
                mLookoutFragment.dismissNotifications();
            }
        });

        // Posts an event asking subscribers to reload the lists for every type in DEVICE_TYPES.
        EventBus.getDefault().post(new RequestListUpdateEvent(WinkDevice.DEVICE_TYPES));
        
    }
}
