/*
 * Shows a two-row list for setting the brightness of the top and bottom buttons of a gang, and
 * saves each change as an automation robot. When the view is created it loads the gang named by
 * the "object_id" argument and collects the buttons whose gang id matches. It then sorts the
 * "tapt" robots for those buttons into a top and a bottom long-press robot plus one member robot,
 * and reads each long-press robot's brightness into the row values. A brightness change on a row
 * sends the matching robot to the gang for update, and the returned robot is stored and persisted
 * while the fragment is present.
 */
package com.ralrevik.android.wink.core.devices.tapt.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.Button;
import com.ralrevik.android.wink.api.Gang;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.tapt.ui.BrightnessListViewItem;
import com.ralrevik.android.wink.core.listviewitem.BaseStateListViewItem;
import com.ralrevik.android.wink.core.listviewitem.effect.LightEventListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrightnessSettingFragment extends SectionalListFragment {
    public static final Logger log = LoggerFactory.getLogger(BrightnessSettingFragment.class);

    /**
     * Maps a list row position to the button it configures: 0 is TOP, and every other value,
     * including negatives, falls to BOTTOM.
     */
    public static enum RowType {
        TOP, BOTTOM;

        public static RowType fromInteger(int x) {
            switch (x) {
                case 0:
                    return TOP;
                default:
                    return BOTTOM;
            }
        }
    }

    @Override
    public void createSections() {
        addSection(new BrightnessSection(getActivity()));
    }

    /**
     * Stays null until onViewCreated finds the gang; while it is null the section reports zero
     * rows, so no row can call into it.
     */
    public Gang mTapt = null;
    public Robot mTopRobot;
    public Robot mBottomRobot;
    public Robot mMemberRobot;

    /**
     * Defaults used when no long-press robot is found; otherwise they are replaced by the gang's
     * brightnessForRobot result, which is also passed the current value.
     */
    public double mTopBrightness = .66;
    public double mBottomBrightness = .33;

    /**
     * Buttons belonging to this gang, filled in onViewCreated; the robot lookup and every update
     * call use this list, so retrieveRobots must run after it is filled.
     */
    public List<Button> mButtons = new ArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTapt = Gang.retrieve(getArguments().getString("object_id"));

        // Keeps only buttons whose gang id equals this gang's id; if no gang was found the list
        // stays empty.
        for (WinkDevice device : Button.retrieveList()) {
            if (mTapt != null && mTapt.getId().equals(device.getGangId())) {
                mButtons.add((Button) device);
            }
        }
        log.debug("load buttons " + mButtons.size());
        //get existing automations
        retrieveRobots();

        if (mTapt != null) {
            Utils.setActionBarTitle(getActivity(), mTapt.getName());
        }

    }

    /**
     * The first long-press robot becomes top, and a second one is compared with it by the numeric
     * local id of each robot's cause button; the lower id ends up as top. For example, if the
     * first robot's button has local id 2 and the second's has 1, the first moves to bottom and
     * the second becomes top. Later long-press robots are ignored, and the first robot that is not
     * long-press becomes the member robot.
     */
    public final void retrieveRobots() {
        List<Robot> robots = Robot.retrieveByAutomationTypesForDevices(Collections.singletonList("tapt"), mButtons);
        log.debug("Robots " + robots.size());

        for (Robot robot : robots) {
            if ("long_pressed".equals(robot.getCauseObservedField())) {

                if (mTopRobot == null && mBottomRobot == null) {
                    mTopRobot = robot;
                } else if (mBottomRobot == null) {
                    Button button1 = (Button) WinkDevice.retrieve(mTopRobot.getCauseType() + "/" + mTopRobot.getCauseId());
                    Button button2 = (Button) WinkDevice.retrieve(robot.getCauseType() + "/" + robot.getCauseId());
                    // If either button cannot be retrieved, or the ids are equal, the new robot
                    // simply becomes bottom; a local id that is not numeric makes parseDouble
                    // throw NumberFormatException.
                    if (button1 != null && button2 != null &&
                            Double.parseDouble(button1.getLocalId()) > Double.parseDouble(button2.getLocalId())) {
                        mBottomRobot = mTopRobot;
                        mTopRobot = robot;
                    } else {
                        mBottomRobot = robot;
                    }
                }
            } else if (mMemberRobot == null) {
                mMemberRobot = robot;
            }

            // Brightness is re-read on every pass of the loop, so after the loop the values match
            // the final top and bottom assignment even when a swap happened midway.
            if (mTapt != null && mTopRobot != null) {
                mTopBrightness = mTapt.brightnessForRobot(mTopRobot, mTopBrightness);
                log.debug("mTopRobot " + mTopRobot.getId() + " brightness = " + mTopBrightness);
            }
            if (mTapt != null && mBottomRobot != null) {
                mBottomBrightness = mTapt.brightnessForRobot(mBottomRobot, mBottomBrightness);
                log.debug("mBottomRobot " + mBottomRobot.getId() + " brightness = " + mBottomBrightness);
            }
        }

    }


    public class BrightnessSection extends Section {
        public BrightnessSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View l, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(l, mContext.getString(R.string.adjust_dimmer_settings));
        }


        @Override
        public int getRowCount() {
            // mButtons is initialised to an empty list, so in practice whether the gang was loaded
            // decides between two rows and none.
            return mTapt != null && mButtons != null ? 2 : 0;
        }

        @Override
        public View getRowView(final int position, View convertView, ViewGroup parent) {
            final RowType type = RowType.fromInteger(position);

            BrightnessListViewItem listViewItem = null;

            // A recycled view is reused only when it is already a BrightnessListViewItem; any
            // other view is replaced by a new one.
            convertView = convertView == null || !(convertView instanceof BrightnessListViewItem) ? new BrightnessListViewItem(getActivity()) : convertView;
            listViewItem = (BrightnessListViewItem) convertView;

            switch (type) {
                case TOP:
                    listViewItem.configure(mTapt, Gang.Position.TOP, mTopBrightness);
                    break;
                case BOTTOM:
                    listViewItem.configure(mTapt, Gang.Position.BOTTOM, mBottomBrightness);
                    break;
            }

            // A fresh listener is set on every bind, so a recycled view reports changes for the
            // row it currently shows rather than the one it showed before.
            listViewItem.setStateViewListener(new BaseStateListViewItem.StateViewListener() {
                @Override
                public void onChecked(boolean checked) {
                    // nothing to do
                }

                @Override
                public void onDesiredStateChange(ObjectState objectState) {
                    switch (type) {
                        case TOP:
                            // Passes the current top robot (null if none was found) and the member
                            // robot with the new brightness; the result is kept only while the
                            // fragment is present, so a response that arrives after the screen
                            // closes is dropped.
                            mTapt.updateBrightnessRobot(getActivity(), mButtons, Gang.Position.TOP, mTopRobot, mMemberRobot, objectState.getDoubleValue("brightness"), new Robot.ResponseHandler() {
                                @Override
                                public void onSuccess(Robot robot) {
                                    if (isPresent()) {
                                        mTopRobot = robot;
                                        mTopRobot.persist(getActivity());
                                    }
                                }
                            });
                            break;
                        case BOTTOM:
                            mTapt.updateBrightnessRobot(getActivity(), mButtons, Gang.Position.BOTTOM, mBottomRobot, mMemberRobot, objectState.getDoubleValue("brightness"), new Robot.ResponseHandler() {
                                @Override
                                public void onSuccess(Robot robot) {
                                    if (isPresent()) {
                                        mBottomRobot = robot;
                                        mBottomRobot.persist(getActivity());
                                    }
                                }
                            });
                            break;
                    }
                }
            });

            return listViewItem;
        }

        @Override
        public String getRowViewType(int i) {
            // Every row reports the same type, so the list may hand back views of another class;
            // getRowView replaces those.
            return LightEventListViewItem.TYPE;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{LightEventListViewItem.TYPE};
        }

        @Override
        public boolean isRowEnabled(int i) {
            return true;
        }
    }
}
