/*
 * Stores a catalog category in Realm, keyed by its code, whose subcategories and UPCs form a tree.
 * Prefix checks on code classify the category, and getIconUrl fills a URL template with icon_url
 * and the screen density string. The summary strings sort names case-insensitively and join them
 * with commas. isHidden walks the tree recursively against a Realm and reports hidden only when
 * every UPC and every subcategory below is hidden.
 */
package com.ralrevik.android.wink.api.winkmicroapi.lorvonix;

import androidx.annotation.Keep;

import com.google.common.base.Joiner;
import com.ralrevik.android.wink.api.ApiUtils;
import com.ralrevik.android.wink.api.SupportedDevice;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.util.TreeSet;

@Keep
public class Category extends RealmObject {
    private static final String ICON_URL_FORMAT = "https://mobile-assets.example/%s/gallery/%s.jpg";

    public static final String ENGINE_ROOM_PREFIX = "engine_room:";

    public static final String ADD2WINK_PREFIX = "add_to_wink";

    public String name;
    public String description;
    public String icon_url;
    public Integer order_id;

    @ByPrimaryKey
    public RealmList<Category> subcategories;

    @ByPrimaryKey
    public RealmList<UPC> upcs;

    @Index
    public int id;

    @PrimaryKey
    public String code;

    public Category() {}

    public Category(String code) {this.code = code;}

    public Category(String code, String name, RealmList<Category> subcategories, String description) {
        this.code = code;
        this.name = name;
        this.subcategories = subcategories;
        this.description = description;
    }

    public String getType() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        // icon_url fills the path segment and the density string fills the file name; a null
        // icon_url is formatted as the text "null".
        return String.format(ICON_URL_FORMAT, icon_url, ApiUtils.getDensityString());
    }

    public RealmList<Category> getSubcategories() {
        return subcategories;
    }

    public RealmList<UPC> getUpcs() {
        return upcs;
    }

    public boolean isEngineRoom() {
        // Both prefix checks return false for a null code.
        return code != null && code.startsWith(ENGINE_ROOM_PREFIX);
    }

    public boolean isAddToWink() {
        return code != null && code.startsWith(ADD2WINK_PREFIX);
    }

    /**
     * Category is treated as leaf when no subcategories listed
     */
    public boolean isLeaf() {
        return subcategories == null || subcategories.isEmpty();
    }

    public String getSubcategoriesString() {
        // Case-insensitive ordering also removes names that differ only by case, keeping the first
        // one added; for example "Locks", "locks" and "Hubs" give "Hubs, Locks".
        TreeSet<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

        // The subcategories list must be non-null here because it is iterated without a check.
        for(Category subcategory: subcategories) {
            String name = subcategory.name;
            if (name != null) {
                names.add(name);
            }
        }

        return Joiner.on(", ").join(names);
    }

    public String getManufacturersString(Realm realm) {
        TreeSet<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

        for (UPC upc: upcs) {
            SupportedDevice supportedDevice = upc.getSupportedDevice(realm);
            // Only visible supported devices add a manufacturer name, and the same name is listed
            // only once.
            if (supportedDevice != null && !supportedDevice.isHidden()) {
                String name = supportedDevice.getManufacturerName();
                if (name != null) {
                    names.add(name);
                }
            }
        }

        return Joiner.on(", ").join(names);
    }

    /**
     * Returns true only if ALL bound SupportedDevices are hidden
     */
    public boolean isHidden(Realm realm) {

        // Empty lists leave the result true. Both lists must be non-null because they are iterated
        // directly, and the recursion stops at the first visible UPC or subcategory.
        for (UPC upc : upcs) {
            if (!upc.isHidden(realm)) {
                return false;
            }
        }

        for (Category category : subcategories) {
            if (!category.isHidden(realm)) {
                return false;
            }
        }

        return true;
    }
}
