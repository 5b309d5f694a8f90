/*
 * Collects a verification code typed by the user and sends it, together with an email and an
 * optional signature, through TwoFactorAuthHelper. The email and signature come from the launching
 * intent, built by getIntent; a null email falls back to the signed-in user's email. The verify
 * button is disabled until the callback answers. A 200 response opens the success screen and
 * closes this one, and any other response shows a general failure toast.
 */
package com.ralrevik.android.wink.core.two_factor_auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.util.Utils;

/**
 * Takes the code sent to the user's phone and verifies it. In enable mode a verified code turns
 * two-factor auth on and opens the success screen.
 */
public class TwoFactorAuthVerifyCodeActivity extends BaseActivity {

  /**
   * Only one mode is defined; getIntent stores the chosen value under EXTRA_MODE.
   */
  public enum VerificationMode {
    TYPE_ENABLE_2FA
  }

  /**
   * Each key is written by getIntent and read back by verifyCode, so both sides must use the same
   * constant.
   */
  private static final String EXTRA_MODE = "extra_mode";
  private static final String EXTRA_EMAIL = "extra_email";
  private static final String EXTRA_SIGNATURE = "extra_signature";

  /**
   * A null email means the signed-in user's email; a null signature sends the code for the
   * signed-in user.
   */
  public static Intent getIntent(Context context, VerificationMode mode, String email, String signature) {
    Intent intent = new Intent(context, TwoFactorAuthVerifyCodeActivity.class);
    intent.putExtra(EXTRA_MODE, mode);
    intent.putExtra(EXTRA_EMAIL, email);
    intent.putExtra(EXTRA_SIGNATURE, signature);
    return intent;
  }

  public ConfigurableActionBar mActionBar;
  public EditText mCodeEdit;
  public Button verifyButton;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_two_factor_auth_verify_code);

    mActionBar = (ConfigurableActionBar) findViewById(R.id.custom_action_bar);
    mCodeEdit = (EditText) findViewById(R.id.verifyCodeEdit);
    verifyButton = (Button) findViewById(R.id.verifyButton);
    // Only the cancel action is shown, and it just closes the screen.
    mActionBar.setRightVisible(false);

    mActionBar.setTitle(getString(R.string.two_factor_auth).toUpperCase());
    mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListenerImpl(){
      @Override public void onCancel() {
        finish();
      }
    });

    verifyButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        verifyCode();
      }
    });

    // Focuses the code field and asks for the soft keyboard to be visible on open, so the user can
    // type straight away.
    mCodeEdit.requestFocus();
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
  }

  public final void verifyCode() {
    // A blank or whitespace-only entry returns early, with no request sent and the button left
    // enabled.
    String code = mCodeEdit.getText().toString().trim();
    if (code.length() == 0) {
      return;
    }
    String email = getIntent().getStringExtra(EXTRA_EMAIL);
    User user = User.retrieveAuthUser();
    // An email passed in the intent takes precedence. If it is null and nobody is signed in, email
    // stays null and is still passed on.
    if (email == null && user != null) {
      email = user.getEmail();
    }

    // Disabled while the request is in flight, so only one code is sent per tap.
    verifyButton.setEnabled(false);
    TwoFactorAuthHelper.verifyTwoFactorAuth(this, email, code, getIntent().getStringExtra(EXTRA_SIGNATURE),
        new Callback<Integer>() {
          @Override public void update(Integer responseCode) {
            // The button is re-enabled on every response before branching, so a rejected code can
            // be retried.
            verifyButton.setEnabled(true);
            if (responseCode == 200) {
              startActivity(TwoFactorAuthSuccessActivity.getIntent(getContext()));
              finish();
            } else {
              Utils.showToast(getContext(), R.string.failure_general);
            }
          }
        });
  }
}
