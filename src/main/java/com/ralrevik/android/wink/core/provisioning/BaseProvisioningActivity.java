/*
 * Runs a device provisioning screen. It reads the launching intent to choose between pairing,
 * configuring or removing a device, gets the matching provisioning flow from a stored key or by
 * fetching it for the UPC, then binds that flow to its product, rewrites the slide text and picks
 * the hub the device will go through. mHubKey indexes mHubs to give getHub. mPairing is set in
 * init and steers the subtitle, the help extras, the hub pairing mode and what openDevices opens
 * once devices are provisioned. configureActionBar must have run before a fetched flow is applied,
 * because setProvisioningFlow writes its titles to mActionBar.
 */
package com.ralrevik.android.wink.core.provisioning;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.FlowSlide;
import com.ralrevik.android.wink.api.GsonSingle;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.ProvisioningFlow;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.events.RequestListUpdateEvent;
import com.ralrevik.android.wink.api.lightbulb.LightBulb;
import com.ralrevik.android.wink.api.linkedservice.LinkedService;
import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Feature;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.Geppetto;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.model.AutomationService;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.ProductHelpFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WinkCoreApplication;
import com.ralrevik.android.wink.core.devices.ControlScreenActivity;
import com.ralrevik.android.wink.core.model.PremiumService;
import com.ralrevik.android.wink.core.model.Product;
import com.ralrevik.android.wink.core.premium_services.ServicePurchase;
import com.ralrevik.android.wink.core.premium_services.setup_flow.SetupFlowFragment;
import com.ralrevik.android.wink.core.premium_services.setup_flow.slides.SonosHomeSitterGetStartedFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;

import cz.msebera.android.httpclient.client.HttpResponseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

public class BaseProvisioningActivity extends BaseActivity {
	public static final Logger log = LoggerFactory.getLogger(BaseProvisioningActivity.class);

    /**
     * Key into mHubs of the selected hub. It may come from the "default_hub" extra, from the
     * removal device's parent hub or from the preferred hub. A null key makes getHub return null.
     */
    public String mHubKey;
    /**
     * Candidate hubs keyed by their own keys, filled by setProvisioningFlow. A key taken from the
     * extra that names no collected hub still leaves getHub returning null.
     */
    public HashMap<String, Hub> mHubs = new HashMap<String, Hub>();

    public WinkDevice mConfigurationDevice;
    public WinkDevice mDeprovisionDevice;

    /**
     * Stays true when the intent has no extras. init sets it false only when the removal extra key
     * is present, whatever its value.
     */
    public boolean mPairing = true;
    public int mPairingAttempts = 0;

    public String mRequestedUPC;
    public Product mProduct;

    public ProvisioningFlow mProvisioningFlow;
    public ConfigurableActionBar mActionBar;
    /**
     * init stores here a flow found by its stored key without applying it. Flows fetched by UPC go
     * through setProvisioningFlow instead.
     */
    public ProvisioningFlow mLoadProvisioningFlow = null;
	/**
	 * Written asynchronously by the callbacks started in hasPurchasedHomeSitter.
	 */
	public boolean mHasHomeSitter;
	public AutomationService mAutomationService;

    @Override
    public boolean hasActionBar(){
        return false;
    }

