/*
 * Models a light bulb device with extra rules for "philips", "tcp", "ge" and "cree" bulbs. Philips
 * bulbs without a linked service are treated as offline. For the exact LightBulb class,
 * updateState then only persists locally and reports success after a delay instead of calling the
 * inherited update. A constant, HUE_REMOTE_AVAILABLE, decides whether the hue remote is on, off or
 * read from a user preference, and several checks combine it with the manufacturer and linked
 * service id. Add, update and delete go straight to the REST endpoints under "light_bulbs".
 */
package com.ralrevik.android.wink.api.lightbulb;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.RestManager;
import com.ralrevik.android.wink.api.WinkAPI;
import com.ralrevik.android.wink.api.WinkDevice;

import java.util.Arrays;
import java.util.List;

public class LightBulb extends WinkDevice {

    /**
     * Set to ON, so isHueRemoteEnabled returns true without reading preferences.
     */
    public static final HUE_STATE HUE_REMOTE_AVAILABLE = HUE_STATE.ON;

    public static enum HUE_STATE {
        OFF,
        ON,
        TOGGLE
    }

    public String light_bulb_id;

    public static boolean isHueRemoteEnabled(Context context) {
        switch (HUE_REMOTE_AVAILABLE) {
            case ON:
                return true;
            case TOGGLE:
                SharedPreferences sp = CacheableApiElement.getUserSpecificPrefs(context);
                // The preference defaults to enabled when it has never been written.
                return sp.getBoolean("HUE_REMOTE_ENABLED", true);
            case OFF:
            default:
                return false;
        }
    }

    public static boolean isSingleDiskColorPickerEnabled(Context context) {
        SharedPreferences sp = CacheableApiElement.getUserSpecificPrefs(context);
        // The preference is read only on staging builds; everywhere else the single-disk picker is
        // on.
        if (sp != null && WinkAPI.isStaging()) {
            return sp.getBoolean("USE_SINGLE_DISK_COLOR_PICKER", true);
        }
        return true;
    }

    public static List<LightBulb> retrieveDevices() {
        return (List<LightBulb>) retrieveList("light_bulb");
    }

    public void add(Context context, ResponseHandler responseHandler) {
        RestManager.postWithAuth(context, "/users/me/light_bulbs", this, responseHandler);
    }

    public List<String> automatedDesiredStateFields(Context context) {
        return Arrays.asList("powered", "brightness", "color_model", "color_temperature", "hue", "saturation", "color", "color_x", "color_y");
    }

    @Override
    public List<String> automatedPoweredOnlyFields(Context context) {
        // The same fields as the desired-state list, minus "powered".
        return Arrays.asList("brightness", "color_model", "color_temperature", "hue", "saturation", "color", "color_x", "color_y");
    }

    public boolean canBeShared(Context context) {
        // A philips bulb is shareable only once it has a linked service id; others defer to the
        // inherited rule.
        return !("philips".equals(getDeviceManufacturer()) && getLinkedServiceId() == null) && super.canBeShared(context);
    }

    public void delete(Context context, BaseResponseHandler responseHandler) {
        RestManager.deleteWithAuth(context, String.format("/light_bulbs/%s", light_bulb_id), responseHandler);
    }

    public String getDeprecatedId() {
        return light_bulb_id;
    }

    public boolean getHubConnection(Context context) {
        boolean hueOffline = isHueOffline(context);
        // For an unlinked philips bulb, the hub check from the parent is skipped and only the
        // offline flag counts.
        if ("philips".equals(getDeviceManufacturer()) && linked_service_id == null) {
            return !hueOffline;
        }

        return !hueOffline && super.getHubConnection(context);
    }

    @Override
    public boolean hasConnection(Context context) {
        return !isHueOffline(context) && super.hasConnection(context);
    }

    public boolean hasRemoteControl(Context context) {
        // "tcp" bulbs never offer remote control, and philips bulbs offer it only while the hue
        // remote is enabled.
        if ("tcp".equals(getDeviceManufacturer())) {
            return false;
        } else if (!isHueRemoteEnabled(context) && "philips".equals(getDeviceManufacturer())) {
            return false;
        }
        return super.hasRemoteControl(context);
    }

