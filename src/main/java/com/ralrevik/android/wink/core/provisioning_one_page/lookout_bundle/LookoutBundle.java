package com.ralrevik.android.wink.core.provisioning_one_page.lookout_bundle;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.siren.Siren;
import com.ralrevik.android.wink.api.spotter.SensorPod;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.model.Product;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Class to keep track of the steps a user did, or hasn't done, in order to set up their Lookout Bundle.
 * The stages are tracked in a preferences file, "lookout_setup_state", that maps
 * the hub's relative name to what stage of the setup it was in the last time they ran it.
 * Utility functions return a list of devices that have pending actions if the user rejoined the
 * setup flow in the middle of it.
 */
public class LookoutBundle {

    /**
     * Declaration order sets the order of the lists returned by getLookoutItemsForPendingDevices.
     */
    public enum LookoutItem {
        DOOR_WINDOW_SENSOR_1,
        DOOR_WINDOW_SENSOR_2,
        MOTION_SENSOR,
        SIREN,
        NOTIFICATIONS
    }

    /**
     * @return the id of the first hub, if any, for which this user is in the midst of setting up a Lookout.
     */
    public static String getHubIdForIncompleteLookoutBundle(final Context context) {
        // Returns the first hub, in retrieveDevices order, whose stored stage is anything other
        // than 5 or that has a device still pending. Returns null when no hub matches.
        final SharedPreferences lookoutPrefs = context.getSharedPreferences("lookout_setup_state", Context.MODE_PRIVATE);
        for (final Hub hub : Hub.retrieveDevices()) {
            // A hub with no recorded state counts as finished (state 5)
            if (lookoutPrefs.getInt(hub.getId(), 5) != 5 ||
                    getPendingActionDevices(hub.getId()).size() > 0){
                return hub.getId();
            }
        }
        return null;
    }
    /**
     * @param hubId relative name of hub
     * @return the rows from the checklist whose devices are pending actions
     */
    public static List<LookoutItem> getLookoutItemsForPendingDevices(final String hubId) {
        // The checks are independent, so one device can match more than one item. An item is also
        // added once per matching device, so the list can hold duplicates. NOTIFICATIONS never
        // matches any device.
        final List<LookoutItem> items = new ArrayList<>();
        final LookoutItem[] checklistItems= LookoutItem.values();
        for (int i = 0; i < checklistItems.length; i++) {
            final LookoutItem checklistItem = checklistItems[i];
            for (final WinkDevice device : getPendingActionDevices(hubId)) {
                if (("1".equals(device.getLocalId()) && checklistItem == LookoutItem.DOOR_WINDOW_SENSOR_1) ||
                        ("2".equals(device.getLocalId())  && checklistItem == LookoutItem.DOOR_WINDOW_SENSOR_2)||
                        (Product.WINK_MOTION_SENSOR[0].equals(device.upc_code) && checklistItem == LookoutItem.MOTION_SENSOR) ||
                        ("siren".equals(device.getType())  && checklistItem == LookoutItem.SIREN)){
                    items.add(checklistItem);
                }
            }
        }
        return items;
    }

    /**
     * Only sensor pods and sirens on this hub whose last reading has pending_action
     * "lookout_bundle_setup" count. Any other value drops the device.
     */
    public static List<WinkDevice> getPendingActionDevices(final String hubId) {
        final List<WinkDevice> allDevices = new ArrayList<>();
        allDevices.addAll(SensorPod.retrieveList());
        allDevices.addAll(Siren.retrieveList());

        final List<WinkDevice> pendingDevices = new ArrayList<>();
        for (final WinkDevice device : allDevices) {
            if ("lookout_bundle_setup".equals(device.getLastReading().getStringValue("pending_action")) && device.getHubId().equals(hubId)) {
                pendingDevices.add(device);
            }
        }
        return pendingDevices;
    }
    /**
     * @param hubId the relative name of the hub in question
     * @return list of rows in the checklist that contain SensorPods that are pending actions
     */
    public static List<LookoutItem> getPendingSensorLookoutItems(final String hubId) {
        final List<LookoutItem> sensors = new ArrayList<>();
        final List<LookoutItem> pendingItems = getLookoutItemsForPendingDevices(hubId);
        for (LookoutItem pendingItem : pendingItems){
            // Since NOTIFICATIONS never appears in the pending list, only the three sensor items
            // remain after SIREN is skipped.
            if (pendingItem != LookoutItem.SIREN) sensors.add(pendingItem);
        }
        return sensors;
    }

