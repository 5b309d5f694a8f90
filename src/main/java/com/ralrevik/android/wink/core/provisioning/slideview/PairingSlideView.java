/*
 * Pairing slide that reports hub search progress through a banner, a spinner and a button. After
 * initView, setHub restyles the banner for searching versus ready, and shows the spinner while
 * searching or whenever the state is not NOT_READY. Otherwise it reveals a button that either
 * starts over or retries through the hosting SlideListener. setText can then override the banner
 * title and the description.
 */
package com.ralrevik.android.wink.core.provisioning.slideview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.provisioning.ProvisioningActivity;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;
import com.ralrevik.android.wink.core.util.HubUtil;

public class PairingSlideView extends StandardSlideView {
    public PairingSlideView(Context context) {
        super(context);
    }

    public PairingSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PairingSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void hideButton() {
        mButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The button starts hidden and mSpinner is resolved here, so setHub must not run before this.
     */
    public void initView() {
        super.initView();
        mBannerView.setVisibility(View.VISIBLE);
        mButton.setVisibility(View.INVISIBLE);
        mSpinner = (ColorableImageView) findViewById(R.id.spinner);
        mBannerView.setBackgroundResource(R.color.wink_light_slate_40);
    }

    @Override
    public void onButtonPressed() {
        // The hosting context must implement SlideListener, otherwise this cast throws
        // ClassCastException.
        final ProvisioningSlideView.SlideListener slideListener = (ProvisioningSlideView.SlideListener) getContext();
        slideListener.startPhilipsPushlinkAuthentication();
    }

    public void setHub(Hub hub, boolean pairing, boolean startOver, ProvisioningActivity.PairingState readyState) {
        int iconId = R.drawable.ic_wink_loading_icon;
        // With no hub the bridge icon replaces the loading icon, while the display string still
        // comes from HubUtil with the null hub.
        if (hub == null) {
            iconId = R.drawable.philips_hue_bridge_icon;
        }
        int hubStringId = HubUtil.getDisplayRes(hub);

        // Pairing picks the searching template and any other case picks the ready template; either
        // is filled with the hub's display name through String.format.
        String titleTemplate = pairing ? getContext().getResources().getString(R.string.searching_for_hub_format) : getContext().getResources().getString(R.string.hub_is_ready_format);
        String title = String.format(titleTemplate, getContext().getResources().getString(hubStringId));

        mBannerView.setTitle(title);
        if (pairing) {
            mBannerView.setBackgroundResource(R.color.wink_light_slate_40);
            mBannerView.setTitleColorRes(R.color.wink_blue);
            mBannerView.setIconRes(iconId, R.color.wink_blue);
        } else {
            mBannerView.setBackgroundResource(R.color.wink_green);
            mBannerView.setTitleColorRes(R.color.white);
            mBannerView.setIconRes(iconId, R.color.white);
        }

        mSlideDescription.setVisibility(pairing ? View.INVISIBLE : View.VISIBLE);

        // A null readyState also lands here, since NOT_READY.equals(null) is false; only a
        // finished search in the NOT_READY state shows the button.
        if (pairing || !ProvisioningActivity.PairingState.NOT_READY.equals(readyState)) {
            mButton.setVisibility(View.INVISIBLE);
            mSpinner.setVisibility(View.VISIBLE);
            mSpinner.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate_fast));
        } else {
            //Done searching, not ready
            mButton.setVisibility(View.VISIBLE);
            mSpinner.setVisibility(View.GONE);
            mSpinner.clearAnimation();

            // On start over only the label changes and the existing click listener is kept;
            // otherwise a new listener sends clicks to tryAgain on the hosting context.
            if (startOver) {
                mButton.setText(R.string.connect_bridge);
            } else {
                mButton.setText(R.string.try_again);
                mButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((SlideListener) getContext()).tryAgain();
                    }
                });
            }
        }

        // Image and video show only in READY; the null checks cover layouts that lack these views.
        if (ProvisioningActivity.PairingState.READY.equals(readyState)) {
            if (mSlideImage != null) {
                mSlideImage.setVisibility(View.VISIBLE);
            }
            if (mVideoView != null) {
                mVideoView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mSlideImage != null) {
                mSlideImage.setVisibility(View.INVISIBLE);
            }
            if (mVideoView != null) {
                mVideoView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setText(String title, String subtitle) {
        // Null arguments leave the current title or description unchanged.
        if (title != null) {
            mBannerView.setTitle(title);
        }

        if (subtitle != null) {
            mSlideDescription.setText(subtitle);
        }
    }

}
