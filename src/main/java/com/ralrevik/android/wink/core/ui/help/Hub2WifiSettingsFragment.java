/*
 * Guides the user through changing a Hub 2's Wi-Fi settings over Bluetooth Low Energy. It does
 * this by driving a bound BLEProvisionService and reacting to the BLEStatusEvent values that come
 * back. onCreate reads the device's MAC address and asks for Bluetooth to be turned on if needed,
 * onResume binds the service once Bluetooth and location permission are in place, and startScan
 * begins the scan and animates a progress bar. Each status event updates the layouts and asks the
 * service for its next fact (stored Wi-Fi credentials, Ethernet link, visible networks), so the
 * hub's answers move the flow forward. The flags mHadWifiCreds and mHadEthernet carry earlier
 * answers into later branches, and the flow ends by opening SelectWifiFragment or closing this
 * fragment.
 */
package com.ralrevik.android.wink.core.ui.help;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.hub.BLEManager;
import com.ralrevik.android.wink.core.hub.BLEProvisionService;
import com.ralrevik.android.wink.core.provisioning.SelectWifiFragment;
import com.ralrevik.android.wink.core.provisioning_one_page.ProvisioningEvents;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.util.PermissionHandler;
import com.ralrevik.android.wink.core.util.Utils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment for updating Wifi config on a Hub 2.
 */
public class Hub2WifiSettingsFragment extends BaseFragment {
    public static final Logger log = LoggerFactory.getLogger(Hub2WifiSettingsFragment.class);

    /**
     * Request code passed to startActivityForResult in onCreate and matched in onActivityResult to
     * recognise the result of the Bluetooth enable prompt.
     */
    private static final int ENABLE_BT = 100;

    /**
     * Created in onCreate on the main thread; runs the one-second progress ticks and the 3-second
     * delays after VISIBLE_NETWORKS and JOINED_WIFI.
     */
    public Handler mHandler;
    // Progress step added each second while scanning
    public static final double INCREMENT = Math.round(1.6666666666666667);
    /**
     * Current value of the horizontal bar during a scan; set to 0 by startScan, and also by the
     * progress runnable once mInProgress turns false.
     */
    public int mProgress;

    public ViewGroup mProgressLayout;
    public TextView mInProgressTextView;
    public ViewGroup mUnPlugLayout;
    public TextView mUnplugHubMessageView;
    public ImageView mUnplugHubImageView;
    public TextView mUnplugHubTitleView;
    public ProgressBar mProgressBar;
    public ProgressBar mProgressBarHorizontal;
    public Button mUpdateButton;
    public Button mNextButton;
    public Button mCancelScanButton;
    public ImageView mProgressCompleteImage;

    public BLEProvisionService mBLEProvisionService;
    /**
     * Gates the progress runnable in startScan: set true by startScan and JOINING_WIFI, and false
     * by VISIBLE_NETWORKS and JOINED_WIFI.
     */
    public boolean mInProgress;
    public boolean mBluetoothEnabled;
    /**
     * Set on HUB_CLAIMED. In ETHERNET_NOT_CONNECTED it decides whether the Wi-Fi picker opens at
     * once (false) or waits for the Next button (true).
     */
    public boolean mHadWifiCreds;
    /**
     * Set on WIFI_CLEARED. In HUB_NOT_CLAIMED it makes the Wi-Fi credentials check wait for a Next
     * tap instead of running at once.
     */
    public boolean mHadEthernet;
    /**
     * Read from the device's last reading in onCreate and handed to startScanForWifiChange; stays
     * null when there is no "object_key" argument or no device for it.
     */
    public String mMacAddress;

    public ViewGroup mErrorLayout;
    public TextView mErrorTitleTextView;
    public TextView mErrorDescriptionTextView;
    public Button mErrorRetryButton;
    public WinkDevice mDevice;

    // Don't keep bugging them for location permission
    public boolean mHasSeenLocationSettingsPrompt;

    // Set when a scan was requested before the service was connected
    private boolean mStartScanWhenBound;

