/*
 * Shows a settings section with one row for the device's temperature unit, but only for devices
 * that support the "units" field. Tapping the row opens TemperatureUnitFragment for that device's
 * key. setDevice must run before getRowView or onItemClick, because both read the fields it sets.
 */
package com.ralrevik.android.wink.core.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.base.TempUtil;
import com.ralrevik.android.wink.api.configuration.UnitConfiguration;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.Section;

/**
 * Settings section of a device, showing its temperature units.
 */
public class SettingsSection extends Section {
    public WinkDevice mDevice;

    public UnitConfiguration mUnits;

    public SettingsSection(Context context) {
        super(context);
    }

    @Override
    public View getHeaderView(View recyclableView, ViewGroup parent) {
        return mFactory.getHeaderListViewItem(recyclableView, R.string.settings);
    }

    @Override
    public int getRowCount() {
        // There is one row when the device has a units field, and zero otherwise, including when
        // no device is set.
        return (mDevice != null && mDevice.supportsField("units")) ? 1 : 0;
    }

    @Override
    public String getRowViewType(int row) {
        return "IconTextDetailListViewItem-Horiz";
    }

    @Override
    public String[] getRowViewTypes() {
        return new String[] {"IconTextDetailListViewItem-Horiz"};
    }

    @Override
    public boolean isRowEnabled(int row) {
        return true;
    }

    @Override
    public View getRowView(int row, View recyclableView, ViewGroup parent) {
        int tempUnitRes = R.color.wink_light_slate;
        // The unit is shown in upper case. This line depends on setDevice having filled mUnits.
        String tempDisplayUnit = mUnits.getTemperatureUnit();

        View result = mFactory.getIconDetailTextListViewItem(
                recyclableView, mContext.getString(R.string.temperature_units), tempDisplayUnit.toUpperCase(), tempUnitRes, 0, tempUnitRes);
        return result;
    }

    @Override
    public void onItemClick(boolean longClick, int row) {
        Bundle argsBundle = new Bundle();
        // TemperatureUnitFragment looks the device up again using this "object_key" argument.
        argsBundle.putString("object_key", mDevice.getKey());

        GenericFragmentWrapperActivity.startWithFragment(mContext, TemperatureUnitFragment.class, argsBundle);
    }

    public void setDevice(WinkDevice d) {
        mDevice = d;

        // If the device has no units value, a new configuration is used that holds the preferred
        // unit from TempUtil. d is read without a null check.
        mUnits = (UnitConfiguration) d.getDisplayValue("units");
        if (mUnits == null) {
            mUnits = new UnitConfiguration();
            mUnits.setTemperatureUnit(TempUtil.preferredUnit());
        }
    }


}
