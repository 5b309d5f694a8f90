/*
 * Base type for provisioning slides, plus the factory that turns a flow slide into a configured
 * view. getSlideView looks up the flow's product and picks a view class from the slide's type
 * string. Some types are further split by the UPCs the flow supports or by the slide's position.
 * The method falls back to a standard slide and calls configure before returning. Slide views
 * reach their host by casting their Context to SlideListener, so any activity that shows them must
 * implement that interface.
 */
package com.ralrevik.android.wink.core.provisioning.slideview;

import android.content.Context;
import android.util.AttributeSet;

import com.ralrevik.android.wink.api.Button;
import com.ralrevik.android.wink.api.FlowSlide;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.ProvisioningFlow;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.binaryswitch.BinarySwitch;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.model.Product;
import com.ralrevik.android.wink.core.provisioning.slideview.config.ConfigSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.config.fan.FanLightSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.config.garagedoor.CalibrationCheckSignalSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.config.garagedoor.CalibrationLaserOffSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.config.garagedoor.CalibrationLaserOnSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.config.garagedoor.CalibrationTestSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.config.norm.NormIntroductionSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.config.norm.NormSetupCoolingStageSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.config.norm.NormSetupHeatingFuelSourceSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.config.norm.NormSetupHeatingStageSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.config.norm.NormSetupHeatingTypeSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.config.norm.NormSetupSystemsSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.config.norm.NormSetupValveOrientationSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.config.tapt.TaptCalibrationOkSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.config.tapt.TaptLightAddedSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.config.tapt.TaptLightListSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.config.tapt.TaptPressSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.config.tapt.TaptSetupSlideView;
import com.ralrevik.android.wink.core.provisioning.slideview.config.tapt.TaptWhatTurnedSlideView;

import java.util.List;

public abstract class ProvisioningSlideView extends SlideView {

    public ProvisioningSlideView(Context context) {
        super(context);
    }

    public ProvisioningSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProvisioningSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Throws ClassCastException if the hosting context does not implement SlideListener.
     */
    public SlideListener getSlideListener() {
        return (SlideListener) getContext();
    }

