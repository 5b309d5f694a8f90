/*
 * A settings-list section that shows one row telling whether the attached switch has its budget on
 * for the current calendar month, and opens SmartBudgetActivity for that switch when the row is
 * tapped. The switch is supplied later through setBinarySwitch. Until then the section reports no
 * rows, and the row-building and click code dereference mBinarySwitch without a null check.
 */
package com.ralrevik.android.wink.core.devices.light.settings;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.binaryswitch.BinarySwitch;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.budget.SmartBudgetActivity;
import com.ralrevik.android.wink.core.sectionallist.Section;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class BinarySwitchSmartSection extends Section {
    /**
     * Set from outside through setBinarySwitch. The other members read it without a null check, so
     * they depend on getRowCount hiding the row while it is null.
     */
    public BinarySwitch mBinarySwitch;

    public BinarySwitchSmartSection(Context context) {
        super(context);
    }

    @Override
    public View getHeaderView(View convertView, ViewGroup parent) {
        return mFactory.getHeaderListViewItem(convertView, R.string.settings);
    }

    @Override
    public int getRowCount() {
        // The single row appears only once a switch has been supplied, for example by the
        // fragment's loadContent.
        return mBinarySwitch != null ? 1 : 0;
    }

    @Override
    public String getRowViewType(int position) {
        return "IconTextDetailListViewItem-Horiz";
    }

    @Override
    public String[] getRowViewTypes() {
        return new String[]{"IconTextDetailListViewItem-Horiz"};
    }

    @Override
    public View getRowView(int position, View convertView, ViewGroup parent) {
        String leftText = mContext.getString(R.string.smart_budget);
        // isBudgetEnabled is evaluated separately for the text and for the colour. Both read the
        // same month, so "on" pairs with blue and "off" pairs with slate.
        String rightText = mContext.getString(isBudgetEnabled() ? R.string.on : R.string.off);
        int rightTextColorRes = isBudgetEnabled() ? R.color.wink_blue : R.color.wink_light_slate;
        return mFactory.getIconDetailTextListViewItem
                (convertView, leftText, rightText, rightTextColorRes, R.drawable.ic_smart,
                        R.color.wink_light_slate);
    }

    public final boolean isBudgetEnabled() {
        Calendar calendar = Calendar.getInstance();
        // Reduces now to the first day of the current month with no time part. For example, any
        // instant in March of a year becomes March 1 of that year, so the budget lookup is keyed
        // per month. Calendar.MONTH and this constructor both count months from zero, so the two
        // agree.
        GregorianCalendar currentMonth = new GregorianCalendar(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), 1);
        return mBinarySwitch.getBudgetEnabledForMonth(currentMonth);
    }

    @Override
    public void onItemClick(boolean enabled, int position) {
        Intent intent = new Intent(mContext, SmartBudgetActivity.class);
        // The budget screen identifies the object by this id together with the fixed type string
        // "outlink".
        intent.putExtra("object_id", mBinarySwitch.getId());
        intent.putExtra("object_type", "outlink");
        mContext.startActivity(intent);
    }

    public void setBinarySwitch(BinarySwitch binarySwitch) {
        mBinarySwitch = binarySwitch;
    }

    @Override
    public boolean isRowEnabled(int position) {
        return true;
    }
}
