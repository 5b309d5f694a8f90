/*
 * Stand-in for the interface Realm's annotation processor generates for the SupportedDevice model:
 * one getter and setter per persisted field.
 */
package io.realm;

/**
 * Declares a getter and setter pair, named realmGet$ or realmSet$ plus the field name, for each
 * persisted field of the device model; the to-many fields are RealmLists of the string and UPC
 * models, and capabilities holds a single object.
 */
public interface com_ralrevik_android_wink_api_SupportedDeviceRealmProxyInterface {
    public RealmList<com.ralrevik.android.wink.api.winkmicroapi.lorvonix.RealmString> realmGet$categories();
    public void realmSet$categories(RealmList<com.ralrevik.android.wink.api.winkmicroapi.lorvonix.RealmString> value);
    public String realmGet$category_code();
    public void realmSet$category_code(String value);
    public com.ralrevik.android.wink.api.winkmicroapi.lorvonix.Capabilities realmGet$capabilities();
    public void realmSet$capabilities(com.ralrevik.android.wink.api.winkmicroapi.lorvonix.Capabilities value);
    public String realmGet$configuration_version_android();
    public void realmSet$configuration_version_android(String value);
    public String realmGet$declined_url_component();
    public void realmSet$declined_url_component(String value);
    public String realmGet$default_name();
    public void realmSet$default_name(String value);
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$ios_url_scheme();
    public void realmSet$ios_url_scheme(String value);
    public String realmGet$linked_service();
    public void realmSet$linked_service(String value);
    public String realmGet$model_name();
    public void realmSet$model_name(String value);
    public String realmGet$object_type();
    public void realmSet$object_type(String value);
    public RealmList<com.ralrevik.android.wink.api.winkmicroapi.lorvonix.RealmString> realmGet$pairing_device_types();
    public void realmSet$pairing_device_types(RealmList<com.ralrevik.android.wink.api.winkmicroapi.lorvonix.RealmString> value);
    public String realmGet$pairing_mode();
    public void realmSet$pairing_mode(String value);
    public String realmGet$pairing_prefix();
    public void realmSet$pairing_prefix(String value);
    public String realmGet$parent_device_primary_upc_code();
    public void realmSet$parent_device_primary_upc_code(String value);
    public RealmList<com.ralrevik.android.wink.api.winkmicroapi.lorvonix.UPC> realmGet$required_hub_models();
    public void realmSet$required_hub_models(RealmList<com.ralrevik.android.wink.api.winkmicroapi.lorvonix.UPC> value);
    public String realmGet$required_product_upc_code();
    public void realmSet$required_product_upc_code(String value);
    public String realmGet$router_ip();
    public void realmSet$router_ip(String value);
    public RealmList<com.ralrevik.android.wink.api.winkmicroapi.lorvonix.UPC> realmGet$upc_codes();
    public void realmSet$upc_codes(RealmList<com.ralrevik.android.wink.api.winkmicroapi.lorvonix.UPC> value);
    public String realmGet$android_package_name();
    public void realmSet$android_package_name(String value);
    public String realmGet$device_manufacturer();
    public void realmSet$device_manufacturer(String value);
    public String realmGet$ios_package_name();
    public void realmSet$ios_package_name(String value);
    public String realmGet$device_model();
    public void realmSet$device_model(String value);
    public String realmGet$device_radio();
    public void realmSet$device_radio(String value);
    public String realmGet$provisioning_upc_code();
    public void realmSet$provisioning_upc_code(String value);
    public String realmGet$provisioning_version_android();
    public void realmSet$provisioning_version_android(String value);
    public String realmGet$deprovisioning_version_android();
    public void realmSet$deprovisioning_version_android(String value);
    public String realmGet$manufacturer_name();
    public void realmSet$manufacturer_name(String value);
    public String realmGet$ssid_prefix();
    public void realmSet$ssid_prefix(String value);
    public String realmGet$primary_upc_code();
    public void realmSet$primary_upc_code(String value);
}