    public final boolean isHueOffline(Context context) {
        // The class-name comparison makes this true only for plain LightBulb instances, never for
        // subclasses.
        return linked_service_id == null && "philips".equals(getDeviceManufacturer()) && getClass().getName().equals(LightBulb.class.getName());
    }

    public boolean isRemovable() {
        // Only bulbs that belong to no gang (gang_id null) can be removed.
        return gang_id == null;
    }

    /**
     * Copies identity, ownership, capability, icon and hidden-time fields from the update into
     * this bulb, leaving its other fields, such as state, untouched, and returns this for
     * chaining.
     */
    public LightBulb mergeBulb(LightBulb updatedBulb) {
        light_bulb_id = updatedBulb.light_bulb_id;
        linked_service_id = updatedBulb.linked_service_id;
        upc_id = updatedBulb.upc_id;
        name = updatedBulb.name;
        hub_id = updatedBulb.hub_id;
        object_id = updatedBulb.object_id;
        object_type = updatedBulb.object_type;
        capabilities = updatedBulb.capabilities;
        icon_id = updatedBulb.icon_id;
        setHiddenAt(updatedBulb.getHiddenAt());
        return this;
    }

    @Override
    public boolean needsLinkedService(Context context) {
        return isHueRemoteEnabled(context) && "philips".equals(getDeviceManufacturer()) && (getLinkedServiceId()) == null;
    }

    @Override
    public boolean reportsState(Context context) {
        String manufacturer = getDeviceManufacturer();
        // Neither "tcp" nor "philips" bulbs are trusted to report state, whatever the parent says.
        return !"tcp".equals(manufacturer) && !"philips".equals(manufacturer) && super.reportsState(context);
    }

    @Override
    public boolean shouldPromptAddAnother(Context context) {
        String manufacturer = getDeviceManufacturer();
        return "ge".equals(manufacturer) || "cree".equals(manufacturer);
    }

    @Override
    public boolean supportsField(String key) {
        if ("brightness".equals(key)) {
            // With no capability field list at all, brightness is assumed supported.
            if (getCapabilities() == null || getCapabilities().fields == null || getCapabilities().fields.size() == 0) {
                return true;
            }
        } else if ("hue".equals(key)) {
            //Hue only counts when saturation is supported too
            return super.supportsField(key) && super.supportsField("saturation");
        }
        return super.supportsField(key);
    }

    public void update(Context context, ResponseHandler responseHandler) {
        RestManager.putWithAuth(context, String.format("/light_bulbs/%s", light_bulb_id), this, responseHandler);
    }

    @Override
    public void updateState(final Context context, final ResponseHandler responseHandler) {
        // Applies when the bulb is a plain LightBulb from "philips" and is not both remote-enabled
        // and linked, so no request is sent.
        if (!(isHueRemoteEnabled(context) && linked_service_id != null) && "philips".equals(getDeviceManufacturer()) && getClass().getName().equals(LightBulb.class.getName())) {
            //Only update the local cache, then report success after a short delay
            persist(context);
            // Handler() binds to the calling thread's Looper, so this path must run on a thread
            // that has one.
            final Handler handler = new Handler();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The pending desired state is cleared even when no handler is given, but the
                    // second persist and the callbacks then do not run.
                    setDesiredState(new ObjectState());
                    if (responseHandler != null) {
                        responseHandler.onSuccess(LightBulb.this);
                        persist(context);
                        responseHandler.onFinish();
                    }
                }
            };
            // Success is reported 1000 ms after the local persist.
            handler.postDelayed(runnable, 1000);
            return;
        }
        super.updateState(context, responseHandler);
    }

    @Override
    public boolean canCauseSelf() {
        return false;
    }

    @Override
    public String getDeprecatedType() {
        return "light_bulb";
    }

    @Override
    public String getPluralType() {
        return "light_bulbs";
    }

    @Override
    public boolean isCause() {
        return true;
    }

    @Override
    public boolean isEffect() {
        return true;
    }
}
