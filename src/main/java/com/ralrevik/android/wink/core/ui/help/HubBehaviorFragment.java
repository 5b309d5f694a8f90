/*
 * Shows a choice of hub light behaviours and opens the matching help screen through
 * GenericFragmentWrapperActivity. It extends HubOfflineFragment to reuse the inherited mDeviceId
 * and mDeviceKey, but turns its configure step into a no-op and inflates its own symptom layout.
 * The yellow and violet buttons open HubOfflineFragment with the matching
 * OfflineHelpConfiguration, and the third button opens ContactUsFragment instead.
 */
package com.ralrevik.android.wink.core.ui.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;

/**
 * Lets the user pick how the hub's light behaves and opens the matching help.
 */
public class HubBehaviorFragment extends HubOfflineFragment {

    @Override
    public void configure() {
        // Skips the parent's configuration
        return;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout inflated here must contain the yellow, violet and none button ids that
        // onViewCreated looks up.
        return inflater.inflate(R.layout.hub_offline_symptiom, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button yellowButton = (Button) view.findViewById(R.id.yellow_button);
        yellowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bundle carries "show_back", the device id and key, and FLASHING_YELLOW under
                // "configuration"; the violet button builds the same bundle with FLASHING_VIOLET.
                Bundle args = new Bundle();
                args.putBoolean("show_back", true);
                args.putString("object_id", mDeviceId);
                args.putString("object_key", mDeviceKey);
                args.putSerializable("configuration", OfflineHelpConfiguration.FLASHING_YELLOW);
                GenericFragmentWrapperActivity.startWithFragment(getActivity(),
                        HubOfflineFragment.class, args);
            }
        });

        Button violetButton = (Button) view.findViewById(R.id.violet_button);
        violetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                args.putBoolean("show_back", true);
                args.putString("object_id", mDeviceId);
                args.putString("object_key", mDeviceKey);
                args.putSerializable("configuration", OfflineHelpConfiguration.FLASHING_VIOLET);
                GenericFragmentWrapperActivity.startWithFragment(getActivity(),
                        HubOfflineFragment.class, args);
            }
        });

        Button noneButton = (Button) view.findViewById(R.id.none_button);
        noneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other two buttons, this bundle holds only "show_back" and the device
                // key, with no device id or configuration.
                Bundle args = new Bundle();
                args.putBoolean("show_back", true);
                args.putString("object_key", mDeviceKey);
                GenericFragmentWrapperActivity.startWithFragment(getActivity(),
                        ContactUsFragment.class, args);
            }
        });
    }
}
