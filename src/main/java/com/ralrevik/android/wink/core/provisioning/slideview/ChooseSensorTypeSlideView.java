/*
 * Lets the user pick a sensor category from a grouped list before moving on. initView builds a
 * sectional adapter holding one sensor-type section. setWinkDevice passes the device to that
 * section and marks the slide as configured. The inner section subclass enables the next button
 * whenever a category is selected and its rows are enabled. Pressing next asks the hosting
 * SlideListener for the next slide.
 */
package com.ralrevik.android.wink.core.provisioning.slideview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrevik.android.wink.api.FlowSlide;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.SectionedListViewItem;
import com.ralrevik.android.wink.core.sectionallist.SectionalAdapter;
import com.ralrevik.android.wink.core.sensor.ChooseSensorTypeSection;

/**
 * Slideview that contains a list of sensor types, and a button.
 */
public class ChooseSensorTypeSlideView extends ProvisioningSlideView {
    // region members
    public ListView mListView;
    /**
     * This is an inner, non-static class instance, so it can reach mButton directly when the
     * selection changes.
     */
    public ProvisioningSensorTypeSection mSensorTypeSection;
    public Button mButton;
    public TextView mSlideDescription;

    /**
     * Set only by setWinkDevice: true after a non-null device and false after null. isConfigured
     * reports this value.
     */
    public boolean mIsConfigured = false;
    public ChooseSensorAdapter mAdapter;
    // endregion

    // region inherited methods
    public ChooseSensorTypeSlideView(Context context) {
        super(context);
    }

    public ChooseSensorTypeSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChooseSensorTypeSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The button's initial state reflects any category already selected. For example, if a
     * category was chosen before configure runs, next starts enabled. Unlike setSelectedCategory,
     * this check ignores mAreRowsEnabled.
     */
    @Override
    public void configure(FlowSlide slide) {
        mSlideDescription.setText(slide.copy);
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonPressed();
            }
        });
        String selectedCategory = mSensorTypeSection.getSelectedCategory();
        mButton.setEnabled(selectedCategory != null);
    }

    public void setWinkDevice(WinkDevice device) {
        mSensorTypeSection.setWinkDevice(device);
        mIsConfigured = device != null;
    }

    @Override
    public boolean isConfigured() {
        return mIsConfigured;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.choose_sensor_type_slide_view;
    }

    @Override
    public void initView() {
        mSlideDescription = (TextView) findViewById(R.id.slide_description);
        mListView = (ListView) findViewById(R.id.listview);
        mButton = (Button) findViewById(R.id.next_button);

        // The adapter wraps the list view and serves as its item click and long-click handler, so
        // taps on rows go through the sectional adapter to the section.
        mAdapter = new ChooseSensorAdapter(mListView);
        mSensorTypeSection = new ProvisioningSensorTypeSection(getContext());
        mAdapter.addSection(mSensorTypeSection, null);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mAdapter);
        mListView.setOnItemLongClickListener(mAdapter);
        // Grouped style is applied after the adapter has been set on the list.
        mAdapter.setStyle(SectionedListViewItem.Style.GROUPED);

    }
    // endregion

    // region listeners
    public void onButtonPressed() {
        // The hosting context must implement SlideListener, or this cast throws.
        SlideListener listener = (SlideListener) getContext();
        listener.showNextSlide();
    }
    // endregion


    public class ProvisioningSensorTypeSection extends ChooseSensorTypeSection {

        public ProvisioningSensorTypeSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            // The default section header is replaced with an empty header item, so the list shows
            // no title above the rows.
            return mFactory.getEmptyHeaderListViewItem(convertView);
        }

        @Override
        public void setSelectedCategory(String selectedCategory) {
            super.setSelectedCategory(selectedCategory);
            // The selection must be non-null and rows must be enabled. For example, a selected
            // category while mAreRowsEnabled is false still leaves next disabled.
            boolean enabled = selectedCategory != null && mAreRowsEnabled;
            mButton.setEnabled(enabled);
        }
    }

    /**
     * Adds nothing beyond its constructor. It exists so the slide has its own adapter type for the
     * list.
     */
    public class ChooseSensorAdapter extends SectionalAdapter {
        public ChooseSensorAdapter(ListView listView) {
            super(listView);
        }
    }
}
