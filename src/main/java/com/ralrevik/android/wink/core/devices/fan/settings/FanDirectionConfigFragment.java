/*
 * Shows an explanation and one button that flips a fan's direction between forward and reverse.
 * The device is looked up from the cache in onViewCreated by the object_type and object_id
 * arguments. A tap sets the new direction locally at once, disables the button and sends the state
 * to the server. On failure the previous direction is restored and the button re-enabled; on
 * success the reply is persisted.
 */
package com.ralrevik.android.wink.core.devices.fan.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.ExplanationSection;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.util.Utils;

public class FanDirectionConfigFragment extends SectionalListFragment {
    /**
     * Null when the cache lookup finds nothing, and the button then does nothing when tapped.
     */
    public WinkDevice mDevice;

    @Override
    public void createSections() {
        addSection(new ExplanationSection(getActivity(), R.string.fan_direction_explanation));
        addSection(new FanDirectionSection(getActivity()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String objectType = getArguments().getString("object_type");
        String objectId = getArguments().getString("object_id");

        mDevice = (WinkDevice)CacheableApiElement.retrieve(objectType, objectId);
        if (mDevice != null) {
            Utils.setActionBarTitle(getActivity(), mDevice.getName(), getString(R.string.fan_direction));
        }
    }

    public class FanDirectionSection extends Section {

        public FanDirectionSection(Context context) {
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
            return new String[]{"ButtonListViewItem-Action"};
        }

        @Override
        public String getRowViewType(int index) {
            return "ButtonListViewItem-Action";
        }

        @Override
        public View getRowView(int index, View convertView, ViewGroup parent) {
            return mFactory.getButtonListViewItem(convertView, getString(R.string.change_fan_direction),
                    R.layout.listview_item_action_button, new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            if (mDevice == null) {
                                return;
                            }
                            // A missing direction counts as forward, so the first tap sends
                            // reverse. Any value other than "forward", including "reverse", sends
                            // forward.
                            final String previousDirection = mDevice.getDisplayStringValue("direction", "forward");
                            String direction = (previousDirection.equals("forward")) ? "reverse" : "forward";

                            // The state changes before the request so that the request carries the
                            // new direction, while previousDirection is kept for rolling back.
                            mDevice.setState("direction", direction);
                            // Disabling blocks a second tap while this request is in flight; such
                            // a tap would read the unconfirmed direction and flip it back.
                            v.setEnabled(false);
                            mDevice.updateState(getActivity(), new WinkDevice.ResponseHandler() {
                                @Override
                                public void onFailure(Throwable error, String content) {
                                    super.onFailure(error, content);
                                    // Restores the old value in memory only, and nothing is
                                    // persisted on failure.
                                    mDevice.setState("direction", previousDirection);
                                    v.setEnabled(true);
                                    Utils.showToast(getContext(), R.string.failure_server, false);
                                }

                                @Override
                                public void onSuccess(WinkDevice response) {
                                    super.onSuccess(response);
                                    // The server's reply is saved locally, and mDevice keeps the
                                    // direction set before the request.
                                    response.persist(getActivity());
                                    v.setEnabled(true);
                                }
                            });

                        }
                    });
        }
    }
}
