/*
 * Builds and caches an in-memory catalog of supported products from the Realm database and answers
 * lookups by product code. getProducts fills two shared static maps on demand. sUpcMap maps every
 * known code to its primary code. sAllProductMap maps each primary code to a Product built from a
 * SupportedDevice row plus its Document rows. Every lookup by code first resolves the primary code
 * through sUpcMap and then reads sAllProductMap, so both maps must be loaded together;
 * clearProducts and invalidateProductList drop them so the next lookup reloads. Static helpers
 * also choose fallback version strings and the activity class that runs provisioning or
 * deprovisioning for a code.
 */
package com.ralrevik.android.wink.core.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralrevik.android.wink.api.ProvisioningFlow;
import com.ralrevik.android.wink.api.SupportedDevice;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.util.RealmHelper;
import com.ralrevik.android.wink.api.winkmicroapi.lorvonix.Document;
import com.ralrevik.android.wink.api.winkmicroapi.lorvonix.UPC;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.provisioning.ProvisioningActivity;
import com.ralrevik.android.wink.core.provisioning_one_page.AddHubActivity;
import com.ralrevik.android.wink.core.provisioning_one_page.AddToWinkActivity;
import com.ralrevik.android.wink.core.provisioning_one_page.lookout_bundle.AddLookoutBundleActivity;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Information relating to a Wink Product
 */
public class Product implements Serializable {

    public static final Logger log = LoggerFactory.getLogger(Product.class);

    /**
     * Hook for rewriting product text; processText passes text through it when one is set and
     * returns the text unchanged otherwise.
     */
    public interface TextProcessor {
        String transformText(String textToProcess);
    }

    /**
     * A link to a document about the product, with a flag telling whether it is a PDF and an
     * optional display title; the two-argument constructor leaves the title null.
     */
    public static class Instructions implements Serializable {
        public String mUrl;
        public boolean mIsPDF;
        public String mTitle;

        public Instructions(String url, boolean isPDF) {
            this(url, isPDF, null);
        }

        public Instructions(String url, boolean isPDF, String title) {
            mUrl = url;
            mIsPDF = isPDF;
            mTitle = title;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getUrl() {
            return mUrl;
        }

        public boolean isPDF() {
            return mIsPDF;
        }

    }

    /**
     * Each array below lists the codes, numeric or named, for one product family. Code in this
     * class reads specific positions, such as element 0 in getGenericFlowUpc, so reordering an
     * array changes which code acts as the one that is matched or returned.
     */
    public static final String[] PHILIPS_UPCS = {
            "046677426354",
            "046677432270",
            "philips_hue_hub",
            "philips_hue"
    };
    public static final String[] LUTRON_PICO_REMOTE_UPCS = {
            "784276067782",
    };

    public static final String[] LUTRON_ZIGBEE_REMOTE_UPCS = {
            "lutron_zigbee_remote"
    };

    public static final String[] LUTRON_BINARY_REMOTE_UPCS = {
            "lutron_pico_2button"
    };

    public static final String[] SWITCHMATE_UPCS = {
            "switchmate_001"
    };

    public static final String[] GE_ZIGBEE_UPCS = {
            "840410102853",
    };

    public static final String[] TCP_UPCS = {
            "762148250890",
            "762148261636",
            "762148262114"
    };

    public static final String[] RACHIO_UPCS = {
            "wifi_rachio",
            "863836000008",
            "863836000015"
    };

    public static final String[] KWIKSET_UPCS = {
            "883351278591"
    };

    public static final String[] SPOTTER_V2_UPCS = {
            "spotter_v2"
    };

    public static final String[] WINK_HUB_UPCS = {
            "840410102358"
    };

    public static final String[] WINK_HUB2_UPCS = {
            "wink_hub_2",
            "856908006169",
            "856908006176"
    };

    public static final String[] QUIRKY_GATEWAY_UPCS = {
            "quirky_gateway"
    };

    public static final String[] KIDDE_ALARM_UPCS = {
            "047871106257"
    };

    public static final String[] SOMFY_UPCS = {
            "SOMFY"
    };
    public static final String[] SOMFY_BRIDGE_UPCS = {
            "somfy_bridge"
    };
    public static final String[] AROS_UPCS = {
            "814434019916"
    };

    public static final String[] OUTLINK_UPCS = {
            "840410105991"
    };

    public static final String[] RHEEM_UPCS = {
            "020352614724"
    };

    public static final String[] NEST_CAM_UPCS = {
            "854448003655"
    };

    public static final String[] PLUS_BOX_FRIDGE_UPCS = {
            "ge_plus_box_fridge"
    };

