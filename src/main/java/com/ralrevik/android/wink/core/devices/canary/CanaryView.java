/*
 * Lets the user pick away, home or night mode and toggle privacy for a group, and shows a device
 * image and manufacturer logo. setCanary binds the group and redraws buttons, labels and images
 * from its display values. The click and switch listeners write the new state into that same group
 * and then report it to mStateListener. Because the listeners read mGroup, setCanary has to run
 * before any tap is handled. The logo URL is looked up once, then cached in mCachedIconUrl for
 * later binds.
 */
package com.ralrevik.android.wink.core.devices.canary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.camera.Camera;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.SwitchListViewItem;
import com.ralrevik.android.wink.core.util.Utils;

public class CanaryView extends RelativeLayout {

    public ImageButton mAwayButton;
    public ImageButton mHomeButton;
    public ImageButton mNightButton;
    public TextView mHomeLabel;
    public TextView mAwayLabel;
    public TextView mNightLabel;
    public ImageView mMainImageView;
    public ImageView mLogo;
    public SwitchListViewItem mPrivacyLayout;
    /**
     * Set by setCanary; both listeners read it.
     */
    public Group mGroup;
    /**
     * May be null. A privacy change is still written to the group without it, but a mode tap makes
     * no change at all without it.
     */
    public CacheableApiElement.UpdateStateListener mStateListener;
    /**
     * Once set by the first successful lookup, every later setCanary call on this view reuses it
     * instead of asking the camera again.
     */
    public String mCachedIconUrl;

    public CanaryView(Context context) {
        super(context);
        init(context);
    }

    public CanaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CanaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by all three constructors. Inflating with attachToRoot true makes the layout's views
     * children of this view, so the findViewById calls below find them.
     */
    public final void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.canary_layout, this, true);

        mAwayButton = (ImageButton) findViewById(R.id.away_button);
        mHomeButton = (ImageButton) findViewById(R.id.home_button);
        mNightButton = (ImageButton) findViewById(R.id.night_button);
        mHomeLabel = (TextView) findViewById(R.id.home_label);
        mAwayLabel = (TextView) findViewById(R.id.away_label);
        mNightLabel = (TextView) findViewById(R.id.night_label);
        mMainImageView = (ImageView) findViewById(R.id.canary_main_ui);
        mLogo = (ImageView) findViewById(R.id.logo);

        mPrivacyLayout = (SwitchListViewItem) findViewById(R.id.privacy_layout);
        mPrivacyLayout.setTitle(getContext().getString(R.string.set_to_private));
        mPrivacyLayout.setSubTitle(null);
        mPrivacyLayout.setSeparatorHidden(true);
        // Checking or unchecking the row writes "private" to the group at once and notifies the
        // listener if there is one.
        mPrivacyLayout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mGroup.setState("private", isChecked);
                if (mStateListener != null) {
                    mStateListener.onStateChanged(mGroup);
                }
            }
        });

        OnClickListener modeListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean privateChecked = mGroup.getDisplayBooleanValue("private");
                // While privacy is on, mode taps are ignored completely.
                if (!privateChecked) {
                    String mode = null;
                    String currentMode = mGroup.getDisplayStringValue("mode");
                    // Tapping the mode that is already current leaves mode null, so nothing is
                    // sent. For example, with currentMode "home", tapping the home button changes
                    // nothing.
                    if (v.getId() == mAwayButton.getId() && !"away".equals(currentMode)) {
                        mode = "away";
                    }
                    else if (v.getId() == mHomeButton.getId() && !"home".equals(currentMode)) {
                        mode = "home";
                    }
                    else if (v.getId() == mNightButton.getId() && !"night".equals(currentMode)) {
                        mode = "night";
                    }
                    if (mode != null && mGroup != null && mStateListener != null) {
                        mGroup.setState("mode", mode);
                        mStateListener.onStateChanged(mGroup);
                    }
                }
            }
        };
        mAwayButton.setOnClickListener(modeListener);
        mHomeButton.setOnClickListener(modeListener);
        mNightButton.setOnClickListener(modeListener);
    }

    public final void displayAway(boolean selected) {
        mAwayButton.setImageResource(selected ? R.drawable.canary_away_on : R.drawable.canary_away_off);
        // A selected mode uses dark slate for the label; an unselected one uses light slate.
        mAwayLabel.setTextColor(getResources().getColor(selected ? R.color.wink_dark_slate : R.color.wink_light_slate));
    }

    public final void displayHome(boolean selected) {
        mHomeButton.setImageResource(selected ? R.drawable.canary_home_on : R.drawable.canary_home_off);
        mHomeLabel.setTextColor(getResources().getColor(selected ? R.color.wink_dark_slate : R.color.wink_light_slate));
    }

    public final void displayNight(boolean selected) {
        mNightButton.setImageResource(selected ? R.drawable.canary_sleep_on : R.drawable.canary_sleep_off);
        mNightLabel.setTextColor(getResources().getColor(selected ? R.color.wink_dark_slate : R.color.wink_light_slate));
    }

    public void setCanary(Group canary) {
        mGroup = canary;
        String mode = mGroup.getDisplayStringValue("mode");
        boolean privateModeOn = mGroup.getDisplayBooleanValue("private");

        mPrivacyLayout.setChecked(privateModeOn);
        // With privacy on, all three modes show as off whatever the mode value is. With privacy
        // off, a mode other than these three leaves the buttons as they already were.
        if (!privateModeOn) {
            if ("away".equals(mode)) {
                displayAway(true);
                displayHome(false);
                displayNight(false);
            }
            else if ("home".equals(mode)) {
                displayAway(false);
                displayHome(true);
                displayNight(false);
            }
            else if ("night".equals(mode)) {
                displayAway(false);
                displayHome(false);
                displayNight(true);
            }
        }
        else {
            displayAway(false);
            displayHome(false);
            displayNight(false);
        }
        // The first member decides the image. If its object cannot be retrieved, camera is null:
        // the default image is shown and the logo is skipped.
        Camera camera = (Camera) canary.getFirstMember().retrieveObject();
        if (camera != null && camera.isFlexCanary()) {
            mMainImageView.setImageResource(R.drawable.canary_flex);
        }
        else {
            mMainImageView.setImageResource(R.drawable.canary_main);
        }

        if (camera != null) {
            if (mCachedIconUrl == null) {
                camera.getManufacturerLogoUrl(true, new WinkDevice.RealmResultCallback() {
                    @Override
                    public void handleResult(String result) {
                        // The lookup answers later, so the result is dropped if this view's
                        // context is no longer valid. Otherwise it is cached and loaded.
                        if (!Utils.isContextValid(getContext())) {
                            return;
                        }
                        mCachedIconUrl = result;
                        loadManufacturerLogo(mCachedIconUrl);
                    }
                });
            }
            else {
                loadManufacturerLogo(mCachedIconUrl);
            }
        }
    }

    /**
     * A null URL loads nothing. The image is sized to the logo_mono width and height dimensions.
     */
    public final void loadManufacturerLogo(String url){
        if (url != null) {
            Glide.with(getContext())
                    .load(url)
                    .apply(new RequestOptions().override(getContext().getResources().getDimensionPixelSize(R.dimen
                            .logo_mono_width), getContext().getResources().getDimensionPixelSize(R.dimen.logo_mono_height)))
                    .into(mLogo);
        }
    }

    public void setStateListener(CacheableApiElement.UpdateStateListener stateListener) {
        mStateListener = stateListener;
    }
}
