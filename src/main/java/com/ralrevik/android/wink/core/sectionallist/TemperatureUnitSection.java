/*
 * Lets the user pick Fahrenheit or Celsius for a device's displayed temperature. setDevice must be
 * called first: it reads the device's "units" value, or builds one from the preferred unit, and
 * without a device the section shows no rows. The rows are two radio choices and an info line
 * naming the device type. A click stores the chosen unit locally on the device, sends it as the
 * desired "units" state, and persists the device once the request succeeds.
 */
package com.ralrevik.android.wink.core.sectionallist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.base.TempUtil;
import com.ralrevik.android.wink.api.configuration.UnitConfiguration;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.HeaderListViewItem;
import com.ralrevik.android.wink.core.listviewitem.RadioButtonListViewItem;
import com.ralrevik.android.wink.core.util.ObjectUtil;

public class TemperatureUnitSection extends Section {


    public WinkDevice mDevice;
    public UnitConfiguration mUnits;

    public TemperatureUnitSection(Context context) {
        super(context);
    }

    @Override
    public int getRowCount() {
        // Three rows: 0 Fahrenheit, 1 Celsius, 2 the device info line.
        return mDevice != null ? 3 : 0;
    }

    @Override
    public View getHeaderView(View convertView, ViewGroup parent) {
        return mFactory.getHeaderListViewItem(convertView, R.string.temperature_units);
    }

    @Override
    public int getChoiceMode() {
        // Single choice makes the adapter set this mode for the section, so only one radio row
        // stays checked.
        return ListView.CHOICE_MODE_SINGLE;
    }

    @Override
    public View getRowView(int position, View convertView, ViewGroup parent) {
        // Depends on setDevice having set mUnits; units are compared as the lowercase codes "f"
        // and "c".
        String targetUnit = mUnits.getTemperatureUnit();

        if (position == 0) {
            RadioButtonListViewItem view = mFactory.getRadioButtonListViewItem(convertView, R.string.fahrenheit);
            view.setChecked(targetUnit.equals("f"));
            setItemChecked(position, targetUnit.equals("f"));
            return view;
        } else if (position == 1) {
            RadioButtonListViewItem view = mFactory.getRadioButtonListViewItem(convertView, R.string.celsius);
            view.setChecked(targetUnit.equals("c"));
            setItemChecked(position, targetUnit.equals("c"));
            return view;
        } else if (position == 2) {
            String deviceName = getString(ObjectUtil.getStringRes(mDevice.getType()));
            String name = String.format(getString(R.string.device_display_unit_info), deviceName);
            return mFactory.getHeaderListViewItem(convertView, name);
        } else {
            throw new IllegalStateException("Invalid row");
        }
    }

    @Override
    public String getRowViewType(int position) {
        // Rows 0 and 1 are radio items and row 2 reuses the header item type, matching the two
        // names in getRowViewTypes.
        return position < 2 ? RadioButtonListViewItem.class.getSimpleName() : HeaderListViewItem.class.getSimpleName();
    }

    @Override
    public String[] getRowViewTypes() {
        return new String[] {HeaderListViewItem.class.getSimpleName(), RadioButtonListViewItem.class.getSimpleName()};
    }

    @Override
    public boolean isRowEnabled(int position) {
        // The info row is shown but cannot be clicked or checked.
        return position < 2;
    }

    @Override
    public void onAdapterAttached() {
        if (mUnits != null) {
            // Any unit other than "c" checks the Fahrenheit row, so row 0 is the default.
            setItemChecked(mUnits.getTemperatureUnit().equals("c") ? 1 : 0, true);
        }
    }

    @Override
    public void onItemClick(boolean isHeader, int position) {
        if (mDevice == null) {
            return;
        }

        if (mUnits == null) {
            mUnits = new UnitConfiguration();
        }

        if (position == 0) {
            mUnits.temperature = "f";
        } else if (position == 1) {
            mUnits.temperature = "c";
        }

        // The row is checked before the request is sent, so the choice shows at once whatever the
        // server answers.
        setItemChecked(position, true);

        mDevice.setState("units", mUnits);
        // Persistence only happens in the success callback; on failure the local state set just
        // above is kept but not saved.
        mDevice.updateDesiredState(mContext, "units", mUnits, new WinkDevice.ResponseHandler() {
            @Override
            public void onSuccess(WinkDevice winkDevice) {
                winkDevice.persist(mContext);
            }
        });
    }

    public void setDevice(WinkDevice device) {
        mDevice = device;
        mUnits = (UnitConfiguration) device.getDisplayValue("units");
        if (mUnits == null) {
            mUnits = new UnitConfiguration();
            // With no stored units the user's preferred unit is used, so getRowView always has a
            // value.
            mUnits.setTemperatureUnit(TempUtil.preferredUnit());
        }
    }
}
