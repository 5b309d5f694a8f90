/*
 * Siren setup slide with a tips button that shows installation tips for the current device. Its
 * primary button ends the slides for the current bundle item.
 */
package com.ralrevik.android.wink.core.provisioning.bundle_device.slideviews;

import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.provisioning.bundle_device.BundleDeviceProvisioningActivity;
import com.ralrevik.android.wink.core.provisioning_one_page.lookout_bundle.LookoutBundle;

public class SirenSlideView extends BasicSlideView {

    public ViewGroup mTipsButton;

    public SirenSlideView(BundleDeviceProvisioningActivity activity) {
        super(activity);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.siren_slide_view;
    }

    @Override
    public void initView() {
        super.initView();
        mTipsButton = (ViewGroup) findViewById(R.id.tips_button);
        mTipsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LookoutBundle.showInstallationTips(getContext(), mBundleActivity.getCurrentDevice());
            }
        });
    }

    /**
     * Ends the current item's slide sequence instead of advancing one slide, so this acts as that
     * item's last step.
     */
    @Override
    public void onPrimaryButtonClick() {
        mBundleActivity.finishCurrentItemSlides();
    }

}
