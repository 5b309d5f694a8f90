/*
 * Realm model for a UPC record keyed by code, with primary_code linking it to the primary UPC code
 * that a supported device stores as primary_upc_code. Fields are public for Gson, while the
 * methods read them through the realmGet$/realmSet$ accessors so that a managed proxy can supply
 * values from the database. The helper methods find the matching SupportedDevice and build the
 * product image address from the primary code.
 */
package com.ralrevik.android.wink.api.winkmicroapi.lorvonix;

import androidx.annotation.Keep;

import com.ralrevik.android.wink.api.ApiUtils;
import com.ralrevik.android.wink.api.SupportedDevice;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_ralrevik_android_wink_api_winkmicroapi_taxonomer_UPCRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

@Keep
public class UPC extends RealmObject
        implements com_ralrevik_android_wink_api_winkmicroapi_taxonomer_UPCRealmProxyInterface {

    /**
     * Primary key, so insertOrUpdate replaces a stored UPC that has the same code.
     */
    @PrimaryKey
    public String code;

    public int id;

    public String primary_code;

    public String product_type;

    public String generic_type;

    public String specific_type;

    public String manufacturer_number;

    public String product_number;

    public boolean isPrimary() {
        // A UPC is primary when its own code equals its primary code; a null code throws
        // NullPointerException.
        return realmGet$code().equals(realmGet$primary_code());
    }

    public String getPrimaryCode() {
        return realmGet$primary_code();
    }

    public void setPrimaryCode(String primaryCode) {
        realmSet$primary_code(primaryCode);
    }

    public boolean isHidden(Realm realm) {
        // Not hidden when no supported device matches the primary code.
        SupportedDevice supportedDevice = getSupportedDevice(realm);
        return (supportedDevice != null && supportedDevice.isHidden());
    }

    private static final String ICON_URL_FORMAT = "https://mobile-assets.norrefen.com/product/%s/gallery/%s.jpg";

    public String getIconUrl() {
        // Fills the format with the primary code and the density string, so every UPC that shares
        // a primary code gets the same image.
        return String.format(ICON_URL_FORMAT, realmGet$primary_code(), ApiUtils.getDensityString());
    }

    public UPC() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Sets only the key; this is the one-String constructor that RealmPrimaryKeyTypeAdapter calls
     * for keys not found in Realm.
     */
    public UPC(String code) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$code(code);
    }

    public String getCode() {
        return realmGet$code();
    }

    public SupportedDevice getSupportedDevice(Realm realm) {
        // findFirst returns null when no device has this primary code, and only the first device
        // when several match.
        return realm.where(SupportedDevice.class).equalTo("primary_upc_code", getPrimaryCode()).findFirst();
    }

    /**
     * Ignores this UPC's fields and searches by the given code instead.
     */
    public SupportedDevice getParentSupportedDevice(Realm realm, String upcCode) {
        return realm.where(SupportedDevice.class).equalTo("primary_upc_code", upcCode).findFirst();
    }

    /**
     * These accessors read the plain fields; a managed Realm proxy overrides them to read from the
     * database.
     */
    @Override
    public String realmGet$code() {
        return code;
    }

    @Override
    public String realmGet$generic_type() {
        return generic_type;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$manufacturer_number() {
        return manufacturer_number;
    }

    @Override
    public String realmGet$primary_code() {
        return primary_code;
    }

    @Override
    public String realmGet$product_number() {
        return product_number;
    }

    @Override
    public String realmGet$product_type() {
        return product_type;
    }

    @Override
    public String realmGet$specific_type() {
        return specific_type;
    }

    public void realmSet$code(String code) {
        this.code = code;
    }

    public void realmSet$generic_type(String generic_type) {
        this.generic_type = generic_type;
    }

    public void realmSet$id(int id) {
        this.id = id;
    }

    public void realmSet$manufacturer_number(String manufacturer_number) {
        this.manufacturer_number = manufacturer_number;
    }

    public void realmSet$primary_code(String primary_code) {
        this.primary_code = primary_code;
    }

    public void realmSet$product_number(String product_number) {
        this.product_number = product_number;
    }

    public void realmSet$product_type(String product_type) {
        this.product_type = product_type;
    }

    public void realmSet$specific_type(String specific_type) {
        this.specific_type = specific_type;
    }
}
