/*
 * Base fragment for the eggtray alert screens. onCreate looks the eggtray up by the "object_id"
 * argument and titles the action bar with its name. Subclasses supply the sections and fill
 * mRobot.
 */
package com.ralrevik.android.wink.core.devices.eggminder.settings;

import android.os.Bundle;

import com.ralrevik.android.wink.api.eggminder.Eggtray;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.util.Utils;

public class BaseEggminderNotificationFragment extends SectionalListFragment {

    public Eggtray mEggtray;
    /**
     * Left unset here; subclasses such as FreshnessRobotFragment assign it after calling
     * super.onCreate.
     */
    public Robot mRobot;

    @Override
    public void createSections() {
        // Subclasses should override.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an arguments bundle holding "object_id", as NotificationsSection.onItemClick
        // provides.
        String objectId = getArguments().getString("object_id");
        mEggtray = Eggtray.retrieve(objectId);
        // If no eggtray is found, mEggtray stays null and the title is not set.
        if (mEggtray != null) {
            configureActionBarTitle();
        }
    }

    /**
     * Requires mEggtray to be non-null, because it reads its name to fill the format string.
     */
    public final void configureActionBarTitle() {
        String formatString = getResources().getString(R.string.device_settings_activity_title_format);
        String eggtrayName = mEggtray.name;
        Utils.setActionBarTitle(getActivity(), String.format(formatString, eggtrayName));
    }
}
