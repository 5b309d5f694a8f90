/*
 * Fragment showing the Home Sitter instructions, with three ways out and one link. The back press,
 * the action bar's cancel and the get-started button each start ControlScreenActivity with this
 * fragment's arguments and then finish the host activity. Get started also launches the
 * "vacation_lights" service flow between those two steps. Learn more opens the help page in a web
 * view and keeps this screen open.
 */
package com.ralrevik.android.wink.core.premium_services.setup_flow.slides;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WebviewActivity;
import com.ralrevik.android.wink.core.devices.ControlScreenActivity;
import com.ralrevik.android.wink.core.premium_services.PremiumServiceFlowFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;

public class SonosHomeSitterGetStartedFragment extends BaseFragment {

    public final String mHomesitterUrl = "https://www.homehub.example/help/products/home-sitter/";

    @Override
    public boolean handleBackPress() {
        navigateToMainSonosUi();
        getActivity().finish();
        return true;
    }

    public final void navigateToMainSonosUi() {
        Intent intent = new Intent(getActivity(), ControlScreenActivity.class);
        // CLEAR_TOP with NEW_TASK reuses an existing control screen in the task and clears the
        // activities above it, instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Forwards this fragment's arguments, so the control screen gets the same extras that
        // opened this screen.
        intent.putExtras(getArguments());
        getActivity().startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View sonosInstructionsView = inflater.inflate(R.layout.sonos_homesitter_instruction_layout, container, false);
        Button getStartedBtn = (Button)sonosInstructionsView.findViewById(R.id.getStartedBtn);
        final ConfigurableActionBar actionBar = (ConfigurableActionBar) sonosInstructionsView.findViewById(R.id.custom_action_bar);
        actionBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        actionBar.setLeftText(R.string.back);
        actionBar.setRightVisible(false);
        // Only onCancel has a body. It repeats the back-press path, and the hidden right side
        // leaves nothing else to handle.
        actionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onEdit() {
            }

            @Override
            public void onCancel() {
                navigateToMainSonosUi();
                getActivity().finish();
            }

            @Override
            public void onDone() {
            }
        });
        getStartedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToMainSonosUi();
                // The service flow is launched after the control screen starts and before this
                // activity finishes, so finish() closes only the instructions screen.
                PremiumServiceFlowFragment.launchServiceFlow(getActivity(), "vacation_lights", true);
                getActivity().finish();
            }
        });


        Button learnMoreBtn = (Button) sonosInstructionsView.findViewById(R.id.learn_more_btn);
        learnMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    WebviewActivity.open(getContext(), mHomesitterUrl, getResources().getString(R.string.home_sitter), false);

            }
        });


        return sonosInstructionsView;
    }
}
