/*
 * Dialog fragment that turns four digit pickers into an amount in hundredths. It sends that amount
 * to the bank as a deposit, or as a negative deposit for a withdrawal. onCreateDialog reads the
 * mode, finds the bank again by its saved key after recreation, builds the pickers through
 * initialize and wires the OK button, and onSaveInstanceState stores that key. A withdrawal larger
 * than the balance is refused with a second dialog. Otherwise the request is sent, and on success
 * the local balance is adjusted and the listener is told.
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
import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.porkfolio.PiggyBank;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.Locale;

import net.simonvt.numberpicker.NumberPicker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog that picks a four-digit amount in hundredths (at most 9999) to deposit into or withdraw
 * from the bank. setPiggyBank must be called before it is first shown. A missing
 * "WithdrawPicker.deposit" argument means withdraw.
 */
public class WithdrawPickerFragment extends DialogFragment {
    public static final Logger log = LoggerFactory.getLogger(WithdrawPickerFragment.class);

    public View mView;
    public boolean mDeposit;
    public PiggyBank mPiggyBank;
    public PorkfolioView.PiggyUpdatesListener mPiggyBankListener;
    /**
     * mNumberPicker holds the thousands digit and mNumberPicker4 the ones digit. initialize and
     * the OK handler both depend on this order.
     */
    public NumberPicker mNumberPicker;
    public NumberPicker mNumberPicker2;
    public NumberPicker mNumberPicker3;
    public NumberPicker mNumberPicker4;
    public TextView mDollarSign;
    public TextView mEuroSign;
    public TextView mDelimiter;

