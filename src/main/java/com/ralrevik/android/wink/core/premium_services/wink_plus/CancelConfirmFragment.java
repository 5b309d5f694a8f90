/*
 * Confirmation screen that cancels the membership purchase whose ID arrives in the
 * "purchase_id_arg" argument. Tapping the cancel button disables it and changes its label while
 * Cashier.cancelPurchase runs. Success logs the action and closes the screen, and failure restores
 * the button and shows a network error toast. The action bar offers only a back control that
 * closes the fragment.
 */
package com.ralrevik.android.wink.core.premium_services.wink_plus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralrevik.android.wink.api.MLData;
import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Cashier;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.util.Utils;

import retrofit2.Response;

public class CancelConfirmFragment extends BaseFragment {

    /**
     * Android recreates fragments through a public no-argument constructor, so the purchase ID is
     * passed in the arguments bundle instead.
     */
    public CancelConfirmFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wink_plus_cancel_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Button cancelButton =  (Button)view.findViewById(R.id.wink_plus_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling first keeps a second cancel request from being sent while one is in
                // flight.
                cancelButton.setEnabled(false);
                cancelButton.setText(R.string.cancelling_membership);
                Cashier.getInstance().cancelPurchase(getArguments().getString("purchase_id_arg"), new Callback<Void>() {
                    @Override
                    public void update(Void data) {
                        MLData.logServiceAction(getContext(), "wink_plus", "cancel", null, null);
                        hideFragment();
                    }
                }, new ErrorCallback() {
                    @Override
                    public void error(Response response, Throwable error) {
                        // Restores the original label and enables the button so the user can try
                        // again.
                        cancelButton.setEnabled(true);
                        cancelButton.setText(R.string.cancel_membership);
                        showError();
                    }
                });
            }
        });


        ConfigurableActionBar actionBar = (ConfigurableActionBar) view.findViewById(R.id.custom_action_bar);
        actionBar.setVisibility(View.VISIBLE);
        actionBar.setTitle(getString(R.string.wink_plus_membership));
        actionBar.setRightVisible(false);
        actionBar.setLeftVisible(true);
        actionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onCancel() {
                hideFragment();
            }

            @Override
            public void onEdit() { }

            @Override
            public void onDone() { }
        });
    }

    /**
     * Shows the generic network or server error toast used by the failure callback.
     */
    public final void showError() {
        Utils.showToast(getContext(), R.string.wink_core_network_server_error_text);
    }


}