    /**
     * Remove a "pending_action" state from a Lookout item.
     */
    public static void removePendingAction(final Context context, final WinkDevice device) {
        // Any value other than "lookout_bundle_setup" takes the device off the pending list.
        device.setState("pending_action", context.getString(R.string.none).toLowerCase());
        device.setUserChangedState(true);
        device.updateState(context, new WinkDevice.ResponseHandler() {
            @Override
            public void onSuccess(WinkDevice winkDevice) {
            }

            @Override
            public void onFailure(Throwable error, String response) {
                // Just keep trying until it succeeds.
                removePendingAction(context, device);
            }
        });
    }


    /**
     * Get the last step that the user did the last time they were provisioning a Lookout Bundle.
     * @param relativeName relative name of the hub
     * @return the desired state if found, else -1
     */
    public static int retrieveLookoutState(final Context context, final String relativeName) {
        // Missing entries default to -1 here, but getHubIdForIncompleteLookoutBundle reads them as
        // 5.
        return relativeName == null ? -1 : context.getSharedPreferences("lookout_setup_state", Context.MODE_PRIVATE).getInt(relativeName, -1);
    }


    /**
     * Set the new state as the last step to be completed, but only apply if it's after the
     * current state.
     * @param relativeName relative name of the hub
     * @param newState the desired state
     */
    public static void updateLookoutState(final Context context, final String relativeName, final int newState) {
        // Stages only move forward. Example: with 3 stored, a call with 2 changes nothing. The
        // only way back is removing the entry, as clearLookoutStateForHubs does. commit() writes
        // synchronously, so a read right after sees the new stage.
        if (retrieveLookoutState(context, relativeName) < newState) {
            context.getSharedPreferences("lookout_setup_state", Context.MODE_PRIVATE).edit().putInt(relativeName, newState).commit();
        }
    }

    /**
     * Given a hub, wipe out all provisioning documentation for it in Prefs.
     * @param hubIds relative names of hubs to be wiped
     */
    public static void clearLookoutStateForHubs(final Context context, Set<String> hubIds) {
        // Ids with no entry are ignored. apply() writes in the background.
        final SharedPreferences.Editor lookoutPrefs = context.getSharedPreferences("lookout_setup_state", Context.MODE_PRIVATE).edit();
        for (final String relativeName : hubIds) {
            lookoutPrefs.remove(relativeName);
        }
        lookoutPrefs.apply();
    }

    public static void showInstallationTips(final Context context, final WinkDevice device) {
        final Dialog dialog = new Dialog(context, R.style.DialogTheme_Wide);
        dialog.setContentView(R.layout.lookout_installation_layout);
        TextView firstSection = (TextView) dialog.findViewById(R.id.firstSection);
        ImageView installationImage = (ImageView) dialog.findViewById(R.id.installationImg);
        TextView secondSection = (TextView) dialog.findViewById(R.id.secondSection);
        ScrollView scrollLayout = (ScrollView) dialog.findViewById(R.id.scroll_layout);
        ImageButton closeButton = (ImageButton) dialog.findViewById(R.id.close_bundle_btn);

        // The motion UPC is checked before the generic sensor_pod type, so a device that matches
        // both gets the motion tips.
        if ("siren".equals(device.getType())) {
            firstSection.setVisibility(View.GONE);
            installationImage.setVisibility(View.GONE);
            secondSection.setText(R.string.siren_installation_tips);
        } else if (Product.WINK_MOTION_SENSOR[0].equals(device.upc_code)) {
            firstSection.setText(R.string.motion_detector_installation_tips_first_section);
            secondSection.setText(R.string.motion_detector_installation_tips_second_section);
            installationImage.setImageResource(R.drawable.motion_installation);
        } else if ("sensor_pod".equals(device.getType())) {
            firstSection.setText(R.string.sensor_installation_tips_first_section);
            secondSection.setText(R.string.sensor_installation_tips_second_section);
            installationImage.setImageResource(R.drawable.door_window_test);
        } else {
            return; // If it's not of the above, it's not part of this flow.
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        // Tapping outside closes the tips just as the close button does.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
