/*
 * Holds the targets that a sectional-list selection screen works with: a hub, a binary switch, a
 * button, a robot and a list of scenes, each supplied by a setter before use. The setters only
 * store the references they are given.
 */
package com.ralrevik.android.wink.core.devices.relay;

import com.ralrevik.android.wink.api.Button;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.Scene;
import com.ralrevik.android.wink.api.binaryswitch.BinarySwitch;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSelectionFragment extends SectionalListFragment {

    public Hub mRelay;
    public BinarySwitch mBinarySwitch;
    public Button mButton;
    public Robot mRobot;
    public List<Scene> mScenes;

    public BaseSelectionFragment() {
        // Starts empty so readers find a non-null list until setScenes supplies one.
        this.mScenes = new ArrayList<>();
    }

    public void setBinarySwitch(BinarySwitch binarySwitch) {
        mBinarySwitch = binarySwitch;
    }

    public void setButton(Button button) {
        mButton = button;
    }

    public void setRelay(Hub relay) {
        mRelay = relay;
    }

    public void setRobot(Robot robot) {
        mRobot = robot;
    }

    public void setScenes(List<Scene> scenes) {
        mScenes = scenes;
    }
}
