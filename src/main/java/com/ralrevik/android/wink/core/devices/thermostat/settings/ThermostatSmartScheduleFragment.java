/*
 * Shows a three-section settings list for one thermostat: an explanatory text row, a switch that
 * turns smart scheduling on or off, and a button that resets the smart schedule after a
 * confirmation dialog. onStart loads the thermostat from the "object_id" argument into
 * mThermostat, which every section reads, and each section reports zero rows until it is loaded.
 * The switch updates the local object and persists it right away, then reverts it if the server
 * request fails. The reset button only opens a dialog, and only the dialog's positive button sends
 * the reset request, whose outcome is shown as a toast.
 */
package com.ralrevik.android.wink.core.devices.thermostat.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.thermostat.Thermostat;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;

/**
 * Thermostat Smart Schedule
 */
public class ThermostatSmartScheduleFragment extends SectionalListFragment {

    /**
     * Shared by all three inner sections and null until onStart runs, which is why every
     * getRowCount checks it before reporting a row.
     */
    public Thermostat mThermostat;

    @Override
    public void createSections() {

        // Sections are shown in the order they are added here: explanation, then the switch, then
        // the reset button.
        addSection(new SmartScheduleExplanationSection(getActivity()));
        addSection(new SmartScheduleSection(getActivity()));
        addSection(new ResetSmartScheduleSection(getActivity()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloaded on every onStart, so the switch shows the stored state each time the screen
        // becomes visible. The notifyDataSetChanged below is needed because the sections counted
        // zero rows before the thermostat was set.
        mThermostat = Thermostat.retrieve(getArguments().getString("object_id"));
        Utils.setActionBarTitle(getActivity(), getString(R.string.smart_schedule));
        notifyDataSetChanged();
    }

    public class SmartScheduleExplanationSection extends Section {

        public SmartScheduleExplanationSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View reuseView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(reuseView, R.string.smart_schedule, R.drawable.ic_smart_display, R.color.wink_dark_slate);
        }

        @Override
        public int getRowCount() {
            // One text row once the thermostat is loaded, none before.
            return mThermostat != null ? 1 : 0;
        }

        @Override
        public View getRowView(int position, View reuseView, ViewGroup parent) {

            IconTextDetailListViewItem item = mFactory.getTextListViewItem(reuseView, R.string.smart_schedule_explanation);
            item.setTitleColor(ThermostatSmartScheduleFragment.this.getResources().getColor(R.color.wink_light_slate));
            item.setBackground(R.color.transparent);

            return item;
        }

        @Override
        public String getRowViewType(int position) {
            // This is the only row type, and it matches the single entry declared in
            // getRowViewTypes.
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }
    }

    public class SmartScheduleSection extends Section {

        public SmartScheduleSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View reuseView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(reuseView);
        }

        @Override
        public int getRowCount() {
            // Zero rows while mThermostat is null keeps getRowView, which reads
            // mThermostat.smart_schedule_enabled, from being called too early.
            return mThermostat != null ? 1 : 0;
        }

        @Override
        public View getRowView(int position, View reuseView, ViewGroup parent) {

            String title = getString(R.string.smart_scheduling);
            // Read from the local object, which the listener below updates before the server
            // answers, so a redraw shows the user's choice at once.
            final boolean checked = mThermostat.smart_schedule_enabled;

            return mFactory.getSwitchListViewItem(reuseView, title, checked, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                    // The request is issued first, and then the local flag, its persisted copy and
                    // the list are updated without waiting for the reply; the handler later
                    // confirms or undoes that change.
                    mThermostat.enableSmartSchedule(getActivity(), isChecked, new BaseResponseHandler() {
                        @Override
                        public void onSuccess(String message) {
                            // The local value was already set when the switch changed, so success
                            // only redraws the list.
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(Throwable throwable, String failureMsg) {
                            // Writes back the opposite of the requested value: switching on and
                            // failing leaves smart_schedule_enabled false, persisted, and the
                            // switch redrawn off.
                            mThermostat.smart_schedule_enabled = !isChecked;
                            mThermostat.persist(getActivity());
                            notifyDataSetChanged();
                        }
                    });
                    mThermostat.smart_schedule_enabled = isChecked;
                    mThermostat.persist(getActivity());
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public String getRowViewType(int position) {
            return "SwitchListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"SwitchListViewItem"};
        }
    }

    public class ResetSmartScheduleSection extends Section {

        public ResetSmartScheduleSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View reuseView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(reuseView);
        }

        @Override
        public int getRowCount() {
            return mThermostat != null ? 1 : 0;
        }

        @Override
        public View getRowView(int position, View reuseView, ViewGroup parent) {
            String title = getString(R.string.reset_smart_scheduling);
            // Clicking does not reset anything directly; it only asks for confirmation first.
            return mFactory.getButtonListViewItem(reuseView, title, R.layout.listview_item_action_button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    promptResetSchedule();
                }
            });
        }

        /**
         * The reset runs only from the positive button; the negative button has a null callback,
         * so cancelling just closes the dialog.
         */
        public final void promptResetSchedule() {

            WinkDialogBuilder dialogBuilder = new WinkDialogBuilder(getActivity());
            dialogBuilder.setTitle(getString(R.string.reset_confirmation_title));
            // The thermostat label string is formatted into the generic confirmation message
            // template.
            dialogBuilder.setMessage(String.format(getString(R.string.reset_confirmation_message), getString(R.string.thermostat)));
            dialogBuilder.setPositiveButton(R.string.reset, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    resetSchedule();
                }
            });
            dialogBuilder.setNegativeButton(R.string.cancel, null);
            dialogBuilder.show();
        }

        public void resetSchedule() {
            // The outcome is reported only by a toast; no local state is changed and the list is
            // not refreshed.
            mThermostat.resetSmartSchedule(getActivity(), new BaseResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    Utils.showToast(ResetSmartScheduleSection.this.getContext(), R.string.reset_schedule_success);
                }

                @Override
                public void onFailure(Throwable throwable, String failureMsg) {
                    Utils.showToast(ResetSmartScheduleSection.this.getContext(), R.string.reset_schedule_failure);
                }
            });
        }

        @Override
        public String getRowViewType(int position) {
            return "ButtonListViewItem-Action";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"ButtonListViewItem-Action"};
        }

    }
}
