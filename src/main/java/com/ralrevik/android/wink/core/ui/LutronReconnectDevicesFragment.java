/*
 * Lists the Lutron devices that belong to one hub and lets the user reconnect each one that needs
 * repair. Tapping a row's connect text puts the hub into "lutron" pairing mode, opens a pairing
 * panel with model-specific instructions and schedules a two-minute timeout. The panel closes in
 * one of three ways: an ObjectUpdateEvent reports the device repaired, the timeout's fetch finds
 * it repaired, or the user dismisses it. Every one of these paths goes through
 * dismissReconnectModal, which cancels the timeout, clears mCurrentDevice and sets the hub back to
 * "idle". mCurrentDevice is the shared state that links the row click, the timeout task and the
 * event handler.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.api.spotter.SensorPod;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WebviewActivity;
import com.ralrevik.android.wink.core.listviewitem.IconTextIconListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalAdapter;
import com.ralrevik.android.wink.core.ui.bannerview.BannerView;
import com.ralrevik.android.wink.core.util.ObjectUtil;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LutronReconnectDevicesFragment extends BaseFragment {

    /**
     * Key under which the caller's Bundle must carry the hub id; onCreateView reads it through
     * getArguments(), so arguments have to be set before the view is created.
     */
    public static String HUB_ID = "hub_id";
    /**
     * Devices shown in the list; it is replaced wholesale from the device cache whenever one of
     * them changes, and DeviceSection reads it directly for the row count and the rows.
     */
    public List<WinkDevice> mLutronDevicesForHub = new ArrayList<>();
    public SectionalAdapter mListAdapter;
    public Hub mHub;
    public BannerView mBannerView;
    public ConfigurableActionBar mActionBar;
    public SectionedListView mListView;

    public View mPairingLayout;
    public ImageView mDeviceImage;
    public TextView mDeviceName;
    public ImageView mDismissButton;
    public TextView mDeviceInstructions;
    public String mHubId;

    /**
     * Handler that delays mTimeoutTask; dismissReconnectModal removes the pending task from it
     * again.
     */
    public Handler mTimeoutHandler = new Handler();
    // Runs when pairing times out and checks whether the device was reconnected
    public Runnable mTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!isPresent()) {
                return;
            }

            // Fetches the device's current state instead of relying on the cached copy; a failed
            // fetch and a device that still needs repair both lead to the error dialog, whose OK
            // button also closes the panel.
            mCurrentDevice.fetch(getActivity(), new WinkDevice.ResponseHandler(){
                @Override
                public void onFailure(Throwable error, String[] extraInfo) {
                    showErrorDialog();
                }

                @Override
                public void onSuccess(WinkDevice element) {
                    // Stores the fetched copy locally before it is checked.
                    element.persist(getActivity());
                    if (!element.equals(mCurrentDevice) || element.needsRepair()) {
                        showErrorDialog();
                    } else {
                        dismissReconnectModal();
                    }
                }
            });
        }
    };

    /**
     * Device whose pairing panel is open, or null when none is; it is set by a row's connect click
     * and cleared by dismissReconnectModal.
     */
    public WinkDevice mCurrentDevice;

    /**
     * Shared exit for every pairing path: the dismiss button, the error dialog's OK, a repaired
     * update event and a successful timeout fetch. Removing the callback first stops a pending
     * timeout from later calling fetch on a device that has just been set to null.
     */
    public final void dismissReconnectModal() {
        mTimeoutHandler.removeCallbacks(mTimeoutTask);
        mCurrentDevice = null;
        // Takes the hub out of Lutron pairing mode; the update is sent with a bare response
        // handler, so its result is not acted on.
        mHub.setPairingMode("idle");
        mHub.update(getActivity(), new WinkDevice.ResponseHandler());
        mPairingLayout.setVisibility(View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments() must not be null here; the hub is then looked up by that id.
        mHubId = getArguments().getString(HUB_ID);
        mHub = Hub.retrieve(mHubId);

        View view = inflater.inflate(R.layout.lutron_reconnect_fragment, container, false);
        mListView = (SectionedListView) view.findViewById(R.id.lutron_devices_listview);
        mListAdapter = new SectionalAdapter(mListView);
        mActionBar = (ConfigurableActionBar) view.findViewById(R.id.custom_action_bar);
        mActionBar.setTitle(getString(R.string.reconnect_lutron));
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onCancel() {
                // Leaving while any listed device still needs repair asks for confirmation: OK
                // leaves anyway and Cancel stays on this screen. With no such device the fragment
                // closes at once.
                boolean lutronNeedsRepair = false;
                for (WinkDevice device : mLutronDevicesForHub) {
                    if (device.needsRepair()) {
                        lutronNeedsRepair = true;
                        break;
                    }
                }
                if (lutronNeedsRepair) {
                    new WinkDialogBuilder(getActivity())
                            .setTitle(R.string.reconnect_lutron_incomplete_title)
                            .setMessage(R.string.reconnect_lutron_incomplete_message)
                            .setPositiveButton(R.string.ok, new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    hideFragment();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .build()
                            .show();
                } else {
                    hideFragment();
                }

            }

            @Override
            public void onDone() {
                // Opens the help page in a web view inside the app.
                WebviewActivity.open(getActivity(), "http://www.support.example/help/faq/hub-2-transfer/", getString(R.string.help), false);
            }

            @Override
            public void onEdit() {

            }
        });
        mActionBar.setRightText(R.string.help);
        mActionBar.setLeftText(R.string.done);

        // The device list and adapter are set up only when a hub id was passed. Without one, the
        // list stays empty and nothing is shown.
        if (mHubId != null) {
            // Narrows the whole device cache down to the Lutron devices tied to this hub.
            mLutronDevicesForHub = WinkDevice.lutronDevicesForHubTransfer(mHubId, WinkDevice.retrieveAllDevices());

            // DeviceSection is the only section, so list positions match indexes in
            // mLutronDevicesForHub.
            mListAdapter.addSection(new DeviceSection(getContext()), this);

            mListView.setAdapter(mListAdapter);
            mListView.setOnItemClickListener(mListAdapter);
        }
        mBannerView = (BannerView) view.findViewById(R.id.banner_view);
        mBannerView.setBackgroundResource(R.color.wink_light_slate_40);
        mBannerView.setTitle(R.string.hub_ready);
        mBannerView.setSpinnerHidden(false);
        mBannerView.setRightIconRes(0, 0);

        mPairingLayout = view.findViewById(R.id.pairing_modal);
        // Setting even a null listener marks the panel clickable, so taps on it are consumed
        // rather than passing through to the list underneath.
        mPairingLayout.setOnClickListener(null);
        mDeviceImage = (ImageView) view.findViewById(R.id.pairing_image);
        mDeviceName = (TextView) view.findViewById(R.id.device_name);
        mDeviceInstructions = (TextView) view.findViewById(R.id.device_instructions);
        mDismissButton = (ImageView) view.findViewById(R.id.dismiss_button);
        mDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissReconnectModal();
            }
        });

        // Hides the host activity's action bar, because the fragment shows its own
        // ConfigurableActionBar.
        Utils.hideActionBar(getActivity());
        return view;
    }

    /**
     * Delivered on the main thread, so views and the adapter can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ObjectUpdateEvent event) {
        CacheableApiElement element = event.getElement();
        if (element instanceof WinkDevice) {
            WinkDevice device = (WinkDevice) element;
            // An update showing that the device being paired is repaired closes the panel without
            // waiting for the timeout.
            if (device.equals(mCurrentDevice) && !device.needsRepair()) {
                dismissReconnectModal();
            }

            // Only a change to a listed device refreshes the list. The list is rebuilt from the
            // cache rather than patched, so devices can also appear or drop out.
            if (mLutronDevicesForHub.contains(device)) {
                mLutronDevicesForHub = WinkDevice.lutronDevicesForHubTransfer(mHubId, WinkDevice.retrieveAllDevices());
                if (mListAdapter != null) {
                    mListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    public final void showErrorDialog() {
        // Skips the dialog when isPresent() is false, the same guard the timeout task uses before
        // it fetches.
        if (!isPresent()) {
            return;
        }

        new WinkDialogBuilder(getActivity())
                .setTitle(R.string.error_title)
                .setMessage(R.string.please_try_again)
                .setPositiveButton(R.string.ok, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // OK also ends the pairing attempt and returns the hub to idle.
                        dismissReconnectModal();
                    }
                })
                .build()
                .show();
    }

    /**
     * Reads the fragment's mLutronDevicesForHub on every call, so notifyDataSetChanged after that
     * field is replaced is enough to redraw the rows.
     */
    public class DeviceSection extends Section {

        public DeviceSection(Context context) {
            super(context);
        }

        @Override
        public String[] getRowViewTypes() {
            // Every row uses this one view type, so any recycled convertView fits any row.
            return new String[]{"ICON_ICON"};
        }

        @Override
        public String getRowViewType(int position) {
            return "ICON_ICON";
        }

        @Override
        public int getRowCount() {
            // A null list counts as zero rows.
            return mLutronDevicesForHub == null ? 0 : mLutronDevicesForHub.size();
        }

        @Override
        public View getRowView(final int position, View convertView, ViewGroup parent) {
                if (mLutronDevicesForHub.size() > 0) {
                    final WinkDevice element = mLutronDevicesForHub.get(position);
                    String name = element.getDisplayName(getActivity());
                    // The icon starts from the device type; Outlink devices and iHome switches use
                    // the outlet icon, and a SensorPod gets an icon chosen from the pod itself.
                    int iconId = ObjectUtil.getStrokeRes(element.getType());
                    if (element.isOutlinkDevice() || element.isIHomeSwitch()) {
                        iconId = ObjectUtil.getStrokeRes("outlet");
                    } else if (element instanceof SensorPod) {
                        iconId = ObjectUtil.getSensorStrokeRes(parent.getContext(), (SensorPod)element);
                    }

                    IconTextIconListViewItem listItem;
                    // A device that needs repair gets a "not connected" subtitle and an
                    // upper-cased connect action; any other device gets "connected" with a green
                    // check mark and no action.
                    if (element.needsRepair()) {
                        listItem = mFactory.getIconTextIconListViewItem(convertView, iconId, R.color.wink_blue, name, getString(R.string.not_connected), 0, 0, null);
                        listItem.setRightText(getString(R.string.connect).toUpperCase());
                        listItem.setRightTextColorRes(R.color.wink_blue);
                        listItem.setRightTextClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Marks this device as the one being paired; the event handler and
                                // the timeout task both compare against it.
                                mCurrentDevice = element;
                                mHub.setPairingMode("lutron");
                                mHub.update(getActivity(), new WinkDevice.ResponseHandler());
                                mPairingLayout.setVisibility(View.VISIBLE);
                                mDeviceName.setText(element.getModelName());
                                // Instructions and image are chosen in order: Pico remote, then
                                // shade type, then one exact model string, then the plug-in set
                                // for everything else.
                                if (element.isLutronPicoRemote()) {
                                    mDeviceInstructions.setText(R.string.lutron_remote_instructions);
                                    mDeviceImage.setImageResource(R.drawable.lutron_remote_pairing);
                                } else if (element.isType("shade")) {
                                    mDeviceInstructions.setText(R.string.lutron_roller_blinds_instructions);
                                    mDeviceImage.setImageResource(R.drawable.lutron_roller_blinds_pairing);
                                } else if (element.getModel().equals("lutron_p_pkg1_w_wh_d")) {
                                    mDeviceInstructions.setText(R.string.lutron_in_wall_instructions);
                                    mDeviceImage.setImageResource(R.drawable.lutron_in_wall_pairing);
                                } else {
                                    mDeviceInstructions.setText(R.string.lutron_plugin_instructions);
                                    mDeviceImage.setImageResource(R.drawable.lutron_plugin_pairing);
                                }
                                // 120000 ms gives the user two minutes before the timeout task
                                // checks the device. A second connect tap posts another delayed
                                // run, and removeCallbacks in dismissReconnectModal clears every
                                // pending one.
                                mTimeoutHandler.postDelayed(mTimeoutTask, 120000);
                            }
                        });
                    } else {
                        listItem = mFactory.getIconTextIconListViewItem(convertView, iconId, R.color.wink_blue, name, getString(R.string.connected), R.drawable.ic_check_mark, R.color.wink_green, null);
                    }
                    return listItem;
                } else {
                    // Placeholder row with no icons and a "no devices" text.
                    return mFactory.getIconTextIconListViewItem(convertView, 0, 0, getString(R.string.no_devices), 0, 0);
                }
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(convertView);
        }
    }
}