    public static final String[] ETI_DOWNLAMP_UPCS = {
            "eti_downlight"
    };

    public static final String[] SYLVANIA_UPCS = {
            "046135736742"
    };

    public static final String[] RELAY_UPCS = {
            "840410104208"
    };

    public static final String[] PELLA_BRIDGE_UPCS = {
            "pella_bridge"
    };

    public static final String[] PELLA_DEADBOLT_SENSOR_UPCS = {
            "pella_deadbolt_sensor"
    };

    public static final String[] TAPT_UPCS = {
            "tapt"
    };

    public static final String[] GO_CONTROL_GARAGE_DOOR_UPCS = {
            "093863125225"
    };

    public static final String[] AMAZON_ECHO_UPCS = {
            "848719049763"
    };

    public static final String[] GOOGLE_ASSISTANT_UPCS = {
            "811571018420"
    };

    public static final String[] EASTFIELD_ECOSMART_UPCS = {
            "eastfield_ecosmart",
            "eastfield_ecosmart_rgbw",
            "eastfield_ecosmart_tw"
    };

    public static final String[] EASTFIELD_ECOSMART_GU10_UPCS = {
            "eastfield_ecosmart_gu10",
            "eastfield_ecosmart_tw_gu10"
    };

    public static final String[] IHOME_UPCS = {
            "ihome_smartplug"
    };

    public static final String[] CANARY_UPCS = {
            "855942005022"
    };

    public static final String[] FLEX_CANARY_UPCS = {
            "canary_flex"
    };

    public static final String[] ANDERSEN_TRANSLATOR_UPCS = {
            "andersen_translator"
    };

    public static final String[] ANDERSEN_WIRELESS_SENSOR_UPCS = {
            "andersen_wireless_sensor"
    };

    public static final String[] HAMPTON_BAY_FAN_UPCS = {
            "82392994327"
    };

    public static final String[] ZWAVE_LIGHT = {
            "generic_zwave_light_bulb"
    };

    public static final String[] ZWAVE_LOCK = {
            "generic_zwave_lock"
    };

    public static final String[] ZWAVE_THERMOSTAT = {
            "generic_zwave_thermostat"
    };

    public static final String[] ZWAVE_BLIND = {
            "generic_zwave_shade"
    };

    public static final String[] ZWAVE_SWITCH = {
            "generic_zwave_binary_switch"
    };

    public static final String[] ZWAVE_SENSOR = {
            "generic_zwave_sensor"
    };

    public static final String[] ZIGBEE_SENSOR = {
            "generic_zigbee_sensor"
    };

    public static final String[] DOME_SWITCH = {
            "dome_switch"
    };

    public static final String[] WINK_DOOR_WINDOW = {
            "wink_dw_sensor"
    };

    public static final String[] WINK_MOTION_SENSOR = {
            "wink_motion_sensor"
    };

    public static final String[] WINK_SIREN = {
            "wink_siren"
    };

    public static final String[] LIGHTS_BUNDLE_UPCS = {
            "wink_bright",
            "856908006299",
            "856908006305"
    };

    public static final String[] LOOKOUT_BUNDLE_UPCS = {
            "wink_lookout"
    };

    public static final String[] SONOS_UPC = {
            "sonos_household"
    };

    /**
     * Product catalog keyed only by primary code; null until getProducts first loads it, and null
     * again after clearProducts or invalidateProductList.
     */
    public static HashMap<String, Product> sAllProductMap = null;

    /**
     * Maps every code in the UPC table to that row's primary code; getPrimaryUpc reads it, so a
     * code absent from the table resolves to null.
     */
    public static HashMap<String, String> sUpcMap = null;

    /**
     * Unlike invalidateProductList, this also clears the category cache, so categories are rebuilt
     * as well on next use.
     */
    public static void clearProducts() {
        sAllProductMap = null;
        sUpcMap = null;
        Category.clearCategories();
    }

    /**
     * Loads the catalog if needed and collects each product's category type; duplicates collapse
     * in the set, and a product with no category type adds a null entry.
     */
    public static Set<String> getCategoriesWithProducts(Context context) {
        Set<String> categories = new HashSet<>();
        List<Product> allProducts = getProducts(context);
        for (Product product : allProducts) {
            categories.add(product.mCategoryType);
        }
        return categories;
    }

    /**
     * Falls back to the fixed string "1c" both when no product matches the code and when the
     * matching product has no configuration version.
     */
    public static String getConfigurationVersionForUpc(Context context, String upc) {
        Product product = getProduct(context, upc);
        if (product != null && product.mConfigurationVersion != null) {
            return product.mConfigurationVersion;
        } else {
            return "1c";
        }
    }

