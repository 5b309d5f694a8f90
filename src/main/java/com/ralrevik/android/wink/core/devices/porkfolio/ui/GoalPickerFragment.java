/*
 * Builds a dialog with two digit wheels for choosing a piggy bank's savings goal, then saves the
 * choice to the server. The caller sets the PiggyBank and an optional updates listener before the
 * dialog is shown. onCreateDialog calls initialize, which inflates the layout, fills both wheels
 * from the current goal and picks the currency sign. Pressing OK turns the two digits back into
 * cents, writes them onto the shared PiggyBank and sends an update; the listener is told only on
 * success.
 */
package com.ralrevik.android.wink.core.devices.porkfolio.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.porkfolio.PiggyBank;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.porkfolio.util.CurrencyUtil;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.Locale;

import net.simonvt.numberpicker.NumberPicker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoalPickerFragment extends DialogFragment {
  public static final Logger log = LoggerFactory.getLogger(GoalPickerFragment.class);
  public PiggyBank mPiggyBank;
  public View mView;
  public NumberPicker mNumberPicker;
  public NumberPicker mNumberPicker2;
  public TextView mDollarSign;
  public TextView mEuroSign;
  public PorkfolioView.PiggyUpdatesListener mPiggyBankListener;

  public GoalPickerFragment() {
    super();
  }

  /**
   * Does nothing when no PiggyBank is set, so setPiggyBank must come first. Each wheel holds one
   * digit from 0 to 9 with wrapping off, so a goal can run from 0 to 9900 cents in steps of 100.
   */
  public final void initialize() {
    if (mPiggyBank == null) return;

    mView = getActivity().getLayoutInflater().inflate(R.layout.dialog_goal_picker, null, false);
    // thousands and hundreds digits of the current goal
    int[] existingValues = new int[] {0, 0};
    int savings_goal = mPiggyBank.savings_goal;
    // Splits the cents goal into its thousands and hundreds digits. For 4500 the wheels get 4 and
    // (4500 - 4000) / 100 = 5, and anything below 100 is dropped. A goal of zero or less leaves
    // both wheels at 0.
    if (savings_goal > 0) {
      existingValues[0] = (savings_goal / 1000);
      existingValues[1] = (savings_goal - (existingValues[0] * 1000)) / 100;
    }
    mNumberPicker = (NumberPicker)mView.findViewById(R.id.number_picker);
    mNumberPicker.setWrapSelectorWheel(false);
    mNumberPicker.setMinValue(0);
    mNumberPicker.setMaxValue(9);
    mNumberPicker.setValue(existingValues[0]);

    mNumberPicker2 = (NumberPicker)mView.findViewById(R.id.number_picker_2);
    mNumberPicker2.setWrapSelectorWheel(false);
    mNumberPicker2.setMinValue(0);
    mNumberPicker2.setMaxValue(9);
    mNumberPicker2.setValue(existingValues[1]);

    // read the picker values back from the formatted goal
    String strValue = CurrencyUtil.formatIntegerOnly(mPiggyBank.savings_goal);

    // When the formatted goal is two characters long, the first wheel is reset to 0 and the second
    // takes the character at index 1, replacing the values set above.
    if (strValue.length() == 2) {
      char digit2 = strValue.charAt(1);
      mNumberPicker.setValue(0);
      mNumberPicker2.setValue(Integer.parseInt(String.valueOf(digit2)));
    }

    if (strValue.length() == 3) {
      char digit2 = strValue.charAt(1);
      char digit3 = strValue.charAt(2);

      // A space at index 1 counts as 0 for the first wheel, while the character at index 2 goes to
      // the second wheel.
      if (digit2 == ' ') {
        mNumberPicker.setValue(0);
      } else {
        mNumberPicker.setValue(Integer.parseInt(String.valueOf(digit2)));
      }

      mNumberPicker2.setValue(Integer.parseInt(String.valueOf(digit3)));
    }

    mDollarSign = (TextView)mView.findViewById(R.id.dollar_sign);
    mEuroSign = (TextView)mView.findViewById(R.id.euro_sign);
    // Only a US locale shows the dollar sign; any other locale shows the euro sign.
    if (mPiggyBank.pigLocale().equals(Locale.US)) {
      mDollarSign.setVisibility(View.VISIBLE);
      mEuroSign.setVisibility(View.GONE);
    } else {
      mDollarSign.setVisibility(View.GONE);
      mEuroSign.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    initialize();
    return new WinkDialogBuilder(getActivity())
        .setView(mView)
        .setTitle(R.string.pf_goal_picker_title)
        .setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(android.R.string.ok, new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(MaterialDialog dialog, DialogAction which) {
            // create the goal in cents.
            int hundredsTen = mNumberPicker.getValue();
            int tensCents = mNumberPicker2.getValue();
            // Rebuilds the cents value as the first digit times 1000 plus the second times 100, so
            // wheels of 7 and 2 give 7200, which the stash view shows as 72. The value is set on
            // the shared PiggyBank before the request, so it stays changed locally even if the
            // update fails.
            mPiggyBank.savings_goal = (hundredsTen * 1000) + (tensCents * 100);
            // The application context is taken here so that the failure toast does not rely on the
            // fragment's activity when the response comes back later.
            final Context appContext = getActivity().getApplicationContext();
            mPiggyBank.update(getActivity(), new WinkDevice.ResponseHandler() {
              @Override
              public void onFailure(Throwable error, String message) {
                super.onFailure(error, message);
                Utils.showToast(appContext, R.string.failure_general);
              }

              @Override
              public void onSuccess(WinkDevice object) {
                // The listener is optional and is told before the base handler's success step
                // runs.
                if (mPiggyBankListener != null) {
                  mPiggyBankListener.onPorkfolioUpdate(mPiggyBank, true);
                }
                super.onSuccess(object);
              }
            });
          }
        })
        .create();
  }

  public void setPiggyBank(PiggyBank piggyBank) {
    mPiggyBank = piggyBank;
  }

  public void setPiggyBankUpdatesListener(PorkfolioView.PiggyUpdatesListener listener) {
    mPiggyBankListener = listener;
  }

}
