/*
 * Binds the required next_button view into the fragment's mNextButton field on construction;
 * unbind clears that field and drops the target reference.
 */
package com.ralrevik.android.wink.core.login;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrevik.android.wink.core.R;

public class EmailFirstSignUpFragment_ViewBinding implements Unbinder {
  public EmailFirstSignUpFragment target;

  @UiThread
  public EmailFirstSignUpFragment_ViewBinding(EmailFirstSignUpFragment target, View source) {
    this.target = target;

    target.mNextButton = Utils.findRequiredViewAsType(source, R.id.next_button, "field 'mNextButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmailFirstSignUpFragment target = this.target;
    // Because target is nulled below, a second unbind fails here instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNextButton = null;
  }
}
