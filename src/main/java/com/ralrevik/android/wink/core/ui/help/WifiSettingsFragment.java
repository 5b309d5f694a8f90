/*
 * Guides the user through a multi-step screen that hands a home Wi-Fi network's name and password
 * to a hub and then sends them to it. onCreate loads the device, and onCreateView fills in the
 * network and password and shows the first step. loadContent then swaps the step layouts, using
 * the step name stored as the next button's tag. At the last step the button calls shareWifi,
 * which starts WifiConnectionService, registers ResponseRx and starts a two-minute timer. When the
 * service reports CONNECTED, sendCredentialsToHub POSTs the credentials as JSON, retrying on
 * failure, and on success rejoins the original network and opens the control screen. The SSID and
 * password travel through WinkCoreApplication, which the text watcher keeps up to date, and
 * mCurrentStep, mTimedOut and mDeviceType are shared across these callbacks.
 */
package com.ralrevik.android.wink.core.ui.help;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;


import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.GsonSingle;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WinkCoreApplication;
import com.ralrevik.android.wink.core.devices.ControlScreenActivity;
import com.ralrevik.android.wink.core.provisioning.ProvisioningActivity;
import com.ralrevik.android.wink.core.ui.EditTextWithButtonView;
import com.ralrevik.android.wink.core.ui.PasswordEditTextView;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.PermissionHandler;
import com.ralrevik.android.wink.core.util.Utils;
import com.ralrevik.android.wink.core.util.WifiConnectionService;

import cz.msebera.android.httpclient.entity.AbstractHttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This view steps you through the process of updating your wifi network that the hub will connect to.
 */
public class WifiSettingsFragment extends BaseFragment implements TextWatcher {

    /**
     * Keeps showErrorDialog to one visible dialog at a time; the dialog's Try again button clears
     * it.
     */
    public boolean mErrorShowing = false;
    /**
     * Maps saved network names to their passwords, filled from Utils.getNetworks; onCreateView
     * uses its last key when the phone is on no network.
     */
    public LinkedHashMap<String, String> mNetworks = new LinkedHashMap<>();

    public EditTextWithButtonView mNetworkEditTextView;
    public PasswordEditTextView mPasswordEditTextView;

    /**
     * Registered in shareWifi to hear WifiConnectionService results, and unregistered once the
     * credentials are accepted.
     */
    public ResponseRx mResponseRx = new ResponseRx();

    public WinkDevice mDevice;
    /**
     * Mirrors the device's "connection" display value; it is refreshed in onCreate, on update
     * events and after fetches, and decides whether step1 hides the next button and whether step2
     * skips straight to step3.
     */
    public boolean mIsConnected;

    /**
     * Counts failed credential POSTs; sendCredentialsToHub retries while it is below 3 and also
     * uses it to grow the retry delay.
     */
    public int mCredentialRetryCount = 0;
    /**
     * Holds one of "step1" to "step4"; the next button's tag sets it, and loadContent re-renders
     * it after device updates and after Try again.
     */
    public String mCurrentStep = "step1";
    public Button mShowStepButton;
    public View mView;

    public ViewGroup mStep1Layout;
    public ViewGroup mStep2Layout;
    public ViewGroup mStep3Layout;
    public ViewGroup mStep4Layout;

    public ImageView mStep1Image;
    public TextView mStep1DisconnectTextView;
    public TextView mStep1CheckHubTextView;
    public ImageView mStep2Image;
    public TextView mStep2CheckHubTextView;

    /**
     * Derived anew on every loadContent call from the manufacturer and model; it picks the images,
     * hub name text, service SSID prefix, POST host and whether a token is sent.
     */
    public enum DeviceType {WINKHUB, LINKHUB, SPOTTERV2}

    public DeviceType mDeviceType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // The "object_key" argument is the device id; without it mDevice stays null and
        // loadContent does nothing, so the layout stays as inflated.
        if (bundle != null && bundle.containsKey("object_key")) {
            String deviceId = bundle.getString("object_key");
            mDevice = WinkDevice.retrieve(deviceId);

            mIsConnected = mDevice != null && mDevice.getDisplayBooleanValue("connection");
        }

