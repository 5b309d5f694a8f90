/*
 * Shows the smart away screen for one air conditioner as a sectional list: a title, an overview
 * with the on/off switch, the location and the away and home effects, the list of users, and an
 * explanatory note. createSections takes the air conditioner from the cache, or fetches it, and
 * builds the sections. Each onResume reloads the robot's users and the arriving and departing
 * robots, then sets mEnabled, which decides how many rows the overview and users sections show.
 * Location edits leave through startActivityForResult and come back through onActivityResult into
 * the overview section, which saves the device. Toggling the switch calls enable or disable and
 * then reloads the users.
 */
package com.ralrevik.android.wink.core.devices.ac.smartaway;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.WinkDeviceUser;
import com.ralrevik.android.wink.api.ac.AirConditioner;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.FragmentWrapperActivity;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.sectionallist.TitleSection;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.ObjectUtil;
import com.ralrevik.android.wink.core.util.Utils;
import com.ralrevik.android.wink.core.util.location.EditLocationActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Fragment to contain overview of the Smart Away robot: its on off state,
 * location, arriving and departing effects and the users it applies to.
 */
public class SmartAwayFragment extends SectionalListFragment {
    /**
     * Set in onResume only when an arriving robot exists: true if the signed-in user is among
     * mUsers. The switch also sets it directly. It chooses between four overview rows and one, and
     * whether any users are listed.
     */
    public boolean mEnabled;
    /**
     * Null until the first users request succeeds; while it is null, the overview and users
     * sections report zero rows.
     */
    public List<WinkDeviceUser> mUsers;
    public AirConditioner mAirConditioner;
    /**
     * Found in onResume by automation mode. Either robot stays null when none exists, and its
     * effect row then shows the off text.
     */
    public Robot mArriveBot;
    public Robot mAwayBot;
    /**
     * Kept so the fetch callback, createSections and onActivityResult can reach the location
     * editor and its result handler.
     */
    public SmartAwayOverviewSection mOverviewSection;

