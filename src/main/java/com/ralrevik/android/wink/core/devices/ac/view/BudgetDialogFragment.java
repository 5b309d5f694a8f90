/*
 * Builds a dialog telling the user an air conditioner is over its budget, with a Learn more button
 * that opens AcLearnMoreActivity. Callers set the overage and device id before the dialog is
 * created. onCreateDialog then calls initialize to inflate the layout and fill in the error text,
 * and wraps it in a dialog with cancel and learn-more buttons.
 */
package com.ralrevik.android.wink.core.devices.ac.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.ac.activity.AcLearnMoreActivity;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;

import java.util.Locale;

public class BudgetDialogFragment extends DialogFragment {

  public Float mBudgetOverage;

  public View mView;
  public TextView mBudgetError;
  public String mAirConditionerId;

  public final void initialize() {
    mView = getActivity().getLayoutInflater().inflate(R.layout.ac_budget_dialog, null, false);
    mBudgetError = (TextView) mView.findViewById(R.id.budget_error);

    // Without an overage amount, a generic over-budget message is shown instead.
    if (mBudgetOverage == null) {
      mBudgetError.setText(getActivity().getString(R.string.budget_error_over));
    }

    if (mBudgetOverage != null) {
      // The overage is truncated to whole dollars, so 12.7f becomes "$12". The red span starts at
      // the first "$" in the upper-cased message and covers those 3 characters.
      String overage = String.format("$%d", (int) mBudgetOverage.floatValue());
      String budgetText = String.format(getString(R.string.budget_error_amount), overage).toUpperCase(Locale.getDefault());
      Spannable overageText = new SpannableString(budgetText);
      int index = budgetText.indexOf("$");
      overageText.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.wink_red))
              , index, index + overage.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      mBudgetError.setText(overageText);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    initialize();

    WinkDialogBuilder builder = new WinkDialogBuilder(getActivity());
    return builder.setView(mView)
            .setTitle(0)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.learn_more, new MaterialDialog.SingleButtonCallback() {
              @Override
              public void onClick(MaterialDialog dialog, DialogAction which) {
                Intent setRobot = new Intent(getActivity(), AcLearnMoreActivity.class);
                // The id extra is added only when an id was set.
                if (mAirConditionerId != null) {
                  setRobot.putExtra("object_id", mAirConditionerId);
                }
                getActivity().startActivity(setRobot);
              }
            })
            .create();
  }

  public void setBudgetOverage(Float budgetOverage) {
    mBudgetOverage = budgetOverage;
  }

  public void setAirConditionerId(String id) {
    mAirConditionerId = id;
  }
}
