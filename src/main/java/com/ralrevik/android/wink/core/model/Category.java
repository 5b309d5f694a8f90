/*
 * Builds and caches the device categories to show, in a fixed display order. getCategories fills
 * the static sAllCategories list by calling addCategory once per known type, and addCategory keeps
 * only the types named in the set from Product.getCategoriesWithProducts. getCategory searches
 * that same cached list, and clearCategories drops it so the next getCategories call rebuilds it.
 */
package com.ralrevik.android.wink.core.model;

import android.content.Context;

import com.ralrevik.android.wink.core.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Category {
    /**
     * Shared cache filled by getCategories. It is null before the first build and after
     * clearCategories.
     */
    public static List<Category> sAllCategories;

    public String mType;
    public int mNameRes;
    public int mIconRes;

    public Category(String type, int name, int icon) {
        mType = type;
        mNameRes = name;
        mIconRes = icon;
    }

    /**
     * Needs sAllCategories to be non-null, which getCategories sets just before its calls. A type
     * missing from the set is skipped, so only categories that have products are listed.
     */
    public static void addCategory(Set<String> allCategories, String type, int nameRes, int iconRes) {
        if (allCategories.contains(type)) {
            sAllCategories.add(new Category(type, nameRes, iconRes));
        }
    }

    /**
     * Setting the cache to null, rather than clearing it, makes the next getCategories call create
     * a new list and read the product set again.
     */
    public static void clearCategories() {
        sAllCategories = null;
    }

    public static final List<Category> getCategories(Context context) {
        // An empty list also triggers a rebuild, so if no known type has products the set is read
        // again on every call.
        if (sAllCategories == null || sAllCategories.isEmpty()) {
            sAllCategories = new ArrayList<>();
            // The order of the result comes from the call sequence below, not from this set. For
            // example, a set holding {"lights", "starter_kits"} yields starter_kits first, then
            // lights.
            Set<String> allCategories = Product.getCategoriesWithProducts(context);
            //add well know categories in the order we want them
            addCategory(allCategories, "starter_kits", R.string.wink_starter_kits, R.drawable.ic_device_starterkit);
            addCategory(allCategories, "wink_hub", R.string.hub, R.drawable.ic_device_hub_stroke);
            addCategory(allCategories, "alarms", R.string.alarms, R.drawable.ic_device_smokealarm_stroke);
            addCategory(allCategories, "echo", R.string.amazon_echo, R.drawable.ic_device_amazon_echo);
            addCategory(allCategories, "blinds", R.string.blinds, R.drawable.ic_device_blinds_stroke);
            addCategory(allCategories, "bridges", R.string.bridges, R.drawable.ic_device_pella_bridge_stroke);
            addCategory(allCategories, "camera", R.string.camera, R.drawable.ic_device_camera_stroke);
            addCategory(allCategories, "canaries", R.string.canary, R.drawable.ic_device_canary_stroke);
            addCategory(allCategories, "doorbell", R.string.doorbells, R.drawable.ic_device_ring_stroke);
            addCategory(allCategories, "energy_monitor", R.string.energy_monitors, R.drawable.ic_device_flex_living_stroke);
            addCategory(allCategories, "fans", R.string.fans, R.drawable.ic_device_fan_stroke);
            addCategory(allCategories, "fun", R.string.fun, R.drawable.ic_device_porkfolio_stroke);
            addCategory(allCategories, "garage_door", R.string.garage_door, R.drawable.ic_device_garagedoor_stroke);
            addCategory(allCategories, "google", R.string.google_assistant, R.drawable.ic_device_google_home_stroke);
            addCategory(allCategories, "heating_and_cooling", R.string.heating_and_cooling, R.drawable.ic_device_ac_stroke);
            addCategory(allCategories, "kitchen", R.string.kitchen, R.drawable.ic_device_fridge_stroke);
            addCategory(allCategories, "lawn_and_patio", R.string.lawn_and_patio, R.drawable.ic_device_sprinkler_stroke);
            addCategory(allCategories, "lights", R.string.lights, R.drawable.ic_device_lights_stroke);
            addCategory(allCategories, "locks", R.string.locks, R.drawable.ic_device_locks_stroke);
            addCategory(allCategories, "plumbing_water", R.string.plumbing_plus_water, R.drawable.ic_device_waterplumbng_stroke);
            addCategory(allCategories, "power", R.string.power, R.drawable.ic_device_pivotpower_stroke);
            addCategory(allCategories, "relay", R.string.relay, R.drawable.ic_device_projectone_stroke);
            addCategory(allCategories, "remotes", R.string.remotes, R.drawable.ic_device_pico_stroke);
            addCategory(allCategories, "sensors", R.string.sensors, R.drawable.ic_device_sensors_stroke);
            addCategory(allCategories, "water_heaters", R.string.water_heaters, R.drawable.ic_device_waterheater_stroke);
        }
        // Returns the shared list itself, so changes a caller makes to it change the cache.
        return sAllCategories;
    }

    /**
     * Linear scan of the cached categories that may build the cache first. Returns null for a type
     * with no products or no entry below.
     */
    public static Category getCategory(Context context, String type) {
        for (Category category : getCategories(context)) {
            if (category.mType.equals(type)) {
                return category;
            }
        }
        return null;
    }

    public String getType() {
        return mType;
    }
}
