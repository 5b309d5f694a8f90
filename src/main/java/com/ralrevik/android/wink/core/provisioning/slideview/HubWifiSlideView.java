/*
 * Wi-Fi slide for hub provisioning that always shows the share-Wi-Fi button as a green "connect
 * now" button and, after advancing, asks the slide listener to share Wi-Fi; WEP and hidden-network
 * support come from the constructor.
 */
package com.ralrevik.android.wink.core.provisioning.slideview;

import android.content.Context;
import android.util.AttributeSet;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

public class HubWifiSlideView extends WifiSlideView {


    /**
     * Only the three-argument constructor sets these; the layout constructors leave both false.
     */
    public boolean mSupportsWEP = false;
    public boolean mSupportsHidden = false;

    public HubWifiSlideView(Context context, boolean supportsWEP, boolean supportsHidden) {
        super(context);
        mSupportsWEP = supportsWEP;
        mSupportsHidden = supportsHidden;
    }

    @Override
    public void initView() {
        super.initView();
        // spoof the right buttons to show

        mShareWifiButton.setVisibility(VISIBLE);
        Utils.setBackground( mShareWifiButton, getResources().getDrawable(R.drawable.green_button));
        mShareWifiButton.setText(R.string.connect_now);
    }

    @Override
    public boolean supportsWEP() {
        return mSupportsWEP;
    }

    @Override
    public boolean supportsHidden() {
        return mSupportsHidden;
    }


    @Override
    public void advanceToNextSlide() {
        // The listener's shareWifi is called only after the superclass has advanced to the next
        // slide.
        super.advanceToNextSlide();
        // then share wifi
        ((SlideListener)getContext()).shareWifi();
    }


    public HubWifiSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HubWifiSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
