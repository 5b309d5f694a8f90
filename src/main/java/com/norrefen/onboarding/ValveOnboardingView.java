/*
 * An onboarding page whose layout adds an Activate button, a No Thanks button and a spinner.
 * Button taps are passed on to a listener that the owner sets, and showProgress swaps the button
 * for the spinner while work runs.
 */
package com.norrefen.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrevik.android.wink.core.ui.OnboardingView;

public class ValveOnboardingView extends OnboardingView {

    /**
     * Callbacks for the two buttons; each tap calls the matching method once.
     */
    public interface ValveOnboardingViewListener {
        void onActivate();
        void onNoThanks();
    }

    public ValveOnboardingViewListener mListener;
    public TextView mNoThanksButton;
    public Button mActivateButton;
    public ProgressBar mProgressBar;

    public ValveOnboardingView(Context context) {
        super(context);
    }

    public ValveOnboardingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValveOnboardingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Layout for this view; it must contain activate_button, no_thanks_button and spinner, which
     * init looks up by id.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.view_valve_onboarding;
    }

    @Override
    public void init(Context context) {
        super.init(context);

        mActivateButton = (Button)findViewById(R.id.activate_button);
        mActivateButton.setBackgroundResource(R.drawable.btn_primary_selector);
        mActivateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, so setValveOnboardingViewListener
                // must be called before the user can tap either button.
                mListener.onActivate();
            }
        });

        mNoThanksButton = (TextView) findViewById(R.id.no_thanks_button);
        mNoThanksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onNoThanks();
            }
        });

        mProgressBar = (ProgressBar)findViewById(R.id.spinner);
    }

    public void setValveOnboardingViewListener(ValveOnboardingViewListener listener) {
        mListener = listener;
    }

    public void showProgress(boolean progress) {
        // INVISIBLE rather than GONE keeps each view's space, so swapping the button and the
        // spinner does not shift the rest of the layout.
        mActivateButton.setVisibility(progress ? INVISIBLE : VISIBLE);
        mProgressBar.setVisibility(progress ? VISIBLE : INVISIBLE);
    }
}