    /**
     * Same fallback rule as getConfigurationVersionForUpc, with "1d" as the default when the
     * product or its deprovisioning version is missing.
     */
    public static String getDeprovisioningVersionForUpc(Context context, String upc) {
        Product product = getProduct(context, upc);
        if (product != null && product.mDeprovisioningVersion != null) {
            return product.mDeprovisioningVersion;
        } else {
            return "1d";
        }
    }

    /**
     * Maps an object type to the first code of the matching generic family; for example
     * "sensor_pod" gives ZWAVE_SENSOR[0]. objectType must be non-null, and any type not listed
     * here returns null.
     */
    public static String getGenericFlowUpc(String objectType) {
        if (objectType.equals("light_bulb")) {
            return ZWAVE_LIGHT[0];
        } else if (objectType.equals("thermostat")) {
            return ZWAVE_THERMOSTAT[0];
        } else if (objectType.equals("shade")) {
            return ZWAVE_BLIND[0];
        } else if (objectType.equals("lock")) {
            return ZWAVE_LOCK[0];
        } else if (objectType.equals("binary_switch")) {
            return ZWAVE_SWITCH[0];
        } else if (objectType.equals("sensor_pod")) {
            return ZWAVE_SENSOR[0];
        }
        return null;
    }

    /**
     * Tries the flow's supported codes in order and returns the first that resolves to a product;
     * returns null when none do or the list is empty.
     */
    public static Product getProduct(Context context, ProvisioningFlow flow) {
        Product product = null;
        for (String upc : flow.getSupportedUpcs()) {
            product = getProduct(context, upc);
            if (product != null) {
                break;
            }
        }
        return product;
    }

    /**
     * Calls getProducts only for its side effect of loading both maps, so sUpcMap is non-null
     * before the lookup.
     */
    public static String getPrimaryUpc(Context context, String upc) {
        getProducts(context);
        return sUpcMap.get(upc);
    }

    /**
     * Resolves the code to its primary code first, because sAllProductMap is keyed only by primary
     * codes. A code missing from sUpcMap gives a null key, which finds nothing unless a device was
     * stored with a null primary code.
     */
    public static Product getProduct(Context context, String upc) {
        upc = getPrimaryUpc(context, upc);
        return sAllProductMap.get(upc);
    }

    public static List<Product> getProducts(Context context) {

        // Reloads when either map is missing and also when the product map is empty, so an empty
        // device table is queried again on every call. Products are loaded before codes, and the
        // Realm instance is closed after both maps are built.
        if (sAllProductMap == null || sAllProductMap.isEmpty() || sUpcMap == null) {
            Realm realm = RealmHelper.getDefaultInstance();
            initProducts(context, realm);
            initUpcs(realm);
            realm.close();
        }
        // Returns a new list on each call, so callers can change it without touching the cache;
        // its order follows the HashMap and is not defined.
        List<Product> products = new ArrayList<>(sAllProductMap.values());
        return products;
    }

    /**
     * Checks run in this order and the first match wins. Only the first hub 2 code and the first
     * two lights bundle codes are compared, so for example "856908006169" skips the hub branch and
     * ends at ProvisioningActivity. The GE Zigbee code picks AddToWinkActivity only when a user is
     * given and that user opts into one-page provisioning; every other code uses
     * ProvisioningActivity.
     */
    public static Class getProvisioningActivityClass(User userObject, String upc) {
        log.debug("getProvisioningActivityClass:  " + upc);
        if(WINK_HUB2_UPCS[0].equals(upc)) {
            return AddHubActivity.class;
        } else if(LIGHTS_BUNDLE_UPCS[0].equals(upc) || LIGHTS_BUNDLE_UPCS[1].equals(upc)) {
            return AddHubActivity.class;
        } else if(LOOKOUT_BUNDLE_UPCS[0].equals(upc)) {
            return AddLookoutBundleActivity.class;
        } else if (userObject != null && userObject.shouldShowOnePageProvisioning() && GE_ZIGBEE_UPCS[0].equals(upc)) {
            log.debug("returning new Add to WinkActivity!");
            return AddToWinkActivity.class;
        } else {
            log.debug("returning old ProvisioningActivity!");
            return ProvisioningActivity.class;
        }
    }

    /**
     * Unlike the other version helpers, the "1" default applies only when no product matches; a
     * matching product whose version is null yields null.
     */
    public static String getVersionForUpc(Context context, String upc) {
        Product product = getProduct(context, upc);
        if (product != null) {
            return product.mVersion;
        } else {
            return "1";
        }
    }

