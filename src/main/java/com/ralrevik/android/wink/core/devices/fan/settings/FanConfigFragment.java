/*
 * Lets the user pick one of two options for a fan device and then save it, using a single-choice
 * list of off and on rows followed by a save button. For a Fan, the checked row follows its
 * direction field. For any other device, taken here to be the fan's light, it follows whether
 * hiddenAt is set, and tapping a row sets or clears hiddenAt on the in-memory device. Nothing
 * reaches the server until the save button calls saveConfiguration, which on success persists the
 * reply and closes the activity.
 */
package com.ralrevik.android.wink.core.devices.fan.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.fan.Fan;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.CheckBoxListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.Date;

public class FanConfigFragment extends SectionalListFragment {
    /**
     * Looked up from the cache in onViewCreated by the object_type and object_id arguments. If the
     * cache has no entry it stays null, so both rows show unchecked and saving does nothing.
     */
    public WinkDevice mDevice;

    @Override
    public void createSections() {
        addSection(new ListSection(getActivity()));
        addSection(new SaveSection(getActivity()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String objectType = getArguments().getString("object_type");
        String objectId = getArguments().getString("object_id");

        mDevice = (WinkDevice)CacheableApiElement.retrieve(objectType, objectId);
        if (mDevice != null) {
            Utils.setActionBarTitle(getActivity(), mDevice.getName(), getString(R.string.fan_light_setting));
        }
    }

    public final void saveConfiguration() {
        // Skipped unless isPresent() holds and a device was found. The request sends the device's
        // current in-memory state, including any hiddenAt change made by a row tap.
        if (isPresent() && mDevice != null) {
            mDevice.updateState(getActivity(), new WinkDevice.ResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    Utils.showToast(getContext(), R.string.failure_server, false);
                }

                @Override
                public void onSuccess(WinkDevice response) {
                    super.onSuccess(response);
                    // The reply can arrive late, so it is persisted and the activity finished only
                    // if isPresent() still holds. On failure the screen stays open and a toast is
                    // shown.
                    if (isPresent()) {
                        response.persist(getActivity());
                        getActivity().finish();
                    }
                }
            });
        }
    }

    public class SaveSection extends Section {

        public SaveSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"ButtonListViewItem-Negative"};
        }

        @Override
        public String getRowViewType(int index) {
            return "ButtonListViewItem-Negative";
        }

        @Override
        public View getRowView(int index, View convertView, ViewGroup parent) {
            return mFactory.getButtonListViewItem(convertView, getString(R.string.save),
                    R.layout.listview_item_action_button, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveConfiguration();
                        }
                    });
        }
    }

    public class ListSection extends Section {

        public ListSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.fan_light_setting);
        }

        @Override
        public int getRowCount() {
            return 2;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public String getRowViewType(int index) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public View getRowView(int index, View convertView, ViewGroup parent) {
            // Row 0 is the off option and row 1 the on option, and both title and subtitle follow
            // that index.
            String title = getString(index == 0 ? R.string.fan_light_off : R.string.fan_light_on);
            String textDetail = getString(index == 0 ? R.string.fan_light_off_subtitle :
                    R.string.fan_light_on_subtitle);

            CheckBoxListViewItem view = mFactory.getCheckBoxListViewItem(convertView, title, textDetail);
            if (mDevice != null) {
                // A Fan checks row 0 for direction forward and row 1 for reverse. Any other
                // direction value leaves both rows unchecked.
                if (mDevice instanceof Fan) {
                    String direction = mDevice.getDisplayStringValue("direction");
                    if (index == 0 && "forward".equals(direction)) {
                        setItemChecked(index, true);
                        view.setChecked(true);
                    } else if (index == 1 && "reverse".equals(direction)) {
                        setItemChecked(index, true);
                        view.setChecked(true);
                    }
                } else {
                    // else its a fan's light
                    if (index == 0 && mDevice.getHiddenAt() != null) {
                        setItemChecked(index, true);
                        view.setChecked(true);
                    } else if (index == 1 && mDevice.getHiddenAt() == null) {
                        setItemChecked(index, true);
                        view.setChecked(true);
                    }
                }
            }
            return view;
        }

        @Override
        public boolean isRowEnabled(int index) {
            return true;
        }

        @Override
        public int getChoiceMode() {
            return ListView.CHOICE_MODE_SINGLE;
        }

        @Override
        public void onItemClick(boolean enabled, int index) {
            if (mDevice != null) {
                // Row 0 stamps hiddenAt with the current time in whole seconds, e.g.
                // 1,234,567,890,123 ms becomes 1,234,567,890, while row 1 clears it to null. This
                // also runs when the device is a Fan, whose rows are checked from direction
                // instead.
                Long hiddenAt = (index == 0) ?  (new Date().getTime() / 1000) : null;
                mDevice.setHiddenAt(hiddenAt);
            }
            setItemChecked(index, true);
        }
    }
}
