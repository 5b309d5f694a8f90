/*
 * Pages through cloud clock devices, building one NimbusView per element and giving each the
 * linked services, piggy banks, egg trays and the dial last chosen for that clock. On resume it
 * refreshes those lists. Linked services arrive asynchronously from the authenticated user, while
 * piggy banks and egg trays are read at once. Views report dial and service changes through
 * mNimbusViewListener, which keeps the chosen dial per clock id so configureView can restore it
 * when a page is rebuilt. Server failures are parsed for a dial index and a linked service id. A
 * dialog names the service when one matches; otherwise a generic toast is shown.
 */
package com.ralrevik.android.wink.core.devices.nimbus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.eggminder.Eggtray;
import com.ralrevik.android.wink.api.linkedservice.LinkedService;
import com.ralrevik.android.wink.api.nimbus.CloudClock;
import com.ralrevik.android.wink.api.nimbus.Dial;
import com.ralrevik.android.wink.api.porkfolio.PiggyBank;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.nimbus.ui.NimbusView;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class NimbusDevicePagerFragment extends BaseDevicePagerFragment {

    /**
     * Stays null until the user's linked-services request succeeds or a view reports a change, and
     * is passed to the views as it is.
     */
    public  List<LinkedService> mServices = null;
    public List<PiggyBank> mPiggyBanks = new ArrayList<>();
    public List<Eggtray> mEggMinders = new ArrayList<>();
    /**
     * Maps a cloud clock id to the dial last selected on its view, and is read back in
     * configureView.
     */
    public HashMap<String, Dial> mCurrentDialHash = new HashMap<>();

    @Override
    public String getObjectType() {
        return "cloud_clock";
    }

    public NimbusView.NimbusViewListener mNimbusViewListener = new NimbusView.NimbusViewListener() {

        @Override
        public void onDialChanged(CloudClock cloudClock, Dial dial) {
            mCurrentDialHash.put(cloudClock.getId(), dial);
        }

        @Override
        public void onServicesChanged(List<LinkedService> services) {
            mServices = services;
            // Rebuilds the pages so each view is configured again with the new service list.
            mPagerAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        User user = User.retrieveAuthUser();
        if (user != null) {
            user.listLinkedServices(getActivity(), new LinkedService.ListResponseHandler() {
                @Override
                public void onSuccess(LinkedService[] services) {
                    // Copies the array into a mutable list.
                    mServices = new ArrayList<>(Arrays.asList(services));
                    onNotifyDataSetChanged();
                    super.onSuccess(services);
                }
            });
        }

        // These lists replace the ones assigned at construction, and only views configured after
        // this point receive them.
        mPiggyBanks = PiggyBank.retrieveDevices();
        mEggMinders = Eggtray.retrieveDevices();
    }

    /**
     * Example: for "Dials[2] linked_service_id 42 failed", "Dials" sits at index 0 and fails the
     * "> 0" test, so the result is null. With text before it, such as "x Dials[2]
     * linked_service_id 42 failed", the digit 2 is read, the remainder is " 42 failed", and
     * splitting gives ["", "42", "failed"], so id "42" is looked up and its service name is
     * returned.
     */
    public final String parseCloudClockError (String failure) {

        if (failure != null) {
            int dialsIndex = failure.indexOf("Dials");
            int serviceIdIndex = failure.indexOf("linked_service_id");
            if (dialsIndex > 0) {
                // skip "Dials" and the opening bracket to read the dial digit
                dialsIndex += 5;
                // At least two characters must follow "Dials", and the second must be a digit;
                // only that single digit is parsed.
                if (failure.length() < dialsIndex + 2 || !Character.isDigit(failure.charAt(dialsIndex + 1))) {
                    return null;
                }
                int index = Integer.parseInt(failure.substring(dialsIndex + 1, dialsIndex + 2));
                // The dial index must be 0 to 3, and the failure text must also contain
                // "linked_service_id".
                if (index >= 0 && index < 4 && serviceIdIndex >= 0) {
                    // 17 is the length of "linked_service_id"
                    String errorMessage = failure.substring(17 + serviceIdIndex);
                    String[] tokens = errorMessage.split(" ");
                    if (tokens.length > 1) {
                        // A space directly after the key leaves an empty first token, so the
                        // second token is taken as the id instead.
                        String serviceId = tokens[0].length() > 0 ? tokens[0] : tokens[1];
                        if (LinkedService.getService(mServices, serviceId) != null) {
                            return LinkedService.getService(mServices, serviceId).service;
                        }
                    }
                }
            }
        }

        return null;
    }

    @Override
    public void processFailure(Throwable error, String failure) {
        // The dialog or toast is shown only when isPresent() is true.
        if (isPresent()) {
            String service = parseCloudClockError(failure);
            String title = getResources().getString(R.string.failure_settings);
            if (service != null) {
                // The message is the settings-failure text followed by the third-party failure
                // text, formatted with the service name.
                String message = new StringBuilder(title)
                        .append(String.format(getResources().getString(R.string.failure_third_party), service))
                        .toString();
                WinkDialogBuilder builder = new WinkDialogBuilder(getActivity());
                builder.setTitle(R.string.failure_server);
                builder.setMessage(message);
                builder.setNegativeButton(R.string.ok, null);
                builder.create().show();
            } else {
                Utils.showToast(getContext(), title);
            }
        }
    }

    @Override
    public int getLayoutRes() { return R.layout.nimbus_pager_layout; }

    @Override
    public ViewGroup createDeviceView(CacheableApiElement cacheableApiElement) {
        return new NimbusView(getActivity());
    }

    @Override
    public void configureView(ViewGroup view, CacheableApiElement element) {
        super.configureView(view, element);
        NimbusView nimbusView = (NimbusView)view;
        CloudClock cloudClock = (CloudClock)element;
        nimbusView.setUpdateStateListener(this);
        nimbusView.setNimbusViewListener(mNimbusViewListener);
        nimbusView.setPiggyBanks(mPiggyBanks);
        nimbusView.setEggMinders(mEggMinders);
        nimbusView.setLinkedServices(mServices);
        // HashMap.get returns null when no dial has been chosen for this clock yet, and that null
        // is passed to the view.
        nimbusView.setCloudClock(cloudClock, mCurrentDialHash.get(cloudClock.getId()), isKioskMode());
        nimbusView.setParentFragment(this);
    }
}