    /**
     * Precedence is a stored flow key, then a fetch by UPC, then finish. The fetch version depends
     * on the intent: with a configuration device key it is the configuration version, otherwise
     * the pairing version when pairing, otherwise the removal version. For example, an intent with
     * a UPC, an object_key and the removal extra but no configuration key fetches the removal
     * version.
     */
    public void init(){
        ProvisioningFlow flow = null;

        Bundle extras = getIntent().getExtras();
        String provisioningFlowKey = null;
        // Cleared first so that an intent without extras ends with no UPC and no flow key, which
        // reaches finish below.
        mRequestedUPC = null;
        if (extras != null) {
            if (extras.containsKey("default_hub")) {
                mHubKey = extras.getString("default_hub");
            }
            provisioningFlowKey = extras.getString("provisioning_flow_id");
            mRequestedUPC = extras.getString("upc");
            mProduct = Product.getProduct(getApplicationContext(), mRequestedUPC);

            mPairing = !extras.containsKey("com.ralrevik.android.wink.core.deprovision");
        }

        if (provisioningFlowKey != null) {
            flow = (ProvisioningFlow) ProvisioningFlow.retrieve(provisioningFlowKey);
        }

        if (getIntent().hasExtra("configuration_device_key")){
            String configurationDeviceKey = getIntent().getStringExtra("configuration_device_key");
            mConfigurationDevice = (WinkDevice) WinkDevice.retrieve(configurationDeviceKey);
        }
        if (getIntent().hasExtra("object_key")){
            String deprovisionDeviceKey = getIntent().getStringExtra("object_key");
            mDeprovisionDevice =(WinkDevice) WinkDevice.retrieve(deprovisionDeviceKey);
        }
        if (flow != null) {
            mLoadProvisioningFlow = flow;
        }else if (mRequestedUPC != null) {
            String version;
            if (mConfigurationDevice != null) {
                version = Product.getConfigurationVersionForUpc(getApplicationContext(), mRequestedUPC);
            }
            else if (mPairing) {
                version = Product.getVersionForUpc(getApplicationContext(), mRequestedUPC);
            }
            else {
                version = Product.getDeprovisioningVersionForUpc(getApplicationContext(), mRequestedUPC);
            }
            fetchFlow(mRequestedUPC, version);
        }
        else{
            // finish only schedules closing, so the rest of init still runs. With no UPC the
            // product lookup below is skipped.
            finish();
        }

        if (mRequestedUPC != null){
            mProduct = Product.getProduct(getApplicationContext(), mRequestedUPC);
        }

    }

    /**
     * Fills the product lazily, only when it is still missing and a UPC is known.
     */
    public void initProduct(){
        if (mProduct == null && mRequestedUPC != null){
            mProduct = Product.getProduct(getApplicationContext(), mRequestedUPC);
        }
    }

