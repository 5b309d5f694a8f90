/*
 * Shows the second paywall slide. It inflates the slide's layout and hands this fragment to the
 * listeners for the help text, sign-in and subscribe controls. It then starts a background request
 * for the "wink_sub" document, whose result goes to a price callback. The Context is kept in
 * mContext from onAttach until onDetach. The views sit in public fields so the listener and
 * callback objects can reach them. AsyncCaller makes the same request but passes a help callback
 * instead.
 */
package com.ralrevik.android.wink.core.paywall;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.paywall.listeners.PaywallHelpClickListener2;
import app.paywall.listeners.PaywallSlideTwoHelpCallback;
import app.paywall.listeners.PaywallSlideTwoLoginClickListener;
import app.paywall.listeners.PaywallSlideTwoPriceCallback;
import app.paywall.listeners.PaywallSubscribeClickListener2;

import com.ralrevik.android.wink.api.winkmicroapi.lorvonix.Lorvonix;
import com.ralrevik.android.wink.core.R;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PaywallSlideTwoPageFragment extends Fragment {

    /**
     * Assigned in onAttach and set back to null in onDetach, so any code that reads it after the
     * fragment detaches gets null.
     */
    public Context mContext;
    public static final Logger log = LoggerFactory.getLogger(PaywallSlideTwoPageFragment.class);
    public TextView paywallHelp;
    public Button subscribeButton;
    public TextView paywallSlide3Note2;
    public Button signIn;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_paywall_screen_slide_two, container, false);

        // Help Text
        paywallHelp = rootView.findViewById(R.id.paywall_help);
        // Each listener receives the fragment rather than a single view, so it can reach any of
        // the public view fields and mContext.
        paywallHelp.setOnClickListener(new PaywallHelpClickListener2(this));

        // Sign in/Login
        signIn = rootView.findViewById(R.id.sign_in_button);
        signIn.setOnClickListener(new PaywallSlideTwoLoginClickListener(this));

        // Subscribe button
        subscribeButton = rootView.findViewById(R.id.subscribe_button);
        subscribeButton.setOnClickListener(new PaywallSubscribeClickListener2(this));

        paywallSlide3Note2 = rootView.findViewById(R.id.paywallSlide3Note2);

        // Started only after every view field is assigned, so a callback that reads them through
        // the fragment finds them set. Each call of onCreateView starts a new request, for example
        // when the view is recreated.
        new AsyncCallerPrice().execute();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so help text that was disabled while the fragment was away becomes
        // clickable again when it returns.
        paywallHelp.setEnabled(true);
    }


    public class AsyncCaller extends AsyncTask<Void, Void, Void> {
        public final PaywallSlideTwoPageFragment this$0 = PaywallSlideTwoPageFragment.this;
        public AsyncCaller() {
            super();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... voids) {
            Lorvonix lorvonix = Lorvonix.getInstance();
            // The callback receives the task, not the fragment; the fragment stays reachable
            // through the task's reference to its enclosing instance.
            PaywallSlideTwoHelpCallback callback = new PaywallSlideTwoHelpCallback(this);
            try {
                // An IOException is only logged. The task then returns null as on success, and the
                // request is not retried.
                lorvonix.getDocument("wink_sub", callback);
            } catch (IOException e) {
                log.error(e.getMessage());
            }
            return null;
        }

        @Override
        public void onPostExecute(Void none) {
            super.onPostExecute(none);
        }

    }

    public class AsyncCallerPrice extends AsyncTask<Void, Void, Void> {
        public final PaywallSlideTwoPageFragment this$0 = PaywallSlideTwoPageFragment.this;

        /**
         * Private, so only the enclosing fragment can create this task.
         */
        private AsyncCallerPrice() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... voids) {
            Lorvonix lorvonix = Lorvonix.getInstance();
            // Same document request as AsyncCaller; only the callback type differs.
            PaywallSlideTwoPriceCallback callback = new PaywallSlideTwoPriceCallback(this);
            try {
                lorvonix.getDocument("wink_sub", callback);
            } catch (IOException e) {
                log.error(e.getMessage());
            }
            return null;
        }

        @Override
        public void onPostExecute(Void none) {
            super.onPostExecute(none);

        }
    }
}
