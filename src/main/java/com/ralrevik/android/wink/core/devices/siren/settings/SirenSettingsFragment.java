/*
 * Builds the siren settings screen as an ordered list of sections, with a siren section and a
 * chime section placed between the shared device sections. Each of the two sections sets its row
 * positions inside getRowCount from the capability fields the device reports. getRowViewType,
 * getRowView and onItemClick then compare positions against those stored indices, so they depend
 * on getRowCount having run for the current device. Tapping a volume, sound or shut-off row opens
 * a separate screen through GenericFragmentWrapperActivity. Strobe rows are switches whose
 * listener changes the device state locally, sends it to the server, and rolls it back with a
 * toast on failure.
 */
package com.ralrevik.android.wink.core.devices.siren.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.siren.settings.sound_testing.TestChimeVolumeFragment;
import com.ralrevik.android.wink.core.devices.siren.settings.sound_testing.TestSirenSoundFragment;
import com.ralrevik.android.wink.core.devices.siren.settings.sound_testing.TestSirenVolumeFragment;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.SettingsFragment;
import com.ralrevik.android.wink.core.util.Utils;
import com.norrefen.common.util.StringUtils;

public class SirenSettingsFragment extends SettingsFragment {

    /**
     * Each row field holds that row's position, or -1 when the device lacks the matching
     * capability, so no real position can match it.
     */
    public class SirenSettingsSection extends Section {

        public int mSirenStopTimeRow;
        public int mVolumeRow;
        public int mSoundRow;
        public int mStrobeRow;

        public SirenSettingsSection(Context context) {
            super(context);
        }


        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            // The header title is the shared device-settings format filled with the siren string.
            String title = SirenSettingsFragment.this.getResources().getString(R.string.device_settings_activity_title_format, getString(R.string.siren));
            return mFactory.getHeaderListViewItem(convertView, title);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz", "SwitchListViewItem"};
        }

        @Override
        public String getRowViewType(int position) {
            if (position == mStrobeRow) {
                return "SwitchListViewItem";
            }
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public int getRowCount() {
            // Reset on every count so that a capability the device no longer reports stops
            // claiming a row. For example, a device with siren_volume and auto_shutoff only gets
            // volume 0 and stop time 1; sound and strobe stay -1, and the count is 2.
            mSirenStopTimeRow = -1;
            mVolumeRow = -1;
            mSoundRow = -1;
            mStrobeRow = -1;
            int rowCount = 0;
            // With no capabilities object the section has no rows.
            if (mDevice.getCapabilities() != null) {
                if (mDevice.getCapabilities().hasField("siren_volume")) {
                    mVolumeRow = rowCount++;
                }
                if (mDevice.getCapabilities().hasField("siren_sound")) {
                    mSoundRow = rowCount++;
                }
                if (mDevice.getCapabilities().hasField("auto_shutoff")) {
                    mSirenStopTimeRow = rowCount++;
                }
                if (mDevice.getCapabilities().hasField("strobe_enabled")) {
                    mStrobeRow = rowCount++;
                }
            }
            return rowCount;
        }

        @Override
        public boolean isRowEnabled(int row) {
            return true;
        }

        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            // The indices are distinct or -1, so at most one branch matches any row.
            if (row == mSirenStopTimeRow) {
                String title = mContext.getString(R.string.auto_shut_off_timing);

                // A value of zero or less is shown as no shut-off; any other value is formatted by
                // Utils.getMinutesOrSeconds.
                long mins = mDevice.getDisplayLongValue("auto_shutoff");
                String detail = mins <= 0 ? getString(R.string.no_shut_off) : Utils.getMinutesOrSeconds(getContext(), mins);
                int detailColor = R.color.wink_light_slate;
                return mFactory.getIconDetailTextListViewItem(convertView, title, detail, detailColor, 0, detailColor);
            } else if (row == mVolumeRow) {
                String title = mContext.getString(R.string.siren_volume);
                // The stored value is shown after StringUtils.snakeCaseToTitleCase converts it,
                // not as entered text.
                String detail = StringUtils.snakeCaseToTitleCase(mDevice.getDisplayStringValue("siren_volume"));
                int detailColor = R.color.wink_light_slate;
                return mFactory.getIconDetailTextListViewItem(convertView, title, detail, detailColor, 0, detailColor);
            } else if (row == mSoundRow) {
                String title = mContext.getString(R.string.siren_sound);
                String detail = StringUtils.snakeCaseToTitleCase(mDevice.getDisplayStringValue("siren_sound"));
                int detailColor = R.color.wink_light_slate;
                return mFactory.getIconDetailTextListViewItem(convertView, title, detail, detailColor, 0, detailColor);
            } else if (row == mStrobeRow) {
                String title = getString(R.string.siren_light);
                boolean value = mDevice.getDisplayBooleanValue("strobe_enabled");
                // The switch is bound to the strobe_enabled state, so toggling it goes through the
                // shared listener rather than onItemClick.
                return mFactory.getSwitchListViewItem(convertView, title, value, getOnCheckedChangeListener(mContext, "strobe_enabled"));
            }
            // Reached only when the row matches none of the indices computed by the last
            // getRowCount.
            throw new IllegalStateException("couldn't find view for row: " + row);
        }

