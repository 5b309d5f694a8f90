/*
 * Routes the user into a premium service. A feature-flag gate comes first, then an asynchronous
 * purchase check. With a purchase, home_alerts opens the control screen, and any other service
 * fetches its automation service and opens that service's settings fragment. Without a purchase,
 * home_alerts resumes an incomplete Lookout bundle if one exists, doorman does nothing, and every
 * other service launches the service flow. Only static entry points are added to the inherited
 * activity, and all results arrive through callbacks.
 */
package com.ralrevik.android.wink.core.premium_services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Cashier;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.Geppetto;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.model.AutomationService;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.ControlScreenActivity;
import com.ralrevik.android.wink.core.model.PremiumService;
import com.ralrevik.android.wink.core.provisioning.ProvisioningActivity;
import com.ralrevik.android.wink.core.provisioning_one_page.lookout_bundle.AddLookoutBundleActivity;
import com.ralrevik.android.wink.core.provisioning_one_page.lookout_bundle.LookoutBundle;

import retrofit2.Response;

public class PremiumServiceWizard extends ProvisioningActivity {

    /**
     * Delegates to the three-argument form with forceWizard set to false.
     */
    public static void openWizardOrSettings(final Context context, final PremiumService premiumService) {
        openWizardOrSettings(context, premiumService, false);
    }

    /**
     * The settings fragment receives the automation service under the "automationService" key.
     * Only porch_lights and vacation_lights also get the slide-in-from-right entrance and a page
     * title taken from the premium service's title resource. Every other id opens the same
     * settings class with neither.
     */
    public static void startSettingsFragment(Context context, AutomationService automationService, PremiumService premiumService) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("automationService", automationService);

        if ("porch_lights".equals(automationService.getId())
                || "vacation_lights".equals(automationService.getId())) {
            // Slide in animation from right
            arguments.putInt("extra_entrance_animation", R.anim.slide_in_right);
            GenericFragmentWrapperActivity.startWithFragment(context, premiumService.getSettingsClass(), arguments, context.getString(premiumService.getTitleRes()));
        } else {
            GenericFragmentWrapperActivity.startWithFragment(context, premiumService.getSettingsClass(), arguments);
        }
    }

    /**
     * Both the feature-flag check and the purchase check must pass before anything is opened. Each
     * outcome ends in one screen launch or one toast, or in nothing when doorman has no purchase.
     */
    public static void openWizardOrSettings(final Context context, final PremiumService premiumService, final boolean forceWizard) {
        Cashier.getInstance();
        final Geppetto geppetto = Geppetto.getInstance();

        // A missing signed-in user, or a service with no feature flag, skips the gate. Only a user
        // who lacks a flag the service names sees the unavailable toast.
        User user = User.retrieveAuthUser();
        if (user != null && premiumService.getFeatureFlag() != null && !user.hasFeatureFlag(premiumService.getFeatureFlag())) {
            Toast.makeText(context, R.string.feature_unavailable, Toast.LENGTH_LONG).show();
            return;
        }

        if (context != null) {
            // The purchase lookup is keyed on the service's supported feature, and both callbacks
            // capture the caller's context.
            ServicePurchase.hasPurchase(context, premiumService.getSupportedFeature(), new com.ralrevik.android.wink.api.winkmicroapi.base.Callback<Boolean>() {
                @Override
                public void update(Boolean object) {
                    if (object) {
                        // home_alerts goes straight to the control screen, tagged with object_type
                        // "premium_service", and needs no automation-service fetch.
                        if ("home_alerts".equals(premiumService.getGeppettoId())) {
                            Context hostContext = context;
                            Intent intent = new Intent(context, ControlScreenActivity.class);
                            intent.putExtra("object_type", "premium_service");
                            context.startActivity(intent);
                        } else {
                            // A null automation service from the lookup shows the unexpected-error
                            // toast instead of opening settings.
                            geppetto.getAutomationService(premiumService.getGeppettoId(), new com.ralrevik.android.wink.api.winkmicroapi.base.Callback<AutomationService>() {
                                @Override
                                public void update(AutomationService automationService) {
                                    if (automationService != null) {
                                        startSettingsFragment(context, automationService, premiumService);
                                    } else {
                                        Toast.makeText(context, context.getString(R.string.unexpected_error), Toast.LENGTH_LONG).show();
                                    }

                                }
                            });
                        }
                    } else if (!"doorman".equals(premiumService.getGeppettoId())) {
                        // A stored hub id for an unfinished Lookout bundle takes priority.
                        // Provisioning resumes for that hub instead of starting the flow over.
                        if ("home_alerts".equals(premiumService.getGeppettoId()) && LookoutBundle.getHubIdForIncompleteLookoutBundle(context) != null) {
                            Context hostContext = context;
                            AddLookoutBundleActivity.resumeProvisioningForHubId(hostContext, LookoutBundle.getHubIdForIncompleteLookoutBundle(hostContext));
                        } else {
                            PremiumServiceFlowFragment.launchServiceFlow(context, premiumService.getGeppettoId(), true);
                        }
                    }
                }
            }, new ErrorCallback() {
                @Override
                public void error(Response response, Throwable throwable) {
                    Toast.makeText(context, R.string.failure_general, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