    /**
     * Builds one Product per SupportedDevice row, keyed by its primary code; a later row with the
     * same primary code replaces the earlier one. The static field is assigned only after the
     * loop, so it never holds a partly filled map.
     */
    public static void initProducts(Context context, Realm realm) {
        RealmResults<SupportedDevice> all = realm.where(SupportedDevice.class).findAll();
        HashMap<String, Product> allProducts = new HashMap<>();
        for (SupportedDevice supportedDevice : all) {
            Product product = new Product(context, realm, supportedDevice);
            allProducts.put(supportedDevice.getPrimaryUpcCode(), product);
        }
        sAllProductMap = allProducts;
    }

    /**
     * Reads every UPC row into a map from its code to its primary code; when a code repeats, the
     * last row read wins.
     */
    public static void initUpcs(Realm realm) {
        RealmResults<UPC> allUpcs = realm.where(UPC.class).findAll();
        HashMap<String, String> upcMap = new HashMap<>();
        for (UPC upc : allUpcs) {
            upcMap.put(upc.getCode(), upc.getPrimaryCode());
        }
        sUpcMap = upcMap;
    }

    /**
     * Drops both maps so the next lookup reloads them from Realm; the category cache is left as it
     * is.
     */
    public static void invalidateProductList() {
        sAllProductMap = null;
        sUpcMap = null;
    }

    private Locale mLocale;
    private String mModelName;
    private String mAbbrModelName;
    private boolean mIsSleepy = false;
    private String mDismissalUrl;
    private String mCategoryType;
    private String mManufacturerName;
    private String mObjectType;
    /**
     * Stays "1" only for the no-argument constructor; the device constructor overwrites it with
     * the device's provisioning version, which may be null.
     */
    private String mVersion = "1";
    private String mDeprovisioningVersion;
    private String mConfigurationVersion;
    private String mLinkedServiceType;
    private String mDeviceType;
    private String mPrimaryUpc;
    /**
     * Code sent when launching provisioning or deprovisioning; null means getProvisioningUpc uses
     * the primary code.
     */
    private String mProvisioningUpc;
    private Instructions mFAQ;
    private Instructions mResetInstructions;
    private Instructions mUserManual;
    private Instructions mProductDescriptionPage;
    private TextProcessor mTextProcessor;
    /**
     * Hub models this product needs; requiresHub treats null and an empty list the same way.
     */
    private List<String> mRequiredHubModels;
    private String mRequiredProductUpc;
    private String mThirdPartyAppName;
    private String mPairingMode;
    private Instructions mInstallInstructions;
    private boolean mNeedsWiFiNetworkList = false;

    /**
     * Leaves every field at its default; the catalog in this class builds products only through
     * the device constructor.
     */
    public Product() {

    }

    /**
     * Falls back to the full model name when no short name is set.
     */
    public String getAbbrModelName() {
        if (mAbbrModelName != null) {
            return mAbbrModelName;
        } else {
            return getModelName();
        }
    }

    public Category getCategory(Context context) {
        return Category.getCategory(context, mCategoryType);
    }

    public String getCategoryType() {
        return mCategoryType;
    }