        @Override
        public void onItemClick(boolean restoringState, int row) {
            // The device key and name go into the arguments for every screen this section opens.
            Bundle args = new Bundle();
            args.putString("object_key", mDevice.getKey());
            args.putString("extra_subtitle", mDevice.getName());
            if (row == mVolumeRow) {
                GenericFragmentWrapperActivity.startWithFragment(SirenSettingsFragment.this.getActivity(), TestSirenVolumeFragment.class, args, getString(R.string.siren_volume));
            } else if (row == mSoundRow) {
                GenericFragmentWrapperActivity.startWithFragment(SirenSettingsFragment.this.getActivity(), TestSirenSoundFragment.class, args, getString(R.string.siren_sound));
            } else if (row == mSirenStopTimeRow) {
                // Unlike the other two screens, no title is passed here; SirenStopTimeFragment
                // sets its own action bar title when it builds its sections.
                GenericFragmentWrapperActivity.startWithFragment(SirenSettingsFragment.this.getActivity(), SirenStopTimeFragment.class, args);
            }
        }

    }

    /**
     * Holds chime volume and chime strobe rows, indexed the same way as the siren section: a
     * position, or -1 when the capability is missing.
     */
    public class ChimeSettingsSection extends Section {

        public int mChimeVolumeRow;
        public int mChimeStrobeRow;

        public ChimeSettingsSection(Context context) {
            super(context);
        }


        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            // The header title is the same format filled with the chime string.
            String title = SirenSettingsFragment.this.getResources().getString(R.string.device_settings_activity_title_format, getString(R.string.chime));
            return mFactory.getHeaderListViewItem(convertView, title);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz", "SwitchListViewItem"};
        }

        @Override
        public String getRowViewType(int position) {
            if (position == mChimeStrobeRow) {
                return "SwitchListViewItem";
            }
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public int getRowCount() {
            // Reset on every count; with both capabilities, volume is row 0 and strobe is row 1,
            // and with only chime_strobe_enabled, strobe becomes row 0.
            mChimeVolumeRow = -1;
            mChimeStrobeRow = -1;
            int rowCount = 0;
            if (mDevice.getCapabilities() != null) {
                if (mDevice.getCapabilities().hasField("chime_volume")) {
                    mChimeVolumeRow = rowCount++;
                }
                if (mDevice.getCapabilities().hasField("chime_strobe_enabled")) {
                    mChimeStrobeRow = rowCount++;
                }
            }
            return rowCount;
        }

        @Override
        public boolean isRowEnabled(int row) {
            return true;
        }

        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            if (row == mChimeVolumeRow) {
                String title = mContext.getString(R.string.chime_volume);
                String detail = StringUtils.snakeCaseToTitleCase(mDevice.getDisplayStringValue("chime_volume"));
                int detailColor = R.color.wink_light_slate;
                return mFactory.getIconDetailTextListViewItem(convertView, title, detail, detailColor, 0, detailColor);
            } else if (row == mChimeStrobeRow) {
                String title = getString(R.string.chime_light);
                boolean value = mDevice.getDisplayBooleanValue("chime_strobe_enabled");
                return mFactory.getSwitchListViewItem(convertView, title, value, getOnCheckedChangeListener(mContext, "chime_strobe_enabled"));
            }
            throw new IllegalStateException("couldn't find view for row: " + row);
        }

        @Override
        public void onItemClick(boolean restoringState, int row) {
            Bundle args = new Bundle();
            // Only the volume row opens a screen, and only the key is passed. The strobe row is
            // handled by its switch listener.
            if (row == mChimeVolumeRow) {
                args.putString("object_key", mDevice.getKey());
                GenericFragmentWrapperActivity.startWithFragment(SirenSettingsFragment.this.getActivity(), TestChimeVolumeFragment.class, args, getString(R.string.chime_volume));
            }
        }

    }

    @Override
    public void createSections() {
        // Sections appear on screen in the order they are added here.
        addHeaderSection();
        addDeviceInfoSections();
        addNotificationSection();
        addSection(new SirenSettingsSection(getActivity()));
        addSection(new ChimeSettingsSection(getActivity()));
        addLocationSection();
        addUsersHelpAndDeleteSections();
    }


    /**
     * Returns a listener that writes the toggled value to the given state field and the server.
     */
    public final CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener(final Context context, final String stateType) {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // A null tag means the user flipped the switch. A non-null tag means the change
                // came from the revert in onFailure; clearing it lets the next user toggle
                // through.
                if (buttonView.getTag() == null) {
                    // Local state is updated before the request so the displayed value matches the
                    // switch at once.
                    mDevice.setState(stateType, isChecked);
                    mDevice.updateDesiredState(context, stateType, isChecked, new WinkDevice.ResponseHandler() {
                        @Override
                        public void onFailure(Throwable throwable, String responseBody) {
                            // Nothing is reverted or shown unless isPresent() still holds when the
                            // response arrives.
                            if (isPresent()) {
                                // Both the local state and the switch go back to the value they
                                // had before the tap.
                                mDevice.setState(stateType, !isChecked);
                                // Tag marks the revert so the listener does not send it again
                                buttonView.setTag("from_failure");
                                buttonView.setChecked(!isChecked);
                                Utils.showToast(getContext(), R.string.wink_core_network_server_error_text, false);
                            }
                        }

                        @Override
                        public void onSuccess(WinkDevice device) {
                            if (isPresent()) {
                                // The device from the response replaces mDevice and is persisted
                                // with the context captured when the listener was created.
                                mDevice = device;
                                mDevice.persist(context);
                            }
                        }
                    });
                } else {
                    buttonView.setTag(null);
                }
            }
        };
    }
}
