/*
 * Models a hub returned by the REST API. It adds static lookups over the cached list of "hub"
 * elements, per-hub commands that post to hub-specific endpoints through RestManager, and queries
 * over cached devices whose hub_id matches this hub. Lookups such as hubByLocalId,
 * retrieveByManufacturerId and retrievePreferredHub read only the local cache, so they find
 * nothing until hubs have been fetched and persisted. The last-used hub is stored in a private
 * SharedPreferences file under a key built by hubList. persistAsLastUsedHub writes it and
 * retrievePreferredHub reads it, so both must be given the same model list. When isRelay holds,
 * the trigger overrides expose two button triggers backed by cached Button elements.
 */
package com.ralrevik.android.wink.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.api.util.ApiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Hub extends WinkDevice {

    public static final Logger log = LoggerFactory.getLogger(Hub.class);

    /**
     * Each constant's toString() is sent as the last URL path segment, so renaming a constant
     * changes the endpoint that is called.
     */
    public enum ZwaveCommands {
        learn_mode,
        controller_reset,
        controller_shift,
        remove_failed_node,
        replace_failed_node
    }

    private String uuid;

    /**
     * Delegates to the generic cached fetch for the "hubs" collection; the result arrives
     * asynchronously through onResponse.
     */
    public static void fetch(String server_id, Context context, WinkDevice.ResponseHandler onResponse) {
        CacheableApiElement.fetch("hubs", server_id, context, onResponse);
    }

    /**
     * Scans the cached hubs linearly, comparing against getLocalId(), whose source depends on the
     * hub kind. Returns the first match, or null for a null id, an empty or missing cache, or no
     * match.
     */
    public static Hub hubByLocalId(String localId) {
        Hub result = null;
        List<Hub> hubs = retrieveDevices();
        if(localId != null && hubs != null && hubs.size() > 0) {
            for(Hub hub : hubs) {
                if(localId.equals(hub.getLocalId())) {
                    result = hub;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Builds the preference-key suffix by prefixing each id with "/": ["a","b"] gives "/a/b". A
     * null list is treated as the single id "bridge", giving "/bridge", and an empty list gives
     * "".
     */
    public static String hubList(List<String> hubIds) {
        String key = "";
        if (hubIds == null) {
            hubIds = Arrays.asList(new String[]{"bridge"});
        }
        for (String ppId : hubIds) {
            key += "/" + ppId;
        }
        return key;
    }

    /**
     * Keeps, in their original order, the hubs whose manufacturer_device_model appears in hubIds.
     * A null hubIds yields an empty list, but hubs itself must not be null because it is iterated
     * directly.
     */
    public static List<Hub> hubsByModels(List<String> hubIds, List<Hub> hubs) {
        List<Hub> supportedHubs = new ArrayList<Hub>();
        for (Hub hub : hubs) {
            if (hubIds != null && hub.manufacturer_device_model != null &&
                    hubIds.contains(hub.manufacturer_device_model)) {
                supportedHubs.add(hub);
            }
        }
        return supportedHubs;
    }

    // Hub.id
    public static Hub retrieve(String id) {
        // Uses the singular "hub" type, the same key that retrieveDevices passes to retrieveList.
        return (Hub) WinkDevice.retrieve("hub", id);
    }

    /**
     * Returns the first cached hub whose manufacturer and manufacturer_device_id both equal the
     * arguments. Hubs with either field null are skipped, and a null argument never matches.
     */
    public static Hub retrieveByManufacturerId(String manufacturer, String manufacturerId) {
        List<Hub> hubs = retrieveDevices();
        if(hubs == null) return null;
        for(Hub hub : hubs) {
            if(hub.getDeviceManufacturer()!=null &&
               hub.manufacturer_device_id!=null &&
               hub.getDeviceManufacturer().equals(manufacturer) &&
               hub.manufacturer_device_id.equals(manufacturerId)) {
                return hub;
            }
        }
        return null;
    }


    public static List<Hub> retrieveDevices() {
        // This unchecked cast relies on the cache holding only Hub instances under "hub".
        return (List<Hub>) CacheableApiElement.retrieveList("hub");
    }

    public static List<Hub> retrieveHubsByModels(List<String> hubIds) {
        return hubsByModels(hubIds, retrieveDevices());
    }

    /**
     * Prefers the hub saved by persistAsLastUsedHub for the same hubIds. If nothing was saved, or
     * the saved key no longer resolves in the cache, it falls back to the first element of hubs,
     * and returns null when hubs is empty. hubs must not be null.
     */
    public static Hub retrievePreferredHub(Context context, List<Hub> hubs, List<String> hubIds) {
        SharedPreferences preferences = context.getSharedPreferences("winkdevices", Context.MODE_PRIVATE);
        String savedHubKey = preferences.getString(String.format("last_used_hub:%s", hubList(hubIds)), null);
        Hub preferredHub = null;
        if (savedHubKey != null) {
            preferredHub = Hub.retrieve(savedHubKey);
        }
        if (preferredHub != null) {
            return preferredHub;
        } else if (hubs.size() > 0) {
            return hubs.get(0);
        } else {
            return null;
        }
    }

    public boolean deviceIsAttached(WinkDevice device) {
        // A hub never counts as attached to itself; any other device matches when its hub id
        // equals this hub's getId().
        return !device.equals(this) && getId().equals(device.getHubId());
    }
    public void setPairingMode(String val) {
        setState("pairing_mode", val);
    }

    public void setPairingDeviceTypeSelector(String val) {
        setState("pairing_device_type_selector", val);
    }

    /**
     * Start and end are sent only when enabling, so disabling leaves any earlier window values as
     * they were.
     */
    public void setOTA(boolean enabled, int startTime, int endTime) {
        setState("ota_enabled", enabled);
        if(enabled) {
            setState("ota_window_start", startTime);
            setState("ota_window_end", endTime);
        }
    }

    public void sendZWaveCommand(Context context, ZwaveCommands command, String localId, BaseResponseHandler responseHandler) {
        String url;
        // The node commands also need the target node's localId as a query parameter, while the
        // controller commands ignore localId. The default branch cannot be reached with the
        // current constants, but it keeps url definitely assigned.
        switch(command) {
            case controller_reset:
            case controller_shift:
            case learn_mode:
                url=String.format("/hubs/%s/zwave/%s", hub_id, command.toString());
                break;
            case remove_failed_node:
            case replace_failed_node:
                url=String.format("/hubs/%s/zwave/%s?local_id=%s", hub_id, command.toString(), localId);
                break;
            default:
                throw new IllegalStateException("Unexpected zwave command");
        }
        // Posts with no body, so the outcome reaches the caller only through responseHandler.
        RestManager.postWithAuth(context, url, (ApiElement) null, responseHandler);
    }

    @Override
    public String getDeprecatedId() {
       return hub_id;
    }

    @Override
    public String getPluralType() {
        return "hubs";
    }

    @Override
    public String getDeprecatedType() {
        return "hub";
    }

    /**
     * For the hub kind where isPhilipsHub holds, the manufacturer id serves as the local id. Other
     * hubs read local_control_id from the last reading, and return null when there is no reading
     * yet.
     */
    @Override
    public String getLocalId() {
        if (isPhilipsHub())
            return getManufacturerId();
        if(getLastReading()!=null)
            return getLastReading().getStringValue("local_control_id");
        return null;
    }

    public void startTransfer(Context context, String activationCode, String replacementId, JsonResponseHandler responseHandler) {
        String url = String.format("/hubs/%s/transfer", getId());
        // The activation code becomes backup_code and the replacement id becomes transfer_hub_id
        // in the posted body.
        TransferPayload payload = new TransferPayload(activationCode, replacementId);
        RestManager.postWithAuth(context, url, payload, responseHandler);
    }

    public void setKiddeRadioCode(int code) {
        setState("kidde_radio_code", code);
    }

    public void add(Context context, final WinkDevice.ResponseHandler responseHandler) {
        String url = String.format("/users/me/hubs");
        // Posts this hub object itself as the body to the current user's hub collection.
        RestManager.postWithAuth(context, url, this, responseHandler);
    }

    public void transferPrecheck(final Context context, String replacementId, JsonResponseHandler responseHandler) {
        // A read-only request against the replacement hub, made before startTransfer begins the
        // transfer.
        String url = String.format("/hubs/%s/transfer/precheck?transfer_hub_id=%s", getId(), replacementId);
        RestManager.getWithAuth(context, url,  responseHandler);
    }

    public boolean isWinkHub2() {
        // Matched by primary UPC code, unlike the other is* checks, which match
        // manufacturer_device_model.
        return "wink_hub_2".equals(primary_upc_code);
    }

    public boolean isWinkHub() {
        return "wink_hub".equals(manufacturer_device_model);
    }

    public boolean isLinkHub() { return "quirky_ge_gateway".equals(manufacturer_device_model); }

    public boolean isRelay() { return "wink_relay".equals(manufacturer_device_model); }

    public boolean isPhilipsHub() { return "philips_hub".equals(manufacturer_device_model); }


    // Old Wink Hubs: no reported firmware and an early creation time, or firmware below 0.86.0
    public boolean needsRecovered() {
        String firmwareVersion = getDisplayStringValue("firmware_version");
        // Only hubs where isWinkHub holds are checked; every other model returns false. A negative
        // result from compareFirmwareVersions means the reported version is lower than 0.86.0.
        if(isWinkHub()) {

            return ((firmwareVersion == null && created_at < 1433950000L) ||
                   (firmwareVersion != null && ApiUtils.compareFirmwareVersions(firmwareVersion, "0.86.0") < 0));
        }
        return false;
    }

    public void persistAsLastUsedHub(Context context, List<String> hubIds) {
        SharedPreferences preferences = context.getSharedPreferences("winkdevices", Context.MODE_PRIVATE);
        String key = String.format("last_used_hub:%s", hubList(hubIds));
        // Stores getKey(), the value that retrievePreferredHub later passes to Hub.retrieve, so
        // the two must stay compatible. apply() writes to disk asynchronously.
        preferences.edit().putString(key, getKey()).apply();
    }

    public void fetchVersions(Context context, CacheableApiElement.ListResponseHandler responseHandler) {
        // The locale is sent as Locale.toString(), for example "en_US", and only versions marked
        // available are requested.
        String url = String.format("/hubs/%s/versions?filter=available&locale=%s",
                getId(), Locale.getDefault().toString());
        RestManager.getWithAuth(WinkAPI.getContext(), url, responseHandler);
    }

    public void updateFirmware(final Context context, final CacheableApiElement.ResponseHandler responseHandler) {
        String url = String.format("/hubs/%s/update_firmware", getId());
        RestManager.postWithAuth(context, url, (ApiElement)null, new BaseResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // refresh from server to see updated status
                Hub.this.fetch(context, new CacheableApiElement.ResponseHandler() {

                    @Override
                    public void onSuccess(CacheableApiElement element) {
                        element.persist(context);
                        if(responseHandler!=null) {
                            responseHandler.onSuccess(element);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, String error) {
                        if(responseHandler!=null) {
                            responseHandler.onFailure(e, error);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable e, String error) {
                if(responseHandler!=null) {
                    responseHandler.onFailure(e, error);
                }
            }
        });
    }


    // Robots
    @Override
    public List<Condition> getTriggers() {
        // Builds one "pressed" condition per relay button, two in all, each on a new Button
        // instance rather than a cached one.
        if (isRelay()) {
            List<Condition> triggers = new ArrayList<>();
            for(int buttonNumber = 0; buttonNumber<2; buttonNumber++) {
                Button buttonDevice = new Button();
                triggers.add(Condition.createBooleanCause(buttonDevice, "pressed", true));
            }
            return triggers;
        }
        return super.getTriggers();
    }

    @Override
    public CacheableApiElement getTriggerElement(int triggerNumber) {
        if(hasTriggers() )  {
            return retrieveButton(triggerNumber);
        }
        return super.getTriggerElement(triggerNumber);
    }

    @Override
    public Robot[] filterTriggerRobots(List<Robot> robots){
        if(hasTriggers()){
            log.debug("filterTriggerRobots, hasTriggers!");
            Robot result[] = new Robot[2];
            for(Robot robot : robots) {
                Button[] buttons = retrieveButtons();
                for(int i=0;i<buttons.length; i++) {
                    if(robot.hasCauseDevice(buttons[i])) {
                        result[i] = robot;
                        break;
                    }
                }
            }
            return result;
        }
        return super.filterTriggerRobots(robots);
    }

    @Override
    public Robot createTriggerRobot(int triggerNumber) {
        if(hasTriggers()) {
            return Robot.createRelayRobot(this, triggerNumber);
        }
        return super.createTriggerRobot(triggerNumber);
    }

    @Override
    public String getTriggerObservedField(int trigger) {
        if(hasTriggers()) {
            return "pressed";
        }
        return  super.getTriggerObservedField(trigger);
    }

    @Override
    public boolean hasTriggers() {
        return isRelay();
    }
    /**
     * triggerNumber must be 0 or 1, or the array index throws. The result is null when that button
     * is not cached.
     */
    public Button retrieveButton(int triggerNumber) {
        return retrieveButtons()[triggerNumber];
    }
    /**
     * Collects the cached buttons on this hub, putting local id "4" in slot 0 and "5" in slot 1. A
     * later duplicate overwrites an earlier one, and buttons with other ids are ignored.
     */
    public Button[] retrieveButtons() {
        Button[] result = new Button[2];
        List<Button> buttons = Button.retrieveList();
        for(Button button: buttons) {
            if(button.getHubId()!=null && button.getHubId().equals(getId())) {
                String localId = button.getLocalId();
                if("4".equals(localId))
                    result[0] = button;
                else if("5".equals(localId))
                    result[1] = button;
            }
        }
        return result;
    }

    @Override
    public boolean isCause() {
        return false;
    }

    @Override
    public boolean isEffect() {
        return false;
    }

    @Override
    public boolean canCauseSelf() {
        return false;
    }

    @Override
    public List<String> automatedDesiredStateFields(Context context) {
        return null;
    }

    @Override
    public boolean hasConnection(Context context) {
        // A missing "connection" value defaults to true, so the hub counts as connected unless it
        // is reported disconnected and is not currently updating firmware.
        return getDisplayBooleanValue("connection", true) ||
               getDisplayBooleanValue("updating_firmware");
    }

    @Override
    public boolean hasLocalControl(Context context) {
        // Local control depends only on whether APIService holds a local hub entry for this id.
        if (APIService.getAPIService().getLocalHub(getId()) == null) {
            return false;
        }

        return true;
    }

    /**
     * Returns false at once without local control; otherwise returns true as soon as any cached
     * device with this hub_id reports local control.
     */
    public boolean hasLocallyControllableDevices(Context context) {
        if(!hasLocalControl(context)) return false;

        List<WinkDevice> devices = (List<WinkDevice>) (List) CacheableApiElement.retrieveList(WinkDevice.DEVICE_TYPES);
        for(WinkDevice device : devices) {
            if(device.hub_id!=null && device.hub_id.equals(hub_id)) {

                if (device.hasLocalControl(context)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Request body for startTransfer, holding the activation code and the replacement hub id.
     */
    public static final class TransferPayload extends ApiElement {

        public String backup_code;

        public String transfer_hub_id;

        public TransferPayload(String backup, String replacementHubId) {
            this.backup_code = backup;
            this.transfer_hub_id = replacementHubId;
        }
    }

    public  List<WinkObjectReference> retrieveAllAttachedDevices() {
        List<WinkObjectReference> attachedDevices = new ArrayList<>();
        // Matches devices on hub_id, the deprecated id, whereas deviceIsAttached compares against
        // getId().
        List<WinkDevice> devices = (List<WinkDevice>) (List) CacheableApiElement.retrieveList(WinkDevice.DEVICE_TYPES);
        for (WinkDevice device : devices) {
            if (device.hub_id != null && device.hub_id.equals(hub_id)) {
                attachedDevices.add(device.getReference());
            }
        }
        return attachedDevices;
    }

    /**
     * Keys each device by its local id. Devices without a local id are skipped, and when two
     * devices share an id the last one wins.
     */
    public  Map<String, WinkObjectReference> retrieveAttachedDevices() {
        Map<String, WinkObjectReference> attachedDevices = new HashMap<>();
        List<WinkDevice> devices = (List<WinkDevice>) (List) CacheableApiElement.retrieveList(WinkDevice.DEVICE_TYPES);
        for (WinkDevice device : devices) {
            if (device.hub_id != null && device.hub_id.equals(hub_id) && device.getLocalId() != null) {
                attachedDevices.put(device.getLocalId(), device.getReference());
            }
        }
        return attachedDevices;
    }

    @Override
    public void setDeviceManufacturer(String deviceManufacturer) {
        super.setDeviceManufacturer(deviceManufacturer);
    }

    public boolean displayLutronTransferFlow() {
        List<WinkDevice> allDevices = WinkDevice.retrieveAllDevices();
        // True as soon as any device chosen by lutronDevicesForHubTransfer for this hub reports
        // needsRepair.
        List<WinkDevice> devicesThatNeedRepair = WinkDevice.lutronDevicesForHubTransfer(getId(), allDevices);
        for (WinkDevice device : devicesThatNeedRepair) {
            if (device.needsRepair()) {
                return true;
            }
        }
        return false;
    }

    public boolean displayTransferFlow() {
        boolean shouldDisplay = false;

        // Example: a hub where isWinkHub2 holds has exactly one attached device, and another
        // cached hub where isWinkHub holds has three, so the flow is shown. If that other hub had
        // only one device, it would not be shown.
        if (isWinkHub2()) {
            List<WinkObjectReference> devices = retrieveAllAttachedDevices();
            if (devices.size() == 1) {
                List<Hub> allHubs = (List<Hub>) (List) CacheableApiElement.retrieveList("hub");
                for (Hub hub : allHubs) {
                    if (hub.isWinkHub() && hub.retrieveAllAttachedDevices().size() > 1) {
                        shouldDisplay = true;
                        break;
                    }
                }
            }
        }

        return shouldDisplay;
    }

    @Override
    public boolean shouldDisplay() {
        String[] lifetimesEnabledHubModels = {
                "wink_hub", "quirky_ge_gateway", "wink_relay", "wink_hub2",
        };

        // Both conditions are required: the model must be in the list and the superclass check
        // must pass.
        return Arrays.asList(lifetimesEnabledHubModels).contains(manufacturer_device_model) && super.shouldDisplay();
    }

    public boolean isInTransferMode() {
        // Any non-null transfer_mode value counts, whatever its content.
        return getDisplayStringValue("transfer_mode") != null;
    }

    /**
     * Reads back kidde_radio_code, the field that setKiddeRadioCode sets.
     */
    public int getKiddeRadioCode() { return getDisplayIntegerValue("kidde_radio_code");}

    @Override
    public String getNavigationType() {
        String navigationType = null;
        // Relays navigate as "Relay"; every other hub uses the superclass choice.
        if(isRelay())
            navigationType="Relay";
        else
            navigationType=super.getNavigationType();
        return navigationType;
    }

    @Override
    public String getName() {
        return name;
    }
}