    @Override
    public void createSections() {
        FragmentWrapperActivity activity = (FragmentWrapperActivity) getActivity();
        Utils.setActionBarTitle(activity, activity.getString(R.string.smart_away));
        // Uses the cached device when there is one, and otherwise fetches it, checks its location
        // and refreshes the list once it arrives.
        mAirConditioner = AirConditioner.retrieve(getArguments().getString("object_id"));
        if (mAirConditioner == null) {
            AirConditioner.fetch(getArguments().getString("object_id"), getActivity(), new WinkDevice.ResponseHandler() {
                @Override
                public void onSuccess(WinkDevice winkDevice) {
                    mAirConditioner = (AirConditioner) winkDevice;
                    // The editor is started only while isPresent() holds, but the list is
                    // refreshed in either case.
                    if (isPresent() && mAirConditioner.location == null) {
                        mOverviewSection.startEditLocation();
                    }
                    notifyDataSetChanged();
                }
            });
        }
        addSection(new TitleSection(getActivity()) {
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
        addSection(mOverviewSection = new SmartAwayOverviewSection(getActivity()));
        addSection(new UsersSection(getActivity()));
        addSection(new UserExplanationSection(getActivity()));

        // With no stored location, the location editor opens straight away (or once the fetch
        // finishes) so one is set first.
        if (mAirConditioner != null && mAirConditioner.location == null) {
            mOverviewSection.startEditLocation();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed edits are dropped, so the device keeps its old location. The request
        // code is not checked; startEditLocation always uses 0.
        if (resultCode == Activity.RESULT_OK) {
            mOverviewSection.onActivityResult(data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Update robots and users each time resume
        SmartAwayRobot.getUsers(getActivity(), getArguments().getString("object_id"), new WinkDeviceUser.ListResponseHandler() {
            @Override
            public void onSuccess(List<WinkDeviceUser> users) {
                mUsers = users;
                if (isPresent()) {
                    // The lookup covers both modes for this device. If several robots share a
                    // mode, the last one in the list wins, because the loop overwrites the field.
                    List<Robot> bots = Robot.retrieveByAutomationTypesForDevice(Arrays.asList(SmartAwayRobot.ARRIVING_TYPE, SmartAwayRobot.DEPARTING_TYPE), mAirConditioner);
                    for (Robot bot : bots) {
                        if (bot.automation_mode.equals(SmartAwayRobot.ARRIVING_TYPE)) {
                            mArriveBot = bot;
                        } else if (bot.automation_mode.equals(SmartAwayRobot.DEPARTING_TYPE)) {
                            mAwayBot = bot;
                        }
                    }
                    // Enabled only when the signed-in user is among the robot's users
                    if (mArriveBot != null) {
                        // With no arriving robot this block is skipped, and mEnabled keeps
                        // whatever value it had before.
                        mEnabled = false;
                        for (WinkDeviceUser user : users) {
                            if (user.getId().equals(User.retrieveAuthUser().getUserId())) {
                                mEnabled = true;
                                break;
                            }
                        }
                    }
                    notifyDataSetChanged();
                }
            }
        });
    }

    public class SmartAwayOverviewSection extends Section {
        public SmartAwayOverviewSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            // Example: while mUsers is null there are 0 rows. Once users are loaded and the
            // feature is enabled there are 4 rows (switch, location, away effect, home effect);
            // otherwise only the switch row shows.
            return mUsers == null ? 0 : mEnabled ? 4 : 1;
        }

        @Override
        public String getRowViewType(int position) {
            // Row 0 is the switch, and rows 1 to 3 share the vertical icon-text layout, which is
            // why only two view types are declared.
            return position == 0 ? "SwitchListViewItem" : "IconTextDetailListViewItem-Vert";

        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] {"SwitchListViewItem", "IconTextDetailListViewItem-Vert"};
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            int darkColorRes = R.color.wink_dark_slate;
            int detailColorRes = R.color.wink_blue;
            if (position == 0) {
                // mEnabled changes at once, but the row count changes only when
                // mEnableResponseHandler reloads the users and calls notifyDataSetChanged. The
                // wifi info dialog appears only when turning on.
                return mFactory.getSwitchListViewItem(convertView, mContext.getString(R.string.smart_away), mEnabled, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        mEnabled = b;
                        if (b) {
                            displayWifiInfoDialog();
                            SmartAwayRobot.enable(mContext, mAirConditioner.getId(), mEnableResponseHandler);
                        } else {
                            SmartAwayRobot.disable(mContext, mAirConditioner.getId(), mEnableResponseHandler);
                        }
                    }
                });
            } else if (position == 1) {
                // A device with no location shows the empty-string resource instead of null.
                return mFactory.getIconDetailTextListViewItem(convertView, R.layout.listview_item_icon_text_detail_vert_same_size, mContext.getString(R.string.smart_away_location), darkColorRes, mAirConditioner.location == null ? mContext.getString(R.string.empty_string) : mAirConditioner.location, detailColorRes, null, 0, 0, false);
            } else if (position == 2) {
                String text = getString(R.string.off);
                if (mAwayBot != null) {
                    // The away row reads the departing robot's member for this device, and
                    // ObjectUtil.effectString turns that member into display text.
                    Member member = mAwayBot.getMember(mAirConditioner.getType(), mAirConditioner.getId());
                    text = ObjectUtil.effectString(getActivity(), member, false);
                }
                return mFactory.getIconDetailTextListViewItem(convertView, R.layout.listview_item_icon_text_detail_vert_same_size, String.format(mContext.getString(R.string.smart_away_away), mContext.getString(R.string.ac)), darkColorRes, text, detailColorRes, null, 0, 0, false);
            } else if (position == 3) {
                String text = getString(R.string.off);
                if (mArriveBot != null) {
                    // The home row uses the arriving robot the same way. Rows 2 and 3 map to
                    // departing and arriving, matching the arrive flag passed in onItemClick.
                    Member member = mArriveBot.getMember(mAirConditioner.getType(), mAirConditioner.getId());
                    text = ObjectUtil.effectString(getActivity(), member, false);
                }
                return mFactory.getIconDetailTextListViewItem(convertView, R.layout.listview_item_icon_text_detail_vert_same_size, String.format(mContext.getString(R.string.smart_away_home), mContext.getString(R.string.ac)), darkColorRes, text, detailColorRes, null, 0, 0, false);
            } else {
                return null;
            }
        }

        /**
         * Once an enable or disable request finishes, the users are fetched again, so the users
         * section and row counts follow the server's list.
         */
        public BaseResponseHandler mEnableResponseHandler = new BaseResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                SmartAwayRobot.getUsers(mContext, mAirConditioner.getId(), new WinkDeviceUser.ListResponseHandler() {
                    @Override
                    public void onSuccess(List<WinkDeviceUser> users) {
                        mUsers = users;
                        notifyDataSetChanged();
                    }
                });
            }
        };

