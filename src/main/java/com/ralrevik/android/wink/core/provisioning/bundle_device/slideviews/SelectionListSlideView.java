/*
 * Provisioning slide that lets the user pick one setting for the current device from a grouped
 * list. For a siren, the setting is how long it sounds. For any other item, it is the sensor type.
 * The single section is chosen from the lookout item. It is bound to the current device when the
 * slide appears and again whenever an update event arrives for that device's key. The primary
 * button is enabled only once a sensor category is selected. Pressing it moves to the next slide.
 */
package com.ralrevik.android.wink.core.provisioning.bundle_device.slideviews;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.siren.settings.SirenStopTimeSection;
import com.ralrevik.android.wink.core.listviewitem.SectionedListViewItem;
import com.ralrevik.android.wink.core.provisioning.bundle_device.BundleDeviceProvisioningActivity;
import com.ralrevik.android.wink.core.provisioning_one_page.lookout_bundle.LookoutBundle;
import com.ralrevik.android.wink.core.sectionallist.SectionalAdapter;
import com.ralrevik.android.wink.core.sensor.ChooseSensorTypeSection;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Both section objects are created for every slide, but only the one matching the lookout item is
 * added to the adapter and fed device updates.
 */
public class SelectionListSlideView extends BasicSlideView {

    public ListView mListView;
    public SelectionAdapter mAdapter;
    public ProvisioningSensorTypeSection mSensorTypeSection = new ProvisioningSensorTypeSection(getContext());
    public ProvisioningSirenDurationSection mSirenDurationSection = new ProvisioningSirenDurationSection(getContext());

    public SelectionListSlideView(BundleDeviceProvisioningActivity activity,
                                  LookoutBundle.LookoutItem sensorType) {
        super(activity, sensorType);
        mAdapter = new SelectionAdapter(mListView);
        // The section is added only when the adapter is still empty, so the list holds exactly one
        // section.
        if (mAdapter.getCount() == 0) {

            mAdapter.addSection(getCurrentLookoutItem() == LookoutBundle.LookoutItem.SIREN ?
                    mSirenDurationSection : mSensorTypeSection, null);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(mAdapter);
            mAdapter.setStyle(SectionedListViewItem.Style.GROUPED);

        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.selection_list_slide_view;
    }

    @Override
    public void initView() {
        super.initView();
        mListView = (ListView) findViewById(R.id.listview);
    }

    @Override
    public void onPrimaryButtonClick() {
        mBundleActivity.showNextSlide();
    }

    /**
     * Binds the current device to the one section in use, so its rows reflect the device's present
     * values as the slide appears.
     */
    @Override
    public void onSlideOnScreen() {
        if (getCurrentLookoutItem() == LookoutBundle.LookoutItem.SIREN) {
            mSirenDurationSection.setDevice(mBundleActivity.getCurrentDevice());
        } else {
            mSensorTypeSection.setWinkDevice(mBundleActivity.getCurrentDevice());
        }
    }

    /**
     * Delivered on the main thread because it touches list sections. Events for any other element,
     * or for a device whose key differs from the current device's key, are ignored.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ObjectUpdateEvent event) {
        if (event.getElement() instanceof WinkDevice) {
            WinkDevice device = (WinkDevice) event.getElement();
            if (mBundleActivity.getCurrentDevice().getKey().equals(device.getKey())) {
                if (getCurrentLookoutItem() == LookoutBundle.LookoutItem.SIREN) {
                    mSirenDurationSection.setDevice(device);
                } else {
                    mSensorTypeSection.setWinkDevice(device);
                }
            }
        }
    }

    /**
     * Sensor-type section with an empty header, which also drives this slide's primary button.
     */
    public class ProvisioningSensorTypeSection extends ChooseSensorTypeSection {

        public ProvisioningSensorTypeSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(convertView);
        }

        /**
         * Enables the primary button only when a category is chosen and the rows are enabled; a
         * null category disables it.
         */
        @Override
        public void setSelectedCategory(String category) {
            super.setSelectedCategory(category);
            SelectionListSlideView.this.mPrimaryButton.setEnabled(category != null && mAreRowsEnabled);
        }
    }

    /**
     * Siren stop-time section shown with an empty header instead of its normal one.
     */
    public class ProvisioningSirenDurationSection extends SirenStopTimeSection {

        public ProvisioningSirenDurationSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(convertView);
        }

    }

    public class SelectionAdapter extends SectionalAdapter {
        public SelectionAdapter(ListView listView) {
            super(listView);
        }
    }
}
