/*
 * Extends the standard slide with a title and a second app button. The main button keeps the
 * parent's advance behaviour but reads have account. The app button either opens a given app
 * package or, for one specific auth provider, shows a web sign-up page in a fragment. The package
 * name and provider are set only by the three-argument constructor; views built from XML leave
 * both null, so their app button does nothing.
 */
package com.ralrevik.android.wink.core.provisioning.slideview;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrevik.android.wink.api.FlowSlide;
import com.ralrevik.android.wink.api.RestManager;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.provisioning.WebviewAuthFragment;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;

/**
 * Provisioning slide displaying button to open a 3rd party app or open
 * the webauth page for linking a 3rd party account.
 */
public class ThirdPartyOpenView extends StandardSlideView {

    /**
     * Assigned after super(context) has already run initView, which reads neither field.
     */
    public String mThirdPartyPackageName;
    public String mAuthProvider;

    public TextView mTitle;
    public Button mAppButton;


    public ThirdPartyOpenView(Context context, String authProvider, String packageName) {
        super(context);
        this.mThirdPartyPackageName = packageName;
        this.mAuthProvider = authProvider;
    }


    public ThirdPartyOpenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public ThirdPartyOpenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void configure(FlowSlide slide) {

        // Runs the parent setup first so the main button listener is registered, then overrides
        // that button's text. The slide's button text goes to both the title and the app button.
        super.configure(slide);
        mButton.setText(R.string.have_account);
        mTitle.setText(slide.button_text);
        mAppButton.setText(slide.button_text);
        mAppButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() != null) {
                    // A package name takes priority over the provider. Both branches make the same
                    // openAppOrPlay call.
                    if (mThirdPartyPackageName != null) {
                        if ("com.greenwavereality.tcp".equals(mThirdPartyPackageName)) {
                            Utils.openAppOrPlay(getContext(), mThirdPartyPackageName);
                        } else {
                            Utils.openAppOrPlay(getContext(), mThirdPartyPackageName);
                        }
                    } else if ("brillion".equals(mAuthProvider)) {

                        // The fragment receives the sign-up URL, the six server URLs under
                        // dismissal_url and the link-account title.
                        final WebviewAuthFragment fragment = new WebviewAuthFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("url", "https://accounts.brillion.geappliances.com/account/register");
                        ArrayList<String> dismissals = new ArrayList<>();
                        dismissals.add(RestManager.getServerUrl());
                        dismissals.add(RestManager.getStagingServerUrl());
                        dismissals.add(RestManager.getLegacyServerUrl());
                        dismissals.add(RestManager.getLegacyStagingServerUrl());
                        dismissals.add(RestManager.getServerWinkappUrl());
                        dismissals.add(RestManager.getIntegrationServerUrl());
                        bundle.putStringArrayList("dismissal_url", dismissals);
                        bundle.putString("title",
                                getContext().getResources().getString(R.string.link_account));
                        fragment.setArguments(bundle);
                        showFragment(fragment);
                    }
                }
            }
        });
    }

    @Override
    public int getLayoutRes() {
        return R.layout.double_button_slide_view;
    }


    @Override
    public void initView() {
        super.initView();
        // configure relies on this layout also holding the description and next button ids that
        // the parent binds.
        mAppButton = (Button) findViewById(R.id.app_button);
        mTitle = (TextView) findViewById(R.id.slide_title);
    }

}
