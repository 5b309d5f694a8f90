/*
 * Builds the settings screen for a remote device, including a section where the user picks the
 * remote's assignment mode, "local_group" or "shortcut". createSections appends the sections in a
 * fixed order. The mode section reads and writes the "assignment_mode" value on the fragment's
 * shared mDevice. Choosing the local-group row applies that mode at once, while the shortcut row
 * first opens a dialog and applies the mode only when the user taps OK. Applying a mode sets the
 * state locally, persists it, sends it as desired state and redraws the rows.
 */
package com.ralrevik.android.wink.core.devices.remote.settings;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.remote.Remote;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WebviewActivity;
import com.ralrevik.android.wink.core.listviewitem.RadioButtonListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.SettingsFragment;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;

public class RemoteSettingsFragment extends SettingsFragment {

    /**
     * The order of these calls is the order in which the sections appear on screen, with the
     * assignment-mode section placed between device info and location.
     */
    @Override
    public void createSections() {
        addHeaderSection();
        addDeviceInfoSections();
        addSection(new AssignmentModeSection(getActivity()));
        addLocationSection();
        addUsersHelpAndDeleteSections();
    }

    /**
     * The tutorial is offered under the same remote-type check that makes the assignment-mode
     * section show its rows.
     */
    @Override
    public boolean hasTutorial() {
        return ((Remote) mDevice).isLutronZigbeeRemote();
    }

    /**
     * A list section holding two radio rows, one per assignment mode; getChoiceMode makes the two
     * rows mutually exclusive.
     */
    public class AssignmentModeSection extends Section{

        /**
         * Row positions are assigned in getRowCount and both stay 0 until it runs with a matching
         * remote.
         */
        public int mShortcutRow;
        public int mLocalGroupRow;

        public AssignmentModeSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View view, ViewGroup group) {
            return mFactory.getHeaderListViewItem(view, R.string.settings);
        }

        /**
         * Returns 2 rows only when a device is present and passes the remote-type check, and sets
         * local group to row 0 and shortcut to row 1. Otherwise the section is empty, so
         * getRowView is never reached without a device.
         */
        @Override
        public int getRowCount() {
            WinkDevice device = RemoteSettingsFragment.this.mDevice;
            if(device == null){
                return 0;
            }
            else if(((Remote) device).isLutronZigbeeRemote()){
                mLocalGroupRow = 0;
                mShortcutRow = 1;
                return 2;
            }
            return 0;
        }

        /**
         * A row is checked when the device's displayed assignment_mode equals that row's value.
         * For example, "shortcut" checks row 1 and unchecks row 0. Both the row view and the
         * list's checked state are set, so they agree after every redraw.
         */
        @Override
        public View getRowView(int row, View reuseView, ViewGroup parent) {

            // Any row other than mLocalGroupRow gets the shortcuts label.
            int labelRes =  row == mLocalGroupRow ? R.string.lights : R.string.shortcuts;
            String assignment_mode = RemoteSettingsFragment.this.mDevice.getDisplayStringValue("assignment_mode");


            boolean checked;
            RadioButtonListViewItem view = mFactory.getRadioButtonListViewItem(reuseView, labelRes);
            if(row==mLocalGroupRow){
                checked = "local_group".equals(assignment_mode);
                view.setChecked(checked);
                setItemChecked(row, checked);

            }
            else if(row==mShortcutRow){
                checked = "shortcut".equals(assignment_mode);
                view.setChecked(checked);
                setItemChecked(row, checked);
            }

            return view;
        }

        @Override
        public String getRowViewType(int row) {
            return RadioButtonListViewItem.class.getSimpleName();
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{RadioButtonListViewItem.class.getSimpleName()};
        }

        @Override
        public boolean isRowEnabled(int row) {
            return true;
        }

        /**
         * The tapped row is checked immediately. If the shortcut dialog is cancelled, its cancel
         * handler redraws the rows from the stored mode, and that puts the check back on the
         * previous row.
         */
        @Override
        public void onItemClick(boolean enabled, int row) {
            setItemChecked(row, true);

            if(row==mLocalGroupRow){
                setMode("local_group");
            }
            else if(row==mShortcutRow){
                // shortcut mode is only applied once the user confirms the dialog
                showShortcutModeDialog();
            }
        }

        /**
         * The state is set locally first so that getRowView shows the new mode. It is then
         * persisted and sent as desired state with an empty handler, so the server's reply is not
         * acted on here. The final notifyDataSetChanged redraws the radio rows.
         */
        public final void setMode(String mode) {
            RemoteSettingsFragment.this.mDevice.setState("assignment_mode", mode);
            RemoteSettingsFragment.this.mDevice.persist(RemoteSettingsFragment.this.getActivity());

            RemoteSettingsFragment.this.mDevice.updateDesiredState(RemoteSettingsFragment.this.getActivity(), "assignment_mode", mode, new CacheableApiElement.ResponseHandler() {});
            notifyDataSetChanged();
        }

        /**
         * Builds a three-button dialog. OK applies "shortcut", Cancel only redraws to undo the
         * provisional check, and Help opens the help page in WebviewActivity through the "url"
         * extra without changing the mode.
         */
        public final void showShortcutModeDialog() {
            WinkDialogBuilder builder = new WinkDialogBuilder(RemoteSettingsFragment.this.getActivity());
            builder.setTitle(R.string.shortcut_mode_title);
            builder.setMessage(R.string.shortcut_mode_explanation);
            builder.setPositiveButton(R.string.ok, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction dialogAction) {
                    AssignmentModeSection.this.setMode("shortcut");
                }
            });
            builder.setNegativeButton(R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction dialogAction) {
                    AssignmentModeSection.this.notifyDataSetChanged();
                }
            });

            builder.setNeutralButton(R.string.help, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction dialogAction) {
                    Intent intent = new Intent(RemoteSettingsFragment.this.getActivity(), WebviewActivity.class);
                    intent.putExtra("url", "http://support.example/help/products/lutron-connected-bulb-remote/#faq");
                    RemoteSettingsFragment.this.startActivity(intent);
                }
            });

            builder.create().show();
        }

        /**
         * Single choice keeps only one mode row checked at a time.
         */
        @Override
        public int getChoiceMode() {
            return ListView.CHOICE_MODE_SINGLE;
        }

    }
}
