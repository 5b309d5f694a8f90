/*
 * Shows a confirmation screen for two-factor authentication, with a Done button in place of a back
 * action. The title is built from a format string using the lowercased "disabled" label. The
 * signed-in user's number is formatted with PhoneNumberUtils, and then the number, body and
 * footnote views are hidden, leaving only the title shown.
 */
package com.ralrevik.android.wink.core.two_factor_auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.TextView;

import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TwoFactorAuthSuccessActivity extends BaseActivity {

  public static final Logger log = LoggerFactory.getLogger(TwoFactorAuthSuccessActivity.class);

  public static Intent getIntent(Context context) {
    Intent intent = new Intent(context, TwoFactorAuthSuccessActivity.class);
    return intent;
  }

  public ConfigurableActionBar mActionBar;
  public TextView twoFactorSuccessTitle;
  public TextView twoFactorSuccessNumber;
  public TextView twoFactorSuccessBody;
  public TextView twoFactorSuccessFootnote;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_two_factor_auth_success);

    mActionBar = (ConfigurableActionBar) findViewById(R.id.custom_action_bar);
    twoFactorSuccessTitle = (TextView)findViewById(R.id.twoFactorSuccessTitle);
    twoFactorSuccessNumber = (TextView)findViewById(R.id.twoFactorSuccessNumber);
    twoFactorSuccessBody = (TextView)findViewById(R.id.twoFactorSuccessBody);
    twoFactorSuccessFootnote = (TextView)findViewById(R.id.twoFactorSuccessFootnote);
    // Only the right-hand Done action is shown and its onDone callback closes the screen; the left
    // action is hidden, so no cancel path is offered.
    mActionBar.setRightVisible(true);
    mActionBar.setRightText(R.string.done);
    mActionBar.setLeftVisible(false);

    mActionBar.setTitle(getString(R.string.two_factor_auth).toUpperCase());
    mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListenerImpl(){
      @Override public void onDone() {
        finish();
      }
    });

    User user = User.retrieveAuthUser();
    // The user may be absent, in which case no number is set.
    if (user != null) {
      String formattedNumber = PhoneNumberUtils.formatNumber(user.getPhoneNumber());
      twoFactorSuccessNumber.setText(formattedNumber);
    }

    // Lowercased so it reads correctly inside the sentence the format string builds; a label of
    // "Disabled", for example, becomes "disabled".
    String status = getString(R.string.disabled).toLowerCase();
    twoFactorSuccessTitle.setText(getString(R.string.two_factor_auth_success_title, status));
    twoFactorSuccessNumber.setVisibility(View.GONE);
    twoFactorSuccessBody.setVisibility(View.GONE);
    twoFactorSuccessFootnote.setVisibility(View.GONE);
  }
}
