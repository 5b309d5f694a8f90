/*
 * Stores a product document in Realm, keyed by id, with a title, URL, related UPC code and type
 * string; each is-check compares the type against one of the constants, so a null or unknown type
 * matches none.
 */
package com.ralrevik.android.wink.api.winkmicroapi.lorvonix;

import androidx.annotation.Keep;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

@Keep
public class Document extends RealmObject {

    /**
     * These are the only type values the checks recognise, and the comparison is exact and
     * case-sensitive.
     */
    public static final String RESET_INSTRUCTIONS = "reset_instructions";
    public static final String USER_MANUAL = "user_manual";
    public static final String PRODUCT_DESCRIPTION_PAGE = "product_description_page";
    public static final String FAQ = "faq";

    public String title;
    public String type;
    public String url;
    public String upc_code;

    @Index
    @PrimaryKey
    public String id;

    public Document() {}

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getUpcCode() {
        return upc_code;
    }

    public boolean isUserManual() {
        return USER_MANUAL.equals(type);
    }

    public boolean isResetInstructions() {
        return RESET_INSTRUCTIONS.equals(type);
    }

    public boolean isProductDescriptionPage() {
        return PRODUCT_DESCRIPTION_PAGE.equals(type);
    }

    public boolean isFaq() {
        return FAQ.equals(type);
    }
}
