/*
 * Sets and clears mSplashContainer for SplashScreenIntroSlidesFragment, leaving the parent class's
 * fields to IntroSlidesFragment_ViewBinding.
 */
package com.ralrevik.android.wink.core.premium_services;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.ralrevik.android.wink.core.R;

public class SplashScreenIntroSlidesFragment_ViewBinding extends IntroSlidesFragment_ViewBinding {
    public SplashScreenIntroSlidesFragment target;

    @UiThread
    public SplashScreenIntroSlidesFragment_ViewBinding(SplashScreenIntroSlidesFragment target, View source) {
        super(target, source);
        this.target = target;

        // Throws if the layout has no splash_text_container or if it is not a ViewGroup.
        target.mSplashContainer = Utils.findRequiredViewAsType(source, R.id.splash_text_container, "field 'mSplashContainer'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        SplashScreenIntroSlidesFragment target = this.target;
        // Clearing target on the first call makes a second unbind throw instead of clearing the
        // fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSplashContainer = null;

        super.unbind();
    }
}