    /**
     * The checks run in order and the first match wins, so a type string handled by an earlier
     * branch never reaches a later one.
     */
    public static ProvisioningSlideView getSlideView(Context context, ProvisioningFlow provisioningFlow, FlowSlide flowSlide) {
        // May be null, so every branch below that reads product checks it first.
        Product product = Product.getProduct(context, provisioningFlow);

        ProvisioningSlideView provisioningSlideView = null;
        // This test runs before any type match. At step 0, a product that requires another product
        // gets a ProductRequiredSlideView whatever its slide type, except for the sensor-type
        // chooser. Example: when a flow's product has a required UPC and its first slide is
        // standard, this branch yields the required-product prompt, not a StandardSlideView.
        if (!flowSlide.slide_type.equals("provisioning_slide_type_choose_sensor_type")
                && flowSlide.step == 0 && product != null && product.getRequiredProductUpc() != null) {
            // The view is built for the required product, not for the flow's own product.
            Product requiredProduct = Product.getProduct(context, product.getRequiredProductUpc());
            provisioningSlideView = new ProductRequiredSlideView(context, requiredProduct);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_standard")) {
            provisioningSlideView = new StandardSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_introduction")) {
            provisioningSlideView = new StandardSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_video")) {
            provisioningSlideView = new VideoSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_wifi")) {
            // Flows supporting any UPC in these four groups get HubWifiSlideView; every other
            // Wi-Fi slide gets WifiSlideView.
            if (provisioningFlow.supportsAnyUpcs(Product.WINK_HUB_UPCS) ||
                    provisioningFlow.supportsAnyUpcs(Product.PLUS_BOX_FRIDGE_UPCS) ||
                    provisioningFlow.supportsAnyUpcs(Product.QUIRKY_GATEWAY_UPCS) ||
                    provisioningFlow.supportsAnyUpcs(Product.SPOTTER_V2_UPCS)) {
                provisioningSlideView = new HubWifiSlideView(context, true, true);
            } else {
                provisioningSlideView = new WifiSlideView(context);
            }
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_blinkup")) {
            provisioningSlideView = new BlinkupSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_connect_only")) {
            provisioningSlideView = new ConnectOnlySlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_hub_selection_only")) {
            provisioningSlideView = new HubSelectionOnlySlideView(context);
        } else if (flowSlide.isPairingSlide()) {
            provisioningSlideView = new PairingSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_success")) {
            // A success slide whose step equals the step of the flow's last slide ends the flow,
            // and any earlier success slide is intermediate. Example: with slides at steps 0 to 5,
            // a success slide at step 5 gets SuccessSlideView and one at step 3 gets
            // IntermediateSuccessSlideView.
            List<FlowSlide> flowSlides = provisioningFlow.getProvisioningSlides();
            FlowSlide lastFlowSlide = flowSlides.get(flowSlides.size() - 1);
            if (flowSlide.step == lastFlowSlide.step) {
                provisioningSlideView = new SuccessSlideView(context);
            } else {
                provisioningSlideView = new IntermediateSuccessSlideView(context);
            }
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_webview")) {
            // The linked service type is null without a product. Flows matching the UPC group
            // checked next use LoginSlideView, and all others load a web page through
            // WebviewSlideView.
            String linkedServiceType = product != null ? product.getLinkedServiceType() : null;
            if (provisioningFlow.supportsAnyUpcs(Product.RHEEM_UPCS)) {
                provisioningSlideView = new LoginSlideView(context, linkedServiceType);
            } else {
                provisioningSlideView = new WebviewSlideView(context, linkedServiceType);
            }
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_secondary_device")) {
            // Secondary-device slides always get SkipLutronRemoteSlideView, whose decline button
            // calls getStarted(true).
            provisioningSlideView = new SkipLutronRemoteSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_custom")) {
            // When the flow matches the UPC group tested first, the switch slide wins. Otherwise a
            // product with a linked service gets the third-party view. With neither, the view
            // stays null and the fallback below applies.
            if (provisioningFlow.supportsAnyUpcs(Product.KIDDE_ALARM_UPCS)) {
                provisioningSlideView = new KiddeSwitchSlideView(context);
            } else if (product != null && product.getLinkedServiceType() != null) {
                 // The third-party view receives the product's linked service type and third-party
                 // app name.
                 provisioningSlideView = new ThirdPartyOpenView(context, product.getLinkedServiceType(), product.getThirdPartyAppName());
            }
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_connecting")) {
            provisioningSlideView = new ConnectingSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_password")) {
            provisioningSlideView = new PasswordSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_complete")) {
            provisioningSlideView = new CompleteSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_pella_install") || flowSlide.slide_type.equals("provisioning_slide_type_installation_instructions")) {
            provisioningSlideView = new InstallInstructionsSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_choose_sensor_type")) {
            provisioningSlideView = new ChooseSensorTypeSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_garage_calibration_laser_on")) {
            provisioningSlideView = new CalibrationLaserOnSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_garage_calibration_laser_off")) {
            provisioningSlideView = new CalibrationLaserOffSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_garage_calibration_check_signal")) {
            provisioningSlideView = new CalibrationCheckSignalSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_garage_calibration_test")) {
            provisioningSlideView = new CalibrationTestSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_tapt_calibration_start")) {
            provisioningSlideView = new TaptSetupSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_tapt_calibration_press_switch")) {
            provisioningSlideView = new TaptPressSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_tapt_calibration_powering_mode")) {
            provisioningSlideView = new TaptWhatTurnedSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_tapt_calibration_light_connected")) {
            provisioningSlideView = new TaptLightAddedSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_tapt_calibration_select_light")) {
            provisioningSlideView = new TaptLightListSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_tapt_calibration_thats_ok")) {
            provisioningSlideView = new TaptCalibrationOkSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_norm_introduction")) {
            provisioningSlideView = new NormIntroductionSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_norm_setup_systems")) {
            provisioningSlideView = new NormSetupSystemsSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_norm_setup_cooling_stage")) {
            provisioningSlideView = new NormSetupCoolingStageSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_norm_setup_heating_type")) {
            provisioningSlideView = new NormSetupHeatingTypeSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_norm_setup_heating_stage")) {
            provisioningSlideView = new NormSetupHeatingStageSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_norm_setup_heating_fuel_source")) {
            provisioningSlideView = new NormSetupHeatingFuelSourceSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_norm_setup_valve_orientation")) {
            provisioningSlideView = new NormSetupValveOrientationSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_animation")) {
            provisioningSlideView = new StandardSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_editbox")) {
            provisioningSlideView = new EditTextSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_choose_orientation")) {
            provisioningSlideView = new BlindOrientationSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_firmware_update")) {
            provisioningSlideView = new FirmwareUpdateSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_airplane_mode")) {
            provisioningSlideView = new AirplaneModeSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_learn_more_webview")) {
            // The FAQ URL comes from the product and is null when there is no product.
            String url = product != null ? product.getFaqUrl() : null;
            provisioningSlideView = new LearnMoreSlideView(context, url);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_coming_soon")) {
            provisioningSlideView = new ComingSoonSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_fan_setup_start")) {
            provisioningSlideView = new ConfigSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_fan_setup_light")) {
            provisioningSlideView = new FanLightSlideView(context);
        } else if (flowSlide.slide_type.equals("provisioning_slide_type_fan_setup_light_added")) {
            // The light-added step reuses ConfigSlideView with a fixed message, while the fan
            // setup start uses it without one.
            provisioningSlideView = new ConfigSlideView(context, context.getString(R.string.light_has_been_added));
        }

        // Unknown slide types, and custom slides with no match, fall back to StandardSlideView, so
        // the method never returns null.
        if (provisioningSlideView == null) {
            provisioningSlideView = new StandardSlideView(context);
        }

        // Every view is configured with its slide before it is returned; ProductRequiredSlideView
        // replaces its texts during this call.
        provisioningSlideView.configure(flowSlide);
        return provisioningSlideView;

    }

    /**
     * Callbacks the hosting activity provides to slide views, on top of the navigation callbacks
     * of SlideNavigationListener; views reach it by casting getContext().
     */
    public interface SlideListener extends SlideView.SlideNavigationListener {
        public void setSelectedHub(Hub hub);

        public void shareWifi();

        public void enterPairingMode();

        public void exitPairingModeAndShowNextSlide();

        /**
         * SkipLutronRemoteSlideView calls this with true when its decline button is pressed.
         */
        public void getStarted(boolean unboxing);

        public void showProductSelection();

        public void startBlinkup();

        public void onThirdPartyAuthFailure();

        public void onThirdPartyAuthSuccess();

        /**
         * PasswordSlideView passes the text typed into its password field here.
         */
        public void setGEPassword(String value);

        public void setConfigurationDevice(WinkDevice device);
        public WinkDevice getConfigurationDevice();

        /**
         * PairingSlideView calls this when its main button is pressed.
         */
        public void startPhilipsPushlinkAuthentication();

        public void garageStartCalibration();

        public void garageLaserOn(boolean success);

        public void garageTest(boolean success);

        public void garageCalibrationFailure();

        public void updateKiddeRadioCode(int radioCode);

        public void setTaptValues(List<Button> buttons, List<BinarySwitch> binarySwitches);

        public void showNotCalibratedDialog();

        public void setText(String text);
    }
}
