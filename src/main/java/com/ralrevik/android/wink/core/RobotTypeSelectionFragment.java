/*
 * Shows the three kinds of new robot a user can start, each as a tappable card, and opens the
 * editor for the chosen kind. onViewCreated finds the action bar and cards in the inflated
 * robot_type_selection layout, so onCreateView must inflate that layout first. Each card's click
 * handler builds a new fragment with an argument Bundle and hands it to pushFragmentBottom; the
 * location and product cards differ only in the robot_type string they pass to the same
 * RobotFragment.
 */
package com.ralrevik.android.wink.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralrevik.android.wink.core.engine.robot.RobotFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.InfoCard;

/**
 * The public view fields are only assigned in onViewCreated and stay null until then.
 */
public class RobotTypeSelectionFragment extends BaseFragment {

    public InfoCard mSchedule;
    public InfoCard mLocationRobot;
    public InfoCard mRobot;
    public ConfigurableActionBar mActionBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.robot_type_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mActionBar = (ConfigurableActionBar) view.findViewById(R.id.custom_action_bar);
        // Only the left (cancel) action is shown, so onEdit and onDone below are left empty.
        mActionBar.setRightVisible(false);
        mActionBar.setBackgroundColor(getResources().getColor(R.color.wink_robot_green));
        mActionBar.setLeftText(R.string.cancel);
        mActionBar.setTitle(getString(R.string.new_robot));
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onCancel() {
                // Cancelling leaves this screen through the inherited popFragmentorFinish.
                popFragmentorFinish();
            }

            @Override
            public void onEdit() {

            }

            @Override
            public void onDone() {

            }
        });
        mSchedule = (InfoCard) view.findViewById(R.id.schedule_robot_card);
        mSchedule.setIcon(R.drawable.ic_shortcut_robot_time);
        mSchedule.setTitle(R.string.time_of_day);
        mSchedule.setSubtitle(R.string.schedule_robot_subtitle);
        mSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The schedule card opens BaseEditEventFragment with an empty Bundle, unlike the
                // other two cards, which tag their RobotFragment with a robot_type.
                Fragment fragment = new BaseEditEventFragment();
                Bundle args = new Bundle();
                fragment.setArguments(args);
                pushFragmentBottom(fragment);
            }
        });
        mLocationRobot = (InfoCard) view.findViewById(R.id.locaton_robot_card);
        mLocationRobot.setIcon(R.drawable.ic_shortcut_robot_location);
        mLocationRobot.setTitle(R.string.location);
        mLocationRobot.setSubtitle(R.string.location_robot_subtitle);
        mLocationRobot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment robotFragment = new RobotFragment();
                Bundle args = new Bundle();
                // The "robot_type" key and its "location" or "product" values are read by
                // RobotFragment, so they must match what that class expects.
                args.putString("robot_type", "location");
                robotFragment.setArguments(args);
                pushFragmentBottom(robotFragment);
            }
        });
        mRobot = (InfoCard) view.findViewById(R.id.product_robot_card);
        mRobot.setIcon(R.drawable.ic_shortcut_robot_product);
        mRobot.setTitle(R.string.product_or_sensor);
        mRobot.setSubtitle(R.string.product_robot_subtitle);
        mRobot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment robotFragment = new RobotFragment();
                Bundle args = new Bundle();
                args.putString("robot_type", "product");
                robotFragment.setArguments(args);
                pushFragmentBottom(robotFragment);
            }
        });
    }
}