    public String getDeprovisioningVersion() {
        return mDeprovisioningVersion;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public String getFaqUrl() {
        String queryUrl = null;
        if (mFAQ != null) {
            queryUrl = mFAQ.getUrl();
        }
        return queryUrl;
    }

    public Instructions getInstallInstructions() {
        return mInstallInstructions;
    }

    public String getLinkedServiceType() {
        return mLinkedServiceType;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public String getManufacturerName() {
        return mManufacturerName;
    }

    public String getModelName() {
        return mModelName;
    }

    public String getObjectType() {
        return mObjectType;
    }

    /**
     * Always starts with the product's own object type; Lutron pairing adds "remote", so a
     * light_bulb product paired that way gives [light_bulb, remote].
     */
    public List<String> getObjectTypesToWatch() {
        List<String> types = new ArrayList<>();
        types.add(mObjectType);
        if ("lutron".equals(getPairingMode())) {
            types.add("remote");
        }
        return types;
    }

    public String getPairingMode() {
        return mPairingMode;
    }

    public String getPrimaryUpc() {
        return mPrimaryUpc;
    }

    public String getProductDescriptionPageUrl() {
        String queryUrl = null;
        if (mProductDescriptionPage != null) {
            queryUrl = mProductDescriptionPage.getUrl();
        }
        return queryUrl;
    }

    /**
     * Falls back to the primary code when no separate provisioning code was given.
     */
    public String getProvisioningUpc() {
        if (mProvisioningUpc != null) {
            return mProvisioningUpc;
        } else {
            return getPrimaryUpc();
        }
    }

    public List<String> getRequiredHubModels() {
        return mRequiredHubModels;
    }

    public String getRequiredProductUpc() {
        return mRequiredProductUpc;
    }

    public Instructions getResetInstructions() {
        return mResetInstructions;
    }

    public String getThirdPartyAppName() {
        return mThirdPartyAppName;
    }

    public Instructions getUserManual() {
        return mUserManual;
    }

    public boolean hasResetInstructionsUrl() {
        return mResetInstructions != null;
    }

    public boolean isSleepy() {
        return mIsSleepy;
    }

    /**
     * Starts the same activity class that provisioning would use for this product's provisioning
     * code, with a boolean extra marking the launch as deprovisioning. The signed-in user is read
     * only to choose that class. FLAG_ACTIVITY_NEW_TASK is added for a non-Activity context
     * because Android requires a new task when an activity is started from one.
     */
    public void launchDeprovisioningFlow(Context context) {
        Intent intent;
        String upc = getProvisioningUpc();
        User currentUser = User.retrieveAuthUser();

        Class flowClass = getProvisioningActivityClass(currentUser, upc);
        intent = new Intent(context, flowClass);
        intent.putExtra("upc", getProvisioningUpc());
        intent.putExtra("com.ralrevik.android.wink.core.deprovision", true);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public boolean needsWiFiNetworkList() {
        return mNeedsWiFiNetworkList;
    }

    public String processText(String textToProcess) {
        if (mTextProcessor != null) {
            return mTextProcessor.transformText(textToProcess);
        } else {
            return textToProcess;
        }
    }

    /**
     * True only for a non-null, non-empty list of hub models.
     */
    public boolean requiresHub() {
        return mRequiredHubModels != null && mRequiredHubModels.size() > 0;
    }

    public void setFaqUrl(String faqUrl) {
        mFAQ = new Instructions(faqUrl, false);
    }

    public void setProductDescriptionPageUrl(String productDescriptionPageUrl) {
        mProductDescriptionPage = new Instructions(productDescriptionPageUrl, false);
    }

    /**
     * Titles the reset link with the localized reset_instructions string, which is why a context
     * is needed; the other setters leave the title null.
     */
    public void setResetInstructions(Context context, String resetInstructions) {
        mResetInstructions = new Instructions(resetInstructions, false, context.getString(R.string.reset_instructions));
    }

    public void setUserManual(String userManual, boolean isPDF) {
        mUserManual = new Instructions(userManual, isPDF);
    }

    /**
     * Copies the device's fields, with the object type doubling as the device type, then attaches
     * every Document whose upc_code equals the primary code.
     */
    public Product(Context context, Realm realm, SupportedDevice device) {
        mManufacturerName = device.getManufacturerName();
        mModelName = device.getModelName();
        mObjectType = device.getObjectType();
        mDeviceType = mObjectType;
        mVersion = device.getProvisioningVersion();
        mDeprovisioningVersion = device.getDeprovisioningVersion();
        mConfigurationVersion = device.getConfigurationVersionAndroid();
        mLinkedServiceType = device.getLinkedService();
        mPairingMode = device.getPairingMode();
        mRequiredHubModels = device.getRequiredHubModels(realm);
        mRequiredProductUpc = device.getRequiredProductUpcCode();
        mThirdPartyAppName = device.getAppPackage();
        mPrimaryUpc = device.getPrimaryUpcCode();
        mProvisioningUpc = device.getProvisioningUpcCode();

        RealmResults<Document> result = realm.where(Document.class).equalTo("upc_code", mPrimaryUpc).findAll();
        // Each document fills at most one link according to its type, and a later document of the
        // same type replaces an earlier one; unknown types are only logged.
        for (Document document : result) {
            if (document.isFaq()) {
                setFaqUrl(document.getUrl());
            } else if(document.isResetInstructions()) {
                setResetInstructions(context, document.getUrl());
            } else if(document.isUserManual()) {
                String url = document.getUrl();
                // The test is case-sensitive, so ".../guide.pdf" is marked PDF and ".../guide.PDF"
                // is not.
                boolean isPDF = url.endsWith("pdf");
                setUserManual(url, isPDF);
            } else if (document.isProductDescriptionPage()) {
                setProductDescriptionPageUrl(document.getUrl());
            } else {
                log.debug("{} has unimplemented document type - {}", device.getModelName(), document.getType());
            }
        }
    }
}
