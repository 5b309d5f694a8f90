/*
 * Models a device that can be cached, displayed, controlled and persisted, with behaviour shared
 * by all concrete device types. A state change goes to the local hub first when that hub can
 * control the device; if that is not possible or fails, it goes to the server, and local successes
 * are also reported to the server under the same nonce. Capability lookups read the capabilities
 * object, and most display and support checks build on them. Static helpers fetch device lists,
 * persist them under the type names in DEVICE_TYPES, and read them back from the cache. They also
 * filter lists by hub, manufacturer code and radio type.
 */
package com.ralrevik.android.wink.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.gson.JsonObject;
import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.api.binaryswitch.BinarySwitch;
import com.ralrevik.android.wink.api.local.LocalHub;
import com.ralrevik.android.wink.api.local.RemoteActivation;
import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.api.util.RealmHelper;
import com.ralrevik.android.wink.api.winkmicroapi.lorvonix.Manufacturer;

import cz.msebera.android.httpclient.Header;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class WinkDevice extends ObjectWithState {
    public static final Logger log = LoggerFactory.getLogger(WinkDevice.class);

    /**
     * Type names that count as devices. They are passed as the model classes when persisting and
     * retrieving device lists, so a type missing here is neither stored nor returned by
     * retrieveAllDevices.
     */
    public static final HashSet<String> DEVICE_TYPES = Sets.newHashSet(
            "air_conditioner",
            "shade",
            "bridge",
            "eggtray",
            "button",
            "camera",
            "door_bell",
            "energy_monitor",
            "garage_door",
            "hub",
            "binary_switch",
            "light_bulb",
            "lock",
            "cloud_clock",
            "powerstrip",
            "outlet",
            "piggy_bank",
            "propane_tank",
            "refrigerator",
            "remote",
            "smoke_detector",
            "sprinkler",
            "thermostat",
            "water_heater",
            "sensor_pod",
            "pella_bridge",
            "unknown_device",
            "gang",
            "siren",
            "speaker",
            "sonos_household",
            "fan",
            "device"
    );
    public Double[] lat_lng;
    public String local_id;
    public long created_at;
    public String hub_id;
    public String bridge_id;
    public String model_name;
    public String linked_service_id;
    public String manufacturer_device_model;
    public String manufacturer_device_id;
    public String radio_type;
    public String upc_id;
    public String primary_upc_code;
    public String mac_address;
    public String upc_code;
    @OmitOnRequest
    public Capabilities capabilities;
    public String serial;
    public int order;
    public String gang_id;
    public String locale;
    public String verified_at;
    public String location;
    /**
     * Raw manufacturer code from the server; getDeviceManufacturer falls back to inferred codes
     * when it is null.
     */
    private String device_manufacturer;
    /**
     * A non-null value hides the device: shouldDisplay returns false and getNavigationTypes skips
     * its type.
     */
    private Long hidden_at;

    @OmitOnRequest
    public String[] user_ids;

    /**
     * Strips the first dot and everything after it. For example, "12.3.1" becomes "12", "5" stays
     * "5", and null stays null.
     */
    public String getMasterLocalId() {
        return local_id != null ? local_id.replaceFirst("\\..*", "") : null;
    }

    public void setLocalId(String local_id) {
        this.local_id = local_id;
    }

    /**
     * The robot map is ignored; the call goes to the two-argument updateState.
     */
    public void updateState(Context context, HashMap<String, CacheableApiElement> postbackRobotMap, ResponseHandler responseHandler) {
        updateState(context, responseHandler);
    }

    /**
     * Sends the desired state to the local hub when it can control this device,
     * otherwise (or if local control fails) to the server.
     */
    public void updateState(final Context context, final ResponseHandler responseHandler) {
        // hasLocalControl and the lookup below both use hub_id, so a hub that vanished in between
        // still ends up on the server path.
        if (hasLocalControl(context)) {
            final LocalHub localHub = APIService.getAPIService().getLocalHub(getHubId());
            // A hub that cannot accept every attribute of the desired state sends the whole update
            // to the server rather than splitting it.
            if (localHub == null || !localHub.isValidState(getDesiredState())) {
                log.debug("local hub null or contains unsupported attributes, sending to server");
                updateStateRemote(context, responseHandler);
                return;
            }
            // One nonce is used for both the local command and the server report that follows, so
            // the two requests carry the same value.
            final String nonce = Nonce.getInstance().getNonce();
            localHub.updateState(context, this, nonce, new ResponseHandler() {
                @Override
                public void onSuccess(WinkDevice device) {
                    // Reports the local activation to the server, but only for subscribed users.
                    // It sends the desired state plus a reference to this device, with no response
                    // handler.
                    if (User.isSubscribed) {
                        RemoteActivation activation = new RemoteActivation();
                        activation.desired_state = WinkDevice.this.getDesiredState();
                        activation.locally_activated_objects = Lists.newArrayList(WinkDevice.this.getReference());
                        String path = String.format("/%s/%s/desired_state", WinkDevice.this.getPluralType(), WinkDevice.this.getId());
                        RestManager.putWithAuth(context, path, activation, nonce, null);
                    }
                    if (responseHandler != null) {
                        // The handler receives the cached device found through the hub's
                        // attached-device map, updated with the local result. If the hub or that
                        // cached device is missing, onSuccess is skipped but onFinish still runs.
                        Hub hub = Hub.retrieve(WinkDevice.this.getHubId());
                        if (hub != null) {
                            WinkObjectReference reference = hub.retrieveAttachedDevices().get(device.getId());
                            WinkDevice attachedDevice = reference != null ? (WinkDevice) APIService.getAPIService().retrieve(reference) : null;
                            if (attachedDevice != null) {
                                attachedDevice.setDesiredState(device.getDesiredState());
                                attachedDevice.mergeReading(device);
                                responseHandler.onSuccess(attachedDevice);
                            }
                        }
                        responseHandler.onFinish();
                    }
                }

                @Override
                public void onFailure(Throwable throwable, String content) {
                    log.debug("Failed to control locally, fall back to server - " + content, throwable);
                    // The failing hub is dropped and the list is refreshed before falling back, so
                    // later calls do not retry the same hub. The handler hears the result only
                    // through the remote update.
                    APIService.getAPIService().removeLocalHub(localHub);
                    APIService.getAPIService().refreshLocalHubs();
                    WinkDevice.this.updateStateRemote(context, responseHandler);
                }
            });
        } else {
            updateStateRemote(context, responseHandler);
        }
    }

    /**
     * When the user is not subscribed, nothing is sent and the handler is never called, not even
     * onFinish.
     */
    public void updateStateRemote(Context context, CacheableApiElement.ResponseHandler responseHandler) {
        if (User.isSubscribed) {
            update(context, responseHandler);
        }
    }

    public Capabilities getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(Capabilities capabilities) {
        this.capabilities = capabilities;
    }

    /**
     * POSTs this whole object to the user's collection for its plural type.
     */
    public void provision(Context context, JsonResponseHandler responseHandler) {
        RestManager.postWithAuth(context, "/users/me/" + getPluralType(), this, responseHandler);
    }

    @Override
    public boolean shouldDisplay() {
        return getHiddenAt() == null;
    }

    /**
     * @return the time formatted string for the given field in this object
     */
    public String getDisplayAgoString(Context context, String field) {
        // The field holds seconds since the epoch and is multiplied by 1000 for Date. For example,
        // 1000 seconds becomes 1000000 ms. A missing field shows the "unknown" string.
        Long agoSecs = getDisplayLongValueAllowNull(field);
        if (agoSecs != null) {
            String agoString = BaseUtils.getRelativeDateString(context, new Date(agoSecs * 1000), false);
            return String.format(context.getString(R.string.ago_format), agoString);
        }
        return context.getString(R.string.unknown);

    }

    /**
     * Sends the properties of this object to the server.
     */
    public void update(Context context, ResponseHandler responseHandler) {
        update(context, responseHandler, null, null);
    }

    /**
     * PUTs this object to "/<plural type>/<id>". The nonce and auth headers are optional, and the
     * two-argument overload passes null for both.
     */
    public void update(Context context, ResponseHandler responseHandler, String nonce, Header[] authHeaders) {
        RestManager.putWithAuth(context, String.format("/%s/%s", getPluralType(), getId()), this, responseHandler, authHeaders, nonce);
    }

    @Override
    public void delete(final Context context, final BaseResponseHandler baseResponseHandler) {
        RestManager.deleteWithAuth(context, String.format("/%s/%s", getPluralType(), getId()), baseResponseHandler);
    }

    public int getDisplayColorValue(Context context) {
        // Desired state takes priority. Because 0 means "no color", the last reading is used
        // whenever the desired state gives 0.
        int color = getDisplayColorValue(context, desired_state);
        if (color == 0) {
            color = getDisplayColorValue(context, last_reading);
        }
        return color;
    }

    public int getDisplayColorValue(Context context, ObjectState objectState) {
        if (objectState != null && objectState.hasField("color_model")) {
            String colorModel = objectState.getStringValue("color_model");
            // The xy model is used only when capabilities list "xy" as a color_model choice.
            // Otherwise an xy state falls through and returns 0.
            if (supportsStringChoiceForField("color_model", "xy") && "xy".equals(colorModel)) {
                return objectState.getColorFromXY(getModel());
            }
            if ("color_temperature".equals(colorModel)) {
                // The range may be null when capabilities give none for color_temperature.
                int temp = objectState.getColorFromTemperature(context, getIntRangeForField("color_temperature"));
                return temp;
            }
            if ("hsb".equals(colorModel)) {
                int color = objectState.getColorFromHSB();
                return color;
            }
        }
        return 0;
    }

    /**
     * Returns null when there are no capabilities, the field is absent, or it has no range.
     */
    public int[] getIntRangeForField(String field) {
        if (getCapabilities() != null && getCapabilities().hasField(field) && getCapabilities().getFieldType(field).getRange() != null) {
            return getCapabilities().getFieldType(field).getIntRange();
        }
        return null;
    }

    public boolean supportsColor() {
        // Because && binds tighter than ||, this needs color_model support plus either the hsb
        // choice with hue and saturation, or the xy choice with color_x and color_y.
        return supportsField("color_model")
                && (getStringChoicesForField("color_model").contains("hsb") && supportsField("hue") && supportsField("saturation")
                || getStringChoicesForField("color_model").contains("xy") && supportsField("color_x") && supportsField("color_y"));
    }

    public List<String> getSupportedCategories(Context context) {
        List<String> categories = new ArrayList<String>();
        return categories;
    }

    /**
     * Returns a new resizable LinkedList copy, so callers may change it without touching the
     * capabilities array. Returns null, not an empty list, when the field or its choices are
     * absent.
     */
    public List<Double> getDoubleChoicesForField(String field) {
        Double[] array = null;
        if (getCapabilities() != null && getCapabilities().hasField(field)) {
            array = getCapabilities().getFieldType(field).getDoubleChoices();
        }
        List<Double> returnValue = null;
        if (array != null) {
            returnValue = new LinkedList<Double>(Arrays.asList(array));
        }
        return returnValue;
    }

    public boolean hasDelay(Condition condition) {
        return true;
    }

    /**
     * Same contract as getDoubleChoicesForField: a resizable copy, or null when there are no
     * choices.
     */
    public List<String> getStringChoicesForField(String field) {
        String[] array = null;
        if (getCapabilities() != null && getCapabilities().hasField(field)) {
            array = getCapabilities().getFieldType(field).getStringChoices();
        }
        List<String> returnValue = null;
        if (array != null) {
            returnValue = new LinkedList<String>(Arrays.asList(array));
        }
        return returnValue;
    }

    /**
     * Null choices count as unsupported. Matching is exact and case-sensitive.
     */
    public boolean supportsStringChoiceForField(String field, String choice) {
        List<String> array = getStringChoicesForField(field);
        if (array != null) {
            for (String s : array) {
                if (s.equals(choice)) {
                    return true;
                }
            }
        }
        return false;

    }

    public boolean canBeShared(Context context) {
        return true;
    }

    public boolean supportsField(String field) {
        return capabilities != null && capabilities.hasField(field);
    }

    public boolean hasBatteryPercentagePostbacks() {
        return true;
    }

    public Robot retrieveOrCreateTamperDetectedRobot(final Context context) {
        // The cause is a boolean condition on tamper_detected being true for this device. An
        // existing robot with that cause is reused.
        final Robot robot = Robot.retrieveOrCreateNotificationRobotByCause(Condition.createBooleanCause(this, "tamper_detected",
                true), this);

        // Only a robot not yet saved (no robot_id) gets the default name, so an existing robot
        // keeps its current name. The mode below is set in every case, and nothing is saved here.
        if (robot.robot_id == null) {
            robot.name = context.getString(R.string.device_tamper_alert, getName());
        }

        robot.automation_mode = "tamper_alert_notification";

        return robot;
    }

    public boolean reportsState(Context context) {
        return hasRemoteControl(context);
    }

    public void setDeviceManufacturer(String manufacturer) {
        device_manufacturer = manufacturer;
    }

    public String getModelName() {
        return model_name;
    }

    /**
     * True when the parent hub is updating firmware or reports an update is needed. A hub missing
     * from the cache gives false.
     */
    public boolean needsHubUpdate(Context context) {
        WinkDevice hub = Hub.retrieve(getHubId());
        return hub != null
                && (hub.getUpdateNeeded(context) && !hub.getUpdating(context) || hub.getUpdating(context));
    }

    public String getDeviceType() {
        return getType();
    }

    public String getNavigationType() {
        // Groups device types under a primary type for navigation; getNavigationTypes collects
        // these values.
        return ClassResolver.getPrimaryType(getDeviceType());
    }

    public boolean hasRemoteControl(Context context) {
        return true;
    }

    public String getGangId() {
        return gang_id;
    }

    /**
     * True only when a local hub for hub_id is known and reports it can control this device.
     */
    public boolean hasLocalControl(Context context) {
        LocalHub localHub = APIService.getAPIService().getLocalHub(hub_id);
        return localHub != null && localHub.hasLocalControl(this);
    }

    public boolean hasConnection(Context context) {
        // A missing "connection" value counts as connected, but the parent hub must also be
        // connected.
        return getDisplayBooleanValue("connection", true) && getHubConnection(context);
    }

    public boolean getHubConnection(Context context) {
        // A device with no hub id, or whose hub is not cached, counts as connected to its hub.
        return getHubId() == null || Hub.retrieve(getHubId()) == null || Hub.retrieve(getHubId()).hasConnection(context);
    }

    public boolean getUpdateNeeded(Context context) {
        // Either the main or the secondary firmware flag is enough; both default to false when
        // absent.
        return getDisplayBooleanValue("update_needed", false) || getDisplayBooleanValue("symbiote_update_needed", false);
    }

    public boolean getUpdating(Context context) {
        return getDisplayBooleanValue("updating_firmware", false) || getDisplayBooleanValue("symbiote_updating_firmware", false);
    }

    public boolean getUpdatingDevices(Context context) {
        return false;
    }

    public boolean hasUpdatingHub(Context context) {
        // The hub is looked up twice; null hub_id or an uncached hub gives false.
        return hub_id != null && Hub.retrieve(hub_id) != null && Hub.retrieve(hub_id).getUpdating(context);
    }

    public void setUpcCode(String upcCode) {
        this.upc_code = upcCode;
    }

    public String getManufacturerId() {
        return manufacturer_device_id;
    }

    public void setManufacturerId(String manufacturerId) {
        this.manufacturer_device_id = manufacturerId;
    }

    public String getModel() {
        return manufacturer_device_model;
    }

    public void setModel(String model) {
        this.manufacturer_device_model = model;
    }

    public String getBridgeId() {
        return bridge_id;
    }

    public String getHubId() {
        return hub_id;
    }

    public String getLocalId() {
        return local_id;
    }

    /**
     * A non-bridge device with a bridge_id resolves to the bridge first. A bridge itself, or a
     * device without one, uses hub_id. The result is null when neither id is set.
     */
    public Hub retrieveParentHub() {
        Hub hub = null;
        if (!"bridge".equals(getType()) && bridge_id != null) {
            hub = (Hub) retrieve("bridge", bridge_id);
        } else if (hub_id != null) {
            hub = (Hub) retrieve("hub", hub_id);
        }
        return hub;
    }

    public boolean supportsMotionStoppedTrigger() {
        // Requires a motion field and excludes two manufacturer codes.
        return supportsField("motion") && !"ring".equals(getDeviceManufacturer()) && !"dropcam".equals(getDeviceManufacturer());
    }

    public boolean supportsLowBatteryRobot() {
        // True when capabilities declare battery or the last reading holds a battery value. The
        // reading is consulted only when capabilities lack the field.
        return getCapabilities() != null && getCapabilities().hasField("battery") || getLastReading().getDoubleValueAllowNull("battery") != null;
    }

    public boolean hasIdentifyAction() {
        return supportsField("identify_mode");
    }

    @Override
    public String toString() {
        return "WinkDevice{" +
                "upc_code='" + upc_code + '\'' +
                ", manufacturer_device_id='" + manufacturer_device_id + '\'' +
                ", manufacturer_device_model='" + manufacturer_device_model + '\'' +
                ", model_name='" + model_name + '\'' +
                ", name='" + name + '\'' +
                ", object_type='" + object_type + '\'' +
                ", " + super.toString() +
                '}';
    }

    public boolean shouldPromptAddAnother(Context context) {
        return false;
    }

    public boolean needsLinkedService(Context context) {
        return false;
    }

    public String getLinkedServiceId() {
        return linked_service_id;
    }

    public Long getHiddenAt() {
        return hidden_at;
    }

    public void setHiddenAt(Long hiddenAt) {
        this.hidden_at = hiddenAt;
    }

    public String getCurrentImageUrl(Context context) {
        // Builds "<api url>/<plural type>/<id>/image". For example, plural type p and id 7 give
        // ".../p/7/image".
        return String.format("%s/%s/%s/image", RestManager.getApiUrl(context), getPluralType(), getId());
    }

    public boolean userIsHubOwner(String hubId) {
        // Ownership is inferred only from the hub being present in the local cache.
        return Hub.retrieve(hubId) != null;
    }

    public boolean isNest() {
        return "nest".equals(getDeviceManufacturer());
    }

    public boolean isCarrier() {
        return "carrier".equals(getDeviceManufacturer());
    }

    public boolean isChamberlainGarageDoorOpener() {
        return "garage_door".equals(getType()) && "chamberlain".equals(getDeviceManufacturer());
    }

    public boolean isDome() {
        return "dome".equals(getDeviceManufacturer());
    }

    public boolean isGoControl() {
        return "go_control".equals(getDeviceManufacturer());
    }

    public boolean isSomfy() {
        return "somfy".equals(getDeviceManufacturer()) || "bali".equals(getDeviceManufacturer());
    }

    public boolean isIHomeSwitch() {
        return this instanceof BinarySwitch && "ihome".equals(getDeviceManufacturer());
    }

    public boolean isHoneyWellWifi() {
        return "honeywell".equals(getDeviceManufacturer()) && !"zwave".equals(radio_type);
    }

    public boolean isEcobee() {
        return "ecobee".equals(getDeviceManufacturer());
    }

    public boolean isLutronPicoRemote() {
        return "lutron".equalsIgnoreCase(manufacturer_device_id) && "lutron".equals(radio_type);
    }

    public boolean isNorm() {
        return "zigbee".equals(radio_type);
    }

    public boolean isOutlinkDevice() {
        return this instanceof BinarySwitch && "quirky_ge_outlink".equals(getModel());
    }

    public boolean isSchlageLeverLock() {
        return "lock".equals(getType()) && "schlage_zwave_lever_lock".equals(getModel());
    }

    public boolean isSchlageLock() {
        return "lock".equals(getType()) && "schlage".equals(getDeviceManufacturer());
    }

    public boolean isSwitchmate() {
        return "switchmate".equals(getDeviceManufacturer());
    }

    /**
     * An explicit manufacturer code wins, except that one gateway model under its code is reported
     * as a different code. Otherwise the code is inferred in a fixed order: by type first, then by
     * radio type, then shades, then light bulbs. The order matters because a type match returns
     * before radio type is checked.
     */
    public String getDeviceManufacturer() {
        String type = getType();
        if (device_manufacturer != null) {
            if ("quirky_ge".equals(device_manufacturer) && "quirky_ge_gateway".equals(manufacturer_device_model)) {
                return "link";
            }
            return device_manufacturer;
        } else if (("air_conditioner".equals(type) || "eggtray".equals(type) || "cloud_clock".equals(type) || "powerstrip".equals(type) || "propane_tank".equals(type) || "sensor_pod".equals(type)) && radio_type == null) {
            return "quirky_ge";
        } else if ("camera".equals(type)) {
            return "dropcam";
        } else if ("garage_door".equals(type)) {
            return "chamberlain";
        } else if ("hub".equals(type)) {
            // Hubs are split by gateway model into one of two codes.
            return manufacturer_device_model != null && "quirky_ge_gateway".equals(manufacturer_device_model) ? "quirky_ge" : "wink";
        } else if ("piggy_bank".equals(type)) {
            return "quirky";
        } else if ("remote".equals(type)) {
            return "lutron";
        } else if ("smoke_detector".equals(type)) {
            return "kidde";
        } else if ("sprinkler".equals(type)) {
            return "rachio";
        } else if ("thermostat".equals(type)) {
            return "unknown";
        } else if ("water_heater".equals(type)) {
            return "rheem";
        } else if ("refrigerator".equals(type)) {
            return "ge";
        } else if ("lutron".equals(radio_type)) {
            return "lutron";
        } else if ("shade".equals(type)) {
            return "unknown";
        } else if (radio_type != null && radio_type.equals("project_one")) {
            return "wink";
        } else if ("light_bulb".equals(type) && hub_id != null) {
            WinkDevice hub = Hub.retrieve(hub_id);
            return hub != null ? hub.manufacturer_device_model : null;
        }

        return null;
    }

    public boolean isWink() {
        return "wink".equals(getDeviceManufacturer());
    }

    public boolean needsRepair() {
        // Uses the single-argument boolean getter, so any default for a missing value comes from
        // the superclass.
        return getDisplayBooleanValue("needs_repair");
    }

    public boolean isSensi() {
        return "emerson".equals(getDeviceManufacturer());
    }

    /**
     * Binds to the main looper so callbacks are delivered there. It narrows the generic element
     * callback down to a single device.
     */
    public static class ResponseHandler extends CacheableApiElement.ResponseHandler {
        public ResponseHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void onSuccess(CacheableApiElement cacheableApiElement, Subscription subscription) {
            // A result that is not a device is turned into a failure with a ClassCastException,
            // not a success.
            if (cacheableApiElement instanceof WinkDevice) {
                WinkDevice device = (WinkDevice) cacheableApiElement;
                onSuccess(device, subscription);
            }
            else {
                onFailure(new ClassCastException(), "element not a WinkDevice");
            }
        }

        /**
         * Called when the HTTP request completes successfully
         *
         * @param so           The resulting object
         * @param subscription the subscription
         */
        public void onSuccess(WinkDevice device, Subscription subscription) {
            onSuccess(device);
        }

        public void onSuccess(WinkDevice device) {}
    }

    public static class ListResponseHandler extends CacheableApiElement.ListResponseHandler {
        @Override
        public void onSuccess(CacheableApiElement[] cacheableApiElements, Subscription subscription) {
            int numCast = 0;
            // Devices are packed to the front as they are found, and the array is trimmed
            // afterwards. For example, three elements with one non-device give an array of two.
            WinkDevice[] devices = new WinkDevice[cacheableApiElements.length];
            for (int i = 0; i < cacheableApiElements.length; i++) {
                CacheableApiElement cacheableApiElement = cacheableApiElements[i];
                if (cacheableApiElement instanceof WinkDevice) {
                    devices[numCast] = (WinkDevice) cacheableApiElement;
                    numCast++;
                }
                else {
                    log.warn("ListResponseHandler:onSuccess: NOT WinkDevice: {}", cacheableApiElement);
                }
            }
            // The copy is needed only when something was skipped; otherwise the full array is
            // passed unchanged.
            if (numCast != cacheableApiElements.length) {
                devices = Arrays.copyOfRange(devices, 0 , numCast);
            }
            onSuccess(devices, subscription);
        }

        /**
         * Called when the HTTP request completes successfully
         *
         * @param wd The resulting array of devices
         * @param subscription the subscription
         */
        public void onSuccess(WinkDevice[] wd, Subscription subscription) {
            onSuccess(wd);
        }

        public void onSuccess(WinkDevice[] wd) {}
    }

    /**
     * Whitespace is removed from the id before sending, so "AB 12\tCD" becomes "AB12CD". impeeId
     * must not be null.
     */
    public static void addDevice(Context context, String endpoint, String impeeId, ResponseHandler responseHandler) {
        JsonObject body = new JsonObject();
        body.addProperty("endpoint", endpoint);
        body.addProperty("impee_id", impeeId.replaceAll("\\s", ""));
        RestManager.postWithAuth(context, "/users/me/wink_devices", body, responseHandler);
    }

    /**
     * Hidden devices add no type of their own. A non-empty ".sensors" group adds "sensor_pod" even
     * when the group itself is hidden.
     */
    public static Set<String> getNavigationTypes(List<WinkDevice> devices) {
        HashSet<String> types = new HashSet<>();
        for (WinkDevice d : devices) {
            if (d.shouldDisplay()) {
                types.add(d.getNavigationType());
            }
            // A non-empty ".sensors" group counts as a sensor pod
            if ("group".equals(d.getType()) && ".sensors".equals(d.getName())) {
                Group g = ((Group) d);
                if (g.members.length > 0) {
                    types.add("sensor_pod");
                }
            }
        }
        // When the "_v2" type is present, its unsuffixed counterpart is removed, so only one of
        // the two is listed.
        if (types.contains("quirky_ge_spotter_v2")) {
            types.remove("quirky_ge_spotter");
        }
        return types;
    }

    public static void fetchAndPersistAll(final Context context, final ListResponseHandler listResponseHandler) {
        // Defaults to async false, so the caller hears of success only after the devices are
        // persisted.
        fetchAndPersistAll(context, false, listResponseHandler);
    }

    public static void fetchAndPersistAll(final Context context, final boolean async, final ListResponseHandler listResponseHandler) {
        CacheableApiElement.fetchElements("wink_devices", context, new ListResponseHandler() {
            @Override
            public void onSuccess(final WinkDevice[] wd, final Subscription subscription) {
                // With async true, persistence is started with no completion callback and the
                // caller is notified at once. With async false, notification waits for the persist
                // callback.
                if (async) {
                    CacheableApiElement.persistList(Arrays.asList(wd), DEVICE_TYPES, null);
                    handlerOnSuccess(wd, subscription);
                }
                else {
                    persistDevices(wd, new Runnable() {
                        @Override
                        public void run() {
                            handlerOnSuccess(wd, subscription);
                        }
                    });
                }
            }

            protected void handlerOnSuccess(WinkDevice[] wd, Subscription subscription) {
                if (listResponseHandler != null) {
                    listResponseHandler.onSuccess(wd, subscription);
                }
            }

            // Failure, start and finish are forwarded unchanged. start and finish also call the
            // superclass first.
            @Override
            public void onFailure(Throwable throwable, String content) {
                if (listResponseHandler != null) {
                    listResponseHandler.onFailure(throwable, content);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (listResponseHandler != null) {
                    listResponseHandler.onFinish();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (listResponseHandler != null) {
                    listResponseHandler.onStart();
                }
            }
        });
    }

    public static WinkDevice retrieve(String object_id) {
        // Casts without checking, so a cached non-device with this id raises ClassCastException.
        // The two-argument overload returns null instead.
        return (WinkDevice) CacheableApiElement.retrieve(object_id);
    }

    public static WinkDevice retrieve(String object_type, String object_id) {
        CacheableApiElement o = CacheableApiElement.retrieve(object_type, object_id);
        if (o instanceof WinkDevice) {
            return (WinkDevice) o;
        }
        return null;
    }

    public static List<WinkDevice> retrieveAllDevices() {
        // The cast is unchecked; elements are assumed to be devices because the lookup is limited
        // to DEVICE_TYPES.
        return (List<WinkDevice>) CacheableApiElement.retrieveList(DEVICE_TYPES);
    }

    public static void persistDevices(WinkDevice[] wd, Runnable runOnFinish) {
        persistDevices(wd, DEVICE_TYPES, runOnFinish);
    }

    public static void persistDevices(WinkDevice[] wd, Collection<String> modelClasses) {
        persistDevices(wd, modelClasses, null);
    }

    public static void persistDevices(WinkDevice[] wd, Collection<String> modelClasses, Runnable runOnFinish) {
        CacheableApiElement.persistList(Arrays.asList(wd), modelClasses, runOnFinish);
    }

    /**
     * Keeps non-remote devices whose manufacturer code (case-insensitive) or radio type equals the
     * same single code.
     */
    public static List<WinkDevice> lutronDevices(List<WinkDevice> devices) {
        List<WinkDevice> lutronDevices = new ArrayList<>();
        for (WinkDevice d: devices) {
            String manufacturer = d.getDeviceManufacturer();
            if (!d.getType().equals("remote") && ("lutron".equalsIgnoreCase(manufacturer) || "lutron".equals(d.radio_type))) {
                lutronDevices.add(d);
            }
        }
        return lutronDevices;
    }

    /**
     * A null hubId gives an empty list. When onlyRemotes is true, devices of type remote are
     * excluded; when false, every type passes the type check.
     */
    public static List<WinkDevice> lutronDevicesForHub(String hubId, List<WinkDevice> devices, boolean onlyRemotes) {
        List<WinkDevice> lutronDevices = new ArrayList<>();
        for (WinkDevice d: devices) {
            String manufacturer = d.getDeviceManufacturer();
            if (hubId != null && hubId.equals(d.getHubId()) && (!d.getType().equals("remote") || !onlyRemotes) &&
                    ("lutron".equalsIgnoreCase(manufacturer) || "lutron".equals(d.radio_type))) {
                lutronDevices.add(d);
            }
        }
        return lutronDevices;
    }

    /**
     * Stricter than lutronDevicesForHub: both the manufacturer code and the radio type must match,
     * and remotes are not excluded.
     */
    public static List<WinkDevice> lutronDevicesForHubTransfer(String hubId, List<WinkDevice> devices) {
        List<WinkDevice> lutronDevices = new ArrayList<>();
        for (WinkDevice d: devices) {
            String manufacturer = d.getDeviceManufacturer();
            if (hubId != null && hubId.equals(d.getHubId()) && "lutron".equalsIgnoreCase(manufacturer) && "lutron".equals(d.radio_type)) {
                lutronDevices.add(d);
            }
        }
        return lutronDevices;
    }

    public static List<WinkDevice> retrieveLutronProducts() {
        return lutronDevices(retrieveAllDevices());
    }

    public String getCategory(Context context) {
        // The list order sets priority: the first group containing this device decides the
        // category. The result is null when none does.
        List<String> typeStrings = Arrays.asList("@door_sensors", "@sliding_door_sensors", "@cabinet_sensors", "@window_sensors", "@drawer_sensors");
        List<CacheableApiElement> elements = APIService.getAPIService().retrieveListByName(Arrays.asList("group"), typeStrings);

        Map<String, Group> groupMap = new HashMap<>();
        for (CacheableApiElement e: elements) {
            // Groups are keyed by name, so when two groups share a name only the last one is kept.
            groupMap.put(e.getName(), (Group) e);
        }
        String category = null;
        for (String type: typeStrings) {
            Group g = groupMap.get(type);
            if (g != null  && g.hasMember(this)) {
                category = type;
                break;
            }
        }
        return category;
    }

    public interface RealmResultCallback {
        void handleResult(String manufacturerLogoUrl);
    }

    /**
     * The query runs off the calling thread and the callback runs in onPostExecute. The callback
     * receives null when the code has no manufacturer record.
     */
    public void getManufacturerLogoUrl(final boolean mono, final RealmResultCallback resultCallback) {
        // The code is computed on the calling thread and passed in as the task parameter; the
        // background method reads it from strings[0].
        final String manufCode =  getDeviceManufacturer();
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... strings) {
                String manufCode = strings[0];
                // A Realm instance is opened and closed inside the background thread because Realm
                // instances are bound to the thread that opened them. Both return paths close it.
                Realm realm = RealmHelper.getDefaultInstance();
                Manufacturer manufacturer = realm.where(Manufacturer.class).equalTo("code", manufCode).findFirst();
                if (manufacturer == null) {
                    log.debug("doInBackground: manufacturer not found: {}", manufCode);
                    realm.close();
                    return null;
                }
                String url = mono ? manufacturer.getMonoIconUrl() : manufacturer.getColorIconUrl();
                realm.close();
                return url;
            }

            @Override
            protected void onPostExecute(String s) {
                resultCallback.handleResult(s);
            }
        }.execute(manufCode);
    }
}
