/*
 * Runs setup of a hub bundle whose sensor pods and sirens are added as members of the
 * "home_alerts" automation service, building on the inherited add-hub flow. The fetched service is
 * cached in mAutomationLookout, and the member, enable and purchase steps all read that cache.
 * When the server sends a device list with the expected pending devices, they are added as members
 * and the view switches to success; otherwise a new list is requested. goToLookout checks for the
 * feature, buys it if missing, then enables the service, opens the service flow and finishes.
 */
package com.ralrevik.android.wink.core.provisioning_one_page.lookout_bundle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestListUpdateEvent;
import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Purchase;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.PurchaseRequest;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.Geppetto;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.model.AutomationService;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.premium_services.PremiumServiceFlowFragment;
import com.ralrevik.android.wink.core.premium_services.ServicePurchase;
import com.ralrevik.android.wink.core.provisioning.bundle_device.BundleDeviceProvisioningActivity;
import com.ralrevik.android.wink.core.provisioning_one_page.AddHubActivity;
import com.ralrevik.android.wink.core.provisioning_one_page.ProvisioningEvents;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

public class AddLookoutBundleActivity extends AddHubActivity {

    public static final Logger log = LoggerFactory.getLogger(AddLookoutBundleActivity.class);

    /**
     * Counts consecutive failed calls in the current purchase step. It is reset to 0 before a
     * purchase starts and after one succeeds, so the check and the purchase each get three tries:
     * failures 1 and 2 retry, and failure 3 shows a toast.
     */
    public int mPremiumServicesRequests = 0;

    /**
     * Holds the last non-null "home_alerts" service; it stays null until a fetch returns one.
     */
    public AutomationService mAutomationLookout;
    /**
     * Boxed value taken from the "resume_banner" extra; setUpView unboxes it, so it must be
     * assigned before setUpView runs.
     */
    public Boolean mFromResume;

