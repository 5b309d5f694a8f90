/*
 * Shows an error dialog whose custom layout holds three buttons, and each button forwards its
 * click to a listener the host sets through the setters. onCreateDialog calls initialize, which
 * inflates the layout and wires the buttons only once per instance. Check-settings and try-again
 * dismiss the dialog after their listener runs, while get-help leaves it open. Cancelling the
 * dialog passes a back press on to the activity, and show commits its own transaction that allows
 * state loss.
 */
package com.ralrevik.android.wink.core.blinkup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;

public final class BlinkUpErrorFragment extends DialogFragment {
    public View mView;
    public Button mCheckSettingsButton, mTryAgainButton, mGetHelpButton;
    public View.OnClickListener mCheckSettingsButtonClickListener;
    public View.OnClickListener mTryAgainButtonClickListener;
    public View.OnClickListener mGetHelpButtonClickListener;

    /**
     * Set once initializeViews has run, so later initialize calls return early and the layout is
     * inflated and wired at most once per instance.
     */
    public boolean mInitialized;

    public final void initialize() {
        if (mInitialized) return;
        initializeViews();
        mInitialized = true;
    }

    //initialize the custom dialog view
    public final void initializeViews() {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // The parent is null because the dialog builder, not a container, hosts this view.
        mView = layoutInflater.inflate(R.layout.wink_core_blink_error, null, false);
        mCheckSettingsButton = (Button) mView.findViewById(R.id.check_settings);
        mCheckSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional, so with none set the click still dismisses the dialog.
                if (mCheckSettingsButtonClickListener != null) mCheckSettingsButtonClickListener.onClick(v);
                dismiss();
            }
        });
        mTryAgainButton = (Button) mView.findViewById(R.id.try_again);
        mTryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTryAgainButtonClickListener != null) mTryAgainButtonClickListener.onClick(v);
                dismiss();
            }
        });

        mGetHelpButton = (Button) mView.findViewById(R.id.get_help);
        mGetHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other two buttons, this one does not dismiss, so the dialog stays up
                // after the listener runs.
                if (mGetHelpButtonClickListener != null) mGetHelpButtonClickListener.onClick(v);
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (getActivity() != null) {
            // Cancelling also passes a back press to the activity, and this is skipped once the
            // fragment is detached.
            getActivity().onBackPressed();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The views must exist before the builder receives mView, and getActivity is available by
        // this point.
        initialize();
        return new WinkDialogBuilder(getActivity())
                .setTitle(0)
                .setView(mView)
                .create();
    }

    /**
     * Listeners may be set before or after show, because the button handlers read these fields
     * when the click happens.
     */
    public void setCheckSettingsButtonClickListener(View.OnClickListener checkSettingsButtonClickListener) {
        mCheckSettingsButtonClickListener = checkSettingsButtonClickListener;
    }

    public void setGetHelpButtonClickListener(View.OnClickListener getHelpButtonClickListener) {
        mGetHelpButtonClickListener = getHelpButtonClickListener;
    }

    public void setTryAgainButtonClickListener(View.OnClickListener tryAgainButtonClickListener) {
        mTryAgainButtonClickListener = tryAgainButtonClickListener;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        //adds the dialog without calling super, allowing state loss on commit
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // The add may be dropped if the activity's saved state is later restored.
        ft.commitAllowingStateLoss();
    }
}
