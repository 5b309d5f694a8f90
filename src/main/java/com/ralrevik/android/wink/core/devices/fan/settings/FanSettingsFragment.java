/*
 * Settings screen for a fan, made of name editing, a model image, a settings section with a timer
 * row and a second row, location, users, help and delete. The fan's timer is held in seconds in
 * mTimer, which loadContent reads from the device. It is shown as hours and minutes, edited in a
 * 24-hour TimePickerDialog and sent straight to the server once a time is picked. The second
 * settings row and the model image both depend on direction support: with it the row opens
 * FanDirectionConfigFragment, and without it the row opens FanConfigFragment for the fan's light.
 */
package com.ralrevik.android.wink.core.devices.fan.settings;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Gang;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.WinkDeviceUser;
import com.ralrevik.android.wink.api.fan.Fan;
import com.ralrevik.android.wink.core.EditNameSection;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.ModelSection;
import com.ralrevik.android.wink.core.settings.SettingsFragment;
import com.ralrevik.android.wink.core.util.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FanSettingsFragment extends SettingsFragment {
    public static final Logger log = LoggerFactory.getLogger(FanSettingsFragment.class);
    public EditNameSection mEditNameSection;
    /**
     * Timer value in seconds, of which only whole minutes survive the picker. For example, 5430
     * shows as 1h 30m, and confirming that time stores 5400.
     */
    public int mTimer;

    @Override
    public void createSections() {
        addHeaderSection();
        addSection(mEditNameSection = new EditNameSection(getActivity()));
        addSection(getModelSection());
        addSection(new FanSettingsSection(getActivity()));
        addLocationSection();
        addUsersHelpAndDeleteSections();
    }

    @Override
    public ModelSection getModelSection() {
        return new ModelSection(getActivity(), mDevice) {
            @Override
            public int getModelRes() {
                // Direction support decides which of the two model images is shown.
                if (mDevice.supportsField("direction")) {
                    return R.drawable.homedecorators;
                } else {
                    return R.drawable.hamptonbay;
                }

            }
        };
    }

    @Override
    public void deleteDevice() {
        if (mCurrentUser == null) {
            Utils.showToast(getContext(), R.string.device_delete_network_failure);
        } else {
            CacheableApiElement.DeleteResponseHandler handler = new CacheableApiElement.DeleteResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    Utils.showToast(getContext(), R.string.device_delete_network_failure);
                }

                @Override
                public void onSuccess() {
                    // Once the reply arrives, mDevice.clear is called and the activity closed, but
                    // only if isPresent() still holds.
                    if (isPresent()) {
                        if (mDevice != null) {
                            mDevice.clear(getActivity());
                        } else {
                            log.warn("mDevice was null!");
                        }
                        getActivity().finish();
                    }
                }
            };

            // Users who can manage sharing delete the whole gang the device belongs to, while
            // others only remove their own "me" share control. If no gang is cached, nothing is
            // sent and no toast appears.
            if (mCurrentUser.canManageSharing()) { // delete shared gang object
                WinkDevice gang = Gang.retrieve(mDevice.getGangId());
                if (gang != null) {
                    gang.delete(getActivity(), handler);
                }
            } else { // delete my "me" share control object
                WinkDeviceUser.deleteShareControl(getActivity(), mDevice,
                        "me", handler);
            }
        }
    }

    @Override
    public void loadContent() {
        // Refreshed on each load so that the timer row and the picker start from the device's
        // current timer field.
        mTimer = mDevice.getDisplayIntegerValue("timer");
        if (mEditNameSection != null) {
            mEditNameSection.setElement(mDevice, mProduct);
        }
        super.loadContent();
    }

    public final void updateFanTimer() {
        // Writes mTimer into the device before the request. On failure the device keeps this value
        // and only a toast is shown, and the progress indicator is hidden on either outcome.
        mDevice.setState("timer", mTimer);
        mActionBar.showProgress(true);
        mDevice.updateState(getActivity(), new WinkDevice.ResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Utils.showToast(getContext(), R.string.failure_server, false);
                mActionBar.showProgress(false);
            }

            @Override
            public void onSuccess(WinkDevice response) {
                super.onSuccess(response);
                response.persist(getActivity());
                mActionBar.showProgress(false);
            }
        });
    }

    public final void showTimerPicker() {
        // Splits seconds into picker fields: 5430 gives hours 1 and mins (5430 - 3600) / 60 = 30,
        // and leftover seconds are dropped.
        int hours = mTimer / 3600;
        int mins = (mTimer - (hours * 3600)) / 60;
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                TimePickerDialog.THEME_HOLO_LIGHT, timeSetListener, hours, mins, true);

        View customTitle = LayoutInflater.from(getActivity()).inflate(R.layout.set_timer_title, null);

        timePickerDialog.setCustomTitle(customTitle);

        timePickerDialog.show();
    }

    public TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hours, int minutes) {
            // Converts back to seconds, e.g. 1h 30m gives 5400. The list is refreshed so that the
            // row shows the new time before the server replies.
            mTimer  = 3600*hours + minutes*60;
            notifyDataSetChanged();
            updateFanTimer();
        }
    };

    public class FanSettingsSection extends Section {

        public FanSettingsSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.settings);
        }

        @Override
        public int getRowCount() {
            // Shows no rows until a device is set, since both rows read mDevice.
            return (mDevice != null) ? 2 : 0;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public String getRowViewType(int index) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public View getRowView(int index, View convertView, ViewGroup parent) {
            if (index == 0) {
                int hour =  mTimer / 3600;
                int mins = (mTimer - (hour*3600)) / 60;

                String time_remaining = null;

                // Detail text reads like "1h 0m" once there is at least an hour and like "45m"
                // below that. It is null, meaning no detail, when the timer is under 60 seconds,
                // e.g. 0.
                if (hour > 0) {
                    time_remaining = String.format("%dh %dm", hour, mins);
                } else if (mins > 0) {
                    time_remaining = String.format("%dm", mins);
                }

                return mFactory.getIconDetailTextListViewItem(convertView,
                        R.layout.listview_item_icon_text_detail_horiz,
                        getString(R.string.set_timer),
                        R.color.wink_dark_slate,
                        time_remaining, R.color.wink_blue, null, 0, 0, false);
            }

            // Row 1 is the direction row when direction is supported, and otherwise the light
            // setting row with an empty detail; onItemClick makes the same choice.
            if (mDevice.supportsField("direction")) {
                return mFactory.getIconDetailTextListViewItem(convertView,
                    R.layout.listview_item_icon_text_detail_horiz,
                    getString(R.string.fan_direction),
                    R.color.wink_dark_slate,
                        null, R.color.wink_blue, null, 0, 0, false);
            } else {
                return mFactory.getIconDetailTextListViewItem(convertView,
                    R.layout.listview_item_icon_text_detail_horiz,
                    getString(R.string.fan_light_setting),
                    R.color.wink_dark_slate,
                        "", R.color.wink_blue, null, 0, 0, false);
            }
        }

        @Override
        public boolean isRowEnabled(int index) {
            return true;
        }

        @Override
        public void onItemClick(boolean enabled, int index) {
            if (index == 0) {
                showTimerPicker();

            } else if (mDevice.supportsField("direction")) {
                Bundle args = new Bundle();
                args.putString("object_id", mDevice.getId());
                args.putString("object_type", mDevice.getType());
                GenericFragmentWrapperActivity.startWithFragment(getActivity(),
                        FanDirectionConfigFragment.class, args);
            } else {
                // launch fan light config
                CacheableApiElement light = ((Fan) mDevice).getLight();

                if (light != null) {
                    Bundle args = new Bundle();
                    args.putString("object_id", light.getId());
                    args.putString("object_type", "light_bulb");
                    GenericFragmentWrapperActivity.startWithFragment(getActivity(),
                            FanConfigFragment.class, args);
                }
            }
        }
    }
}
