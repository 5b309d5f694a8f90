/*
 * Shows a referral screen where the user types an email address and sends it. The refer button is
 * enabled only while the text matches the platform email pattern. Tapping it submits the address
 * through User.saveEmail with a "referral" tag and the signed-in user's id. On success the hosting
 * activity finishes. The action bar's cancel callback also finishes the activity, while its done
 * and edit callbacks do nothing. The callbacks that touch the activity check isPresent first.
 */
package com.ralrevik.android.wink.core;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;

import cz.msebera.android.httpclient.Header;

public class ReferralFragment extends BaseFragment{

    public EditText mReferralEmail;
    public Button mReferButton;
    public ConfigurableActionBar mActionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.referral, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are looked up here rather than in onCreateView because they only exist once the
        // referral layout has been inflated.
        mActionBar = (ConfigurableActionBar) view.findViewById(R.id.custom_action_bar);
        mActionBar.setVisibility(View.VISIBLE);
        mActionBar.setTitle(getString(R.string.refer_wink));
        mActionBar.setRightVisible(false);
        mActionBar.setLeftText(R.string.done);
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onCancel() {
                if(isPresent()) {
                    getActivity().finish();
                }
            }

            @Override
            public void onDone() {
            }

            @Override
            public void onEdit() {
            }
        });

        mReferButton = (Button) view.findViewById(R.id.bttn_refer);
        // The button starts disabled because an empty field cannot match an email address.
        mReferButton.setEnabled(false);
        mReferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });

        mReferralEmail = (EditText) view.findViewById(R.id.edit_name);
        mReferralEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mReferButton.setEnabled(Patterns.EMAIL_ADDRESS.matcher(s).matches());
            }
        });
    }

    public final void sendEmail() {
        if(isPresent()) {
            // The user id comes from the signed-in user, and the request runs with the hosting
            // activity as its context.
            User.saveEmail(mReferralEmail.getText().toString(),
                    "referral",
                    User.retrieveAuthUser().getUserId(),
                    getActivity(),
                    new BaseResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            if(isPresent()) {
                                getActivity().finish();
                            }
                        }
                    });
        }
    }
}
