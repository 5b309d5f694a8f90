/*
 * Supplies the air conditioner settings rows: smart scheduling, smart budget, smart away and
 * temperature units. Each row shows On/Off or the unit, and tapping a row opens the matching
 * screen. setAirConditioner populates the section: until it is called with a device, getRowCount
 * is zero. The call also starts an asynchronous lookup of the device's users to set mSmartAwayOn
 * and chooses the unit configuration. getRowView and onItemClick use the same position mapping, so
 * the two must be changed together.
 */
package com.ralrevik.android.wink.core.devices.ac.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkDeviceUser;
import com.ralrevik.android.wink.api.ac.AirConditioner;
import com.ralrevik.android.wink.api.base.TempUtil;
import com.ralrevik.android.wink.api.configuration.UnitConfiguration;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.ac.AcSmartScheduleFragment;
import com.ralrevik.android.wink.core.devices.ac.smartaway.SmartAwayFragment;
import com.ralrevik.android.wink.core.devices.ac.smartaway.SmartAwayRobot;
import com.ralrevik.android.wink.core.devices.budget.SmartBudgetActivity;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.TemperatureUnitFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class AcSettingsSection extends Section {
    /**
     * The rows are hidden while this is null.
     */
    public AirConditioner mAirConditioner;
    /**
     * This becomes true only once the user lookup finds the signed-in user among the device's
     * users, and it is false until that lookup returns.
     */
    public boolean mSmartAwayOn = false;
    public UnitConfiguration mUnits;

    public AcSettingsSection(Context context) {
        super(context);
    }

    @Override
    public String[] getRowViewTypes() {
        return new String[]{"IconTextDetailListViewItem-Horiz"};
    }

    @Override
    public String getRowViewType(int position) {
        return "IconTextDetailListViewItem-Horiz";
    }

    @Override
    public boolean isRowEnabled(int position) {
        return true;
    }

    @Override
    public View getHeaderView(View convertView, ViewGroup parent) {
        return mFactory.getHeaderListViewItem(convertView, R.string.settings);
    }

    @Override
    public int getRowCount() {
        return mAirConditioner != null ? 4 : 0;
    }

    @Override
    public View getRowView(int position, View convertView, ViewGroup parent) {
        String title;
        String value;
        int valueColor;
        // Position 0 is scheduling, 1 is budget, 2 is away, and 3 or any other position is
        // temperature units.
        if (position == 0) {
            title = mContext.getString(R.string.smart_scheduling);
            value = mContext.getString(schedulingEnabled() ? R.string.on : R.string.off);
            // An enabled feature is shown in wink_blue and a disabled one in wink_light_slate. The
            // same rule is used for the budget and away rows.
            valueColor = schedulingEnabled() ? R.color.wink_blue: R.color.wink_light_slate;
        } else if (position == 1) {
            title = mContext.getString(R.string.smart_budget);
            value = mContext.getString(isBudgetEnabled() ? R.string.on : R.string.off);
            valueColor = isBudgetEnabled() ? R.color.wink_blue: R.color.wink_light_slate;
        } else if (position == 2) {
            title = mContext.getString(R.string.smart_away);
            value = mContext.getString(awayEnabled() ? R.string.on : R.string.off);
            valueColor = awayEnabled() ? R.color.wink_blue: R.color.wink_light_slate;
        }else {
            title = mContext.getString(R.string.temperature_units);
            // mUnits is never null here, because setAirConditioner always fills it with a
            // fallback.
            value = mUnits.getTemperatureUnit().toUpperCase();
            valueColor = R.color.wink_light_slate;
        }
        return mFactory.getIconDetailTextListViewItem(convertView, title, value, valueColor, 0, R.color.wink_light_slate);
    }

    @Override
    public void onItemClick(boolean switchListViewItem, int position) {
        if (position == 0) {
            openScheduling();
        } else if (position == 1) {
            openBudget();
        }  else if (position == 2) {
            openAway();
        }else {
            openTemperatureUnits();
        }

    }

    public final boolean awayEnabled() {
        return mSmartAwayOn;
    }

    // Budget setting for the first day of the current month
    public final boolean isBudgetEnabled() {
        // Any day of a month maps to day 1 of that month in the current year. Calendar.MONTH is
        // zero-based both when read and when passed to GregorianCalendar, so no conversion is
        // needed.
        Calendar cal = Calendar.getInstance();
        GregorianCalendar month = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);
        // This needs a non-null mAirConditioner, which getRowView only reaches once rows exist.
        return mAirConditioner.getBudgetEnabledForMonth(month);
    }

    public final void openTemperatureUnits() {
        Bundle params = new Bundle();
        // This screen is keyed by the device's key, while the other three screens receive its id.
        params.putString("object_key", mAirConditioner.getKey());
        GenericFragmentWrapperActivity.startWithFragment(mContext, TemperatureUnitFragment.class, params);
    }

    public final void openBudget() {
        Intent intent = new Intent(mContext, SmartBudgetActivity.class);
        intent.putExtra("object_id", mAirConditioner.getId());
        // The budget activity is started directly with the id plus the fixed type string
        // "air_conditioner", not through GenericFragmentWrapperActivity.
        intent.putExtra("object_type", "air_conditioner");
        mContext.startActivity(intent);
    }

    public final void openAway() {
        Bundle extras = new Bundle();
        extras.putString("object_id",mAirConditioner.getId());
        GenericFragmentWrapperActivity.startWithFragment(mContext, SmartAwayFragment.class, extras);
    }

    public final void openScheduling() {
        Bundle params = new Bundle();
        params.putString("object_id", mAirConditioner.getId());
        GenericFragmentWrapperActivity.startWithFragment(mContext, AcSmartScheduleFragment.class, params);

    }


    public final boolean schedulingEnabled() {
        // This is false when no device is set, and it reads the device's smart_schedule_enabled
        // field directly.
        return mAirConditioner != null && mAirConditioner.smart_schedule_enabled;
    }

    public void setAirConditioner(AirConditioner airConditioner) {
        mAirConditioner = airConditioner;
        if (mAirConditioner != null) {
            // The result arrives later, on the handler, and the rows shown before then report away
            // as off.
            SmartAwayRobot.getUsers(mContext, mAirConditioner.getId(), new WinkDeviceUser.ListResponseHandler() {
                @Override
                public void onSuccess(List<WinkDeviceUser> users) {
                    // The flag is reset first so that a repeated lookup cannot keep a stale true.
                    // It is then set by the first user whose id equals the signed-in user's id.
                    mSmartAwayOn = false;
                    for(WinkDeviceUser user:users) {
                        if (user.getId().equals(User.retrieveAuthUser().getUserId())) {
                            mSmartAwayOn = true;
                            break;
                        }
                    }
                    // This redraws the rows so the away value reflects the lookup.
                    notifyDataSetChanged();
                }
            });

        }

        // If there is no device or no "units" value, a new configuration using TempUtil's
        // preferred unit is used instead.
        mUnits = mAirConditioner != null ? (UnitConfiguration) mAirConditioner.getDisplayValue("units") : null;
        if (mUnits == null) {
            mUnits = new UnitConfiguration();
            mUnits.setTemperatureUnit(TempUtil.preferredUnit());
        }
    }


}
