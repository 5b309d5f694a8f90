/*
 * Shows the paywall screen for a signed-in user and wires the help, subscribe, skip and
 * compatible-devices actions to listener objects that receive this activity. On each resume it
 * calls Utils.validatePaidCustomerNoFetchFlags with this activity as the listener. The answer
 * comes back through onValidated, which runs a PaywallSubscriptionRunnable three seconds later.
 * Two background tasks fetch Lorvonix documents, one for help and one for compatible devices, and
 * each hands its result to a callback constructed with the task.
 */
package com.ralrevik.android.wink.core.paywall;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.widget.Button;
import android.widget.TextView;

import app.paywall.listeners.PaywallCloseClickListener;
import app.paywall.listeners.PaywallCompatibleDevicesCallback;
import app.paywall.listeners.PaywallCompatibleDevicesClickListener;
import app.paywall.listeners.PaywallHelpCallback;
import app.paywall.listeners.PaywallHelpClickListener;
import app.paywall.listeners.PaywallSubscribeClickListener;
import app.paywall.listeners.PaywallSubscriptionRunnable;

import com.ralrevik.android.wink.api.winkmicroapi.lorvonix.Lorvonix;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PaywallLoggedInActivity extends BaseActivity implements Utils.PaywallValidatorListener {
    public static final Logger log = LoggerFactory.getLogger(PaywallLoggedInActivity.class);

    public Button mSubscribeButton;
    public Button mSkipButton;
    /**
     * Holds this activity. It is set in onCreate and passed to Utils as the validation listener.
     */
    public PaywallLoggedInActivity mActivity;
    public TextView mPaywallHelp;
    public TextView mCompatibleDevicesTV;

    /**
     * Back closes the paywall outright instead of using the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;

        setContentView(R.layout.activity_paywall_logged_in);
        mPaywallHelp = (TextView) findViewById(R.id.helpTv);
        mPaywallHelp.setOnClickListener(new PaywallHelpClickListener(this));

        mSubscribeButton = (Button) findViewById(R.id.subscribe_button);
        mSubscribeButton.setOnClickListener(new PaywallSubscribeClickListener(this));

        mSkipButton = (Button) findViewById(R.id.skipButton);
        mSkipButton.setOnClickListener(new PaywallCloseClickListener(this));

        mCompatibleDevicesTV = (TextView) findViewById(R.id.compatibleDevicesTV);

        // The string resource holds HTML markup, so it is converted to styled text before it is
        // displayed.
        String messageText = getContext().getResources().getString(R.string.paywall_logged_in_text_4);
        mCompatibleDevicesTV.setText(Html.fromHtml(messageText));

        mCompatibleDevicesTV.setOnClickListener(new PaywallCompatibleDevicesClickListener(this));
    }

    /**
     * Fetches the wink_sub document off the main thread and delivers it to PaywallHelpCallback,
     * which is built with this task. An IOException is only logged, so no document is delivered.
     */
    public class AsyncCallerHelp extends AsyncTask<Void, Void, Void> {
        /**
         * Keeps the enclosing activity reachable for callbacks that are given this task.
         */
        public final PaywallLoggedInActivity this$0 = PaywallLoggedInActivity.this;
        @Override
        public void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... args) {
            Lorvonix localSource = Lorvonix.getInstance();
            PaywallHelpCallback helpExtensionCallback = new PaywallHelpCallback(this);
            try {
                localSource.getDocument("wink_sub", helpExtensionCallback);
            } catch (IOException e) {
                log.error(e.getMessage());
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Follows the same flow as AsyncCallerHelp, but for the wink_local document, which
     * PaywallCompatibleDevicesCallback handles.
     */
    public class AsyncCallerCompatibleDevices extends AsyncTask<Void, Void, Void> {
        public final PaywallLoggedInActivity this$0 = PaywallLoggedInActivity.this;
        @Override
        public void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... args) {
            Lorvonix localSource = Lorvonix.getInstance();
            PaywallCompatibleDevicesCallback helpExtensionCallback = new PaywallCompatibleDevicesCallback(this);
            try {
                localSource.getDocument("wink_local", helpExtensionCallback);
            } catch (IOException e) {
                log.error(e.getMessage());
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the check repeats each time the user returns to this screen.
        Utils.validatePaidCustomerNoFetchFlags(mActivity, getContext());
    }


    @Override
    public void onValidated(Utils.SubscriptionType subscriptionType) {
        // new Handler() binds to the looper of the calling thread, so the runnable runs on that
        // thread after 3000 ms, carrying the reported subscription type.
        new Handler().postDelayed(new PaywallSubscriptionRunnable(this, subscriptionType), 3000);
    }

}
