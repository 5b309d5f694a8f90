/*
 * Edits a group of devices of one type, covering its name, optional icon and membership, then
 * saves the group to the server. The device type comes from the object_type argument.
 * createSections lists an icon section for light bulbs, the base sections, a checklist of eligible
 * devices and, for groups that already have an id, a delete section. GroupSettingsSection reloads
 * devices on every resume and toggles membership directly on the shared Group. The done button
 * upserts that group only when it has at least one member, and it persists the result and closes
 * on success.
 */
package com.ralrevik.android.wink.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.ClassResolver;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.icon.Icon;
import com.ralrevik.android.wink.core.listviewitem.CheckBoxListViewItem;
import com.ralrevik.android.wink.core.provisioning.WebviewAuthFragment;
import com.ralrevik.android.wink.core.sectionallist.DeleteElementSection;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.ObjectUtil;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditGroupFragment extends BaseEditElementFragment {

    public static final Logger log = LoggerFactory.getLogger(EditGroupFragment.class);

    public GroupSettingsSection mGroupSettingsSection;
    /**
     * Base device type read from the arguments in onCreate; it drives the icon section check, the
     * header text and which device types are listed.
     */
    public String mDeviceType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A group without a name, as when creating one, gets the default new-group label.
        super.onCreate(savedInstanceState);

        // If this is New
        if (mElement.name == null) {
            // Set a default name
            mElement.name = getString(R.string.new_group);
        }

        mDeviceType = getArguments().getString("object_type");
        getArguments().getString("object_id");
    }

    @Override
    public void createSections() {

        // Custom icons are offered only for light bulb groups and only when the icon feature is
        // enabled; this section comes before the base sections.
        if(("light_bulb".equals(mDeviceType)) && (Icon.getCustomIconsEnabled(getActivity()))) {
          EditIconSection editIconSection = new EditIconSection(getActivity());
          editIconSection.setElement(mElement);
          editIconSection.setBaseFragmentListener(this);
          addSection(editIconSection);
        }

        super.createSections();

        // Add Group Settings (membership)
        mGroupSettingsSection = new GroupSettingsSection(getActivity());
        addSection(mGroupSettingsSection);

        // Add delete scene section
        if(getGroup().getId() != null) {
            // Only a group with a server id can be deleted; a new group has none yet.
            addSection(new DeleteSceneSection(getActivity()));
        }
    }

    @Override
    public EditTextSection getEditTextSection() {
        // Binds the name row to the group, so edits change getGroup().name directly and go out
        // with the next upsert.
        return new EditTextSection(getActivity()) {
            @Override
            public int getIconRes() {
                return R.drawable.ic_group_display;
            }

            @Override
            public String getText() {
                return getGroup() != null ? getGroup().name : "";
            }

            @Override
            public void setText(String text) {
                updateGroupName(text);
            }
        };
    }

    @Override
    public CacheableApiElement getElement(String elementId) {
        return Group.retrieve(elementId);
    }

    @Override
    public Class<? extends CacheableApiElement> getElementClass() {
        return Group.class;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Multiple choice lets each device row keep its own checked state.
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

        mActionBar.setVisibility(View.VISIBLE);
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {

            @Override
            public void onCancel() {
                getActivity().finish();
            }

            @Override
            public void onEdit() {
                //N/A
            }
            @Override
            public void onDone() {
                // Done stays disabled while a save runs so a second tap cannot start another
                // upsert; every path below turns it back on.
                mActionBar.setDoneEnabled(false);
                // An empty group is refused with a dialog instead of being sent.
                if(getGroup().members.length != 0) {
                    mActionBar.setDoneEnabled(false);
                    getGroup().upsert(getActivity(), new WinkDevice.ResponseHandler() {
                        @Override
                        public void onSuccess(WinkDevice wd) {
                            mActionBar.setDoneEnabled(true);
                            // The response can arrive after the user has left, so persisting and
                            // closing happen only while isPresent() holds.
                            if (isPresent()) {
                                wd.persist(getActivity());
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            mActionBar.setDoneEnabled(true);
                            // After a failure the user sees a general error and can tap done
                            // again.
                            Utils.showToast(getContext(), R.string.failure_general);
                            mActionBar.setDoneEnabled(true);
                        }
                    });
                } else {
                    showNoMembersDialog();
                    mActionBar.setDoneEnabled(true);
                }
            }

        });
    }

    /**
     * Tells the user a group needs at least one member; the OK button has no listener of its own.
     */
    public final void showNoMembersDialog() {

        final WinkDialogBuilder builder = new WinkDialogBuilder(getActivity());
        builder.setTitle(R.string.group_no_members_dialog_title);
        builder.setMessage(String.format(getString(R.string.group_no_memebers_error)));
        builder.setNegativeButton(R.string.ok, null);
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.hideActionBar(getActivity());
        // Devices are reloaded on each resume, such as after the hue login screen opened from a
        // row. This relies on createSections having already built mGroupSettingsSection.
        mGroupSettingsSection.retrieveDevices();
    }

    public final void updateGroupName(String groupName) {
        getGroup().name = groupName;
    }

    public Group getGroup() {
        return (Group)mElement;
    }

    /** Nested Sections */

    public class GroupSettingsSection extends Section {

        /**
         * Eligible devices by key; retrieveDevices fills this map and every row method reads it.
         */
        public HashMap<String, WinkDevice> mDevicesMap;
        /**
         * Keys in the user's saved order, limited to keys present in mDevicesMap; its size is the
         * row count.
         */
        public List<String> mActiveOrderedKeys;
        public List<Member> mMembers;

        public GroupSettingsSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            // The header is select_x formatted with the plural name of the device type.
            String devicePlural = getString(ObjectUtil.getPluralRes(mDeviceType));
            String title = String.format(getString(R.string.select_x), devicePlural);
            return mFactory.getHeaderListViewItem(convertView, title);
        }

        @Override
        public String[] getRowViewTypes() {
            // Two row types: a checkbox for ordinary devices and a vertical detail row for devices
            // waiting on a linked service.
            return new String[] {"CheckBoxListViewItem", "IconTextDetailListViewItem-Vert"};
        }

        @Override
        public String getRowViewType(int row) {
            WinkDevice device = mDevicesMap.get(mActiveOrderedKeys.get(row));
            if (device.needsLinkedService(EditGroupFragment.this.getActivity())) {
                return "IconTextDetailListViewItem-Vert";
            } else {
                return "CheckBoxListViewItem";
            }
        }

        @Override
        public int getRowCount() {
            return (mActiveOrderedKeys != null) ? mActiveOrderedKeys.size() : 0;
        }

        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            final WinkDevice device = mDevicesMap.get(mActiveOrderedKeys.get(row));
            // A device that needs a linked service shows a hue login prompt instead of a checkbox,
            // so it cannot be ticked until it is linked.
            if (device.needsLinkedService(EditGroupFragment.this.getActivity())) {
                // Device needs custom hue auth
                return mFactory.getIconDetailTextListViewItem(convertView,
                        device.getName(),
                        getString(R.string.requires_hue_login),
                        null,
                        0,
                        0,
                        false);
            } else {
                CheckBoxListViewItem checkbox = mFactory.getCheckBoxListViewItem(convertView, device.getName());
                // A device without remote control is still listed, but it gets a not-available
                // subtitle and its checkbox is disabled below.
                if (!device.hasRemoteControl(EditGroupFragment.this.getActivity())) {
                    // No remote control: the device can't be added to a group
                    checkbox.setSubtitle(String.format(mContext.getString(R.string.not_available_in), mContext.getString(R.string.groups).toLowerCase()));
                } else {
                    checkbox.setSubtitle(null);
                }
                checkbox.setCheckboxEnabled(device.hasRemoteControl(EditGroupFragment.this.getActivity()));
                // The checked state always comes from the group itself, so a recycled row cannot
                // carry a stale tick.
                setItemChecked(row, getGroup().hasMember(device));
                return checkbox;
            }
        }

        @Override
        public void onItemClick(boolean checked, final int row) {
            // A tap opens the hue login for an unlinked device, toggles membership for a
            // controllable one, and otherwise only shows a toast naming the device.
            final WinkDevice device = mDevicesMap.get(mActiveOrderedKeys.get(row));
            if (device.needsLinkedService(EditGroupFragment.this.getActivity())) {
                WebviewAuthFragment.showWithLinkedServiceType(EditGroupFragment.this.getActivity(), "hue", device.getManufacturerId());
            } else if (device.hasRemoteControl(EditGroupFragment.this.getActivity())) {
                Group group = getGroup();
                if (group.hasMember(device)) {
                    // Membership changes stay on the local Group object until done upserts it.
                    group.removeMember(device);
                } else {
                    Member m = new Member(device);
                    group.putMember(m);
                }
            } else {
                String msg = mContext.getString(R.string.light_bulb_disabled, device.getName());
                Utils.showToast(getContext(), msg, false);
            }
            // Redraws the rows so the checkboxes follow the new membership.
            notifyDataSetChanged();
        }

        @Override
        public boolean isRowEnabled(int row) {
            // Every row takes taps, including rows with a disabled checkbox, so onItemClick can
            // explain why they cannot join.
            return true;
        }

        @Override
        public void onNotifyDataSetChanged() {
            // Refreshes mMembers with the group's members whose type falls under mDeviceType.
            Set<String> allowedTypes = ClassResolver.getAllTypes(mDeviceType);
            List<Member> allMembers = getGroup().getMembersByTypes(allowedTypes);
            mMembers = allMembers;
        }

        public List<WinkDevice> allowedDevices(Set<String> allowedTypes) {
            return (List<WinkDevice>) CacheableApiElement.retrieveList(allowedTypes);
        }

        public void retrieveDevices() {
            Set<String> allowedTypes = ClassResolver.getAllTypes(mDeviceType);

            // Get devices and order
            mDevicesMap = new HashMap<>();
            List<WinkDevice> devices = allowedDevices(allowedTypes);
            List<String> localOrder = CacheableApiElement.retrieveLocalOrder(EditGroupFragment.this.getActivity(), mDeviceType);
            for (WinkDevice device : devices) {
                // Only devices that are displayed and allowed in groups are kept; keys missing
                // from the saved order are appended at its end.
                if (device.shouldDisplay() && device.canBeGroupMember()) {
                    mDevicesMap.put(device.getKey(), device);
                    if (!localOrder.contains(device.getKey())) {
                        localOrder.add(device.getKey());
                    }
                }
            }

            // Keys for devices that are no longer present are dropped here. Example: saved order
            // [b, x, a] with eligible devices a, b and c gives localOrder [b, x, a, c] and rows
            // [b, a, c].
            mActiveOrderedKeys = new ArrayList<>();
            for (String key : localOrder) {
                if (mDevicesMap.containsKey(key)) {
                    mActiveOrderedKeys.add(key);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Ties the shared delete row to this group: it is labelled as a group and uses the outer
     * fragment's element and activity.
     */
    public class DeleteSceneSection extends DeleteElementSection {

        public DeleteSceneSection(Context context) {
            super(context);
        }

        @Override
        public String getDisplayType() {
            return getString(R.string.group);
        }

        @Override
        public CacheableApiElement getElement() {
            return mElement;
        }

        @Override
        public Activity getActivity() {
            return EditGroupFragment.this.getActivity();
        }
    }
}
