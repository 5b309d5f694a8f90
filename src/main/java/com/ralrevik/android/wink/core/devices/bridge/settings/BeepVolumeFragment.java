/*
 * Full-screen chooser for a device's beep volume, opened with the device key in the "object_key"
 * argument. View setup looks the device up and swaps the activity's action bar for the fragment's
 * own bar, whose cancel and done both just close the activity. The single radio section writes the
 * chosen level into the device's "buzzer_volume" state at once and sends it to the server, so
 * leaving needs no separate save step.
 */
package com.ralrevik.android.wink.core.devices.bridge.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.RadioButtonSection;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;

public class BeepVolumeFragment extends SectionalListFragment {
    public WinkDevice mDevice;

    @Override
    public void createSections() {
        BeepVolumeSection section = new BeepVolumeSection(getActivity());
        section.setDevice(mDevice);
        addSection(section);
    }

    public final void initActionBar() {
        ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        mActionBar.setVisibility(View.VISIBLE);
        mActionBar.setTitle(mDevice.getName());
        mActionBar.setSubTitle(getString(R.string.beep_volume));
        mActionBar.setLeftVisible(false);
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onEdit() {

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

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Expects the arguments to hold "object_key"; the device found here also supplies the bar
        // title read in initActionBar.
        mDevice = WinkDevice.retrieve(getArguments().getString("object_key"));
        initActionBar();
    }

    public class BeepVolumeSection extends RadioButtonSection {
        public WinkDevice mDevice;
        public int[] mTitleResources = new int[]{R.string.normal, R.string.quiet, R.string.off};
        /**
         * Parallel to mTitleResources: row i shows mTitleResources[i] and writes mValues[i].
         */
        public double[] mValues = new double[]{ObjectState.BUZZER_VOLUME_NORMAL, ObjectState.BUZZER_VOLUME_QUIET, ObjectState.BUZZER_VOLUME_OFF};
        /**
         * Together these flags allow at most one update request in flight; choices made meanwhile
         * set mUpdateQueued and are sent in a single follow-up request.
         */
        public boolean mUpdateInProgress = false;
        public boolean mUpdateQueued = false;

        public BeepVolumeSection(Context context) {
            super(context);
        }

        @Override
        public int getSelectedRow() {
            double currentValue = mDevice.getDisplayDoubleValue("buzzer_volume");
            // Scans rows in order and returns the first whose value the current volume reaches or
            // exceeds, so the result depends on the order of mValues; -1 means no row is selected.
            for (int i = 0; i < mValues.length; i++) {
                if (currentValue >= mValues[i]) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public String getHeaderTitle() {
            return getString(R.string.beep_volume);
        }

        @Override
        public String getRowTitle(int row) {
            return getString(mTitleResources[row]);
        }

        @Override
        public int getRowCount() {
            return mTitleResources.length;
        }


        @Override
        public void setSelectedRow(int row) {
            // Local state changes before the request, so getSelectedRow already reads the new
            // value and any queued follow-up sends the newest choice.
            mDevice.setState("buzzer_volume", mValues[row]);
            updateState();
        }

        public void setDevice(WinkDevice device) {
            mDevice = device;
        }

        public final void updateState() {
            if (mUpdateInProgress) {
                mUpdateQueued = true;
            } else {
                mUpdateInProgress = true;
                mDevice.update(getContext(), new WinkDevice.ResponseHandler() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The flag must be cleared before calling updateState again, otherwise the
                        // retry would just queue itself and never run.
                        mUpdateInProgress = false;
                        if (mUpdateQueued) {
                            mUpdateQueued = false;
                            updateState();
                        }
                    }

                    @Override
                    public void onSuccess(WinkDevice object) {
                        // A server reply is adopted only while the activity is present and no
                        // newer choice is waiting; otherwise it could overwrite the local value
                        // the queued request is about to send.
                        if (((BaseActivity) mContext).isPresent() && !mUpdateQueued) {
                            mDevice = object;
                            mDevice.persist(getContext());
                        }
                    }
                });
            }
        }
    }
}
