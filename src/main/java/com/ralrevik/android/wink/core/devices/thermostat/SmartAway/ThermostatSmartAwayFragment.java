/*
 * Screen for a thermostat's Smart Away setting, built from four list sections: a title, an
 * overview with the switch, location and away and home states, the users, and a fixed note. The
 * thermostat comes from the cache by the "object_id" argument, or else from a fetch. onResume
 * loads the device users, picks the first arriving and the first departing robot, and decides
 * mEnabled. The sections all read the shared fields and redraw through notifyDataSetChanged. The
 * location editor opens via startEditLocation and its result returns through onActivityResult into
 * the overview section.
 */
package com.ralrevik.android.wink.core.devices.thermostat.SmartAway;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.WinkDeviceUser;
import com.ralrevik.android.wink.api.base.TempUtil;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.api.thermostat.Thermostat;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.FragmentWrapperActivity;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.sectionallist.TitleSection;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;
import com.ralrevik.android.wink.core.util.location.EditLocationActivity;

import java.util.Arrays;
import java.util.List;

public class ThermostatSmartAwayFragment extends SectionalListFragment {
    public Thermostat mThermostat;
    public Robot mArriveBot;
    public Robot mAwayBot;
    public List<WinkDeviceUser> mUsers;
    public SmartAwayOverviewSection mOverviewSection;

    /**
     * Starts true. The switch sets it directly, and onResume sets it false when an arrive robot
     * exists but the signed-in user is not a device user. It decides whether the overview shows 4
     * rows or 1 and whether users are listed.
     */
    public boolean mEnabled = true;

