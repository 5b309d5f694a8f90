/*
 * Links the adapter row holder's mRowIcon field to the R.id.icon view found in its row, and clears
 * that field again on unbind.
 */
package com.ralrevik.android.wink.core.premium_services;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrevik.android.wink.core.R;

public class PremiumServiceHomeFragment$PremiumControlAdapter$ViewHolder_ViewBinding implements Unbinder {
  public PremiumServiceHomeFragment.PremiumControlAdapter.ViewHolder target;

  @UiThread
  public PremiumServiceHomeFragment$PremiumControlAdapter$ViewHolder_ViewBinding(PremiumServiceHomeFragment.PremiumControlAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mRowIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mRowIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PremiumServiceHomeFragment.PremiumControlAdapter.ViewHolder target = this.target;
    // The target is nulled right after this check, so a second unbind call fails here instead of
    // quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRowIcon = null;
  }
}
