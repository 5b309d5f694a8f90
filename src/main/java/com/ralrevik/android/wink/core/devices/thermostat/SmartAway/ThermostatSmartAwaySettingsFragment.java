/*
 * Settings screen that edits the thermostat state applied by either the arriving or the departing
 * smart-away robot. onCreate reads the "arrive" flag and the thermostat from the arguments.
 * createSections finds robots of the matching type and collects, per robot, its member's desired
 * state or the thermostat's default, then adds a title section and an edit section with a single
 * thermostat row. Row edits rewrite the collected states, and Done persists every robot and sends
 * the first state through updateEffect, closing on success.
 */
package com.ralrevik.android.wink.core.devices.thermostat.SmartAway;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

import com.google.gson.JsonObject;
import com.ralrevik.android.wink.api.JsonResponseHandler;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.api.thermostat.Thermostat;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.BaseStateListViewItem;
import com.ralrevik.android.wink.core.listviewitem.effect.ThermostatListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.sectionallist.TitleSection;
import com.ralrevik.android.wink.core.ui.EditActionBarView;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ThermostatSmartAwaySettingsFragment extends SectionalListFragment {
    /**
     * Selects the mode everywhere: info text, robot type looked up, header text and the type sent
     * on Done; onCreate overwrites this default.
     */
    public boolean mArrive = false;

    /**
     * Index i here and in mMembers belongs to robot i of mBots; mMembers holds null where the
     * robot has no member for this thermostat.
     */
    public List<ObjectState> mDesiredStates = new ArrayList<>();
    public Thermostat mThermostat;
    public List<Robot> mBots = new ArrayList<>();
    public List<Member> mMembers = new ArrayList<>();
    public SmartAwaySettingsSection mEditSection;

    @Override
    public void createSections() {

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
                String leaveInfo = String.format(
                        getString(R.string.smart_away_leave_info),
                        getString(R.string.norm)
                );
                String arriveInfo = getString(R.string.smart_away_arrive_info);
                // Only the departing text has the placeholder filled with the norm string.
                return mArrive ? arriveInfo : leaveInfo;
            }
        });

        // A one-element list holding the robot type for the current mode.
        List<String> t = Arrays.asList(
                new String[]{mArrive ? ThermostatSmartAwayRobot.ARRIVING_TYPE :
                        ThermostatSmartAwayRobot.DEPARTING_TYPE}
        );
        mBots = Robot.retrieveByAutomationTypesForDevice(t, mThermostat);
        if (!mBots.isEmpty()) {
            for (Robot bot : mBots) {
                Member m = bot.getMember(mThermostat.getType(), mThermostat.getId());
                ObjectState d;
                // Without a member for this thermostat, the thermostat's default automated state
                // stands in, so every robot still contributes one state.
                if (m == null) {
                    d = mThermostat.defaultAutomatedDesiredState(getActivity());
                } else {
                    // This is the member's own object, so setValue edits from the row reach the
                    // robot, while replacements made by onDesiredStateChange change only the list.
                    d = m.desired_state;
                }
                mDesiredStates.add(d);
                mMembers.add(m);
            }
            // Only refreshes when at least one robot was found.
            notifyDataSetChanged();
        }

        mEditSection = new SmartAwaySettingsSection(getActivity());
        addSection(mEditSection);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setActionBarTitle(
                getActivity(),
                getString(R.string.smart_away)
        );

        Bundle b = getArguments();
        // A missing "arrive" argument means arriving mode.
        mArrive = b.getBoolean("arrive", true);

        String objectId = b.getString("object_id");
        mThermostat = Thermostat.retrieve(objectId);
    }

    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);

        // Built with the application context, not the activity.
        EditActionBarView editActionBarView =
                new EditActionBarView(getActivity().getApplicationContext());

        editActionBarView.setOnEditActionBarViewListener(
                new EditActionBarView.OnEditActionBarViewListener() {
                    @Override
                    public void onCancel() {
                        getActivity().finish();
                    }

                    @Override
                    public void onDone() {
                        // No matching robot means nothing to save, so the screen simply closes.
                        if (mDesiredStates.isEmpty()) {
                            getActivity().finish();
                            return;
                        }
                        // Each robot is persisted first; only the first state is then sent, as the
                        // row's listeners apply every edit to all entries.
                        mEditSection.persistState();
                        String type = mArrive ? ThermostatSmartAwayRobot.ARRIVING_TYPE :
                                ThermostatSmartAwayRobot.DEPARTING_TYPE;
                        ThermostatSmartAwayRobot.updateEffect(getActivity(),
                                mDesiredStates.get(0), mThermostat.getId(),
                                type, new JsonResponseHandler() {
                                    @Override
                                    public void onSuccess(JsonObject jsonObject) {
                                        BaseActivity activity =
                                                (BaseActivity) getActivity();
                                        // The response can arrive after the activity is gone, so
                                        // finishing waits on a live, present activity; no failure
                                        // callback is overridden here.
                                        if (activity != null && activity.isPresent()) {
                                            getActivity().finish();
                                        }
                                    }
                                });
                    }
                }
        );

        ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so the edit bar
            // replaces the title.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            // The edit bar fills the action bar in both directions.
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(editActionBarView, lp);
        }
    }

    // handle edit state
    public class SmartAwaySettingsSection extends Section {

        public SmartAwaySettingsSection(Context context) {
            super(context);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"ThermostatListViewItem"};
        }

        @Override
        public String getRowViewType(int section) {
            return "ThermostatListViewItem";
        }

        /**
         * A single row stands for all robots at once; zero rows when no robot was found.
         */
        @Override
        public int getRowCount() {
            return (mDesiredStates == null || mDesiredStates.isEmpty()) ? 0 : 1;
        }

        public View getHeaderView(View convertView, ViewGroup parent) {
            // The header wording follows the mode, with the norm string filling the placeholder.
            String title = mArrive ? String.format(mContext.getString(R.string.smart_away_home),
                    mContext.getString(R.string.norm)) :
                    String.format(mContext.getString(R.string.smart_away_away),
                            mContext.getString(R.string.norm));
            return mFactory.getHeaderListViewItem(
                    convertView,
                    title
            );
        }

        public View getRowView(int index, View convertView, ViewGroup parent) {

            // A recycled view is cast directly, relying on getRowViewType always declaring this
            // one row type.
            ThermostatListViewItem switchListViewItem = convertView == null ? new ThermostatListViewItem(mContext) : (ThermostatListViewItem) convertView;

            // The row is always shown checked, not selectable, and configured from the first
            // collected state.
            switchListViewItem.setChecked(true);
            switchListViewItem.configure(mThermostat, mDesiredStates.get(0));
            switchListViewItem.setSelectable(false);

            switchListViewItem.setStateViewListener(
                    new BaseStateListViewItem.StateViewListener() {
                        @Override
                        public void onChecked(boolean isChecked) {
                            for (ObjectState d : mDesiredStates) {
                                // Toggling the row sets "powered" on every collected state, then
                                // redraws the section.
                                d.setValue("powered", isChecked);
                            }
                            SmartAwaySettingsSection.this.notifyDataSetChanged();
                        }

                        @Override
                        public void onDesiredStateChange(ObjectState ds) {
                            for (int i = 0; i < mDesiredStates.size(); i++) {
                                // Every entry becomes the same ds object, so later onChecked
                                // changes hit that one instance once per entry.
                                mDesiredStates.set(i, ds);
                            }
                        }
                    });

            return switchListViewItem;
        }

        public void persistState() {
            // Saves each robot through its persist call with this section's context.
            for (Robot bot : mBots) {
                bot.persist(mContext);
            }
        }

    }

}