        Utils.setActionBarTitle(getActivity(), getString(R.string.wifi_settings));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.hub_update_wifi, container, false);

        mStep1Layout = (ViewGroup) mView.findViewById(R.id.update_wifi_step1);
        mStep2Layout = (ViewGroup) mView.findViewById(R.id.update_wifi_step2);
        mStep3Layout = (ViewGroup) mView.findViewById(R.id.update_wifi_step3);
        mStep4Layout = (ViewGroup) mView.findViewById(R.id.update_wifi_step4);

        mShowStepButton = (Button) mView.findViewById(R.id.next_button);
        // The button's tag names the step to show next, and a click with no tag does nothing;
        // loadContent replaces this listener with shareWifiListener at the last step.
        mShowStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object next = v.getTag();
                if (next != null) {
                    mCurrentStep = next.toString();
                    loadContent(mCurrentStep);
                }
            }
        });

        mStep1DisconnectTextView = (TextView) mView.findViewById(R.id.step1_disconnect_text);
        mStep1Image = (ImageView) mView.findViewById(R.id.step1_purple_image);
        mStep1CheckHubTextView = (TextView) mView.findViewById(R.id.step1_check_hub_text);

        mStep2Image = (ImageView) mView.findViewById(R.id.step2_purple_image);
        mStep2CheckHubTextView = (TextView) mView.findViewById(R.id.step2_check_hub_text);

        mNetworkEditTextView = (EditTextWithButtonView) mView.findViewById(R.id.network);
        // Both text fields report to this fragment as TextWatcher, so the application-wide SSID
        // and password follow every edit.
        mNetworkEditTextView.addTextChangedListener(this);
        mNetworkEditTextView.setNextFocus(R.id.password);

        mPasswordEditTextView = (PasswordEditTextView) mView.findViewById(R.id.password);
        mPasswordEditTextView.setEditTextBackgroundResource(R.drawable.login_edit_text);
        mPasswordEditTextView.addTextChangedListener(this);
        mPasswordEditTextView.setPasswordVisible(true);

        // Populate the network edit text and the saved password.  If we aren't on a network,
        // pick the last saved one.
        mNetworks = Utils.getNetworks(getActivity());
        String network = Utils.getCurrentWifiNetwork(getActivity());

        String password = "";
        // If the phone is on a network, that name is used with its saved password, or with "" if
        // none is saved; otherwise the last saved entry is used, so {home: a, office: b} gives
        // office and b; with no saved networks the name stays null or empty and the password "".
        if (network != null && network.length() > 0) {
            if (mNetworks.get(network) != null) {
                password = mNetworks.get(network);
            }
        } else {
            if (mNetworks.size() > 0) {
                Set<String> networkSet = mNetworks.keySet();
                ArrayList<String> networkList = new ArrayList<>(networkSet);

                network = networkList.get(mNetworks.size() - 1);
                password = mNetworks.get(network);
            }
        }

        mNetworkEditTextView.setText(network);
        mNetworkEditTextView.setHint(R.string.wink_core_slideshow_network_name_hint);
        mNetworkEditTextView.setButtonText(R.string.wink_core_slideshow_choose_network);
        mNetworkEditTextView.setEditTextBackgroundResource(R.drawable.login_edit_text);
        mNetworkEditTextView.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network picker opens only once fine location permission is granted; a plain
                // denial does nothing, and a permanent denial shows the app's permission dialog.
                new PermissionHandler(Manifest.permission.ACCESS_FINE_LOCATION) {
                    @Override
                    public void onPermissionGranted() {
                        Utils.showNetworkSelector(getActivity(), mNetworks, mNetworkEditTextView, mPasswordEditTextView);
                    }

                    @Override
                    public void onPermissionDenied() {
                    }

                    @Override
                    public void onPermissionDeniedPermanently() {
                        ((BaseActivity) getActivity()).showApplicationPermissionDialog(R.string
                                        .allow_location_title,
                                R.string.allow_location_message, false);
                    }
                }.checkForPermission((BaseActivity) getActivity());
            }
        });

        mPasswordEditTextView.setText(password);

        // ResponseRx reads the SSID and password from WinkCoreApplication, so the prefilled values
        // are stored there here as well as on later edits.
        WinkCoreApplication.setPassword(password);
        WinkCoreApplication.setSSID(network);

        // connected hubs start at the current step, others at step 2
        if (mIsConnected) {
            loadContent(mCurrentStep);
        } else {
            loadContent("step2");
        }

        return mView;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ObjectUpdateEvent event) {
        if (mDevice == null) {
            return;
        }

        if (event.isType(mDevice.getDeviceType())) {
            WinkDevice element = (WinkDevice) event.getElement();

            if (mDevice.equals(element)) {
                mDevice = element;
                mIsConnected = mDevice.getDisplayBooleanValue("connection");
                loadContent(mCurrentStep);
            }
        }
    }

    /**
     * Does nothing until a device is loaded and the fragment is present; if a timeout has been
     * recorded, the timeout dialog is shown before rendering, which is how a fetch that succeeds
     * after the countdown still reports the timeout.
     */
    public final void loadContent(String step) {
        if (mDevice != null && isPresent()) {
            if (mTimedOut) {
                showErrorDialog(getResources().getString(R.string.device_provisioning_timeout_message));
            }

            // first find the device type because we'll need that in each step
            String hubName = null;

            // Model "quirky_ge_spotter_v2" from manufacturer "quirky_ge" gives SPOTTERV2 with no
            // hub name; other "quirky_ge" devices and any unknown manufacturer give WINKHUB;
            // "link" gives LINKHUB.
            if ("quirky_ge".equals(mDevice.getDeviceManufacturer())) {
                if ("quirky_ge_spotter_v2".equals(mDevice.getModel())) {
                    mDeviceType = DeviceType.SPOTTERV2;
                } else {
                    mDeviceType = DeviceType.WINKHUB;
                    hubName = getString(R.string.wink_hub);
                }
            } else {
                if ("link".equals(mDevice.getDeviceManufacturer())) {
                    mDeviceType = DeviceType.LINKHUB;
                    hubName = getString(R.string.link_hub);
                } else {
                    mDeviceType = DeviceType.WINKHUB;
                    hubName = getString(R.string.wink_hub);
                }
            }

            // Each render turns keep-screen-on off; shareWifiListener turns it back on for the
            // length of the sharing attempt.
            mView.setKeepScreenOn(false); // default

            // SPOTTERV2 ignores the requested step and goes straight to the final layout, so its
            // null hub name is never put into text.
            if (mDeviceType.equals(DeviceType.SPOTTERV2)) {
                mStep1Layout.setVisibility(View.GONE);
                mStep4Layout.setVisibility(View.VISIBLE);
                mShowStepButton.setText(R.string.connect_now);
                mShowStepButton.setBackgroundResource(R.drawable.green_button);
                mShowStepButton.setOnClickListener(shareWifiListener);
            } else if (step.equals("step1")) {
                // A connected hub shows only its step1 text with no way forward, while a
                // disconnected one gets a button tagged to go to step2.
                if (mIsConnected) {
                    mShowStepButton.setVisibility(View.GONE);
                } else {
                    mShowStepButton.setVisibility(View.VISIBLE);
                    mShowStepButton.setTag("step2");
                }

                if (mDeviceType.equals(DeviceType.WINKHUB)) {
                    mStep1Image.setImageResource(R.drawable.hub_purple);
                } else if (mDeviceType.equals(DeviceType.LINKHUB)) {
                    mStep1Image.setImageResource(R.drawable.link_hub_flashing_purple);
                }

                mStep1DisconnectTextView.setText(getString(R.string.disconnect_wifi_text, hubName));
                mStep1CheckHubTextView.setText(getString(R.string.check_hub_connection_text, hubName, hubName));
            } else if (step.equals("step2")) {
                mStep1Layout.setVisibility(View.GONE);

                // A connected hub skips the disconnect instructions, so its next tap leads to
                // step4.
                if (mIsConnected) {
                    // already connected, skip to step 3
                    mStep2Layout.setVisibility(View.GONE);
                    mStep3Layout.setVisibility(View.VISIBLE);
                    mShowStepButton.setTag("step4");
                } else {
                    mStep2Layout.setVisibility(View.VISIBLE);
                    mStep3Layout.setVisibility(View.GONE);
                    mShowStepButton.setTag("step3");

                    if (mDeviceType.equals(DeviceType.WINKHUB)) {
                        mStep2Image.setImageResource(R.drawable.hub_purple_square);
                    } else if (mDeviceType.equals(DeviceType.LINKHUB)) {
                        mStep2Image.setImageResource(R.drawable.link_hub_flashing_purple_square);
                    }

                    mStep2CheckHubTextView.setText(getString(R.string.check_hub_connection_text, hubName, hubName));
                }
            } else if (step.equals("step3")) {
                // Only the neighbouring layouts are toggled, because earlier steps have already
                // hidden step1.
                mStep2Layout.setVisibility(View.GONE);
                mStep3Layout.setVisibility(View.VISIBLE);
                mShowStepButton.setTag("step4");
            } else if (step.equals("step4")) {
                mStep3Layout.setVisibility(View.GONE);
                mStep4Layout.setVisibility(View.VISIBLE);
                mShowStepButton.setText(R.string.connect_now);
                mShowStepButton.setBackgroundResource(R.drawable.green_button);
                mShowStepButton.setOnClickListener(shareWifiListener);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //no-op
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both fields are read on any change, whichever one fired, so the stored pair always
        // matches the screen.
        String network = mNetworkEditTextView.getText().toString();

        WinkCoreApplication.setPassword(mPasswordEditTextView.getText().toString());
        WinkCoreApplication.setSSID(network);
    }

    @Override
    public void afterTextChanged(Editable s) {
        //no-op
    }

    /**
     * On grant it disables the button so sharing cannot start twice, keeps the screen on and
     * clears any earlier timeout; only the SSID_NOT_FOUND result or a timeout failure enables the
     * button again.
     */
    public View.OnClickListener shareWifiListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            new PermissionHandler(Manifest.permission.ACCESS_FINE_LOCATION) {
                @Override
                public void onPermissionGranted() {
                    v.setEnabled(false);
                    mView.setKeepScreenOn(true);
                    mTimedOut = false;
                    shareWifi();
                }

                @Override
                public void onPermissionDenied() {
                    ((BaseActivity) getActivity()).showApplicationPermissionDialog(R.string.allow_location_title,
                            R.string
                            .allow_location_hub_message, false);
                }

                @Override
                public void onPermissionDeniedPermanently() {
                    ((BaseActivity) getActivity()).showApplicationPermissionDialog(R.string.allow_location_title,
                            R.string
                            .allow_location_hub_message, false);
                }
            }.checkForPermission((BaseActivity) getActivity());
        }
    };


    /**
     * Network id of the phone's Wi-Fi connection taken just before WifiConnectionService switches
     * networks; returnToHostNetwork reconnects to it.
     */
    public int mHostNetwork;

    public WifiManager mWifiManager;

    /**
     * The host network is recorded before the service starts, because the service switches
     * networks; the receiver is then registered for the service's response action, and the 2 * 60
     * * 1000 = 120000 ms countdown follows.
     */
    public final void shareWifi() {
        mWifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        WifiInfo current = mWifiManager.getConnectionInfo();
        mHostNetwork = current.getNetworkId();

        Intent intent = new Intent(getActivity(), WifiConnectionService.class);
        // The extra gives the service the start of the hub's setup SSID to look for, chosen by
        // device type.
        switch (mDeviceType) {
            case SPOTTERV2:
                intent.putExtra("wifi.prefix", "Quirky_Spotter");
                break;
            case WINKHUB:
                intent.putExtra("wifi.prefix", "WINKHUB");
                break;
            case LINKHUB:
                intent.putExtra("wifi.prefix", "QuirkySetup-");
                break;
        }

        getActivity().startService(intent);

        getActivity().registerReceiver(mResponseRx, new IntentFilter("com.winkapp.response_intent"));

        // time out after 2 minutes
        startCountdown(2 * 60 * 1000);
    }

    /**
     * Reads the Result extra; CONNECTED sends the credentials, SSID_NOT_FOUND enables the button
     * again and shows an error, and any other result is ignored.
     */
    public class ResponseRx extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (context != null && intent != null) {
                WifiConnectionService.Result result = (WifiConnectionService.Result) intent.getSerializableExtra("response_result");

                if (result != null) {
                    final String ssid = WinkCoreApplication.getSSID();
                    final String password = WinkCoreApplication.getPassword();
                    switch (result) {
                        case CONNECTED:
                            // This starts as the setup network's DHCP server address in dotted
                            // form, but each DeviceType case below replaces it.
                            String host = Formatter.formatIpAddress(mWifiManager.getDhcpInfo().serverAddress);

                            // hubs use a fixed address on their setup network
                            switch (mDeviceType) {
                                case WINKHUB:
                                    host = "192.168.0.1";
                                    break;
                                case SPOTTERV2:
                                case LINKHUB:
                                    host = "192.168.10.1";
                                    break;
                            }

                            // The token is null on this path, so WINKHUB packets carry a null
                            // token.
                            sendCredentialsToHub(host, ssid, password, null);
                            break;

                        case SSID_NOT_FOUND:
                            if (isPresent()) {
                                mShowStepButton.setEnabled(true);
                                showErrorDialog(getString(R.string.could_not_find_hub_wifi));
                            }
                            break;
                    }
                }
            }
        }
    }

    public boolean mTimedOut;
    public Timer mTimer;

    /**
     * The dialog is built on every call but shown only while the activity is present and no other
     * error dialog is up; Try again only re-renders the current step, so sharing has to be started
     * again from the button.
     */
    public void showErrorDialog(String message) {
        WinkDialogBuilder builder = new WinkDialogBuilder(getActivity());
        builder.setTitle(R.string.error_title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.try_again, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                loadContent(mCurrentStep);
                mErrorShowing = false;
            }
        });

        if (getActivity() != null && ((BaseActivity) getActivity()).isPresent() && !mErrorShowing) {
            mErrorShowing = true;
            builder.create().show();
        }
    }

    /**
     * The Timer task runs on a background thread and hops to the UI thread; it marks the timeout
     * and fetches the device, and the fetch result decides the outcome: success re-renders and
     * shows the timeout dialog, failure enables the button again and shows it.
     */
    public void startCountdown(long duration) {
        mTimer = new Timer();

        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null && ((BaseActivity) getActivity()).isPresent()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTimedOut = true;
                            mDevice.fetch(getActivity(), mResponseHandler);
                        }
                    });
                }
            }
        }, duration);
    }

    /**
     * Used only by the countdown fetch; a successful fetch brings mDevice and mIsConnected up to
     * date before re-rendering.
     */
    public WinkDevice.ResponseHandler mResponseHandler = new WinkDevice.ResponseHandler() {
        @Override
        public void onSuccess(WinkDevice element) {
            BaseActivity activity = (BaseActivity) getActivity();

            if (activity != null && activity.isPresent()) {
                if (element != null) {
                    mDevice = element;

                    mIsConnected = mDevice.getDisplayBooleanValue("connection");

                    loadContent(mCurrentStep);
                }
            }
        }

        @Override
        public void onFailure(Throwable error, String json) {
            // Failures are acted on only after a timeout and only while the fragment is present.
            if (mTimedOut && isPresent()) {
                mView.setKeepScreenOn(false);
                mShowStepButton.setEnabled(true);
                showErrorDialog(getResources().getString(R.string.device_provisioning_timeout_message));
            }
        }
    };

    /**
     * Does nothing when the recorded id is -1 or the phone is already back on that network;
     * otherwise it disconnects, enables the host network with the disableOthers flag set to true,
     * and reconnects.
     */
    public final void returnToHostNetwork() {
        // reconnect to the host network so the user can continue on their way
        if (mHostNetwork != -1 && mWifiManager.getConnectionInfo().getNetworkId() != mHostNetwork) {
            mWifiManager.disconnect();
            mWifiManager.enableNetwork(mHostNetwork, true);
            mWifiManager.reconnect();
        }
    }

    public void sendCredentialsToHub(final String hubIp, final String ssid, final String password, final String token) {
        AsyncHttpClient client = new AsyncHttpClient();
        ProvisioningActivity.ProvisionPacket packet = new ProvisioningActivity.ProvisionPacket();
        packet.ssid = ssid;
        packet.pass = password;
        if (DeviceType.WINKHUB.equals(mDeviceType)) {
            packet.token = token;
        }
        String url = "http://" + hubIp + "/";
        String packetJson = GsonSingle.getInstance().toJson(packet);

        try {
            AbstractHttpEntity postEntity = new StringEntity(packetJson, "application/json", "UTF-8");
            postEntity.setContentType("application/json");

            client.post(getActivity(), url, null, postEntity, "application/json", new BaseResponseHandler() {
                @Override
                public void onFailure(Throwable error, String jsonResult) {
                    if (isPresent()) {
                        // Failure n for n from 1 to 3 retries after 1000 * n ms, that is 1 s, 2 s
                        // and then 3 s, giving four attempts in all; the fourth failure ends the
                        // attempt.
                        if (mCredentialRetryCount < 3) {
                            mCredentialRetryCount++;

                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sendCredentialsToHub(hubIp, ssid, password, token);
                                }
                            }, 1000 * mCredentialRetryCount);
                        } else {
                            // After the last retry the countdown is cancelled so no timeout fetch
                            // follows, the phone rejoins its original network and an error is
                            // shown.
                            super.onFailure(error, jsonResult);

                            if (mTimer != null) {
                                mTimer.cancel();
                            }

                            returnToHostNetwork();
                            showErrorDialog(getString(R.string.error_sending_hub_data));
                        }
                    }
                }

                @Override
                public void onSuccess(String result) {
                    // The phone rejoins its original network before the presence check, so this
                    // happens even when the screen has gone.
                    returnToHostNetwork();

                    if (isPresent()) {
                        getActivity().unregisterReceiver(mResponseRx);

                        Intent intent = new Intent(getActivity(), ControlScreenActivity.class);
                        // NEW_TASK with CLEAR_TOP opens the control screen for this device and
                        // removes activities above an existing one; check_network_extra is passed
                        // as false.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("object_key", mDevice.getKey());
                        intent.putExtra("object_type", mDevice.getNavigationType());
                        intent.putExtra("check_network_extra", false);

                        getActivity().startActivity(intent);
                    }
                }
            });

        } catch (UnsupportedEncodingException e) {
        }
    }
}
