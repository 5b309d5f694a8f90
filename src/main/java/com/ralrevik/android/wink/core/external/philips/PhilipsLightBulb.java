/*
 * Adapts a Philips light to the app's LightBulb model in both directions. The constructor copies
 * the light's last known state into last_reading, scaling SDK integers to fractions and mireds to
 * the app's 2000–6500 temperature scale. getPHLightState maps display values back into a
 * PHLightState with the inverse scaling. updateLocalState sends either a rename or that state to
 * the bridge, and a PHLightListener reports the result to the caller's handler on the UI thread.
 */
package com.ralrevik.android.wink.core.external.philips;

import android.app.Activity;
import android.content.Context;

import com.philips.lighting.hue.listener.PHLightListener;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHBridgeConfiguration;
import com.philips.lighting.model.PHBridgeResource;
import com.philips.lighting.model.PHHueError;
import com.philips.lighting.model.PHLight;
import com.philips.lighting.model.PHLight.PHLightAlertMode;
import com.philips.lighting.model.PHLight.PHLightColorMode;
import com.philips.lighting.model.PHLightState;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.lightbulb.LightBulb;

import java.util.List;
import java.util.Map;

public class PhilipsLightBulb extends LightBulb {

    /**
     * Transient, so it is left out when the bulb is serialized; the capability checks fall back to
     * the superclass when it is null.
     */
    public transient PHLight mPHLight;

    public PhilipsLightBulb(PHLight light, PHBridge bridge, String hub_id) {

        // manufacturer ids are in the format ${MAC_ADDRESS}_${PHSDK_UNIQUE_IDENTIFIER}
        PHBridgeConfiguration bridgeConfiguration = bridge.getResourceCache().getBridgeConfiguration();

        mPHLight = light;
        // Joins the bridge MAC and the SDK identifier, so the same light number on two bridges
        // gets distinct ids.
        setManufacturerId(bridgeConfiguration.getMacAddress() + "_" + mPHLight.getIdentifier());
        setModel(mPHLight.getModelNumber());

        // grab the initial state and put it into last_reading.
        PHLightState currentState = mPHLight.getLastKnownLightState();

        if (last_reading == null) {
            last_reading = new ObjectState();
        }

        //blindly use the new object desired state
        setDesiredState(new ObjectState());

        // Power and reachability are always copied; the fields below are copied only when the SDK
        // state holds them, so missing values leave earlier readings in place.
        last_reading.setValue("powered", currentState.isOn());
        last_reading.setValue("connection", currentState.isReachable());

        if (currentState.getHue() != null) {
            // SDK hue runs from 0 to 65535 and is stored as a fraction; for example, 32768 becomes
            // about 0.5.
            last_reading.setValue("hue", currentState.getHue()/((double)65535));
        }
        // Saturation and brightness use a 0–254 scale, so 127 is stored as 0.5.
        if (currentState.getSaturation() != null)
            last_reading.setValue("saturation", currentState.getSaturation()/((double)254));
        if (currentState.getBrightness() != null)
            last_reading.setValue("brightness",currentState.getBrightness()/((double)254));
        if (currentState.getX() != null && currentState.getY() != null)
        {
            last_reading.setValue("color_x",currentState.getX().doubleValue());
            last_reading.setValue("color_y",currentState.getY().doubleValue());
        }

        if (currentState.getCt() != null)
        {
            // color temperature in mireds, from 153 to 500
            int colorTemperature = 6500 - (int)((currentState.getCt()-153)/((double)347)*4500);
            last_reading.setValue("color_temperature", colorTemperature);
        }
        PHLightColorMode colorMode = currentState.getColorMode();
        // CT maps to color_temperature and XY maps to xy; any other mode, including null, is
        // recorded as hsb.
        if (PHLightColorMode.COLORMODE_CT.equals(colorMode)){
            last_reading.setValue("color_model", "color_temperature");
        }
        else if (PHLightColorMode.COLORMODE_XY.equals(colorMode)){
            last_reading.setValue("color_model", "xy");
        }else
            last_reading.setValue("color_model", "hsb");

        name = mPHLight.getName();
        setDeviceManufacturer("philips");
        setManufacturerId(bridgeConfiguration.getMacAddress() + "_" + mPHLight.getIdentifier());
        setLocalId(mPHLight.getIdentifier());
        setModel(mPHLight.getModelNumber());
        this.hub_id = hub_id;
    }

    @Override
    public int[] getIntRangeForField(String key) {
        // Matches the 2000–6500 scale that the constructor and getPHLightState convert to and
        // from.
        if ("color_temperature".equals(key))
            return new int[] {2000,6500};
        else
            return super.getIntRangeForField(key);
    }