    /**
     * True only between onServiceConnected and onServiceDisconnected; onDestroy reads it to decide
     * whether to unbind.
     */
    public boolean mServiceBound;
    /**
     * Stores the service taken from the local binder. If startScan ran before the connection
     * existed, it runs startScan again now that mBLEProvisionService is set.
     */
    public ServiceConnection mBLEServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            BLEProvisionService.LocalBinder binder = (BLEProvisionService.LocalBinder) service;
            mBLEProvisionService = binder.getService();
            mServiceBound = true;
            log.debug("onServiceConnected");
            // Clearing the flag before scanning means a later reconnect does not start another
            // scan by itself.
            if (mStartScanWhenBound) {
                mStartScanWhenBound = false;
                startScan();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mServiceBound = false;
            // Dropping the reference makes the next startScan bind again instead of calling the
            // disconnected service.
            mBLEProvisionService = null;
            log.debug("onServiceDisconnected");
        }
    };



    /**
     * Runs the permission request at most once per fragment instance; later calls return early
     * even if the user dismissed the earlier prompt.
     */
    public final void askForLocationPermission() {
        if (mHasSeenLocationSettingsPrompt) {
            log.debug("askForLocationPermission: already seen");
            return;
        } else {
            mHasSeenLocationSettingsPrompt = true;
        }

        new PermissionHandler(Manifest.permission.ACCESS_FINE_LOCATION) {
            // Nothing is done here; binding is left to onResume, which binds only when the
            // permission check passes.
            @Override
            public void onPermissionGranted() {

            }

            @Override
            public void onPermissionDenied() {
                // Without the permission onResume never binds the service, so the screen is
                // closed.
                hideFragment();
            }

            @Override
            public void onPermissionDeniedPermanently() {
                // The settings dialog is shown only when the host is a BaseActivity; other hosts
                // get no prompt.
                if (getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).showApplicationPermissionDialog(
                            R.string.allow_location_title, R.string.allow_location_message, true);
                }
            }
        }.checkForPermission((BaseActivity) getActivity());
    }

    /**
     * Runtime check for the fine-location grant, which onResume requires before it binds the BLE
     * service.
     */
    public final boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the Bluetooth enable request from onCreate is handled; other request codes are
        // ignored.
        if (requestCode == ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                // onResume checks this flag before it binds the service.
                mBluetoothEnabled = true;
            } else {
                // Bluetooth wasn't enabled, nothing more to do here
                hideFragment();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        Bundle args = getArguments();
        // Without arguments or the "object_key" entry, mDevice and mMacAddress stay null.
        if (args != null && args.containsKey("object_key")) {
            mDevice = WinkDevice.retrieve(args.getString("object_key"));
            if (mDevice != null) {
                mMacAddress = mDevice.getLastReading().getStringValue("mac_address");
            }
        }

        // When Bluetooth is off, the system prompt is shown and mBluetoothEnabled stays false
        // until onActivityResult gets RESULT_OK, so onResume does not bind in the meantime.
        if (!BLEManager.isBLEEnabled(getActivity())) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, ENABLE_BT);
        } else {
            mBluetoothEnabled = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.hub2_update_wifi, container, false);

        ConfigurableActionBar actionBar = (ConfigurableActionBar) v.findViewById(R.id.custom_action_bar);
        actionBar.setTitle(getString(R.string.wifi_settings));
        actionBar.setRightVisible(false);
        actionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onEdit() {

            }

            @Override
            public void onDone() {

            }

            // Only cancel has an effect on this action bar; edit and done do nothing.
            @Override
            public void onCancel() {
                hideFragment();
            }
        });

        mProgressLayout = (ViewGroup) v.findViewById(R.id.in_progress_hub_layout);
        mUnPlugLayout = (ViewGroup) v.findViewById(R.id.unplug_hub_layout);
        mProgressBar = (ProgressBar) v.findViewById(R.id.in_progress_bar);
        mProgressBarHorizontal = (ProgressBar) v.findViewById(R.id.in_progress_bar_horizontal);
        mInProgressTextView = (TextView) v.findViewById(R.id.in_progress_textview);
        mUnplugHubTitleView = (TextView) v.findViewById(R.id.unplug_hub_title);
        mUnplugHubMessageView = (TextView) v.findViewById(R.id.unplug_hub_message);
        mUpdateButton = (Button) v.findViewById(R.id.update_button);
        mNextButton = (Button) v.findViewById(R.id.next_button);
        mCancelScanButton = (Button) v.findViewById(R.id.cancel_scan_button);
        mProgressCompleteImage = (ImageView) v.findViewById(R.id.progress_complete_image);
        mUnplugHubImageView = (ImageView) v.findViewById(R.id.unplug_hub_image);

        mErrorLayout = (ViewGroup) v.findViewById(R.id.error_layout);
        mErrorTitleTextView = (TextView) v.findViewById(R.id.error_title);
        mErrorDescriptionTextView = (TextView) v.findViewById(R.id.error_explanation_text);
        mErrorRetryButton = (Button) v.findViewById(R.id.error_button_retry);

        mCancelScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideFragment();
            }
        });

        mUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // startScan binds the service first if it isn't connected yet, and the scan
                // follows once the connection arrives.
                startScan();
            }
        });

        // This default Next action may later be replaced by the listeners set in the
        // HUB_NOT_CLAIMED and ETHERNET_NOT_CONNECTED branches.
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectWifiFragment();
            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // unbindService throws IllegalArgumentException for a connection that isn't registered, so
        // it is called only while mServiceBound is set.
        if (mServiceBound) {
            log.debug("unbinding");
            getActivity().unbindService(mBLEServiceConnection);
        }
    }

    /**
     * Delivered on the main thread because every branch changes views. Most branches then ask the
     * service for the next piece of hub state, and the answer comes back as another event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ProvisioningEvents.BLEStatusEvent statusEvent) {
        log.debug("onEventMainThread BLEStatusEvent " + statusEvent);
        switch (statusEvent) {
            // The hub already holds credentials. Remember that, disable Next, show the Wi-Fi reset
            // instructions, then query the stored credentials.
            case HUB_CLAIMED:
                mHadWifiCreds = true;
                mNextButton.setEnabled(false);
                mUnplugHubTitleView.setText(R.string.wifi_reset_title);
                mUnplugHubMessageView.setText(R.string.wifi_reset_message);
                mUnplugHubImageView.setImageResource(R.drawable.hub_wifi_reset);
                mProgressLayout.setVisibility(View.GONE);
                mUnPlugLayout.setVisibility(View.VISIBLE);
                mBLEProvisionService.getHasWifiCredentials();
                break;

            case HUB_NOT_CLAIMED:
                // After a Wi-Fi clear (mHadEthernet set), the user must tap Next before the
                // credentials are checked; otherwise the check runs at once.
                if (mHadEthernet) {
                    // Wait for the user before checking the Wi-Fi credentials
                    mNextButton.setEnabled(true);
                    mNextButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mBLEProvisionService.getHasWifiCredentials();
                        }
                    });
                } else {
                    mBLEProvisionService.getHasWifiCredentials();
                }
                break;

            // Both statuses lead to the same error layout. Its retry button rescans, hides the
            // error and re-enables Next.
            case NO_HUB_INFO:
            case WRONG_VERSION:
                mProgressLayout.setVisibility(View.GONE);
                mErrorLayout.setVisibility(View.VISIBLE);
                mNextButton.setEnabled(false);
                mErrorTitleTextView.setText(R.string.ble_scan_hub_not_found);
                mErrorDescriptionTextView.setText(R.string.double_check_hub_plugged);
                mErrorRetryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startScan();
                        mErrorLayout.setVisibility(View.GONE);
                        mNextButton.setEnabled(true);
                    }
                });
                break;

            case WIFI_CLEARED:
                // Setting mHadEthernet makes a later HUB_NOT_CLAIMED wait for Next. The service is
                // then asked whether the hub has an Ethernet link.
                mHadEthernet = true;
                mProgressLayout.setVisibility(View.GONE);
                mUnPlugLayout.setVisibility(View.VISIBLE);
                mBLEProvisionService.getHasEthernetConnection();
                break;

            case ETHERNET_NOT_CONNECTED:
                // If HUB_CLAIMED never arrived, the picker opens right away; otherwise the user
                // taps Next first.
                if (!mHadWifiCreds) {
                    showSelectWifiFragment();
                    mProgressLayout.setVisibility(View.GONE);
                } else {
                    mNextButton.setEnabled(true);
                    mNextButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showSelectWifiFragment();
                            mProgressLayout.setVisibility(View.GONE);
                        }
                    });
                }
                break;

            case VISIBLE_NETWORKS:
                // Requests the network list and ends the progress animation: a still-pending tick
                // sees mInProgress false and resets the bar to 0. It then shows the found state
                // and checks Ethernet 3 seconds later.
                mBLEProvisionService.getVisibleNetworks();
                mInProgress = false;
                mProgressCompleteImage.setVisibility(View.VISIBLE);
                mInProgressTextView.setText(R.string.hub_found);
                mProgressBar.setVisibility(View.INVISIBLE);
                mProgressBarHorizontal.setVisibility(View.GONE);
                mCancelScanButton.setVisibility(View.GONE);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBLEProvisionService.getHasEthernetConnection();
                    }
                }, 3000);
                break;


            case JOINING_WIFI:
                // Shows the spinner and the horizontal bar again while the hub joins the chosen
                // network.
                mInProgress = true;
                mInProgressTextView.setText(R.string.joining_wifi);
                mProgressCompleteImage.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBarHorizontal.setVisibility(View.VISIBLE);
                break;

            case JOINED_WIFI:
                // Shows the completed state, then closes the fragment after 3 seconds.
                mInProgress = false;
                mInProgressTextView.setText(R.string.joined_wifi);
                mProgressCompleteImage.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.INVISIBLE);
                mProgressBarHorizontal.setVisibility(View.GONE);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideFragment();
                    }
                }, 3000);
                break;

            // Other statuses are ignored.
            default:
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.hideActionBar(getActivity());

        // Binding needs three things: Bluetooth on, fine location granted, and
        // promptEnableLocationIfNeeded returning true. A missing grant leads to the one-time
        // permission request instead.
        if (mBluetoothEnabled) {
            if (hasLocationPermission()) {
                if (((BaseActivity) getActivity()).promptEnableLocationIfNeeded()) {
                    Intent bleIntent = new Intent(getActivity(), BLEProvisionService.class);
                    // Binds on each resume that passes these checks; the connection callback then
                    // sets mBLEProvisionService and mServiceBound.
                    getActivity().bindService(bleIntent, mBLEServiceConnection, Context.BIND_AUTO_CREATE);
                }
            } else {
                askForLocationPermission();
            }
        }
    }

    /**
     * Adds SelectWifiFragment through the activity's showFragment, with "update_wifi_arg" set to
     * true.
     */
    public final void showSelectWifiFragment() {
        Fragment f = new SelectWifiFragment();
        Bundle args = new Bundle();
        args.putBoolean("update_wifi_arg", true);
        f.setArguments(args);

        ((BaseActivity) getActivity()).showFragment(f, true, BaseActivity .FragmentTransactionType.ADD);
    }

    /**
     * With a bound service, starts the scan for mMacAddress and a one-second progress loop;
     * without one, it binds and leaves the scan to onServiceConnected.
     */
    public final void startScan() {
        if (mBLEProvisionService != null) {
            mBLEProvisionService.startScanForWifiChange(mMacAddress);

            mInProgress = true;
            mProgressLayout.setVisibility(View.VISIBLE);
            mProgress = 0;

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mInProgress) {
                        // Math.round(1.6666666666666667) is 2, so INCREMENT is 2.0 and the limit
                        // is 100 - 4 = 96. The bar goes 2, 4, …, 94, 96 over 48 seconds, then
                        // stops rescheduling and holds at 96 until an event ends the scan.
                        if (mProgress < 100 - (INCREMENT * 2)) {
                            mProgress += INCREMENT;
                            mProgressBarHorizontal.setProgress(mProgress);
                            mHandler.postDelayed(this, 1000);
                        }
                    } else {
                        // Once mInProgress is false, the bar is reset to 0 and the loop ends
                        // without rescheduling.
                        mProgress = 0;
                        mProgressBarHorizontal.setProgress(mProgress);
                    }
                }
            }, 1000);
        } else {
            // The scan starts once the service is connected
            mStartScanWhenBound = true;
            // bindService returns before the connection exists, so the scan itself cannot start in
            // this call.
            Intent bleIntent = new Intent(getActivity(), BLEProvisionService.class);
            getActivity().bindService(bleIntent, mBLEServiceConnection, Context.BIND_AUTO_CREATE);
        }

    }
}
