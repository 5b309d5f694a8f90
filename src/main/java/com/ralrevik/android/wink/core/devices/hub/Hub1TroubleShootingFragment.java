/*
 * Builds a hub troubleshooting screen with a back-only action bar and three buttons. Each button
 * starts a different activity from the host activity: hub provisioning, Wi-Fi settings, or an
 * in-app web page with help content. All wiring happens in onCreateView, and the fragment keeps no
 * state of its own.
 */
package com.ralrevik.android.wink.core.devices.hub;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WebviewActivity;
import com.ralrevik.android.wink.core.model.Product;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.help.WifiSettingsFragment;

public class Hub1TroubleShootingFragment extends BaseFragment {

    /**
     * Empty public no-argument constructor, which Android needs in order to re-create the
     * fragment.
     */
    public Hub1TroubleShootingFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_hub_trouble_shooting, container, false);
        ConfigurableActionBar actionBar = v.findViewById(R.id.custom_action_bar);
        // Only the left button is shown, labelled back, and its cancel callback dismisses the
        // fragment.
        actionBar.setRightVisible(false);
        actionBar.setLeftText(R.string.back);
        actionBar.setTitle(getString(R.string.hub_troubleshooting));

        actionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onCancel() {
                dismiss();
            }

            @Override
            public void onEdit() {
                // No-Op
            }

            @Override
            public void onDone() {
                // No-Op
            }
        });

        Button reconnectHubButton = v.findViewById(R.id.reconnect_hub);
        reconnectHubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The provisioning activity class is chosen from the current authenticated user
                // and the hub UPC, and the same UPC string is also passed as the "upc" extra.
                Intent intent = new Intent(getActivity(), Product.getProvisioningActivityClass(User.retrieveAuthUser(), "wink_hub"));
                intent.putExtra("upc", "wink_hub");
                getActivity().startActivity(intent);
            }
        });

        Button updateWifiButton = v.findViewById(R.id.update_wifi_button);
        updateWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes WifiSettingsFragment's class and this fragment's own arguments to the
                // wrapper intent builder, so the caller's arguments are handed on to that screen.
                Intent intent = GenericFragmentWrapperActivity.getStartIntent(getActivity(), WifiSettingsFragment.class, getArguments());
                getActivity().startActivity(intent);
            }
        });

        Button faqButton = v.findViewById(R.id.wink_support_button);
        faqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // WebviewActivity gets the page address under "url" and a localized screen title
                // under "title".
                Intent intent = new Intent(getActivity(), WebviewActivity.class);
                intent.putExtra("url", "http://www.smarthome-vendor.example/help/faq");
                intent.putExtra("title", getString(R.string.wink_faq));
                getActivity().startActivity(intent);
            }
        });

        return v;
    }

}
