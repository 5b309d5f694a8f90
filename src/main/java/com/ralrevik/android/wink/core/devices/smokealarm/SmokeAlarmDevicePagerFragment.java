/*
 * Hosts smoke alarm pages inside the base device pager. createDeviceView builds an empty
 * SmokeAlarmView for each element, and configureView binds the element to it after the base
 * configuration. Titles use the Nest Protect name for Nest alarms and otherwise the generic name
 * for the "smoke_detector" type. On resume, a one-time notice appears if any newly provisioned
 * device key resolves to a Kidde smoke alarm.
 */
package com.ralrevik.android.wink.core.devices.smokealarm;

import android.view.ViewGroup;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.smokealarm.SmokeAlarm;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.smokealarm.ui.SmokeAlarmView;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.ObjectUtil;
import com.ralrevik.android.wink.core.util.SmokeAlarmUtil;

import java.util.List;

public class SmokeAlarmDevicePagerFragment extends BaseDevicePagerFragment {

    /**
     * Set once the Kidde notice has been shown, so later resumes of this fragment instance skip
     * it.
     */
    public boolean mDialogDisplayed;

    @Override
    public void configureView(ViewGroup view, CacheableApiElement apiElement) {
        super.configureView(view, apiElement);

        SmokeAlarmView smokeAlarmView = (SmokeAlarmView) view;
        // The fragment is passed along so the view keeps a reference to its parent pager.
        smokeAlarmView.setSmokeAlarm((SmokeAlarm) apiElement, this);
    }

    @Override
    public ViewGroup createDeviceView(CacheableApiElement apiElement) {

        SmokeAlarmView smokeAlarmView = new SmokeAlarmView(getActivity());
        return smokeAlarmView;
    }

    @Override
    public String getObjectType() {
        return "smoke_detector";
    }

    @Override
    public String getTitle(int index) {
        // Returns null while the fragment is not present.
        if (isPresent()) {
            SmokeAlarm smokeAlarm = (SmokeAlarm) getElement(index);
            if (SmokeAlarmUtil.isNest(smokeAlarm)) {
                return getString(R.string.nest_protect);
            }
            return getString(ObjectUtil.getStringRes(getObjectType()));
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mDialogDisplayed && mProvisionedDeviceKeys != null) {
            for (final String key : mProvisionedDeviceKeys) {
                // Keys that do not resolve to a SmokeAlarm, including unknown keys, are skipped.
                if (WinkDevice.retrieve(key) instanceof SmokeAlarm) {
                    SmokeAlarm sm = (SmokeAlarm) WinkDevice.retrieve(key);
                    if (sm != null && sm.isKidde()) {
                        final WinkDialogBuilder builder = new WinkDialogBuilder(getContext());
                        builder.setTitle(getResources().getString(R.string.smoke_in_one_title));
                        builder.setMessage(getResources().getString(R.string.smoke_in_one_text));
                        // The dialog cannot be cancelled, so only the OK button, which has no
                        // listener, dismisses it.
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.ok, null);
                        builder.create().show();
                        mDialogDisplayed = true;
                        // Stops at the first Kidde alarm, so one resume shows at most one dialog.
                        break;
                    }

                }
            }
        }
    }

}