    private void makeFeaturePurchase(final PurchaseRequest purchaseRequest, final String supportedFeature) {
        ServicePurchase.createPurchase(this, purchaseRequest, new Callback<Purchase>() {
            @Override
            public void update(Purchase purchase) {
                // A null purchase ends the flow without a retry or an error message.
                if(purchase != null) {
                    log.debug("MAKEPremiumPurchase");

                    AddLookoutBundleActivity.this.mPremiumServicesRequests = 0;
                    AddLookoutBundleActivity.this.runPostPurchaseAction(supportedFeature);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void error(Response response, Throwable error) {
                // The retry reuses the same request, so each attempt asks for the same feature id.
                AddLookoutBundleActivity.this.mPremiumServicesRequests++;
                if (AddLookoutBundleActivity.this.mPremiumServicesRequests < 3) {
                    AddLookoutBundleActivity.this.makeFeaturePurchase(purchaseRequest, supportedFeature);
                } else {
                    Utils.showToast(getContext(), R.string.failure_general);
                }
            }
        });
    }

    private void makeFeaturePurchaseIfNeeded(final String featureId, final String supportedFeature) {
        ServicePurchase.hasPurchase(this, supportedFeature, new Callback<Boolean>() {
            @Override
            public void update(Boolean hasIt) {
                // A true result skips buying and goes straight to the follow-up action.
                if (hasIt) {
                    runPostPurchaseAction(supportedFeature);
                } else {
                    PurchaseRequest purchaseRequest = new PurchaseRequest();
                    PurchaseRequest.Options options = new PurchaseRequest.Options();
                    options.feature_id = featureId;
                    purchaseRequest.options = options;
                    // Resets the counter so earlier failed checks don't use up the purchase's
                    // tries.
                    AddLookoutBundleActivity.this.mPremiumServicesRequests = 0;
                    AddLookoutBundleActivity.this.makeFeaturePurchase(purchaseRequest, supportedFeature);
                    log.debug("GET PURCHASE" + supportedFeature);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void error(Response response, Throwable error) {
                AddLookoutBundleActivity.this.mPremiumServicesRequests++;
                if (AddLookoutBundleActivity.this.mPremiumServicesRequests < 3) {
                    AddLookoutBundleActivity.this.makeFeaturePurchaseIfNeeded(featureId, supportedFeature);
                } else {
                    Utils.showToast(getContext(), R.string.failure_general);
                }
            }
        });
    }

    @Override
    public void runPostPurchaseAction(String supportedFeature) {
        // Only "home_alerts" has a follow-up; any other feature does nothing after purchase.
        if ("home_alerts".equals(supportedFeature)) {
            goToLookoutIntro();
        }
    }

    /**
     * Launches this activity to resume provisioning for the given hub.
     */
    public static void resumeProvisioningForHubId(Context context, String hubId) {
        Intent resumeProvisioningIntent = new Intent(context, AddLookoutBundleActivity.class);
        // These extras are read back in onCreate, where "resume_banner" sets mFromResume.
        resumeProvisioningIntent.putExtra("hub_id", hubId);
        resumeProvisioningIntent.putExtra("resume_banner", true);
        context.startActivity(resumeProvisioningIntent);
    }

    /**
     * Adds this hub's devices pending lookout bundle setup (sensor pods and sirens) to Lookout.
     */
    public synchronized void addBundleDevicesToLookout(final List<WinkDevice> lookoutBundleDevices) {
        // A device is kept only when its pending action is "lookout_bundle_setup", it belongs to
        // mHubId and its type is "sensor_pod" or "siren"; devices that fail any test are skipped.
        final ArrayList<WinkDevice> bundleDevices = new ArrayList<WinkDevice>();
        for (WinkDevice device : lookoutBundleDevices) {
            String bundleAction = device.getLastReading().getStringValue("pending_action");

            if ("lookout_bundle_setup".equals(bundleAction) &&
                    device.getHubId().equals(mHubId) &&
                    ("sensor_pod".equals(device.getType())
                            || "siren".equals(device.getType()))) {
                bundleDevices.add(device);
            }
        }

        // If the service is not cached yet, it is fetched first; if that fetch returns null, the
        // filtered devices are not added.
        if (mAutomationLookout != null) {
            updateLookoutMembers(bundleDevices);
        } else {
            getLookoutAutomationService(new Callback<AutomationService>() {
                @Override
                public void update(AutomationService service) {
                    if (mAutomationLookout != null) {
                        updateLookoutMembers(bundleDevices);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of using the inherited back handling.
        finish();
    }

    //Geppetto

    public final void getLookoutAutomationService(final Callback<AutomationService> callback) {
        Geppetto.getInstance().getAutomationService("home_alerts", new Callback<AutomationService>() {
            @Override
            public void update(AutomationService service) {
                // A null result does not clear a service that was cached earlier, but the callback
                // still receives the null.
                if (service != null) {
                    mAutomationLookout = service;
                }

                if (callback != null) {
                    callback.update(service);
                }
            }
        });
    }

    public void goToLookout() {
        makeFeaturePurchaseIfNeeded("home_alerts_free", "home_alerts");
    }

    public final void updateLookoutMembers(List<WinkDevice> devices) {
        for (WinkDevice device : devices) {
            // Each member is keyed by the device's type and identified by its id.
            mAutomationLookout.putMember(device.getType(), device.getId());
        }

        // Success needs no handling, and failure is only logged, so the view state does not
        // reflect a failed member update.
        Geppetto.getInstance().updateMembers(mAutomationLookout,  new Callback<AutomationService>() {
            @Override
            public void update(AutomationService automationService) {
            }
        },
                new ErrorCallback() {
                    @Override
                    public void error(Response response, Throwable error) {
                        log.debug("Couldn't add devices to Lookout");
                        error.printStackTrace();
                    }
                });
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListUpdateEvent event) {
        super.onEventMainThread(event);
        // Only device lists that come from the server are handled here.
        if (event.isTypes(WinkDevice.DEVICE_TYPES) && event.isFromServer()) {
            // Example: a list of 5 devices with 4 pending for this hub adds them and shows
            // success. With 3 pending, a new list is requested, which leads to another event, so
            // checking repeats until the condition holds.
            if (event.getElements().size() >= 5 && mHubId != null
                    && LookoutBundle.getPendingActionDevices(mHubId).size() == 4) {
                addBundleDevicesToLookout(LookoutBundle.getPendingActionDevices(mHubId));
                mAddHubView.setViewState(ProvisioningEvents.AddHubViewStateEvent.SUCCESS);
            } else {
                EventBus.getDefault().post(new RequestListUpdateEvent(WinkDevice.DEVICE_TYPES));
            }
        }
    }

    @Override
    public void setUpView() {
        // Example: a resumed launch always starts at NONE, even when the hub was auto-detected.
        AddLookoutView.EntryPoint startingPoint = mHubAutoDetected ? AddLookoutView.EntryPoint.AUTO_DETECT : AddLookoutView.EntryPoint.MANUAL;
        if (mFromResume) {
            startingPoint = AddLookoutView.EntryPoint.NONE;
        }
        mAddHubView = new AddLookoutView(this, startingPoint);
        setContentView(mAddHubView);
    }

    public final void goToLookoutIntro() {

        // Without a cached service, enabling is skipped but the service flow still opens.
        if (mAutomationLookout != null) {
            mAutomationLookout.enabled = true;
            // The update result is ignored and no error callback is passed.
            Geppetto.getInstance().updateEnabled(mAutomationLookout, new Callback<AutomationService>() {
                @Override
                public void update(AutomationService automationService) {

                }
            }, null);
        }

        PremiumServiceFlowFragment.launchServiceFlow(this, "home_alerts", false);

        // Finishes so the service flow replaces this screen.
        finish();
    }

    public void openProvisioningForLookoutItem(final LookoutBundle.LookoutItem item) {
        Intent startProvisioning = new Intent(AddLookoutBundleActivity.this, BundleDeviceProvisioningActivity.class);
        startProvisioning.putExtra(BundleDeviceProvisioningActivity.EXTRA_HUB_ID, mHubId);
        // The item tells the provisioning screen which bundle device to set up.
        startProvisioning.putExtra(BundleDeviceProvisioningActivity.EXTRA_PROVISION_TYPE, item);

        startActivity(startProvisioning);
    }

    @Override
    public void onResume() {
        super.onResume();

        ((AddLookoutView)mAddHubView).updateViewState();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Read before the superclass runs, so mFromResume is already set if setUpView is called
        // during creation.
        mFromResume = getIntent().getBooleanExtra("resume_banner", false);

        super.onCreate(savedInstanceState);

        // Fetches early with no callback so the service is likely cached before devices or
        // purchases need it.
        getLookoutAutomationService(null);

        // The resume steps need the hub id; without it only the service fetch runs.
        if (mFromResume && mHubId != null) {
            LookoutBundle.updateLookoutState(this, mHubId, 0);

            // Adds devices that are still pending from an earlier session.
            if (LookoutBundle.getPendingActionDevices(mHubId).size() > 0) {
                addBundleDevicesToLookout(LookoutBundle.getPendingActionDevices(mHubId));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success, mHubId is taken from the result's "hub_id"; any other result code returns
        // the view to its default state.
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                mHubId = data.getStringExtra("hub_id");
                mAddHubView.setViewState(ProvisioningEvents.AddHubViewStateEvent.SUCCESS);
            }else{
                mAddHubView.setViewState(ProvisioningEvents.AddHubViewStateEvent.DEFAULT);
            }
        }
    }
}
