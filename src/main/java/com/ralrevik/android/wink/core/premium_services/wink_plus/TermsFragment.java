/*
 * Shows the Wink+ terms and conditions in a scrolling text view that has its own action bar.
 * onViewCreated shows that bar with the terms title and only its left control, and its cancel
 * callback hides the fragment. It then requests the "wink_plus" terms from User and puts either
 * the returned text or an error string into the view.
 */
package com.ralrevik.android.wink.core.premium_services.wink_plus;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrevik.android.wink.api.JsonResponseHandler;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;

/**
 * Displays the Wink+ Terms & Conditions.
 */
public class TermsFragment extends BaseFragment {

    public TermsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wink_plus_terms_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The action bar lives inside this fragment's own layout, so it is found and configured
        // here after inflation.
        final ConfigurableActionBar actionbar = ((ConfigurableActionBar) view.findViewById(R.id.custom_action_bar));
        actionbar.setVisibility(View.VISIBLE);
        actionbar.setTitle(getString(R.string.wink_plus_terms_title));
        actionbar.setRightVisible(false);
        actionbar.setLeftVisible(true);
        // Only onCancel does anything, and it hides this fragment.
        actionbar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onDone() {
                // Do nothing.
            }

            @Override
            public void onCancel() {
                hideFragment();
            }

            @Override
            public void onEdit() {
                // Do nothing.
            }
        });

        final TextView termsContent = (TextView) view.findViewById(R.id.wink_plus_terms_copy);

        User.fetchTermsOfService(getContext(), "wink_plus", new JsonResponseHandler() {
            @Override
            public void onSuccess(JsonObject json) {
                // The terms arrive as a JSON object whose "text" field holds the full copy.
                String termsText = json.get("text").getAsString();
                termsContent.setText(termsText);
                // Scrolling is enabled only after the terms text is set, so the error message
                // below stays static.
                termsContent.setMovementMethod(new ScrollingMovementMethod());
            }

            @Override
            public void onFailure(Throwable e, String responseString) {
                // On failure the view shows a fixed error string instead of the terms.
                termsContent.setText(getResources().getString(R.string.wink_core_terms_and_conditions_retrieve_error));
            }
        });
    }
}