    @Override
    public void createSections() {
        // The host must be a FragmentWrapperActivity, or this cast throws ClassCastException.
        FragmentWrapperActivity activity = (FragmentWrapperActivity) getActivity();
        String title = activity.getString(R.string.smart_away);
        Utils.setActionBarTitle(activity, title);

        // When retrieve returns null, the sections are still added at once with mThermostat null,
        // and the fetch callback fills it in and redraws later.
        mThermostat = Thermostat.retrieve(getArguments().getString("object_id"));
        if (mThermostat == null) {
            Thermostat.fetch(getArguments().getString("object_id"), getActivity(), new WinkDevice.ResponseHandler() {
                @Override
                public void onSuccess(WinkDevice winkDevice) {
                    mThermostat = (Thermostat)winkDevice;
                    if (isPresent() && mThermostat.location == null) {
                        mOverviewSection.startEditLocation();
                    }
                    notifyDataSetChanged();
                }
            });
        }

        addSection(new TitleSection(getActivity()){
            @Override
            public int getTitle() {
                return R.string.smart_away;
            }

            @Override
            public int getTitleIcon() {
                return R.drawable.ic_smart_display;
            }

            @Override
            public String getInfoText() {
                return getString(R.string.smart_away_info);
            }
        });

        mOverviewSection = new SmartAwayOverviewSection(getActivity());
        addSection(mOverviewSection);

        addSection(new UsersSection(getActivity()));
        addSection(new UserExplanationSection(getActivity()));

        // With no saved location, the location editor opens at once, or once the fetch finishes.
        // The result comes back through onActivityResult.
        if(mThermostat != null && mThermostat.location == null){
            mOverviewSection.startEditLocation();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are dropped, so the location stays unchanged. The request code is not
        // checked.
        if(resultCode == Activity.RESULT_OK){
            mOverviewSection.onActivityResult(data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the user list and the robot choice are reloaded after coming
        // back from the settings or location screens.
        ThermostatSmartAwayRobot.getUsers(getActivity(), getArguments().getString("object_id"), new WinkDeviceUser.ListResponseHandler() {
            @Override
            public void onSuccess(List<WinkDeviceUser> winkDeviceUsers) {
                mUsers = winkDeviceUsers;

                // mUsers is kept even when the fragment is not present. Only the robot lookup and
                // the redraw are skipped.
                if (isPresent() == false) {
                    return;
                }

                List<Robot> robots = Robot.retrieveByAutomationTypesForDevice(Arrays.asList(ThermostatSmartAwayRobot.ARRIVING_TYPE, ThermostatSmartAwayRobot.DEPARTING_TYPE), mThermostat);
                mArriveBot = null;
                mAwayBot = null;
                // Only the first robot of each mode is kept, and later ones of the same mode are
                // ignored.
                for (Robot robot : robots) {
                    if (mArriveBot == null && robot.automation_mode.equals(ThermostatSmartAwayRobot.ARRIVING_TYPE)) {
                        mArriveBot = robot;
                    } else if (mAwayBot == null && robot.automation_mode.equals(ThermostatSmartAwayRobot.DEPARTING_TYPE)) {
                        mAwayBot = robot;
                    }
                }

                // Check if logged in user is one of the device's users.
                //    if logged in user is not on the list, display "smart away is off"
                if (mArriveBot != null) {
                    // Runs only when an arrive robot exists. Otherwise mEnabled keeps its current
                    // value and no redraw is triggered from here.
                    mEnabled = false;
                    for (WinkDeviceUser user : mUsers) {
                        // One match between a device user's id and the signed-in user's id is
                        // enough to enable.
                        if (user.getId().equals(User.retrieveAuthUser().getUserId())) {
                            mEnabled = true;
                            break;
                        }
                    }

                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Row 0 is the on/off switch, row 1 the location, row 2 the away state and row 3 the home
     * state.
     */
    public class SmartAwayOverviewSection extends Section {
        /**
         * Shared by enable and disable. When either request finishes, the device users are
         * reloaded and the list redraws.
         */
        public BaseResponseHandler mEnableResponseHandler = new BaseResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();

                ThermostatSmartAwayRobot.getUsers(mContext, mThermostat.getId(), new WinkDeviceUser.ListResponseHandler() {
                    @Override
                    public void onSuccess(List<WinkDeviceUser> winkDeviceUsers) {

                        mUsers = winkDeviceUsers;
                        notifyDataSetChanged();
                    }
                });
            }
        };

        public SmartAwayOverviewSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            // Nothing is shown until users have loaded. After that the section has all four rows
            // when enabled and only the switch when disabled.
            if (mUsers == null) {
                return 0;
            }
            return (mEnabled ? 4 : 1);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            int titleColor = R.color.wink_dark_slate;
            int detailColor = R.color.wink_blue;

            switch (row) {
                case 0:
                    // Toggling sets mEnabled and redraws at once, before the request returns, so
                    // the rows appear or vanish immediately. Turning it on also shows the Wi-Fi
                    // info dialog.
                    return mFactory.getSwitchListViewItem(convertView, mContext.getString(R.string.smart_away), mEnabled, new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            mEnabled = isChecked;
                            if (isChecked) {
                                displayWifiInfoDialog();
                                ThermostatSmartAwayRobot.enable(mContext, mThermostat.getId(), mEnableResponseHandler);
                            } else {
                                ThermostatSmartAwayRobot.disable(mContext, mThermostat.getId(), mEnableResponseHandler);
                            }

                            notifyDataSetChanged();
                        }
                    });

                case 1:
                    // A null location shows the empty_string resource.
                    return mFactory.getIconDetailTextListViewItem(convertView, R.layout.listview_item_icon_text_detail_vert_same_size,
                            mContext.getString(R.string.smart_away_location), titleColor,
                            (mThermostat.location == null ? mContext.getString(R.string.empty_string) : mThermostat.location),
                            detailColor, null, 0, 0, false);

                case 2: {
                    String stateString = "";
                    // With a robot, the text is the mode name, a space and the state. For example,
                    // mode "heat_only" gives the heat name followed by the formatted minimum set
                    // point. Without a robot it reads Off.
                    if (mAwayBot != null) {
                        Member member = mAwayBot.getMember(mThermostat.getType(), mThermostat.getId());

                        String mode = getModeString(member.desired_state.getValue("mode"));

                        stateString = (TextUtils.isEmpty(mode) ? "" : mode + " ")
                                + getStateString(member);
                    } else {
                        stateString = getString(R.string.off);
                    }
                    // Both state rows format the same norm string into their own title template.
                    String title = String.format(mContext.getString(R.string.smart_away_away), mContext.getString(R.string.norm));

                    return mFactory.getIconDetailTextListViewItem(convertView, R.layout.listview_item_icon_text_detail_vert_same_size, title, titleColor, stateString,
                                                                  detailColor, null, 0, 0, false);
                }
                case 3:
                    String stateString = "";
                    if (mArriveBot != null) {
                        Member member = mArriveBot.getMember(mThermostat.getType(), mThermostat.getId());

                        String mode = getModeString(member.desired_state.getValue("mode"));

                        stateString = (TextUtils.isEmpty(mode) ? "" : mode + " ") + getStateString(member);
                    } else {
                        stateString = getString(R.string.off);
                    }
                    String title = String.format(mContext.getString(R.string.smart_away_home), mContext.getString(R.string.norm));

                    return mFactory.getIconDetailTextListViewItem(convertView, R.layout.listview_item_icon_text_detail_vert_same_size, title, titleColor, stateString,
                                                                  detailColor, null, 0, 0, false);

                default:
                    break;
            }

            // Any row past 3 gets null.
            return null;
        }

        /**
         * Checks in order: no member or state gives a dash, powered false gives Off, and
         * "fan_only" gives the fan text. Then "heat_only" shows the min set point and "cool_only"
         * the max. Any other mode shows max/min, so auto with 75 and 68 gives the 75 text, a slash
         * and the 68 text.
         */
        public final String getStateString(Member member) {

            if (member == null || member.desired_state == null) {
                return getString(R.string.dash);
            }

            if (member.desired_state.getBooleanValue("powered") == false) {
                return getString(R.string.off);
            }
            if ("fan_only".equals(member.desired_state.getStringValue("mode"))) {
                return getString(R.string.mode_fan);
            }


            String modeString = member.desired_state.getStringValue("mode");
            String tempKey = "max_set_point";

            if ("heat_only".equals(modeString)) {
                tempKey = "min_set_point";
            } else if (! "cool_only".equals(modeString)) {
                Double hightTemp = member.desired_state.getTemperatureValue("max_set_point");
                Double lowTemp = member.desired_state.getTemperatureValue("min_set_point");
                return TempUtil.formattedTemperatureWithUnit(hightTemp) + "/" + TempUtil.formattedTemperatureWithUnit(lowTemp);
            }

            return TempUtil.formattedTemperatureWithUnit(member.desired_state.getTemperatureValue(tempKey));
        }

        /**
         * Only "cool_only", "heat_only" and "auto" have names. Any other value, null included,
         * gives an empty string, so callers drop the mode and its space.
         */
        public final String getModeString(Object mode) {
            String modeString = "";

            if ("cool_only".equals(mode)) {
                modeString = getString(R.string.cool);
            } else if ("heat_only".equals(mode)) {
                modeString = getString(R.string.heat);
            } else if ("auto".equals(mode)) {
                modeString = getString(R.string.auto_mode);
            }

            return modeString;
        }

        @Override
        public boolean isRowEnabled(int position) {
            // Row 0 holds the switch, so that row itself is not clickable. The other rows open
            // editors.
            if (position == 0) {
                return false;
            }

            return true;
        }

        @Override
        public void onItemClick(boolean headerClick, int row) {
            if (row == 1) {
                startEditLocation();
            }
            else if (row == 2 || row == 3) {
                Bundle arguments = new Bundle();
                // Row 2, the away row, passes arrive false and row 3, the home row, passes arrive
                // true.
                arguments.putBoolean("arrive", row == 2 ? false : true);
                arguments.putString("object_id", mThermostat.getId());

                GenericFragmentWrapperActivity.startWithFragment(mContext, ThermostatSmartAwaySettingsFragment.class, arguments);
            }
        }

        /**
         * Passes the current location, which may be null, and uses request code 0. The result
         * reaches the fragment's onActivityResult, which forwards it here only on RESULT_OK.
         */
        public void startEditLocation() {
            Intent editIntent = new Intent(mContext, EditLocationActivity.class);
            editIntent.putExtra("location", mThermostat.location);
            mHost.startActivityForResult(editIntent, 0);
        }

        public final void displayWifiInfoDialog() {
            new WinkDialogBuilder(mContext).setView(((BaseActivity) mContext).getLayoutInflater()
                                                                             .inflate(R.layout.ac_wifi_info, null, false))
                                           .setTitle(0)
                                           .setPositiveButton(R.string.ok, null)
                                           .show();
        }

        /**
         * Each type returned must be one of the getRowViewTypes entries so recycled views match.
         * Row 0 is the switch and every other row is the vertical detail item.
         */
        @Override
        public String getRowViewType(int row) {
            if (row == 0) {
                return "SwitchListViewItem";
            }

            return "IconTextDetailListViewItem-Vert";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] {
                "SwitchListViewItem",
                "IconTextDetailListViewItem-Vert"
            };
        }

        /**
         * Stores the name and coordinates, sends the update without a desired state, and redraws
         * without waiting for the reply. A missing latitude or longitude reads as 0.0, since
         * Bundle.getDouble defaults to that.
         */
        public void onActivityResult(Intent data) {
            Bundle extras = data.getExtras();

            mThermostat.location = extras.getString(("location"));
            Double lat = extras.getDouble("latitude");
            Double lng = extras.getDouble("longitude");
            mThermostat.lat_lng = new Double[] { lat, lng };
            mThermostat.updateWithoutDesiredState(mContext, null);

            mAdapter.notifyDataSetChanged();
        }
    }

    public class UsersSection extends Section {

        public UsersSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.users);
        }

        @Override
        public int getRowCount() {
            // Users are listed only when enabled and loaded, and row index maps straight into
            // mUsers.
            return (mEnabled && mUsers != null) ? mUsers.size() : 0;
        }

        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            String text = mUsers.get(row).email;

            return mFactory.getIconTextListViewItem(convertView, text, R.drawable.ic_user, R.color.wink_light_slate);
        }

        @Override
        public String getRowViewType(int row) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] { "IconTextDetailListViewItem-Horiz" };
        }
    }

    public class UserExplanationSection extends Section {

        public UserExplanationSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            // The single row is the user explanation text on a transparent background with a light
            // slate title.
            IconTextDetailListViewItem item = mFactory.getTextListViewItem(convertView, getString(R.string.smart_away_user_info));
            item.setBackground(R.color.transparent);
            item.setTitleColor(ThermostatSmartAwayFragment.this.getResources().getColor(R.color.wink_light_slate));

            return item;
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public String getRowViewType(int row) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] { "IconTextDetailListViewItem-Horiz" };
        }
    }
}
