package com.ralrevik.android.wink.core.provisioning.slideview;

import android.content.Context;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.ralrevik.android.wink.api.FlowSlide;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.HubUtil;
import com.ralrevik.android.wink.core.util.Utils;

/**
 * Just like a StandardSlideView, but with a special image, determined by the kind of hub.
 */
public class ConnectOnlySlideView extends StandardSlideView {

    // region properties
    public Hub mHub;
    public String mPairingMode;
    public String mImageUrl;
    // endregion

    // region inherited methods

    public ConnectOnlySlideView(Context context) {
        super(context);
    }

    public ConnectOnlySlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConnectOnlySlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView() {
        super.initView();

        Utils.setBackground(mButton, getResources().getDrawable(R.drawable.green_button));
    }

    /**
     * Only records the URL; the image is loaded in setHub once the hub and pairing mode are known.
     */
    @Override
    public void loadImage(FlowSlide slide) {
        mImageUrl = slide.getUrl(getContext());
    }

    @Override
    public void onButtonPressed() {
        // pairing is handled by the slide listener
        SlideListener listener = (SlideListener) getContext();
        listener.enterPairingMode();
    }

    /**
     * The exact string "zwave_exclusion" switches the button to the disconnect label; any other
     * mode, or null, gets connect.
     */
    public void setButtonCopy() {
        if ("zwave_exclusion".equals(mPairingMode)) {
            mButton.setText(R.string.disconnect_now);
        } else {
            mButton.setText(R.string.connect_now);
        }
    }

    /**
     * Must run after configure, since it reads mSlide.copy.
     */
    public void setHub(Hub hub, String pairingMode) {
        mHub = hub;
        mPairingMode = pairingMode;

        // set the appropriate button copy
        setButtonCopy();

        if (mSlideImage != null) {
            // Uses the slide's image when there is no pairing mode or no hub, for a Wink hub whose
            // model is "wink_hub", or for a bridge; otherwise a photo of the hub.
            if (mPairingMode == null || mHub == null || (("wink_hub".equals(mHub.manufacturer_device_model) && mHub.isWinkHub()) || "bridge".equals(mHub.getType()))) {
                // no pairing mode, no hub yet, a wink hub or a bridge: use the slide's image
                Glide.with(getContext()).load(mImageUrl).into(mSlideImage);
            } else {
                mSlideImage.setImageResource(HubUtil.getPhotoRes(mHub));
            }
        }

        if (mHub != null && mHub.isRelay()) {
            mSlideDescription.setText(R.string.connect_only_slide_description_relay);
        } else {
            mSlideDescription.setText(mSlide.copy);
        }
    }

    public void setButtonCopy(String buttonCopy) {
        mButton.setText(buttonCopy);
    }
    // endregion

}
