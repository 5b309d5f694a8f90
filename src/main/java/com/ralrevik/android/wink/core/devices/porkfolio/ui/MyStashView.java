/*
 * Shows a piggy bank's savings goal, its graph and the name of the current month, with buttons to
 * change the goal or withdraw money. The host calls setParentFragment, setPiggyBank and
 * setEnabled(true). Both button handlers return early while mEnabled is false, and the dialogs are
 * shown on the parent fragment's fragment manager with that fragment as target. The goal button
 * opens GoalPickerFragment. The withdraw button opens a list that either empties the bank through
 * withdrawAll or opens WithdrawPickerFragment. Both pickers and withdrawAll report changes through
 * the shared PiggyUpdatesListener.
 */
package com.ralrevik.android.wink.core.devices.porkfolio.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.porkfolio.PiggyBank;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.porkfolio.util.CurrencyUtil;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MyStashView extends RelativeLayout {

  public static final Logger log = LoggerFactory.getLogger(MyStashView.class);

  public Context mContext;
  public TextView mGoalLabelTextView;
  public TextView mGoalAmountTextView;
  public PorkfolioView.PiggyUpdatesListener mPiggyBankListener;
  public GoalGraphView mGoalGraphView;
  public Button mSetNewGoalButton;
  public Button mGimmeMoneyButton;
  public View.OnClickListener onCloseListener;
  public ImageButton mCloseGraph;
  public PiggyBank mPiggyBank;
  /**
   * Starts false, so the set-goal and withdraw buttons do nothing until setEnabled(true) is
   * called.
   */
  public boolean mEnabled = false;
  public BaseDevicePagerFragment mParentFragment;

  public MyStashView(Context context) {
    super(context);
    init(context);
  }

  /**
   * The goal text is savings_goal in cents divided by 100 as a double and formatted for the bank's
   * locale, so 7200 shows as 72. The label is set even without a bank, to the full name of the
   * current month in the default locale.
   */
  public final void bindModel() {
    if (mPiggyBank != null) {
      mGoalGraphView.setPiggyBank(mPiggyBank);
      double savings = mPiggyBank.savings_goal;
      savings = savings / 100;
      String goalString = CurrencyUtil.formatIntegerOnly(savings, mPiggyBank.pigLocale());
      mGoalAmountTextView.setText(goalString);
    }
    final Calendar planningCalendar = Calendar.getInstance();
    planningCalendar.setTime(new Date());

    mGoalLabelTextView.setText(new SimpleDateFormat("MMMM").format(planningCalendar.getTime()));
  }

  public PiggyBank getPiggyBank() {
    return mPiggyBank;
  }

  /**
   * Inflates the layout into this view, so initializeViews can find the children by id straight
   * away; every constructor runs this step.
   */
  public final void init(Context context) {
    mContext = context;
    LayoutInflater.from(context).inflate(R.layout.fragment_my_stash, this, true);

    initializeViews();
  }

  public final void initializeViews() {
    mGoalLabelTextView = (TextView)findViewById(R.id.goal_label);
    mGoalAmountTextView = (TextView)findViewById(R.id.goal_amount);
    mGoalGraphView = (GoalGraphView)findViewById(R.id.graph);
    mSetNewGoalButton = (Button)findViewById(R.id.set_new_goal);
    mSetNewGoalButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        showSetGoalDialog();
      }
    });
    mGimmeMoneyButton = (Button)findViewById(R.id.gimme_money);
    mGimmeMoneyButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        showWithdrawDialog();
      }
    });
    mCloseGraph = (ImageButton)findViewById(R.id.close_graph);
  }

  @Override
  public void setEnabled(boolean enabled) {
    mEnabled = enabled;
  }

  public void setOnCloseListener(View.OnClickListener onClickListener) {
    onCloseListener = onClickListener;
    mCloseGraph.setOnClickListener(onCloseListener);
  }

  public void setParentFragment(BaseDevicePagerFragment parentFragment) {
    mParentFragment = parentFragment;
    // Kiosk mode hides both action buttons, and nothing in this class makes them visible again.
    if (parentFragment.isKioskMode()) {
      mSetNewGoalButton.setVisibility(View.GONE);
      mGimmeMoneyButton.setVisibility(View.GONE);
    }
  }

  public void setPiggyBank(PiggyBank piggyBank) {
    // A null bank is ignored, so the previous bank and its display stay as they were.
    if (piggyBank == null) return;
    mPiggyBank = piggyBank;
    bindModel();
  }

  public void setPiggyUpdateListener(PorkfolioView.PiggyUpdatesListener listeners) {
    mPiggyBankListener = listeners;
  }

  public final void showSetGoalDialog() {
    if (!mEnabled) return;
    GoalPickerFragment picker = new GoalPickerFragment();
    // Like the withdraw picker, the goal picker goes on the parent's own fragment manager, the one
    // that holds its target.
    picker.setTargetFragment(mParentFragment, 0);
    picker.setPiggyBank(mPiggyBank);
    picker.setPiggyBankUpdatesListener(mPiggyBankListener);
    picker.show(mParentFragment.getFragmentManager(), "GoalPickerFragment");
  }

  public MyStashView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public MyStashView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  /**
   * Reached only from the withdraw list, so this method has no mEnabled check of its own. The
   * picker gets the same target, bank and listener as the goal picker, plus a false deposit
   * argument.
   */
  public final void showWithdrawAmountDialog() {
    WithdrawPickerFragment picker = new WithdrawPickerFragment();
    picker.setTargetFragment(mParentFragment, 0);
    picker.setPiggyBank(mPiggyBank);
    picker.setPiggyUpdateListener(mPiggyBankListener);

    Bundle args = new Bundle();
    args.putBoolean("WithdrawPicker.deposit", false);
    picker.setArguments(args);

    picker.show(mParentFragment.getFragmentManager(), "WithdrawPickerFragment");
  }

  public final void showWithdrawDialog() {
    if (!mEnabled) return;

    WinkDialogBuilder builder = new WinkDialogBuilder(mContext);
    ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(mContext, android.R.layout.simple_list_item_1, mContext.getResources().getStringArray(R.array.withdraw_options)) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((TextView)view.findViewById(android.R.id.text1)).setTextColor(mContext.getResources().getColor(R.color.wink_dark_slate));
        return view;
      }
    };

    builder.setMessage(0);
    // The title follows the same rule as the currency sign: a US locale gets the dollar text, and
    // any other locale gets the euro text.
    builder.setTitle(mPiggyBank.pigLocale().equals(Locale.US) ? R.string.pf_withdraw_message_usd : R.string.pf_withdraw_message_euro);
    builder.setAdapter(adapter, new MaterialDialog.ListCallback() {
      @Override
      public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
        // Row 0 empties the bank and row 1 asks for an amount; any other row does nothing.
        if (position == 0) {
          withdrawAll();
        } else if (position == 1) {
          showWithdrawAmountDialog();
        }
      }
    });

    builder.create().show();
  }

  public final void withdrawAll() {
    if (mPiggyBank == null) return;
    // Withdrawing everything is sent as a deposit of minus the current balance, so a balance of
    // 7200 goes out as -7200.
    mPiggyBank.makeDeposit(-mPiggyBank.balance, mContext, new BaseResponseHandler() {
      @Override
      public void onFailure(Throwable error, String message) {
        // On failure the balance is left as it was and only a toast is shown.
        Utils.showToast(mContext, R.string.failure_general);
      }

      @Override
      public void onFinish() {
        super.onFinish();
      }

      @Override
      public void onSuccess(String content) {
        // The balance is set to zero locally only after the request succeeds. The listener and the
        // parent fragment are then notified.
        mPiggyBank.balance = 0;
        mPiggyBankListener.onPorkfolioUpdate(mPiggyBank, true);
        mParentFragment.onNotifyDataSetChanged();
      }
    });
  }
}
