/*
 * Builds the first page of the signed-out paywall. It attaches help, sign-in, subscribe and
 * learn-more listeners that receive this fragment, and underlines the learn-more text. Once the
 * view exists, it shows a location notice dialog until that dialog has been shown once, tracked by
 * a flag in the default shared preferences. Two background tasks fetch Lorvonix documents. One
 * opens the wink_sub document's URL in a web view from an inline callback. The other passes
 * wink_sub2 to PaywallSlideHelpCallback.
 */
package com.ralrevik.android.wink.core.paywall;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.paywall.listeners.PaywallDismissButtonCallback;
import app.paywall.listeners.PaywallSlideHelpCallback;
import app.paywall.listeners.PaywallSlideHelpClickListener;
import app.paywall.listeners.PaywallSlideLearnMoreClickListener;
import app.paywall.listeners.PaywallSlideLoginClickListener;
import app.paywall.listeners.PaywallSlideSubscribeClickListener;

import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.lorvonix.Document;
import com.ralrevik.android.wink.api.winkmicroapi.lorvonix.Lorvonix;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WebviewActivity;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment for first screen of the Paywall.
 */
public class PaywallSlideOnePageFragment extends Fragment {
    public static final Logger log = LoggerFactory.getLogger(PaywallSlideOnePageFragment.class);

    public TextView paywallHelp;
    public Button signIn;
    public Button subscribeButton;
    public TextView learnMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_paywall_screen_slide_one, container, false);

        paywallHelp = (TextView) rootView.findViewById(R.id.paywall_help);
        paywallHelp.setOnClickListener(new PaywallSlideHelpClickListener(this));

        signIn = (Button) rootView.findViewById(R.id.sign_in_button);
        signIn.setOnClickListener(new PaywallSlideLoginClickListener(this));

        subscribeButton = (Button) rootView.findViewById(R.id.subscribe_button);
        subscribeButton.setOnClickListener(new PaywallSlideSubscribeClickListener(this));

        learnMore = (TextView) rootView.findViewById(R.id.paywallSlideNote3);
        learnMore.setOnClickListener(new PaywallSlideLearnMoreClickListener(this));

        // Wraps the current label text so that a single UnderlineSpan covers all of it. For a
        // 10-character label, the span runs from 0 to 10.
        SpannableString content = new SpannableString(learnMore.getText().toString());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        learnMore.setText(content);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both labels are enabled on every resume, so they are clickable again whatever state they
        // were left in while the fragment was away.
        learnMore.setEnabled(true);
        paywallHelp.setEnabled(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the view has been created, so the dialog is built with the fragment's context.
        displayLocationPermissionDialog();
    }

    /**
     * Fetches the wink_sub document off the main thread and opens its URL in a web view titled
     * with the help string. A null document or null URL opens nothing, and an IOException is only
     * logged.
     */
    public class AsyncCaller extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... args) {
            Lorvonix localSource = Lorvonix.getInstance();
            Callback<Document> helpExtensionCallback = new Callback<Document>() {
                @Override
                public void update(Document doc) {
                    if (doc != null && doc.getUrl() != null) {
                        // Open the help document
                        WebviewActivity.open(getActivity(), doc.getUrl(), getString(R.string.help), false);
                    }
                }
            };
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
     * Works like AsyncCaller but fetches the wink_sub2 document and hands the result to
     * PaywallSlideHelpCallback, which is given this task.
     */
    public class AsyncCallerHelp extends AsyncTask<Void, Void, Void> {
        /**
         * Keeps the enclosing fragment reachable for callbacks that are given this task.
         */
        public final PaywallSlideOnePageFragment this$0 = PaywallSlideOnePageFragment.this;
        @Override
        public void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... args) {
            Lorvonix localSource = Lorvonix.getInstance();
            PaywallSlideHelpCallback helpExtensionCallback = new PaywallSlideHelpCallback(this);
            try {
                localSource.getDocument("wink_sub2", helpExtensionCallback);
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
     * The flag defaults to true, so the dialog appears the first time. The flag is cleared right
     * after show, so it counts as shown whether or not the user closes it.
     */
    public final void displayLocationPermissionDialog() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        boolean locationDialogBox = prefs.getBoolean("LOCATION_DIALOG_DISPLAY", true);
        if (locationDialogBox) {
            WinkDialogBuilder builder = new WinkDialogBuilder(getContext());
            builder.setMessage(R.string.allow_background_location);
            builder.setTitle(R.string.location);
            // Close uses one shared callback instance to dismiss the dialog.
            builder.setPositiveButton(R.string.close, PaywallDismissButtonCallback.instance);
            builder.show();

            // apply updates the in-memory preferences at once and writes to disk later, so a quick
            // return to this screen already reads false.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("LOCATION_DIALOG_DISPLAY", false); //Turn off Location Dialog on subsequent navigation back to this screen
            editor.apply();
        }
    }
}
