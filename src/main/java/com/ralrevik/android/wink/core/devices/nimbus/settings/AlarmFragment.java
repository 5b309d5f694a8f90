/*
 * Lists a cloud clock's alarms, each with an enable switch, followed by a final "add alarm" row.
 * The device is looked up from the "object_key" argument in onViewCreated and cast to CloudClock
 * when the section is built. Tapping an alarm or the add row opens a dialog holding an
 * EditCalendarEventView. Saving either creates the alarm on the clock or updates it, and deleting
 * removes it; each refreshes the list on success. The activity's action bar is hidden in favour of
 * the fragment's own bar, where both cancel and done close the activity.
 */
package com.ralrevik.android.wink.core.devices.nimbus.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.appcompat.app.ActionBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.calendar.CalendarEvent;
import com.ralrevik.android.wink.api.nimbus.Alarm;
import com.ralrevik.android.wink.api.nimbus.CloudClock;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.EditCalendarEventView;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;

public class AlarmFragment extends SectionalListFragment {

    public WinkDevice mDevice;

    @Override
    public void createSections() {
        AlarmSection alarmSection = new AlarmSection(getActivity());
        // The cast requires the device to be a CloudClock. If this runs before onViewCreated's
        // lookup, the section gets a null clock and shows no rows.
        alarmSection.setCloudClock((CloudClock) mDevice);
        addSection(alarmSection);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arguments must carry "object_key", which retrieve resolves to the device.
        mDevice = WinkDevice.retrieve(getArguments().getString("object_key"));

        initActionBar();
    }

    public final void initActionBar() {
        ActionBar ab = ((BaseActivity) getActivity()).getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }
        // The fragment's configurable bar replaces the hidden activity bar, titled with the device
        // name and subtitled with the alarms label.
        mActionBar.setVisibility(View.VISIBLE);
        mActionBar.setTitle(mDevice.getName());
        mActionBar.setSubTitle(getString(R.string.nimbus_alarms));
        mActionBar.setLeftVisible(false);

        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onEdit() {
                // no-op
            }

            @Override
            public void onCancel() {
                getActivity().finish();
            }

