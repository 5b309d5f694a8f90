/*
 * Inflates the payment settings layout and adds no behavior of its own; onCreate and onViewCreated
 * only call through to BaseFragment, so the screen's content comes from the layout and the base
 * class.
 */
package com.ralrevik.android.wink.core.premium_services.wink_plus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.R;

/**
 *  WinkPlus payment settings.
 */
public class PaymentSettingsFragment extends BaseFragment {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.payment_settings, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
