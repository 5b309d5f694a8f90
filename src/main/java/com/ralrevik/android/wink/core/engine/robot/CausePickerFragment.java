/*
 * Builds the screen where a robot's trigger condition for one device or group is chosen, and
 * returns the result through CausePickerListener. Callers set the device, the cause, the robot and
 * the listener before loadContent runs, because loadContent reads mDevice and mCondition straight
 * away. loadContent fills mCauses and, for groups, mGroupDevices. Three sections then render from
 * those lists: the current trigger, the condition choices (radio rows, a value picker or a single
 * confirmed row) and the group's member devices. Row clicks and updateCondition replace
 * mCondition, and the save callback converts percentage values back to fractions before onDone.
 */
package com.ralrevik.android.wink.core.engine.robot;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.Gang;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.lock.UserCode;
import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.engine.BaseAutomationFragment;
import com.ralrevik.android.wink.core.engine.util.CauseUtil;
import com.ralrevik.android.wink.core.listviewitem.ConditionPickerListViewItem;
import com.ralrevik.android.wink.core.listviewitem.IconTextIconListViewItem;
import com.ralrevik.android.wink.core.listviewitem.RadioButtonListViewItem;
import com.ralrevik.android.wink.core.sectionallist.ExplanationSection;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.norrefen.common.sensor.Sensor;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CausePickerFragment extends BaseAutomationFragment {

    public static final Logger log = LoggerFactory.getLogger(CausePickerFragment.class);

    public WinkDevice mDevice;
    public Robot mRobot;
    public boolean mFromDeviceType;
    public CausePickerListener mSelectionListener;
    public Condition mCondition;

    public List<CauseUtil> mCauses = new ArrayList<CauseUtil>();

    public ConditionPickerListViewItem mPickerItem;

    /**
     * Filled by loadContent with only those members whose object is found and supports the
     * condition's observed property; DeviceListSection shows one row per entry.
     */
    public List<WinkDevice> mGroupDevices; //populated only if mDevice is a group

    /**
     * Taken from the incoming condition in setCause and written back onto mCondition on save,
     * because loadContent and row clicks may replace mCondition with a different Condition object.
     */
    public String mRecurrence;
    public Long mDelay;

    public CausePickerFragment() {
    }

    @Override
    public void createSections() {
        addSection(new TitleSection(getActivity()));
        addSection(new ConditionSection(getActivity()));
        addSection(new DeviceListSection(getActivity()));
        // The group explanation appears only for groups that are not canary groups.
        if (mDevice != null && "group".equals(mDevice.getType()) && !((Group)mDevice).isCanaryGroup()
                ) {
            addSection(new ExplanationSection(getActivity(), R.string.group_sensor_explanation));
        }

        // An empty string stands in when there is no condition, so the energy-ratio check below
        // fails instead of dereferencing null.
        String observedField = mCondition != null ? mCondition.getObservedField() : "";

        // Adds a tip box for energy ratio conditions on energy gateways.
        if (mDevice != null && mDevice instanceof Gang && ((Gang)mDevice).isEnergyGateway() && observedField.equals("energy_ratio")) {
            ExplanationSection explanationSection = new ExplanationSection(getActivity(), R.string.energy_ratio_tip);
            explanationSection.setTextSizeRes(R.dimen.mini_text_size);
            addSection(explanationSection);
        }
    }

    /**
     * Also registers the save, clear and back callbacks, so the fragment reports results only
     * after this has been called.
     */
    public void setSelectionListener(CausePickerListener listener) {
        mSelectionListener = listener;
        setIsRobot(true);
        this.setAutomationListener(new BaseAutomationListener() {
            @Override
            public void onSave() {
                // Recurrence and delay are restored here because mCondition may now be a condition
                // taken from mCauses rather than the one given to setCause.
                mCondition.recurrence = mRecurrence;
                mCondition.delay = mDelay;

                // The picker works in whole percentages, so the value is turned back into a
                // fraction; for example "45.0" is stored as "0.45". The property string is assumed
                // to be non-null.
                if (mCondition.getObservedProperty().equals("humidity") || mCondition.getObservedProperty().equals("energy_ratio")) {
                    mCondition.value = String.valueOf(Double.valueOf(mCondition.value) / 100);
                }

                mSelectionListener.onDone(mCondition);
            }

            @Override
            public void onClear() {
                mSelectionListener.onRemove(mCondition);
            }

            @Override
            public void onBack() {
                mSelectionListener.onCancel(mFromDeviceType);
            }
        });
    }

    @Override
    public void loadContent() {
        super.loadContent();

        // Category groups that are not canary groups replace the device name with the sensor's
        // label, or with the category's string when no matching sensor is found.
        String title = mDevice.getAutomationDisplayName(getContext());

        if (mDevice instanceof Group && ((Group)mDevice).isCategoryGroup() && !((Group)mDevice).isCanaryGroup()) {
            Sensor sensor = Sensor.getSensor(getActivity(), mCondition.getObservedProperty(), (Group)mDevice);
            title = sensor != null ? sensor.getTitleLabel(getActivity()) : getString(Sensor.getStringResForCategory(mDevice.getCategory(getContext())));
        }

        mActionBar.setTitle(title);

        // Locks with key codes that are watched for activity get one cause per user code instead
        // of the device's usual causes.
        if (mDevice.getCapabilities() != null && mDevice.getCapabilities().key_codes && mCondition.getObservedProperty().equals("activity_detected")) {
            mCauses = new ArrayList<>();
            List<UserCode> codes = UserCode.retrieveUserCodesForLock(mDevice.getId());

            for(UserCode c : codes) {
                // With several codes, each one gets a fresh activity_detected condition so that
                // the causes do not share one object. With exactly one code, the incoming
                // mCondition is reused and tagged with that code.
                if (codes.size() > 1) {
                    mCondition = CauseUtil.causeForBooleanType("activity_detected", true).get(0);
                }

                // The observed object becomes the user code, so the trigger fires for that code
                // rather than for the lock as a whole.
                mCondition.observed_object_id = c.getId();
                mCondition.observed_object_type = c.getType();
                CauseUtil cause = new CauseUtil(getActivity(), mCondition, mDevice, mRobot);
                String categoryLabel = mDevice.getCategory(getContext());

                cause.createCauseSentence(getActivity(), cause.getCondition(), false, categoryLabel);


                cause.setSubtitle(String.format(getString(R.string.key_activity_detected), c.getName()));
                mCauses.add(cause);
            }
            enableActions(isEnabled(0));
            notifyDataSetChanged();
        } else {
            mCauses = CauseUtil.getCausesByTypeForDevice(getActivity(), mDevice, mCondition, mRobot);
            // A single cause that needs no extra input is adopted as the selection at once, so
            // saving works without a click.
            if (mCauses.size() == 1 && !mCauses.get(0).needsAdditionalData()) {
                mCondition = mCauses.get(0).getCondition();
            }

            // The save and clear actions follow whether the first cause is enabled. With no causes
            // they are disabled.
            enableActions(isEnabled(0));
        }

        // If a group is passed in, get child devices...
        mGroupDevices = new ArrayList<>();

        // Only groups have members to list. For other devices the list stays empty and
        // DeviceListSection shows no rows.
        if ("group".equals(mDevice.getType())) {
            Member[] members = ((Group)mDevice).members;
            for (Member member : members) {
                WinkDevice device = (WinkDevice)member.retrieveObject();
                // Members that are missing from the cache and members that do not support the
                // observed property are both skipped. Both cases write the same debug message.
                if (device != null && device.supportsField(mCondition.getObservedProperty())) {
                    mGroupDevices.add(device);
                } else {
                    log.debug("could not find member in cache: " + member.getKey());
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Returns false when there are no causes. Otherwise pos must be a valid index into mCauses.
     * Every caller in this file passes 0 or a title row position that is always 0.
     */
    public final boolean isEnabled(int pos) {
        if (mCauses != null && mCauses.size() > 0) {
            return mCauses.get(pos).isEnabled();
        } else {
            return false;
        }
    }

    public void setRobot(Robot robot) {
        mRobot = robot;
    }

    public void setFromDeviceType(boolean fromDevice) {
        mFromDeviceType = fromDevice;
    }

    /**
     * A single row showing the trigger as it stands now.
     */
    public class TitleSection extends Section {

        public TitleSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View view, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(view, R.string.trigger_this_robot_when);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public View getRowView(int position, View view, ViewGroup parent) {
            // When the first cause is enabled, the row describes mCondition. Otherwise it shows
            // the device name with the this_is_the_action text.
            if (CausePickerFragment.this.isEnabled(position)) {

                CauseUtil causeUtil = new CauseUtil(getActivity(), mCondition, mRobot);

                // For group sensors and energy monitors, the cause title is used when one exists.
                // Otherwise the general title is shown.
                String subtitle = causeUtil.getCauseTitle() != null
                        && (causeUtil.isGroupSensor() || causeUtil.isEnergyMonitor()) ? causeUtil.getCauseTitle() : causeUtil.getTitle();


                IconTextIconListViewItem item = mFactory.getIconTextIconListViewItem(view,
                        causeUtil.getIconRes(), causeUtil.getIconColorRes(), subtitle, null, 0, 0, null);
                item.setTitleColorRes(R.color.wink_dark_slate);
                return item;
            } else {
                return mFactory.getIconDetailTextListViewItem(view,
                        mDevice.getAutomationDisplayName(getActivity()), getActivity().getString(R.string.this_is_the_action), null, 0, 0, false);
            }
        }

        @Override
        public String getRowViewType(int position) {
            if (CausePickerFragment.this.isEnabled(position)) {
                return "ICON_ICON";
            } else {
                return "IconTextDetailListViewItem-Vert";
            }
        }

        @Override
        public String[] getRowViewTypes() {
            // Lists both view types so the adapter can recycle either form of the row.
            return new String[] {"ICON_ICON", "IconTextDetailListViewItem-Vert"};
        }
    }

    public class ConditionSection extends Section {
        /**
         * Used only to mark the checked row for activity_detected causes, since those all share
         * one observed property and isSameCause cannot tell them apart. The value -1 means nothing
         * is selected yet.
         */
        public int mSelectedRow = -1; //selected condition row

        public ConditionSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View view, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(view);
        }

        /**
         * Builds the operator-and-value picker for a single numeric cause and stores it in
         * mPickerItem so that updateCondition can read the user's choice later.
         */
        public final View getConditionListView(View view, int position, final CauseUtil causeUtil) {

            String[] conditions;

            // Egg trays and propane tanks offer only "falls below". Index 0 therefore always maps
            // to the "<" operator in updateCondition.
            if ("eggtray".equals(causeUtil.getCondition().observed_object_type) || "propane_tank".equals(causeUtil.getCondition().observed_object_type)) {
                conditions = new String[] { mContext.getString(R.string.falls_below) };
            } else {
                conditions = new String[] { mContext.getString(R.string.falls_below), mContext.getString(R.string.goes_above) };
            }

            String[] range = causeUtil.rangeForCause();

            ConditionPickerListViewItem conditionPickerListViewItem = mFactory.getConditionPickerListViewItem(view, conditions, range);

            // Defaults to the last option, which is "goes above" when there are two options. A
            // stored "<" operator selects index 0 instead.
            int conditionIndex = conditions.length - 1;
            if (mCondition != null && mCondition.operator != null && mCondition.operator.equals("<")) {
                conditionIndex = 0;
            }

            conditionPickerListViewItem.setSelectedCondition(conditions[conditionIndex]);

            // Fractions up to 1 are scaled to percentages; for example "0.45" becomes "45.0" for
            // display. The value is changed in place on mCondition, and values above 1 are left as
            // they are.
            if (mCondition != null && mCondition.value != null) {
                // Humidity and energy ratio values are stored as fractions; the picker shows whole percentages.
                if ((mCondition.getObservedProperty().equals("humidity") ||
                        mCondition.getObservedProperty().equals("energy_ratio")) && Double.valueOf(mCondition.value) <= 1) {
                    mCondition.value = String.valueOf(Double.valueOf(mCondition.value) * 100);
                }

                // The stored number is matched against the picker's range labels. If no label
                // matches, the picker keeps its default value.
                String defaultValue = causeUtil.getSelectedValueFromRange(Double.valueOf(mCondition.value), range);

                if (defaultValue != null) {
                    conditionPickerListViewItem.setSelectedValue(defaultValue);
                }
            }

            mPickerItem = conditionPickerListViewItem;

            return conditionPickerListViewItem;
        }

        @Override
        public int getRowCount() {
            // If the first cause is disabled, no condition rows are shown at all.
            return mCauses != null && mCauses.size() > 0 && CausePickerFragment.this.isEnabled(0) ? mCauses.size() : 0;
        }

        @Override
        public View getRowView(int position, View view, ViewGroup parent) {
            if (mCauses == null || mCauses.size() <= 0) {
                return mFactory.getEmptyHeaderListViewItem(view);
            }

            CauseUtil causeUtil = mCauses.get(position);

            // With several causes the rows act as radio buttons. With one cause that needs input a
            // picker is shown. With one cause that needs no input a green-checked row is shown.
            if (mCauses.size() > 1) {
                boolean isChecked = false;
                if (!causeUtil.getCondition().getObservedProperty().equals("activity_detected")) {
                    isChecked = causeUtil.isSameCause(mCondition);
                } else {
                    if (mSelectedRow == position) {
                        isChecked = true;
                    }
                }
                RadioButtonListViewItem radioButtonItem = mFactory.getRadioButtonListViewItem(view, causeUtil.getSubtitle());
                radioButtonItem.setLeftIconRes(causeUtil.getIconRes());
                radioButtonItem.setLeftIconColorRes(causeUtil.getIconColorRes());
                radioButtonItem.setChecked(isChecked);

                // Keeps the list's checked state in step with the radio button that was drawn.
                setItemChecked(position, isChecked);
                return radioButtonItem;
            } else if (mCauses.get(0).needsAdditionalData()) {
                return getConditionListView(view, position, causeUtil);
            }

            IconTextIconListViewItem item = mFactory.getIconTextIconListViewItem(view,
                causeUtil.getIconRes(), causeUtil.getIconColorRes(), causeUtil.getSubtitle(), null, R.drawable.ic_check_mark, R.color.wink_green, null);
            item.setTitleColorRes(R.color.wink_blue);
            return item;
        }

        @Override
        public String getRowViewType(int position) {
            if (mCauses != null && mCauses.size() > 1) {
                return "RadioButtonListViewItem";
            } else if (mCauses != null && mCauses.size() > 0 && mCauses.get(0).needsAdditionalData()) {
                return "ConditionPickerListViewItem";
            }

            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] {"RadioButtonListViewItem", "ConditionPickerListViewItem", "IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public boolean isRowEnabled(int position) {
            // Rows are clickable only when there is more than one cause to choose between.
            return mCauses != null && mCauses.size() > 1;
        }

        @Override
        public void onItemClick(boolean isHeader, int position) {
            if (mCauses != null && mCauses.size() > 0) {
                mSelectedRow = position;
                // The clicked cause's condition becomes the selection, and the redraw moves the
                // radio check to it.
                mCondition = mCauses.get(position).getCondition();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Lists the group members collected by loadContent. It has no rows for devices that are not
     * groups.
     */
    public class DeviceListSection extends Section
    {

        public DeviceListSection(Context context)
        {
            super(context);
        }

        @Override
        public View getHeaderView(View view, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(view, R.string.devices_included);
        }

        @Override
        public int getRowCount() {
            return mGroupDevices != null ? mGroupDevices.size() : 0;
        }

        @Override
        public String getRowViewType(int position) {
            return "ICON_ICON";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] {"ICON_ICON"};
        }

        @Override
        public View getRowView(int position, View view, ViewGroup parent) {
            WinkDevice device = mGroupDevices.get(position);
            String title = device.getName();
            String subtitle = device.getModelName();
            IconTextIconListViewItem item = mFactory.getIconTextIconListViewItem(view, 0, 0,
                    title, subtitle, R.drawable.ic_check_mark, R.color.wink_green, null);
            return item;
        }
    }

    /**
     * Callbacks fired by the save, clear and back actions wired in setSelectionListener.
     */
    public interface CausePickerListener {
        public void onDone(Condition condition);
        public void onRemove(Condition condition);
        public void onCancel(boolean fromDevice);
    }

    public void setDevice(WinkDevice mDevice) {
        this.mDevice = mDevice;
    }

    /**
     * Besides setting the condition, it saves the recurrence and delay so onSave can put them
     * back. The condition must not be null.
     */
    public void setCause(Condition condition) {
        mCondition = condition;
        mRecurrence = condition.recurrence;
        mDelay = condition.delay;
    }

    /**
     * Fetches the chosen condition values from the Condition Section view holder
     * and updates mCondition.
     */
    public void updateCondition() {
        // If the picker row has not been drawn yet, there is nothing to read and mCondition is
        // left as it is.
        if (mPickerItem == null) {
            return;
        }

        if (mCauses != null && mCauses.size() > 0) {
            // Only the first cause is read, which matches the picker row shown when there is
            // exactly one cause.
            CauseUtil causeUtil = mCauses.get(0);
            Condition activeCondition = causeUtil.getCondition();
            int operatorPos = mPickerItem.getConditionPos();
            int valuePos = mPickerItem.getValuePos();

            String[] range = causeUtil.rangeForCause();
            // Picker position 0 means "falls below" and becomes "<". Any other position becomes
            // ">".
            activeCondition.operator = operatorPos == 0 ? "<" : ">";
            double percentage = causeUtil.selectedValue(range, valuePos);

            if ("eggtray".equals(causeUtil.getCondition().observed_object_type)) {
                // Egg tray values are truncated to whole numbers; for example 3.0 is stored as
                // "3". Other values stay as decimal strings such as "45.0", and onSave scales
                // humidity and energy ratio values.
                activeCondition.value = Integer.toString((int)percentage);
            } else {
                activeCondition.value = Double.toString(percentage);

            }

            mCondition = activeCondition;
        }
    }
}