    /**
     * Needs a layout holding R.id.custom_action_bar. The right-hand button shows the help text,
     * done opens help and cancel closes the screen.
     */
    public void configureActionBar(){
        mActionBar = (ConfigurableActionBar) findViewById(R.id.custom_action_bar);
        mActionBar.setVisibility(View.VISIBLE);

        mActionBar.setTitle(getSubtitle());
        mActionBar.setRightVisible(true);
        mActionBar.setRightText(getHelpText());

        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onDone() {
                // Both fields are dereferenced in launchHelpFragment, so done does nothing until a
                // flow and a product are loaded.
                if (mProvisioningFlow != null && mProduct != null) {
                    launchHelpFragment();
                }
            }
            @Override
            public void onEdit() {

            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs after super.onCreate so the intent and the application context are usable.
        init();
    }

    /**
     * Applies the fetched flow on the UI thread, and only if the activity is still present.
     * Otherwise the result is dropped.
     */
    public void fetchFlow(String upc, final String version){
        fetchFlow(upc, version, new FetchFlowListener() {
            @Override
            public void flowLoaded(final ProvisioningFlow flow) {
                if (isPresent()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setProvisioningFlow(flow);
                        }
                    });
                }
            }
        });
    }

    /**
     * The listener may be null, and success is passed on without checking isPresent. Failures show
     * a dialog only while the activity is present.
     */
    public void fetchFlow(String upc, String version, final FetchFlowListener listener){
        ProvisioningFlow.fetch(this, upc, version, new ProvisioningFlow.ResponseHandler() {
            @Override
            public void onSuccess(ProvisioningFlow flow) {
                if (listener != null){
                    listener.flowLoaded(flow);
                }
            }

            @Override
            public void onFailure(Throwable throwable, String str) {
                if (isPresent()){
                    // A 404 HTTP status means no flow exists for this UPC and version, so the
                    // unsupported dialog is shown. Any other error, including non-HTTP ones, shows
                    // the general failure dialog.
                    if (throwable instanceof HttpResponseException && ((HttpResponseException) throwable).getStatusCode() == 404) {
                        BaseProvisioningActivity.this.showUnsupported();
                    } else {
                        requestTimedOut();
                    }
                }
            }
        });
    }


    public void launchHelpFragment(){
        Bundle extras = new Bundle();
        // Expects both mProvisioningFlow and mProduct to be set. The action bar's done handler
        // calls this only once a flow and a product exist.
        extras.putString("upc_extra", mProduct.getPrimaryUpc());
        extras.putBoolean("is_blinkup_product_extra", mProvisioningFlow.hasBlinkup());
        extras.putBoolean("is_deprov_extra", !mPairing);
        extras.putString("object_type_extra", mProvisioningFlow.getObjectType());
        // Reset instructions go into the bundle as a JSON string made by the shared Gson instance.
        extras.putString("reset_instructions", GsonSingle.getInstance().toJson(mProduct.getResetInstructions()));
        String pairingMode = mProduct.getPairingMode();
        // Exclusion is offered only when pairing a product whose pairing mode is "zwave", which
        // requires a hub, while a hub is selected. During removal it is always false.
        boolean canExclude = mPairing && pairingMode != null && pairingMode.equals("zwave") && mProduct.requiresHub() && getHub() != null;
        extras.putBoolean("can_exclude_device_extra", canExclude);
        Fragment helpFragment = new ProductHelpFragment();
        helpFragment.setArguments(extras);

        showFragment(helpFragment, true, FragmentTransactionType.REPLACE);
    }


    /**
     * Stores the flow first, so later steps and the help action see it even if the product lookup
     * below fails.
     */
    public void setProvisioningFlow(ProvisioningFlow flow) {
        mProvisioningFlow = flow;

        // An empty slide list shows the unsupported dialog, but the method keeps going.
        if (mProvisioningFlow.getProvisioningSlides().size() == 0) {
            showUnsupported();
        }

        // The product is looked up again by the requested UPC. If none is found, the method
        // returns early: the slides stay unprocessed, nothing is persisted and the hubs and titles
        // are left untouched.
        mProduct = Product.getProduct(getApplicationContext(), mRequestedUPC);
        if (mProduct == null) {
            log.warn("setProvisioningFlow: product not found! {}", mRequestedUPC);
            return;
        }

        // Each slide's copy is rewritten in place by the product's text processing before persist,
        // so the stored flow holds the processed text.
        for (FlowSlide fs : mProvisioningFlow.getProvisioningSlides()) {
            fs.copy = mProduct.processText(fs.copy);
        }

        mProvisioningFlow.persist(getApplicationContext());

        final String linkedServiceType = mProduct.getLinkedServiceType();
        // A filter is passed only for two specific manufacturer names, compared in lower case.
        // Every other manufacturer sends a null filter. The response goes to handleLinkedServices.
        if (linkedServiceType != null) {
            String manufacturerName = mProduct.getManufacturerName().toLowerCase();
            String filterBy = null;
            if ("ecobee".equals(manufacturerName) || "carrier".equals(manufacturerName)) {
                filterBy = manufacturerName;
            }
            LinkedService.fetchAuthorizationUrl(getApplicationContext(), linkedServiceType, filterBy, new BaseResponseHandler() {
                @Override
                public void onSuccess(String SuccessMessage) {
                    handleLinkedServices(SuccessMessage);
                }
            });

        }
        Hub hub = null;
        // A device being removed pins its parent hub. That hub becomes the only entry added and
        // overrides any default_hub key.
        if (mDeprovisionDevice != null) {
            hub = mDeprovisionDevice.retrieveParentHub();
        }

        if (hub != null) {
            mHubs.put(hub.getKey(), hub);
            mHubKey = hub.getKey();
        } else {
            List<Hub> hubs = null;

            List<String> requiredHubs = mProduct.getRequiredHubModels();
            // Products that require the first translator UPC take every cached "bridge" element as
            // a candidate, cast to Hub. Other products take the hubs of their required models, and
            // get none when no models are listed.
            if (Product.ANDERSEN_TRANSLATOR_UPCS[0].equals(mProduct.getRequiredProductUpc())) {
                List<CacheableApiElement> objects = (List) CacheableApiElement.retrieveList("bridge");
                if (objects != null) {
                    hubs = new ArrayList<Hub>();
                    for (CacheableApiElement cae : objects) {
                        hubs.add((Hub)cae);
                    }
                }
            } else if (requiredHubs != null) {
                hubs = Hub.retrieveHubsByModels(requiredHubs);
            }

            if (hubs != null) {
                for (Hub h : hubs) {
                    mHubs.put(h.getKey(), h);
                }

                // The preferred hub is consulted only when no key was chosen yet, so a default_hub
                // extra wins over it.
                if (mHubKey == null) {
                    Hub preferredHub = Hub.retrievePreferredHub(getApplicationContext(), hubs, requiredHubs);
                    if (preferredHub != null) {
                        mHubKey = preferredHub.getKey();
                    }
                }
            }
        }

//        App needs to know about any new hubs
        EventBus.getDefault().post(new RequestListUpdateEvent(WinkDevice.DEVICE_TYPES));
        EventBus.getDefault().post(new RequestListUpdateEvent("linked_service"));


        // Needs configureActionBar to have run, since mActionBar is only assigned there.
        mActionBar.setTitle(mProduct.processText(mProvisioningFlow.getTitle()));
        mActionBar.setSubTitle(getSubtitle());
    }

    /**
     * Before a flow loads, the connect text is always shown. After that, not pairing switches it
     * to the remove-device text.
     */
    public String getSubtitle(){
        if (mProvisioningFlow == null){
            return getString(R.string.connect_to_wink);
        }else {
            return mPairing ? getString(R.string.connect_to_wink) : getString(R.string.remove_device);
        }
    }

    public Hub getHub(){
        return mHubKey != null ? mHubs.get(mHubKey) : null;
    }

    /**
     * For a bridge this returns the cached "hub" element with the bridge's hub id, which is null
     * when it is not cached. Any other hub type is returned as it is.
     */
    public Hub getRootHub(){
        Hub hub = getHub();
        if (hub != null){
            if (!"bridge".equals(hub.getType())){
                return hub;
            }else{
                return (Hub) CacheableApiElement.retrieve("hub", hub.getHubId());
            }
        }
        return hub;
    }

    /**
     * Does nothing here. Subclasses get the linked-service authorization response through this
     * call.
     */
    public void handleLinkedServices(String SuccessMessage){
//        override to retrieve auth url from linked service listener
    }

    public int getHelpText(){
        return R.string.help;
    }

    /**
     * Shown for any fetch failure other than a 404. Pressing OK closes the activity.
     */
    public void requestTimedOut(){
        WinkDialogBuilder wdb = new WinkDialogBuilder(this);
        wdb.setTitle(R.string.error_title);
        wdb.setMessage(R.string.failure_general);
        wdb.setPositiveButton(R.string.ok, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                finish();
            }
        });
        wdb.create().show();
    }


    /**
     * Needs mProduct to be set. Pairing uses the product's pairing mode and removal uses
     * "zwave_exclusion". The mode is set on the cached hub object and then sent with update, and
     * the result is passed to the optional handler. With no hub selected the handler gets a
     * failure with a null Throwable and the hub-not-found message.
     */
    public void enterPairingModeHelper(final WinkDevice.ResponseHandler responseHandler){
        String pairingMode = mPairing ? mProduct.getPairingMode() : "zwave_exclusion";
        final Hub hub = getHub();
        if (hub != null) {
            hub.setPairingMode(pairingMode);
            // Switchmate products need an explicit pairing device type selector
            if (Product.SWITCHMATE_UPCS[0].equals(mProduct.getProvisioningUpc())) {
                hub.setPairingDeviceTypeSelector("switchmate");
            }
            hub.update(getApplicationContext(), new WinkDevice.ResponseHandler() {

                @Override
                public void onSuccess(WinkDevice object) {
                    if (responseHandler != null) {
                        responseHandler.onSuccess(object);
                    }
                }

                @Override
                public void onFailure(Throwable t, String str) {
                    if (responseHandler != null) {
                        responseHandler.onFailure(t, str);
                    }
                }
            });
        } else if (responseHandler != null) {
            responseHandler.onFailure(null, getString(R.string.hub_not_found_message));
        }
    }

    public void tryAgain(){

    }

    /**
     * The dialog is shown only while the activity is present. Pressing OK dismisses it and closes
     * the activity.
     */
    public final void showUnsupported(){
        MaterialDialog.Builder builder = new WinkDialogBuilder(this)
                .setTitle(R.string.device_not_supported)
                .setMessage(R.string.device_not_supported_message)
                .setPositiveButton(R.string.ok, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        finish();
                    }
                });

        if (isPresent()){
            builder.show();
        }
    }

    /**
     * Does nothing for a null or empty list. The first device supplies the object type and UPC,
     * and every device key goes into provisioned_keys. During removal the intent carries no extras
     * and the navigation preferences are cleared instead.
     */
    public void openDevices(List<WinkDevice> deviceList, boolean skippedLutronRemote){
		List <LightBulb>  bulbList = LightBulb.retrieveDevices();
        if (deviceList != null && deviceList.size() > 0) {
            Intent intent = new Intent(getApplicationContext(), ControlScreenActivity.class);
            // Opens the control screen in a new task and clears the activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            WinkDevice winkDevice = deviceList.get(0);

			boolean isSonosHs = false;
            if (mPairing) {
                intent.putExtra("show_tutorial", true);
                intent.putExtra("object_type", winkDevice.getNavigationType());
                intent.putExtra("skipped_lutron_remote", skippedLutronRemote);
                intent.putExtra("upc", winkDevice.upc_code);
                //build keys array
                ArrayList<String> deviceKeysList = new ArrayList<String>();
                for (WinkDevice device : deviceList) {
                    deviceKeysList.add(device.getKey());
					// Matched by substring on the device key, so any key containing the household
					// marker counts.
					if (device.getKey().contains("sonos_household")){
						isSonosHs = true;
					}
                }
                intent.putStringArrayListExtra("provisioned_keys", deviceKeysList);
            }
            else {
                WinkCoreApplication.clearNavigationPrefs(getApplicationContext());
            }
			// This branch runs only when pairing, since the flag is set only there, and only when
			// light bulbs are cached and the user has the service.
			if (isSonosHs && bulbList != null && !bulbList.isEmpty() && User.retrieveAuthUser().hasSonosHomeSitter())  {
				// Sonos household with lights: offer the HomeSitter set up flow
				List <CacheableApiElement> sonosList = (List) CacheableApiElement.retrieveList("sonos_household");

				// If the purchase check reports false, the get-started fragment opens and this
				// activity is not finished. With a purchase and at most one cached household the
				// automation is loaded first. Otherwise the control screen opens directly.
				if (!hasPurchasedHomeSitter()){
					GenericFragmentWrapperActivity.startWithFragment(this, SonosHomeSitterGetStartedFragment.class, intent.getExtras(), null, false);
				} else if (sonosList != null && sonosList.size() <=1){
					getAutomation(intent, this);
				} else {
					startActivity(intent);
					finish();
				}
			} else {

				startActivity(intent);
				finish();
			}
        }

    }
	
	public interface FetchFlowListener{
        public void flowLoaded(ProvisioningFlow flow);
    }
	
	/**
	 * Starts the purchase query, whose callbacks write mHasHomeSitter later. The value returned is
	 * whatever the field holds when this method returns.
	 */
	public final boolean hasPurchasedHomeSitter(){


		ServicePurchase.hasPurchase(
				getApplicationContext(),
				"vacation_lights",
				new Callback<Boolean>() {
					@Override
					public void update(Boolean hasPurchase) {
						mHasHomeSitter = hasPurchase;
					}
				},
				new ErrorCallback() {
					@Override
					public void error(Response response, Throwable error) {
						mHasHomeSitter = false;

					}
				});
		return mHasHomeSitter;
	}

	/**
	 * If a service is returned, this opens the control screen, then the setup flow fragment with
	 * the feature, the two flow flags and the service, and finishes. A null service starts
	 * nothing. An error opens only the control screen and then finishes.
	 */
	public final void getAutomation(final Intent deviceIntent, final Activity activity){
		Geppetto.getInstance().getAutomationService(
				"vacation_lights",
				new Callback<AutomationService>() {
					@Override
					public void update(AutomationService automationService) {
						if (automationService != null){
							mAutomationService = automationService;
							startActivity(deviceIntent);
							Bundle extras = new Bundle();
							PremiumService premiumService = PremiumService.getPremiumServiceById(activity, "vacation_lights");
							Feature feature = new Feature(premiumService.getSupportedFeature());
							extras.putSerializable("extra_feature", feature);
							extras.putBoolean("sonos_flow", true);
							extras.putBoolean("sonos_provisioning", true);
							extras.putSerializable("automationService", mAutomationService);
							GenericFragmentWrapperActivity.startWithFragment(activity, SetupFlowFragment.class, extras, null, false);
							finish();
						}
					}
				},
				new ErrorCallback() {
					@Override
					public void error(Response response, Throwable error) {
						startActivity(deviceIntent);
						finish();
					}
				});
	}

}
