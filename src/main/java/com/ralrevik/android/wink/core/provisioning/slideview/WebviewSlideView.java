/*
 * A provisioning slide that shows an image and text from a FlowSlide, plus a button that opens an
 * in-app web login. configure fills in the text and loads the image, setAuthorizationUrl stores
 * the login URL and enables the button, and setState swaps the button for a spinning indicator
 * while work is under way. Pressing the button builds a WebviewAuthFragment whose arguments carry
 * the stored URL, a title and a list of URLs, then passes it to showFragment. initView must run
 * before configure, setAuthorizationUrl or setState, because they use the views it looks up.
 */
package com.ralrevik.android.wink.core.provisioning.slideview;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.ralrevik.android.wink.api.FlowSlide;
import com.ralrevik.android.wink.api.RestManager;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.provisioning.WebviewAuthFragment;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;

public class WebviewSlideView extends ProvisioningSlideView {

    /**
     * Set only through setAuthorizationUrl and read when the button is pressed; while it is null
     * the button is disabled.
     */
    public String mAuthorizationUrl;
    /**
     * Set only by the two-argument constructor; the XML constructors leave it null, so configure
     * keeps the default button background.
     */
    public String mAuthProvider;
    public ImageView mSlideImage;
    public TextView mSlideDescription;
    public Button mLinkButton;
    public ColorableImageView mSpinner;

    public WebviewSlideView(Context context, String auth) {
        super(context);
        mAuthProvider = auth;
    }

    public WebviewSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebviewSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public int getLayoutRes() {
        return R.layout.webview_slide_view;
    }

    public void initView() {
        mSlideImage = (ImageView) findViewById(R.id.slide_image);
        mSlideDescription = (TextView) findViewById(R.id.slide_description);
        mLinkButton = (Button) findViewById(R.id.link_button);
        // Pressing the button opens the web login using whatever URL was last passed to
        // setAuthorizationUrl.
        mLinkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoginFragment();
            }
        });
        mLinkButton.setText(R.string.connect_now);
        mSpinner = findViewById(R.id.spinner);
    }

    public void configure(FlowSlide flowSlide) {
        mSlideDescription.setText(flowSlide.copy);
        // Calling equals on the constant means a null provider simply fails the match instead of
        // throwing.
        if("brillion".equals(mAuthProvider)){
            Utils.setBackground(mLinkButton, getResources().getDrawable(R.drawable.action_button));
        }

        // Glide loads the image asynchronously, so the image view may stay empty briefly after
        // configure returns.
        Glide.with(getContext()).load(flowSlide.getUrl(getContext()))
                .into(mSlideImage);
    }

    public void setAuthorizationUrl(String url) {
        mAuthorizationUrl = url;
        // For example, setAuthorizationUrl(null) leaves the button visible but disabled, while any
        // non-null string enables it.
        mLinkButton.setEnabled(url != null);
    }

    public void setState(boolean working) {
        // INVISIBLE rather than GONE keeps both views' layout space, so swapping them does not
        // shift the rest of the slide.
        mLinkButton.setVisibility(working ? INVISIBLE : VISIBLE);
        mSpinner.setVisibility(working ? VISIBLE : INVISIBLE);
        if (working) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_fast);
            mSpinner.startAnimation(animation);
        }
        else {
            // Stops the rotation started by the working branch.
            mSpinner.clearAnimation();
        }
    }

    public void showLoginFragment(){
        // Show the login fragment
        Fragment loginFragment = new WebviewAuthFragment();
        Bundle args = new Bundle();
        args.putString("url", mAuthorizationUrl);
        ArrayList<String> list = new ArrayList<String>();
        list.add(RestManager.getServerUrl());
        list.add(RestManager.getStagingServerUrl());
        list.add(RestManager.getServerWinkappUrl());
        list.add(RestManager.getLegacyServerUrl());
        list.add(RestManager.getLegacyStagingServerUrl());
        list.add(RestManager.getIntegrationServerUrl());
        // Fixed OAuth endpoints are added alongside the server URLs taken from RestManager.
        list.add("https://service-one-staging.example/oauth");
        list.add("https://service-one.example/oauth");
        list.add("https://service-two-staging.example/oauth");
        list.add("https://service-two.example/oauth");
        list.add(RestManager.getServerUrl().replace("https","http"));
        list.add(RestManager.getStagingServerUrl().replace("https","http"));
        list.add(RestManager.getServerWinkappUrl().replace("https","http"));
        list.add(RestManager.getLegacyServerUrl().replace("https","http"));
        list.add(RestManager.getLegacyStagingServerUrl().replace("https","http"));
        list.add(RestManager.getIntegrationServerUrl().replace("https","http"));
        // The whole list goes to the fragment under the key "dismissal_url".
        args.putStringArrayList("dismissal_url", list);
        args.putString("title", getContext().getResources().getString(R.string.link_account));
        loginFragment.setArguments(args);
        showFragment(loginFragment);
    }
}
