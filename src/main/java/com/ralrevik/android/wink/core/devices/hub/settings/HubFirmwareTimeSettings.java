/*
 * Edits a hub's over-the-air firmware update window as a sectioned list: an enable switch, an
 * anytime switch, start and end hour rows shown only for a restricted window, and a help row.
 * setOta loads the stored flag and hour window from the hub and converts the hours to local time,
 * keeping them both as integers and as calendars. The hour rows hand the calendars to a
 * HubFirmwareSelectionListener, and picks are applied through updateTimes. Done converts both
 * calendars back to UTC hours, writes them with the flag to the hub and saves, dismissing on
 * success and showing a toast on failure.
 */
package com.ralrevik.android.wink.core.devices.hub.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.HeaderListViewItem;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.listviewitem.SwitchListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.InfoFragment;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.Calendar;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HubFirmwareTimeSettings extends SectionalListFragment {

    public static final Logger log = LoggerFactory.getLogger(HubFirmwareTimeSettings.class);

    /**
     * Hub being edited, set by setOta; onDone writes into it, so setOta must run before Done is
     * pressed.
     */
    public Hub mHub;
    /**
     * Receives taps on the start and end rows; if it is null, those taps do nothing.
     */
    public HubFirmwareSelectionListener mSelectionListener;

    public SwitchListViewItem mAnyTimeItem;

    /**
     * Enable switch state; it decides whether the anytime switch is enabled and whether the hour
     * rows appear.
     */
    public boolean mOtaEnabled;
    /**
     * True when the window covers the whole day, 0 to 23 in stored hours; this hides the hour
     * rows.
     */
    public boolean mAnytimeEnabled;

    /**
     * Hours run from 0 to 23. After convertToLocalTime they are local. In onDone UTC copies of them
     * are made just before setOTA.
     */
    public int mStartHour;
    public int mEndHour;

    /**
     * Local-time calendars for the window, created by convertToLocalTime and changed in place by
     * updateTimes; they are null until one of those has run.
     */
    public Calendar mStartCalendar;
    public Calendar mEndCalendar;

    @Override
    public void createSections() {
        // Section order sets the order on screen: switches, then hour rows, then help.
        addSection(new AnytimeSection(getActivity()));
        addSection(new TimeSection(getActivity()));
        addSection(new AboutFirmwareUpdateSection(getActivity()));
    }

    public void loadContent() {
        mActionBar.setRightText(R.string.done);
        mActionBar.setLeftText(R.string.cancel);
        mActionBar.setTitle(getString(R.string.schedule));
        // Cancel dismisses without saving; Done converts and saves.
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onCancel() {
                dismiss();
            }

            @Override
            public void onEdit() {
                // No-op
            }

            @Override
            public void onDone() {
                // Fallback for when the calendars were never built, so the clones below have
                // something to copy; it converts whatever mStartHour and mEndHour hold.
                if (mStartCalendar == null) {
                    convertToLocalTime();
                }
                // Working on clones keeps mStartCalendar and mEndCalendar in local time, so if the
                // save fails and the user presses Done again, the conversion starts from the same
                // values.
                Calendar startCalendar = (Calendar) mStartCalendar.clone();
                // Shifts the instant from the device's default zone to UTC and reads its hour of
                // day, which gives the hour stored on the hub.
                long newTime = Utils.toOtherTimeZone(startCalendar.getTimeInMillis(), TimeZone.getDefault(), TimeZone.getTimeZone("UTC"));
                startCalendar.setTimeInMillis(newTime);
                int startHour = startCalendar.get(Calendar.HOUR_OF_DAY);
                Calendar endCalendar = (Calendar) mEndCalendar.clone();
                newTime = Utils.toOtherTimeZone(endCalendar.getTimeInMillis(), TimeZone.getDefault(), TimeZone.getTimeZone("UTC"));
                endCalendar.setTimeInMillis(newTime);
                int endHour = endCalendar.get(Calendar.HOUR_OF_DAY);
                // Sets the flag and UTC window on the hub object, then updateState sends it; the
                // screen closes only on success, and on failure it stays open with a toast so the
                // user can retry.
                mHub.setOTA(mOtaEnabled, startHour, endHour);
                mHub.updateState(getContext(), new WinkDevice.ResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String message) {
                        Utils.showToast(getContext(), R.string.failure_general);
                    }

                    @Override
                    public void onSuccess(WinkDevice ret) {
                        dismiss();
                    }
                });
            }
        });
    }

    /**
     * Builds each calendar in UTC at the stored hour with minute 0, passes its millis through
     * Utils.toLocalTime with the default and UTC zones, and reads the hour back into mStartHour or
     * mEndHour. It treats the hour fields as stored hours, so it is called only right after they
     * are loaded or reset (setOta, the anytime switch), or from onDone when no calendar exists
     * yet.
     */
    public void convertToLocalTime() {
        mStartCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Only hour and minute are set; the date, seconds and milliseconds stay those of the
        // current time.
        mStartCalendar.set(Calendar.HOUR_OF_DAY, mStartHour);
        mStartCalendar.set(Calendar.MINUTE, 0);
        long newTime = Utils.toLocalTime(mStartCalendar.getTimeInMillis(), TimeZone.getDefault(), TimeZone.getTimeZone("UTC"));
        mStartCalendar.setTimeInMillis(newTime);
        mStartHour = mStartCalendar.get(Calendar.HOUR_OF_DAY);
        mEndCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        mEndCalendar.set(Calendar.HOUR_OF_DAY, mEndHour);
        mEndCalendar.set(Calendar.MINUTE, 0);
        newTime = Utils.toLocalTime(mEndCalendar.getTimeInMillis(), TimeZone.getDefault(), TimeZone.getTimeZone("UTC"));
        mEndCalendar.setTimeInMillis(newTime);
        mEndHour = mEndCalendar.get(Calendar.HOUR_OF_DAY);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActionBar.setVisibility(View.VISIBLE);
        loadContent();
    }

    public void setHubFirmwareSelectionListener(HubFirmwareSelectionListener listener) {
	     mSelectionListener = listener;
    }

    /**
     * Must be called before the screen is used, because it fills the fields every section reads
     * and builds the calendars.
     */
    public void setOta(Hub hub) {
        mHub = hub;
        mOtaEnabled = mHub.getDisplayBooleanValue("ota_enabled");
        if (mOtaEnabled) {
            mStartHour = mHub.getDisplayIntegerValue("ota_window_start");
            mEndHour = mHub.getDisplayIntegerValue("ota_window_end");
            // Example: with updates on and a stored window of 0 to 23, the anytime switch starts
            // on; any other window does not turn it on. With updates off, the window falls back to
            // the full day, 0 to 23.
            if ((mStartHour == 0) && (mEndHour == 23)) {
                mAnytimeEnabled = true;
            }
        } else {
            mAnytimeEnabled = false;
            mStartHour = 0;
            mEndHour = 23;
        }
        convertToLocalTime();
    }

    /**
     * Only the hour of the picked calendar is used, so picked minutes are ignored. Both the
     * calendar and the integer hour are updated so that the row labels and the next onDone agree.
     * It needs the calendars from convertToLocalTime, so setOta must have run first.
     */
    public void updateTimes(Robot.TimeType type, Calendar calendar) {
        int newTime = calendar.get(Calendar.HOUR_OF_DAY);
        if (Robot.TimeType.Start.equals(type)) {
            mStartCalendar.set(Calendar.HOUR_OF_DAY, newTime);
            mStartHour = newTime;
        }
        else {
            mEndCalendar.set(Calendar.HOUR_OF_DAY, newTime);
            mEndHour = newTime;
        }
        // Re-renders so the hour rows show the new label.
        notifyDataSetChanged();
    }


    /**
     * Two switch rows: row 0 enables updates, and every other position is the anytime switch.
     */
    public class AnytimeSection extends Section {

        public AnytimeSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            return 2;
        }

        @Override
        public View getRowView(final int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                // Turning updates on or off re-renders the list, so the anytime switch is enabled
                // or disabled and the hour rows appear or disappear.
                return mFactory.getSwitchListViewItem(convertView, getString(R.string.enable), mOtaEnabled, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        mOtaEnabled = isChecked;
                        notifyDataSetChanged();
                    }
                });
            }
            mAnyTimeItem = mFactory.getSwitchListViewItem(convertView, getString(R.string.anytime), mAnytimeEnabled, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Ignored while updates are off, which matches the disabled switch. Turning
                    // anytime on resets the window to the full day and converts again, rebuilding
                    // both calendars; turning it off keeps the current hours and brings the hour
                    // rows back.
                    if (mOtaEnabled) {
                        mAnytimeEnabled = isChecked;
                        if (mAnytimeEnabled) {
                            mStartHour = 0;
                            mEndHour = 23;
                            convertToLocalTime();
                        }
                        notifyDataSetChanged();
                    }
                }
            });
            mAnyTimeItem.setEnabled(mOtaEnabled);
            return mAnyTimeItem;
        }

        @Override
        public String getRowViewType(int row) {
            return SwitchListViewItem.class.getSimpleName();
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{SwitchListViewItem.class.getSimpleName()};
        }

    }

    /**
     * Start and end hour rows, present only for a restricted window.
     */
    public class TimeSection extends Section {

        public TimeSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            // Example: updates on and anytime off gives 2 rows; updates off, or anytime on, gives
            // 0.
            return mOtaEnabled && ! mAnytimeEnabled ? 2 : 0;
        }

        /**
         * Formats a 0 to 23 hour as a 12-hour label: 0 becomes 12 AM, 9 becomes 9 AM, 12 becomes
         * 12 PM, 13 becomes 1 PM.
         */
        public final String getTime(int hour) {
            String time ="";
            if (hour == 0)
                time = "12 AM";
            else if (hour < 12)
                time = hour + " AM";
            else if (hour == 12)
                time = "12 PM";
            else
                time = (hour - 12) + " PM";
            return time;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            IconTextDetailListViewItem listViewItem = null;
            // Dark text when the window is editable, light otherwise.
            int disabledColorRes = mOtaEnabled && !mAnytimeEnabled ? R.color.wink_dark_slate : R.color.wink_light_slate;
            if (position == 0) {
                listViewItem = mFactory.getIconDetailTextListViewItem(convertView, getString(R.string.start), getTime(mStartHour), 0 , 0);
                listViewItem.setTitleColor(HubFirmwareTimeSettings.this.getResources().getColor(disabledColorRes));
                listViewItem.setSubtitleColorRes(disabledColorRes);
            } else if (position == 1) {
                listViewItem = mFactory.getIconDetailTextListViewItem(convertView, getString(R.string.end), getTime(mEndHour), 0 , 0);
                listViewItem.setTitleColor(HubFirmwareTimeSettings.this.getResources().getColor(disabledColorRes));
                listViewItem.setSubtitleColorRes(disabledColorRes);
            }
            // Stays null for any position other than 0 or 1.
            return listViewItem;
        }

        @Override
        public void onItemClick(boolean inEditMode, int position) {
            if (position == 0 || position == 1) {
                if (mSelectionListener != null) {
                    // Both calendars are passed whichever row was tapped, and the type tells the
                    // listener which one was chosen; updateTimes takes the same TimeType to apply
                    // a pick.
                    mSelectionListener.onRestrictionStartEndSelected(position == 0 ? Robot.TimeType.Start : Robot.TimeType.End, mStartCalendar, mEndCalendar);
                }
            }
        }

        @Override
        public boolean isRowEnabled(int position) {
       		// Rows are tappable only when updates are on and anytime is off, the same condition
       		// getRowCount uses.
       		return mOtaEnabled ? ! mAnytimeEnabled : false;
        }

        @Override
        public String getRowViewType(int row) {
            return IconTextDetailListViewItem.class.getSimpleName()+"-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{IconTextDetailListViewItem.class.getSimpleName()+"-Horiz"};
        }
    }

    /**
     * Single help row that opens an InfoFragment with the firmware update title and description.
     */
    public class AboutFirmwareUpdateSection extends Section {

        public AboutFirmwareUpdateSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            HeaderListViewItem listViewItem = mFactory.getHeaderListViewItem(convertView, R.string.about_firmware_updates, R.drawable.ic_help, R.color.wink_light_slate);
            listViewItem.setBackground(0);
            listViewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InfoFragment infoFragment = new InfoFragment();
                    Bundle args = new Bundle();
                    args.putString("InfoFragment.title", getString(R.string.about_firmware_updates));
                    args.putString("InfoFragment.info", getString(R.string.about_firmware_updates_desc));
                    infoFragment.setArguments(args);
                    ((BaseActivity) HubFirmwareTimeSettings.this.getActivity()).showFragment(infoFragment, true, BaseActivity.FragmentTransactionType.ADD);
                }
            });
            return listViewItem;
        }

        @Override
        public String getRowViewType(int row) {
            return HeaderListViewItem.class.getSimpleName();
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{HeaderListViewItem.class.getSimpleName()};
        }
    }

    /**
     * The calendars given here are this screen's own objects, not copies.
     */
    public interface HubFirmwareSelectionListener {
        void onRestrictionStartEndSelected(Robot.TimeType type, Calendar startCalendar, Calendar endCalendar);
    }


}
