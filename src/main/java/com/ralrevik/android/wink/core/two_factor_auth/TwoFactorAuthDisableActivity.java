/*
 * Lets the user turn off two-factor authentication by confirming their current password. The
 * disable button is enabled only while the password field is non-empty. Tapping it calls
 * verifyCode, which sends the password through TwoFactorAuthHelper.disableTwoFactorAuth and acts
 * on the returned HTTP status code. A 200 shows a confirmation dialog whose dismissal closes the
 * screen, a 400 reports a wrong password, and any other code shows a generic failure toast.
 */
package com.ralrevik.android.wink.core.two_factor_auth;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.PasswordEditTextView;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.SimpleTextWatcher;
import com.ralrevik.android.wink.core.util.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TwoFactorAuthDisableActivity extends BaseActivity {

  public static final Logger log = LoggerFactory.getLogger(TwoFactorAuthDisableActivity.class);

  public static Intent getIntent(Context context) {
    Intent intent = new Intent(context, TwoFactorAuthDisableActivity.class);
    return intent;
  }

  public ConfigurableActionBar mActionBar;
  public PasswordEditTextView currentPasswordEdit;
  public Button disableButton;

  /**
   * Called on every text change; deleting the last character, for example, leaves a length of 0
   * and disables the button.
   */
  public final void enableVerifyButton() {
    String currentPassword = currentPasswordEdit.getText().toString();
    disableButton.setEnabled((currentPassword.length() > 0));
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_two_factor_auth_disable);

    mActionBar = (ConfigurableActionBar) findViewById(R.id.custom_action_bar);

    currentPasswordEdit = (PasswordEditTextView)findViewById(R.id.currentPasswordEdit);
    disableButton = (Button)findViewById(R.id.disableButton);
    mActionBar.setRightVisible(false);

    mActionBar.setTitle(getString(R.string.two_factor_auth).toUpperCase());
    mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListenerImpl(){
      @Override public void onCancel() {
        finish();
      }
    });

    currentPasswordEdit.addTextChangedListener(new SimpleTextWatcher(){
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        enableVerifyButton();
      }
    });

    // Focus here, together with the visible soft-input mode set at the end of onCreate, opens the
    // keyboard on the password field straight away.
    currentPasswordEdit.requestFocus();

    disableButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        verifyCode();
      }
    });

    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
  }

  @Override public void onResume() {
    super.onResume();
  }

  public final void verifyCode() {
    String password = currentPasswordEdit.getText().toString();

    // A second check for an empty password at click time; the dialog explains the problem and no
    // request is sent.
    if (password.length() == 0) {
      WinkDialogBuilder builder = new WinkDialogBuilder(this);
      builder.setTitle(R.string.wink_core_must_enter_password);
      builder.setMessage(R.string.wink_core_must_enter_password_explanation);
      builder.setNegativeButton(R.string.ok, null);
      MaterialDialog dialog = builder.create();
      dialog.show();

      return;
    }

    // Disabled while the request is in flight so repeated taps cannot send duplicate requests; the
    // callback re-enables it on every outcome.
    disableButton.setEnabled(false);
    TwoFactorAuthHelper.disableTwoFactorAuth(this, password, new Callback<Integer>() {
      @Override public void update(Integer responseCode) {
        disableButton.setEnabled(true);
        // The helper reports the recorded status code from both its success and failure paths, so
        // network failures also arrive here and are sorted only by this code.
        if (responseCode == 200) {
          WinkDialogBuilder builder = new WinkDialogBuilder(getContext());
          builder.setTitle(R.string.two_factor_auth);
          builder.setMessage(getString(R.string.two_factor_auth_success_title, getString(R.string.disabled)));
          builder.setNegativeButton(R.string.ok, null);
          MaterialDialog dialog = builder.create();
          // Dismissing the dialog in any way, not just with OK, finishes the activity and returns
          // to the previous screen.
          dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialog) {
              finish();
            }
          });
          dialog.show();
        } else if (responseCode == 400) {
          // A 400 is treated as a wrong password; the screen stays open so the user can try again.
          WinkDialogBuilder.showAlertDialog(TwoFactorAuthDisableActivity.this.getContext(), 0, R.string.wink_core_invalid_password, 0, null);
        } else {
          Utils.showToast(getContext(), R.string.failure_general);
        }
      }
    });
  }
}
