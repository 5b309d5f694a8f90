/*
 * Lets the user pick which lights and light groups a press of a relay button should act on, and
 * saves that choice as a robot. onCreateView builds the working Effect in mEffect from the
 * inherited robot, loadContent fills one map of groups and one of lights keyed by element key, and
 * two sections draw rows from the ordered key lists and edit mEffect on each tap. Check marks are
 * not kept anywhere else: every row works out its state from mEffect through isSelected, so the
 * notifyDataSetChanged after each edit is what redraws the checks. Done runs saveConfiguration,
 * which deletes or upserts the robot and reports the result through mCallback.
 */
package com.ralrevik.android.wink.core.devices.relay;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.ClassResolver;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.Scene;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.binaryswitch.BinarySwitch;
import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.api.robot.Effect;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.engine.util.CauseUtil;
import com.ralrevik.android.wink.core.listviewitem.CheckBoxListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RelayLightsSelectionFragment extends BaseSelectionFragment {

    public static final Logger log = LoggerFactory.getLogger(RelayLightsSelectionFragment.class);

    /**
     * Every type that ClassResolver returns for "light_bulb"; used both to fetch groups and to
     * filter devices.
     */
    public final Set<String> mAllTypes = ClassResolver.getAllTypes("light_bulb");
    /**
     * Keyed by element key and refilled by loadLights and loadGroups, which clear the maps first
     * so a reload leaves no stale entries.
     */
    public HashMap<String, CacheableApiElement> mLightsMap = new HashMap<>();
    public HashMap<String, CacheableApiElement> mGroupsMap = new HashMap<>();
    /**
     * Row order for the two sections; null until loaded, which getRowCount treats as zero rows.
     */
    public List<String> mLightsActiveOrderedKeys;
    public List<String> mGroupsActiveOrderedKeys;
    public Section mLightSection;
    public Section mGroupSection;
    public RelayDevicePagerFragment.RelaySelectionListener mCallback;
    /**
     * The effect being edited; set in onCreateView and changed by row taps until it is saved.
     */
    public Effect mEffect;

    @Override
    public void createSections() {
        // The group section is added first, so it is section 0 and lights are section 1;
        // getSelectionCount depends on this order.
        mGroupSection = new GroupSection(getActivity());
        mLightSection = new IndividualSection(getActivity());
        addSection(mGroupSection);
        addSection(mLightSection);
    }

    public void setListener(RelayDevicePagerFragment.RelaySelectionListener callback) {
        mCallback = callback;
    }

    /**
     * Counts checked rows across both sections by asking the adapter per section index. A light
     * shown checked only because its group is selected also counts, so a selected group of two
     * lights gives 3.
     */
    public final int getSelectionCount() {
        int count = 0;
        for (int i = 0; i < mGroupSection.getRowCount(); i++) {
            if (mAdapter.isItemChecked(0, i)) {
                count += 1;
            }
        }
        for (int i = 0; i < mLightSection.getRowCount(); i++) {
            if (mAdapter.isItemChecked(1, i)) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * True when the element is itself a member of mEffect. For an individual light it is also true
     * when any group member of mEffect, looked up in mGroupsMap, contains it; groups missing from
     * that map are skipped. Example: the effect holds group G with light A but not A itself, so
     * isSelected(A, false) is true while isSelected(A, true) is false.
     */
    public final boolean isSelected(CacheableApiElement element, boolean isGroup) {
        Member m = mEffect.getMember(element.getType(), element.getId());
        boolean selected = m != null;
        if (!selected && !isGroup) {
            //not selected as an individual
            List<Member> groups = mEffect.getMembersOfType("group");
            for (Member group : groups) {
                Group groupInstance = (Group) mGroupsMap.get(group.getKey());
                if (groupInstance != null && groupInstance.hasMember(element)) {
                    return true;
                }
            }
        }
        //is an individual or group selection
        return selected;
    }

    public void loadContent() {
        // Multiple choice lets rows in both sections stay checked together.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        String title = getResources().getString(R.string.assign_lights);
        mActionBar.setTitle(title.toUpperCase());
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onDone() {
                saveConfiguration();
            }

            @Override
            public void onEdit() {
            }

            @Override
            public void onCancel() {
                // Cancel leaves without sending the edits made to mEffect.
                mCallback.onDone(false);
                popFragment();
            }
        });
        // Lights are loaded before groups, and each load triggers its own refresh.
        loadLights();
        loadGroups();
    }

    public final void loadGroups() {
        mGroupsMap.clear();
        List<Group> itemsList = Group.retrieveAllByTypes(getActivity(), mAllTypes);
        for (Group group : itemsList) {
            mGroupsMap.put(group.getKey(), group);
        }
        // Only keys returned here become rows, in the order returned.
        mGroupsActiveOrderedKeys = CacheableApiElement.retrieveActiveOrderedKeys(getActivity(), "light_bulb", mGroupsMap);
        notifyDataSetChanged();
    }

    public final void loadLights() {
        mLightsMap.clear();
        // The double cast treats the cached list as WinkDevice items, so each element is cast when
        // the loop takes it.
        List<WinkDevice> items = (List<WinkDevice>) (List) CacheableApiElement.retrieveList(mAllTypes);
        for (WinkDevice device : items) {
            //Do not add relays
            if (mAllTypes.contains(device.getType()) && !"wink_relay".equals(device.getModel()) && device.shouldDisplay() && device.hasRemoteControl(getActivity())) {
                // A device is kept only when its type is a light type, its model is not
                // "wink_relay", it is displayable and it can be controlled remotely from this
                // activity.
                mLightsMap.put(device.getKey(), device);
            }
        }
        mLightsActiveOrderedKeys = CacheableApiElement.retrieveActiveOrderedKeys(getActivity(), "light_bulb", mLightsMap);
        notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no robot passed in, a new enabled one is created.
        if (mRobot == null) {
            mRobot = new Robot();
            mRobot.setState("enabled", true);
        }

        // The automation mode is set on every robot, new or existing.
        mRobot.automation_mode = "tapt";
        // A new effect holding only the relay's own switch is used when the robot has no effects
        // array, or an empty one while the switch is not configured smart; otherwise the first
        // existing effect is edited, or an empty effect if the array is empty. Example: null
        // effects gives the seeded effect, an empty array with a smart switch gives an empty
        // effect.
        if (mRobot.effects == null || (mRobot.effects.length == 0 && !mBinarySwitch.isConfiguredSmart())) {
            mEffect = new Effect();
            ObjectState objectState = new ObjectState();
            // Every member added in this fragment gets this same desired state, "powered" set to
            // "!".
            objectState.setValue("powered", "!");
            Member m = new Member(mBinarySwitch, objectState);
            mEffect.putMember(m);
        } else {
            if (mRobot.effects.length > 0) {
                mEffect = mRobot.effects[0];
            } else {
                mEffect = new Effect();
            }
        }

        // An effect whose scene matches a known scene is replaced by an empty effect that keeps
        // only its effect_id, so no lights start selected; a scene not found in mScenes leaves the
        // effect as it is.
        if (this.mEffect.scene != null) {
            Scene s = sceneByEffect();
            if (s != null) {
                String effectId = this.mEffect.effect_id;
                this.mEffect = new Effect();
                this.mEffect.effect_id = effectId;
            }
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mActionBar.setVisibility(View.VISIBLE);
        // Runs after super.onViewCreated so the action bar and list view exist when loadContent
        // uses them.
        loadContent();
    }

    public final void saveConfiguration() {
        // Does nothing once the fragment is no longer present. An existing robot is deleted when
        // no row is checked or when the effect holds only the relay's own switch.
        if (!isPresent())
            return;
        log.debug("update button " + mButton.getId() + " mRobotId " + mRobot.getId() + " switch ");

        if (mRobot.getId() != null && (getSelectionCount() == 0 || (mEffect.getMemberCount() == 1 && mEffect.getFirstMember().equalsElement(mBinarySwitch)))) {
            mRobot.delete(getActivity(), new BaseResponseHandler() {
                @Override
                public void onFailure(Throwable e, String serverMessage) {
                    log.error("Failure deleting robot " + serverMessage);
                    // Each handler checks isPresent because the reply may arrive after the
                    // fragment is gone.
                    if (isPresent()) {
                        Utils.showToast(getContext(), R.string.failure_server);
                        mCallback.onDone(false);
                        popFragment();
                    }
                }

                @Override
                public void onSuccess(String response) {
                    if (isPresent()) {
                        // The local copy of the robot is cleared before success is reported.
                        mRobot.clear(getActivity());
                        log.debug("onSuccess delete");
                        mCallback.onDone(true);
                        popFragment();
                    }
                }
            });
        } else {
            // The causes are rebuilt for a press of this button and the single effect is replaced
            // by mEffect before upsert. A robot without an id and an effect with no members
            // matches neither branch, so nothing is sent and the fragment stays open.
            if (mEffect.getMemberCount() > 0) {
                List<Condition> causes = CauseUtil.causesForButtonType(mButton.getId(), "pressed", true);
                mRobot.causes = causes.toArray(new Condition[causes.size()]);
                mRobot.effects = new Effect[]{mEffect};

                mRobot.upsert(getActivity(), new Robot.ResponseHandler() {
                    @Override
                    public void onSuccess(Robot r) {
                        if (isPresent()) {
                            // The robot returned by the server, not mRobot, is stored locally.
                            r.persist(getActivity());
                            log.debug("onSuccess " + mRobot.getId() + " new " + r.getId());
                            popFragment();
                            mCallback.onDone(true);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String response) {
                        log.error("Failure creating robot " + response);
                        if (isPresent()) {
                            Utils.showToast(getContext(), R.string.failure_server);
                            popFragment();
                            mCallback.onDone(false);
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns the first scene in mScenes whose id equals the effect's scene_id, or null when there
     * is no match or mEffect or its scene is null.
     */
    public final Scene sceneByEffect() {
        for (Scene s : mScenes) {
            if (mEffect != null && mEffect.scene != null && s != null && s.getId() != null && s.getId().equals(mEffect.scene.scene_id)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Section 0: light groups in mGroupsActiveOrderedKeys order, checked only when the group
     * itself is a member of the effect.
     */
    public class GroupSection extends Section {
        public GroupSection(Context context) {
            super(context);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"CheckBoxListViewItem"};
        }

        @Override
        public String getRowViewType(int i) {
            return "CheckBoxListViewItem";
        }

        @Override
        public boolean isRowEnabled(int i) {
            return true;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.light_group);
        }

        @Override
        public int getRowCount() {
            return mGroupsActiveOrderedKeys != null ? mGroupsActiveOrderedKeys.size() : 0;
        }

        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            CacheableApiElement element = mGroupsMap.get(mGroupsActiveOrderedKeys.get(row));
            String description = element.getDisplayName(getActivity());
            CheckBoxListViewItem cb = mFactory.getCheckBoxListViewItem(convertView, description);
            boolean isChecked = isSelected(element, true);
            // The checkbox and the adapter's check state are both set from isSelected, so
            // getSelectionCount counts what is drawn.
            cb.setChecked(isChecked);
            setItemChecked(row, isChecked);
            return cb;
        }

        @Override
        public void onItemClick(boolean isPinned, int row) {
            Group group = (Group) mGroupsMap.get(mGroupsActiveOrderedKeys.get(row));
            if (isSelected(group, true)) {
                mEffect.removeMember(group.getType(), group.getId());
            } else {
                for (Member m : group.members) {
                    mEffect.removeMember(m.object_type, m.object_id);
                }
                ObjectState s = new ObjectState();
                s.setValue("powered", "!");
                mEffect.putMember(new Member(group, s));
            }
            notifyDataSetChanged();
        }

        @Override
        public int getChoiceMode() {
            return ListView.CHOICE_MODE_MULTIPLE;
        }
    }

    /**
     * Section 1: individual lights, checked when chosen alone or through a selected group.
     */
    public class IndividualSection extends Section {
        public IndividualSection(Context context) {
            super(context);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"CheckBoxListViewItem"};
        }

        @Override
        public String getRowViewType(int i) {
            return "CheckBoxListViewItem";
        }

        @Override
        public boolean isRowEnabled(int i) {
            return true;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.individual_lights);
        }

        @Override
        public int getRowCount() {
            return mLightsActiveOrderedKeys != null ? mLightsActiveOrderedKeys.size() : 0;
        }

        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            CacheableApiElement element = mLightsMap.get(mLightsActiveOrderedKeys.get(row));
            String description = element.getName();
            CheckBoxListViewItem cb = mFactory.getCheckBoxListViewItem(convertView, description);

            // Switches that are not tapt and share the relay's hub get the relay's name as a
            // subtitle.
            if (mRelay != null && element instanceof BinarySwitch) {
                BinarySwitch s = (BinarySwitch) element;
                if (!s.isTapt() && s.getHubId() != null && s.getHubId().equals(mRelay.getHubId())) {
                    cb.setSubtitle(mRelay.getName());
                }
            }

            boolean isChecked = isSelected(element, false);
            cb.setChecked(isChecked);
            setItemChecked(row, isChecked);
            return cb;
        }

        @Override
        public void onItemClick(boolean isPinned, int row) {
            WinkDevice device = (WinkDevice) mLightsMap.get(mLightsActiveOrderedKeys.get(row));
            if (isSelected(device, false)) {
                List<Member> groups = mEffect.getMembersOfType("group");
                ArrayList<Member> newMembers = new ArrayList<>();
                ArrayList<Member> groupsToRemove = new ArrayList<>();
                for (Member group : groups) {
                    Group groupInstance = Group.retrieve(group.object_id);
                    if (groupInstance != null && groupInstance.hasMember(device)) {
                        groupsToRemove.add(group);
                        for (Member m : groupInstance.members) {
                            // A member is kept unless both its id and its type match the tapped
                            // device.
                            if (!m.object_id.equals(device.getId()) || !m.object_type.equals(device.getType())) {
                                newMembers.add(m);
                            }
                        }
                    }
                }

                mEffect.removeMember(device.getType(), device.getId());
                for (Member group : groupsToRemove) {
                    mEffect.removeMember(group.object_type, group.object_id);
                }

                ObjectState s = new ObjectState();
                s.setValue("powered", "!");

                for (Member m : newMembers) {
                    // All re-added members share this one ObjectState instance.
                    m.desired_state = s;
                    mEffect.putMember(m);
                }
            } else {
                ObjectState s = new ObjectState();
                s.setValue("powered", "!");
                mEffect.putMember(new Member(device, s));
            }
            notifyDataSetChanged();
        }

        @Override
        public int getChoiceMode() {
            return ListView.CHOICE_MODE_MULTIPLE;
        }
    }


}