    public PHLightState getPHLightState() {
        PHLightState currentState = new PHLightState();
        boolean powered = getDisplayBooleanValue("powered");

        String colorModel = getDisplayStringValue("color_model");
        currentState.setOn(powered);
        // When the light is off, only the on flag is set; an xy color model sends brightness
        // alone.
        if (powered) {
            if ("hsb".equals(colorModel)) {
                currentState.setColorMode(PHLightColorMode.COLORMODE_HUE_SATURATION);
                // Inverse of the constructor's scaling, truncated toward zero: a hue of 0.5 gives
                // 32767.
                Double hue = getDisplayDoubleValueAllowNull("hue");
                if (hue != null)
                    currentState.setHue((int) (hue * (double) 65535));

                Double saturation = getDisplayDoubleValueAllowNull("saturation");
                if (saturation != null)
                    currentState.setSaturation((int) (saturation * (double) 254));
            } else if ("color_temperature".equals(colorModel)) {
                // Inverse mapping: 4257 gives 500 - (int)(2257/4500*347) = 500 - 174 = 326 mireds,
                // so 2000 gives 500 and 6500 gives 153.
                Integer colorTemperature = getDisplayIntegerValue("color_temperature");

                //convert colortemperature into mireds
                currentState.setColorMode(PHLightColorMode.COLORMODE_CT);
                //the app's scale is 2000 - 6500; PHSDK's is 153 - 500
                currentState.setCt(500 - (int)((colorTemperature-2000)/((double)4500)*347));

            }
            Double brightness = getDisplayDoubleValueAllowNull("brightness");
            if (brightness != null)
                currentState.setBrightness((int) (brightness * (double) 254));
        }

        Boolean identifyMode = getDisplayBooleanValueAllowNull("identify_mode");
        if (identifyMode != null)
        {
            // True forces the light on, even when powered is false, and selects the LSELECT alert;
            // false clears the alert; null leaves alert mode unset.
            if (identifyMode) {
                currentState.setOn(true);
                currentState.setAlertMode(PHLightAlertMode.ALERT_LSELECT);
            }else
                currentState.setAlertMode(PHLightAlertMode.ALERT_NONE);
        }
        return currentState;
    }

    @Override
    public boolean supportsColor() {
        if (mPHLight != null)
            return mPHLight.supportsColor();
        else
            return super.supportsColor();
    }

    @Override
    public boolean supportsField(String key) {
        if (mPHLight != null) {
            if ("hue".equals(key))
                return mPHLight.supportsColor();
            else if ("color_temperature".equals(key))
                return mPHLight.supportsCT();
            else if ("brightness".equals(key))
                return mPHLight.supportsBrightness();
        }
        return super.supportsField(key);
    }

    public void updateLocalState(final Context context, final WinkDevice.ResponseHandler responseHandler) {
        if (responseHandler != null)
            responseHandler.onStart();

        PHLightListener lightListener = new PHLightListener() {

            // Several callbacks can signal completion, so this flag lets success reach the handler
            // at most once per updateLocalState call.
            public boolean mSuccessReported = false;
            @Override
            public void onReceivingLights(List<PHBridgeResource> list) {

            }

            @Override
            public void onReceivingLightDetails(PHLight phLight) {
                responseHandlerOnSuccess();
            }

            @Override
            public void onSearchComplete() {
                responseHandlerOnSuccess();
            }

            @Override
            public void onSuccess() {
                responseHandlerOnSuccess();
            }

            @Override
            public void onError(int code, String message) {
                responseHandlerOnFailure(new Exception("PHSDK Failure"), message);
            }

            @Override
            public void onStateUpdate(Map<String, String> map, List<PHHueError> list) {
                responseHandlerOnSuccess();
            }

            // Failures skip the flag, so each onError posts its own onFailure and onFinish.
            public final void responseHandlerOnFailure(final Throwable e, final String error) {
                // The context must be an Activity for this cast; with a null context nothing is
                // reported.
                if (context != null)
                    ((Activity) (context)).runOnUiThread(new Runnable() {
                        public void run() {
                            if (responseHandler != null) {
                                responseHandler.onFailure(e, error);
                                responseHandler.onFinish();
                            }
                        }
                    });
            }

            public void responseHandlerOnSuccess() {
                // The flag is set before posting, so later callbacks cannot queue a second report.
                if (context != null && !mSuccessReported) {
                    mSuccessReported = true;
                    ((Activity) (context)).runOnUiThread(new Runnable() {
                        public void run() {
                            if (responseHandler != null) {
                                // Success runs onFinish before onSuccess, the reverse of the
                                // failure order.
                                responseHandler.onFinish();
                                responseHandler.onSuccess(PhilipsLightBulb.this);
                            }
                        }
                    });
                }
            }

        };

        PHBridge bridge = PhilipsManager.getManager(context).getBridge();

        // we need to see if we're updating the name, because it might not be the same as what it was before.
        if (bridge != null && mPHLight != null && mPHLight.getName() != null && !mPHLight.getName().equals(getName())) {
            PHLight updatedLight = new PHLight(getName(), mPHLight.getIdentifier(), mPHLight.getVersionNumber(), mPHLight.getModelNumber());
            bridge.updateLight(updatedLight, lightListener);
            return;
        }
        if (bridge != null && mPHLight != null) {
            PHLightState desiredState = getPHLightState();
            bridge.updateLightState(mPHLight, desiredState, lightListener);
        } else if (responseHandler != null) {
            responseHandler.onFailure(new Exception("Bridge or light not available"), "Bridge or light not available");
            responseHandler.onFinish();
        }

    }

    @Override
    public boolean hasLocalControl(Context context) {
        return true;
    }

    @Override
    public boolean hasIdentifyAction () {
        return true;
    }
}
