/*
 * A settings-list section with one action-button row that opens a WithdrawPickerFragment in
 * deposit mode for the current piggy bank. The row exists only after setPiggyBank has supplied a
 * bank. Its label is the USD string when the bank's locale equals Locale.US and the euro string
 * otherwise.
 */
package com.ralrevik.android.wink.core.devices.porkfolio.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.porkfolio.PiggyBank;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.porkfolio.ui.WithdrawPickerFragment;
import com.ralrevik.android.wink.core.sectionallist.Section;

import java.util.Locale;

public class DepositSection extends Section {
    public PiggyBank mPiggyBank;

    public DepositSection(Context context) {
        super(context);
    }

    @Override
    public String[] getRowViewTypes() {
        return new String[]{"ButtonListViewItem-Action"};
    }

    @Override
    public View getHeaderView(View convertView, ViewGroup parent) {
        return mFactory.getEmptyHeaderListViewItem(convertView);
    }

    @Override
    public String getRowViewType(int position) {
        return "ButtonListViewItem-Action";
    }

    @Override
    public int getRowCount() {
        // getRowView dereferences mPiggyBank, so reporting zero rows while no bank is set is what
        // keeps it from running.
        return mPiggyBank != null ? 1 : 0;
    }

    @Override
    public View getRowView(int position, View convertView, ViewGroup parent) {
        // Only an exact match with Locale.US gets the dollar label; any other locale, e.g.
        // Locale.UK, gets the euro label.
        String label = getString(mPiggyBank.pigLocale().equals(Locale.US) ? R.string.pf_deposit_label_usd : R.string.pf_deposit_label_euro);

        return mFactory.getButtonListViewItem(convertView, label, R.layout.listview_item_action_button, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WithdrawPickerFragment wpf = new WithdrawPickerFragment();
                Bundle args = new Bundle();
                // This flag is what puts the shared picker in deposit mode rather than withdraw
                // mode.
                args.putBoolean("WithdrawPicker.deposit", true);
                wpf.setArguments(args);
                // mPiggyBank is read when the button is clicked, so the picker gets whatever bank
                // was set last, not the bank present when the row was built.
                wpf.setPiggyBank(mPiggyBank);
                // The cast requires the section's context to be a BaseActivity.
                wpf.show(((BaseActivity)mContext).getSupportFragmentManager(), "WithdrawPickerFragment");
            }
        });
    }

    public void setPiggyBank(PiggyBank pig) {
        mPiggyBank = pig;
    }
}
