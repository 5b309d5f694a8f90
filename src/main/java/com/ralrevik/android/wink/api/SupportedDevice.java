/*
 * Stores one supported device type as a Realm object and answers questions about it. Every helper
 * reads through the realmGet$ accessors rather than the fields, so a Realm proxy subclass that
 * overrides those accessors supplies the values instead. isHidden combines required-field checks,
 * a feature flag check against the signed-in user and the category test from hasAddToWinkCategory.
 * queryScore ranks the device against a search string. The remaining helpers turn UPC lists into
 * plain codes or names, or query the UPC table in a Realm passed in by the caller.
 */
package com.ralrevik.android.wink.api;

import androidx.annotation.Keep;

import com.google.common.base.CaseFormat;
import com.ralrevik.android.wink.api.winkmicroapi.lorvonix.ByPrimaryKey;
import com.ralrevik.android.wink.api.winkmicroapi.lorvonix.RealmString;
import com.ralrevik.android.wink.api.winkmicroapi.lorvonix.UPC;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.com_ralrevik_android_wink_api_SupportedDeviceRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.List;

@Keep
public class SupportedDevice extends RealmObject
        implements com_ralrevik_android_wink_api_SupportedDeviceRealmProxyInterface {
    /**
     * Category values; hasAddToWinkCategory needs one that begins with add_to_wink, or isHidden
     * hides the device.
     */
    @ByPrimaryKey
    private RealmList<RealmString> categories;
    private String category_code;
    private com.ralrevik.android.wink.api.winkmicroapi.lorvonix.Capabilities capabilities;
    private String configuration_version_android;
    private String declined_url_component;
    private String default_name;
    private String id;
    private String ios_url_scheme;
    private String linked_service;
    private String model_name;
    private String object_type;
    @ByPrimaryKey
    private RealmList<RealmString> pairing_device_types;
    private String pairing_mode;
    private String pairing_prefix;
    private String parent_device_primary_upc_code;
    /**
     * Hub UPCs that getRequiredHubModels turns into hub model names.
     */
    @ByPrimaryKey
    private RealmList<UPC> required_hub_models;
    private String required_product_upc_code;
    private String router_ip;
    /**
     * Each UPC here supplies one entry of getUpcCodes, in list order.
     */
    @ByPrimaryKey
    private RealmList<UPC> upc_codes;
    private String android_package_name;
    private String device_manufacturer;
    private String ios_package_name;
    private String device_model;
    private String device_radio;
    private String provisioning_upc_code;
    private String provisioning_version_android;
    private String deprovisioning_version_android;
    private String manufacturer_name;
    private String ssid_prefix;
    private String primary_upc_code;

    /**
     * When Realm creates this object as a proxy, its object context is injected at construction; a
     * plain instance skips this step.
     */
    public SupportedDevice() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Returns false for an empty list; because this is a prefix match, any category starting with
     * add_to_wink counts.
     */
    public boolean hasAddToWinkCategory() {
        for (RealmString realmString : (RealmList<RealmString>) realmGet$categories()) {
            if (realmString.getValue().startsWith("add_to_wink")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks run in order, and the first hit hides the device: a missing model name, device
     * manufacturer or Android provisioning version; then a required feature flag that the
     * signed-in user lacks; then the lack of an add_to_wink category. When no user is signed in,
     * the flag check is skipped, so a device with all three fields and an add_to_wink category is
     * shown.
     */
    public boolean isHidden() {
        if (realmGet$model_name() == null
                || realmGet$device_manufacturer() == null
                || realmGet$provisioning_version_android() == null) {
            return true;
        }

        if (realmGet$capabilities() != null
                && realmGet$capabilities().getRequiredFeatureFlag() != null
                && User.retrieveAuthUser() != null
                && !User.retrieveAuthUser().hasFeatureFlag(realmGet$capabilities().getRequiredFeatureFlag())) {
            return true;
        }
        if (!hasAddToWinkCategory()) {
            return true;
        }
        return false;
    }

    public String getDeprovisioningVersion() {
        return realmGet$deprovisioning_version_android();
    }

    /**
     * Looks up the UPC row whose code equals primary_upc_code in the given Realm; findFirst gives
     * null when no row matches.
     */
    public UPC getPrimaryUPC(Realm realm) {
        return realm.where(UPC.class).equalTo("code", realmGet$primary_upc_code()).findFirst();
    }

    public String[] getUpcCodes() {
        // The array is sized once from the list, and each slot takes the code of the UPC at the
        // same index.
        String[] upcArray = new String[realmGet$upc_codes().size()];
        for (int i = 0; i < upcArray.length; i++) {
            upcArray[i] = ((UPC) realmGet$upc_codes().get(i)).getCode();
        }
        return upcArray;
    }

    public String getPairingMode() {
        return realmGet$pairing_mode();
    }

    public String getLinkedService() {
        return realmGet$linked_service();
    }

    public String getConfigurationVersionAndroid() {
        return realmGet$configuration_version_android();
    }

    public String getManufacturerName() {
        return realmGet$manufacturer_name();
    }

    /**
     * For example, a stored "SmokeDetector" is returned as "smoke_detector".
     */
    public String getObjectType() {
        // Converts the UpperCamel object type to lower_underscore form.
        return CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, realmGet$object_type());
    }

    public String getPrimaryUpcCode() {
        return realmGet$primary_upc_code();
    }

    public String getModelName() {
        return realmGet$model_name();
    }

    public String getProvisioningUpcCode() {
        return realmGet$provisioning_upc_code();
    }

    /**
     * Each required hub UPC is reduced to its primary code, and three codes are renamed on the way
     * out; for example, wink_hub_2 becomes wink_hub2. Any other code passes through unchanged, and
     * the list keeps the hub list's order and length.
     */
    public List<String> getRequiredHubModels(Realm realm) {
        ArrayList<String> models = new ArrayList<>(realmGet$required_hub_models().size());
        for (UPC upc : (RealmList<UPC>) realmGet$required_hub_models()) {
            String code = upc.getPrimaryCode();
            if ("wink_hub_2".equals(code)) {
                code = "wink_hub2";
            } else if ("wink_p1".equals(code)) {
                code = "wink_relay";
            } else if ("quirky_gateway".equals(code)) {
                code = "quirky_ge_gateway";
            }
            models.add(code);
        }
        return models;
    }

    public String getAppPackage() {
        return realmGet$android_package_name();
    }

    public String getParentDevicePrimaryUpcCode() {
        return realmGet$parent_device_primary_upc_code();
    }

    public String getRequiredProductUpcCode() {
        return realmGet$required_product_upc_code();
    }

    public String getProvisioningVersion() {
        return realmGet$provisioning_version_android();
    }

    /**
     * Lowercases the query, splits it on single spaces and adds 2 for each word found in the
     * lowercased model name or manufacturer name; a word found in both still adds only 2. For
     * example, "acme smart plug" scores 6 against model "Smart Plug" from manufacturer "Acme", and
     * 4 against model "Smart Bulb" from the same maker.
     */
    public int queryScore(String modelQuery) {
        int modelScore = 0;
        String[] modelSpliton = modelQuery.toLowerCase().split(" ");
        int index = 0;
        while (index < modelSpliton.length) {
            if (getModelName().toLowerCase().contains(modelSpliton[index]) || getManufacturerName().toLowerCase().contains(modelSpliton[index])) {
                modelScore += 2;
            }
            index++;
        }
        return modelScore;
    }

    /**
     * False when capabilities is null; otherwise Capabilities.hasField decides.
     */
    public boolean supportsField(String fieldName) {
        return realmGet$capabilities() != null && realmGet$capabilities().hasField(fieldName);
    }


    /**
     * Each accessor pair below only returns or assigns its field, with no checks; the getters are
     * what the helpers above call.
     */
    @Override
    public RealmList realmGet$categories() {
        return this.categories;
    }

    public void realmSet$categories(RealmList categories) {
        this.categories = categories;
    }

    @Override
    public String realmGet$category_code() {
        return this.category_code;
    }

    public void realmSet$category_code(String category_code) {
        this.category_code = category_code;
    }

    @Override
    public com.ralrevik.android.wink.api.winkmicroapi.lorvonix.Capabilities realmGet$capabilities() {
        return this.capabilities;
    }

    public void realmSet$capabilities(com.ralrevik.android.wink.api.winkmicroapi.lorvonix.Capabilities capabilities) {
        this.capabilities = capabilities;
    }

    @Override
    public String realmGet$configuration_version_android() {
        return this.configuration_version_android;
    }

    public void realmSet$configuration_version_android(String configuration_version_android) {
        this.configuration_version_android = configuration_version_android;
    }

    @Override
    public String realmGet$declined_url_component() {
        return this.declined_url_component;
    }

    public void realmSet$declined_url_component(String declined_url_component) {
        this.declined_url_component = declined_url_component;
    }

    @Override
    public String realmGet$default_name() {
        return this.default_name;
    }

    public void realmSet$default_name(String default_name) {
        this.default_name = default_name;
    }

    @Override
    public String realmGet$id() {
        return this.id;
    }

    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public String realmGet$ios_url_scheme() {
        return this.ios_url_scheme;
    }

    public void realmSet$ios_url_scheme(String ios_url_scheme) {
        this.ios_url_scheme = ios_url_scheme;
    }

    @Override
    public String realmGet$linked_service() {
        return this.linked_service;
    }

    public void realmSet$linked_service(String linked_service) {
        this.linked_service = linked_service;
    }

    /**
     * model_name feeds isHidden, getModelName and queryScore.
     */
    @Override
    public String realmGet$model_name() {
        return this.model_name;
    }

    public void realmSet$model_name(String model_name) {
        this.model_name = model_name;
    }

    @Override
    public String realmGet$object_type() {
        return this.object_type;
    }

    public void realmSet$object_type(String object_type) {
        this.object_type = object_type;
    }

    @Override
    public RealmList realmGet$pairing_device_types() {
        return this.pairing_device_types;
    }

    public void realmSet$pairing_device_types(RealmList pairing_device_types) {
        this.pairing_device_types = pairing_device_types;
    }

    @Override
    public String realmGet$pairing_mode() {
        return this.pairing_mode;
    }

    public void realmSet$pairing_mode(String pairing_mode) {
        this.pairing_mode = pairing_mode;
    }

    @Override
    public String realmGet$pairing_prefix() {
        return this.pairing_prefix;
    }

    public void realmSet$pairing_prefix(String pairing_prefix) {
        this.pairing_prefix = pairing_prefix;
    }

    @Override
    public String realmGet$parent_device_primary_upc_code() {
        return this.parent_device_primary_upc_code;
    }

    public void realmSet$parent_device_primary_upc_code(String parent_device_primary_upc_code) {
        this.parent_device_primary_upc_code = parent_device_primary_upc_code;
    }

    /**
     * required_hub_models holds the UPC objects that getRequiredHubModels reads.
     */
    @Override
    public RealmList realmGet$required_hub_models() {
        return this.required_hub_models;
    }

    public void realmSet$required_hub_models(RealmList required_hub_models) {
        this.required_hub_models = required_hub_models;
    }

    @Override
    public String realmGet$required_product_upc_code() {
        return this.required_product_upc_code;
    }

    public void realmSet$required_product_upc_code(String required_product_upc_code) {
        this.required_product_upc_code = required_product_upc_code;
    }

    @Override
    public String realmGet$router_ip() {
        return this.router_ip;
    }

    public void realmSet$router_ip(String router_ip) {
        this.router_ip = router_ip;
    }

    @Override
    public RealmList realmGet$upc_codes() {
        return this.upc_codes;
    }

    public void realmSet$upc_codes(RealmList upc_codes) {
        this.upc_codes = upc_codes;
    }



    /**
     * android_package_name is what getAppPackage returns.
     */
    @Override
    public String realmGet$android_package_name() {
        return this.android_package_name;
    }

    public void realmSet$android_package_name(String android_package_name) {
        this.android_package_name = android_package_name;
    }


    /**
     * device_manufacturer is only checked for null in isHidden; queryScore searches
     * manufacturer_name instead.
     */
    @Override
    public String realmGet$device_manufacturer() {
        return this.device_manufacturer;
    }

    public void realmSet$device_manufacturer(String device_manufacturer) {
        this.device_manufacturer = device_manufacturer;
    }

    @Override
    public String realmGet$ios_package_name() {
        return this.ios_package_name;
    }

    public void realmSet$ios_package_name(String ios_package_name) {
        this.ios_package_name = ios_package_name;
    }


    @Override
    public String realmGet$device_model() {
        return this.device_model;
    }

    public void realmSet$device_model(String device_model) {
        this.device_model = device_model;
    }


    @Override
    public String realmGet$device_radio() {
        return this.device_radio;
    }

    public void realmSet$device_radio(String device_radio) {
        this.device_radio = device_radio;
    }


    /**
     * provisioning_upc_code is what getProvisioningUpcCode returns.
     */
    @Override
    public String realmGet$provisioning_upc_code() {
        return this.provisioning_upc_code;
    }

    public void realmSet$provisioning_upc_code(String provisioning_upc_code) {
        this.provisioning_upc_code = provisioning_upc_code;
    }


    /**
     * A null provisioning_version_android makes isHidden return true.
     */
    @Override
    public String realmGet$provisioning_version_android() {
        return this.provisioning_version_android;
    }

    public void realmSet$provisioning_version_android(String provisioning_version_android) {
        this.provisioning_version_android = provisioning_version_android;
    }


    @Override
    public String realmGet$deprovisioning_version_android() {
        return this.deprovisioning_version_android;
    }

    public void realmSet$deprovisioning_version_android(String deprovisioning_version_android) {
        this.deprovisioning_version_android = deprovisioning_version_android;
    }


    /**
     * manufacturer_name is searched by queryScore and returned by getManufacturerName.
     */
    @Override
    public String realmGet$manufacturer_name() {
        return this.manufacturer_name;
    }

    public void realmSet$manufacturer_name(String manufacturer_name) {
        this.manufacturer_name = manufacturer_name;
    }


    @Override
    public String realmGet$ssid_prefix() {
        return this.ssid_prefix;
    }

    public void realmSet$ssid_prefix(String ssid_prefix) {
        this.ssid_prefix = ssid_prefix;
    }

    /**
     * primary_upc_code is the value getPrimaryUPC matches against the UPC code column, and
     * getPrimaryUpcCode returns it unchanged.
     */
    @Override
    public String realmGet$primary_upc_code() {
        return this.primary_upc_code;
    }

    public void realmSet$primary_upc_code(String primary_upc_code) {
        this.primary_upc_code = primary_upc_code;
    }
}
