/*
 * Links the fragment's mServiceImage field to the R.id.service_image view in the inflated layout,
 * and clears that field again on unbind.
 */
package com.ralrevik.android.wink.core.premium_services;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrevik.android.wink.core.R;

public class PremiumServiceHomeFragment_ViewBinding implements Unbinder {
  public PremiumServiceHomeFragment target;

  @UiThread
  public PremiumServiceHomeFragment_ViewBinding(PremiumServiceHomeFragment target, View source) {
    this.target = target;

    target.mServiceImage = Utils.findRequiredViewAsType(source, R.id.service_image, "field 'mServiceImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PremiumServiceHomeFragment target = this.target;
    // The target is nulled right after this check, so unbinding twice throws instead of quietly
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mServiceImage = null;
  }
}