    /**
     * Reads mDeposit and mPiggyBank, so both must be set first, and it inflates a fresh view on
     * each call. values and maxValues are indexed ones first, so index 3 is the thousands digit.
     */
    public final void initialize() {

        // For a deposit, every picker starts at 0 and runs from 0 to 9, which allows any amount
        // from 0 to 9999.
        int[] values = new int[]{0,0,0,0};
        int[] maxValues = new int[]{9,9,9,9};

        // When withdrawing, start at the current balance: the leading digit may go up to the
        // balance's leading digit, higher digits stay at 0 and lower digits may go up to 9
        if (!mDeposit) {
            values = new int[]{0, 0, 0, 0};
            maxValues = new int[]{0, 0, 0, 0};

            int balance = mPiggyBank.balance;

            // Whatever is left in balance after four digits have been taken shows whether the
            // balance has digits above the thousands.
            for (int i = 0; i < 4; i++) {
                values[i] = balance % 10;
                balance = balance / 10;
            }

            // Caps leading zeros at 0 and the leading digit at itself. 305 gives values {5,0,3,0}
            // and caps {9,9,3,0}. A zero balance locks every picker at 0. A balance above 9999,
            // with digits left over, frees every picker up to 9.
            boolean reachedBiggestDigit = balance > 0;
            for (int i = 3; i >= 0; i--) {
                if (!reachedBiggestDigit) {
                    if (values[i] != 0) {
                        maxValues[i] = values[i];
                        reachedBiggestDigit = true;
                    } else {
                        maxValues[i] = 0;
                    }
                } else {
                    maxValues[i] = 9;
                }
            }
        }

        // Inflated with no parent, because the dialog builder hosts the view.
        mView = getActivity().getLayoutInflater().inflate(R.layout.dialog_withdraw_picker, null, false);

        // First
        mNumberPicker = (NumberPicker) mView.findViewById(R.id.number_picker);
        // Wrapping is off, so the wheel stops at 0 and at its cap instead of jumping from one to
        // the other.
        mNumberPicker.setWrapSelectorWheel(false);
        mNumberPicker.setMinValue(0);
        mNumberPicker.setMaxValue(maxValues[3]);
        mNumberPicker.setValue(values[3]);

        // Second
        mNumberPicker2 = (NumberPicker) mView.findViewById(R.id.number_picker_2);
        mNumberPicker2.setWrapSelectorWheel(false);
        mNumberPicker2.setMinValue(0);
        mNumberPicker2.setMaxValue(maxValues[2]);
        mNumberPicker2.setValue(values[2]);

        // Third
        mNumberPicker3 = (NumberPicker) mView.findViewById(R.id.number_picker_3);
        mNumberPicker3.setWrapSelectorWheel(false);
        mNumberPicker3.setMinValue(0);
        mNumberPicker3.setMaxValue(maxValues[1]);
        mNumberPicker3.setValue(values[1]);

        // Fourth
        mNumberPicker4 = (NumberPicker) mView.findViewById(R.id.number_picker_4);
        mNumberPicker4.setWrapSelectorWheel(false);
        mNumberPicker4.setMinValue(0);
        mNumberPicker4.setMaxValue(maxValues[0]);
        mNumberPicker4.setValue(values[0]);

        mDollarSign = (TextView) mView.findViewById(R.id.dollar_sign);
        mEuroSign = (TextView) mView.findViewById(R.id.euro_sign);
        mDelimiter = (TextView) mView.findViewById(R.id.delimiter);
        // A US bank shows a dollar sign and a point separator, and every other locale gets a euro
        // sign and a comma.
        if (mPiggyBank.pigLocale().equals(Locale.US)) {
            mDollarSign.setVisibility(View.VISIBLE);
            mEuroSign.setVisibility(View.GONE);
            mDelimiter.setText(".");
        } else {
            mDollarSign.setVisibility(View.GONE);
            mEuroSign.setVisibility(View.VISIBLE);
            mDelimiter.setText(",");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the key is saved, and the bank must already be set. onCreateDialog looks the bank
        // up again from this key.
        outState.putString("object_key", mPiggyBank.getKey());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments must not be null, so the fragment has to be created with an arguments
        // bundle.
        mDeposit = getArguments().getBoolean("WithdrawPicker.deposit", false);
        // A fragment the system rebuilt, after a rotation for example, finds its bank again by key.
        if (savedInstanceState != null) {
            mPiggyBank = (PiggyBank) WinkDevice.retrieve(savedInstanceState.getString("object_key"));
        }
        initialize();

        WinkDialogBuilder winkDialogBuilder = new WinkDialogBuilder(getActivity())
                .setView(mView)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        // Picker one holds the thousands digit, so the values 1, 2, 0, 5 give 1000
                        // + 200 + 0 + 5 = 1205, which is 12.05.
                        int index4 = mNumberPicker.getValue();
                        int index3 = mNumberPicker2.getValue();
                        int index2 = mNumberPicker3.getValue();
                        int index1 = mNumberPicker4.getValue();

                        int ones = index1;
                        int tens = index2 * 10;
                        int hundreds = index3 * 100;
                        int thousands = index4 * 1000;

                        final int amount = thousands + hundreds + tens + ones;

                        // The caps bound only the leading digit, so with a balance of 305 the
                        // pickers still allow 399. This check refuses such an amount with a
                        // message and sends nothing.
                        if (!mDeposit && mPiggyBank.balance < amount) {
                            WinkDialogBuilder winkDialogBuilder = new WinkDialogBuilder(getActivity());
                            winkDialogBuilder.setTitle(R.string.pf_withdraw_too_much_title);
                            winkDialogBuilder.setMessage(R.string.pf_withdraw_too_much_message);
                            winkDialogBuilder.setPositiveButton(android.R.string.ok, null);
                            winkDialogBuilder.show();
                        } else {
                            // Withdrawals use the same deposit call with a negated amount, so
                            // withdrawing 150 sends -150.
                            final int finalAmount = mDeposit ? amount : -amount;

                            // Taken now, so the failure toast does not depend on the fragment
                            // still being attached when the response arrives.
                            final Context appContext = getActivity().getApplicationContext();
                            mPiggyBank.makeDeposit(finalAmount, getActivity(), new BaseResponseHandler() {
                                @Override
                                public void onFailure(Throwable e, String responseString) {
                                    Utils.showToast(appContext, R.string.failure_general);
                                }

                                @Override
                                public void onSuccess(String response) {
                                    // The local balance changes only after the request succeeds,
                                    // and it moves by the signed amount. The listener gets true as
                                    // its second argument.
                                    mPiggyBank.balance += finalAmount;
                                    if (mPiggyBankListener != null) {
                                        mPiggyBankListener
                                                .onPorkfolioUpdate(mPiggyBank, true);
                                    }
                                }
                            });
                        }
                    }
                });
        if (mDeposit) {
            winkDialogBuilder.setTitle(R.string.pf_deposit_picker_title);
        } else {
            winkDialogBuilder.setTitle(R.string.pf_withdraw_picker_title);
        }
        return winkDialogBuilder.create();
    }

    /**
     * Must be called before the dialog is first created. After recreation, the bank comes from the
     * saved key instead.
     */
    public void setPiggyBank(PiggyBank piggyBank) {
        mPiggyBank = piggyBank;
    }

    public void setPiggyUpdateListener(PorkfolioView.PiggyUpdatesListener piggyBankListener) {
        mPiggyBankListener = piggyBankListener;
    }
}
