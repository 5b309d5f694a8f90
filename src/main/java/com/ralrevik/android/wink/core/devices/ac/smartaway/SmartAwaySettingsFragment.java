/*
 * Lets the user set what the air conditioner does for one smart away robot, chosen by the arrive
 * argument: the arriving (home) robot or the departing (away) one. createSections reads the
 * arguments and the cached device, then adds a title section and an edit section. The edit
 * section's constructor loads the robot and this device's member, starting from the member's
 * desired state or from the device default. The AcListViewItem row then reports edits back into
 * that state. The action bar is replaced with cancel and done controls; done calls persistState on
 * the robot, sends the edited state with updateEffect, and closes the screen once the server
 * accepts it.
 */
package com.ralrevik.android.wink.core.devices.ac.smartaway;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

import com.google.gson.JsonObject;
import com.ralrevik.android.wink.api.JsonResponseHandler;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.ac.AirConditioner;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.FragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.BaseStateListViewItem;
import com.ralrevik.android.wink.core.listviewitem.effect.AcListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.sectionallist.TitleSection;
import com.ralrevik.android.wink.core.ui.EditActionBarView;
import com.ralrevik.android.wink.core.util.Utils;

/**
 * Fragment to configure the desired state for either the departing or the
 * arriving robot of the air conditioner.
 */
public class SmartAwaySettingsFragment extends SectionalListFragment {
    public SmartAwaySettingsSection mEditSection;
    public AirConditioner mAirConditioner;
    /**
     * True edits the arriving (home) robot and false the departing (away) one. It picks the robot,
     * the header, the info text and the presenceType sent on done.
     */
    public boolean mArrive = false;

    @Override
    public void createSections() {
        FragmentWrapperActivity activity = (FragmentWrapperActivity) getActivity();
        Utils.setActionBarTitle(activity, activity.getString(R.string.smart_away));
        Bundle extras = getArguments();
        // When the argument is missing the flag defaults to true, so the screen edits the arriving
        // robot.
        mArrive = extras.getBoolean("arrive", true);
        mAirConditioner = AirConditioner.retrieve(extras.getString("object_id"));
        addSection(new TitleSection(getActivity()) {
            @Override
            public int getTitle() {
                return R.string.smart_away;
            }

            @Override
            public int getTitleIcon() {
                return R.drawable.ic_smart_display;
            }

            @Override
            public String getInfoText() {
                String awayInfo = String.format(getString(R.string.smart_away_leave_info), getString(R.string.aros));
                String homeInfo = getString(R.string.smart_away_arrive_info);
                // The away text has an extra string formatted into it, while the home text is used
                // as it is.
                return mArrive ? homeInfo : awayInfo;
            }
        });
        addSection(mEditSection = new SmartAwaySettingsSection(getActivity()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditActionBarView editActionBarView = new EditActionBarView(getActivity().getApplicationContext());
        editActionBarView.setOnEditActionBarViewListener(new EditActionBarView.OnEditActionBarViewListener() {
            @Override
            public void onCancel() {
                getActivity().finish();
            }

            @Override
            public void onDone() {
                // persistState runs before the server request, whatever that request's outcome.
                mEditSection.persistState();

                // The mode sent as presenceType must match the robot loaded by the section, so
                // both are derived from mArrive.
                String botType = mArrive ? SmartAwayRobot.ARRIVING_TYPE : SmartAwayRobot.DEPARTING_TYPE;
                SmartAwayRobot.updateEffect(getActivity(), mEditSection.getState(), mAirConditioner.getId(), botType, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        BaseActivity activity = (BaseActivity) getActivity();
                        // The reply may arrive after the screen is gone, so the activity is closed
                        // only when it still exists and is present.
                        if (activity != null && activity.isPresent()) {
                            getActivity().finish();
                        }
                    }
                });
            }
        });
        ActionBar ab = ((BaseActivity) getActivity()).getSupportActionBar();
        if (ab != null) {
            // Shows only the custom view, so the edit bar fills the action bar in place of the
            // title.
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            ab.setCustomView(editActionBarView, params);
        }
    }

    public class SmartAwaySettingsSection extends Section {

        public ObjectState mDesiredState;
        public Robot mBot;
        public Member mMember;

        public SmartAwaySettingsSection(Context context) {
            super(context);
            // A robot of the chosen mode must already exist for this device, since getMember is
            // called on it straight away.
            mBot = Robot.retrieveByAutomationTypeForDevice(mArrive ? SmartAwayRobot.ARRIVING_TYPE : SmartAwayRobot.DEPARTING_TYPE, mAirConditioner);
            mMember = mBot.getMember(mAirConditioner.getType(), mAirConditioner.getId());
            // When the robot has no member for this device, the device's default automated desired
            // state is the starting point.
            if (mMember != null) {
                mDesiredState = mMember.desired_state;
            } else {
                mDesiredState = mAirConditioner.defaultAutomatedDesiredState(getActivity());
            }
            notifyDataSetChanged();
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            String stateString = mArrive ? String.format(mContext.getString(R.string.smart_away_home), mContext.getString(R.string.ac)) :
                    String.format(mContext.getString(R.string.smart_away_away), mContext.getString(R.string.ac));
            return mFactory.getHeaderListViewItem(convertView, stateString);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public String getRowViewType(int position) {
            return "AcListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] {"AcListViewItem"};
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new AcListViewItem(mContext);
            }
            AcListViewItem acView = (AcListViewItem) convertView;
            // Each bind marks the row checked and hides its top row. onDesiredStateChange swaps in
            // the new state, while onChecked writes powered into the current state and redraws.
            acView.setChecked(true);
            acView.configure(mAirConditioner, mDesiredState);
            acView.setTopRowVisible(false);
            acView.setStateViewListener(new BaseStateListViewItem.StateViewListener() {
                @Override
                public void onDesiredStateChange(ObjectState desiredState) {
                    mDesiredState = desiredState;
                }

                @Override
                public void onChecked(boolean checked) {
                    mDesiredState.setValue("powered", checked);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Returns whichever state the row last reported, or the starting state if nothing was
         * edited.
         */
        public ObjectState getState() {
            return mDesiredState;
        }

        public void persistState() {
            mBot.persist(mContext);
        }
    }
}
