/*
 * Runs the Android screen that adds a hub to the user's account. The hub is reached either by a
 * Bluetooth LE scan through a bound BLEProvisionService, or through LocalWinkHub.provision when a
 * hub was already found at a local address. For the lights bundle, the screen goes on to light
 * setup and to paid automation services. Views post action events over EventBus, and the
 * onEventMainThread handlers react by scanning, getting a provisioning token from getToken,
 * sending credentials or naming the hub; status events from the service or from local provisioning
 * set the view states. A hub counts as new when a fetched hub of the isWinkHub2 kind is absent
 * from the list cached in onCreate. Bluetooth must be on and location permission granted before
 * onResume binds the service, and scans and credential sends do nothing until that binding
 * completes.
 */
package com.ralrevik.android.wink.core.provisioning_one_page;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.location.LocationListener;
import com.google.gson.JsonObject;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.JsonResponseHandler;
import com.ralrevik.android.wink.api.LocalWinkHub;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.WinkGeofence;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.lightbulb.LightBulb;
import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Cashier;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Feature;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Purchase;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.PurchaseRequest;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.Geppetto;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.model.AutomationService;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.ProductHelpFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WebviewActivity;
import com.ralrevik.android.wink.core.devices.ControlScreenActivity;
import com.ralrevik.android.wink.core.geofence.GeofenceService;
import com.ralrevik.android.wink.core.hub.BLEManager;
import com.ralrevik.android.wink.core.hub.BLEProvisionService;
import com.ralrevik.android.wink.core.model.Product;
import com.ralrevik.android.wink.core.premium_services.ServicePurchase;
import com.ralrevik.android.wink.core.provisioning.NamingFragment;
import com.ralrevik.android.wink.core.provisioning.SelectWifiFragment;
import com.ralrevik.android.wink.core.provisioning_one_page.lookout_bundle.AddLookoutBundleActivity;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.ObjectUtil;
import com.ralrevik.android.wink.core.util.PermissionHandler;
import com.ralrevik.android.wink.core.util.Utils;
import com.ralrevik.android.wink.core.util.location.EditLocationFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

/**
 * Holds all provisioning state in public fields shared by the event handlers, the async callbacks
 * and the two swappable content views (AddHubView and AddWinkBrightView).
 */
public class AddHubActivity extends BaseActivity {

    /**
     * Request code for the system enable-Bluetooth prompt, matched in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BLUETOOTH = 100;
    /**
     * The newly provisioned hub, set by setSuccess or by the ListUpdateEvent handler when an
     * unseen hub appears; it stays null until then, and setSuccess only fetches while it is null.
     */
    public Hub mHub;
    /**
     * Taken from the "hub_id" extra, saved and restored with instance state, and overwritten with
     * the new hub's hub id; populateWinkBrightDevices uses it to keep only bulbs on this hub.
     */
    public String mHubId;
    /**
     * True when started through hubFoundStartProvisioning; it skips the Bluetooth checks and
     * starts the add-hub view in HUB_DETECTED.
     */
    public boolean mHubAutoDetected;
    /**
     * Gate for onResume: the service is bound only after this becomes true, either in onCreate or
     * after the system prompt succeeds.
     */
    public boolean mBluetoothEnabled;
    /**
     * Set by START_WIFI_SCAN and cleared by START_SCAN; only when true does a CONNECTED status ask
     * the service for visible networks.
     */
    public boolean mConnectUsingWifi;
    /**
     * Local hub address handed to LocalWinkHub.provision on ADD_HUB; without it ADD_HUB does
     * nothing.
     */
    public String mDetectedHubUrl;
    /**
     * Tracks the binding so service calls and the unbind in onDestroy only happen while bound.
     */
    public boolean mServiceBound;
    public BLEProvisionService mBLEProvisionService;
    public AddHubViewStateEventListenerView mAddHubView;
    public ConfigurableActionBar mActionBar;
    public WinkGeofence mHomeGeofence;

