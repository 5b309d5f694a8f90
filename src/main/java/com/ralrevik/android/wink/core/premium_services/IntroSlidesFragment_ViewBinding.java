/*
 * Binds IntroSlidesFragment's mSparklePagerLayout to the view with id sparkle_view_layout,
 * throwing if that view is missing or has the wrong type. unbind sets the field back to null.
 */
package com.ralrevik.android.wink.core.premium_services;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ifttt.sparklemotion.SparkleViewPagerLayout;
import com.ralrevik.android.wink.core.R;

public class IntroSlidesFragment_ViewBinding implements Unbinder {
  public IntroSlidesFragment target;

  @UiThread
  public IntroSlidesFragment_ViewBinding(IntroSlidesFragment target, View source) {
    this.target = target;

    target.mSparklePagerLayout = Utils.findRequiredViewAsType(source, R.id.sparkle_view_layout, "field 'mSparklePagerLayout'", SparkleViewPagerLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IntroSlidesFragment target = this.target;
    // target is cleared on the first call, so a second unbind throws instead of running silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSparklePagerLayout = null;
  }
}
