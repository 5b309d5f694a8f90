/*
 * Draws a hub image with a collapsible list of rows summarizing the devices attached to that hub,
 * and leaves the hub picture, add-button text and add-button action to subclasses. setDevice keeps
 * only the devices the hub reports as attached, stores the parent fragment and calls configure.
 * configure groups the devices into summaries, builds one row per summary (or a single placeholder
 * row), and applies the hub's transfer, updating and model state to the views. Tapping the hub
 * image flips mShowDevices, and updateDevices then shows or removes the rows and switches paging
 * in the parent fragment. setDevice must run before configure or any tap, since they read mHub,
 * mDevices and mParentFragment.
 */
package com.ralrevik.android.wink.core.devices.hub.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;
import com.ralrevik.android.wink.core.util.ObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class BaseHubLayout extends RelativeLayout {
    /**
     * Whether the device rows are expanded under the hub image; starts false, is flipped by
     * tapping the image, and is forced to false while the hub is in transfer mode.
     */
    public boolean mShowDevices;

    /**
     * Rows rebuilt by populateDeviceViews on every configure; they are only attached to
     * mDeviceLayout while mShowDevices is true.
     */
    public List<HubDeviceView> mDeviceViews = new ArrayList<HubDeviceView>();
    public List<DeviceSummary> mSummaries = new ArrayList<DeviceSummary>();

    public ImageView mHubView;
    public LinearLayout mDeviceLayout;
    public BaseDevicePagerFragment mParentFragment;
    public ScrollView mScrollView;
    public ProgressBar mTransferProgressBar;
    public ImageView mThrobberView;

    public Button mAddProduct;

    public Hub mHub;
    /**
     * Only the devices the hub reported as attached, as filtered in setDevice.
     */
    public List<WinkDevice> mDevices;

    public BaseHubLayout(Context context) {
        super(context);

        // Each constructor inflates the shared layout and looks up the child views, so these
        // fields are set before setDevice is called.
        init(context);
    }

    public BaseHubLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public BaseHubLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * Placeholder row used when there are no summaries: grey circle, slate title, help icon and no
     * switch. It appends to mDeviceViews, so the caller clears the list first.
     */
    public void addNothingConnectedView() {
        HubDeviceView view = new HubDeviceView(getContext());
        view.setTitle(getContext().getString(R.string.hub_zero_connected));
        view.setSubtitle(getContext().getString(R.string.hub_nothing_connected));
        view.setIcon(R.drawable.ic_help);
        view.setTitleColor(getResources().getColor(R.color.wink_light_slate));
        view.setEnabledCircle(false);
        view.showSwitch(false);
        mDeviceViews.add(view);
    }

    /**
     * Get an abbreviated list of device summaries (type and number) for the devices attached to the hub
     */
    public List<DeviceSummary> getAttachedDeviceSummary(List<WinkDevice> devices) {
        ArrayList<DeviceSummary> result = new ArrayList<>();

        // Groups devices by navigation type; the map's iteration order, not the input order,
        // decides the order of the summaries.
        Map<String, List<WinkDevice>> map = new HashMap<>();
        for (WinkDevice device : devices) {
            List<WinkDevice> devicesOfType;
            String type = device.getNavigationType();
            if (map.containsKey(type)) {
                devicesOfType = map.get(type);
            } else {
                // The first device of a type starts a new list; later devices of that type reuse
                // the stored one. For example, two bulbs and a lock give two entries holding 2 and
                // 1 devices.
                devicesOfType = new ArrayList<>();
            }

            devicesOfType.add(device);
            map.put(type, devicesOfType);

        }
        for (Map.Entry<String, List<WinkDevice>> entry:map.entrySet()) {
            //Summarize known device types by count
            if (!entry.getKey().equals("unknown_device")) {
                int plural;
                int icon;
                ObjectUtil ou = new ObjectUtil(entry.getKey(), false);
                plural = ou.pluralRes;
                icon = ou.fillIconRes;
                // A type with no plural string or no fill icon from ObjectUtil is left out
                // entirely. If every type is left out, the result is empty and a placeholder row
                // is shown.
                if (plural != 0 && icon != 0) {
                    String pluralName = getContext().getResources().getString(plural);
                    pluralName = pluralName.toUpperCase();
                    DeviceSummary summary = new DeviceSummary(pluralName, entry.getValue().size(), icon, null);
                    result.add(summary);
                }
            } else {
                //Add unknown device
                List<WinkDevice> deviceList = entry.getValue();
                for (WinkDevice device:deviceList) {
                    String unknownName = getContext().getResources().getString(R.string.unknown_device);
                    DeviceSummary summary = new DeviceSummary(unknownName.toUpperCase(),
                            0,
                            R.drawable.ic_help,
                            device);
                    summary.showSwitch = true;
                    result.add(summary);
                }
            }
        }

        return result;
    }

    /**
     * Final because the constructors call it, so a subclass cannot change what runs during
     * construction.
     */
    public final void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.hub_layout, this, true);

        mDeviceLayout = (LinearLayout)findViewById(R.id.devicelist);
        mHubView = (ImageView)findViewById(R.id.hub_image);
        mHubView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleShowDevices();
            }
        });

        mThrobberView = (ImageView)findViewById(R.id.throbber);

        mAddProduct = (Button) findViewById(R.id.add_product);
        mScrollView = (ScrollView) findViewById(R.id.hub_layout_scrollview);
        mTransferProgressBar = (ProgressBar)findViewById(R.id.in_progress_bar);
    }

    public void populateDeviceViews() {
        // Cleared first so repeated configure calls do not stack duplicate rows.
        mDeviceViews.clear();

        if (mSummaries.size() > 0) {
            for (DeviceSummary summary : mSummaries) {
                HubDeviceView view = new HubDeviceView(getContext());
                view.setTitle(summary.type);
                view.setIcon(summary.iconRes);
                // The subtitle is built from summary.number but is only applied to counted rows;
                // rows for unknown devices get the switch instead, and setUnknownDevice clears
                // their subtitle.
                String subTitle = String.format(Locale.ENGLISH, getContext().getString(R.string.hub_number_connected), summary.number);
                view.setEnabledCircle(true);

                if (summary.showSwitch) {
                    view.setUnknownDevice(summary.device);
                    view.showSwitch(true);
                } else {
                    view.setSubtitle(subTitle);
                    view.showSwitch(false);
                }

                mDeviceViews.add(view);
            }

        } else {
            addNothingConnectedView();
        }
    }

    public void configure(boolean hideAddButton) {
        mSummaries = getAttachedDeviceSummary(mDevices);

        // In transfer mode, the progress bar shows, the rows collapse, the add button hides and
        // the hub image is disabled, so it cannot be tapped open again.
        if (mHub.isInTransferMode()) {
            mTransferProgressBar.setVisibility(View.VISIBLE);
            mShowDevices = false;
            mAddProduct.setVisibility(View.GONE);
            mHubView.setEnabled(false);
        } else {
            mTransferProgressBar.setVisibility(View.GONE);
            mAddProduct.setText(getAddButtonText());
            mAddProduct.setOnClickListener(getAddButtonOnClickListener());
            mAddProduct.setVisibility((hideAddButton ? View.GONE : View.VISIBLE));
            mHubView.setEnabled(true);
        }

        // Rows are rebuilt before updateDevices, so the current expanded or collapsed state is
        // applied to the new views.
        populateDeviceViews();
        updateDevices();

        // A slow rotation runs on the throbber while the hub is updating; otherwise the animation
        // is cleared and the throbber hidden.
        if (mHub.getUpdating(getContext())) {
            mThrobberView.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_slow);
            mThrobberView.startAnimation(anim);
        } else {
            mThrobberView.clearAnimation();
            mThrobberView.setVisibility(View.GONE);
        }

        mHubView.setImageResource(getHubImageRes());

        // Only when the hub reports isWinkHub2 does the device list get its top margin from the
        // spacing_xlarge_reverse dimension.
        if (mHub.isWinkHub2()) {
            LayoutParams params = (LayoutParams) mDeviceLayout.getLayoutParams();
            int margin = (int) getResources().getDimension(R.dimen.spacing_xlarge_reverse);
            params.setMargins(0, margin, 0, 0);
            mDeviceLayout.setLayoutParams(params);
        }
    }

    /**
     * Read during configure, after mHub is set, so implementations may depend on the hub.
     */
    public abstract int getHubImageRes();

    public abstract OnClickListener getAddButtonOnClickListener();

    public abstract String getAddButtonText();

    public void setDevice(Hub hub, List<WinkDevice> devices, BaseDevicePagerFragment parentFragment, boolean hideAddButton) {
        mHub = hub;

        mDevices = new ArrayList<>();
        for (WinkDevice device:devices) {
            // Devices the hub does not report as attached are dropped, so they appear in no
            // summary.
            if (mHub.deviceIsAttached(device)) {
                mDevices.add(device);
            }
        }

        mParentFragment = parentFragment;

        mHubView.setContentDescription(mHub.getName());
        configure(hideAddButton);

        // The add button is enabled only while the hub reports a connection.
        mAddProduct.setEnabled(mHub.hasConnection(getContext()));
    }

    public final void toggleShowDevices() {
        mShowDevices = !mShowDevices;
        updateDevices();
    }

    public final void updateDevices() {
        // Removing all rows first keeps each row from being added twice, since a view cannot be
        // added while it already has a parent.
        mDeviceLayout.removeAllViews();
        if (mShowDevices) {
            for (View view : mDeviceViews) {
                mDeviceLayout.addView(view);
            }
            // While rows are shown, the parent pager stops paging and hides its indicator;
            // collapsing turns both back on.
            mParentFragment.setPagingEnabled(false);
            mParentFragment.setPagerIndicatorVisible(false);
        } else {
            mParentFragment.setPagingEnabled(true);
            mParentFragment.setPagerIndicatorVisible(true);
        }
    }
}
