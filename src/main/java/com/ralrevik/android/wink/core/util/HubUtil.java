/*
 * Maps a Hub to Android resource IDs for its full name, short label, illustration, photo and
 * stroke by testing its type and manufacturer_device_model in a fixed order, where the first match
 * wins. Several methods return 0 for a null or unmatched hub, and stroke lookups are passed on to
 * ObjectUtil.
 */
package com.ralrevik.android.wink.core.util;

import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.core.R;

public class HubUtil {

    /**
     * A null hub or a philips_hub model yields hue_bridge, and a bridge type yields
     * verilock_translator. Any other model goes to the String overload, so an unmatched model
     * returns 0.
     */
    public static int getDisplayRes(Hub hub) {
        if (hub != null && !"philips_hub".equals(hub.manufacturer_device_model)) {
            if (hub.getType().equals("bridge")) return R.string.verilock_translator;
            return HubUtil.getDisplayRes(hub.manufacturer_device_model);
        } else return R.string.hue_bridge;
    }

    /**
     * The type test runs before the model tests, so a bridge is labelled translator whatever its
     * model. A null or unmatched hub falls back to the hub string, so this method never returns 0.
     */
    public static int getAbbrDisplayRes(Hub hub) {
        if (hub != null) {
            if ("bridge".equals(hub.getType())) return R.string.translator;
            if ("wink_relay".equals(hub.manufacturer_device_model)) return R.string.relay;
            if ("wink_hub".equals(hub.manufacturer_device_model)) return R.string.hub;
            if ("wink_hub2".equals(hub.manufacturer_device_model)) return R.string.hub;
            if ("philips_hub".equals(hub.manufacturer_device_model)) return R.string.hue_bridge;
        }
        return R.string.hub;
    }

    /**
     * A null or unknown name returns 0, which Android never uses as a resource ID, so callers must
     * check for 0 before using the result.
     */
    public static int getDisplayRes(String hubType) {
        if ("wink_relay".equals(hubType)) return R.string.wink_relay;
        if ("wink_hub".equals(hubType)) return R.string.wink_hub;
        if ("wink_hub2".equals(hubType)) return R.string.wink_hub2;
        if ("quirky_ge_gateway".equals(hubType)) return R.string.link_hub;

        return 0;
    }

    public static int getIllustrationRes(Hub hub) {
        if (hub != null) {
            if ("bridge".equals(hub.getType())) return R.drawable.ic_device_verilocktranslator;
            if ("wink_relay".equals(hub.manufacturer_device_model)) return R.drawable.wink_relay_illustration;
            if ("wink_hub".equals(hub.manufacturer_device_model)) return R.drawable.wink_hub_illustration;
            if ("wink_hub2".equals(hub.manufacturer_device_model)) return R.drawable.ic_device_hub2_selection;
            if ("quirky_ge_gateway".equals(hub.manufacturer_device_model)) return R.drawable.ge_link_hub_illustration;
        }

        return 0;
    }

    /**
     * The Hub 2 case uses isWinkHub2() rather than a model string; a bridge or a wink_hub returns
     * 0.
     */
    public static int getPhotoRes(Hub hub) {
        if (hub != null) {
            if ("wink_relay".equals(hub.manufacturer_device_model)) return R.drawable.wink_relay_photo;
            if ("quirky_ge_gateway".equals(hub.manufacturer_device_model)) return R.drawable.ge_link_hub_photo;
            if (hub.isWinkHub2()) return R.drawable.wink_hub2_connect;
        }
        return 0;
    }

    /**
     * The hub is dereferenced without a null check, so callers must pass a non-null hub; anything
     * unmatched falls back to the generic hub stroke.
     */
    public static int getStrokeRes(Hub hub) {
        if ("bridge".equals(hub.getType())) {
            return ObjectUtil.getStrokeRes("bridge");
        }
        else if (hub.isLinkHub()) {
            return ObjectUtil.getStrokeRes("quirky_ge_gateway");
        }
        else if (hub.isRelay()) {
            return ObjectUtil.getStrokeRes("Relay");
        }
        else if (hub.isWinkHub2()) {
            return ObjectUtil.getStrokeRes("wink_hub2");
        }
        return ObjectUtil.getStrokeRes("hub");
    }
}
