/*
 * Shows the user's robots as a sectioned list: a header section with a title and progress bar,
 * then a RobotSection with one row per loaded robot and an optional trailing new-robot row. Robots
 * are held in a map by key. The display order is mAllOrderedKeys, loaded from the locally stored
 * "robot" order on the first putRobots or replaced by setOrderedKeys. generateActiveOrderedKeys
 * filters that order down to keys present in the map, and the section reads the filtered list by
 * row position. A row's switch toggles the robot's enabled state, a click opens the robot, and a
 * long press passes it to the long-click listener.
 */
package com.ralrevik.android.wink.core.engine.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.BaseEditEventFragment;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.RobotTypeSelection;
import com.ralrevik.android.wink.core.engine.EngineRoomFragment;
import com.ralrevik.android.wink.core.engine.robot.RobotActivity;
import com.ralrevik.android.wink.core.listviewitem.IconTextSwitchDetailListViewItem;
import com.ralrevik.android.wink.core.listviewitem.SectionedListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalAdapter;
import com.ralrevik.android.wink.core.ui.SectionedListView;
import com.ralrevik.android.wink.core.util.resources.RobotUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RobotLayout extends RelativeLayout {
    /**
     * Keys from mAllOrderedKeys that have a robot in mRobots, in the same order. Row position i
     * maps to mActiveOrderedKeys.get(i), and generateActiveOrderedKeys rebuilds the list whole.
     */
    public List<String> mActiveOrderedKeys;
    /**
     * The full display order, which may include keys with no loaded robot. It stays null until
     * putRobots or setOrderedKeys sets it.
     */
    public List<String> mAllOrderedKeys;
    public EngineRoomListHeaderSection mEngineRoomListHeaderSection;
    public EngineRoomFragment.ElementLongClickListener mLongClickListener;
    public SectionalAdapter mRobotListAdapter;
    public SectionedListView mRobotListView;
    public HashMap<String, Robot> mRobots;

    public RobotLayout(Context context) {
        super(context);

        mRobots = new HashMap<>();
        mActiveOrderedKeys = new ArrayList<>();
        init();
    }

    public RobotLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        mRobots = new HashMap<>();
        mActiveOrderedKeys = new ArrayList<>();
        init();
    }

    public RobotLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mRobots = new HashMap<>();
        mActiveOrderedKeys = new ArrayList<>();
        init();
    }

    /**
     * mAllOrderedKeys must be non-null, because the loop iterates it. Example: order [a, b, c]
     * with robots {c, a} gives [a, c].
     */
    public final void generateActiveOrderedKeys() {
        mActiveOrderedKeys = new ArrayList<>();
        for (String key : mAllOrderedKeys) {
            if (mRobots.containsKey(key)) {
                mActiveOrderedKeys.add(key);
            }
        }
    }

    public void hideProgress() {
        mEngineRoomListHeaderSection.getEngineRoomListHeaderView().hideProgress();
    }

    public final void init() {
        // Attaches the inflated layout to this view, so the list view can be found by id on the
        // next line.
        LayoutInflater.from(getContext()).inflate(R.layout.engine_room_robot_list_layout, this, true);
        mRobotListView = findViewById(R.id.robot_listview);
        mRobotListAdapter = new SectionalAdapter(mRobotListView);
        mEngineRoomListHeaderSection = new EngineRoomListHeaderSection(getContext(), R.string.robots);
        // Sections are added in display order: the header first, then the robot rows.
        mRobotListAdapter.addSection(mEngineRoomListHeaderSection, null);
        mRobotListAdapter.addSection(new RobotSection(getContext()), null);
        mRobotListView.setAdapter(mRobotListAdapter);
        mRobotListView.setOnItemClickListener(mRobotListAdapter);
        mRobotListView.setOnItemLongClickListener(mRobotListAdapter);

        mRobotListAdapter.setStyle(SectionedListViewItem.Style.PLAIN_DARK);
        mRobotListAdapter.onAdapterAttached();
    }

    /**
     * Merges robots into the map without notifying the adapter; setRobots adds the refresh. A key
     * missing from the stored order is appended at the end. A duplicate key replaces the earlier
     * robot without adding a second key.
     */
    public void putRobots(List<Robot> robots) {
        if (mAllOrderedKeys == null) {
            // Loaded once, lazily. Later calls reuse this list and grow it with the add below.
            mAllOrderedKeys = CacheableApiElement.retrieveLocalOrder(getContext(), "robot");
        }

        for (Robot robot : robots) {
            mRobots.put(robot.getKey(), robot);
            if (!mAllOrderedKeys.contains(robot.getKey())) {
                mAllOrderedKeys.add(robot.getKey());
            }
        }

        generateActiveOrderedKeys();
    }

    public void setElementLongClickListener(EngineRoomFragment.ElementLongClickListener listener) {
        mLongClickListener = listener;
    }

    /**
     * Replaces the order list by reference, so later putRobots calls append to this same list.
     */
    public void setOrderedKeys(List<String> orderedKeys) {
        mAllOrderedKeys = orderedKeys;
        generateActiveOrderedKeys();
        mRobotListAdapter.notifyDataSetChanged();
    }

    public void setRobots(List<Robot> robots) {
        // A fresh map drops robots that are absent from the new list. Their keys stay in
        // mAllOrderedKeys but are filtered out of the active list.
        mRobots = new HashMap<>();
        putRobots(robots);
        mRobotListAdapter.notifyDataSetChanged();
    }

    public void showProgress() {
        mEngineRoomListHeaderSection.getEngineRoomListHeaderView().showProgress();
    }

    public class RobotSection extends Section {

        public RobotSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            User user = User.retrieveAuthUser();
            // One row per active robot, plus the add row, which is left out only when a signed-in
            // user has the partner demo flag. For example, 3 robots and no signed-in user give 4
            // rows.
            return mActiveOrderedKeys.size() + (user != null && user.hasPartnerDemoFlag() ? 0 : 1);
        }

        @Override
        public String getRowViewType(int position) {
            // Any position past the robot rows is the add row.
            return position < mActiveOrderedKeys.size() ? "IconTextSwitchDetailListViewItem" : "addrobot";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextSwitchDetailListViewItem", "addrobot"};
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(convertView);
        }

        @Override
        public View getRowView(final int position, View convertView, ViewGroup parent) {
            IconTextSwitchDetailListViewItem itemView;
            if (position < mActiveOrderedKeys.size()) {
                // The lookup finds a robot, because the active keys are filtered to keys that are
                // in the map.
                final Robot robot = mRobots.get(mActiveOrderedKeys.get(position));
                String name = robot.getName();
                String detail = RobotUtil.getAutomationDescription(getContext(), robot);
                final boolean switchChecked = robot.getDisplayBooleanValue("enabled");

                int iconRes;
                if (robot.isSchedule()) {
                    iconRes = switchChecked ? R.drawable.ic_shortcut_robot_time : R.drawable.ic_shortcut_robot_time_disabled;
                } else if (robot.isLocationRobot()) {
                    iconRes = switchChecked ? R.drawable.ic_shortcut_robot_location : R.drawable.ic_shortcut_robot_location_disabled;
                } else {
                    iconRes = switchChecked ? R.drawable.ic_shortcut_robot_product : R.drawable.ic_shortcut_robot_product_disabled;
                }

                itemView = mFactory.getIconDetailTextSwitchListViewItem(convertView, name, R.color.wink_light_slate, detail, 0, null, iconRes, 0);

                // The listener is cleared before setChecked. Otherwise, restoring the checked
                // state on a recycled row would fire the previous row's listener and update the
                // wrong robot.
                itemView.setOnCheckedChangeListener(null);
                itemView.setChecked(switchChecked);
                itemView.setSwitchEnabled(true);
                itemView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Changes the local enabled state and sends an update. The row is not
                        // redrawn here, so the icon keeps its enabled or disabled variant until
                        // the list refreshes.
                        robot.setState("enabled", isChecked);
                        robot.update(getContext(), new Robot.ResponseHandler());
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Row clicks go straight to this section's handlers with header set to
                        // false.
                        RobotSection.this.onItemClick(false, position);
                    }
                });
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return RobotSection.this.onLongItemClick(false, position);
                    }
                });
                itemView.setSwitchVisible(true);

            } else {
                String name = getString(R.string.new_robot);
                String detail = getString(R.string.automate_your_stuff);
                int iconRes = R.drawable.er_new_robot_button;
                itemView = mFactory.getIconDetailTextSwitchListViewItem(convertView, name, R.color.wink_dark_slate, detail, R.color.wink_light_slate, null, iconRes, 0);
                itemView.setSwitchVisible(false);
                itemView.setSwitchEnabled(false);
            }

            // Applied after both branches, so a recycled view always gets the same title font,
            // background and colours whichever kind of row it last showed.
            itemView.setTitleFont(R.font.brandon_medium);
            itemView.setBackground(R.drawable.robot_listview_background);
            itemView.setTitleColor(getContext().getResources().getColor(R.color.white));
            itemView.setSubtitleColorRes(R.color.wink_med_slate);
            return itemView;
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public void onItemClick(boolean header, int position) {
            if (position < mActiveOrderedKeys.size()) {
                Robot robot = mRobots.get(mActiveOrderedKeys.get(position));
                // A schedule robot opens in the event editor by id. Any other robot opens
                // RobotActivity by key.
                if (robot.isSchedule()) {
                    Bundle fragmentArgs = new Bundle();
                    fragmentArgs.putString("object_id", robot.getId());
                    GenericFragmentWrapperActivity.startWithFragment(getContext(), BaseEditEventFragment.class, fragmentArgs, null, false);
                } else {
                    Intent intent = new Intent(getContext(), RobotActivity.class);
                    intent.putExtra("object_key", robot.getKey());
                    getContext().startActivity(intent);
                }
            } else {
                // The add row starts robot type selection.
                Intent intent = new Intent(getContext(), RobotTypeSelection.class);
                getContext().startActivity(intent);
            }
        }

        @Override
        public boolean onLongItemClick(boolean header, int position) {
            if (position < mActiveOrderedKeys.size()) {
                Robot robot = mRobots.get(mActiveOrderedKeys.get(position));
                // The listener gets the chosen robot plus every robot in the map, listed in
                // HashMap iteration order rather than display order.
                ArrayList robotList = new ArrayList<>();
                robotList.addAll(mRobots.values());
                // A long-click listener must have been set through setElementLongClickListener
                // before a long press reaches a robot row; otherwise this call throws.
                mLongClickListener.onElementClicked(robot, robotList);
                return true;
            }

            // Returning false for the add row leaves the long press unconsumed.
            return false;
        }

        @Override
        public int getChoiceMode() {
            return ListView.CHOICE_MODE_SINGLE;
        }
    }

}