    /**
     * Fills mBLEProvisionService from the binder on connect and clears it on disconnect; the cast
     * works only if the service returns its LocalBinder.
     */
    public ServiceConnection mBLEServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mServiceBound = false;
                mBLEProvisionService = null;
                log.debug("onServiceDisconnected");
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                BLEProvisionService.LocalBinder binder = (BLEProvisionService.LocalBinder) service;
                mBLEProvisionService = binder.getService();
                mServiceBound = true;
                log.debug("onServiceConnected");
            }
        };
    /**
     * Last status events handled; a repeat of the same event is dropped, but the same status after
     * a different one is handled again.
     */
    public LocalWinkHub.LocalProvEvent mLocalProvEvent;
    public ProvisioningEvents.BLEStatusEvent mBleStatusEvent;
    /**
     * Last add-hub action; once set, onBackPressed ignores Back unless the lights view exists.
     */
    public ProvisioningEvents.AddHubActionEvent mAddHubActionEvent;
    /**
     * From the "whats_new" extra; when true, determineProvisioningType picks the bundle flow
     * whatever the upc or bundle id.
     */
    public boolean mClickFromAd;
    public AddWinkBrightView mAddWinkBrightView;
    public ProvisioningType mProvisionType;
    /**
     * Keys of bulbs already counted, so a bulb that appears in several list updates raises the
     * count only once.
     */
    public Set<String> mWinkBrightDevices;
    public String mBundleId;
    /**
     * Number of distinct bulbs found on the new hub; passed to LightsBundleFragment and gates the
     * HUB_PROVISIONED state.
     */
    public int mNumberOfLightsConnected;
    public LightsBundleFragment mLightsBundleFragment;
    public String mUpc;
    public ProvisioningEvents.AddWinkBrightActionEvent mAddWinkBrightEvent;
    /**
     * Automation services fetched by the keys "vacation_lights" and "porch_lights"; null until
     * their async fetch returns.
     */
    public AutomationService mAutomationHomeSitter;
    public AutomationService mAutomationMoonLights;
    /**
     * Makes the location permission request run at most once per activity instance, since onResume
     * would otherwise ask on every resume.
     */
    public boolean mHasSeenLocationSettingsPrompt;
    /**
     * Text form of the hub's coordinates from Utils.getLocationStringFromLatLong, shown on the
     * lights view in GET_STATUS.
     */
    public String mHubLocation;
    /**
     * Hubs cached before provisioning starts; a hub of the isWinkHub2 kind not found in this list
     * by contains is taken as the new one.
     */
    public List<WinkDevice> mExistingHubs;
    /**
     * Retry counter shared by the three premium-service stages; each stage retries until it
     * reaches 3, and a success resets it to zero before the next stage.
     */
    public int mPremiumServicesRequests = 0;

    public enum ProvisioningType {
        REGULAR_HUB,
        WINK_BRIGHT_BUNDLE
    }

    public static final Logger log = LoggerFactory.getLogger(AddHubActivity.class);

    /**
     * Routes a detected hub by bundle id. "Sensors" opens AddLookoutBundleActivity with the same
     * extras, and "Lights" always opens this screen. Any other id opens this screen only if the
     * user hasn't picked add-later; for example, a null bundle id with "add_hub_later" stored
     * starts nothing.
     */
    public static void hubFoundStartProvisioning(Context context, String hubDetectedUrl, String bundleId) {
        SharedPreferences prefs = CacheableApiElement.getUserSpecificPrefs(context);
        Intent intent = new Intent(context, AddHubActivity.class);
        Bundle args = new Bundle();
        args.putBoolean("hub_detected_extra", true);
        args.putString("hub_detected_url_extra", hubDetectedUrl);
        args.putString("bundle_id", bundleId);
        intent.putExtras(args);
        if ("Sensors".equals(bundleId)) {
            Intent lookoutIntent = new Intent(context, AddLookoutBundleActivity.class);
            lookoutIntent.putExtras(args);
            context.startActivity(lookoutIntent);
        } else if ("Lights".equals(bundleId)) {
            context.startActivity(intent);
        } else if (!prefs.getBoolean("add_hub_later", false)) {
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads all launch extras before determineProvisioningType, which depends on mClickFromAd,
        // mUpc and mBundleId.
        mDetectedHubUrl = getIntent().getStringExtra("hub_detected_url_extra");
        mHubAutoDetected = getIntent().getBooleanExtra("hub_detected_extra", false);
        mClickFromAd = getIntent().getBooleanExtra("whats_new", false);
        mBundleId = getIntent().getStringExtra("bundle_id");
        mUpc = getIntent().getStringExtra("upc");
        mHubId = getIntent().getStringExtra("hub_id");
        mProvisionType = determineProvisioningType(mUpc, mBundleId);
        mWinkBrightDevices = new LinkedHashSet<>();
        //recording number of lights connected to hub
        mNumberOfLightsConnected = 0;

        // setUpView must run first because it sets the content view that holds the custom action
        // bar; otherwise mActionBar stays null and setControlActionBar attaches no listener.
        setUpView();
        setControlActionBar();

        // Bluetooth is checked only when neither a detected hub nor a hub id was supplied, since
        // those paths don't scan over BLE.
        if (!mHubAutoDetected && mHubId == null) {
            // A device without BLE cannot scan, so the dialog's OK button closes the screen.
            if (!BLEManager.isBLEAvailable(getApplicationContext())) {
                WinkDialogBuilder builder = new WinkDialogBuilder(this);
                builder.setTitle(R.string.ble_required_title);
                builder.setMessage(R.string.ble_required_message);
                builder.setPositiveButton(R.string.ok, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        finish();
                    }
                });
                builder.create().show();
            } else if (!BLEManager.isBLEEnabled(getApplicationContext())) {
                // Asks the system to turn Bluetooth on; the answer arrives in onActivityResult.
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH);
            } else {
                mBluetoothEnabled = true;
            }
        }
        // Captured before any provisioning so later fetches can tell the new hub from hubs the
        // user already had; the list cast is unchecked.
        mHomeGeofence = WinkGeofence.retrieveHomeGeofenceForAuthUser();
        mExistingHubs = (List<WinkDevice>) CacheableApiElement.retrieveList(Arrays.asList("hub"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only when onServiceConnected has marked the binding, matching the bind done in
        // onResume.
        if (mServiceBound) {
            unbindService(mBLEServiceConnection);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so a saved hub id replaces the one read from the intent.
        mHubId = savedInstanceState.getString("hub_id");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binding waits for three things in turn: Bluetooth on, location permission granted, and
        // promptEnableLocationIfNeeded returning true. Without permission the request is shown
        // once, and nothing is bound on that pass.
        if (mBluetoothEnabled) {
            if (hasLocationPermission()) {
                if (promptEnableLocationIfNeeded()) {
                    Intent intent = new Intent(this, BLEProvisionService.class);
                    bindService(intent, mBLEServiceConnection, Context.BIND_AUTO_CREATE);
                }
            } else {
                askForLocationPermission();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("hub_id", mHubId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK sets the flag that the following onResume uses to bind the service; any other
        // result closes the screen, since scanning cannot proceed.
        if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
            if (resultCode == Activity.RESULT_OK) {
                mBluetoothEnabled = true;
            } else {
                finish();
            }
        }
    }

    public final boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Grant needs no action here because binding is left to onResume. A plain denial finishes the
     * screen, and a permanent denial shows the dialog pointing to the app's permission settings.
     */
    public final void askForLocationPermission() {
        if (mHasSeenLocationSettingsPrompt) {
            log.debug("askForLocationPermission: already seen");
            return;
        }
        mHasSeenLocationSettingsPrompt = true;
        PermissionHandler locHandler = new PermissionHandler(Manifest.permission.ACCESS_FINE_LOCATION) {
            @Override
            public void onPermissionGranted() { }

            @Override
            public void onPermissionDenied() {
                finish();
            }

            @Override
            public void onPermissionDeniedPermanently() {
                showApplicationPermissionDialog(R.string.allow_location_title, R.string.allow_location_message, true);
            }
        };
        locHandler.checkForPermission(this);
    }

    /**
     * Reads the mClickFromAd field rather than a parameter, so it must be called after that field
     * is set. Example: a upc equal to LIGHTS_BUNDLE_UPCS[1] gives WINK_BRIGHT_BUNDLE, while bundle
     * id "Sensors" with no ad click gives REGULAR_HUB.
     */
    public final ProvisioningType determineProvisioningType(String upc, String bundleId) {
        if (mClickFromAd ||
            Product.LIGHTS_BUNDLE_UPCS[0].equals(upc) ||
            Product.LIGHTS_BUNDLE_UPCS[1].equals(upc) ||
            "Lights".equals(bundleId) ||
            "ecova".equals(bundleId)) {
            return ProvisioningType.WINK_BRIGHT_BUNDLE;
        } else {
            return ProvisioningType.REGULAR_HUB;
        }
    }

    /**
     * The bundle flow starts on the lights view and fetches both automation services early; the
     * regular flow starts on the add-hub view, jumping to HUB_DETECTED when a hub was already
     * found.
     */
    public void setUpView() {
        if (mProvisionType == ProvisioningType.WINK_BRIGHT_BUNDLE) {
            setWinkBrightView();
            getAutomationServices();
        } else {
            setAddHubView();
            if (mHubAutoDetected) {
                mAddHubView.setViewState(ProvisioningEvents.AddHubViewStateEvent.HUB_DETECTED);
            }
        }
    }

    public void setAddHubView() {
        // The field is typed as the listener interface, so the cast is needed to pass it to
        // setContentView; the action bar is then found in the new layout.
        mAddHubView = new AddHubView(this);
        setContentView((AddHubView) mAddHubView);
        mActionBar = findViewById(R.id.custom_action_bar);
        mActionBar.setTitle(getString(R.string.wink_hub2));
        mActionBar.setSubTitle(getString(R.string.add_to_wink));
        mActionBar.setRightText(R.string.help);
    }

    /**
     * Replaces the content view, so callers must run setControlActionBar again to wire the new
     * action bar.
     */
    public void setWinkBrightView() {
        mAddWinkBrightView = new AddWinkBrightView(this);
        setContentView(mAddWinkBrightView);
        mActionBar = findViewById(R.id.custom_action_bar);
        mActionBar.setTitle(getString(R.string.wink_bright));
        mActionBar.setSubTitle(getString(R.string.connect_to_wink));
        mActionBar.setRightText(R.string.help);
    }

    @Override
    public void onBackPressed() {
        // After any add-hub action, Back is swallowed on the plain hub flow; it still works once
        // the lights view has been created, even if the add-hub view is shown on top of it.
        if (mAddHubActionEvent == null || mAddWinkBrightView != null) {
            super.onBackPressed();
        }
    }

    public final void displayHelpFragment() {
        Bundle b = new Bundle();
        // Help is keyed to the first hub UPC and the "Hub" object type whatever flow is active.
        b.putString("upc_extra", Product.WINK_HUB2_UPCS[0]);
        b.putString("object_type_extra", "Hub");
        b.putBoolean("show_action_bar", true);
        ProductHelpFragment productHelpFragment = new ProductHelpFragment();
        productHelpFragment.setArguments(b);
        showFragment(productHelpFragment, true, FragmentTransactionType.ADD);
    }

    /**
     * The right-hand "help" text triggers onDone, which opens the web help page when the lights
     * view exists and the help fragment otherwise; Cancel closes the screen.
     */
    public final void setControlActionBar() {
        if (mActionBar != null) {
            mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
                @Override
                public void onEdit() { }

                @Override
                public void onCancel() {
                    finish();
                }

                @Override
                public void onDone() {
                    if (mAddWinkBrightView != null) {
                        openWinkBrightHelpPage();
                    } else {
                        displayHelpFragment();
                    }
                }
            });
        }
    }
    
    /**
     * Starts two independent fetches whose results can arrive in any order; updateHomeSitter and
     * updateMoonLight fetch again themselves if a result is still missing.
     */
    public final void getAutomationServices() {
        Geppetto.getInstance().getAutomationService("vacation_lights", new Callback<AutomationService>() {
            @Override
            public void update(AutomationService automationService) {
                mAutomationHomeSitter = automationService;
            }
        });
        Geppetto.getInstance().getAutomationService("porch_lights", new Callback<AutomationService>() {
            @Override
            public void update(AutomationService automationService) {
                mAutomationMoonLights = automationService;
            }
        });
    }
    
    /**
     * Maps service status to add-hub view states; only FOUND checks whether the add-hub view
     * exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProvisioningEvents.BLEStatusEvent event) {
        log.debug("onEventMainThread BLEStatusEvent " + event);
        if (!event.equals(mBleStatusEvent)) {
            log.debug("onEventMainThread BLEStatusEvent switch " + event);
            switch (event) {
                case FOUND: {
                    if (mAddHubView != null) {
                        mAddHubView.setViewState(ProvisioningEvents.AddHubViewStateEvent.FOUND);
                    }
                    break;
                }
                case TIMEOUT: {
                    mAddHubView.setViewState(ProvisioningEvents.AddHubViewStateEvent.TIMEOUT);
                    break;
                }
                case CONNECTED : {
                    // Only the Wi-Fi path asks for visible networks after connecting; the Ethernet
                    // path started by START_SCAN takes no action on CONNECTED.
                    if (mConnectUsingWifi) {
                        mBLEProvisionService.getVisibleNetworks();
                    }
                    break;
                }
                case DISCONNECTED : {
                    mAddHubView.setViewState(ProvisioningEvents.AddHubViewStateEvent.DISCONNECTED);
                    break;
                }
                case SERVER_DOWN_ERROR: {
                    mAddHubView.setViewState(ProvisioningEvents.AddHubViewStateEvent.SERVER_DOWN_ERROR);
                    break;
                }
                case FAILED_CONNECT_NETWORK_ERROR: {
                    mAddHubView.setViewState(ProvisioningEvents.AddHubViewStateEvent.FAILED_CONNECT_NETWORK_ERROR);
                    break;
                }
                case FAILED_CONNECT_NETWORK_ETHERNET_ERROR: {
                    mAddHubView.setViewState(ProvisioningEvents.AddHubViewStateEvent.FAILED_CONNECT_NETWORK_ETHERNET_ERROR);
                    break;
                }
                case GOT_AUTHORIZATION: {
                    // Authorization means the hub reached the account, so setSuccess looks for it
                    // among the user's devices.
                    setSuccess();
                    break;
                }
                case NOT_FOUND: {
                    mAddHubView.setViewState(ProvisioningEvents.AddHubViewStateEvent.NOT_FOUND);
                    break;
                }
                case GOT_NETWORKS: {
                    // Shows the networks-found state, opens the Wi-Fi picker after 3 seconds, then
                    // resets the add-hub view to DEFAULT one second later behind the picker.
                    mAddHubView.setViewState(ProvisioningEvents.AddHubViewStateEvent.GOT_NETWORKS);
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SelectWifiFragment selectWifiFragment = new SelectWifiFragment();
                            showFragment(selectWifiFragment, true, FragmentTransactionType.ADD);
                        }
                    }, 3000);
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAddHubView.setViewState(ProvisioningEvents.AddHubViewStateEvent.DEFAULT);
                        }
                    }, 4000);

                    break;
                }
            }
            // Recorded after handling so the next identical status is skipped.
            mBleStatusEvent = event;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LocalWinkHub.LocalProvEvent event) {
        log.debug("onEventMainThread LocalProvEvent " + event);
        if (!event.equals(mLocalProvEvent)) {
            switch (event) {
                case TIMEOUT: {
                    // On the add-hub view a timeout resets it and shows a toast; without that view
                    // the screen closes.
                    if (mAddHubView != null) {
                        mAddHubView.setViewState(ProvisioningEvents.AddHubViewStateEvent.DEFAULT);
                        Utils.showToast(this, R.string.trouble_connecting_hub_to_wink, false);
                    } else {
                        finish();
                    }
                    break;
                }
                case SUCCESS: {
                    setSuccess();
                    break;
                }
            }
            mLocalProvEvent = event;
        }
    }

    /**
     * Does nothing unless the service is bound. The scan starts only after getToken succeeds, and
     * a token failure resets the view instead. useETH is true for START_SCAN and false for
     * START_WIFI_SCAN.
     */
    public final void startScan(boolean useETH) {
        if (mServiceBound) {
            getToken(new GetTokenListener() {
                @Override
                public void OnGetTokenSuccess(String token) {
                    mBLEProvisionService.startScan(useETH);
                }
            });
        }
    }

    /**
     * Needs mHub to be set. It opens NamingFragment for the hub's key with a title built from the
     * hub type's string resource, and the fragment closes itself once a name is set. After one
     * second the add-hub view behind it moves to SUCCESS.
     */
    public final void nameHub() {
        Bundle b = new Bundle();
        ArrayList<String> devices = new ArrayList<>();
        devices.add(mHub.getKey());
        b.putStringArrayList("new_devices_list", devices);
        int typeNameResId = ObjectUtil.getStringRes(mHub.getType());
        b.putString("name_device_extra", getString(R.string.name_your_device, getString(typeNameResId)));
        b.putString("identify_action", null);
        b.putString("action_bar_title", mHub.getName());
        NamingFragment namingFragment = new NamingFragment();
        namingFragment.setOnNameChangedListener(new NamingFragment.OnNameChangedListener() {
            @Override
            public void onNameChanged(String name) {
                hideFragment();
            }
        });
        namingFragment.setArguments(b);
        showFragment(namingFragment, true, FragmentTransactionType.ADD);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mAddHubView.setViewState(ProvisioningEvents.AddHubViewStateEvent.SUCCESS);
            }
        }, 1000);
    }

    /**
     * Needs location permission and location enabled. On a non-null fix it stores the coordinates
     * on the hub, pushes the update and keeps the location text. A home geofence is created only
     * if the user had none: after it is saved and persisted, geofences are synced and the user's
     * home geofence id is updated.
     */
    public final void setLocation(final WinkDevice hub2) {
        if (hasLocationPermission() && isLocationEnabled()) {
            getCurrentLocation(new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    log.debug("onLocationChanged: {}", location);
                    if (location != null) {
                        hub2.lat_lng = new Double[]{location.getLatitude(), location.getLongitude()};
                        hub2.updateWithoutDesiredState(getApplicationContext(), null);
                        mHubLocation = Utils.getLocationStringFromLatLong(getContext(), hub2.lat_lng);
                        if (mHomeGeofence == null) {
                            mHomeGeofence = new WinkGeofence(hub2.lat_lng, mHubLocation);
                            mHomeGeofence.setName(getString(R.string.home));
                            mHomeGeofence.upsert(getContext(), new WinkGeofence.ResponseHandler() {
                                @Override
                                public void onSuccess(WinkGeofence geofence) {
                                    geofence.persistNewGeofence(getContext(), new Runnable() {
                                        @Override
                                        public void run() {
                                            GeofenceService.syncGeofences(getContext());
                                            updateHomeLocation(geofence);
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ProvisioningEvents.AddHubActionEvent event) {
        mAddHubActionEvent = event;
        switch (event) {
            case START_SCAN:
                mConnectUsingWifi = false;
                startScan(true);
                break;
            case START_WIFI_SCAN:
                mConnectUsingWifi = true;
                startScan(false);
                break;
            // Stops a running scan only while bound.
            case CANCEL_SCAN:
                if (mServiceBound) {
                    mBLEProvisionService.stopScan();
                }
                break;
            case SEND_CREDENTIALS:
                // Shows the adding state, then sends a token-bearing request to the hub through
                // the service, with two null arguments.
                if (mAddHubView != null) {
                    mAddHubView.setViewState(ProvisioningEvents.AddHubViewStateEvent.ADDING);
                }
                if (mServiceBound) {
                    getToken(new GetTokenListener() {
                        @Override
                        public void OnGetTokenSuccess(String token) {
                            mBLEProvisionService.sendWifiData(null, null, token);
                        }
                    });
                }
                break;
            case NAME_HUB:
                // No service is bound on the detected-hub path, so that path goes straight to
                // naming.
                if(mBLEProvisionService == null) {
                    nameHub();
                    break;
                }
                // The bundle id reported by the service picks the follow-up. "Lights" (any case)
                // or "ecova" switches to the lights view at LIGHTS_DISCONNECTED and rewires the
                // new action bar. "Sensors" hands the hub to the sensor bundle flow, and any other
                // id names the hub.
                if ("Lights".equalsIgnoreCase(mBLEProvisionService.getBundleId()) || "ecova".equals(mBLEProvisionService.getBundleId())) {
                    getAutomationServices();
                    setWinkBrightView();
                    mAddWinkBrightView.setViewState(ProvisioningEvents.AddWinkBrightViewStateEvent.LIGHTS_DISCONNECTED);
                    setControlActionBar();
                } else if ("Sensors".equals(mBLEProvisionService.getBundleId())) {
                    // When started for a result, the hub id goes back to the caller; otherwise the
                    // sensor flow is started with the hub's hub id. In both cases this screen
                    // finishes.
                    if (getCallingActivity() != null) {
                        Intent intent = new Intent();
                        intent.putExtra("hub_id", mHub.getId());
                        setResult(RESULT_OK, intent);
                    } else {
                        AddLookoutBundleActivity.resumeProvisioningForHubId(this, mHub.getHubId());
                    }
                    mAddHubView.setViewState(ProvisioningEvents.AddHubViewStateEvent.SUCCESS);
                    finish();
                } else {
                    nameHub();
                }
                break;
            case SUCCESS:
                startDeviceActivity();
                break;
            case OPEN_TIMEOUT_URL:
                displayHelpFragment();
                break;
            case ADD_HUB:
                // Only applies to a hub found at a local address; the outcome comes back as a
                // LocalProvEvent.
                if (mDetectedHubUrl != null) {
                    if (mAddHubView != null) {
                        mAddHubView.setViewState(ProvisioningEvents.AddHubViewStateEvent.ADDING);
                    }
                    getToken(new GetTokenListener() {
                        @Override
                        public void OnGetTokenSuccess(String token) {
                            LocalWinkHub.provision(token, mDetectedHubUrl);
                        }
                    });
                }
                break;
            case ADD_HUB_LATER:
                // Stores the flag that makes hubFoundStartProvisioning skip later non-bundle
                // launches, then closes.
                CacheableApiElement.getUserSpecificPrefs(getApplicationContext()).edit().putBoolean("add_hub_later", true).apply();
                finish();
                break;
            case EXIT_PROVISIONING: {
                finish();
                break;
            }
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ProvisioningEvents.AddWinkBrightActionEvent event) {
        // Stored for later reference; the switch then maps lights-view actions to fragments,
        // screens or purchase flows.
        mAddWinkBrightEvent = event;
        switch (event) {
            case ENABLE_VACATION_LIGHTS: {
                // The feature keys match the branches of runPostPurchaseAction, so the purchase
                // ends by configuring the matching automation service.
                getPremiumServiceFeature("vacation_lights");
                break;
            }
            case ENABLE_MOONLIGHT: {
                getPremiumServiceFeature("porch_lights");
                break;
            }
            case SHOW_HOME_LOCATION: {
                // Opens the location editor with no starting geofence. A selection becomes the
                // user's home, is shown on the lights view, and moves the view to
                // EDIT_HOME_LOCATION after resetStateEvent; cancel only closes the editor.
                EditLocationFragment editLocationFragment = new EditLocationFragment();
                editLocationFragment.setGeofence(null);
                editLocationFragment.setIsRobot(false);
                editLocationFragment.setSelectionListener(new EditLocationFragment.WinkGeofenceListener() {
                    @Override
                    public void onGeofenceSelected(WinkGeofence geofence) {
                        hideFragment();
                        updateHomeLocation(geofence);
                        mAddWinkBrightView.setMyLocation(geofence.getLocation());
                        mAddWinkBrightView.resetStateEvent();
                        mAddWinkBrightView.setViewState(ProvisioningEvents.AddWinkBrightViewStateEvent.EDIT_HOME_LOCATION);
                    }
                    @Override
                    public void onCancel() {
                        hideFragment();
                    }
                });
                showFragment(editLocationFragment, true, FragmentTransactionType.ADD);
                break;
            }
            case CONNECT_TO_WALL_TIMER: {
                // Kept in a field because populateWinkBrightDevices stops posting HUB_PROVISIONED
                // once this fragment exists.
                mLightsBundleFragment = new LightsBundleFragment();
                mLightsBundleFragment.setHub(mHub);
                mLightsBundleFragment.setNumberOfLights(mNumberOfLightsConnected);
                showFragment(mLightsBundleFragment, true, FragmentTransactionType.ADD);
                break;
            }
            case CONNECT_TO_WINK: {
                // Shows the add-hub view for the bundle but keeps bundle titles, and Cancel here
                // returns to the lights view at NOTHING_PROVISIONED instead of closing the screen.
                setAddHubView();
                mActionBar.setTitle(getString(R.string.wink_bright));
                mActionBar.setSubTitle(getString(R.string.add_to_wink));
                mActionBar.setRightText(R.string.help);
                mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
                    @Override
                    public void onEdit() { }

                    @Override
                    public void onCancel() {
                        setWinkBrightView();
                        setControlActionBar();
                        mAddWinkBrightView.setViewState(ProvisioningEvents.AddWinkBrightViewStateEvent.NOTHING_PROVISIONED);
                    }

                    @Override
                    public void onDone() {
                        openWinkBrightHelpPage();
                    }
                });
                break;
            }
            case OPEN_WINK_CONTROL_SCREEN: {
                // Clears the task above the control screen and closes this one.
                Intent intent = new Intent(getApplicationContext(), ControlScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
            }
            case GET_STATUS: {
                // Once lights are provisioned the view shows the hub location and moves on to the
                // services step; otherwise it asks for lights.
                if (LightsBundleFragment.isLightsProvisioned()) {
                    mAddWinkBrightView.setMyLocation(mHubLocation);
                    mAddWinkBrightView.setViewState(ProvisioningEvents.AddWinkBrightViewStateEvent.SERVICES_DISCONNECTED);
                } else {
                    mAddWinkBrightView.setViewState(ProvisioningEvents.AddWinkBrightViewStateEvent.LIGHTS_DISCONNECTED);
                }
                break;
            }
        }
    }

    /**
     * Opens a fixed help web page in WebviewActivity, titled with the bundle name.
     */
    public final void openWinkBrightHelpPage() {
        String url = "https://www.hubvendor.example/help/products/smart-lighting-essentials";
        WebviewActivity.open(this, url, getResources().getString(R.string.wink_bright), false);
    }

    /**
     * Runs only while no new hub is known. It fetches and stores all devices, then takes the first
     * hub of the isWinkHub2 kind that is missing from mExistingHubs, moves the add-hub view to
     * NAME_HUB and records the hub's location. Results are ignored if the activity is no longer
     * present, and nothing changes when no new hub is found.
     */
    public final void setSuccess() {
        if (mHub == null) {
            log.debug("mExistingHubs size " + mExistingHubs.size());
            WinkDevice.fetchAndPersistAll(getApplicationContext(), new WinkDevice.ListResponseHandler() {
                @Override
                public void onSuccess(WinkDevice[] allDevices) {
                    if (isPresent()) {
                        for (CacheableApiElement element : allDevices) {
                            if (element instanceof Hub) {
                                Hub hub = (Hub) element;
                                log.debug("hub name " + hub.getName());
                                log.debug("hub isWinkHub2 " + hub.isWinkHub2());
                                if (hub.isWinkHub2() && !mExistingHubs.contains(hub)) {
                                    log.debug("hub success! " + element.getName());
                                    mHub = (Hub) element;
                                    if (mAddHubView != null) {
                                        mAddHubView.setViewState(ProvisioningEvents.AddHubViewStateEvent.NAME_HUB);
                                    }
                                    setLocation(mHub);
                                    return;
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Handles only device lists that came from the server, which is the second route, besides
     * setSuccess, by which the new hub is found.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListUpdateEvent event) {
        log.debug("ListUpdateEvent isFromServer: " + event.isFromServer());
        log.debug("ListUpdateEvent size: " + event.getElements().size());
        if (event.isTypes(WinkDevice.DEVICE_TYPES) && event.isFromServer()) {
            final List<WinkDevice> elements = (List) event.getElements();
            for (WinkDevice element : elements) {
                if (element instanceof Hub) {
                    Hub hub = (Hub) element;
                    // The first unseen hub becomes mHub and supplies mHubId, which the bulb filter
                    // below depends on; only the regular flow moves to NAME_HUB here.
                    if (hub.isWinkHub2() && !mExistingHubs.contains(element)) {
                        log.debug("ListUpdateEvent hub success: " + element.getName());
                        mHub = (Hub) element;
                        if (mProvisionType == ProvisioningType.REGULAR_HUB) {
                            mAddHubView.setViewState(ProvisioningEvents.AddHubViewStateEvent.NAME_HUB);
                        }
                        setLocation(mHub);
                        mHubId = mHub.getHubId();
                        break;
                    }
                }
            }
            // More than one element means the list holds devices besides the hub. For an
            // auto-detected bundle those devices are counted as bulbs; a bundle provisioned over
            // BLE moves the add-hub view to NAME_HUB instead. Example: a server list [newHub,
            // bulbA, bulbB] for an auto-detected bundle leads to two counted bulbs.
            if (mHub != null && elements.size() > 1) {
                if (mProvisionType == ProvisioningType.WINK_BRIGHT_BUNDLE && mHubAutoDetected) {
                    populateWinkBrightDevices(elements);
                } else if (mProvisionType == ProvisioningType.WINK_BRIGHT_BUNDLE) {
                    if (mAddHubView != null) {
                        mAddHubView.setViewState(ProvisioningEvents.AddHubViewStateEvent.NAME_HUB);
                    }
                }
            }
        }
    }

    /**
     * Counts bulbs on mHubId whose keys haven't been seen yet. Example: an update with [bulbA]
     * gives 1, then [bulbA, bulbB] gives 2, not 3. HUB_PROVISIONED is posted only before the
     * lights fragment exists and while at least one bulb is counted.
     */
    public final synchronized void populateWinkBrightDevices(List<WinkDevice> elements) {
        for (WinkDevice winkDevice : elements) {
            if (winkDevice instanceof LightBulb && winkDevice.getHubId().equals(mHubId) && !mWinkBrightDevices.contains(winkDevice.getKey())) {
                mNumberOfLightsConnected++;
                mWinkBrightDevices.add(winkDevice.getKey());
            }
            log.debug("Number of lights connected" + mNumberOfLightsConnected);
        }
        if (mLightsBundleFragment == null && mNumberOfLightsConnected > 0) {
            mAddWinkBrightView.setViewState(ProvisioningEvents.AddWinkBrightViewStateEvent.HUB_PROVISIONED);
        }
    }

    /**
     * Does nothing until the new hub is known. It opens the control screen on that hub with the
     * tutorial flag and the hub's key as the provisioned list, then closes.
     */
    public final void startDeviceActivity() {
        if (mHub != null) {
            Intent intent = new Intent(getApplicationContext(), ControlScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("show_tutorial", true);
            intent.putExtra("object_type", "hub");
            intent.putExtra("object_id", mHub.getId());
            intent.putExtra("object_key", mHub.getKey());
            ArrayList<String> deviceList = new ArrayList<>();
            deviceList.add(mHub.getKey());
            intent.putStringArrayListExtra("provisioned_keys", deviceList);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Provisions a placeholder Hub named and coded as the hub product, and hands the "code" string
     * under the response's "oauth2" object to the listener. Both outcomes are ignored once the
     * activity is gone. On failure the add-hub view is reset to DEFAULT (skipped in the bundle
     * flow) and a general failure toast is shown.
     */
    public final void getToken(final GetTokenListener listener) {
        Hub hub = new Hub();
        hub.name = getString(R.string.wink_hub2);
        hub.setUpcCode("wink_hub_2");
        hub.provision(getApplicationContext(), new JsonResponseHandler() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (isPresent()) {
                    String token = jsonObject.getAsJsonObject("oauth2").get("code").getAsString();
                    listener.OnGetTokenSuccess(token);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (isPresent()) {
                    if (mProvisionType != ProvisioningType.WINK_BRIGHT_BUNDLE) {
                        mAddHubView.setViewState(ProvisioningEvents.AddHubViewStateEvent.DEFAULT);
                    }
                    Utils.showToast(getContext(), R.string.failure_general);
                }
            }
        });
    }

    public final void updateHomeLocation(WinkGeofence geofence) {
        // The local user state is set at once, and the same id is sent as desired state; the home
        // location used for automation is refreshed only after the server accepts it.
        User.retrieveAuthUser().setState("home_geofence_id", geofence.getId());
        User.retrieveAuthUser().updateDesiredState(this, "home_geofence_id", geofence.getId(), new User.ResponseHandler(this) {
            @Override
            public void onSuccess(User robot) {
                Geppetto.getInstance().refreshHomeLocation();
            }
        });
        // Assigned without waiting for the server, so updateMoonLight's sunrise recurrence uses
        // this geofence right away.
        mHomeGeofence = geofence;
    }
    
    /**
     * First stage of the purchase chain. Errors retry with the shared counter: 0→1 retries, 1→2
     * retries, 2→3 shows a toast, giving three attempts. A null feature stops the chain silently.
     */
    public final void getPremiumServiceFeature(final String supportedFeature) {
        Cashier.getInstance().getFeature(supportedFeature, new Callback<Feature>() {
            @Override
            public void update(Feature feature) {
                if (feature != null) {
                    mPremiumServicesRequests = 0;
                    makeFeaturePurchaseIfNeeded(feature.feature_id, supportedFeature);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void error(Response response, Throwable error) {
                mPremiumServicesRequests++;
                if (mPremiumServicesRequests < 3) {
                    getPremiumServiceFeature(supportedFeature);
                } else {
                    Utils.showToast(getContext(), R.string.failure_general);
                }
            }
        });
    }

    /**
     * Second stage: an existing purchase skips straight to configuring the service. Otherwise a
     * request carrying the feature id is built and the counter reset before buying. Errors retry
     * this stage with the same three-attempt rule.
     */
    private void makeFeaturePurchaseIfNeeded(final String featureId, final String supportedFeature) {
        ServicePurchase.hasPurchase(getContext(), supportedFeature, new Callback<Boolean>() {
            @Override
            public void update(Boolean hasPurchase) {
                if (hasPurchase) {
                    runPostPurchaseAction(supportedFeature);
                } else {
                    final PurchaseRequest request = new PurchaseRequest();
                    PurchaseRequest.Options options = new PurchaseRequest.Options();
                    options.feature_id = featureId;
                    request.options = options;
                    mPremiumServicesRequests = 0;
                    makeFeaturePurchase(request, supportedFeature);
                    log.debug("GET PURCHASE" + supportedFeature);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void error(Response response, Throwable error) {
                mPremiumServicesRequests++;
                if (mPremiumServicesRequests < 3) {
                    makeFeaturePurchaseIfNeeded(featureId, supportedFeature);
                } else {
                    Utils.showToast(getContext(), R.string.failure_general);
                }
            }
        });

    }

    /**
     * Final purchase stage; it reuses the same request on each retry and configures the service
     * once a non-null purchase returns.
     */
    private void makeFeaturePurchase(final PurchaseRequest request, final String supportedFeature) {
        ServicePurchase.createPurchase(getContext(), request, new Callback<Purchase>() {
            @Override
            public void update(Purchase purchase) {
                if (purchase != null) {
                    log.debug("MAKEPremiumPurchase");
                    mPremiumServicesRequests = 0;
                    runPostPurchaseAction(supportedFeature);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void error(Response response, Throwable error) {
                mPremiumServicesRequests++;
                if (mPremiumServicesRequests < 3) {
                    makeFeaturePurchase(request, supportedFeature);
                } else {
                    Utils.showToast(getContext(), R.string.failure_general);
                }
            }
        });
    }

    /**
     * Any feature key other than the two handled here is ignored.
     */
    public void runPostPurchaseAction(String supportedFeature) {
        if ("vacation_lights".equals(supportedFeature)) {
            updateHomeSitter();
        } else if ("porch_lights".equals(supportedFeature)) {
            updateMoonLight();
        }
    }

    /**
     * When the service hasn't loaded, it fetches it and calls itself again with the result. Once
     * loaded, every non-null bundled light is added as a member, the service is saved with enabled
     * false, and a successful save moves the view on to the moonlight step.
     */
    public final void updateHomeSitter() {
        if (mAutomationHomeSitter == null) {
            Geppetto.getInstance().getAutomationService("vacation_lights", new Callback<AutomationService>() {
                @Override
                public void update(AutomationService automationService) {
                    mAutomationHomeSitter = automationService;
                    updateHomeSitter();
                }
            });
            return;
        } else {
            for (CacheableApiElement light : LightsBundleFragment.getBundledLights()) {
                if (light != null) {
                    mAutomationHomeSitter.putMember(light.getType(), light.getId());
                }
            }
            mAutomationHomeSitter.enabled = false;
            Geppetto.getInstance().updateAutomationService(mAutomationHomeSitter, new Callback<AutomationService>() {
                @Override
                public void update(AutomationService automationService) {
                    if (automationService != null) {
                        mAddWinkBrightView.setViewState(ProvisioningEvents.AddWinkBrightViewStateEvent.ENABLE_MOONLIGHT);
                    }
                }
            });
        }
    }

    /**
     * Fetches the service first if it is missing, retrying only when the fetch returns one. The
     * lights picked on the view are copied into a new list before they are added as members. The
     * service is then enabled with a sunrise recurrence based on the home geofence, and a
     * successful save marks the services connected.
     */
    public final void updateMoonLight() {
        if (mAutomationMoonLights == null) {
            Geppetto.getInstance().getAutomationService("porch_lights", new Callback<AutomationService>() {
                @Override
                public void update(AutomationService automationService) {
                    mAutomationMoonLights = automationService;
                    if (automationService != null) {
                        updateMoonLight();
                    }
                }
            });
            return;
        }
        // Iterates over a copy so changes to the view's list during iteration don't affect this
        // loop.
        for (CacheableApiElement light : new ArrayList<>(mAddWinkBrightView.getMoonLights())) {
            if (light != null) {
                mAutomationMoonLights.putMember(light.getType(), light.getId());
            }
        }
        mAutomationMoonLights.enabled = true;
        mAutomationMoonLights.recurrence = AutomationService.getRecurrenceStringFromRecurrenceOption(AutomationService.RecurrenceOption.SUNRISE, mHomeGeofence);
        Geppetto.getInstance().updateAutomationService(mAutomationMoonLights, new Callback<AutomationService>() {
            @Override
            public void update(AutomationService automationService) {
                if (automationService != null) {
                    mAddWinkBrightView.setViewState(ProvisioningEvents.AddWinkBrightViewStateEvent.SERVICES_CONNECTED);
                }
            }
        });
    }

    public String getHubId() {
        return mHubId;
    }

    /**
     * Called only when getToken's request succeeds and the activity is still present; failures are
     * handled inside getToken.
     */
    public interface GetTokenListener {
        void OnGetTokenSuccess(String token);
    }
}
