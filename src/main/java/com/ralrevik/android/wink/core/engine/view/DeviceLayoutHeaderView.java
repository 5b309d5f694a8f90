/*
 * Renders the header bar above the device grid, with a progress bar and a settings button that
 * opens AccountSettingsFragment inside GenericFragmentWrapperActivity. showProgress and
 * hideProgress toggle the bar between VISIBLE and GONE. The settings button is hidden for
 * partner-demo users.
 */
package com.ralrevik.android.wink.core.engine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.engine.settings.AccountSettingsFragment;

public class DeviceLayoutHeaderView extends RelativeLayout {
    public ProgressBar mProgressBar;
    public DeviceLayoutHeaderView(Context context) {
        super(context);
        init();
    }

    public DeviceLayoutHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DeviceLayoutHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * GONE removes the bar from layout, so neighbouring views reclaim its space.
     */
    public void hideProgress() {
        mProgressBar.setVisibility(GONE);
    }

    public final void init() {
        inflate(getContext(), R.layout.device_layout_header_view, this);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        ImageView settings = (ImageView) findViewById(R.id.settings);
        settings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings button click listener
                GenericFragmentWrapperActivity.startWithFragment(getContext(),
                        AccountSettingsFragment.class);
            }
        });

        // The demo flag is read only once here, so a change to it takes effect only when the view
        // is recreated.
        User user = User.retrieveAuthUser();
        if (user != null && user.hasPartnerDemoFlag()) {
            // INVISIBLE keeps the button's space, so the rest of the header does not shift.
            settings.setVisibility(INVISIBLE);
        }
    }

    public void showProgress() {
        mProgressBar.setVisibility(VISIBLE);
    }


}
