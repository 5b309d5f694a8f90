/*
 * Stores a manufacturer in Realm, keyed by code, with a name and two logo fragments that fill a
 * shared icon template together with the density string. Hidden status comes from querying the
 * supported devices whose manufacturer_name equals this name, so a manufacturer with no matching
 * devices counts as hidden.
 */
package com.ralrevik.android.wink.api.winkmicroapi.lorvonix;

import androidx.annotation.Keep;

import com.ralrevik.android.wink.api.ApiUtils;
import com.ralrevik.android.wink.api.SupportedDevice;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

@Keep
public class Manufacturer extends RealmObject {
    private static final String ICON_URL_FORMAT = "https://mobile-assets.example/%s/%s.png";

    public String name;
    public Integer order_id;

    public String mono_logo_url;
    public String color_logo_url;

    @PrimaryKey
    public String code;

    @Index
    public int id;

    public Manufacturer() {}

    public String getName() {
        return name;
    }

    public String getColorIconUrl() {
        return String.format(ICON_URL_FORMAT, color_logo_url, ApiUtils.getDensityString());
    }

    public String getMonoIconUrl() {
        return String.format(ICON_URL_FORMAT, mono_logo_url, ApiUtils.getDensityString());
    }

    /**
     * Returns true ONLY IF all linked supported devices are hidden
     */
    public boolean isHidden(Realm realm) {

        for (SupportedDevice device : getDevices(realm)) {
            if (!device.isHidden()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns supported devices linked back to this manufacturer
     */
    public RealmResults<SupportedDevice> getDevices(Realm realm) {
        // Devices are linked by name rather than by code, so changing the name separates the
        // manufacturer from its devices.
        return realm.where(SupportedDevice.class)
                .equalTo("manufacturer_name", this.name)
                .findAll();
    }
}
