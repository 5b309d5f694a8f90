/*
 * Builds a settings list for one air conditioner's smart schedule, with an explanation, an on/off
 * switch and a reset button. onStart looks up the air conditioner from the "object_id" argument,
 * sets the title and refreshes the list. Every section reports zero rows until that lookup returns
 * a device, so row code that uses mAirConditioner runs only with one. The switch changes and
 * persists the local value at once and rolls it back if the server call fails. Reset asks for
 * confirmation first, and only reports the outcome with a toast.
 */
package com.ralrevik.android.wink.core.devices.ac;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.ac.AirConditioner;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;

public class AcSmartScheduleFragment extends SectionalListFragment {
    /**
     * Null until onStart finds the device; while null every section hides its row.
     */
    public AirConditioner mAirConditioner;

    @Override
    public void createSections() {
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

        // Looked up again on each onStart, so the rows reflect the currently stored device.
        mAirConditioner = AirConditioner.retrieve(getArguments().getString("object_id"));
        Utils.setActionBarTitle(getActivity(), getString(R.string.smart_schedule));

        // Refreshes the list so the sections recount their rows now that the device may be set.
        notifyDataSetChanged();
    }


    public class SmartScheduleExplanationSection extends Section {
        public SmartScheduleExplanationSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            // One row only when the device is known, matching the other two sections.
            return mAirConditioner != null ? 1 : 0;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            // A text-only row with a light slate title over a transparent background.
            IconTextDetailListViewItem item = mFactory.getTextListViewItem(convertView, R.string.smart_schedule_explanation);
            item.setTitleColor(AcSmartScheduleFragment.this.getResources().getColor(R.color.wink_light_slate));
            item.setBackground(R.color.transparent);
            return item;
        }

        @Override
        public String getRowViewType(int position) {
            // The only type this section uses, matching the single entry returned by
            // getRowViewTypes.
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] {
                    "IconTextDetailListViewItem-Horiz"
            };
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.smart_schedule, R.drawable.ic_smart_display, R.color.wink_dark_slate);
        }

    }

    public class SmartScheduleSection extends Section {
        public SmartScheduleSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            return mAirConditioner != null ? 1 : 0;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            // The switch starts from the locally stored smart_schedule_enabled value.
            return mFactory.getSwitchListViewItem(convertView, getString(R.string.smart_scheduling), mAirConditioner.smart_schedule_enabled, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                    // The request is sent before the local value changes, and its callbacks run
                    // later. For example, switching on stores true at once, and a failure then
                    // stores false again and redraws.
                    mAirConditioner.enableSmartSchedule(AcSmartScheduleFragment.this.getActivity(), isChecked, new BaseResponseHandler() {
                        @Override
                        public void onSuccess(String responseText) {
                            // The local value was already set, so success only redraws.
                            SmartScheduleSection.this.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(Throwable e, String response) {
                            // Reverses the optimistic change below and persists the reversal, so
                            // the stored device matches the server again.
                            mAirConditioner.smart_schedule_enabled = !isChecked;
                            mAirConditioner.persist(AcSmartScheduleFragment.this.getActivity());

                            SmartScheduleSection.this.notifyDataSetChanged();
                        }
                    });

                    // Change on screen first
                    mAirConditioner.smart_schedule_enabled = isChecked;
                    // Persisting the new value lets it survive before the server answers; the
                    // failure path overwrites it.
                    mAirConditioner.persist(AcSmartScheduleFragment.this.getActivity());
                    // Redraws so the row shows the new value without waiting for the request.
                    SmartScheduleSection.this.notifyDataSetChanged();
                }
            });
        }

        @Override
        public String getRowViewType(int position) {
            return "SwitchListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] {
                    "SwitchListViewItem"
            };
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

    }

    public class ResetSmartScheduleSection extends Section {
        public ResetSmartScheduleSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            return mAirConditioner != null ? 1 : 0;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            // The button title comes from a string resource.
            final String titlePlaceholder = getString(R.string.reset_smart_scheduling);

            return mFactory.getButtonListViewItem(convertView, titlePlaceholder, R.layout.listview_item_action_button, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    promptResetSchedule();
                }
            });
        }

        /**
         * A confirmation dialog whose message fills the air conditioner name into the string's
         * format placeholder. Only the positive button calls resetSchedule; cancel has no
         * callback.
         */
        public final void promptResetSchedule() {
            WinkDialogBuilder builder = new WinkDialogBuilder(AcSmartScheduleFragment.this.getActivity());
            builder.setTitle(getString(R.string.reset_confirmation_title));
            builder.setMessage(String.format(getString(R.string.reset_confirmation_message), getString(R.string.air_conditioner)));
            builder.setPositiveButton(R.string.reset, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                    resetSchedule();
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }

        /**
         * Changes no local fields; success or failure is shown only as a toast using this
         * section's context.
         */
        public void resetSchedule() {
            mAirConditioner.resetSmartSchedule(AcSmartScheduleFragment.this.getActivity(), new BaseResponseHandler() {
                @Override
                public void onSuccess(String responseText) {
                    Utils.showToast(ResetSmartScheduleSection.this.getContext(), R.string.reset_schedule_success);
                }

                @Override
                public void onFailure(Throwable e, String response) {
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
            return new String[] {
                    "ButtonListViewItem-Action"
            };
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

    }


}
