/*
 * Binds a ViewHolder's row icon field to the ImageView with id icon in the row view, failing when
 * that view is missing or of another type, and clears the field again on unbind.
 */
package com.ralrevik.android.wink.core.premium_services.setup_flow.slides;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrevik.android.wink.core.R;

public class SonosHomeSitterSettingsFragment$SettingsControlAdapter$ViewHolder_ViewBinding implements Unbinder {
  public SonosHomeSitterSettingsFragment.SettingsControlAdapter.ViewHolder target;

  @UiThread
  public SonosHomeSitterSettingsFragment$SettingsControlAdapter$ViewHolder_ViewBinding(SonosHomeSitterSettingsFragment.SettingsControlAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mRowIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mRowIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SonosHomeSitterSettingsFragment.SettingsControlAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRowIcon = null;
  }
}
