/*
 * Shows the closing success screen: a title, a check mark, the slide copy, an optional naming
 * button, an optional add-another button and a finish button. configure stores the copy and
 * setIsDeletion records the deletion flag. setDevices derives the naming, identify and add-another
 * state from the device list. All three call configureEnabled, which redraws every view from those
 * fields; setDevices does so only for a non-null list. Because the redraw reads only fields, the
 * latest redraw reflects everything set so far, whatever order the setters ran in.
 */
package com.ralrevik.android.wink.core.provisioning.slideview;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevik.android.wink.api.FlowSlide;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.provisioning.NamingFragment;
import com.ralrevik.android.wink.core.util.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Success slide for coloring the image and copy, displaying device properties
 * such as naming and identification, and allowing the user to proceed.
 */
public class SuccessSlideView extends ProvisioningSlideView {

    public TextView mTitleTextView;
    public ImageView mSuccessImageView;
    public TextView mDescriptionTextView;
    public TextView mLegalDisclaimerTextView;
    public Button mAddAnotherButton;
    public Button mNameButton;
    public Button mGetStartedButton;

    /**
     * Holds the keys from the last non-null setDevices call and passes them to the naming screen.
     * Its size picks the singular or plural texts.
     */
    public ArrayList<String> mDeviceKeys;
    public String mIdentifyAction;

    public String mSuccessCopy;
    public String mDeviceName;

    public boolean mIsDeletion;
    public boolean mDisplayAddAnother;
    public boolean mIsNameable;
    /**
     * Each loop pass overwrites this, so it ends as the value of the last device. When true, the
     * legal disclaimer is hidden.
     */
    public boolean mIsWinkProduct;

    public SuccessSlideView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.success_slide_view;
    }

    @Override
    public void initView() {
        mTitleTextView = (TextView) findViewById(R.id.slide_title);
        mSuccessImageView = (ImageView) findViewById(R.id.success_image);
        mDescriptionTextView = (TextView) findViewById(R.id.slide_description);
        mNameButton = (Button) findViewById(R.id.name_button);
        mAddAnotherButton = (Button) findViewById(R.id.add_another_button);
        mGetStartedButton = (Button) findViewById(R.id.done_button);
        mLegalDisclaimerTextView = (TextView) findViewById(R.id.legal);
    }

    public void configure(FlowSlide slide) {
        this.mSuccessCopy = slide.copy;
        configureEnabled();
    }

    public void setDevices(List<WinkDevice> deviceList, final boolean isSetup) {

        // A null list leaves all earlier device state untouched and only updates the finish button
        // text.
        if (deviceList != null) {
            mDeviceKeys = new ArrayList<>();
            mIsNameable = false;
            mIdentifyAction = null;
            mDisplayAddAnother = false;

            for (WinkDevice device : deviceList) {

                // Naming is offered only during setup, and only when at least one device is
                // nameable.
                if (isSetup && device.isNameable()) {
                    mIsNameable = true;
                }

                mIsWinkProduct = device.isWink();
                mDeviceKeys.add(device.getKey());

                // Once any device asks for add-another, this stays true and later devices are not
                // asked.
                if (!mDisplayAddAnother) {
                    mDisplayAddAnother = device.shouldPromptAddAnother(getContext());
                }

                // The first device with an identify action sets the blink text; null means no
                // device can identify.
                if (mIdentifyAction == null && device.hasIdentifyAction()) {
                    mIdentifyAction = getContext().getResources().getString(R.string.blink);
                }
            }

            if (mIsNameable) {

                // For one device, the text uses that device's own name resource. For several, the
                // first device's type stands for all; for example, three devices fill name_devices
                // with that type's plural and 3.
                if (mDeviceKeys.size() == 1) {
                    mDeviceName = getContext().getResources().getString(R.string.name_device,
                            getContext().getResources().getString(ObjectUtil.getStringRes(deviceList.get(0))));
                } else {
                    mDeviceName = getContext().getResources().getString(R.string.name_devices,
                            getContext().getResources().getString(ObjectUtil.getPluralRes(deviceList.get(0).getType())),
                            mDeviceKeys.size());
                }

            }

            configureEnabled();
        }

        // Setup shows get started; any other flow shows done.
        mGetStartedButton.setText(isSetup ? R.string.get_started : R.string.done);
    }

    public void setIsDeletion(boolean isDeletion) {
        this.mIsDeletion = isDeletion;
        configureEnabled();
    }

    /**
     * Reruns every text, visibility and listener from the fields. A redraw after a rename
     * therefore puts the slide copy and the original name button text back.
     */
    public void configureEnabled() {

        mTitleTextView.setText(R.string.success_bang);
        mSuccessImageView.setImageResource(R.drawable.big_checkmark_green);
        mDescriptionTextView.setText(mSuccessCopy);

        if (mIsWinkProduct) {
            mLegalDisclaimerTextView.setVisibility(INVISIBLE);
        } else {
            mLegalDisclaimerTextView.setVisibility(VISIBLE);
        }

        if (mIsNameable) {

            mNameButton.setVisibility(VISIBLE);
            mNameButton.setText(mDeviceName);
            mNameButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The naming screen receives the keys, the identify label (null when no device
                    // can identify) and the button text as its title. It is added over this slide
                    // and put on the back stack.
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("new_devices_list", mDeviceKeys);
                    bundle.putString("identify_action", mIdentifyAction);
                    bundle.putString("action_bar_title", mDeviceName);
                    final NamingFragment fragment = new NamingFragment();
                    fragment.setOnNameChangedListener(new NamingFragment.OnNameChangedListener() {
                        @Override
                        public void onNameChanged(String newName) {
                            // With one device, the button becomes change name and the copy shows
                            // the new name. With several, only the button changes, showing the
                            // count.
                            if (mDeviceKeys.size() == 1) {
                                mNameButton.setText(R.string.change_name);
                                mDescriptionTextView.setText(getResources().getString(R.string.name_device_changed, newName));
                            } else {
                                mNameButton.setText(getContext().getResources().getString(R.string.change_names, mDeviceKeys.size()));
                            }
                        }
                    });
                    fragment.setArguments(bundle);
                    showFragment(fragment, true, BaseActivity.FragmentTransactionType.ADD);
                }
            });

        } else {
            mNameButton.setVisibility(GONE);
        }

        // Deletion flows never offer add-another, even if a device asked for it.
        if (mDisplayAddAnother && !mIsDeletion) {
            mAddAnotherButton.setVisibility(VISIBLE);
            // Add-another restarts the flow from the first slide through the hosting context,
            // which must implement SlideListener.
            mAddAnotherButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((SlideListener) getContext()).startOver();
                }
            });
        } else {
            mAddAnotherButton.setVisibility(GONE);
        }

        // The finish button is always enabled here and ends the flow through getStarted(false).
        mGetStartedButton.setEnabled(true);
        mGetStartedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SlideListener) getContext()).getStarted(false);
            }
        });
    }

}
