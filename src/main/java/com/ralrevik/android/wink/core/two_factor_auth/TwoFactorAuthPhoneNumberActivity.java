/*
 * Collects the phone number used for two-factor authentication and starts setup. The field
 * reformats as the user types, and the send button stays enabled only while
 * Utils.isValidPhoneNumber accepts the field's contents. A tap runs a chain:
 * updatePhoneNumberAndSendCode strips the input to digits and validates it, updatePhoneNumber
 * saves it on the signed-in User through the server, and sendCode then requests setup by email. On
 * a 200, sendCode opens the verification screen and closes this one; a failure at either step
 * re-enables the button and shows a toast.
 */
package com.ralrevik.android.wink.core.two_factor_auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TwoFactorAuthPhoneNumberActivity extends BaseActivity {

  public static final Logger log = LoggerFactory.getLogger(TwoFactorAuthPhoneNumberActivity.class);

  public static Intent getIntent(Context context) {
    Intent intent = new Intent(context, TwoFactorAuthPhoneNumberActivity.class);
    return intent;
  }

  public ConfigurableActionBar mActionBar;
  public EditText mPhoneEdit;
  public Button sendCodeButton;

  /**
   * Checks the full formatted text, separators included, whereas the click path validates the
   * digits only.
   */
  public final void enableSaveButton() {
    String currentPhone = mPhoneEdit.getText().toString();
    boolean isValidPhone = Utils.isValidPhoneNumber(currentPhone);
    sendCodeButton.setEnabled(isValidPhone);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_two_factor_auth_phone_number);

    mActionBar = (ConfigurableActionBar) findViewById(R.id.custom_action_bar);
    mPhoneEdit = (EditText)findViewById(R.id.memberMobilePhoneUpdateEditText);
    sendCodeButton = (Button)findViewById(R.id.sendCodeButton);
    mActionBar.setRightVisible(false);

    mActionBar.setTitle(getString(R.string.two_factor_auth).toUpperCase());
    mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListenerImpl(){
      @Override public void onCancel() {
        finish();
      }
    });

    mPhoneEdit.addTextChangedListener(new PhoneNumberFormattingTextWatcher(){
      @Override public synchronized void afterTextChanged(Editable s) {
        // super runs first so the number is reformatted before enableSaveButton reads it.
        super.afterTextChanged(s);
        enableSaveButton();
      }
    });

    sendCodeButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        updatePhoneNumberAndSendCode();
      }
    });

    User user = User.retrieveAuthUser();
    if (user != null) {
      // Prefills the saved number; setText also fires the watcher, and enableSaveButton is called
      // directly as well.
      mPhoneEdit.setText(user.getPhoneNumber());
      enableSaveButton();
    }

    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
  }

  @Override public void onResume() {
    super.onResume();
    User user = User.retrieveAuthUser();
    // The screen cannot work without a signed-in user, so in that case it closes itself.
    if (user == null) {
      log.debug("onResume: no user to edit!");
      finish();
    }
  }

  public final void sendCode(User user, final String phoneNumber) {
    sendCodeButton.setEnabled(false);


    TwoFactorAuthHelper.setupTwoFactorAuth(this, user.getEmail(), new Callback<Integer>() {
      @Override public void update(Integer responseCode) {
        // Opens verification in enable mode with two null arguments; finish removes this screen so
        // going back from verification does not return here.
        if (responseCode == 200) {
          Intent intent = TwoFactorAuthVerifyCodeActivity.getIntent(getContext(),
                                                                    TwoFactorAuthVerifyCodeActivity.VerificationMode.TYPE_ENABLE_2FA, null, null);
          TwoFactorAuthPhoneNumberActivity.this.startActivity(intent);
          finish();
        } else {
          // The button was disabled when this request began and is turned back on only on failure;
          // on success the screen closes.
          sendCodeButton.setEnabled(true);
          Utils.showToast(getContext(), R.string.unexpected_error);
        }
      }
    });
  }

  public final void updatePhoneNumber(User user, final String phoneNumber) {
    // The number is set on the local User before the server update, so the local value changes
    // even if the update then fails.
    user.setPhoneNumber(phoneNumber);
    sendCodeButton.setEnabled(false);

    user.update(getContext(), new User.ResponseHandler(getContext()) {
      @Override public void onSuccess(User user) {
        // Setup is requested only if isPresent() holds when the update returns.
        if(isPresent()) {
          sendCode(user, phoneNumber);
        }
      }

      @Override public void onFailure(Throwable e, String[] errors) {
        sendCodeButton.setEnabled(true);
        Utils.showToast(getContext(), R.string.unexpected_error);
      }
    });
  }

  public final void updatePhoneNumberAndSendCode() {
    // Formatting characters are removed before validation and saving, so the formatted field text
    // becomes a digits-only string.
    String phoneNumber = Utils.getPhoneNumberDigits(mPhoneEdit.getText().toString());
    if (!Utils.isValidPhoneNumber(phoneNumber)) {
      Utils.showToast(getContext(), R.string.invalid_phone_number);
      return;
    }

    User user = User.retrieveAuthUser();
    // With no signed-in user, nothing is saved or sent and no message is shown.
    if (user == null) {
      return;
    }

    updatePhoneNumber(user, phoneNumber);
  }
}