        public final void displayWifiInfoDialog() {
            // mContext must be a BaseActivity, since its layout inflater is taken by casting.
            new WinkDialogBuilder(mContext).setView(((BaseActivity)mContext).getLayoutInflater().inflate(R.layout.ac_wifi_info, null, false)).setTitle(0).setPositiveButton(R.string.ok, null).show();
        }

        @Override
        public void onItemClick(boolean stateItem, int position) {
            // Row 1 opens the location editor. Rows 2 and 3 open SmartAwaySettingsFragment with
            // arrive false for row 2 (away) and true for row 3 (home), together with the device
            // id.
            if (position == 1) {
                startEditLocation();
            } else if (position == 2 || position == 3) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("arrive", position == 3);
                bundle.putString("object_id", mAirConditioner.getId());
                GenericFragmentWrapperActivity.startWithFragment(mContext, SmartAwaySettingsFragment.class, bundle);
            }
        }

        @Override
        public boolean isRowEnabled(int position) {
            // The switch row is not clickable as a row; its toggle listener handles input instead.
            return position != 0;
        }

        /**
         * Sends the current location, which may be null, as the editor's starting value. The
         * result reaches onActivityResult(Intent) below only after the fragment has checked it for
         * RESULT_OK.
         */
        public void startEditLocation() {
            Intent editLocationIntent = new Intent(mContext, EditLocationActivity.class);
            editLocationIntent.putExtra("location", mAirConditioner.location);
            mHost.startActivityForResult(editLocationIntent, 0);
        }

        /**
         * Copies the location name and coordinates from the editor's extras into the device, then
         * saves it without a desired state. On success the list redraws; on failure a
         * server-failure toast is shown. Bundle.getDouble returns 0.0 for a missing key, so absent
         * coordinates become 0.0.
         */
        public void onActivityResult(Intent data) {
            Bundle extras = data.getExtras();
            mAirConditioner.location = extras.getString("location");
            mAirConditioner.lat_lng = new Double[] {extras.getDouble("latitude"), extras.getDouble("longitude")};
            mAirConditioner.updateWithoutDesiredState(mContext, new WinkDevice.ResponseHandler() {
                @Override
                public void onSuccess(WinkDevice winkDevice) {
                    super.onSuccess(winkDevice);
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(Throwable e, String s) {
                    super.onFailure(e, s);
                    Utils.showToast(getContext(), R.string.failure_server, false);
                }
            });
        }
    }

    /**
     * A single transparent text row under a short header, explaining which users the feature
     * applies to.
     */
    public class UserExplanationSection extends Section {
        public UserExplanationSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] {"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            IconTextDetailListViewItem listViewItem = mFactory.getTextListViewItem(convertView, getString(R.string.smart_away_user_info));
            listViewItem.setBackground(R.color.transparent);
            listViewItem.setTitleColor(SmartAwayFragment.this.getResources().getColor(R.color.wink_light_slate));
            return listViewItem;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }
    }

    /**
     * Lists the email of each user returned by the users request, one row per user.
     */
    public class UsersSection extends Section {
        public UsersSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            // Example: with the feature enabled and three users there are 3 rows; while it is
            // disabled, or before users load, there are none.
            return mEnabled && mUsers != null ? mUsers.size() : 0;
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] {"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            WinkDeviceUser user = mUsers.get(position);
            return mFactory.getIconTextListViewItem(convertView, user.email, R.drawable.ic_user, R.color.wink_light_slate);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.users);
        }
    }
}
