/*
 * A provisioning slide that collects a Wi-Fi network name and password, prefilled from the current
 * connection or from saved networks. The choose button opens a WifiDialogFragment, and
 * onNetworkSelected writes the chosen SSID into the field. The share button checks scan results
 * for the typed SSID and may show a 5 GHz, WEP or empty-password dialog; the path with no dialog
 * and each dialog's Continue button all call warnWhitespaceIfNeeded, whose callback writes the
 * trimmed password back and calls advanceToNextSlide. That method stores both values in
 * WinkCoreApplication and asks the hosting context, which must be a BaseActivity and a
 * SlideListener, to show the next slide.
 */
package com.ralrevik.android.wink.core.provisioning.slideview;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.FlowSlide;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WinkCoreApplication;
import com.ralrevik.android.wink.core.provisioning.WifiDialogFragment;
import com.ralrevik.android.wink.core.ui.EditTextWithButtonView;
import com.ralrevik.android.wink.core.ui.PasswordEditTextView;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WifiSlideView extends ProvisioningSlideView {
  /**
   * Replaced in initView by Utils.getNetworks; keys are used as SSIDs and values as their
   * passwords, and insertion order decides the fallback default network.
   */
  public LinkedHashMap<String, String> mNetworks = new LinkedHashMap<String, String>();
  /**
   * Passed to the network dialog each time it opens; stays null until setProtectedPrefix is
   * called.
   */
  public String mProtectedPrefix;
  public EditTextWithButtonView mNetworkEditTextView;
  public TextView mHeadingTextView;
  public TextView mContentTextView;
  public Button mShareWifiButton;
  public PasswordEditTextView mPasswordEditTextView;

  public static final Logger log = LoggerFactory.getLogger(WifiSlideView.class);

  public WifiSlideView(Context context) {
    super(context);
  }

  public WifiSlideView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public WifiSlideView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public int getLayoutRes() {
    return R.layout.wifi_settings_slide;
  }

  public void initView() {
    mHeadingTextView = findViewById(R.id.heading);
    mHeadingTextView.requestFocus();
    mContentTextView = findViewById(R.id.description);
    mNetworkEditTextView = findViewById(R.id.network);
    mNetworkEditTextView.setNextFocus(R.id.password);
    mPasswordEditTextView = findViewById(R.id.password);
    mPasswordEditTextView.setEditTextBackgroundResource(R.drawable.login_edit_text);
    mPasswordEditTextView.setPasswordVisible(true);
    mShareWifiButton = findViewById(R.id.share_wifi_button);
    mNetworks = Utils.getNetworks(getContext());

    String defaultNetwork = Utils.getCurrentWifiNetwork(getContext());
    String defaultPassword = "";
    // A known current network is preferred; if it has no saved password, the password field starts
    // empty.
    if (defaultNetwork != null && defaultNetwork.length() > 0) {
      if (mNetworks.get(defaultNetwork) != null) {
        defaultPassword = mNetworks.get(defaultNetwork);
      }
    } else {
      // With no current network, the most recently inserted saved network is used; for keys A, B,
      // C it picks C and its password. An empty map leaves the network null and the password
      // empty.
      if (mNetworks.size() > 0) {
        ArrayList<String> keys = new ArrayList(mNetworks.keySet());
        defaultNetwork = keys.get(mNetworks.size() - 1);
        defaultPassword = mNetworks.get(defaultNetwork);
      }
    }

    mNetworkEditTextView.setText(defaultNetwork);
    mNetworkEditTextView.setHint(R.string.wink_core_slideshow_network_name_hint);
    mNetworkEditTextView.setButtonText(R.string.wink_core_slideshow_choose_network);
    mNetworkEditTextView.setEditTextBackgroundResource(R.drawable.login_edit_text);
    mNetworkEditTextView.setOnButtonClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The cast needs any override of getNetworkDialog to return a WifiDialogFragment, or the
        // click throws ClassCastException.
        WifiDialogFragment dialogFragment = (WifiDialogFragment) getNetworkDialog();
        dialogFragment.setProtectedPrefix(mProtectedPrefix);
        dialogFragment.show(((BaseActivity) getContext()).getSupportFragmentManager(), "WifiDialogFragment");
      }
    });

    mPasswordEditTextView.setText(defaultPassword);
    mShareWifiButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        final String ssid = mNetworkEditTextView.getText().toString();
        final String password = mPasswordEditTextView.getText().toString();

        //checks the access points of the network, warns if all of them are 5GHz or all use WEP
        List<ScanResult> list = Utils.getScanResults(getContext(), ssid);
        // An empty scan list starts both flags as false, so an unseen network never triggers the 5
        // GHz or WEP warning.
        boolean warn5Ghz = list.size() > 0;
        boolean warnWep = warn5Ghz;
        for (ScanResult scan : list) {
          // The &= keeps a flag true only if every access point matches; for scans at 2412 and
          // 5180 MHz warn5Ghz ends false, since 4000 MHz separates the 2.4 GHz band from the 5 GHz
          // band.
          warn5Ghz &= scan.frequency >= 4000;
          warnWep &= scan.capabilities.contains("WEP");
        }
        // Only one dialog is shown, checked in this order: all 5 GHz, then all WEP when WEP is
        // unsupported, then an empty password.
        if (warn5Ghz) {
          show5GHzWarningDialog();
        } else if (warnWep && !supportsWEP()) {
          showWEPWarningDialog();
        } else if (password == null || password.length() == 0) {
          showNoPasswordDialog();
        } else {
          warnWhitespaceIfNeeded();
        }
      }
    });
  }

  public Fragment getNetworkDialog() {
    return new WifiDialogFragment();
  }

  public void configure(FlowSlide network_required_slide) {
    mContentTextView.setText(network_required_slide.copy);

    // This class returns true, so the field stays editable here; a subclass returning false limits
    // the user to networks picked from the dialog.
    if (!supportsHidden()) {
      mNetworkEditTextView.setReadOnly();
    }
  }

  public void onNetworkSelected(String SSID) {
    mNetworkEditTextView.setText(SSID);
    // The SSID is stored right away as well as again in advanceToNextSlide.
    WinkCoreApplication.setSSID(SSID);
  }

  public void setProtectedPrefix(String protectedPrefix) {
    mProtectedPrefix = protectedPrefix;
  }

  public void advanceToNextSlide() {
    String SSID = mNetworkEditTextView.getText().toString();
    // Despite the name, this holds the password field's text exactly as shown.
    String passhash = mPasswordEditTextView.getText().toString();
    log.debug("advanceToNextSlide " + SSID);
    WinkCoreApplication.setSSID(SSID);
    WinkCoreApplication.setPassword(passhash);
    ((SlideListener) getContext()).showNextSlide();
  }

  public void showNoPasswordDialog() {
    WinkDialogBuilder builder = new WinkDialogBuilder(getContext());
    builder.setTitle(R.string.wink_core_slideshow_no_password);
    builder.setMessage(R.string.wink_core_slideshow_no_password_explanation);
    builder.setPositiveButton(R.string.continue_title, new MaterialDialog.SingleButtonCallback() {
      @Override
      public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        warnWhitespaceIfNeeded();
      }
    });
    // A null callback means Cancel only closes the dialog, leaving the slide where it is.
    builder.setNegativeButton(R.string.cancel, null);
    builder.show();
  }

  public void show5GHzWarningDialog() {
    WinkDialogBuilder builder = new WinkDialogBuilder(getContext());
    builder.setTitle(R.string.not_supported_5_ghz);
    builder.setMessage(R.string.looks_like_5_ghz);
    builder.setPositiveButton(R.string.continue_title, new MaterialDialog.SingleButtonCallback() {
      @Override
      public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        warnWhitespaceIfNeeded();
      }
    });
    builder.setNegativeButton(R.string.cancel, null);
    builder.show();
  }

  public void showWEPWarningDialog() {
    WinkDialogBuilder builder = new WinkDialogBuilder(getContext());
    builder.setTitle(R.string.not_supported_wep);
    builder.setMessage(R.string.looks_like_wep);
    builder.setPositiveButton(R.string.continue_title, new MaterialDialog.SingleButtonCallback() {
      @Override
      public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        warnWhitespaceIfNeeded();
      }
    });
    builder.setNegativeButton(R.string.cancel, null);
    builder.show();
  }

  public void warnWhitespaceIfNeeded() {
    String password = mPasswordEditTextView.getText().toString();

    // The slide advances only from this callback, after the trimmed password has been written back
    // to the field.
    Utils.warnWhitespaceIfNeeded(getContext(), password, getContext().getString(R.string.password_lc),
        new Utils.WarnWhitespaceCallback() {
          @Override
          public void trimmedInput(String output) {
            mPasswordEditTextView.setText(output);
            advanceToNextSlide();
          }
        });
  }

  /**
   * Overridable hook read by configure; returning false makes the network field read-only.
   */
  public boolean supportsHidden() {
    return true;
  }

  /**
   * Overridable hook; returning false lets the share button show the WEP warning when every
   * scanned access point uses WEP.
   */
  public boolean supportsWEP() {
    return true;
  }
}
