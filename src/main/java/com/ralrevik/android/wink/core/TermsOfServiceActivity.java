/*
 * Shows the terms of service that must be accepted or declined, and records the user's answer with
 * the server. onCreate fills the text either from the intent's EXTRA_DATA string or by calling
 * User.fetchTermsOfService. Accept calls User.acceptTermsOfService; on success the stored auth
 * user is marked as having accepted and the activity closes. For a Canadian default locale the
 * first Accept tap swaps the text for three radio options, and Accept only submits once option 3
 * is checked. Decline logs out, and both paths clear the new-account flag.
 */
package com.ralrevik.android.wink.core;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrevik.android.wink.api.JsonResponseHandler;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.Locale;

public class TermsOfServiceActivity extends BaseActivity {

    public TextView mTosContent;
    public Button mAcceptButton;
    /**
     * Set in onCreate when the default locale equals Locale.CANADA or Locale.CANADA_FRENCH.
     */
    public Boolean mIsCanadaTOS = false;
    public ImageView mLogo;
    /**
     * The radio buttons and the flags are kept in step by index: 0, 1 and 2 map to radio_option1,
     * radio_option2 and radio_option3.
     */
    public RadioButton[] mRadioButton = new RadioButton[3];
    public boolean[] mRadioChecked = new boolean[3];
    public ScrollView mRadioContainer;
    public TextView mTitle;
    public View.OnClickListener mClickListerner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any id other than option 2 or 3 falls through to index 0.
            int index = 0;
            if (v.getId() == R.id.radio_option2) {
                index = 1;
            } else if (v.getId() == R.id.radio_option3) {
                // When options 1 and 2 are not both set, the flag is forced to true so the toggle
                // below turns it back to false, keeping option 3 unchecked; option 3 can therefore
                // only become checked after options 1 and 2.
                if (mRadioChecked[0] && mRadioChecked[1]) {
                    mAcceptButton.setEnabled(true);
                } else {
                    mRadioChecked[2] = true;
                }
                index = 2;
            }
            mRadioChecked[index] = !mRadioChecked[index];
            mRadioButton[index].setChecked(mRadioChecked[index]);
            // Accept is enabled only while all three flags are set.
            mAcceptButton.setEnabled(mRadioChecked[0] && mRadioChecked[1] && mRadioChecked[2]);
        }
    };

    public void onAcceptClicked() {
        User.acceptTermsOfService(this, new JsonResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String localizedMessage) {
                Utils.showToast(TermsOfServiceActivity.this.getContext(), R.string.wink_core_terms_and_conditions_accept_error, false);
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                // The acceptance is stored on the locally persisted auth user; if there is none,
                // the user is logged out instead of being left on this screen.
                User u = User.retrieveAuthUser();
                if (u != null) {
                    u.setTOSAccepted(true);
                    u.persistAsAuthUser();
                    finish();
                    User.setIsNewAccount(getApplicationContext(), false);
                } else {
                    WinkCoreApplication.logout(TermsOfServiceActivity.this);
                }
            }
        });
    }

    @Override
    public boolean hasActionBar() {
        return false;
    }

    /**
     * Overriding without calling super makes the back button do nothing, so the screen can only be
     * left by accepting or declining.
     */
    public void onBackPressed() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowTos = false;

        setContentViewWithToolbar(R.layout.wink_core_terms_of_service);
        Utils.setActionBarTitle(this, getString(R.string.wink_core_terms_and_conditions));

        mTosContent = (TextView) findViewById(R.id.tos_content);
        boolean isNewAccount = User.isNewAccount(this);
        mLogo = (ImageView) findViewById(R.id.wink_logo);
        mTitle = (TextView) findViewById(R.id.canada_tos_title);
        if (Locale.getDefault().equals(Locale.CANADA) || Locale.getDefault().equals(Locale.CANADA_FRENCH)) {
            mIsCanadaTOS = true;
        }
        mRadioContainer = (ScrollView) findViewById(R.id.radio_container);
        mRadioButton[0] = (RadioButton) findViewById(R.id.radio_option1);
        mRadioButton[1] = (RadioButton) findViewById(R.id.radio_option2);
        mRadioButton[2] = (RadioButton) findViewById(R.id.radio_option3);
        // Every option starts cleared and shares one listener, so Accept stays disabled on the
        // Canadian path until all three are checked.
        for (int i = 0; i < 3; i++) {
            mRadioChecked[i] = false;
            mRadioButton[i].setOnClickListener(mClickListerner);
            mRadioButton[i].setChecked(false);
        }
        Button btnDecline = (Button) findViewById(R.id.bttn_decline);
        // New accounts see a decline label and existing accounts a logout label, but both buttons
        // call onDeclineClicked, which logs out.
        btnDecline.setText(isNewAccount ? R.string.wink_core_bttn_decline : R.string.wink_core_logout_positive_action);
        btnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeclineClicked();
            }
        });
        mAcceptButton = (Button) findViewById(R.id.bttn_accept);
        mAcceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First tap for Canada shows the options via showTOSCanada; after option 3 is
                // checked, which needs options 1 and 2 as well, the same tap submits.
                if (mIsCanadaTOS && !mRadioButton[2].isChecked()) {
                    showTOSCanada();
                } else {
                    onAcceptClicked();
                }
            }
        });
        // Existing accounts reaching this screen get the disclaimer dialog on top of the terms.
        if (!isNewAccount) {
            showTOSDisclaimer();
        }

        // Text passed in the intent is shown as is and skips the network fetch.
        String data = getIntent().getStringExtra("com.ralrevik.wink.api.EXTRA_DATA");
        if (data != null) {
            mTosContent.setText(data);
            mTosContent.setMovementMethod(new ScrollingMovementMethod());

        } else {
            User.fetchTermsOfService(this, new JsonResponseHandler() {
                @Override
                public void onFailure(Throwable throwable, String localizedMessage) {
                    mTosContent.setText(getResources().getString(R.string.wink_core_terms_and_conditions_retrieve_error));
                }


                @Override
                public void onSuccess(JsonObject json) {
                    // The server reply must carry a "text" member; the movement method lets the
                    // long text scroll inside the TextView.
                    mTosContent.setText(json.get("text").getAsString());
                    mTosContent.setMovementMethod(new ScrollingMovementMethod());
                }
            });
        }
    }

    public void onDeclineClicked() {
        WinkCoreApplication.logout(this);
        User.setIsNewAccount(getApplicationContext(), false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Replaces the terms text and logo with the title and radio options, and disables Accept until
     * the click listener sees all three options checked.
     */
    public final void showTOSCanada() {
        mTitle.setVisibility(View.VISIBLE);
        mRadioContainer.setVisibility(View.VISIBLE);
        mAcceptButton.setEnabled(false);
        mTosContent.setVisibility(View.GONE);
        mLogo.setVisibility(View.GONE);
    }

    public final void showTOSDisclaimer() {
        // The dialog is only built when isPresent() returns true.
        if (isPresent()) {

            new WinkDialogBuilder(this)
                    .setTitle(getString(R.string.wink_core_terms_and_conditions))
                    .setMessage(getString(R.string.wink_core_terms_and_conditions_disclaimer))
                    .setPositiveButton(android.R.string.ok, null)
                    .create().show();

        }
    }
}
