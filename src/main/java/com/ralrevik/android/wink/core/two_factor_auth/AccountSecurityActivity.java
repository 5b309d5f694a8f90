/*
 * Shows whether two-factor authentication is on and sends the toggle to the screen that changes
 * it: the disable screen when it is on, the phone-number setup screen when it is off. The label
 * and toggle state are refreshed from TwoFactorAuthHelper in onResume, so returning from either
 * screen shows the current state without extra callbacks.
 */
package com.ralrevik.android.wink.core.two_factor_auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.WinkToggleButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountSecurityActivity extends BaseActivity {

  public static final Logger log = LoggerFactory.getLogger(AccountSecurityActivity.class);

  public static Intent getIntent(Context context) {
    Intent intent = new Intent(context, AccountSecurityActivity.class);
    return intent;
  }

  public ConfigurableActionBar mActionBar;
  public TextView twoFactorEnabledText;
  public WinkToggleButton twoFactorEnableButton;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_account_security);

    mActionBar = (ConfigurableActionBar) findViewById(R.id.custom_action_bar);
    twoFactorEnabledText = (TextView)findViewById(R.id.twoFactorEnabledText);
    twoFactorEnableButton = (WinkToggleButton)findViewById(R.id.twoFactorEnableButton);
    mActionBar.setRightVisible(false);

    mActionBar.setTitle(getString(R.string.account_security).toUpperCase());
    // Cancel in the action bar just closes this screen.
    mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListenerImpl(){
      @Override public void onCancel() {
        finish();
      }
    });

    twoFactorEnableButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The state is read again at click time instead of trusting the toggle's checked flag.
        boolean is2FaEnabled = TwoFactorAuthHelper.is2FaEnabled();
        Intent intent = is2FaEnabled ? TwoFactorAuthDisableActivity.getIntent(getContext()) :
                TwoFactorAuthPhoneNumberActivity.getIntent(getContext());
        AccountSecurityActivity.this.startActivity(intent);
      }
    });
  }

  @Override public void onResume() {
    super.onResume();
    // Runs on every return to this screen, including after the disable or setup flow finishes.
    boolean is2FaEnabled = TwoFactorAuthHelper.is2FaEnabled();
    twoFactorEnabledText.setText(is2FaEnabled ? R.string.on : R.string.off);
    twoFactorEnableButton.setChecked(is2FaEnabled);
  }
}