            @Override
            public void onDone() {
                getActivity().finish();
            }
        });
    }

    /**
     * Positions 0 to n-1 are the alarms in array order, and position n is the add row. For
     * example, 3 alarms give 4 rows, with position 3 adding a new alarm.
     */
    public class AlarmSection extends Section {

        public CloudClock mCloudClock;

        public AlarmSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.nimbus_alarms);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] {
                    "SwitchListViewItem",
                    "IconTextDetailListViewItem-Horiz",
            };
        }

        @Override
        public String getRowViewType(int pos) {
            // The last position is always the add row, matching getRowView and onItemClick.
            if (pos == getRowCount() - 1) {
                return "IconTextDetailListViewItem-Horiz";
            } else {
                return "SwitchListViewItem";
            }
        }

        @Override
        public boolean isRowEnabled(int section) {
            return true;
        }

        @Override
        public int getRowCount() {
            // When a clock is set there is one row for the add entry plus one per alarm. A null
            // alarms array leaves only the add row.
            int itemCount = mCloudClock != null ? 1 : 0;
            if (mCloudClock != null && mCloudClock.alarms != null) {
                itemCount += mCloudClock.alarms.length;
            }
            return itemCount;
        }

        @Override
        public View getRowView(int pos, View convertView, ViewGroup parent) {
            if (pos == getRowCount() - 1) {
                return mFactory.getIconTextListViewItem(convertView, mContext.getString(R.string.nimbus_add_alarm), R.drawable.ic_add_filled, R.color.wink_blue);
            } else {
                final Alarm alarm = mCloudClock.alarms[pos];
                // The time is found by turning the alarm's recurrence into a CalendarEvent and
                // formatting its date in 12-hour form, such as "7:05 PM". The detail is the
                // recurrence in words.
                CalendarEvent event = new CalendarEvent(alarm.recurrence);
                String alarmTime = (String)DateFormat.format("h:mm a", event.getDate());
                String alarmDetail = event.recurrenceString(mContext);
                return mFactory.getSwitchListViewItem(convertView, alarmTime, alarmDetail, alarm.enabled, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // The switch changes the alarm object in place before update is called.
                        // The list is redrawn only in onSuccess.
                        alarm.enabled = b;
                        mCloudClock.getAlarmIndex(alarm.alarm_id);
                        alarm.update(mContext, new Alarm.ResponseHandler() {
                            @Override
                            public void onSuccess(Alarm alarm) {
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
        }

        @Override
        public void onItemClick(boolean isSelected, int position) {
            // The position is mapped the same way as getRowView, so the last row opens an empty
            // editor.
            if (position == getRowCount() - 1) {
                // To add a new alarm, pass in null for the alarm
                openAlarmSettings(null);
            } else {
                Alarm alarm = mCloudClock.alarms[position];
                openAlarmSettings(alarm);
            }
        }

        /**
         * A null alarm means add: the title says add, a fresh Alarm is edited and the delete
         * button is hidden.
         */
        public final void openAlarmSettings(final Alarm alarm) {
            WinkDialogBuilder wdb = new WinkDialogBuilder(mContext);
            wdb.setTitle(alarm == null ? R.string.nimbus_add_alarm : R.string.nimbus_edit_alarm);

            // Both buttons edit this one object. For an existing alarm it is the same instance
            // held in the clock's array, so edits show in the list directly.
            final Alarm alarmFinal = alarm == null ? new Alarm() : alarm;

            final EditCalendarEventView ecev = new EditCalendarEventView(mContext, alarmFinal.getEvent());
            wdb.setView(ecev);

            wdb.setPositiveButton(R.string.ppg_add_event_dialog_save_action, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    // The editor's event is written into the alarm before choosing between create
                    // and update.
                    alarmFinal.setEvent(ecev.getCalendarEvent());

                    // A null alarm_id marks an alarm that does not exist yet. It is enabled and
                    // given an empty name before addAlarm.
                    if (alarmFinal.alarm_id == null) {
                        alarmFinal.enabled = true;
                        alarmFinal.name = "";

                        mCloudClock.addAlarm(alarmFinal, mContext, new Alarm.ResponseHandler() {
                            @Override
                            public void onSuccess(Alarm alarm) {
                                // Arrays cannot grow, so the returned alarm is appended by copying
                                // into a list and back; a null array starts empty. For example, 2
                                // alarms become 3 and the list then shows 4 rows.
                                ArrayList<Alarm> alarms = mCloudClock.alarms != null
                                        ? new ArrayList<Alarm>(Arrays.asList(mCloudClock.alarms))
                                        : new ArrayList<Alarm>();
                                alarms.add(alarm);
                                mCloudClock.alarms = alarms.toArray(new Alarm[alarms.size()]);
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        alarmFinal.update(mContext, new Alarm.ResponseHandler() {
                            @Override
                            public void onSuccess(Alarm alarm) {
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
            wdb.setNegativeButton(R.string.ppg_add_event_dialog_cancel_action, null);

            // The dialog is created before the delete listener so that listener can dismiss it.
            final MaterialDialog dialog = wdb.create();

            Button deleteButton = ecev.getDeleteButton();
            deleteButton.setVisibility(alarm == null ? View.GONE : View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a successful delete removes the alarm from the clock, refreshes the
                    // list and dismisses the dialog.
                    alarmFinal.setEvent(ecev.getCalendarEvent());
                    alarmFinal.delete(mContext, new BaseResponseHandler() {
                        @Override
                        public void onSuccess(String data) {
                            mCloudClock.deleteAlarm(alarmFinal);
                            mAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    });
                }
            });

            dialog.show();
        }

        public void setCloudClock(CloudClock cloudClock) {
            mCloudClock = cloudClock;
        }
    }
}
