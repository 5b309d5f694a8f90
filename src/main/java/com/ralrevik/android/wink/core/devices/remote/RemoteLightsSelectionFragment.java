/*
 * Lists the Zigbee light bulbs on the same hub as a remote as checkable rows. Tapping a row
 * toggles that bulb's membership in a copy of the remote's group. Light data comes in through
 * EventBus list and object events, and onResume starts this by requesting the bulb list. Done
 * compares the edited copy with the stored group and closes at once if nothing changed. Otherwise
 * it sends a group update, persists the group and remote on success, and closes. setRemote must be
 * called before onResume, or no light passes the filter.
 */
package com.ralrevik.android.wink.core.devices.remote;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.APIService;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestListUpdateEvent;
import com.ralrevik.android.wink.api.remote.Remote;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.CheckBoxListViewItem;
import com.ralrevik.android.wink.core.sectionallist.ExplanationSection;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteLightsSelectionFragment extends SectionalListFragment {
    public static final Logger log = LoggerFactory.getLogger(RemoteLightsSelectionFragment.class);

    /**
     * Keys of the allowed lights in display order. It is null until the first bulb list arrives,
     * and an empty list shows the no-lights message.
     */
    public List<String> mLightsActiveOrderedKeys;
    /**
     * Holds only the lights that passed lightAllowed. Entries are added or replaced and never
     * removed.
     */
    public HashMap<String, CacheableApiElement> mLightsMap = new HashMap<>();

    /**
     * Edits go to a copy, so the cached group stays unchanged until the update succeeds.
     */
    public Group mGroup;
    public Remote mRemote;
    public ExplanationSection mNoLightsExplanationSection;


    @Override
    public void createSections() {
        addSection(new LightsSelectionSection(getActivity()));
        // The reference is kept so notifyDataSetChanged can set or clear its text.
        addSection(mNoLightsExplanationSection = new ExplanationSection(getActivity()));
        addSection(new ExplanationSection(getActivity(), R.string.remote_lights_selection_explanation));
    }

    /**
     * Accepts only devices of type light_bulb on the zigbee radio whose non-null hub id equals the
     * remote's hub id. Without a remote, every device is rejected.
     */
    public final boolean lightAllowed(WinkDevice device) {
        if (mRemote == null) {
            return false;
        }

        if ("light_bulb".equals(device.getType()) &&
                "zigbee".equals(device.radio_type) &&
                device.getHubId() != null &&
                device.getHubId().equals(mRemote.getHubId())) {
            return true;
        }
        return false;
    }

    @Override
    public void notifyDataSetChanged() {
        // The message shows only once a list has arrived and turned out empty. While the list is
        // still null, the section gets null text instead.
        String message = (mLightsActiveOrderedKeys != null &&
                mLightsActiveOrderedKeys.size() == 0) ?
                getString(R.string.remote_no_lights_explanation) : null;

        mNoLightsExplanationSection.setText(message);
        mNoLightsExplanationSection.setTextColorRes(R.color.wink_light_slate);
        super.notifyDataSetChanged();
    }

    public final void onElementUpdate(CacheableApiElement element) {
        if (lightAllowed((WinkDevice) element)) {
            mLightsMap.put(element.getKey(), element);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ObjectUpdateEvent event) {
        // Updates whose source is LOCAL_PUBNUB are ignored.
        if (APIService.Source.LOCAL_PUBNUB.equals(event.getSource())) {
            return;
        }

        if ("light_bulb".equals(event.getType())) {
            // This can add a light to the map but does not change the ordered keys, so a newly
            // allowed bulb only gets a row after the next list update.
            onElementUpdate(event.getElement());
            notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListUpdateEvent event) {
        log.debug("onEventMainThread "+event.getTypes());

        if (event.hasType("light_bulb")) {
            List<CacheableApiElement> elements = (List<CacheableApiElement>) event.getFilteredElements("light_bulb");
            for (CacheableApiElement element : elements) {
                onElementUpdate(element);
            }

            // Recomputed from the whole map, so lights added by earlier object updates are ordered
            // in too.
            mLightsActiveOrderedKeys = CacheableApiElement.retrieveActiveOrderedKeys(
                    getActivity(), "light_bulb", mLightsMap);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mRemote != null) {
            // Looks up the group whose id is stored in the remote's group_id value.
            mGroup = Group.retrieve(mRemote.getDisplayStringValue("group_id"));
        }

        if (mGroup == null) {
            // Falls back to an empty group when the remote has none or the lookup fails.
            mGroup = new Group();
        }
        mGroup = (Group) mGroup.copy();
        // The answer arrives as a ListUpdateEvent, which fills the map and the ordered keys.
        EventBus.getDefault().post(new RequestListUpdateEvent("light_bulb"));

        String actionBarTitle = getResources().getString(R.string.assign_lights);
        mActionBar.setVisibility(View.VISIBLE);
        mActionBar.setTitle(actionBarTitle.toUpperCase());
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onDone() {
                // We don't need to do any work to add lights. A light is either assigned to
                // a remote's group or not. Just need to update the group

                if (mGroup.hasEqualMembers(Group.retrieve(mGroup.getId()))) {
                    popFragment();
                } else {
                    if (mRemote != null) {
                        // Marks the remote not ready locally. This state is persisted only after
                        // the group update succeeds.
                        mRemote.setState("ready", false);
                    }
                    mGroup.update(getActivity(), new CacheableApiElement.ResponseHandler() {
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            mActionBar.showProgress(false);
                        }

                        @Override
                        public void onFailure(Throwable e, String error) {
                            // On failure only a toast appears; the fragment stays open so the user
                            // can try again.
                            Utils.showToast(getContext(), R.string.failure_general, false);
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            mActionBar.showProgress(true);
                        }

                        @Override
                        public void onSuccess(CacheableApiElement response) {
                            // Persists and pops only when isPresent() still holds, since the
                            // response can arrive after the fragment has gone.
                            if (isPresent()) {
                                mGroup.persist(getActivity());
                                if (mRemote != null) {
                                    mRemote.persist(getActivity());
                                }
                                popFragment();
                            }
                        }
                    });
                }
            }

            @Override
            public void onCancel() {
                popFragment();
            }

            @Override
            public void onEdit() {
                return;
            }
        });
    }

    // region -- inner classes ---------------------------------------------------------------

    public class LightsSelectionSection extends Section {

        public LightsSelectionSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.lights);
        }


        @Override
        public String getRowViewType(int row) {
            return "RadioButtonListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] {"RadioButtonListViewItem"};
        }

        @Override
        public int getRowCount() {
            return (mLightsActiveOrderedKeys != null) ? mLightsActiveOrderedKeys.size() : 0;
        }

        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            // The row number indexes the ordered keys, and the key then looks up the light in the
            // map.
            WinkDevice light = (WinkDevice) mLightsMap.get(mLightsActiveOrderedKeys.get(row));

            CheckBoxListViewItem item = mFactory.getCheckBoxListViewItem(convertView,
                    light.getDisplayName(getActivity()));

            // The checked state comes from the edited group copy, so toggles show before they are
            // saved.
            boolean isSelected = mGroup.hasMember(light);
            item.setChecked(isSelected);
            setItemChecked(row, isSelected);

            String subtitle = null;
            boolean hasConnection = light.hasConnection(getContext());
            if (!hasConnection) {
                subtitle = getString(R.string.light_is_offline);
            }
            item.setSubtitle(subtitle);

            // Offline lights are shown with a subtitle but are disabled, matching isRowEnabled
            // below.
            item.setEnabled(hasConnection);

            return item;
        }

        @Override
        public void onItemClick(boolean longClick, int row) {
            WinkDevice light = (WinkDevice) mLightsMap.get(mLightsActiveOrderedKeys.get(row));
            // Toggles membership in the copy only; nothing is sent until Done.
            if ( mGroup.hasMember(light)) {
                mGroup.removeMember(light);
            } else {
                mGroup.putMember(new Member(light));
            }
            notifyDataSetChanged();
        }

        @Override
        public boolean isRowEnabled(int row) {
            WinkDevice light = (WinkDevice) mLightsMap.get(mLightsActiveOrderedKeys.get(row));
            return light.hasConnection(getContext());
        }

    }

    // endregion

    public void setRemote(Remote remote) {
        // Must be set before onResume, which uses the remote to find the group, and before lights
        // arrive, because lightAllowed rejects every light while the remote is null.
        mRemote = remote;
    }
}
